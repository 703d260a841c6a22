// Stand-in for the map SDK's interface MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener
{
	/** For MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state is the city whose download moved on. */
	void onGetOfflineMapState(int type, int state);
}
