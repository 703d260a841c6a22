/*
 * Keeps three alarm-notification switches (receive, sound and the vibrate flag) in the warn
 * preferences file, and opens the time-window screen on request. onCreate registers the checkbox
 * listeners, opens the editor and then restores each box from its stored flag, defaulting to true.
 * Every toggle goes through onCheckedChanged, which writes the new state under that box's key and
 * commits at once.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mc.caronline.R;

public class WarnningMsgSetting extends Activity implements CompoundButton.OnCheckedChangeListener {
	CheckBox acceptmsg ;
	CheckBox acceptvoice ;
	CheckBox acceptvoil ;
	ImageView toTimeperiod;
	ImageButton header_btn_back;
	
	SharedPreferences share;
	/**
	 * One editor is opened in onCreate and reused for every commit.
	 */
	SharedPreferences.Editor edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warnning_msg_setting);
		initView();
		share = getSharedPreferences("warn", MODE_PRIVATE);
		edit = share.edit();
		// The listeners are already attached, so any setChecked below that changes a box fires
		// onCheckedChanged and writes the same value back; edit must be assigned before these
		// calls.
		boolean accept = share.getBoolean("acceptornot", true);
		boolean voice = share.getBoolean("voice", true);
		boolean vibrate = share.getBoolean("vibrate", true);
		if (accept) {
			acceptmsg.setChecked(true);
		}else {
			acceptmsg.setChecked(false);
		}
		if (voice) {
			acceptvoice.setChecked(true);
		}else {
			acceptvoice.setChecked(false);
		}
		if (vibrate) {
			acceptvoil.setChecked(true);
		}else {
			acceptvoil.setChecked(false);
		}
	}
	private void initView() {
		acceptmsg = (CheckBox) findViewById(R.id.acceptmsg);
		acceptvoice = (CheckBox) findViewById(R.id.acceptvoice);
		acceptvoil = (CheckBox) findViewById(R.id.acceptvoil);
		toTimeperiod = (ImageView) findViewById(R.id.toTimeperiod);
		header_btn_back = (ImageButton) findViewById(R.id.header_btn_back);
		acceptmsg.setOnCheckedChangeListener(this);
		acceptvoice.setOnCheckedChangeListener(this);
		acceptvoil.setOnCheckedChangeListener(this);
		toTimeperiod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent( WarnningMsgSetting.this,WarnningTimeSetting.class);
				startActivity(i);
			}
		});
		header_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WarnningMsgSetting.this.finish();
			}
		});
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case stores isChecked under its own key, and commit writes synchronously, so the
		// value is saved before the next toggle.
		switch (buttonView.getId()) {
		case R.id.acceptmsg:
			if (isChecked) {
				edit.putBoolean("acceptornot", true);
				edit.commit();
			}else {
				
				edit.putBoolean("acceptornot", false);
				edit.commit();
			}
			break;
		case R.id.acceptvoice:
			if (isChecked) {
				edit.putBoolean("voice", true);
				edit.commit();
			}else {
				edit.putBoolean("voice", false);
				edit.commit();
			}
			
			break;
		case R.id.acceptvoil:
			if (isChecked) {
				edit.putBoolean("vibrate", true);
				edit.commit();
			}else {
				edit.putBoolean("vibrate", false);
				edit.commit();
			}
			
			break;
		}
	}
	
	
}
