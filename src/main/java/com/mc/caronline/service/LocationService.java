/*
 * Keeps a repeating timer task that every 3 seconds runs doUpload, which clears the shared static
 * myPoint. The task is scheduled when the service is started and scheduled again on each
 * connectivity change seen by the registered receiver; onDestroy unregisters the receiver and
 * cancels the timer so no tick runs after the service ends.
 */
package com.mc.caronline.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {

	Context context;
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){ 
		public void onReceive(Context context, Intent intent) {  
			// 网络状态变化时重新启动上传任务
			String action=intent.getAction(); 
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				startPostTask();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		registerReceiver(receiver, intentFilter); 
		Log.i("tag", "service**"+Thread.currentThread().getId());
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		timer.cancel();
		super.onDestroy();
	}
	
	private void startPostTask() {
		Log.i("tag", "receiver**"+Thread.currentThread().getId());
		// A cancelled Timer cannot schedule again, so a fresh one replaces it before the new task
		// is added, leaving a single task repeating.
		if(timer!=null){
			timer.cancel();
			timer = new Timer();
		}
		timer.schedule(new NetTask(context), 0, 3000);
	}
	
	private void doUpload() {
		if (myPoint!=null) {
		}
		myPoint = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    startPostTask();
	    // START_STICKY asks the system to recreate the service after it is killed, which runs
	    // startPostTask again.
	    return START_STICKY;
	}

	Timer timer = new Timer();

	private boolean isConnectNet(){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo Wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean netState = false;
		// Reports no network only when both mobile and Wi-Fi are DISCONNECTED; any other state,
		// such as CONNECTING, counts as connected.
		if (Mobile.getState().equals(NetworkInfo.State.DISCONNECTED) && Wifi.getState().equals(NetworkInfo.State.DISCONNECTED)) {
			netState = false;
		}else{
			netState = true;
		}
		return netState;
	}

	class NetTask extends TimerTask {

		public NetTask(Context context) {
			// Stores the given context on the outer service, where isConnectNet reads it.
			LocationService.this.context = context;
		}

		@Override
		public void run() {
			doUpload();
		}
		
	}
	
	public static LatLng myPoint;
	
}
