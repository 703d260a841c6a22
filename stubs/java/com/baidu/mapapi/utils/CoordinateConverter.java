// Stand-in for the map SDK's class CoordinateConverter.
package com.baidu.mapapi.utils;

public class CoordinateConverter
{
}
