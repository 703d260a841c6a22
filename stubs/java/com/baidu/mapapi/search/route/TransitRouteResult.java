// Stand-in for the map SDK's class TransitRouteResult (transit routes are never searched here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult
{
}
