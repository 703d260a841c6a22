/*
 * Adapter for the cities that can be downloaded as offline maps. setData swaps in a new record
 * list and refreshes the view. Each row shows the city name and formatted size, and looks the city
 * up in the shared MKOfflineMap to add either a finished label or the download percentage. Because
 * the status is read inside getView, calling notifyDataSetChanged after a state change is enough
 * to refresh the progress.
 */
package com.mc.caronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.mc.caronline.R;
import com.mc.caronline.utils.FormatUtil;

import java.util.ArrayList;

/**
 * 可下载离线地图的城市列表：城市名、大小，已在下载的城市显示进度。
 */
public class MapCityListAdapter extends BaseAdapter {

	private ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
	private MKOfflineMap offlineMap;
	private LayoutInflater inflater;

	public MapCityListAdapter(Context _context, MKOfflineMap _offlineMap) {
		offlineMap = _offlineMap;
		inflater = LayoutInflater.from(_context);
	}

	public void setData(ArrayList<MKOLSearchRecord> _list) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		list = _list == null ? new ArrayList<MKOLSearchRecord>() : _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MKOLSearchRecord getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_city_download,
					null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKOLSearchRecord record = getItem(position);
		holder.tv_name.setText(record.cityName);
		String size = FormatUtil.formatDataSize(record.size);
		// Null means the manager has no download for this city, so the row shows only the size.
		// Example: a finished city shows the size plus "已下载", and one at ratio 45 shows the size
		// plus " 下载中 45%".
		MKOLUpdateElement update = offlineMap.getUpdateInfo(record.cityID);
		if (update != null) {
			if (update.status == MKOLUpdateElement.FINISHED) {
				size += " 已下载";
			} else {
				size += " 下载中 " + update.ratio + "%";
			}
		}
		holder.tv_size.setText(size);
		return convertView;
	}

	/**
	 * Kept in each row's tag, so recycled rows reuse their text views instead of calling
	 * findViewById again.
	 */
	class ViewHolder {
		TextView tv_name, tv_size;
	}
}
