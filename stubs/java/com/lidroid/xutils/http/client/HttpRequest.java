// Stand-in for the xUtils request class: only its method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
