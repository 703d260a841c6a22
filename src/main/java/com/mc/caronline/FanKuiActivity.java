/*
 * Collects a feedback type from the spinner and free text from the edit box, and sends them
 * together with the diagnosis text, device IMEI and user id that arrive in the launching intent.
 * The submit button passes everything to DomainUtil.createFeedback along with the two message
 * codes and mHandler. The reply comes back to mHandler as a JSON string and is shown as a toast,
 * and the screen closes only when the reply's flag is true.
 */
package com.mc.caronline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.caronline.activity.base.BaseActivity;
import com.mc.caronline.utils.DomainUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障反馈：提交诊断报告、反馈类型和用户填写的内容。
 */
public class FanKuiActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These codes are passed to createFeedback, and the handler treats them the same way, so the
	 * reply's flag, not the code, decides whether the screen closes.
	 */
	private final int SUCCESS = 0x101, FAILURE = 0x102;
	private String info, imei, userId;
	private Spinner sp_type;
	private EditText et_content;
	private Button bt_submit;

	/**
	 * 成功和失败都带回 {"flag":..,"msg":..} 字符串。
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
			case FAILURE:
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					Toast.makeText(FanKuiActivity.this, jo.optString("msg"),
							Toast.LENGTH_SHORT).show();
					// A false or missing flag leaves the screen open, so the user can edit the
					// text and submit again.
					if (jo.optBoolean("flag")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_kui);
		Intent intent = getIntent();
		info = intent.getStringExtra("info");
		imei = intent.getStringExtra("imei");
		userId = intent.getStringExtra("userId");
		((TextView) findViewById(R.id.header_title)).setText("故障反馈");
		findViewById(R.id.header_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_analysis)).setText(info);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_back:
			finish();
			break;
		case R.id.bt_submit:
			// The type is sent as the spinner's zero-based position, so the first entry goes out
			// as "0"; reordering the spinner entries changes what the server receives.
			DomainUtil.getInstance().createFeedback(userId, imei,
					String.valueOf(sp_type.getSelectedItemPosition()), info,
					et_content.getText().toString(), SUCCESS, FAILURE,
					mHandler);
			break;
		default:
			break;
		}
	}
}
