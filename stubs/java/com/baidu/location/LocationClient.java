// Stand-in for the location SDK's class LocationClient: hands on the device's last known location.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context)
	{
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option)
	{
		mOption = option;
	}

	public void start()
	{
		mStarted = true;
	}

	public void stop()
	{
		mStarted = false;
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	/**
	 * Posts the newest last known location of any provider to the listeners, on the main thread,
	 * as it is (no datum shift). Nothing is posted when the client is stopped or no provider has
	 * a location.
	 */
	public void requestLocation()
	{
		if (!mStarted)
		{
			return;
		}
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getAllProviders())
		{
			Location location;
			try
			{
				location = manager.getLastKnownLocation(provider);
			}
			catch (SecurityException e)
			{
				// Without the location permission the device gives no fix.
				location = null;
			}
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		if (last == null)
		{
			return;
		}
		final BDLocation fix = new BDLocation();
		fix.setLatitude(last.getLatitude());
		fix.setLongitude(last.getLongitude());
		fix.setCoorType(mOption.mCoorType);
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
				{
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	/**
	 * Converts a location to another coordinate type. Only "bd09ll2gcj" (bd09ll to gcj02) is
	 * known; any other type gives null.
	 */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String type)
	{
		if (!"bd09ll2gcj".equals(type))
		{
			return null;
		}
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = location.getLongitude() - 0.0065;
		double y = location.getLatitude() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		BDLocation result = new BDLocation();
		result.setLongitude(z * Math.cos(theta));
		result.setLatitude(z * Math.sin(theta));
		result.setCoorType("gcj02");
		return result;
	}
}
