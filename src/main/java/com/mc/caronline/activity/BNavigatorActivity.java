/*
 * Shows route guidance for the node passed in the extra "routePlanNode", using the view that
 * BNRouteGuideManager builds for it. The manager is released in onDestroy, before the activity's
 * own teardown.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航界面：显示路线规划传来的节点的导航。
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent()
				.getSerializableExtra("routePlanNode");
		setContentView(BNRouteGuideManager.getInstance().onCreate(this, node));
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
