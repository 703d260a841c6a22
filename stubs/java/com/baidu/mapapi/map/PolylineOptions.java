// Stand-in for the map SDK's class PolylineOptions.
package com.baidu.mapapi.map;

import android.graphics.Color;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions
{
	private List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mWidth = 5;
	private int mColor = Color.BLACK;
	private int mZIndex;

	public PolylineOptions width(int width)
	{
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color)
	{
		mColor = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points)
	{
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions zIndex(int zIndex)
	{
		mZIndex = zIndex;
		return this;
	}

	public int getZIndex()
	{
		return mZIndex;
	}

	@Override
	Overlay createOverlay()
	{
		// Unlike the map SDK, zIndex is dropped, so lines draw in the order added.
		return new Polyline(new ArrayList<LatLng>(mPoints), mWidth, mColor);
	}
}
