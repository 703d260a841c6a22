/*
 * A variant of the date and time dialog with a start date, start time and end time field, and a
 * listener that takes one string. The constructors also store a CarItem. onCreate loads the same
 * layout, routes clicks for three fields and both buttons, and fills in today's date, 00:00 and
 * 23:59. setDate can then overwrite the start date and time from a given Date and keep that Date
 * for the date picker callback. Time picks are written as HH:mm:ss, and the history button passes
 * only the start date and start time before hiding.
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
import com.mc.caronline.utils.CarItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExceptionInfoTimeSetDialog_bak extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private EditText m_startdate;
	private EditText m_starttime;
	private EditText m_endtime;

	private Button m_btnCancle;
	private Button m_btnViewHistory;
	
	private CarItem m_caritem;
	
	// 设置不可编辑 
	public  View.OnTouchListener falseTouch = new View.OnTouchListener() { 

		// Sets the input type to none just while the touch is handled, so no soft keyboard opens,
		// then restores the original type and consumes the event.
		public boolean onTouch(View v, MotionEvent event) {  
			EditText et=((EditText) v);  
			  final int inType = et.getInputType();   
			  et.setInputType(InputType.TYPE_NULL);  
			  et.onTouchEvent(event);  
			  et.setInputType(inType);  
			  return true;  
			}  
	}; 
	


	public interface OnDateSelectedChangeListener {
		/**
		 * Gets the start date and start time joined by %20.
		 */
		void onDateSelected(String time);
	}

	private OnDateSelectedChangeListener mOnDateSelectedChangeListener;
	
	/**
	 * Set only by setDate and read by the date picker callback.
	 */
	private Date mDate;
	
	public ExceptionInfoTimeSetDialog_bak(Context context,CarItem _caritem) {
		super(context);
		mContext = context;
		m_caritem = _caritem;
	}

	public ExceptionInfoTimeSetDialog_bak(Context context, int theme,CarItem _caritem) {
		super(context, theme);
		mContext = context;
		m_caritem = _caritem;
	}
	
	/**
	 * Needs onCreate to have run first, since it writes into the fields found there; the text
	 * replaces the defaults set in onCreate.
	 */
	public void setDate(Date date) {
		mDate = date;
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		// 初始化控件显示的数值
		m_startdate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mDate));
		m_starttime.setText(new SimpleDateFormat("HH:mm").format(mDate));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_exception_info_timeget);

		m_btnCancle = (Button) findViewById(R.id.btn_cancle);
		m_btnCancle.setOnClickListener(this);

		m_btnViewHistory = (Button) findViewById(R.id.btn_viewhistory);
		m_btnViewHistory.setOnClickListener(this);

		m_startdate = (EditText) findViewById(R.id.edt_startdate);
		m_starttime = (EditText) findViewById(R.id.edt_starttime);
		m_endtime = (EditText) findViewById(R.id.edt_endtime);
		
		m_startdate.setOnTouchListener(falseTouch);  
		m_starttime.setOnTouchListener(falseTouch);  
		m_endtime.setOnTouchListener(falseTouch);  
		
		m_startdate.setOnClickListener(this);
		m_starttime.setOnClickListener(this);
		m_endtime.setOnClickListener(this);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        m_startdate.setText(sdf.format(cd.getTime()));
        
        // The end time starts at 23:59, so the default range covers the whole current day.
        m_starttime.setText("00:00");
        m_endtime.setText("23:59");
	}

	@Override
	public void onClick(View v) {
		// Only three fields are routed here, and ids that match no case are ignored.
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
		default:
			break;
		}
	}
	
	private void ViewHistory() {
		if (mOnDateSelectedChangeListener != null) {

			// The time is not percent-encoded here, so a picked 08:30 arrives as date + "%20" +
			// "08:30:00", and the end time is not passed.
			mOnDateSelectedChangeListener.onDateSelected(m_startdate.getText()
					.toString()+
					"%20"+
					m_starttime.getText().toString()
					);

		}
		// The dialog hides even when no listener is set.
		hide();
	}
	
	private void dateSelect(View v) {
		/* 月日时分秒初始化为当前时间 */
		final EditText et = ((EditText) v);
		OnDateSetListener dateSet = new OnDateSetListener() {

			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.setTime(mDate);
				c.set(Calendar.HOUR_OF_DAY, year);
				c.set(Calendar.MINUTE, month);
				c.set(Calendar.SECOND, dayOfMonth);
				// The picker's month is zero-based, so 1 is added before padding to two digits.
				et.setText(year + "-" + String.format("%02d", month+1)+ "-" + String.format("%02d", dayOfMonth));
			}

		};
		// The picker opens on today's date, whatever the field currently shows.
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		DatePickerDialog dialog = new DatePickerDialog(mContext, dateSet,
				cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
				cd.get(Calendar.DATE));
		dialog.show();
	}

	private void timeSelect(View v) {
		final EditText et = ((EditText) v);
		OnTimeSetListener timeSet = new OnTimeSetListener() {
			public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
				// Adds a fixed ":00" for seconds, so hour 9 and minute 5 give "09:05:00", while
				// the defaults set in onCreate have no seconds.
				et.setText(String.format("%02d", hour) + ":"
						+ String.format("%02d", minutes) + ":"
						+ String.format("%02d", 0));
			}
		};
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		// The last argument selects the 24-hour view.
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
