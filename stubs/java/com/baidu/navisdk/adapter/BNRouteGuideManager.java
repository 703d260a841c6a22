// Stand-in for the navigation SDK's class BNRouteGuideManager: the guidance view is a plain text naming the destination.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager
{
	private static BNRouteGuideManager sInstance;

	private BNRouteGuideManager()
	{
	}

	public static synchronized BNRouteGuideManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new BNRouteGuideManager();
		}
		return sInstance;
	}

	public View onCreate(Activity activity, BNRoutePlanNode node)
	{
		TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setText("导航至：" + node.getName());
		return view;
	}

	public void onDestroy()
	{
	}
}
