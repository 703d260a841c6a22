/*
 * Tracks one vehicle, received as a CarItem in the extra "m_caritem". A TrackThread polls that
 * vehicle's IMEI and posts message 2, and the handler picks the matching entry. UpdateCar copies
 * the report into the CarItem and the detail strings, refreshes the status, speed and time labels,
 * creates or moves the marker and recentres the map, then asks AddressNet for a street address.
 * The navigation, diagnosis and detail buttons pass on whatever the last update stored. Navigation
 * and diagnosis wait until a first position exists.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bocsoft.ofa.httpclient.AsyncHttpResponseHandler;
import com.mc.caronline.R;
import com.mc.caronline.app.App;
import com.mc.caronline.net.AddressNet;
import com.mc.caronline.utils.CarItem;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.SGUtils;
import com.mc.caronline.utils.TrackThread;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单车跟踪：TrackThread 每次返回位置（消息 2）时移动车辆图标并居中。
 */
public class TrackingActivity extends Activity implements View.OnClickListener {
	private CarItem mCarItem;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarker;
	/**
	 * Null until the first position report; the navigation and diagnosis buttons test it to know
	 * whether a position is known yet.
	 */
	private LatLng mCurPoint;
	private TrackThread mThread;
	private TextView mName, mStatus, mSpeed, mTime, mLocation;
	/**
	 * Filled from the latest report and the address lookup; until those arrive, the detail screen
	 * receives empty strings.
	 */
	private String mAddress = "", mRemark = "", mCarName = "", mCarPhone = "";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				JSONObject data = (JSONObject) msg.obj;
				try {
					// A positive ret means the query failed; the report is skipped and the screen
					// keeps its last shown state.
					if (data.getInt("ret") > 0)
						break;
					JSONArray jsonArray = data.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						// The request names only this IMEI, but each entry is still checked, so
						// any entry for another device is ignored.
						if (jo.getString("imei").equals(mCarItem.getImei())) {
							UpdateCar(jo);
						}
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
		setContentView(R.layout.activity_tracking);
		mCarItem = (CarItem) getIntent().getSerializableExtra("m_caritem");
		((TextView) findViewById(R.id.header_title)).setText("车辆跟踪");
		findViewById(R.id.header_btn_back).setOnClickListener(this);
		findViewById(R.id.daohang).setOnClickListener(this);
		findViewById(R.id.btn_zd).setOnClickListener(this);
		findViewById(R.id.ecar_detail).setOnClickListener(this);
		mName = (TextView) findViewById(R.id.tv_name);
		mStatus = (TextView) findViewById(R.id.tv_status);
		mSpeed = (TextView) findViewById(R.id.tv_speed);
		mTime = (TextView) findViewById(R.id.tv_time);
		mLocation = (TextView) findViewById(R.id.tv_eacar_location);
		mName.setText(mCarItem.getName());
		// Before the first report, the status comes from the CarItem passed in; getStatusCode
		// gives the index into the five-entry SGUtils label table.
		mStatus.setText(SGUtils.mStatusInfo[DomainUtil.getInstance()
				.getStatusCode(mCarItem.status)]);
		mMapView = (MapView) findViewById(R.id.trackbmapsView);
		mBaiduMap = mMapView.getMap();

		mThread = new TrackThread(this, mHandler, mCarItem.getImei(),
				"TrackThread");
		mThread.start();
	}

	private void UpdateCar(JSONObject jo) throws JSONException {
		// Any missing key throws JSONException, which the handler catches; the labels, the marker
		// and the address below are then not updated for that report.
		LatLng point = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
		mCarItem.setLat(jo.getString("lat"));
		mCarItem.setLng(jo.getString("lng"));
		mCarItem.setSimCard(jo.getString("simCardNo"));
		mCarItem.setSpeed(jo.getString("speed"));
		mCarItem.setGpstime(jo.getString("gps_time"));
		mCarItem.status = jo.getString("device_info");
		mRemark = jo.getString("remark");
		mCarName = jo.getString("carName");
		mCarPhone = jo.getString("carPhone");

		mStatus.setText(SGUtils.mStatusInfo[DomainUtil.getInstance()
				.getStatusCode(mCarItem.status)]);
		mSpeed.setText(mCarItem.getSpeed() + "km/h");
		mTime.setText(mCarItem.getGpstime());

		// The first report creates the marker and zooms to App.trackCurLever. Later reports only
		// move the marker and pan, so the user's chosen zoom is kept.
		if (mMarker == null) {
			mMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
					.position(point)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.norm_gis01_east))
					.zIndex(9));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
					point, App.trackCurLever));
		} else {
			mMarker.setPosition(point);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
		mCurPoint = point;

		// 拉取地址
		AddressNet.getAddress(mCarItem.getLng(), mCarItem.getLat(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							mAddress = new JSONObject(new String(responseBody,
									StandardCharsets.UTF_8)).getString("address");
							mLocation.setText(mAddress);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_back:
			finish();
			break;
		case R.id.daohang: {// 导航
			if (mCurPoint == null) {
				Toast.makeText(this, "正在获取车辆位置", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RoutePlanActivity.class);
			// Sends the last known coordinates as doubles taken from mCurPoint, not the strings in
			// the CarItem.
			intent.putExtra("carlat", mCurPoint.latitude);
			intent.putExtra("carlng", mCurPoint.longitude);
			startActivity(intent);
			break;
		}
		case R.id.btn_zd: {// 诊断
			if (mCurPoint == null) {
				Toast.makeText(this, "正在获取车辆位置", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, ZhenduanActivity.class);
			// CarItem is Serializable, so the object updated by the latest report, with its speed,
			// time and position, goes to the diagnosis screen.
			intent.putExtra("carItem", mCarItem);
			startActivity(intent);
			break;
		}
		case R.id.ecar_detail: {// 详情
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("name", mCarItem.getName());
			intent.putExtra("imei", mCarItem.getImei());
			// The detail button does not wait for mCurPoint, so the address, remark and contact
			// fields may still be empty here.
			intent.putExtra("address", mAddress);
			intent.putExtra("remark", mRemark);
			intent.putExtra("simCardNo", mCarItem.getSimCard());
			intent.putExtra("carName", mCarName);
			intent.putExtra("carPhone", mCarPhone);
			startActivity(intent);
			break;
		}
		default:
			break;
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
		mThread.Stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
