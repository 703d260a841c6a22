/*
 * Dialog for naming and saving a geofence for one device. onCreate fills the form from the name,
 * type code and speed given to the constructor, and OK runs save. save checks the input, shows a
 * spinner that can't be cancelled, and calls datainterface.saveFence on a new thread, passing
 * mHandler so the result comes back as message 7 (success) or 8 (failure). On success the dialog
 * forwards what 7 to the caller's handler and closes; on failure OK is enabled again.
 */
package com.mc.caronline.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mc.caronline.R;
import com.mc.caronline.utils.datainterface;

public class SaveFenceDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Field initializers such as mImei = "" run before this body, so the values assigned here
     * replace those defaults.
     */
    public SaveFenceDialog(Context context, String imei, String position, Handler h, String _railName, String _railType, String _maxSpeed) {
        super(context);
        mContext = context;
        mImei = imei;
        mPosition = position;
        mparentHandler = h;

        railName = _railName;
        railType = _railType;
        maxSpeed = _maxSpeed;  // 限速设置

    }

    private Context mContext;
    private String mImei = "";
    private EditText mFenceTitle;
    private EditText mSpeedLimit;// 限速设置
    private RadioButton mRdType1, mRdType2, mRdType3;
    private Button mOk, mCancel;
    private String mPosition = "";
    private Handler mparentHandler;
    private int mSpeedL = 0;
    /**
     * Starts as IAA and keeps its last value, so when no radio button is checked the previous or
     * default type is sent.
     */
    private String mType = "IAA";
    private String mTitle = "";


    private String railName = "", railType = "", maxSpeed = "";


    private ProgressDialog mpDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_savefence);
        mFenceTitle = (EditText) findViewById(R.id.edt_fence_title);
        mSpeedLimit = (EditText) findViewById(R.id.edtSpeedTime); // 限速设置
        mRdType1 = (RadioButton) findViewById(R.id.rd4);
        mRdType2 = (RadioButton) findViewById(R.id.rdb1);
        mRdType3 = (RadioButton) findViewById(R.id.rd3);
        mOk = (Button) findViewById(R.id.btn_ok);
        mCancel = (Button) findViewById(R.id.btn_cancel);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);

        /**
         * 将全局变量赋值给予对应的界面控件中
         */
        if (!railName.equals("")) {
            mFenceTitle.setText(railName);
        }
        // Runs after the name was copied, so this one name leaves the title empty for the user to
        // fill in.
        if (railName.equals("微信设防")) {
            mFenceTitle.setText("");
        }
        // Each of the three type codes checks one radio button; an empty or other code checks
        // none.
        if (railType.equals("OAA")) {
            mRdType1.setChecked(true);
        }
        if (railType.equals("IAA")) {
            mRdType2.setChecked(true);
        }
        if (railType.equals("OSA")) {
            mRdType3.setChecked(true);
        }
        if (!maxSpeed.equals("")) {
            mSpeedLimit.setText(maxSpeed);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_ok:
                save();
                break;
        }
    }

    private void save() {
        // OK stays disabled while a save is pending; each validation return below turns it back
        // on, as does failure message 8 while the spinner shows.
        mOk.setEnabled(false);
        // Reset on every save so a cleared speed field sends 0 instead of the previous value.
        mSpeedL = 0;
        if (mSpeedLimit.getText().toString().length() > 0) {
            mSpeedL = Integer.valueOf(mSpeedLimit.getText().toString());
        }
        if (mRdType1.isChecked()) {
            mType = "OAA";
        }
        if (mRdType2.isChecked()) {
            mType = "IAA";
        }
        if (mRdType3.isChecked()) {
            mType = "OSA";
        }
        // The third type needs a speed above zero, so choosing it with an empty or 0 field stops
        // here.
        if (mRdType3.isChecked() && mSpeedL == 0) {
            Toast.makeText(mContext, "您设定的报警类型为超速报警，请设置限速值！", Toast.LENGTH_SHORT).show();
            mOk.setEnabled(true);
            return;
        }
        if (mFenceTitle.getText().toString() == null || mFenceTitle.getText().toString().trim().equals("")) {
            Toast.makeText(mContext, "请填写围栏名称！", Toast.LENGTH_SHORT).show();
            mOk.setEnabled(true);
            return;
        }
        mTitle = mFenceTitle.getText().toString();
        // 显示进度条页面
        mpDialog = new ProgressDialog(mContext);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //设置进度条风格，风格为圆形，旋转的
        mpDialog.setMessage(mContext.getString(R.string.string_saving));
        mpDialog.setIndeterminate(false);//设置进度条是否为不明确
        mpDialog.setCancelable(false);
        mpDialog.show();

        // The network call runs off the UI thread; results return through mHandler, created on the
        // thread that built the dialog.
        new Thread(new Runnable() {
            public void run() {
                datainterface.saveFence(mImei, mTitle, mSpeedL, mType, mPosition, mHandler);
            }
        }).start();
    }

    /**
     * 消息接收
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7: //保存成功
                    // The caller's handler gets a new message with only what = 7 set and no data.
                    Message nmsg = new Message();
                    nmsg.what = 7;
                    mparentHandler.sendMessage(nmsg);
                    // 隐藏进度条
                    if (mpDialog != null && mpDialog.isShowing()) {
                        mpDialog.dismiss();
                        mpDialog = null;
                    }
                    dismiss();
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 8: //保存失败
                    // The toast and re-enabled OK depend on the spinner still showing; if it is
                    // already gone the message is ignored.
                    if (mpDialog != null && mpDialog.isShowing()) {
                        mpDialog.dismiss();
                        mpDialog = null;
                        Toast.makeText(mContext, "保存围栏信息失败，请确认网络连接是否正常！", Toast.LENGTH_SHORT).show();
                        mOk.setEnabled(true);
                    }
                    break;
            }
        }
    };
}
