/*
 * Username and password prompt built on AlertDialog: an inflated layout supplies the two fields,
 * and the confirm button hands both trimmed values to the registered listener once neither is
 * empty.
 */
package com.mc.caronline.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.caronline.R;

/**
 * 用户名和密码输入的认证Dialog
 */
public class LoginDialog extends AlertDialog
{

	private EditText et_username;
	private EditText et_password;
	private OnInputUsernameAndPwdListener mOnInputUsernameAndPwdListener;

	/**
	 * Inflates dialog_login as the content view; the first button dismisses, the second validates
	 * and forwards input.
	 */
	public LoginDialog(Context context)
	{
		super(context);
		View view = View.inflate(context, R.layout.dialog_login, null);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		setView(view);

		setTitle("认证");
		setButton("取消", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dia, int which)
			{
				dismiss();
			}
		});
		setButton2("确定", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dia, int which)
			{
				// A toast asks for a missing value; only when neither is empty does the listener
				// receive the trimmed values.
				if (TextUtils.isEmpty(et_username.getText().toString().trim()))
				{
					Toast.makeText(getContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(et_password.getText().toString().trim()))
				{
					Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (mOnInputUsernameAndPwdListener != null)
				{
					mOnInputUsernameAndPwdListener.onInputUsernameAndPwd(et_username.getText().toString().trim(), et_password.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; with null, confirm still validates but forwards nothing.
	 */
	public void setOnInputUsernameAndPwdListener(OnInputUsernameAndPwdListener listener)
	{
		this.mOnInputUsernameAndPwdListener = listener;
	}

	/**
	 * Called when confirm is pressed with both fields filled, receiving values stripped of
	 * surrounding whitespace.
	 */
	public interface OnInputUsernameAndPwdListener
	{
		/** 当确定键被点击时 */
		public void onInputUsernameAndPwd(String username, String pwd);
	}

}
