// Stand-in for the xUtils HttpUtils: form requests and file downloads over HttpURLConnection
// on a worker thread, with every callback posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	public <T> void send(final HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				postStart(handler, callBack);
				HttpURLConnection conn = null;
				try {
					String query = params == null ? "" : params.encode();
					String target = url;
					if (method == HttpMethod.GET && query.length() > 0) {
						target += (url.indexOf('?') < 0 ? "?" : "&") + query;
					}
					conn = open(target, method);
					if (method != HttpMethod.GET) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					if (!isOk(conn, handler, callBack)) {
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						body.write(buffer, 0, len);
					}
					in.close();
					postSuccess(handler, callBack, (T) body.toString("UTF-8"));
				} catch (IOException e) {
					postFailure(handler, callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	public void download(final String url, final String target,
			final RequestCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				postStart(handler, callBack);
				HttpURLConnection conn = null;
				try {
					conn = open(url, HttpMethod.GET);
					if (!isOk(conn, handler, callBack)) {
						return;
					}
					final long total = conn.getContentLength();
					File file = new File(target);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long current = 0;
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							current += len;
							final long loaded = current;
							handler.post(new Runnable() {

								@Override
								public void run() {
									callBack.onLoading(total, loaded, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					postSuccess(handler, callBack, file);
				} catch (IOException e) {
					postFailure(handler, callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url, HttpMethod method)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * 非2xx状态码时回调onFailure并返回false
	 */
	private static boolean isOk(HttpURLConnection conn, Handler handler,
			RequestCallBack<?> callBack) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 200 && code < 300) {
			return true;
		}
		String reason = code + " " + conn.getResponseMessage();
		postFailure(handler, callBack, new HttpException(reason), reason);
		return false;
	}

	private static void postStart(Handler handler, final RequestCallBack<?> callBack) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static <T> void postSuccess(Handler handler,
			final RequestCallBack<T> callBack, T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(result);
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void postFailure(Handler handler,
			final RequestCallBack<?> callBack, final HttpException error,
			final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
