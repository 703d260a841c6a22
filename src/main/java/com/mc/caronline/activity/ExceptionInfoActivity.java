/*
 * Shows the logged-in account's alarm records for a time window, which defaults to midnight today
 * until now. The window is held in `start` and `end` as query-ready strings. Either of two dialogs
 * can replace it, and each change calls `loadData`. `loadData` fetches JSON on a worker thread. It
 * then, on the UI thread, turns each alarm into a multi-line entry in the ListView, or shows a
 * single empty or failure message. The menu button also opens a popup that offers alarm settings
 * or the second time dialog.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bocsoft.ofa.httpclient.expand.AsyncHttpClientAdapter;
import com.mc.caronline.R;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.ExceptionInfoTimeSetDialog;
import com.mc.caronline.view.SelectTimeDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExceptionInfoActivity extends Activity {

	/**
	 * Minute precision only. The space and colon this pattern produces are escaped by hand before
	 * the text goes into the URL.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SelectTimeDialog mSelectTimeDialog;
	private Date startDate;
	private Date endDate;
	private ListView lv;
	private ProgressDialog dialog;
	private ExceptionInfoTimeSetDialog timeSetDialog;
	/**
	 * `start` and `end` go into the query string as they are. Values from
	 * `ExceptionInfoTimeSetDialog` are stored without further escaping.
	 */
	private String start;
	private String end;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_info);
		// 返回按钮
		findViewById(R.id.header_btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		lv = (ListView) findViewById(R.id.lv);

		// 时间筛选按钮
		findViewById(R.id.menu_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectTimeDialog.show();
				// The same tap shows `SelectTimeDialog` and also opens the popup under the menu
				// icon.
				showPopupWindow(v);
			}
		});

		mSelectTimeDialog = new SelectTimeDialog(this);
		// Converts the picked Dates with the same escaping as the default window, then reloads the
		// list.
		mSelectTimeDialog
				.setOnDateSelectedChangeListener(new SelectTimeDialog.OnDateSelectedChangeListener() {
					@Override
					public void onDateSelectedChange(Date startT, Date endT) {
						startDate = startT;
						endDate = endT;
						start = dateFormat.format(startDate).replace(":", "%3A")
								.replace(" ", "%20");
						end = dateFormat.format(endDate).replace(":", "%3A")
								.replace(" ", "%20");
						loadData();
					}
				});
		// 默认显示今天的数据
		Calendar calendar = Calendar.getInstance();
		// Zeroing every field below the day gives local midnight. At 14:30, for example, the first
		// load covers 00:00 to 14:30 of the same day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startDate = calendar.getTime();
		endDate = new Date();
		
		// ':' becomes %3A and ' ' becomes %20, so a time such as "00:00" after the date is sent as
		// "%2000%3A00".
		start = dateFormat.format(startDate).replace(":", "%3A")
				.replace(" ", "%20");
		end = dateFormat.format(endDate).replace(":", "%3A")
				.replace(" ", "%20");
		
		// Must exist before the first `loadData`, because `loadData` shows it straight away.
		dialog = new ProgressDialog(this);
		timeSetDialog = new ExceptionInfoTimeSetDialog(this);
		timeSetDialog.setOnDateSelectedChangeListener(new ExceptionInfoTimeSetDialog.OnDateSelectedChangeListener() {
			
			@Override
			public void onDateSelected(String starttime, String endtime) {
				start = starttime;
				end = endtime;
				loadData();
			}
		});
		// First load, run once every field above is set.
		loadData();
	}
	

	/**
	 * Shows the progress dialog and builds the GET URL. It reads the whole response on a new
	 * thread, then parses and fills the list on the UI thread. Each path, whether success, parse
	 * failure or network failure, ends by dismissing the dialog.
	 */
	private void loadData() {
		dialog.show();
		AsyncHttpClientAdapter adapter = new AsyncHttpClientAdapter();
		adapter.setTimeout(120);
		
		// /getGps/getAlarmServlet?userName=...&alarmStartTime=...&alarmEndTime=...
		String url = "http://" + SSConf.getServer() + ":" + SSConf.getPort()
				+ "/getGps/getAlarmServlet?userName="+Uri.encode(SSConf.getAccount())+"&alarmStartTime=" + start
				+ "&alarmEndTime=" + end;
		// A final copy, so the anonymous Runnable below can capture it.
		final String requestUrl = url;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 通过HttpUrlConnection 向网站发送请求，并得到响应码和响应流
				URL url;
				try {
					url = new URL(requestUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					// 得到网络返回的输入流
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuffer buffer = new StringBuffer();
					String textLine = null;
					// `readLine` drops line breaks, so the lines are joined with no separator.
					// That is harmless for JSON.
					while ((textLine = reader.readLine()) != null) {
						buffer.append(textLine);
					}

					final String result = buffer.toString();

					System.out.println("result = " + result);

					reader.close();
					conn.disconnect();

					// On an empty body, the division by zero throws ArithmeticException. This
					// jumps to the outer catch, which shows the failure message.
					if (TextUtils.isEmpty(result)) {
						// 网络连接失败
						@SuppressWarnings("unused")
						int a = 1 / 0;
					}

					// Views may only be touched on the UI thread, so parsing and adapter setup are
					// posted there.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d("", "网络连接success");
							JSONObject jsonObj;
							try {
								// A top-level value that is not a JSON object throws
								// ClassCastException here. The catch below handles it.
								jsonObj = (JSONObject) new JSONTokener(result)
										.nextValue();
								JSONArray jArray = jsonObj.optJSONArray("alarm");
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										ExceptionInfoActivity.this,
										R.layout.list_item_exception_info);
								// A missing or empty "alarm" array shows one "no alarm" entry
								// instead of a blank list.
								if (jArray != null && jArray.length() != 0) {
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject jo = jArray.optJSONObject(i);
										if (jo != null) {
											StringBuilder builder = new StringBuilder();
											String address = jo.optString("address");
											String alarmDateTime = jo.optString("alarmDateTime");
											String alarmName = jo.optString("alarmName");
											String cardCode = jo.optString("cardCode");
											// `optString` yields "" for absent keys, so absent
											// fields are skipped. An entry with only alarmName and
											// address becomes two lines.
											if (!TextUtils.isEmpty(alarmName)) {
												builder.append("报警类型: " + alarmName + "\n");
											}
											if (!TextUtils.isEmpty(alarmDateTime)) {
												builder.append("报警时间: " + alarmDateTime + "\n");
											}
											if (!TextUtils.isEmpty(cardCode)) {
												builder.append("设备名称 " + cardCode + "\n");
											}
											if (!TextUtils.isEmpty(address)) {
												builder.append("地址: " + address + "\n");
											}
											adapter.add(builder.toString());
										}
									}
									
								}else {
									adapter.add("没有报警信息");
								}
								lv.setAdapter(adapter);
							} catch (Exception e) {
								e.printStackTrace();
								// This catch already runs on the UI thread, so the post runs at
								// once, before the dismiss below.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ExceptionInfoActivity.this,
												R.layout.list_item_exception_info);
										adapter.add("网络连接失败");
										lv.setAdapter(adapter);
									}
								});
							}
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					// Catches connection and read errors and the forced divide-by-zero.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ExceptionInfoActivity.this,
									R.layout.list_item_exception_info);
							adapter.add("网络连接失败");
							lv.setAdapter(adapter);
							dialog.dismiss();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Inflates a two-item menu and shows it just below the tapped view. It is created focusable,
	 * so a tap outside closes it.
	 */
	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.warnning_popup, null);
		TextView tv = (TextView) contentView.findViewById(R.id.warnsetting);
		TextView tv2 = (TextView) contentView.findViewById(R.id.seltime);

		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false leaves every touch to normal popup handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Without a background drawable, PopupWindow does not close on outside touches on older
		// platform versions.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_toolbar));
		popupWindow.showAsDropDown(v);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the alarm settings screen and closes the popup.
				Intent i = new Intent(ExceptionInfoActivity.this,
						WarnningMsgSetting.class);
				ExceptionInfoActivity.this.startActivity(i);
				popupWindow.dismiss();
			}
		});
		
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's listener stores its strings and reloads, as set up in `onCreate`.
				timeSetDialog.show();
				popupWindow.dismiss();
			}
		});
	}
}
