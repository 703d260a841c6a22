package com.mc.caronline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

/**
 * 每10秒获取一次车辆（一个或逗号分隔的多个IMEI）的位置，结果为消息2（JSON对象），直到Stop()
 */
public class TrackThread extends Thread {

	private final String TAG = "TrackThread";

	private Handler mHandler = null;
	private String mImeis = null;
	/**
	 * Volatile so that a Stop call from the UI thread is seen by the polling thread on its next
	 * check.
	 */
	private volatile boolean mStop = false;

	public TrackThread(Context context, Handler handler, String imeis,
			String threadName) {
		super(threadName);
		mHandler = handler;
		mImeis = imeis;
	}

	@Override
	public void run() {
		// Each pass sends one tracking request for the whole IMEI string and then sleeps ten
		// seconds. A failed request is only logged, and the loop tries again after the sleep.
		while (!mStop) {
			try {
				JSONObject data = datainterface.getGps("method=tracking&imeis="
						+ mImeis);
				// Checked again after the request, which may take a while, so no message is posted
				// once Stop has been called.
				if (mStop) {
					break;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = data;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(TAG, "获取位置失败", e);
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
		}
	}

	public void Stop() {
		mStop = true;
		// The interrupt ends the sleep early, so the loop sees mStop at once instead of after up
		// to ten seconds.
		interrupt();
	}

}
