package com.mc.caronline.view;

import android.content.Context;

import java.util.Date;

/**
 * Start and end date dialog for the alarm list. It reports the picked days through
 * OnDateSelectedChangeListener.
 */
public class SelectTimeDialog extends SelectStartAndEndDateDailog {

    public SelectTimeDialog(Context context) {
        super(context);
    }

    public void setOnDateSelectedChangeListener(final OnDateSelectedChangeListener listener) {
        setOnSelectDateListener(new OnSelectDateListener() {
            @Override
            public void onSelectDate(Date startDate, Date endDate) {
                listener.onDateSelectedChange(startDate, endDate);
            }
        });
    }

    public interface OnDateSelectedChangeListener {
        void onDateSelectedChange(Date start, Date end);
    }
}
