/*
 * When started with a longitude and latitude, fetches spoken-address text for that point from the
 * server on a worker thread and hands it through mHandler back to the thread that created the
 * service, which passes it to XFSpeechTool.speak. Each start command launches its own request and
 * nothing is kept between them.
 */
package com.mc.caronline.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mc.caronline.activity.Globals;
import com.mc.caronline.utils.XFSpeechTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVoiceService extends Service {

	/**
	 * Only what == 1 is spoken; the 2 sent for a non-zero status falls to default and is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.i("PlayVoiceService", "进入  mHandler");
				XFSpeechTool.speak(PlayVoiceService.this,
						(String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void getVoice(double lng, double lat) {
		String url = "http://" + Globals.getserverurl(PlayVoiceService.this)
				+ "/getGps/getVoice?lng=" + lng + "&lat=" + lat + "&distance="
				+ 1;
		Runnable subSaving = new Runnable() {
			@Override
			public void run() {
				String result = HttpGet(url);
				Log.i("PlayVoiceService", result);
				try {
					JSONObject json = new JSONObject(result);
					// Speech is requested only when stauts is "0" and address is non-empty; an
					// empty result from HttpGet makes new JSONObject throw, which is caught and
					// logged.
					if (json.getString("stauts").equals("0")) {
						Message msg = mHandler.obtainMessage();
						String text = json.getString("address");
						if (text.length() > 0) {
							msg.obj = json.getString("address");
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(subSaving).start();
	}

	/**
	 * Reads the whole response into one string with line breaks dropped, and returns an empty
	 * string on any failure.
	 */
	public static String HttpGet(String str_url) {
		String res = "";
		try {
			URL url = new URL(str_url);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			InputStreamReader in = new InputStreamReader(
					urlConn.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(in);
			String resline;
			while ((resline = bufferedReader.readLine()) != null)
				res += resline;
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			res = "";
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.i("PlayVoiceService", "onStartCommand");
			// Missing extras default to 0, so the request is then made for 0,0; a null intent
			// skips the request entirely.
			getVoice(intent.getDoubleExtra("lng", 0),
					intent.getDoubleExtra("lat", 0));
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
