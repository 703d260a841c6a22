// Stand-in for the map SDK's class DrivingRoutePlanOption.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption
{
	public enum DrivingPolicy
	{
		ECAR_AVOID_JAM, ECAR_TIME_FIRST, ECAR_DIS_FIRST
	}

	DrivingPolicy mPolicy = DrivingPolicy.ECAR_TIME_FIRST;
	PlanNode mFrom;
	PlanNode mTo;

	public DrivingRoutePlanOption policy(DrivingPolicy policy)
	{
		mPolicy = policy;
		return this;
	}

	public DrivingRoutePlanOption from(PlanNode from)
	{
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to)
	{
		mTo = to;
		return this;
	}
}
