// Stand-in for the wrapper's client adapter: hands requests on to android-async-http's AsyncHttpClient.
package com.bocsoft.ofa.httpclient.expand;

import com.bocsoft.ofa.httpclient.RequestHandle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class AsyncHttpClientAdapter {

	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 超时时间，单位秒
	 */
	public void setTimeout(int seconds) {
		client.setTimeout(seconds * 1000);
	}

	public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
		return new RequestHandle(client.get(url, responseHandler));
	}

	public RequestHandle get(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return new RequestHandle(client.get(url, params, responseHandler));
	}
}
