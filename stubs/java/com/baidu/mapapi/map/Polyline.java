// Stand-in for the map SDK's class Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay
{
	private final List<LatLng> mPoints;
	private int mWidth;
	private int mColor;
	private boolean mFocus;

	Polyline(List<LatLng> points, int width, int color)
	{
		mPoints = points;
		mWidth = width;
		mColor = color;
	}

	List<LatLng> getPoints()
	{
		return mPoints;
	}

	int getWidth()
	{
		return mWidth;
	}

	int getColor()
	{
		return mColor;
	}

	public void setWidth(int width)
	{
		mWidth = width;
		if (mMap != null)
		{
			mMap.redraw();
		}
	}

	public void setColor(int color)
	{
		mColor = color;
		if (mMap != null)
		{
			mMap.redraw();
		}
	}

	public void setFocus(boolean focus)
	{
		// Unlike the map SDK, focus is only stored and nothing redraws.
		mFocus = focus;
	}
}
