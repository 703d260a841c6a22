// Stand-in for the map SDK's class Overlay.
package com.baidu.mapapi.map;

public abstract class Overlay
{
	/** The map showing this overlay; null once removed. */
	BaiduMap mMap;

	public void remove()
	{
		if (mMap != null)
		{
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}
