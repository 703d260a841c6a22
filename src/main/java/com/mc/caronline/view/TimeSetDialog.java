/*
 * Shows a dialog where the user picks a date plus start and end times for one vehicle, then opens
 * the history screen for that window. onCreate fills the three fields with today's date and a
 * one-hour window ending at the current time. Tapping a field opens a date or time picker that
 * overwrites its text. The view-history button packs the field text and the vehicle's imei and
 * name into an Intent.
 */
package com.mc.caronline.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.caronline.R;
import com.mc.caronline.activity.HistoryActivity;
import com.mc.caronline.utils.CarItem;

import java.util.Calendar;
import java.util.Date;

public class TimeSetDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private Button m_btnCancle;
	private EditText m_startdate;
	private EditText m_starttime;
	private EditText m_endtime;
	private Button m_btnViewHistory;

	/**
	 * Vehicle whose imei and name ViewHistory passes on; both constructors store it.
	 */
	private CarItem m_caritem;

	public TimeSetDialog(Context context,CarItem _caritem) {
		super(context);
		mContext = context;
		m_caritem = _caritem;
	}

	public TimeSetDialog(Context context, int theme,CarItem _caritem) {
		super(context, theme);
		mContext = context;
		m_caritem = _caritem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_timeget);

		m_btnCancle = (Button) findViewById(R.id.btn_cancle);
		m_btnCancle.setOnClickListener(this);

		m_btnViewHistory = (Button) findViewById(R.id.btn_viewhistory);
		m_btnViewHistory.setOnClickListener(this);

		m_startdate = (EditText) findViewById(R.id.edt_startdate);
		m_starttime = (EditText) findViewById(R.id.edt_starttime);
		m_endtime = (EditText) findViewById(R.id.edt_endtime);

		// falseTouch still passes each touch to the field's own handling, so the click listeners
		// below still fire and open the pickers.
		m_startdate.setOnTouchListener(falseTouch);
		m_starttime.setOnTouchListener(falseTouch);
		m_endtime.setOnTouchListener(falseTouch);

		m_startdate.setOnClickListener(this);
		m_starttime.setOnClickListener(this);
		m_endtime.setOnClickListener(this);

		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get 1 to 12.
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);

		int hour = cd.get(Calendar.HOUR_OF_DAY);
		int minute = cd.get(Calendar.MINUTE);

		StringBuffer date = new StringBuffer();
		date.append(year);
		date.append("-");
		// Month and day are padded to two digits, so month 3 and day 7 become 03 and 07.
		if (month > 9) {
			date.append(month);
		} else {
			date.append("0").append(month);
		}
		date.append("-");
		if (day > 9) {
			date.append(day);
		} else {
			date.append("0").append(day);
		}

		m_startdate.setText(date.toString());

		// default query window: from one hour ago until now
		StringBuffer endTime = new StringBuffer();
		StringBuffer beginTime = new StringBuffer();
		// The start hour is one below the current hour, padded to two digits: at 14:05 the start
		// is 13:05, and at hour 10 the value 9 is padded to 09. At hour 0 there is no earlier hour
		// on that date, so the start hour is written as 00.
		if (hour > 9) {
			endTime.append(hour);
			beginTime.append(hour - 1 > 9 ? "" : "0").append(hour - 1);
		} else {
			endTime.append("0").append(hour);
			if (hour == 0) {
				beginTime.append("0").append("0");
			} else {
				beginTime.append("0").append(hour - 1);
			}
		}

		endTime.append(":");
		beginTime.append(":");
		// Both times share the current minute, so the window is one hour long except at hour 0.
		if (minute > 9) {
			endTime.append(minute);
			beginTime.append(minute);
		} else {
			endTime.append("0").append(minute);
			beginTime.append("0").append(minute);
		}
		m_endtime.setText(endTime.toString());
		m_starttime.setText(beginTime.toString());
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_cancle:
			cancel();
			break;
		case R.id.btn_viewhistory:
			ViewHistory();
			break;
		case R.id.edt_endtime:
			timeSelect(m_endtime);
			break;
		case R.id.edt_startdate:
			dateSelect(m_startdate);
			break;
		case R.id.edt_starttime:
			timeSelect(m_starttime);
			break;
		}

	}

	private void ViewHistory() {
		Intent intent = new Intent(mContext, HistoryActivity.class);
		intent.putExtra("imei", m_caritem.getImei());
		intent.putExtra("name", m_caritem.name);
		// Both times are taken on the single date in the start-date field. Date and time are
		// joined by %20, the percent-encoded form of a space.
		intent.putExtra("begin_time", m_startdate.getText().toString() + "%20"
				+  m_starttime.getText().toString());
		intent.putExtra("end_time",  m_startdate.getText().toString() + "%20" + m_endtime.getText()
				.toString());
		mContext.startActivity(intent);
		// hide keeps the dialog instance, unlike cancel, so it can be shown again with the same
		// field values.
		hide();
	}

	// lets the field react to touches without bringing up the soft keyboard
	public View.OnTouchListener falseTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Setting the input type to TYPE_NULL while the field handles the event keeps the soft
			// keyboard closed. The original type is then restored, and returning true marks the
			// touch as consumed.
			EditText et = (EditText) v;
			int inType = et.getInputType();
			et.setInputType(InputType.TYPE_NULL);
			et.onTouchEvent(event);
			et.setInputType(inType);
			return true;
		}
	};

	private void dateSelect(View v) {
		final EditText et = (EditText) v;
		DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month,
					int day) {
				// DatePicker months also count from 0, hence month+1; padding matches the default
				// set in onCreate.
				et.setText(year + "-" + String.format("%02d", month+1) + "-"
						+ String.format("%02d", day));
			}
		};

		// The picker opens on today's date, not on the date already in the field.
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());

		DatePickerDialog dialog = new DatePickerDialog(mContext, dateSet,
				cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
				cd.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void timeSelect(View v) {
		final EditText et = (EditText) v;
		TimePickerDialog.OnTimeSetListener timeSet = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hour, int minutes) {
				// Writes HH:mm:00 in 24-hour form, chosen by the final true argument below; the
				// default text from onCreate has no seconds part.
				et.setText(String.format("%02d", hour) + ":"
						+ String.format("%02d", minutes) + ":00");
			}
		};

		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());

		TimePickerDialog dialog = new TimePickerDialog(mContext, timeSet,
				cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), true);
		dialog.show();
	}

}
