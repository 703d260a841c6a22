/*
 * Edits the alarm time window stored in the same warn preferences file: a whole-day flag plus
 * begin and end times kept as HH:MM strings. onCreate restores the flag and both times. Toggling
 * the flag hides the begin/end row when whole-day is on, shows it when off, and commits the flag
 * each time. Tapping either time opens a 24-hour TimePickerDialog seeded from the text on screen;
 * the chosen time is zero-padded, displayed and committed under its key.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mc.caronline.R;

public class WarnningTimeSetting extends Activity implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener {
	CheckBox wholeday;TextView begintime;TextView endtime;ImageButton header_btn_back;
	LinearLayout bottomlinear;
	
	SharedPreferences share;
	SharedPreferences.Editor edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warnning_time_setting);
		initView();
		share = getSharedPreferences("warn", MODE_PRIVATE);
		edit = share.edit();
		// The row's visibility changes only in onCheckedChanged, and setChecked fires that only
		// when the box state actually changes. If the layout's initial state already matches the
		// stored flag, the row keeps its layout visibility.
		boolean whole = share.getBoolean("wholeday", true);
		if (whole) {
			wholeday.setChecked(true);
		}else {
			wholeday.setChecked(false);
			
		}
		// Stored times are shown whether or not all-day is on. They default to 08:00 and 22:00.
		begintime.setText(share.getString("begintime","08:00"));
		endtime.setText(share.getString("endtime","22:00"));
	}

	private void initView() {
		wholeday = (CheckBox) findViewById(R.id.acceptwholeday);
		begintime = (TextView) findViewById(R.id.begintime);
		endtime = (TextView) findViewById(R.id.endtime);
		header_btn_back =(ImageButton) findViewById(R.id.header_btn_back);
		wholeday.setOnCheckedChangeListener(this);
		begintime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		header_btn_back.setOnClickListener(this);
		bottomlinear = (LinearLayout) findViewById(R.id.bottomlinear);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.acceptwholeday:
			if (isChecked) {
				bottomlinear.setVisibility(View.GONE);
				edit.putBoolean("wholeday", true);
				edit.commit();
				
			} else {
				bottomlinear.setVisibility(View.VISIBLE);
				edit.putBoolean("wholeday", false);
				edit.commit();
				
			}
			break;

		default:
			break;
		}
	}

	@ Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_back:
			WarnningTimeSetting.this.finish();
			break;
		case R.id.begintime:
			String timeBegin = begintime.getText().toString();
			// Seeds the picker from the displayed HH:MM text, which onCreate or an earlier pick
			// filled. Integer.valueOf parses a leading zero as decimal, so 08 gives 8.
			String[] hm = timeBegin.split(":");
			final String hour = hm[0];
			final String minute = hm[1];
			new TimePickerDialog( WarnningTimeSetting.this,
					  new TimePickerDialog.OnTimeSetListener() {
					     @Override
					     public void onTimeSet(TimePicker view, int hourOfDay,
					                       int minute) {
					         // Pads each part to two digits, so 7 and 5 become 07:05, which keeps
					         // the stored string splittable by the parse above.
					         String h = "" + hourOfDay;
					         String m = "" + minute;
					         if (hourOfDay<10) {
								h = "0" + h;
							}
					         if (minute<10) {
								m = "0" + m;
							}
					         begintime.setText(h+":"+m);
					         edit.putString("begintime", h + ":" + m);
							edit.commit();
					     }
					 }, Integer.valueOf(hour), Integer.valueOf(minute), true)
					 .show();
			break;
		case R.id.endtime:
			// Same flow as the begin time but under the endtime key. Nothing compares the two
			// times, so an end before the begin is stored as picked.
			String timeEnd = endtime.getText().toString();
			String[] hme = timeEnd.split(":");
			final String houre = hme[0];
			final String minutee = hme[1];
			new TimePickerDialog( WarnningTimeSetting.this,
					  new TimePickerDialog.OnTimeSetListener() {
					     @Override
					     public void onTimeSet(TimePicker view, int hourOfDay,
					                       int minute) {
					         String h = "" + hourOfDay;
					         String m = "" + minute;
					         if (hourOfDay<10) {
								h = "0" + h;
							}
					         if (minute<10) {
								m = "0" + m;
							}
					         endtime.setText(h+":"+m);
					         edit.putString("endtime", h + ":" + m);
							edit.commit();
					     }
					 }, Integer.valueOf(houre), Integer.valueOf(minutee), true)
					 .show();
			break;
		}
	}
}
