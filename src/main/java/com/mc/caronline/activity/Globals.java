/*
 * Holds fixed server constants and builds "host:8082" strings. The host comes from preferences
 * when set. A blank or whitespace-only value falls back to the built-in host.
 */
package com.mc.caronline.activity;

import android.content.Context;
import android.preference.PreferenceManager;

public class Globals {

	public static final String xmlServer = "203.0.113.10";
	public static final int xmlPort = 8006;

	public static String getserverurl() {
		return "api.tracker.example:8082";
	}

	
	
	
	public static String getserverurl(Context context)
	{
		String _serverurl = "";
		_serverurl = PreferenceManager.getDefaultSharedPreferences(context).getString("vehicle_serverurl","tracker.example");
		if(_serverurl == null || _serverurl.trim().length() == 0){
		_serverurl=  "api.tracker.example";
		}
		_serverurl = _serverurl + ":8082";
		return _serverurl;
	}
}
