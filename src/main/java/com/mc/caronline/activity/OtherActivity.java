/*
 * Menu of further functions for one vehicle, whose IMEI and display name arrive in the intent. The
 * command setting screen and both SOS number screens receive the IMEI as the extra "imei". Back
 * and the offline map screen are handled directly and return early, because they need no IMEI.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.caronline.R;

/**
 * 车辆的更多功能：指令设置、SOS号码添加/删除、离线地图。
 */
public class OtherActivity extends Activity implements View.OnClickListener {
	private String mImei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		Intent intent = getIntent();
		mImei = intent.getStringExtra("imei");
		((TextView) findViewById(R.id.header_title)).setText(intent
				.getStringExtra("name"));
		findViewById(R.id.header_btn_back).setOnClickListener(this);
		findViewById(R.id.ordersetimg).setOnClickListener(this);
		findViewById(R.id.sosaddimg).setOnClickListener(this);
		findViewById(R.id.sosdelimg).setOnClickListener(this);
		findViewById(R.id.offlinemapimg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three cases that break out of the switch assign this, so the shared putExtra
		// below runs only with a non-null intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.header_btn_back:
			finish();
			return;
		case R.id.ordersetimg:// 指令设置
			intent = new Intent(this, CommandSettingActivity.class);
			break;
		case R.id.sosaddimg:// SOS号码添加
			intent = new Intent(this, SOSNumberAdd.class);
			break;
		case R.id.sosdelimg:// SOS号码删除
			intent = new Intent(this, SOSNumberDelete.class);
			break;
		case R.id.offlinemapimg:// 离线地图
			startActivity(new Intent(this, OfflineMapActivity.class));
			return;
		default:
			return;
		}
		intent.putExtra("imei", mImei);
		startActivity(intent);
	}
}
