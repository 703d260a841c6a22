/*
 * Application class that initialises the Baidu map SDK and SSConf, keeps a static instance, and
 * starts a Baidu LocationClient asking for bd09ll coordinates. Every fix that MyLocationListener
 * receives is written to App.mcurLocation, LocationService.myPoint and SSConf, and getMyPoint also
 * hands the next fix to a caller's Handler once.
 */
package com.mc.caronline.app;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.service.LocationService;
import com.mc.caronline.utils.SSConf;

public class App extends Application
{
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight = true;
	public static boolean ListIsLoading = false;//列表是否正在加载
	private static App mInstance = null;
	public static float trackCurLever = 13f;
    public com.baidu.location.LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private Handler mLocationHandler = null;
    public static LatLng mcurLocation;

	@Override
	public void onCreate(){
		super.onCreate();
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);

		SSConf.getInstance().init(this);
		
		// getInstance returns null until this assignment has run.
		mInstance = this;

		initMyPoint();
	}

	@Override
	public void onTerminate() {
		if (mLocationClient.isStarted()){
			mLocationClient.stop();
		}
		super.onTerminate();
	}

	public void initMyPoint(){

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		if(!mLocationClient.isStarted()){
			mLocationClient.start();//开始定位
		}
		// Asks the started client for a fix; the result arrives asynchronously in
		// MyLocationListener.
		mLocationClient.requestLocation();
	}

	public void getMyPoint(Handler _handler){
		// Only one handler is kept, so a second call before a fix arrives replaces the first.
		mLocationHandler = _handler;
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		if(!mLocationClient.isStarted()){
			mLocationClient.start();//开始定位
		}
		mLocationClient.requestLocation();
	}


	/*
     * 定位监听器
     */
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
			App.mcurLocation = p;
            LocationService.myPoint = p;
			SSConf.setMyPoint(p);
			
			if(mLocationHandler != null){
				// The fix is sent with what set to 11 and the LatLng as obj, then the handler is
				// cleared so it receives only this one message.
				Message msg = new Message();
				msg.what = 11;
				msg.obj = p;
				mLocationHandler.sendMessage(msg);
				mLocationHandler = null;
			}
		}

		public void onReceivePoi(BDLocation arg0) {
		}

	}

	public static App getInstance(){
		return mInstance;
	}
	
}
