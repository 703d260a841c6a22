// Stand-in for the navigation SDK's class BaiduNaviManager. Its key check stands for a licence
// server that always refuses: initialisation always fails and no route is ever planned.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager
{
	/** Status given to onAuthResult: the licence server refused the key. */
	private static final int AUTH_REFUSED = 1;

	public interface NaviInitListener
	{
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener
	{
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static BaiduNaviManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mNativeLibraryPath;

	private BaiduNaviManager()
	{
	}

	public static synchronized BaiduNaviManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new BaiduNaviManager();
		}
		return sInstance;
	}

	public void setNativeLibraryPath(String path)
	{
		mNativeLibraryPath = path;
	}

	/** The stand-in has no native navigation engine. */
	public static boolean isNaviSoLoadSuccess()
	{
		return false;
	}

	/** Reports, on the main thread, the start, the refused key check and the failure. */
	public void init(Activity activity, String sdcardRoot, String appFolderName,
			final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.initStart();
				listener.onAuthResult(AUTH_REFUSED, "授权服务器拒绝了该key");
				listener.initFailed();
			}
		});
	}

	/** Without a passed key check no route is planned: the listener always hears onRoutePlanFailed. */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean isGPSNav, final RoutePlanListener listener)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onRoutePlanFailed();
			}
		});
		return false;
	}
}
