// Stand-in for the map SDK's class MKOLSearchRecord: a city whose offline map can be downloaded.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord
{
	public int cityID;
	public String cityName;
	/** Size of the city's offline map in bytes. */
	public int size;
}
