/*
 * Shows one vehicle (by imei) on a map and hosts a FenceEdit view for its geofence. `onCreate`
 * reads the intent, binds views, sets zoom 19, and after 300 ms posts message 200, which starts
 * `GetFenceThread`. All results return to `mHandler` on the main thread. Message 13 carries the
 * fence: the map centres on its first point and `ShowFence` loads it into FenceEdit and starts
 * `TrackThread`. Message 2 carries positions: the vehicle marker is drawn, tracking stops and the
 * editor appears. Message 11 carries a LatLng for the user's own location.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mc.caronline.R;
import com.mc.caronline.app.App;
import com.mc.caronline.utils.GetFenceThread;
import com.mc.caronline.utils.TrackThread;
import com.mc.caronline.view.FenceEdit;
import com.mc.caronline.view.MyLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceActivity extends Activity implements View.OnClickListener {

	private final String TAG = "FenceActivity";
	private Context mContext = null;
	private ImageButton mBtnBack;
	private ImageButton mBtnSave;
	private ImageButton mBtnAdd;
	private ImageButton mBtnUndo;
	private ImageButton mBtnRestore;
	private ImageButton mBtnDel;

	private ProgressBar mLoading;
	private final boolean mbStop = false;
	private GetFenceThread mThread;
	private TrackThread mTraceThread;

	private RectF mRect;
	private RectF mRectLeft;
	private RectF mRectRight;

	private ImageButton mSizeRight;
	private ImageButton mSizeLeft;
	private ImageButton mSizeTop;
	private ImageButton mSizeBottom;
	private View mResize;
	private TextView mTitle;
	MapView mMapView;
	private String mImei = "";
	private String mName = "";
	private LatLng mCurPoint;
	private LatLng point1 = null;
	private String rail = "";
	private String railName = "";
	private String railType = "";
	private String maxSpeed = "";

	MyLocation.ILocationObjectChange iMyObject = null;// 定位切换回调

	private MyLocation mLocation;
	private FenceEdit mFenceEdit;
	private double carLat = 0;// 定位纬度
	private double carLng = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		mImei = intent.getStringExtra("imei");
		mName = intent.getStringExtra("name");
		carLat = intent.getDoubleExtra("carLat", 0);//定位纬度
		carLng = intent.getDoubleExtra("carLng", 0);
		// Created here; case 13 creates it again if it is null.
		convert = new CoordinateConverter();
		setContentView(R.layout.activity_fence);

		initView();

		// Only valid after `initView`, which assigns `mMapView`.
		mBaiduMap = mMapView.getMap();

		hideZoomControls();
		// Zoom 19 matches the starting value of `curLevel`, so the +/- buttons step from the level
		// actually shown.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(19).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(u);

		mFenceEdit.setMapView(mMapView);

		// Waits 300 ms off the main thread, then sends 200. The handler runs `StartThread` on the
		// main thread.
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					mHandler.sendEmptyMessage(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();

	}

	/**
	 * Removes the map view's child at index 1. Only then does it scan the remaining children for
	 * the ZoomControls and hide it, since the indices shift after the removal.
	 */
	public void hideZoomControls() {
		mMapView.removeViewAt(1);

		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

	}

	/**
	 * Built during activity construction on the main thread, so every message below is handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject data;
			switch (msg.what) {
			case 200:
				StartThread();
				break;
			case 2:
				data = (JSONObject) msg.obj;
				Log.d("Fence", data.toString());
				try {
					// A positive ret leaves the switch at once. The loading bar stays visible and
					// the trace thread keeps running.
					int ret = data.getInt("ret");
					if (ret > 0)
						break;
					AnalyticsData(data);
					// Tracking stops after the first position message with ret 0.
					StopTraceThread();
					mFenceEdit.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mLoading.setVisibility(View.GONE);
				break;
			case 13:
				data = (JSONObject) msg.obj;
				try {
					try {
						String dstr = data.getString("msg").split(",")[0];

						if (!TextUtils.isEmpty(dstr)) {

							String s1 = dstr.split("@")[0];
							String s2 = dstr.split("@")[1];

							LatLng point = new LatLng(Double.valueOf(s1),
									Double.valueOf(s2));

							if (convert == null) {
								convert = new CoordinateConverter();
							}

							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
									.newLatLng(point);
							mMapView.getMap().setMapStatus(mMapStatusUpdate);

						}
					} catch (Exception e) {
					}
					// Fence loading finishes here. The map is already centred on the fence's first
					// point.
					ShowFence(data.getInt("ret"), data);
					StopThread();
					mFenceEdit.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mLoading.setVisibility(View.GONE);
				break;

			case 11:
				// Clears every overlay on the map before the own-location marker is added.
				mBaiduMap.clear();
				LatLng p = (LatLng) msg.obj;
				// 位置图标
				BitmapDescriptor bdA = BitmapDescriptorFactory
						.fromResource(R.drawable.mylocation);
				OverlayOptions ooA = new MarkerOptions().position(p).icon(bdA)
						.zIndex(9).draggable(true);
				if (circleMarker != null)
					circleMarker.remove();
				circleMarker = (Marker) mBaiduMap.addOverlay(ooA);

				// Centres on the user's position at zoom 19.
				MapStatus mMapStatus = new MapStatus.Builder().target(p)
						.zoom(19).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(u);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * For ret 0, loads the fence coordinates, name, type and speed limit from the response. For
	 * ret 1, the "msg" string becomes the fence, with a fixed name and type and no speed limit.
	 * Both branches start the trace thread. Any other ret loads nothing.
	 */
	private void ShowFence(int ret, JSONObject data) {
		try {
			if (ret == 0) {
				StartTraceThread();
				rail = data.getString("raillnglat");
				railName = data.getString("railName");
				railType = data.getString("railType");
				maxSpeed = data.getString("maxSpeed");

				mFenceEdit.setFence(rail, railName, railType, maxSpeed);
			}
			if (ret == 1) {
				StartTraceThread();
				rail = data.getString("msg");
				railName = "微信设防";
				railType = "OAA";
				maxSpeed = "";

				mFenceEdit.setFence(rail, railName, railType, maxSpeed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private LatLng mCenterPoint;

	/**
	 * Scans "data" for entries whose imei matches this vehicle, and moves the arrow marker to each
	 * one in turn. A missing key throws JSONException and ends the scan.
	 */
	private void AnalyticsData(JSONObject data) {
		JSONArray jsonArray;
		try {
			jsonArray = data.getJSONArray("data");
			LatLng point;
			Log.d("FenceActivity", data.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = (JSONObject) jsonArray.get(i);
				if (jo.getString("imei").equals(mImei)) {
					point = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));

					// When `mCenterPoint` is set, it replaces the reported position.
					if (mCenterPoint != null) {
						point = mCenterPoint;
					}
					UpdatePoint(point, jo.getInt("course"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mFenceEdit = (FenceEdit) findViewById(R.id.setlayout);

		findViewById(R.id.btn_mode).setVisibility(View.INVISIBLE);
		re_add = (LinearLayout) findViewById(R.id.re_add);
		re_jian = (LinearLayout) findViewById(R.id.re_jian);

		re_add.setOnClickListener(FenceActivity.this);
		re_jian.setOnClickListener(FenceActivity.this);

		// 初始化定位控件回调
		mLocation = (MyLocation) findViewById(R.id.location);
		mLocation
				.setLocationObjectChange(new MyLocation.ILocationObjectChange() {

					// 0 clears the map and fetches the fence again. 1 hands `mHandler` to App for
					// the user's own location, which case 11 expects as a LatLng. 2 and 3 switch
					// between normal and satellite maps.
					public void onLocationObjectChange(int obj) {
						if (obj == 0) {
							mBaiduMap.clear();
							StartThread();
						} else if (obj == 1) {
							// 定位回到自己位置
							App.getInstance().getMyPoint(mHandler);
						} else if (obj == 2) {
							// 设置为一般地图
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
						} else if (obj == 3) {
							// 设置为卫星地图
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
						}
					}
				});

		ImageButton btnadd = (ImageButton) findViewById(R.id.btn_add);
		ImageButton btnundo = (ImageButton) findViewById(R.id.btn_undo);
		ImageButton btnrestore = (ImageButton) findViewById(R.id.btn_restore);
		ImageButton btnsave = (ImageButton) findViewById(R.id.btn_save);
		ImageButton btndel = (ImageButton) findViewById(R.id.btn_delete);

		mFenceEdit.setImei(mImei);
		mFenceEdit.setToolbar(btnadd, btnundo, btnrestore, btnsave, btndel);

		// Stays hidden until a fence or position message makes it visible.
		mFenceEdit.setVisibility(View.GONE);

		mBtnBack = (ImageButton) findViewById(R.id.header_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FenceActivity.this.finish();
			}
		});
		mLoading = (ProgressBar) findViewById(R.id.loading);

		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText(getString(R.string.title_activity_fence));

		mMapView = (MapView) findViewById(R.id.bmapsView);

	}

	/**
	 * Starts a new fetch thread on each call. Results arrive as message 13.
	 */
	private void StartThread() {
		mLoading.setVisibility(View.VISIBLE);
		mThread = new GetFenceThread(this, mHandler, mImei, "GetFenceThread");
		mThread.start();
	}

	/**
	 * Only clears the reference. Unlike `StopTraceThread`, it makes no stop call.
	 */
	private void StopThread() {
		if (mThread != null) {
			mThread = null;
		}
	}

	/**
	 * Position updates arrive as message 2.
	 */
	private void StartTraceThread() {
		mLoading.setVisibility(View.VISIBLE);
		mTraceThread = new TrackThread(this, mHandler, mImei, "TrackThread");
		mTraceThread.start();
	}

	private void StopTraceThread() {
		if (mTraceThread != null) {
			mTraceThread.Stop();
			mTraceThread = null;
		}
	}

	private Marker arrowMarker;
	private Marker circleMarker;
	private CoordinateConverter convert;

	/**
	 * Replaces the previous arrow marker so only one is on the map, then animates to the point at
	 * zoom 17.
	 */
	private void UpdatePoint(LatLng point, int Course) {
		mCurPoint = point;
		BitmapDescriptor bdA2 = BitmapDescriptorFactory
				.fromResource(R.drawable.norm_gis01_east);
		OverlayOptions ooA2 = new MarkerOptions().position(mCurPoint)
				.icon(bdA2).zIndex(9).draggable(true);
		if (arrowMarker != null)
			arrowMarker.remove();
		arrowMarker = (Marker) mBaiduMap.addOverlay(ooA2);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(17)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(u);

	}

	// 百度地图车所在位置
	BaiduMap mBaiduMap;

	/**
	 * Stops tracking before the map view is destroyed.
	 */
	@Override
	protected void onDestroy() {
		Log.d("Tracking", "Destroy");
		StopTraceThread();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * The map view has to be told of pause and resume to keep its rendering in step with the
	 * activity.
	 */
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

	LinearLayout re_add;
	LinearLayout re_jian;

	Button button1;
	/**
	 * Not clamped here. Three zoom-in taps from 19 request level 22.
	 */
	int curLevel = 19;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_add:// 放大
			curLevel++;
			setMapLevel();
			break;
		case R.id.re_jian:// 缩小
			curLevel--;
			setMapLevel();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Changes only the zoom level. The map keeps its current centre.
	 */
	public void setMapLevel(){	
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(curLevel).build()));
	}
}
