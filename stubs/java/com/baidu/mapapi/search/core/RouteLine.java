// Stand-in for the map SDK's class RouteLine: a straight route from its start to its end.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine
{
	private static final double EARTH_RADIUS = 6371000;
	/** Average speed the duration is worked out at, in metres per second (40 km/h). */
	private static final double AVERAGE_SPEED = 40 / 3.6;

	private final LatLng mStarting;
	private final LatLng mTerminal;
	private final int mDistance;
	private final int mDuration;

	protected RouteLine(LatLng starting, LatLng terminal)
	{
		mStarting = starting;
		mTerminal = terminal;
		double lat1 = Math.toRadians(starting.latitude), lat2 = Math.toRadians(terminal.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(terminal.longitude - starting.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double metres = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
		mDistance = (int) Math.round(metres);
		mDuration = (int) Math.round(metres / AVERAGE_SPEED);
	}

	public LatLng getStarting()
	{
		return mStarting;
	}

	public LatLng getTerminal()
	{
		return mTerminal;
	}

	/** The points of the route, start to end. */
	public List<LatLng> getPoints()
	{
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(mStarting);
		points.add(mTerminal);
		return points;
	}

	/** Length in metres (great-circle distance). */
	public int getDistance()
	{
		return mDistance;
	}

	/** Time in seconds at the average speed. */
	public int getDuration()
	{
		return mDuration;
	}
}
