// Stand-in for the map SDK's class DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult
{
	private final List<DrivingRouteLine> mRouteLines;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines)
	{
		this.error = error;
		mRouteLines = routeLines;
	}

	/** The routes found; null when the search failed. */
	public List<DrivingRouteLine> getRouteLines()
	{
		return mRouteLines;
	}
}
