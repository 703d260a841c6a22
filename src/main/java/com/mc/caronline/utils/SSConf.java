/*
 * Holds the server address, port and account in static fields. init loads them from "ssconf", and
 * saveServer and setAccount write them back. The fields start from the Globals defaults, so the
 * getters work before init. saveServer and setAccount write through mShare, which stays null until
 * init has run with a Context.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.activity.Globals;

/**
 * 服务器地址、端口和当前账号，保存在"ssconf"配置文件中
 */
public class SSConf {

	private static SSConf instance = null;

	private static SharedPreferences mShare = null;
	private static String mServer = Globals.xmlServer;
	private static int mPort = Globals.xmlPort;
	private static String mAccount = "";
	private static LatLng mMyPoint = null;//手机当前位置

	public static SSConf getInstance() {
		if (instance == null) {
			synchronized (SSConf.class) {
				if (instance == null) {
					instance = new SSConf();
				}
			}
		}

		return instance;
	}

	private SSConf() {
	}

	/**
	 * Calling init again reloads all three values from storage and discards any setServer or
	 * setPort change that was never saved.
	 */
	public void init(Context context) {
		mShare = context.getSharedPreferences("ssconf", Context.MODE_PRIVATE);
		mServer = mShare.getString("server", Globals.xmlServer);
		mPort = mShare.getInt("port", Globals.xmlPort);
		mAccount = mShare.getString("account", "");
	}

	public static String getServer() {
		return mServer;
	}

	/**
	 * setServer and setPort change memory only; saveServer has to follow if the change should
	 * survive a restart.
	 */
	public static void setServer(String server) {
		mServer = server;
	}

	public static int getPort() {
		return mPort;
	}

	public static void setPort(int port) {
		mPort = port;
	}

	public static void saveServer() {
		SharedPreferences.Editor edit = mShare.edit();
		edit.putString("server", mServer);
		edit.putInt("port", mPort);
		edit.commit();
	}

	public static String getAccount() {
		return mAccount;
	}

	public static void setAccount(String account) {
		mAccount = account;
		SharedPreferences.Editor edit = mShare.edit();
		edit.putString("account", mAccount);
		edit.commit();
	}

	public static void setMyPoint(LatLng point) {
		mMyPoint = point;
	}

}
