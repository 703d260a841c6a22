// Stand-in for the wrapper's response handler: hands on to android-async-http's handler.
package com.bocsoft.ofa.httpclient;

public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {
}
