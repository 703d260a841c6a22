// Stand-in for the navigation SDK's class BNRoutePlanNode: one point of a route to navigate.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum CoordinateType
	{
		GCJ02, WGS84, BD09_MC, BD09LL
	}

	private final double mLongitude;
	private final double mLatitude;
	private final String mName;
	private final String mDescription;
	private final CoordinateType mCoordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType)
	{
		mLongitude = longitude;
		mLatitude = latitude;
		mName = name;
		mDescription = description;
		mCoordinateType = coordinateType;
	}

	public String getName()
	{
		return mName;
	}
}
