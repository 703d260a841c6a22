/*
 * Calls getGpsServlet on the server and port held by SSConf with a blocking HTTP GET, and parses
 * the UTF-8 body as one JSON object. The three public methods build the query and map the outcome
 * to a Handler message. getHistory always sends what=3 with a JSONObject, which holds {"ret":1} on
 * any failure. saveFence sends 7 or 8 and delFence sends 14 or 15, depending on whether the
 * reply's "ret" is 0. Because the calls block on the network, they must run off the Android main
 * thread.
 */
package com.mc.caronline.utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 访问getGpsServlet的接口。方法在调用者的工作线程中同步执行，结果通过Handler返回
 */
public class datainterface {

	/**
	 * GET http://server:port/getGps/getGpsServlet?query，返回的JSON对象
	 */
	static JSONObject getGps(String query) throws Exception {
		URL url = new URL("http://" + SSConf.getServer() + ":"
				+ SSConf.getPort() + "/getGps/getGpsServlet?" + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Lines are joined without separators, which is harmless for a JSON body.
		StringBuffer buffer = new StringBuffer();
		try {
			conn.setRequestMethod("GET");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
		} finally {
			// 出错时也释放连接
			conn.disconnect();
		}
		// Throws JSONException when the body is not a JSON object; each caller catches it as a
		// failure.
		return new JSONObject(buffer.toString());
	}

	/**
	 * 历史轨迹，begin和end已经编码（空格为%20），结果为消息3
	 */
	public static void getHistory(String imei, String begin, String end,
			Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		try {
			// imei, begin and end go into the query unencoded, so callers must pass them already
			// URL-safe.
			msg.obj = getGps("method=getHistory&imei=" + imei + "&begin_time="
					+ begin + "&end_time=" + end);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures arrive under the same what=3, so receivers tell them apart by ret=1.
			msg.obj = new JSONObject(Collections.singletonMap("ret", 1));
		}
		handler.sendMessage(msg);
	}

	/**
	 * 保存围栏，成功为消息7，失败为消息8
	 */
	public static void saveFence(String imei, String title, int speed,
			String type, String position, Handler handler) {
		try {
			// Only the free-text title and position are URL-encoded; imei, type and speed are
			// inserted as they are.
			JSONObject data = getGps("method=saveFence&imei=" + imei
					+ "&railName=" + URLEncoder.encode(title, "UTF-8")
					+ "&railType=" + type + "&maxSpeed=" + speed
					+ "&raillnglat=" + URLEncoder.encode(position, "UTF-8"));
			// getInt throws when "ret" is missing, and the catch below turns that into message 8.
			if (data.getInt("ret") == 0) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * 删除围栏，成功为消息14，失败为消息15
	 */
	public static void delFence(String imei, String railName, String railType,
			Handler handler) {
		try {
			// railName is encoded because it is user text; railType is passed through unchanged.
			JSONObject data = getGps("method=delFence&imei=" + imei
					+ "&railName=" + URLEncoder.encode(railName, "UTF-8")
					+ "&railType=" + railType);
			// As in saveFence, a missing "ret" throws and ends as failure message 15.
			if (data.getInt("ret") == 0) {
				handler.sendEmptyMessage(14);
			} else {
				handler.sendEmptyMessage(15);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(15);
		}
	}

}
