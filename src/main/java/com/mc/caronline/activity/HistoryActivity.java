/*
 * Replays a vehicle's recorded track on a Baidu map for the IMEI and time range passed in the
 * launching Intent. onCreate fetches the history on a background thread through
 * datainterface.getHistory, and the reply arrives on mHandler as message 3. There it is parsed by
 * AnalyticsData, which fills the point, time and speed lists and calls UpdateHistory to draw the
 * route and start play(). play runs a worker thread that steps a marker and the seek bar through
 * the points and posts status and time messages back to mHandler; at the end a dialog shows the
 * total mileage. mbStop, mPlayThread and exit are the shared flags that the buttons and lifecycle
 * use to stop that worker.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mc.caronline.R;
import com.mc.caronline.utils.datainterface;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements View.OnClickListener {

	private final String TAG = "HistoryActivity";
	/** 播放状态 */
	private int mPlayStatus;
	/**
	 * Play states stored in mPlayStatus. The field's default of 0 equals PLAYING until
	 * UpdateHistory sets STOP, so a play-button tap before any track loads takes the pause branch.
	 */
	private final int PLAYING = 0;
	private final int PAUSED = 1;
	private final int STOP = 2;
	/**
	 * Message codes posted to mHandler, so that button images, time labels and the end dialog are
	 * updated on the UI thread.
	 */
	protected static final int MSG_REDRAW = 111;
	protected static final int MSG_PLAYSTATUS = 112;
	protected static final int MSG_UPDATEGPSTIME = 113;
	protected static final int MSG_SEEKBAR_END = 114;
	/**
	 * Set by pause(). The worker clears it when it starts and checks it before each step, so a
	 * pause ends the loop while m_curindex keeps its place for the next play().
	 */
	private boolean mbStop = false;
	/** The playback thread; one that a newer play() replaced stops at its next step. */
	private volatile Thread mPlayThread;
	/**
	 * Index of the next point to show. UpdateHistory resets it to 0, and so does play() when the
	 * status is STOP; otherwise it is kept so that a paused replay resumes there.
	 */
	private int m_curindex;
	private int m_total;
	private Button mPlay;
	private SeekBar mSeekBar;
	private ProgressBar mLoading;
	private TextView mTitle;
	private ImageButton mBtnBack;

	MapView mMapView = null;
	private String mImei = "";
	private String begin_time = "";
	private String end_time = "";
	private String mName = "";
	private int mCurStatus = 0;
	private String mCurSpeed = "";

	private int ROUTECOLOR = Color.GREEN;
	
	/**
	 * Filled together per JSON entry; play() reads all three at the same m_curindex.
	 */
	ArrayList<LatLng> mPoints = new ArrayList<LatLng>();
	ArrayList<String> mGpsTimes = new ArrayList<String>();
	ArrayList<String> mSpeeds = new ArrayList<String>();
	
	private Drawable mark;

	private final int[] mArrows = { R.drawable.a0, R.drawable.a1,
			R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7 };

	// 路线管理器
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private Marker autoMarker;
	private Marker startPoint;
	private Marker endPoint;
	// 标注
	int[] mIcon;
	// 标注点
	LatLng[] mPointsArr;
	// 坐标转换
	private CoordinateConverter convert;
	LinearLayout re_add;
	LinearLayout re_jian;

	/**
	 * Parses the reply's data array: each entry gives lat/lng for mPoints, gps_time and speed for
	 * the side lists, and a course string mapped to an arrow in mIcon. mPoints is cleared first,
	 * so an empty array leaves no points and only shows a toast. A missing key throws a
	 * JSONException that is caught here, which stops parsing at that entry before UpdateHistory
	 * runs.
	 */
	private void AnalyticsData(JSONObject data) {
		try {
			final JSONArray jsonArray = data.getJSONArray("data");
			mPoints.clear();
			Log.d(TAG, "Size:" + jsonArray.length());
			if (jsonArray.length() == 0) {
				Toast.makeText(this, "该时间段无轨迹数据!", Toast.LENGTH_SHORT).show();
			} else {
				mIcon = new int[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.get(i);
					LatLng point = new LatLng(jo.getDouble("lat"),
							jo.getDouble("lng"));
					if(convert == null){
						convert = new CoordinateConverter();
					}
					mPoints.add(point);
					// Only the exact strings 0, 50, … 350 pick an arrow: course "150" gives a3,
					// while "75" matches none and leaves mIcon[i] at 0.
					if (jo.getString("course").equals("0")) {
						mIcon[i] = R.drawable.a0;
					} else if (jo.getString("course").equals("50")) {
						mIcon[i] = R.drawable.a1;
					} else if (jo.getString("course").equals("100")) {
						mIcon[i] = R.drawable.a2;
					} else if (jo.getString("course").equals("150")) {
						mIcon[i] = R.drawable.a3;
					} else if (jo.getString("course").equals("200")) {
						mIcon[i] = R.drawable.a4;
					} else if (jo.getString("course").equals("250")) {
						mIcon[i] = R.drawable.a5;
					} else if (jo.getString("course").equals("300")) {
						mIcon[i] = R.drawable.a6;
					} else if (jo.getString("course").equals("350")) {
						mIcon[i] = R.drawable.a7;
					}
					mGpsTimes.add(jo.getString("gps_time"));
					mSpeeds.add(jo.getString("speed"));
				}
				UpdateHistory();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 隐藏地图上的子控件与缩放控件 */
	public void hideZoomControls(){
		// Removes the map's child view at position 1 first, then hides the first ZoomControls
		// found among the remaining children.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The fetch thread below uses the imei and the two times; the name is only stored.
		mImei = intent.getStringExtra("imei");
		mName = intent.getStringExtra("name");
		begin_time = intent.getStringExtra("begin_time");
		end_time = intent.getStringExtra("end_time");

		setContentView(R.layout.activity_history);
		// 获取地图控件引用
		initView();
		mLoading.setVisibility(View.VISIBLE);

		mark = getResources().getDrawable(mArrows[0]);

		// 隐藏缩放控件
		hideZoomControls();
		// The fetch runs off the UI thread, and its result comes back only through mHandler as
		// message 3, so parsing and drawing happen on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				datainterface.getHistory(mImei, begin_time, end_time, mHandler);
			}
		}).start();
	}

	private View timerView;
	private TextView timerTime;
	private TextView timerSpeed;
	private TextView timerStatus;
	private String totalmiles;
	private void initView() {
		// Replay panel: MSG_UPDATEGPSTIME writes gps_time into timerTime and the speed plus "km/h"
		// into timerSpeed.
		timerView = findViewById(R.id.rl_car_info);
		timerView.setVisibility(View.VISIBLE);
		timerTime = (TextView) findViewById(R.id.tv_eacar_location);
		timerSpeed = (TextView) findViewById(R.id.tv_timer);
		timerStatus = (TextView) findViewById(R.id.tv_timer_once);

		mBtnBack = (ImageButton) findViewById(R.id.header_btn_back);
		re_add = (LinearLayout) findViewById(R.id.re_add);
		re_jian = (LinearLayout) findViewById(R.id.re_jian);
		re_add.setOnClickListener(this);
		re_jian.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.ecar_sbr);
		mPlay = (Button) findViewById(R.id.ecar_bt_start);
		mPlay.setOnClickListener(this);
		mLoading = (ProgressBar) findViewById(R.id.loading);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText(getString(R.string.string_history_title));
		mMapView = (MapView) findViewById(R.id.historymaps);
		mBaiduMap = mMapView.getMap();
		
		speed_one = (TextView) findViewById(R.id.speed_one);
		speed_three = (TextView) findViewById(R.id.speed_three);
		speed_two = (TextView) findViewById(R.id.speed_two);
		speed_one.setOnClickListener(this);
		speed_two.setOnClickListener(this);
		speed_three.setOnClickListener(this);
	}

	BaiduMap mBaiduMap;

	/** 显示所有轨迹 */
	private void UpdateHistory() {
		// Needs at least one point, since index 0 and size-1 are read. With a single point, the
		// start, end and moving markers share one position.
		if (mPoints.size() == 0 || mMapView == null) {
			return;
		}
		m_curindex = 0;
		m_total = mPoints.size();

		mBaiduMap = mMapView.getMap();
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(ROUTECOLOR).points(mPoints);
		// Centres on the first point at curLevel (13 unless the zoom buttons changed it).
		MapStatus mMapStatus2 = new MapStatus.Builder().target(mPoints.get(0))
				.zoom(curLevel).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus2);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		mBaiduMap.addOverlay(ooPolyline);

		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.mylocation);
		BitmapDescriptor startpic = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_st);
		BitmapDescriptor endpic = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_en);

		// The start and end markers use zIndex 10, so they sit above the moving marker at 9.
		OverlayOptions ooA = new MarkerOptions().position(mPoints.get(0))
				.icon(bdA).zIndex(9).draggable(true);
		OverlayOptions ooS = new MarkerOptions().position(mPoints.get(0))
				.icon(startpic).zIndex(10).draggable(true);
		OverlayOptions ooE = new MarkerOptions()
				.position(mPoints.get(mPoints.size() - 1)).icon(endpic)
				.zIndex(10).draggable(true);
		// Only the moving marker from an earlier load is removed before a new one is added.
		if (autoMarker != null) {
			autoMarker.remove();
		}
		autoMarker = (Marker) mBaiduMap.addOverlay(ooA);
		startPoint = (Marker) mBaiduMap.addOverlay(ooS);
		endPoint = (Marker) mBaiduMap.addOverlay(ooE);

		// The max is size-1 so that progress equals a point index: 50 points give a max of 49, and
		// the last step sets progress to 49.
		mSeekBar.setMax(mPoints.size() - 1);
		mSeekBar.setProgress(0);

		// STOP makes play() start from index 0.
		setPlayStatus(STOP);
		play();
	}

	/** 设置播放状态 */
	private void setPlayStatus(int playing) {
		// PLAYING shows the pause image, while PAUSED and STOP both show the start image; onClick
		// uses the status to choose between pause and play.
		if (playing == PLAYING) {
			mPlayStatus = PLAYING;
			mPlay.setBackgroundResource(R.drawable.play_pause);
		} else {
			mPlayStatus = playing;
			mPlay.setBackgroundResource(R.drawable.play_start);
		}
	}

	/** 暂停轨迹回放 */
	private void pause() {
		// Only raises the flag. The worker sees it at its next loop check, after its current
		// sleep, so one more step can still be drawn.
		mbStop = true;
	}

	/** 开始轨迹回放 */
	private void play() {
		// Any other status (PAUSED) resumes from the kept index.
		if (mPlayStatus == STOP) {
			m_curindex = 0;
		}
		// Replacing the field makes an older worker fail its mPlayThread identity check, so it
		// neither advances m_curindex nor loops again.
		mPlayThread = new Thread(new Runnable() {
			private void SendMessage(int nstatus) {
				Message msg = new Message();
				msg.what = MSG_PLAYSTATUS;
				msg.obj = nstatus;
				mHandler.sendMessage(msg);
			}

			private void SendTime(String gps_time, String speed) {
				Message msg = new Message();
				msg.what = MSG_UPDATEGPSTIME;
				msg.obj = new String[] { gps_time, speed };
				mHandler.sendMessage(msg);
			}
			private void Stop(){
				Message msg = new Message();
				msg.what = MSG_SEEKBAR_END;
				msg.obj = "";
				mHandler.sendMessage(msg);
			}

			@Override
			public void run() {
				SendMessage(PLAYING);
				// Clears a pause left over from before. A pause requested during the one-second
				// wait below still stops the loop, because it comes after this reset.
				mbStop = false;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Continues while points remain, no pause is set, this is still the current
				// worker, and the index is inside mPoints.
				while (m_curindex < m_total && mbStop == false
						&& mMapView != null && mPlayThread == Thread.currentThread()
						&& m_curindex < mPoints.size()) {
					mSeekBar.setProgress(m_curindex);
					autoMarker.setPosition(mPoints.get(m_curindex));
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(mPoints.get(m_curindex));
					mBaiduMap.setMapStatus(mMapStatusUpdate);
					SendTime(mGpsTimes.get(m_curindex), mSpeeds.get(m_curindex));
					try {
						// Delay per point in milliseconds, read on each step so a speed button
						// takes effect at once; for example, 100 points at 300 ms take about 30 s
						// plus the initial second.
						Thread.sleep(curPlaySpeed);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Only the current worker advances, so a replaced one leaves alone the index
					// the new thread is using.
					if (mPlayThread == Thread.currentThread()) {
						m_curindex++;
					}
					// exit, set by the back button or onDestroy, ends the worker without the end
					// message.
					if(exit){
						return;
					}
				}

				// Reached with a full index only after every point was shown, not after a pause or
				// a replacement. STOP resets the button, and the end message opens the mileage
				// dialog.
				if (m_curindex >= m_total) {
					mPlayStatus = STOP;
					SendMessage(mPlayStatus);
					Stop();
				}
			}
		});
		mPlayThread.start();
	}

	/**
	 * Delays between points in milliseconds, so ONE is the slowest (300 ms) and THREE the fastest
	 * (100 ms).
	 */
	public final static int PLAY_ONE_SPEED = 300;
	public final static int PLAY_TWO_SPEED = 200;
	public final static int PLAY_THREE_SPEED = 100;
	int curPlaySpeed = PLAY_ONE_SPEED;

	boolean exit = false;
	/**
	 * Zoom level used by UpdateHistory and setMapLevel; the zoom buttons change it by one in each
	 * direction with no bound here.
	 */
	int curLevel = 13;// 初始缩放级别
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// History reply: a JSONObject carrying ret, totalMilage and data.
			case 3:
				JSONObject data = (JSONObject) msg.obj;
				try {
					int ret = data.getInt("ret");
					// A positive ret hides the spinner and returns.
					if (ret > 0) {
						mLoading.setVisibility(View.GONE);
						return;
					}
					// Stored for the end-of-replay dialog before parsing, so it is set even when
					// data is empty.
					totalmiles = data.getString("totalMilage");
					AnalyticsData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mLoading.setVisibility(View.GONE);
				break;
			case MSG_REDRAW:
				mMapView.invalidate();
				break;
			case MSG_PLAYSTATUS:
				// The worker sends the status as a boxed int.
				int nStatus = (Integer) msg.obj;
				setPlayStatus(nStatus);
				break;
			case MSG_UPDATEGPSTIME:
				String timer[] = (String[]) msg.obj;
				timerTime.setText(timer[0]);
				timerSpeed.setText(timer[1] + "km/h");
				break;
			case MSG_SEEKBAR_END:
				// No mileage before a track has loaded: playback of nothing ends without a total.
				if (totalmiles == null) {
					break;
				}
				String danwei = "公里";
				// The pattern always gives at least three decimals and one integer digit. The
				// larger maximum only lets longer fractions through.
				DecimalFormat df = new DecimalFormat("#0.000");
				df.setMaximumFractionDigits(16);
				// The value is taken as kilometres and shown in metres below 1: "0.35" becomes
				// 350.000 米, while "12.5" stays 12.500 公里.
				double milesdouble = Double.valueOf(totalmiles);
				if (milesdouble < 1) {
					danwei = "米";
					milesdouble*=1000;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HistoryActivity.this);
				builder.setTitle("提示");
				builder.setMessage("总里程：" + df.format(milesdouble) + danwei);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Makes a running worker return after its current step.
		exit = true;
		Log.d("Tracking", "Destroy");
		mMapView.onDestroy();
		super.onDestroy();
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

	/**
	 * Builds a status with only the zoom set, so the centre stays where it is.
	 */
	public void setMapLevel() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(curLevel).build()));
	}
	TextView speed_one,speed_three,speed_two;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecar_bt_start:
			// Toggles by status: the worker posts PLAYING when it starts and STOP when it reaches
			// the end.
			if (mPlayStatus == PLAYING) {
				setPlayStatus(PAUSED);
				pause();
			} else {
				play();
			}
			break;
		case R.id.header_btn_back:
			exit = true;
			finish();
			break;
		case R.id.re_add:
			curLevel++;
			setMapLevel();
			break;
		case R.id.re_jian:
			curLevel--;
			setMapLevel();
			break;
		// The speed buttons only change curPlaySpeed; a running worker picks up the new value at
		// its next sleep.
		case R.id.speed_one:
			curPlaySpeed = PLAY_ONE_SPEED;
			break;
		case R.id.speed_three:
			curPlaySpeed = PLAY_THREE_SPEED ;
			break;
		case R.id.speed_two:
			curPlaySpeed = PLAY_TWO_SPEED;
			break;
		default:
			break;
		}
	}

}
