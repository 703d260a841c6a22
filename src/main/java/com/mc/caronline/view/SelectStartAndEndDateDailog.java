/*
 * Alert dialog with start and end date pickers whose confirm button turns the two picked days into
 * a Date range for an OnSelectDateListener. Without a listener, confirming only closes the dialog.
 */
package com.mc.caronline.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.mc.caronline.R;

import java.util.Calendar;
import java.util.Date;

public class SelectStartAndEndDateDailog extends AlertDialog {
    private OnSelectDateListener mOnSelectDateListener;

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected SelectStartAndEndDateDailog(Context context ){
        super(context);
        View view = View.inflate(getContext(), R.layout.dialog_select_start_and_end_date, null);
        final DatePicker dp_start = (DatePicker) view.findViewById(R.id.dp_start);
        final DatePicker dp_end = (DatePicker) view.findViewById(R.id.dp_end);
        setView(view);
        // 开始日期从 00:00:00 起，结束日期到 23:59:59 止
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != mOnSelectDateListener) {
                    Calendar start = Calendar.getInstance();
                    // clear() zeroes every field, milliseconds included, since set() leaves fields
                    // it isn't given; picking one day for both yields that day's 00:00:00.000 to
                    // 23:59:59.000, a span of 86,399 seconds.
                    start.clear();
                    // DatePicker months are zero-based like Calendar's, so they pass through
                    // unchanged.
                    start.set(dp_start.getYear(), dp_start.getMonth(), dp_start.getDayOfMonth(), 0, 0, 0);
                    Calendar end = Calendar.getInstance();
                    end.clear();
                    end.set(dp_end.getYear(), dp_end.getMonth(), dp_end.getDayOfMonth(), 23, 59, 59);
                    mOnSelectDateListener.onSelectDate(start.getTime(), end.getTime());
                }
            }
        });

    }


    public void setOnSelectDateListener(OnSelectDateListener listener){
        mOnSelectDateListener = listener;
    }

    public interface OnSelectDateListener{
        void onSelectDate(Date startDate, Date endDate);
    }
}
