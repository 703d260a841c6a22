// Stand-in for the location SDK's class BDLocation.
package com.baidu.location;

public class BDLocation
{
	private double mLatitude;
	private double mLongitude;
	/**
	 * Stored only: this stub has no getCoorType, unlike the SDK class.
	 */
	private String mCoorType;

	public double getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(double latitude)
	{
		mLatitude = latitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude(double longitude)
	{
		mLongitude = longitude;
	}

	public void setCoorType(String coorType)
	{
		mCoorType = coorType;
	}
}
