/*
 * Full-width dialog pinned to the top-left that offers six radio choices, each mapped by index to
 * an entry of mValues. The option matching the current value is checked before listeners are
 * attached, so that first check sends nothing. Checking another option stores its value, sends
 * message 12 with the value as obj to the caller's handler, and closes the dialog; tapping the
 * option already checked only closes it.
 */
package com.mc.caronline.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mc.caronline.R;

public class SetIntervalDialog extends Dialog implements android.widget.CompoundButton.OnCheckedChangeListener, android.view.View.OnClickListener{
	private Context mContext;
	private ImageButton  mPre;
	private TextView mTvTitle;
	private String 	mTitle;		
	/**
	 * Index i here is the value of mButtons[i]; both hold six entries and must stay in step.
	 */
	private int [] mValues = new int []	{-1,10,30,60,180,300};
	private RadioButton [] mButtons = new RadioButton [6];
	private int mValue;
	private Handler mHandler;
	
	public SetIntervalDialog(Context context,String title,int value,Handler _handler) {
		super(context);
		mContext = context;
		mTitle = title;
		mValue = value;
		mHandler = _handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_setting_interval);
		mPre = (ImageButton)findViewById(R.id.header_btn_back);
		mPre.setVisibility(View.GONE);
		mTvTitle = (TextView)findViewById(R.id.header_title);
		mTvTitle.setText(mTitle);
		/*设置dialog的宽度为手机的100%宽度*/
		Window dialogWindow = getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT); // 设置 左上
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 1.0); // 宽度为屏幕宽度
		dialogWindow.setAttributes(p);
		
		mButtons[0] =(RadioButton) findViewById(R.id.rdb1); 
		mButtons[1] =(RadioButton) findViewById(R.id.rdb2);
		mButtons[2] =(RadioButton) findViewById(R.id.rdb3);
		mButtons[3] =(RadioButton) findViewById(R.id.rdb4);
		mButtons[4] =(RadioButton) findViewById(R.id.rdb5);
		mButtons[5] =(RadioButton) findViewById(R.id.rdb6);
		// A value not found leaves nseek at -1 and nothing checked; a value of 60, for example,
		// checks index 3.
		int nseek = -1;
		for(int i=0;i<mValues.length;i++){
			if(mValues[i] == mValue){
				nseek = i;
				break;
			}
		}
		if(nseek>-1)
			mButtons[nseek].setChecked(true);
		for(int i=0;i<mButtons.length;i++) {
			mButtons[i].setOnCheckedChangeListener(this);
			mButtons[i].setOnClickListener(this);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int index = -1;
		for(int i=0;i<mButtons.length;i++) {
			if(buttonView == mButtons[i]){
				index = i;
				break;
			}
		}
		// Events for a button being unchecked carry isChecked false and are ignored.
		if(index>-1 && isChecked){
			mValue = mValues[index];
			if(mHandler!=null){
				Message msg = new Message();
				msg.obj = mValue;
				msg.what = 12;
				mHandler.sendMessage(msg);
			}
			dismiss();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Re-tapping the already checked option fires no check change, so this path is what closes
		// the dialog then.
		for(int i=0;i<mButtons.length;i++) {
			if(v == mButtons[i]){
				if(mButtons[i].isChecked() && mValues[i] == mValue)
					dismiss();
				break;
			}
				
		}
	}
}
