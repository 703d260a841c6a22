// Stand-in for the wrapper's request handle: wraps android-async-http's RequestHandle.
package com.bocsoft.ofa.httpclient;

public class RequestHandle {

	private final com.loopj.android.http.RequestHandle handle;

	public RequestHandle(com.loopj.android.http.RequestHandle handle) {
		this.handle = handle;
	}
}
