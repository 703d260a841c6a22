// Stand-in for the map SDK's class MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions
{
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;
	private boolean mDraggable;
	private String mTitle;

	public MarkerOptions position(LatLng position)
	{
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex)
	{
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions title(String title)
	{
		mTitle = title;
		return this;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	@Override
	Overlay createOverlay()
	{
		// Unlike the map SDK, zIndex, draggable and title are dropped here.
		return new Marker(mPosition, mIcon);
	}
}
