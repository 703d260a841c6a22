// Stand-in for the map SDK's class BitmapDescriptor: names the drawable of a marker's icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor
{
	/** Drawable resource id; 0 when the icon has none. */
	final int mResourceId;

	BitmapDescriptor(int resourceId)
	{
		mResourceId = resourceId;
	}
}
