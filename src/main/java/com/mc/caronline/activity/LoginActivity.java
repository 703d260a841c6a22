/*
 * Sends the typed user name and password through UserNet.login. When the reply's ret is 0, it
 * records the account, takes the session cookie from the response headers, stores the user id,
 * opens ListActivity and closes itself. Any other ret, an unparseable body or an HTTP failure only
 * shows a toast, so the user stays on this screen. The server button opens SetServerDialog so the
 * address can be changed before logging in.
 */
package com.mc.caronline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bocsoft.ofa.httpclient.AsyncHttpResponseHandler;
import com.mc.caronline.R;
import com.mc.caronline.activity.base.BaseActivity;
import com.mc.caronline.net.UserNet;
import com.mc.caronline.utils.SP;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.SetServerDialog;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面（启动页）：验证用户名和密码，保存账号后进入车辆列表。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUsername, mPassword;
	private Button mBtnLogin, mBtnSetServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.header_title)).setText("用户登录");
		// Hidden because this is the first screen, so there is nothing to go back to.
		findViewById(R.id.header_btn_back).setVisibility(View.GONE);
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mBtnLogin = (Button) findViewById(R.id.btnlogin);
		mBtnSetServer = (Button) findViewById(R.id.btnsetserver);
		mBtnLogin.setOnClickListener(this);
		mBtnSetServer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsetserver:
			new SetServerDialog(this, "服务器设置", null).show();
			break;
		case R.id.btnlogin:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		final String user = mUsername.getText().toString();
		String pwd = mPassword.getText().toString();
		UserNet.login(user, pwd, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded as UTF-8; a reply without ret falls back to -1 and is
					// rejected just like a wrong password.
					JSONObject response = new JSONObject(new String(
							responseBody, StandardCharsets.UTF_8));
					// 与指令设置的验证一致：只有 ret 为 0 才算通过
					if (response.optInt("ret", -1) != 0) {
						Toast.makeText(LoginActivity.this, "用户名或密码错误",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// setAccount writes through the ssconf preferences, so SSConf must be
					// initialised before the first login; the saved account is what
					// GetCarListThread later uses to ask for this user's cars.
					SSConf.setAccount(user);
					UserNet.getCookie(headers);
					SP.putString(LoginActivity.this, "user_id", user);
					startActivity(new Intent(LoginActivity.this,
							ListActivity.class));
					// Finishing removes this screen, so pressing back in the car list does not
					// return to the login form.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(LoginActivity.this, "网络连接出错",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
