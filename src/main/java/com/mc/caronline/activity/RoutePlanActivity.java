/*
 * Shows a map with three driving routes from the current location to a car position passed in the
 * launching intent, lets the user pick one, and hands the endpoints to the Baidu turn-by-turn
 * navigator. onCreate builds the views and the three route searches, reads the destination from
 * extras, initialises the navigation engine when external storage is mounted, then reaches
 * routePlan, which fires time-first, avoid-jam and distance-first searches at once. Each search
 * has its own listener that stores the first route line and its overlay in fields. Tab clicks act
 * only once all three overlays exist, recolouring them so the selected line is drawn last. The
 * navigate button converts both endpoints to GCJ-02 and calls launchNavigator with the current
 * preference value.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.model.modelfactory.RoutePlanModel;
import com.mc.caronline.R;
import com.mc.caronline.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoutePlanActivity extends Activity implements View.OnClickListener
{
	private RoutePlanModel mRoutePlanModel = null;
	/**
	 * Preference value handed to launchNavigator; starts at 4, matching the distance-first tab
	 * highlighted in onCreate, and the three tabs set it to 4, 2 or 16.
	 */
	int prefer = 4;
	Button btnSearch ;
	ImageButton mBtnBack;
	TextView mTitle;
	/**
	 * Green line drawn for the distance-first route when its search result first arrives, before
	 * any tab is clicked.
	 */
	public static final  int PCOLOR=Color.GREEN;
	/**
	 * Colour given to the two routes that are not selected after a tab click.
	 */
	public static final int GRAY = Color.GRAY;
	//蓝色
	public static final int P2COLOR=Color.BLUE;
	/**
	 * Width applied to every recoloured route line; a clicked line is set to 13 instead.
	 */
	public static final int PWIDTH=12;
	/**
	 * Colour of the route chosen by the last tab click.
	 */
	public static final int ZISE=Color.rgb(139, 0, 255);
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Set in updateMyLocation, then replaced by App.mcurLocation in routePlan; read when launching
	 * navigation and when jumping to the navigator.
	 */
	LatLng startposition;
	/**
	 * Built in onCreate from the intent extras, so it is never null once onCreate has run.
	 */
	LatLng endposition;
	String defaultStart;
	int nodeIndex = -1;
	RouteLine route = null;
	/**
	 * First route line of each search result, read for the duration and distance labels when its
	 * tab is clicked.
	 */
	DrivingRouteLine minTimeroute = null;
	DrivingRouteLine minDistroute = null;
	DrivingRouteLine noJamroute = null;
	OverlayManager routeOverlay = null;
	/**
	 * Each stays null until its own search succeeds; the tab handlers do nothing until all three
	 * are set.
	 */
	DrivingRouteOverlay minTimerouteOverlay = null;
	DrivingRouteOverlay minDistrouteOverlay = null;
	DrivingRouteOverlay noJamrouteOverlay = null;
	/**
	 * One search object per policy, so each result arrives at its own listener without having to
	 * tell the policies apart.
	 */
	RoutePlanSearch minDistSearch = null;
	RoutePlanSearch minTimeSearch = null;
	RoutePlanSearch avoidJamSearch = null;
	TextView mindist;
	TextView avoidjam;
	TextView mintime;
	TextView totaldistince;
	TextView needtime;
	String name="",address="";
	Intent i;
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_routeplan);
		initView();
		// Missing extras default to 0, which would plan a route to latitude 0, longitude 0.
		double endlat = getIntent().getDoubleExtra("carlat", 0);
		double endlng = getIntent().getDoubleExtra("carlng", 0);
		endposition = new LatLng(endlat, endlng);
		// The navigation engine is initialised only when external storage is mounted and the app
		// folder step did not throw.
		if(initDirs())
		{
			initNavi();
		}
		// Initial highlight marks the distance-first tab, consistent with prefer starting at 4.
		mindist.setBackgroundColor(Color.WHITE);
		mintime.setBackgroundColor(Color.parseColor("#CCCCCC"));
		avoidjam.setBackgroundColor(Color.parseColor("#CCCCCC"));
		// Must run after initView, because it uses mBaiduMap and the three searches created there.
		updateMyLocation();
	}

	private String mSDCardPath = null;
	private static final String APP_FOLDER_NAME = "OBD_BAIDUNAV";
	/**
	 * Returns false only when external storage is not mounted or mkdir throws; otherwise true,
	 * with mSDCardPath left set for initNavi.
	 */
	private boolean initDirs() {
		boolean result = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return result;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		}
		result = true;
		return result;
	}

	String authinfo = null;

	/**
	 * Points the engine at its native libraries under the storage root and starts it with the
	 * storage path and app folder; any exception is printed and swallowed, leaving the engine
	 * uninitialised.
	 */
	private void initNavi() {
		try {
			BaiduNaviManager baiduNaviManager = BaiduNaviManager.getInstance();
			baiduNaviManager.setNativeLibraryPath(mSDCardPath+"/BaiduNaviSDK_SO");
			baiduNaviManager.init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
				@Override
				public void onAuthResult(int status, String msg) {
					// Status 0 means the key check passed; any other status shows the message from
					// the engine in a long toast.
					if (0 == status) {
						authinfo = "key校验成功!";
					} else {
						authinfo = "key校验失败, " + msg;
						// The toast is posted through runOnUiThread, and authinfo is read when the
						// runnable runs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RoutePlanActivity.this, authinfo, Toast.LENGTH_LONG).show();
							}
						});
					}
				}

				@Override
				public void initStart() {

				}

				@Override
				public void initSuccess() {
				}

				@Override
				public void initFailed() {
					Toast.makeText(
							RoutePlanActivity.this,
							"百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
				}
			},  null);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Every callback is a no-op and the two int methods return 0.
	 */
	private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {
		@Override
		public void stopTTS() {
		}

		@Override
		public void resumeTTS() {
		}

		@Override
		public void releaseTTSPlayer() {
		}

		@Override
		public int playTTSText(String speech, int bPreempt) {
			return 0;
		}

		@Override
		public void phoneHangUp() {
		}

		@Override
		public void phoneCalling() {
		}

		@Override
		public void pauseTTS() {
		}

		@Override
		public void initTTSPlayer() {
		}

		@Override
		public int getTTSState() {
			return 0;
		}
	};

	/**
	 * Receives the navigator's route-plan outcome; on success it opens BNavigatorActivity carrying
	 * the start node it was built with.
	 */
	private class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(RoutePlanActivity.this, BNavigatorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			// Start coordinates are added only when known, so the receiving activity may find the
			// startLat and startLng keys absent.
			if(startposition!=null){
				bundle.putDouble("startLat", startposition.latitude);
				bundle.putDouble("startLng", startposition.longitude);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(RoutePlanActivity.this, "导航失败", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Returns the external storage root as a string, or null when the storage state is anything
	 * but mounted.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Builds a fresh BDLocation, which is never null, so the branch always runs: the map is
	 * animated to its coordinates at zoom 18 and routePlan is called, which then takes the real
	 * start from App.mcurLocation.
	 */
	private void updateMyLocation()
{
 		BDLocation location =new BDLocation() ;
		if (location != null)
		{
			    startposition=new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(startposition, 18);
				mBaiduMap.animateMapStatus(update);
				routePlan();
		}
	}
	/**
	 * Handles the distance-first search; on success it stores the route, draws its overlay and a
	 * green copy of its line, and fills the labels, so these figures show by default.
	 */
	OnGetRoutePlanResultListener mindistrouteplan = new OnGetRoutePlanResultListener()
	{

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// The two conditions are exact opposites, so each result either shows the not-found
			// toast or is drawn, never both.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				// Only the first route line of the result is used; the others are ignored.
				minDistroute = result.getRouteLines().get(0);
				minDistrouteOverlay=new RoutePlanActivity.SearchRouteOverlay(mBaiduMap,1);
				minDistrouteOverlay.setData(result.getRouteLines().get(0));
				List<OverlayOptions> md = minDistrouteOverlay.getOverlayOptions();
				// The cast relies on the last overlay option being the route polyline, as the
				// inline note says; the same assumption holds in every tab handler.
				PolylineOptions pmd = ((PolylineOptions)md.get(md.size()-1));//最后一项是路线折线
				pmd.color(PCOLOR);
				pmd.width(PWIDTH);
				minDistrouteOverlay.zoomToSpan();
				minDistrouteOverlay.addToMap();
				// Adds the recoloured copy on top of the overlay's own line so the route appears
				// green.
				mBaiduMap.addOverlay(pmd);
				needtime.setText("耗时："+getStrTime(minDistroute.getDuration()));
				totaldistince.setText("里程："+getStrmile(minDistroute.getDistance()));
			}
		}
	};
	OnGetRoutePlanResultListener mintimerouteplan = new OnGetRoutePlanResultListener()
	{

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				minTimeroute = result.getRouteLines().get(0);
				// No recoloured copy is added here, so this route shows in the overlay's own line
				// colour until a tab is clicked.
				minTimerouteOverlay=new RoutePlanActivity.SearchRouteOverlay(mBaiduMap,2);
				minTimerouteOverlay.setData(result.getRouteLines().get(0));
				minTimerouteOverlay.addToMap();
				minTimerouteOverlay.zoomToSpan();
				}

		}
	};
	OnGetRoutePlanResultListener avoidjamrouteplan = new OnGetRoutePlanResultListener()
	{

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				// Same steps as the time-first listener; the avoid-jam route keeps the overlay's
				// own colour until a tab is clicked.
				noJamrouteOverlay = new RoutePlanActivity.SearchRouteOverlay(mBaiduMap,3);
				noJamroute = result.getRouteLines().get(0);
				noJamrouteOverlay.setData(noJamroute);
				noJamrouteOverlay.addToMap();
				noJamrouteOverlay.zoomToSpan();
			}
		}
	};
	/**
	 * Driving overlay that draws all routes in one colour and reacts to polyline clicks; type is
	 * 1, 2 or 3 for the distance-first, time-first and avoid-jam listeners.
	 */
	private class SearchRouteOverlay extends DrivingRouteOverlay
	{

		int type ;
		public SearchRouteOverlay(BaiduMap map,int type)
		{
			super(map);
			this.type = type;
			// Registers with the activity's mBaiduMap rather than the map argument; every caller
			// passes mBaiduMap anyway.
			mBaiduMap.setOnPolylineClickListener(this);
		}

		@Override
		public int getLineColor() {
			return P2COLOR;
		}
		@Override
		public boolean onPolylineClick(Polyline line)
		{
			// Widens and recolours the clicked line and gives it focus before the parent overlay
			// handles the click.
			line.setWidth(13);

			line.setColor(P2COLOR);
			line.setFocus(true);

			//选中
			return super.onPolylineClick(line);

		}


	}
	/**
	 * Wires the header and tab clicks, creates the MapView in code and adds it to the
	 * mapview_layout container, and binds each search to its own listener.
	 */
	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.header_btn_back);
		mBtnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText("导航");
		findViewById(R.id.real_btn).setOnClickListener(this);
		mindist = (TextView)findViewById(R.id.mindist);
		mintime = (TextView)findViewById(R.id.mintime);
		avoidjam = (TextView)findViewById(R.id.avoidjam);
		needtime = (TextView)findViewById(R.id.needtime);
		totaldistince = (TextView)findViewById(R.id.totaldistince);
		mindist.setOnClickListener(this);
		mintime.setOnClickListener(this);
		avoidjam.setOnClickListener(this);
		mMapView = new MapView(this);
		mBaiduMap = mMapView.getMap();
		minDistSearch = RoutePlanSearch.newInstance();
		minDistSearch.setOnGetRoutePlanResultListener(mindistrouteplan);
		minTimeSearch = RoutePlanSearch.newInstance();
		minTimeSearch.setOnGetRoutePlanResultListener(mintimerouteplan);
		avoidJamSearch = RoutePlanSearch.newInstance();
		avoidJamSearch.setOnGetRoutePlanResultListener(avoidjamrouteplan);
		((ViewGroup)findViewById(R.id.mapview_layout)).addView(mMapView);
	}

	/**
	 * Releases the map view and all three searches before the superclass teardown.
	 */
	@Override
	public void onDestroy()
	{
		Log.i("RoutePlanActivity", "onDestroy");
		mMapView.onDestroy();
		minDistSearch.destroy();
		minTimeSearch.destroy();
		avoidJamSearch.destroy();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	/**
	 * Takes the start from App.mcurLocation, clears the map and starts all three searches with the
	 * same start and end nodes; if either point is null it only shows a toast.
	 */
	private void routePlan()
	{
		startposition=App.mcurLocation;
		// Clearing first removes overlays from any earlier plan before the new results arrive.
		mBaiduMap.clear();
		if((startposition!=null)&&(endposition!=null))
		{
			PlanNode stNode = PlanNode.withLocation(startposition);
			PlanNode enNode = PlanNode.withLocation(endposition);
			// Results come back asynchronously, so the order the searches are issued does not fix
			// the order their listeners run.
			minTimeSearch.drivingSearch((new DrivingRoutePlanOption())
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST).from(stNode).to(enNode));
			avoidJamSearch.drivingSearch((new DrivingRoutePlanOption())
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM)
					.from(stNode).to(enNode));
			minDistSearch.drivingSearch((new DrivingRoutePlanOption())
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST)
					.from(stNode).to(enNode));
		}
		else
		{
			Toast.makeText(RoutePlanActivity.this, "请先确定起点终点", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches header back, navigate and the three route tabs by view id; other ids are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		if (vid==R.id.header_btn_back)
		{
			finish();
		}
		else if(vid==R.id.real_btn)
		{
			// Navigation starts only when both endpoints are known; otherwise the click does
			// nothing.
			if ((endposition!=null)&&(startposition!=null))
			{
				if (name!=null&&name.length()>0)
				{}
				BDLocation start=new BDLocation();
				start.setCoorType("bd09ll");
				start.setLatitude(startposition.latitude);
				start.setLongitude(startposition.longitude);
				BDLocation end = new BDLocation();
				end.setCoorType("bd09ll");
				end.setLatitude(endposition.latitude);
				end.setLongitude(endposition.longitude);
				// Converts both endpoints from BD-09 to GCJ-02, the coordinate type declared on
				// the navigator nodes below.
				BDLocation changestart = LocationClient.getBDLocationInCoorType(start, "bd09ll2gcj");
				BDLocation changeend = LocationClient.getBDLocationInCoorType(end, "bd09ll2gcj");
				// The node constructor takes longitude before latitude.
				BNRoutePlanNode sNode = new BNRoutePlanNode(changestart.getLongitude(),changestart.getLatitude(), "wdwz", null, BNRoutePlanNode.CoordinateType.GCJ02);
				BNRoutePlanNode eNode = new  BNRoutePlanNode(changeend.getLongitude(), changeend.getLatitude(), "mdd", null, BNRoutePlanNode.CoordinateType.GCJ02);
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager baidu = BaiduNaviManager.getInstance();
				BaiduNaviManager.isNaviSoLoadSuccess();
				// The listener is given the start node, which it passes on to BNavigatorActivity
				// when guidance begins.
				baidu.launchNavigator(this, list, prefer, true, new DemoRoutePlanListener(sNode));
			}
		}
		else if(vid==R.id.mindist)
		{
			// Ignored until all three searches have succeeded, since each branch reads every
			// overlay.
			if (noJamrouteOverlay!=null&&minTimerouteOverlay!=null&&minDistrouteOverlay!=null)
			{	
			prefer = 4;
			mindist.setBackgroundColor(Color.WHITE);
			mintime.setBackgroundColor(Color.parseColor("#CCCCCC"));
			avoidjam.setBackgroundColor(Color.parseColor("#CCCCCC"));
	    	 List<OverlayOptions>p = noJamrouteOverlay.getOverlayOptions();
				PolylineOptions temp = (PolylineOptions) p.get(p.size()-1);
				temp.color(GRAY);
				temp.width(PWIDTH);
				// Removing and re-adding redraws the overlay's own markers and line, then the
				// recoloured copy is added over it.
				noJamrouteOverlay.removeFromMap();
				noJamrouteOverlay.addToMap();
				mBaiduMap.addOverlay(temp);
				List<OverlayOptions>mt = minTimerouteOverlay.getOverlayOptions();
				PolylineOptions pmt = (PolylineOptions) mt.get(mt.size()-1);
				pmt.color(GRAY);
				pmt.width(PWIDTH);
				minTimerouteOverlay.removeFromMap();
				minTimerouteOverlay.addToMap();
				mBaiduMap.addOverlay(pmt);
				List<OverlayOptions>md = minDistrouteOverlay.getOverlayOptions();
				PolylineOptions pmd = (PolylineOptions) md.get(md.size()-1);
				pmd.color(ZISE);
				pmd.width(PWIDTH);
				minDistrouteOverlay.removeFromMap();
				minDistrouteOverlay.addToMap();
				// The distance-first copy is added last, so the selected route sits above the two
				// grey ones.
				mBaiduMap.addOverlay(pmd);
				needtime.setText("耗时："+getStrTime(minDistroute.getDuration()));
				totaldistince.setText("里程："+getStrmile(minDistroute.getDistance()));
			}
		}
		else if(vid==R.id.mintime)
		{
			if (noJamrouteOverlay!=null&&minTimerouteOverlay!=null&&minDistrouteOverlay!=null)
			{
				prefer = 2;
				mindist.setBackgroundColor(Color.parseColor("#CCCCCC"));
				mintime.setBackgroundColor(Color.WHITE);
				avoidjam.setBackgroundColor(Color.parseColor("#CCCCCC"));
				
				 // Same pattern for the time-first tab, but its purple copy is held back until the
				 // grey copies are added.
				 List<OverlayOptions>p = noJamrouteOverlay.getOverlayOptions();
					PolylineOptions temp = (PolylineOptions) p.get(p.size()-1);
					temp.color(GRAY);
					temp.width(PWIDTH);
					Log.i("RoutePlanactivity", "noJamrouteOverlay zindex:"+temp.getZIndex());
					noJamrouteOverlay.removeFromMap();
					noJamrouteOverlay.addToMap();
					mBaiduMap.addOverlay(temp);
					List<OverlayOptions>mt = minTimerouteOverlay.getOverlayOptions();
					PolylineOptions pmt = (PolylineOptions) mt.get(mt.size()-1);
					pmt.color(ZISE);
					pmt.width(PWIDTH);
					Log.i("RoutePlanactivity", "minTimerouteOverlay zindex:"+pmt.getZIndex());
					minTimerouteOverlay.removeFromMap();
					minTimerouteOverlay.addToMap();
					List<OverlayOptions>md = minDistrouteOverlay.getOverlayOptions();
					PolylineOptions pmd = (PolylineOptions) md.get(md.size()-1);
					pmd.color(GRAY);
					pmd.width(PWIDTH);
					Log.i("RoutePlanactivity", "minDistrouteOverlay zindex:"+pmd.getZIndex());
					minDistrouteOverlay.removeFromMap();
					minDistrouteOverlay.addToMap();
					mBaiduMap.addOverlay(pmd);
					// the selected route goes on top
					mBaiduMap.addOverlay(pmt);
				needtime.setText("耗时："+getStrTime(minTimeroute.getDuration()));
				totaldistince.setText("里程："+getStrmile(minTimeroute.getDistance()));
			}
		}
		else if(vid==R.id.avoidjam)
		{
			if(noJamrouteOverlay!=null&&minTimerouteOverlay!=null&&minDistrouteOverlay!=null)
		     {
				// Same pattern for the avoid-jam tab; its purple copy is added after both grey
				// copies.
				prefer = 16;
				mindist.setBackgroundColor(Color.parseColor("#CCCCCC"));
				mintime.setBackgroundColor(Color.parseColor("#CCCCCC"));
				avoidjam.setBackgroundColor(Color.WHITE);
				List<OverlayOptions>p = noJamrouteOverlay.getOverlayOptions();
				PolylineOptions temp = (PolylineOptions) p.get(p.size()-1);
				temp.color(ZISE);
				temp.width(PWIDTH);
				noJamrouteOverlay.removeFromMap();
				noJamrouteOverlay.addToMap();
				List<OverlayOptions>mt = minTimerouteOverlay.getOverlayOptions();
				PolylineOptions pmt = (PolylineOptions) mt.get(mt.size()-1);
				pmt.color(GRAY);
				pmt.width(PWIDTH);
				minTimerouteOverlay.removeFromMap();
				minTimerouteOverlay.addToMap();
				mBaiduMap.addOverlay(pmt);
				List<OverlayOptions>md = minDistrouteOverlay.getOverlayOptions();
				PolylineOptions pmd = (PolylineOptions) md.get(md.size()-1);
				pmd.color(GRAY);
				pmd.width(PWIDTH);
				minDistrouteOverlay.removeFromMap();
				minDistrouteOverlay.addToMap();
				mBaiduMap.addOverlay(pmd);
				// the selected route goes on top
				mBaiduMap.addOverlay(temp);
			    needtime.setText("耗时："+getStrTime(noJamroute.getDuration()));
				totaldistince.setText("里程："+getStrmile(noJamroute.getDistance()));
		     }
		}
	}
	/**
	 * Treats dur as seconds and floors to whole minutes; for example 3725 gives 62 minutes, hour
	 * 1, and "1" hour "2" minutes, while 59 gives 0 minutes.
	 */
	private String getStrTime(int dur)
	{
		int minite = dur/60;
		int hour = minite/60;
		String time="";
		if(hour>0)
		{
			time=hour+"小时"+minite%60+"分钟";
		}
		else
		{
			time=minite+"分钟";
		}
		return time;
	}
	/**
	 * Above 1000 metres shows kilometres rounded to two decimals, otherwise plain metres; for
	 * example 2567 gives 2.567, rounded from 256.7 to 257 and printed as 2.57, while exactly 1000
	 * stays in metres.
	 */
	private String getStrmile(int meter)
	{
		String miles="";
		if(meter>1000)
		{
			float f = meter/1000.0f;
			f = Math.round(f*100)/100.0f;
			miles=f+"公里";
		}
		else{
			miles=meter+"米";
		}
		return miles;
	}
}
