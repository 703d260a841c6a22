// Stand-in for the map SDK's class SDKInitializer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	/** The stand-in has no native engine or key to load, so there is nothing to set up. */
	public static void initialize(Context context)
	{
	}
}
