// Stand-in for the map SDK's class RoutePlanSearch: plans a straight driving route between the two nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch()
	{
	}

	public static RoutePlanSearch newInstance()
	{
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener)
	{
		mListener = listener;
	}

	/** Releases the search: a result still on its way reaches no listener. */
	public void destroy()
	{
		mListener = null;
	}

	/** The result reaches the listener later, on the main thread. Every policy gives the same straight route. */
	public boolean drivingSearch(DrivingRoutePlanOption option)
	{
		final DrivingRouteResult result;
		if (option.mFrom == null || option.mTo == null
				|| option.mFrom.mLocation == null || option.mTo.mLocation == null)
		{
			result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		else
		{
			List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
			lines.add(new DrivingRouteLine(option.mFrom.mLocation, option.mTo.mLocation));
			result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}
}
