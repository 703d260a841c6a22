// Stand-in for the map SDK's class BitmapDescriptorFactory.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId);
	}
}
