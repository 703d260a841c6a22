/*
 * A dialog for picking a start and end date and time through four text fields that show no
 * keyboard, then reporting the chosen range to a listener. onCreate loads the layout and routes
 * clicks on both buttons and all four fields to onClick. It also fills in defaults: today's date
 * in both date fields, 00:00 as the start time and the current clock time as the end. Clicking a
 * field opens a platform date or time picker, and its callback writes zero-padded text back into
 * that field, so the fields hold all the chosen values. The history button percent-encodes the
 * values, passes them to the listener and then hides the dialog.
 */
package com.mc.caronline.view;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.caronline.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExceptionInfoTimeSetDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private EditText m_startdate;
	private EditText m_starttime;

	private EditText m_enddate;
	private EditText m_endtime;

	private Button m_btnCancle;
	private Button m_btnViewHistory;

	// 设置不可编辑
	public View.OnTouchListener falseTouch = new View.OnTouchListener() {

		// Switches the input type to none just while the field handles the touch, so focus and
		// click still happen but no soft keyboard opens. The old type is restored afterwards, and
		// returning true consumes the event.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = ((EditText) v);
			final int inType = et.getInputType();
			et.setInputType(InputType.TYPE_NULL);
			et.onTouchEvent(event);
			et.setInputType(inType);
			return true;
		}
	};

	/**
	 * Each argument has the form yyyy-MM-dd%20HH%3Amm, with the space and colon percent-encoded.
	 */
	public interface OnDateSelectedChangeListener {
		void onDateSelected(String startTime, String endTime);
	}

	/**
	 * Stays null until setOnDateSelectedChangeListener is called, and ViewHistory skips the
	 * callback while it is null.
	 */
	private OnDateSelectedChangeListener mOnDateSelectedChangeListener;

	public ExceptionInfoTimeSetDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ExceptionInfoTimeSetDialog(Context context, int theme) {

		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("时间选择");
		setContentView(R.layout.layout_exception_info_timeget);

		m_btnCancle = (Button) findViewById(R.id.btn_cancle);
		m_btnCancle.setOnClickListener(this);

		m_btnViewHistory = (Button) findViewById(R.id.btn_viewhistory);
		m_btnViewHistory.setOnClickListener(this);

		m_startdate = (EditText) findViewById(R.id.edt_startdate);
		m_starttime = (EditText) findViewById(R.id.edt_starttime);
		m_enddate = (EditText) findViewById(R.id.edt_enddate);
		m_endtime = (EditText) findViewById(R.id.edt_endtime);

		m_startdate.setOnTouchListener(falseTouch);
		m_starttime.setOnTouchListener(falseTouch);
		m_enddate.setOnTouchListener(falseTouch);
		m_endtime.setOnTouchListener(falseTouch);

		m_startdate.setOnClickListener(this);
		m_starttime.setOnClickListener(this);
		m_enddate.setOnClickListener(this);
		m_endtime.setOnClickListener(this);

		// Both date fields start at today, so the default range runs from midnight today to now.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		m_startdate.setText(sdf.format(cd.getTime()));
		m_enddate.setText(sdf.format(cd.getTime()));

		m_starttime.setText("00:00");

		SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
		date = new Date();
		m_endtime.setText(stf.format(date));

	}

	@Override
	public void onClick(View v) {
		// Each field opens a picker that writes back into that same field, and ids that match no
		// case are ignored.
		switch (v.getId()) {
		case R.id.btn_cancle:
			cancel();
			break;
		case R.id.btn_viewhistory:
			ViewHistory();
			break;
		case R.id.edt_enddate:
			dateSelect(m_enddate);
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
		default:
			break;
		}
	}

	private void ViewHistory() {
		if (mOnDateSelectedChangeListener != null) {
			
			// Joins each date to its time with %20 and replaces ':' with %3A, so a time of 08:30
			// is sent as 08%3A30.
			mOnDateSelectedChangeListener.onDateSelected(m_startdate.getText()
					.toString()
					+ "%20"
					+ m_starttime.getText().toString().replace(":", "%3A"), m_enddate.getText()
					.toString()
					+ "%20"
					+ m_endtime.getText().toString().replace(":", "%3A")
							);
		}
		// The dialog hides whether or not a listener is set, and the field values stay if it is
		// shown again.
		hide();
	}

	private void dateSelect(View v) {
		final EditText et = (EditText) v;

		OnDateSetListener dateSet = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				// The picker's month is zero-based, so 1 is added: month 0, day 5 gives -01-05.
				et.setText(year + "-" + String.format("%02d", month + 1) + "-"
						+ String.format("%02d", dayOfMonth));
			}
		};
		// The picker always opens on today's date, not on the date already in the field.
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		DatePickerDialog dialog = new DatePickerDialog(mContext, dateSet,
				cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
				cd.get(Calendar.DATE));
		dialog.show();
	}

	private void timeSelect(View v) {
		final EditText et = (EditText) v;

		OnTimeSetListener timeSet = new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
				// Hour 9 and minute 5 give "09:05", which matches the HH:mm default format.
				et.setText(String.format("%02d", hour) + ":"
						+ String.format("%02d", minutes));
			}
		};
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		// The last argument selects the 24-hour view, matching the HH format in the fields.
		TimePickerDialog dialog = new TimePickerDialog(mContext, timeSet,
				cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * Replaces any earlier listener; passing null stops the callback.
	 */
	public void setOnDateSelectedChangeListener(
			OnDateSelectedChangeListener listener) {
		mOnDateSelectedChangeListener = listener;
	}

}
