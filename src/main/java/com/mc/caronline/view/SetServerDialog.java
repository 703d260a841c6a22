/*
 * Full-width dialog at the bottom of the screen for editing the server host and port held by
 * SSConf. onCreate fills both fields from SSConf; OK checks the input, writes host and port back,
 * calls SSConf.saveServer and closes, while cancel closes without writing.
 */
package com.mc.caronline.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.caronline.R;
import com.mc.caronline.utils.SSConf;

public class SetServerDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ImageButton mPre;
	private TextView mTvTitle;
	private String mTitle;
	private RadioButton[] mButtons = new RadioButton[6];
	private Handler mHandler;
	private EditText mServer, mPort;
	private Button mOk, mCancel;

	public SetServerDialog(Context context, String title, Handler _handler) {
		super(context);
		mContext = context;
		mTitle = title;
		mHandler = _handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_setting_server);
		mPre = (ImageButton) findViewById(R.id.header_btn_back);
		mPre.setVisibility(View.GONE);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText(mTitle);
		/**
		 * 设置dialog的宽度为手机的100%宽度
		 */
		Window dialogWindow = getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 底部居中
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 1.0); // 宽度为屏幕宽度
		dialogWindow.setAttributes(p);

		mServer = (EditText) findViewById(R.id.server);
		mPort = (EditText) findViewById(R.id.port);
		// Fields show the current settings, so OK with no edits stores the same values again.
		mServer.setText(SSConf.getServer());
		mPort.setText(String.valueOf(SSConf.getPort()));
		mOk = (Button) findViewById(R.id.btnok);
		mCancel = (Button) findViewById(R.id.btncancel);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btncancel:
			dismiss();
			break;
		case R.id.btnok:
			String _server = mServer.getText().toString();
			String _port = mPort.getText().toString();
			// The host is checked only for being non-empty and is stored as typed, untrimmed.
			if (_server.equals("") || _port.equals("")) {
				Toast.makeText(mContext, "请输入服务器地址和端口", Toast.LENGTH_SHORT).show();
				return;
			}
			// Order matters: isZNum rejects non-digits first and the length limit keeps the number
			// within int range, so Integer.valueOf can't throw here. For example 70000 passes both
			// and fails the range, while 123456 fails on length; 0 is accepted.
			if (!isZNum(_port) || _port.length() > 5 || Integer.valueOf(_port) > 65535) {
				Toast.makeText(mContext, "请输入正确端口号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after every check passes; a failed check writes nothing and leaves the
			// dialog open.
			SSConf.setServer(_server);
			SSConf.setPort(Integer.valueOf(_port));
			SSConf.saveServer();
			dismiss();
			break;
		}
	}

	/**
	 * True only for one or more ASCII digits; an empty string, signs and spaces fail.
	 */
	public boolean isZNum(String str) {
		return str.matches("^(([0-9]+))$");
	}
}
