/*
 * Shows one device's details passed in as intent extras and lets the user rename it. A click on
 * tv_edit swaps the name label for an EditText; the next click submits the trimmed text through
 * DomainUtil.updateTerminal, whose result comes back to mHandler as a SUCCESS or FAILURE message.
 * The click listener and the handler share the edit flag and mDialog, and the handler, created
 * without a Looper argument during construction, handles messages on the main thread.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.caronline.R;
import com.mc.caronline.utils.DomainUtil;

public class DetailActivity extends Activity {
	
	TextView devicename,tv_imei_value,tv_location,tv_beizhu_value,tv_sim_value,tv_car_name,tv_car_name_value;
	TextView tv_car_phone,tv_car_phone_value;
	private EditText devicename_edit;
	private TextView tv_edit;
	private String imei;
	private ImageButton mBtnBack;
	/**
	 * True means the next click on tv_edit switches to the editor. False means the next click
	 * saves.
	 */
	private boolean edit = true;
	private ProgressDialog mDialog = null;
	/**
	 * Message codes passed to updateTerminal and matched in handleMessage; they only need to
	 * differ from each other.
	 */
	private final int SUCCESS = 0x101, FAILURE = 0x102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardetail_xiugai);
		Intent intent = getIntent();
		devicename = (TextView)findViewById(R.id.devicename);
		String name = intent.getStringExtra("name");
		devicename.setText(name);
		tv_imei_value = (TextView)findViewById(R.id.tv_imei_value);
		imei = intent.getStringExtra("imei");
		tv_imei_value.setText(imei);
		findViewById(R.id.re_report).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DetailActivity.this,ExceptionInfoActivity.class));
			}
			
		});
		
		tv_location = (TextView)findViewById(R.id.tv_location);
		tv_location.setText(intent.getStringExtra("address"));
		
		tv_beizhu_value = (TextView)findViewById(R.id.tv_beizhu_value);
		tv_beizhu_value.setText(intent.getStringExtra("remark"));
		
		tv_sim_value = (TextView)findViewById(R.id.tv_sim_value);
		tv_sim_value.setText(intent.getStringExtra("simCardNo"));
		
		tv_car_name = (TextView)findViewById(R.id.tv_car_name);
		tv_car_name_value = (TextView)findViewById(R.id.tv_car_name_value);
		String carName = intent.getStringExtra("carName");
		// The car name and phone rows are made visible only when their extra is non-empty.
		if(!TextUtils.isEmpty(carName)){
			tv_car_name.setVisibility(View.VISIBLE);
			tv_car_name_value.setText(carName);
		}
		
		tv_car_phone = (TextView)findViewById(R.id.tv_car_phone);
		tv_car_phone_value = (TextView)findViewById(R.id.tv_car_phone_value);
		String carPhone = intent.getStringExtra("carPhone");
		if(!TextUtils.isEmpty(carPhone)){
			tv_car_phone.setVisibility(View.VISIBLE);
			tv_car_phone_value.setText(carPhone);
		}
		
		mBtnBack=(ImageButton) findViewById(R.id.header_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		devicename_edit = (EditText)findViewById(R.id.devicename_edit);
		// The editor starts with the same name as the label, so an unchanged save resubmits the
		// current name.
		devicename_edit.setText(name);
		tv_edit = (TextView)findViewById(R.id.imageView2);
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit){
					devicename_edit.setVisibility(View.VISIBLE);
					devicename.setVisibility(View.GONE);
					tv_edit.setText("保存");
					edit = false;
				}else{
					// Second click: mDialog is assigned before updateTerminal so handleMessage can
					// dismiss it, and edit stays false until SUCCESS arrives.
					Log.i("DetailActivity",imei);
					mDialog = ProgressDialog.show(DetailActivity.this, "数据提交", "");
					DomainUtil.getInstance().updateTerminal(mHandler, SUCCESS, FAILURE, imei, devicename_edit.getText().toString().trim());
				}
			}
		});
		
	}
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every message code, including unknown ones.
			mDialog.dismiss();
			switch (msg.what) {
				case SUCCESS:
					// msg.obj is cast to the saved name as a String and shown in the label, which
					// replaces the editor again.
					String plate = (String) msg.obj;
					devicename.setVisibility(View.VISIBLE);
					devicename_edit.setVisibility(View.GONE);
					Log.i("DetailActivity",plate);
					devicename.setText(plate);
					tv_edit.setText("编辑");
					edit = true;
					break;
				// On failure the editor stays open and edit stays false, so the next click retries
				// the save.
				case FAILURE:
					Toast.makeText(DetailActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// mDialog stays null until the first save, hence the check; dismissing here keeps the
		// dialog from outliving the activity window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
