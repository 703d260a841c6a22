// Stand-in for the map SDK's class Projection: a flat projection around the map's target at the view's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection
{
	private final BaiduMap mMap;

	Projection(BaiduMap map)
	{
		mMap = map;
	}

	/** Degrees per pixel at the current zoom: the world is 256 pixels wide at zoom 0. */
	private double degreesPerPixel()
	{
		return 360 / (256 * Math.pow(2, mMap.getMapStatus().zoom));
	}

	public Point toScreenLocation(LatLng point)
	{
		LatLng target = mMap.getMapStatus().target;
		double dpp = degreesPerPixel();
		MapView view = mMap.getMapView();
		return new Point((int) Math.round(view.getWidth() / 2.0 + (point.longitude - target.longitude) / dpp),
				(int) Math.round(view.getHeight() / 2.0 - (point.latitude - target.latitude) / dpp));
	}

	public LatLng fromScreenLocation(Point point)
	{
		LatLng target = mMap.getMapStatus().target;
		double dpp = degreesPerPixel();
		MapView view = mMap.getMapView();
		return new LatLng(target.latitude - (point.y - view.getHeight() / 2.0) * dpp,
				target.longitude + (point.x - view.getWidth() / 2.0) * dpp);
	}
}
