/*
 * Sends one GET request with a 60-second timeout and passes a successful JSON reply to the
 * caller's Handler as a GETDATAOK message, with the JSONObject in obj. A failed request sends
 * nothing, so the caller gets no message at all in that case.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class CarsAroundMeThread extends Thread {

	String url = null;

	private final String TAG = "CarsAroundMeThread";

	private Context mContext = null;
	private Handler mHandler = null;

	private Boolean mStop = false;
	public static final int GETDATAOK = 0x93;

	public CarsAroundMeThread(Handler handler, String url) {
		mHandler = handler;
		this.url = url;
		mStop = false;
	}

	@Override
	public void run() {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(60000);
			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Message msg = new Message();
					msg.what = GETDATAOK;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Throwable e, String response) {
					return;
				}

				@Override
				protected void postRunnable(Runnable r) {
					// 本线程没有Looper，解析后的回调直接在此执行
					r.run();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void Stop() {
		mStop = true;
	}

}
