package com.mc.caronline.view;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Date;

/**
 * Dialog holding a listener for a start and end date pair. The constructor is protected, so only
 * this package or subclasses create it.
 */
public class SelectStartAndEndDateDailog extends AlertDialog {
    private OnSelectDateListener mOnSelectDateListener;

    protected SelectStartAndEndDateDailog(Context context ){
        super(context);

    }


    public void setOnSelectDateListener(OnSelectDateListener listener){
        mOnSelectDateListener = listener;
    }

    public interface OnSelectDateListener{
        void onSelectDate(Date startDate, Date endDate);
    }
}
