/*
 * Lists every offline-map update record from the host's MKOfflineMap and reloads that list on each
 * offline-map state callback. The map can be reached through OfflineMapActivity.instance when the
 * fragment has no activity.
 */
package com.mc.caronline.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.mc.caronline.R;
import com.mc.caronline.activity.OfflineMapActivity;
import com.mc.caronline.adapter.MapDownloadListAdapter;

public class OfflineMapDowloadFragment extends Fragment implements MKOfflineMapListener {
	
	private ListView lv;
	private MapDownloadListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = View.inflate(getActivity(), R.layout.fragment_offline_map_download, null);
		lv = (ListView) root.findViewById(R.id.lv);
		// The adapter and its data are set up here so the list is filled as soon as the view
		// appears.
		mAdapter = new MapDownloadListAdapter(getActivity(), getMKOfflineMap());
		mAdapter.setData(getMKOfflineMap().getAllUpdateInfo());
		lv.setAdapter(mAdapter);
		return root;
	}
	
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Callbacks can arrive before onCreateView, so the adapter is created lazily when needed.
		if (mAdapter == null) {
			mAdapter = new MapDownloadListAdapter(getActivity(), getMKOfflineMap());
		}
		if (getMKOfflineMap() != null) {
			mAdapter.setData(getMKOfflineMap().getAllUpdateInfo());
		} else {
			// With no reachable map, the adapter is given null instead of records.
			mAdapter.setData(null);
		}
	}

	public MKOfflineMap getMKOfflineMap() {
		OfflineMapActivity activity = (OfflineMapActivity) getActivity();
		// When detached, getActivity() returns null, so the static instance is used, and null is
		// returned if that is missing too.
		if (activity == null) {
			activity = OfflineMapActivity.instance;
		}
		return activity == null ? null : activity.getMKOfflineMap();
	}

}
