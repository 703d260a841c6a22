/*
 * Adapter for cities already downloaded or still downloading. setData replaces the list of
 * MKOLUpdateElement records. Each row shows the city name and either a done label or the download
 * ratio as a percentage. Progress is read from the records passed in, so the list has to be set
 * again to show new progress.
 */
package com.mc.caronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.mc.caronline.R;

import java.util.ArrayList;

/**
 * 已下载（及下载中）的离线地图：城市名和下载进度。
 */
public class MapDownloadListAdapter extends BaseAdapter {

	private ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
	private LayoutInflater inflater;

	public MapDownloadListAdapter(Context _context, MKOfflineMap _offlineMap) {
		inflater = LayoutInflater.from(_context);
	}

	public void setData(ArrayList<MKOLUpdateElement> _list) {
		// A null list becomes an empty one, so getCount returns 0.
		list = _list == null ? new ArrayList<MKOLUpdateElement>() : _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MKOLUpdateElement getItem(int position) {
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
			convertView = inflater.inflate(R.layout.list_item_download_list,
					null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MKOLUpdateElement element = getItem(position);
		holder.tv_name.setText(element.cityName);
		// Any status other than FINISHED, including a waiting or paused download, shows the ratio;
		// for example, 30 is shown as "30%".
		if (element.status == MKOLUpdateElement.FINISHED) {
			holder.tv_progress.setText("已完成");
		} else {
			holder.tv_progress.setText(element.ratio + "%");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_progress;
	}
}
