// Stand-in for the map SDK's class MapStatusUpdate.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate
{
	/** What the update sets: a null target or a NaN zoom keeps the map's own. */
	final LatLng target;
	final float zoom;
	/** When set, the map centres on these bounds and zooms to fit them. */
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds)
	{
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
