// Stand-in for the map SDK's class MapPoi.
package com.baidu.mapapi.map;

public class MapPoi
{
}
