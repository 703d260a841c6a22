// Stand-in for the map SDK's class OverlayManager: puts a group of overlays on a map and takes them off again.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnPolylineClickListener
{
	protected BaiduMap mBaiduMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap)
	{
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	/** Adds every overlay of getOverlayOptions(), after taking off the ones added before. */
	public void addToMap()
	{
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions())
		{
			mOverlays.add(mBaiduMap.addOverlay(options));
		}
	}

	public void removeFromMap()
	{
		for (Overlay overlay : mOverlays)
		{
			overlay.remove();
		}
		mOverlays.clear();
	}

	/** Centres the map on the markers of getOverlayOptions() and zooms so that all of them show. */
	public void zoomToSpan()
	{
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean any = false;
		for (OverlayOptions options : getOverlayOptions())
		{
			if (options instanceof MarkerOptions)
			{
				builder.include(((MarkerOptions) options).getPosition());
				any = true;
			}
		}
		if (any)
		{
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

	@Override
	public boolean onPolylineClick(Polyline polyline)
	{
		return false;
	}
}
