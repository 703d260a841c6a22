// Stand-in for the map SDK's class OverlayOptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
	/** Makes the overlay these options describe, for BaiduMap.addOverlay. */
	abstract Overlay createOverlay();
}
