// Stand-in for the map SDK's class MKOLUpdateElement: the download state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement
{
	public static final int DOWNLOADING = 1;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Percent downloaded, 0 to 100. */
	public int ratio;
	/** DOWNLOADING or FINISHED here (2 would be waiting, 3 suspended). */
	public int status;
}
