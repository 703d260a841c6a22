// Stand-in for the map SDK's class MKOfflineMap: a small city list whose downloads fill up over a second.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap
{
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	/** Each step of a download adds this many percent, one step every STEP_DELAY ms. */
	private static final int STEP_RATIO = 25;
	private static final long STEP_DELAY = 200;

	private static final Object[][] CITIES = {
			{ 1, "北京市", 98304000 },
			{ 2, "上海市", 87031808 },
			{ 3, "广州市", 62914560 },
			{ 4, "深圳市", 55574528 },
			{ 5, "杭州市", 47185920 },
			{ 6, "南京市", 41943040 },
			{ 7, "成都市", 52428800 },
			{ 8, "武汉市", 45088768 },
	};

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> mDownloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener mListener;

	public boolean init(MKOfflineMapListener listener)
	{
		mListener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList()
	{
		return searchCity("");
	}

	/** The cities whose name contains the text. */
	public ArrayList<MKOLSearchRecord> searchCity(String text)
	{
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (Object[] city : CITIES)
		{
			if (((String) city[1]).contains(text))
			{
				MKOLSearchRecord record = new MKOLSearchRecord();
				record.cityID = (Integer) city[0];
				record.cityName = (String) city[1];
				record.size = (Integer) city[2];
				records.add(record);
			}
		}
		return records;
	}

	/** The download of that city; null when it was never started. */
	public MKOLUpdateElement getUpdateInfo(int cityID)
	{
		return mDownloads.get(cityID);
	}

	/** Every started download; null when none was started. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo()
	{
		return mDownloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(mDownloads.values());
	}

	/** Starts or resumes the download of a city; false for an unknown or already downloaded city. */
	public boolean start(int cityID)
	{
		MKOLUpdateElement element = mDownloads.get(cityID);
		if (element == null)
		{
			for (Object[] city : CITIES)
			{
				if ((Integer) city[0] == cityID)
				{
					element = new MKOLUpdateElement();
					element.cityID = cityID;
					element.cityName = (String) city[1];
					mDownloads.put(cityID, element);
					break;
				}
			}
			if (element == null)
			{
				return false;
			}
		}
		if (element.status == MKOLUpdateElement.FINISHED)
		{
			return false;
		}
		element.status = MKOLUpdateElement.DOWNLOADING;
		mHandler.removeCallbacksAndMessages(element);
		scheduleStep(element);
		return true;
	}

	private void scheduleStep(final MKOLUpdateElement element)
	{
		mHandler.postAtTime(new Runnable()
		{
			@Override
			public void run()
			{
				element.ratio = Math.min(100, element.ratio + STEP_RATIO);
				if (element.ratio == 100)
				{
					element.status = MKOLUpdateElement.FINISHED;
				}
				else
				{
					scheduleStep(element);
				}
				if (mListener != null)
				{
					mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
				}
			}
		}, element, SystemClock.uptimeMillis() + STEP_DELAY);
	}

	public void destroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
