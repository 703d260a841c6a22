// Stand-in for the wrapper's JSON response handler: hands on to android-async-http's handler.
package com.bocsoft.ofa.httpclient;

public class JsonHttpResponseHandler extends
		com.loopj.android.http.JsonHttpResponseHandler {
}
