// Stand-in for the navigation SDK's class RoutePlanModel.
package com.baidu.navisdk.model.modelfactory;

public class RoutePlanModel
{
}
