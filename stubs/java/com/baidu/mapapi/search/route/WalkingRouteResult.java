// Stand-in for the map SDK's class WalkingRouteResult (walking routes are never searched here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult
{
}
