/*
 * Shows several vehicles on one Baidu map. The intent carries comma-separated IMEIs and names,
 * paired by position in mNames, plus an optional IMEI to centre on. A TrackThread polls the
 * positions of all these IMEIs and posts message 2. The handler adds a marker for each IMEI the
 * first time it appears and moves that marker on later reports; the map is centred once, on the
 * first report for the chosen car. The thread is stopped in onDestroy.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.R;
import com.mc.caronline.app.App;
import com.mc.caronline.utils.TrackThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多车监控：一个 TrackThread 查询列表中的所有车辆，每辆车一个图标。
 */
public class MonitorActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TrackThread mThread;
	private String mCenterImei;
	/**
	 * Set after the first centring, so later updates move markers without pulling the map back to
	 * the chosen car.
	 */
	private boolean mCentered = false;
	private Map<String, String> mNames = new HashMap<String, String>();
	/**
	 * One marker per IMEI, created lazily in UpdatePoint, so repeated reports reuse the same
	 * overlay instead of stacking icons.
	 */
	private Map<String, Marker> mMarkers = new HashMap<String, Marker>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				JSONObject data = (JSONObject) msg.obj;
				try {
					// A positive ret means the query failed; the whole batch is skipped and every
					// marker keeps its last position.
					if (data.getInt("ret") > 0)
						break;
					JSONArray jsonArray = data.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						UpdatePoint(jo.getString("imei"), new LatLng(
								jo.getDouble("lat"), jo.getDouble("lng")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		Intent intent = getIntent();
		String imeis = intent.getStringExtra("imeis");
		// Example: imeis "A,B" and names "Car1,Car2" map A to Car1 and B to Car2, and each name
		// becomes the title of that car's marker.
		String[] imei = imeis.split(",");
		String[] names = intent.getStringExtra("names").split(",");
		for (int i = 0; i < imei.length; i++) {
			mNames.put(imei[i], names[i]);
		}
		// 有选中车辆时以它为中心，否则以第一辆车为中心
		mCenterImei = intent.getStringExtra("imei");
		if (TextUtils.isEmpty(mCenterImei)) {
			mCenterImei = imei[0];
		}
		((TextView) findViewById(R.id.header_title)).setText("多车监控");
		findViewById(R.id.header_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mMapView = (MapView) findViewById(R.id.monitormapView);
		mBaiduMap = mMapView.getMap();

		// The full comma-separated string goes to the thread unchanged, so one request covers all
		// cars.
		mThread = new TrackThread(this, mHandler, imeis, "TrackThread");
		mThread.start();
	}

	private void UpdatePoint(String imei, LatLng point) {
		Marker marker = mMarkers.get(imei);
		if (marker == null) {
			marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
					.position(point)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.norm_gis01_east))
					.zIndex(9).title(mNames.get(imei)));
			mMarkers.put(imei, marker);
		} else {
			marker.setPosition(point);
		}
		// Only the first report for the centre IMEI animates the map, zooming to
		// App.trackCurLever; after that the user's pan and zoom are left alone.
		if (!mCentered && imei.equals(mCenterImei)) {
			mCentered = true;
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					point, App.trackCurLever));
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stop sets the thread's flag and interrupts its sleep, so polling ends before the map
		// view is torn down.
		mThread.Stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
