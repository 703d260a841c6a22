/*
 * Runs a single request for the vehicle list of the account held in SSConf and posts the reply to
 * the handler.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 获取当前账号的车辆列表：成功为消息1（JSON对象），失败为消息9
 */
public class GetCarListThread extends Thread {

	private Handler mHandler = null;

	public GetCarListThread(Context context, Handler handler, String threadName) {
		super(threadName);
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			// The account is URL-encoded as UTF-8, so non-ASCII or reserved characters survive in
			// the query. Any exception, from encoding or from the request, is reported as message
			// 9 instead of 1.
			JSONObject data = datainterface.getGps("method=getCarList&userName="
					+ URLEncoder.encode(SSConf.getAccount(), "UTF-8"));
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(9);
		}
	}

}
