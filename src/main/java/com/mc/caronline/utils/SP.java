/*
 * Reads and writes single strings in the private "sp" preferences file. Each put commits
 * synchronously before returning, so a value written just before starting another screen is
 * already stored when that screen reads it.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在"sp"配置文件中的字符串
 */
public class SP {

	public static String getString(Context context, String key, String defValue) {
		SharedPreferences share = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return share.getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		edit.commit();
	}

}
