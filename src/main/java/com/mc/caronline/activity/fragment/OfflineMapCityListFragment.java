/*
 * Shows the offline-map city list taken from the MKOfflineMap owned by the host
 * OfflineMapActivity, and lets the user narrow it by typing a city name. Tapping a city either
 * switches the host to its first page or starts a download for that city. Offline-map state
 * callbacks only redraw the rows.
 */
package com.mc.caronline.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.mc.caronline.R;
import com.mc.caronline.activity.OfflineMapActivity;
import com.mc.caronline.adapter.MapCityListAdapter;

import java.util.ArrayList;

public class OfflineMapCityListFragment extends Fragment implements MKOfflineMapListener  {
	private ListView lv;
	private MapCityListAdapter mAdapter;
	private EditText et_city_name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view takes no layout params from the
		// container.
		View root = View.inflate(getActivity(), R.layout.fragment_offline_map_city_list, null);
		lv = (ListView) root.findViewById(R.id.lv);
		et_city_name = (EditText) root.findViewById(R.id.et_city_name);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here rather than in onCreateView because getMKOfflineMap needs the
		// host activity, which is cast on every call.
		mAdapter = new MapCityListAdapter(getActivity(),getMKOfflineMap());
		lv.setAdapter(mAdapter);
		mAdapter.setData(getMKOfflineMap().getOfflineCityList());
		
		et_city_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field restores the full city list.
				if (TextUtils.isEmpty(s)) {
					mAdapter.setData(getMKOfflineMap().getOfflineCityList());
				} else {
					ArrayList<MKOLSearchRecord> searchCity = getMKOfflineMap().searchCity(et_city_name.getText().toString());
					// The list is replaced only on exactly one match. Zero or several matches
					// leave whatever list was shown before.
					if (searchCity != null && searchCity.size() == 1) {
						mAdapter.setData(searchCity);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MKOLSearchRecord mkolSearchRecord = mAdapter.getItem(position);
				MKOLUpdateElement updateInfo = getMKOfflineMap().getUpdateInfo(mkolSearchRecord.cityID);
				// If the city already has an update record whose status is neither 2 nor 3, the
				// host switches to fragment 0. If there is no record, or its status is 2 or 3, a
				// download starts for that cityID.
				if (updateInfo != null && updateInfo.status != 2 && updateInfo.status != 3) {
					getOfflineMapActivity().setCurrentFragment(0);
				} else {
					getMKOfflineMap().start(mkolSearchRecord.cityID);
				}
			}
		});
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Any type or state just redraws the rows, since the adapter reads progress from the map
		// itself.
		mAdapter.notifyDataSetChanged();
	}

	public MKOfflineMap getMKOfflineMap() {
		return getOfflineMapActivity().getMKOfflineMap();
	}
	
	public OfflineMapActivity getOfflineMapActivity() {
		// Assumes the host is OfflineMapActivity; any other host makes the cast throw
		// ClassCastException.
		return (OfflineMapActivity) getActivity();
	}
}
