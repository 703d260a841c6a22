// Stand-in for the xUtils request parameters: name/value pairs sent form-encoded.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/**
	 * 参数按 application/x-www-form-urlencoded (UTF-8) 编码
	 */
	public String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] param : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
			if (param[1] != null) {
				sb.append(URLEncoder.encode(param[1], "UTF-8"));
			}
		}
		return sb.toString();
	}
}
