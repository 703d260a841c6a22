// Stand-in for the map SDK's class DrivingRouteOverlay: start and end markers and the route's line.
package com.baidu.mapapi.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.mc.caronline.R;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager
{
	private List<OverlayOptions> mOptions = new ArrayList<OverlayOptions>();

	public DrivingRouteOverlay(BaiduMap baiduMap)
	{
		super(baiduMap);
	}

	/** Builds the options once per route, so changes callers make to them are kept. */
	public void setData(DrivingRouteLine line)
	{
		mOptions = new ArrayList<OverlayOptions>();
		mOptions.add(new MarkerOptions().position(line.getStarting())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)).zIndex(10));
		mOptions.add(new MarkerOptions().position(line.getTerminal())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)).zIndex(10));
		// The route's line is always the last option.
		mOptions.add(new PolylineOptions().points(line.getPoints()).width(10).color(getLineColor()));
	}

	public int getLineColor()
	{
		return Color.BLUE;
	}

	/** The start marker, the end marker, then the route's line. */
	@Override
	public List<OverlayOptions> getOverlayOptions()
	{
		return mOptions;
	}
}
