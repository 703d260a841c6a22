/*
 * Sends commands for one tracker, identified by the imei extra, to a GPS server over HTTP and
 * shows the outcome. Each row click starts a chain of GET requests: every action first reads a
 * command template with getInstructServlet?method=getIsContent and then sends a command through
 * setInstructServlet or setInstructServletInfo on port 8081, and the relay actions first check a
 * username and password with method=validate. The single progressDialog field is reassigned by
 * each action and dismissed by whichever callback ends its chain, while tv_msg shows the raw JSON
 * of the latest send.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bocsoft.ofa.httpclient.JsonHttpResponseHandler;
import com.bocsoft.ofa.httpclient.expand.AsyncHttpClientAdapter;
import com.mc.caronline.R;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.LoginDialog;
import com.mc.caronline.view.SOSNumberDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommandSettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Set from the imei intent extra in onCreate and pasted unencoded into every request URL; if
	 * the extra is absent, string concatenation puts the text null into the query.
	 */
	private String mImei="";
	/**
	 * Shared by all actions: each one stores a fresh non-cancelable dialog here, so a late
	 * callback dismisses whichever dialog the most recent action created.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Receives the raw JSON text of a send response, overwriting the previous one.
	 */
	private TextView tv_msg;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mImei = getIntent().getStringExtra("imei");
		System.out.println("csa: imei "+ mImei);
		setContentView(R.layout.activity_command_setting);
		((TextView)findViewById(R.id.header_title)).setText("指令设置");
		findViewById(R.id.header_btn_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Rows 01 to 06 map in onClick to closeMachine, openMachine, SOS set, SOS clear, reboot
		// and status.
		findViewById(R.id.rl_my_01).setOnClickListener(this);
		findViewById(R.id.rl_my_02).setOnClickListener(this);
		findViewById(R.id.rl_my_03).setOnClickListener(this);
		findViewById(R.id.rl_my_04).setOnClickListener(this);
		findViewById(R.id.rl_my_05).setOnClickListener(this);
		findViewById(R.id.rl_my_06).setOnClickListener(this);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.header_btn_back:
			finish();
			break;
		case R.id.rl_my_01://关闭
			closeMachine();
			break;

		case R.id.rl_my_02://开启
			openMachine();
			break;

		case R.id.rl_my_03://SOS号码（设置）
			sosNumber(true);
			break;
		case R.id.rl_my_04://SOS号码（取消）
			sosNumber(false);
			break;
		case R.id.rl_my_05://重启
			reboot();
			break;
		case R.id.rl_my_06://状态查询
			status();
			break;
		default:
			break;
		}
	}
	
	/**
	 * add picks SOSA or SOSD as both the template keyCode and the send type, and SOS,A or SOS,D as
	 * the content prefix; the send only happens once the user confirms the SOSNumberDialog.
	 */
	private void sosNumber(final boolean add){
		progressDialog = ProgressDialog.show(this, "执行中", "执行中");
		progressDialog.setCancelable(false);
		String url = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=getIsContent&keyCode="+(add?"SOSA":"SOSD")+"&type=GT02F&imei="+mImei;
		final AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();
		client.get(url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// There are three slots, so content with more than five fields overflows the
				// array. The catch below turns that into the toast that the read failed.
				final String[] numbers = new String[3];
				try{
					String resp = response.getString("content");
					// For content SOS,A,111,222,333# the split gives five fields, and the loop
					// fills numbers with 111, 222 and 333, with the trailing # cut from the last
					// one.
					String[] ss = resp.split(",");
					// the numbers start at the third comma-separated field
					for(int i=2;i<ss.length;i++){
						String s = ss[i];
						if(s.endsWith("#")){
							numbers[i-2] = s.substring(0, s.length()-1);
						}else{
							numbers[i-2] = s;
						}
					}
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SOSNumberDialog d = (SOSNumberDialog)dialog;
							String[] nums = d.getNumbers();
							// For numbers 111, empty, 333 this builds ,111,333%23: empty entries
							// are skipped, and %23, the URL-encoded #, is appended only at the
							// last index, so an empty array adds nothing.
							String params = "";
							for(int i=0;i<nums.length;i++){
								if(!TextUtils.isEmpty(nums[i])){
									params+=","+nums[i];
								}
								if(i==nums.length-1){
									params+="%23";
								}
							}
							// The send goes to the fixed port 8081 while the read used
							// SSConf.getPort(); with the example above the content is
							// SOS,A,111,333%23.
							String url = "http://"+SSConf.getServer()+":8081/getGps/setInstructServlet?imei="+mImei+"&type="+(add?"SOSA":"SOSD")+"&content="+(add?"SOS,A":"SOS,D")+params;
							client.get(url, new JsonHttpResponseHandler(){
								@Override
								public void onStart(){
									// The read request's onFinish has already dismissed the
									// dialog, so it is shown again on the same field for the send.
									progressDialog.show();
								}
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									String msg = response.optString("msg");
									Toast.makeText(CommandSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
									tv_msg.setText(response.toString());
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFinish() {
									progressDialog.dismiss();
								}
								
							});
							
						}
						
					};
					// The parsed numbers prefill the dialog; slots the content did not reach stay
					// null.
					SOSNumberDialog d = new SOSNumberDialog(CommandSettingActivity.this, add, listener);
					d.setNumbers(numbers);
					d.show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(CommandSettingActivity.this, "指令获取失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Runs after either outer callback, so the progress dialog is gone while the SOS
				// dialog is open.
				progressDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Reads the STATUS template from port 8082 and forwards it as the command content to port
	 * 8081.
	 */
	private void status(){
		progressDialog = ProgressDialog.show(this, "执行中", "执行中");
		progressDialog.setCancelable(false);
		final AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();
		String url2 = "http://"+SSConf.getServer()+":8082/getGps/getInstructServlet?method=getIsContent&keyCode=STATUS&type=GT02F&imei="+mImei;
		client.get(url2, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// # becomes %23 so it reaches the server inside content instead of starting a URL
				// fragment; a missing content gives an empty string and an empty content
				// parameter.
				String param = response.optString("content").replace("#", "%23");
				String url3 = "http://"+SSConf.getServer()+":8081/getGps/setInstructServletInfo?imei="+mImei+"&type=STATUS&content="+param;
				client.get(url3, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						tv_msg.setText(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// The outer handler has no onFinish, so the dialog stays up across both
						// requests and is dismissed here or in the outer onFailure.
						progressDialog.dismiss();
					}
					
				});
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Asks for credentials, validates them, and only then sends RELAY,1. The progress dialog shows
	 * once the credentials are handed on.
	 */
	private void closeMachine(){
		LoginDialog d = new LoginDialog(this);
		d.show();
		d.setOnInputUsernameAndPwdListener(new LoginDialog.OnInputUsernameAndPwdListener(){

			@Override
			public void onInputUsernameAndPwd(String username, String pwd) {
				progressDialog = ProgressDialog.show(CommandSettingActivity.this, "执行中", "执行中");
				progressDialog.setCancelable(false);
				final AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();
				// Both credentials are URI-encoded before going into the query, unlike imei.
				String url = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=validate&userName="+Uri.encode(username)+"&pwd="+Uri.encode(pwd);
				client.get(url, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						// A missing ret defaults to -1, so only an explicit 0 counts as valid.
						int ret = response.optInt("ret", -1);
						if(ret != 0){
							//认证失败
							Toast.makeText(CommandSettingActivity.this, "认证失败!", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							showDialog("执行失败");
						}else{
							//验证通过
							String url2 = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=getIsContent&keyCode=DYD&type=GT02F&imei="+mImei;
							client.get(url2, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									response.optString("content");
									// The sent content is the fixed string RELAY,1 with type DYD.
									String url3 = "http://"+SSConf.getServer()+":8081/getGps/setInstructServletInfo?imei="+mImei+"&type=DYD&content="+"RELAY,1";
									client.get(url3, new JsonHttpResponseHandler(){
										@Override
										public void onSuccess(int statusCode, Header[] headers,
												JSONObject response) {
											String msg = response.optString("msg");
											Toast.makeText(CommandSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
											tv_msg.setText(response.toString());
											showDialog("执行成功");
										}

										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
											showDialog("执行失败");
										}

										@Override
										public void onFinish() {
											// Dismisses after either send callback; the template
											// read has no onFinish and dismisses only in its own
											// onFailure.
											progressDialog.dismiss();
										}
										
									});
								}
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							});
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
					
				});
			}
			
		});
		
	}
	
	/**
	 * Same credential, template and send chain as closeMachine, with HFYD as keyCode and type and
	 * the fixed content RELAY,0.
	 */
	private void openMachine(){
		LoginDialog d = new LoginDialog(this);
		d.show();
		d.setOnInputUsernameAndPwdListener(new LoginDialog.OnInputUsernameAndPwdListener(){

			@Override
			public void onInputUsernameAndPwd(String username, String pwd) {
				progressDialog = ProgressDialog.show(CommandSettingActivity.this, "执行中", "执行中");
				progressDialog.setCancelable(false);
				final AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();
				String url = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=validate&userName="+Uri.encode(username)+"&pwd="+Uri.encode(pwd);
				client.get(url, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						int ret = response.optInt("ret", -1);
						if(ret != 0){
							//认证失败
							Toast.makeText(CommandSettingActivity.this, "认证失败!", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							showDialog("执行失败");
						}else{
							//验证通过
							String url2 = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=getIsContent&keyCode=HFYD&type=GT02F&imei="+mImei;
							client.get(url2, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {
									response.optString("content");
									String url3 = "http://"+SSConf.getServer()+":8081/getGps/setInstructServletInfo?imei="+mImei+"&type=HFYD&content="+"RELAY,0";
									client.get(url3, new JsonHttpResponseHandler(){
										@Override
										public void onSuccess(int statusCode, Header[] headers,
												JSONObject response) {
											String msg = response.optString("msg");
											Toast.makeText(CommandSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
											tv_msg.setText(response.toString());
											showDialog("执行成功");
										}

										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
											showDialog("执行失败");
										}

										@Override
										public void onFinish() {
											progressDialog.dismiss();
										}
										
									});
								}
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							});
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(CommandSettingActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
					
				});
			}
			
		});
	}
	
	private void reboot(){
		// The progress dialog is shown beneath the confirmation; onCancel dismisses it when the
		// confirmation is left with back or an outside tap.
		progressDialog = ProgressDialog.show(this, "执行中", "执行中");
		progressDialog.setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要发送重启指令吗?");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		// The positive button carries the cancel label and closes the whole activity, not only the
		// dialog.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
			}
		});
		// The negative button carries the confirm label and starts the template read.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				final AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();
            	String url = "http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=getIsContent&keyCode=CQZL&type=GT02F&imei="+mImei;
            	client.get(url, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						response.optInt("ret", -1);
						String content = response.optString("content");
						// An empty or missing content ends the flow as a failure; a non-empty
						// value only lets the fixed command go out.
						if(TextUtils.isEmpty(content)){
							Toast.makeText(CommandSettingActivity.this, "指令获取失败", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
							showDialog("执行失败");
						}else{
							// String.format fills %s with mImei; the content *0613*Reset is fixed.
							String url = "http://"+SSConf.getServer()+":8081/getGps/setInstructServletInfo?imei=%s&type=CQZL&content=*0613*Reset";
							url = String.format(url, mImei);
							client.get(url, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										JSONObject response) {
									String msg = response.optString("msg");
									Toast.makeText(CommandSettingActivity.this, msg, Toast.LENGTH_LONG).show();
									tv_msg.setText(response.toString());
									}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									Toast.makeText(CommandSettingActivity.this, "网络接连失败", Toast.LENGTH_LONG).show();
								}

							});
							
							// Dismissed as soon as the send is queued, not when it answers, so its
							// result arrives as a toast with no progress shown.
							progressDialog.dismiss();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(CommandSettingActivity.this, "网络接连失败", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
            		
            	});
			}
			
		});
		builder.show();
	}
	
	/**
	 * Uses the text as both title and message, with a confirm button that only closes; this String
	 * overload is separate from Activity.showDialog(int).
	 */
	private void showDialog(String msg){
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(msg).setMessage(msg).setPositiveButton("确定", null).show();
	}
	

}
