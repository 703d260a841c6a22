// Stand-in for the location SDK's class LocationClientOption.
package com.baidu.location;

public class LocationClientOption
{
	String mCoorType;

	public void setCoorType(String coorType)
	{
		mCoorType = coorType;
	}
}
