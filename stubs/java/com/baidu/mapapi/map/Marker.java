// Stand-in for the map SDK's class Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's Marker also has setIcon, setRotate.
 */
public final class Marker extends Overlay
{
	private LatLng mPosition;
	final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon)
	{
		mPosition = position;
		mIcon = icon;
	}

	public void setPosition(LatLng position)
	{
		mPosition = position;
		if (mMap != null)
		{
			mMap.redraw();
		}
	}

	public LatLng getPosition()
	{
		return mPosition;
	}
}
