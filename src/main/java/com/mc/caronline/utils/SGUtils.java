/*
 * Both arrays are indexed by the same status code, so they must keep the same length and order;
 * for example, code 3 selects car_offline1 and "离线".
 */
package com.mc.caronline.utils;

import com.mc.caronline.R;

/**
 * 设备状态码0~4（见DomainUtil.getStatusCode）对应的图标和文字
 */
public class SGUtils {

	public static int[] mStatus = { R.drawable.car_online1,
			R.drawable.car_static1, R.drawable.car_notonline1,
			R.drawable.car_offline1, R.drawable.car_invalid1 };

	public static String[] mStatusInfo = { "正常", "静止", "欠费", "离线", "未启用" };

}
