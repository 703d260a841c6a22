/*
 * Runs a single request for one device's fence and posts the JSON reply to the handler as message
 * 13.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

/**
 * 获取车辆的围栏，结果为消息13（JSON对象）
 */
public class GetFenceThread extends Thread {

	private final String TAG = "GetFenceThread";

	private Handler mHandler = null;
	private String mImei = null;

	public GetFenceThread(Context context, Handler handler, String imei,
			String threadName) {
		super(threadName);
		mHandler = handler;
		mImei = imei;
	}

	@Override
	public void run() {
		try {
			JSONObject data = datainterface.getGps("method=getFence&imei="
					+ mImei);
			Message msg = mHandler.obtainMessage();
			msg.what = 13;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// On any exception the thread only logs, so the caller gets no message at all and has
			// no failure code to wait for.
			Log.d(TAG, "获取围栏失败", e);
		}
	}

}
