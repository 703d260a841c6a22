// Stand-in for the location SDK's interface BDLocationListener.
package com.baidu.location;

public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);
}
