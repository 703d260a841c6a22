/*
 * Shows the current account's vehicles as an expandable list grouped by the server's groups, with
 * all, online and offline filters and a name-prefix search, and opens follow-up screens for the
 * chosen car. onResume, or the refresh button, starts GetCarListThread, and its result comes back
 * through mHandler. A message with what 1 stores the JSON in CarData, refills the per-group
 * caches, updates the counters through compute() and rebuilds the list through ListGroupAndCar.
 * The filter buttons and the search box rebuild from the stored CarData, and ISONLINE and SEARCH
 * tell AddGroup which cached list to copy into carArray. The adapter reads groupArray and
 * carArray, which must stay index-aligned; m_caritem holds the chosen car for the action methods.
 */
package com.mc.caronline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.caronline.R;
import com.mc.caronline.activity.base.BaseActivity;
import com.mc.caronline.service.GetAlarmInfoService;
import com.mc.caronline.utils.CarItem;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.GetCarListThread;
import com.mc.caronline.utils.SGUtils;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.utils.WakeLockUtil;
import com.mc.caronline.view.TimeSetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ListActivity extends BaseActivity implements View.OnClickListener {
	// 定义全局CarItem引用
	public static CarItem m_caritem = null;
	private final String TAG = "ListActivity";
	private ExpandableListView carGroupList;
	private ProgressBar mLoading;
	/**
	 * Position of the last clicked child. The adapter compares it with each child to pick the
	 * selected flag; -1 means nothing is chosen.
	 */
	private Integer m_curchildpos = -1;
	private Integer m_curgrouppos = -1;
	private TextView mTitle, freshening;
	private Context mContext = null;
	private GetCarListThread mThread = null;
	/**
	 * Account whose list was last loaded. onResume fetches again only when SSConf.getAccount()
	 * differs from it.
	 */
	public String m_username = "";
	/**
	 * groupArray and carArray run in parallel: index i holds a group's name and the cars shown
	 * under it. The adapter reads both.
	 */
	private List<String> groupArray;
	private List<List<CarItem>> carArray;
	private CarGroupListViewaAdapter adapter;
	private ImageButton mBtnBack;
	private boolean mStop;
	/**
	 * Comma-joined IMEIs and names of every displayed car, built at the end of ListGroupAndCar and
	 * passed to TrackingActivity.
	 */
	private String mImeis = null, mNames = null;
	public static Activity instance = null;
	/**
	 * Last successful server response. Filter and search rebuilds reuse it without fetching again;
	 * while it is null, ListGroupAndCar does nothing.
	 */
	public JSONObject CarData;
	RelativeLayout all_car, online_car, offine_car;

	public final static String ONLINE = "在线";
	public final static String UNONLINE = "离线";
	TextView all_car_num, online_car_num, offine_car_num;

	/**
	 * Created with no Looper argument while the activity is built, so it runs on the main thread
	 * and may touch views. Every message hides the loading bar. What 1 carries the response JSON
	 * and what 9 reports a network error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				JSONObject data = (JSONObject) msg.obj;
				try {
					// A ret of zero or below counts as success. Any other value leaves the
					// previous data and list in place.
					if (data.getInt("ret") <= 0) {
						//获取到所有车辆
						CarData = data;
						// A new load from the server caches its lists afresh.
						isLoad = true;
						// The caches are emptied before the rebuild so that AddGroup, with isLoad
						// true, appends each group's lists at the same index the group has in this
						// response.
						allCars.clear();
						onlineCars.clear();
						offineCars.clear();
						compute();
						ListGroupAndCar(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 9:
				Toast.makeText(ListActivity.this, "获取车辆列表信息错误，请检查网络连接！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True while the next ListGroupAndCar pass must fill allCars, onlineCars and offineCars.
	 * ListGroupAndCar sets it to false, so later filter rebuilds read the cache.
	 */
	boolean isLoad = true;
	/**
	 * Filter chosen by the buttons: ONLINE, UNONLINE, or any other value for all cars. It starts
	 * empty, which shows all cars.
	 */
	public String ISONLINE = "";
	/**
	 * Equal to the search literal, it turns on prefix filtering by SEARCH_CHAR. ListGroupAndCar
	 * resets it after each pass, so the text watcher sets it again before every rebuild.
	 */
	public String SEARCH = "";
	public String SEARCH_CHAR = "";
	/**
	 * Per-group caches filled on a server load. Index i of each matches group i of the response.
	 */
	List<List<CarItem>> allCars;
	List<List<CarItem>> onlineCars;
	List<List<CarItem>> offineCars;
	EditText et_input_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		mContext = this;
		instance = this;
		// 头部标题
		mTitle = (TextView) findViewById(R.id.header_title);
		mTitle.setText(getString(R.string.string_list_title));
		freshening = (TextView) findViewById(R.id.freshening);
		freshening.setOnClickListener(this);
		freshening.setVisibility(View.VISIBLE);
		mBtnBack = (ImageButton) findViewById(R.id.header_btn_back);
		mBtnBack.setVisibility(View.GONE);
		all_car = (RelativeLayout) findViewById(R.id.all_car);
		online_car = (RelativeLayout) findViewById(R.id.online_car);
		offine_car = (RelativeLayout) findViewById(R.id.offine_car);
		offine_car.setOnClickListener(this);
		online_car.setOnClickListener(this);
		all_car.setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.duochejiankong).setOnClickListener(this);
		findViewById(R.id.btn_fence).setOnClickListener(this);
		findViewById(R.id.btn_history).setOnClickListener(this);

		all_car_num = (TextView) findViewById(R.id.all_car_num);
		online_car_num = (TextView) findViewById(R.id.online_car_num);
		offine_car_num = (TextView) findViewById(R.id.offine_car_num);

		et_input_search = (EditText) findViewById(R.id.et_input_search);

		et_input_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box shows the current filter without a search. Any other text
				// becomes the prefix. Both paths rebuild from CarData, so nothing happens before
				// the first load.
				if (et_input_search.length() == 0) {
					SEARCH = "";
					ListGroupAndCar(CarData);
				} else {
					SEARCH_CHAR = et_input_search.getText().toString();
					SEARCH = "搜索";
					ListGroupAndCar(CarData);
				}
			}
		});

		// 加载进度
		mLoading = (ProgressBar) findViewById(R.id.loading);

		carGroupList = (ExpandableListView) findViewById(R.id.expandableListView1);
		carGroupList.setGroupIndicator(null);// 去掉默认带的箭头
		carGroupList.setVerticalScrollBarEnabled(false);// 隐藏滚动条
		carGroupList.setCacheColorHint(0);
		groupArray = new ArrayList<String>();
		carArray = new ArrayList<List<CarItem>>();
		allCars = new ArrayList<List<CarItem>>();
		onlineCars = new ArrayList<List<CarItem>>();
		offineCars = new ArrayList<List<CarItem>>();
		adapter = new CarGroupListViewaAdapter(this);
		carGroupList.setAdapter(adapter);
		carGroupList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Clicking a group header drops the selection. Returning false lets the
						// list still expand or collapse the group.
						m_caritem = null;
						return false;
					}
				});
		carGroupList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						v.setSelected(true);
						m_curgrouppos = groupPosition;
						m_curchildpos = childPosition;
						// getChild returns null for a position out of range, and Tracking then
						// only shows a toast. Returning true consumes the click.
						m_caritem = (CarItem) adapter.getChild(groupPosition,
								childPosition);
						Tracking();
						return true;
					}
				});
		mStop = false;
		mLoading.setVisibility(View.VISIBLE);

		// 获取wakeLock锁并启动报警信息服务
		WakeLockUtil.lockPartial(this);
		Intent sservice = new Intent(this, GetAlarmInfoService.class);
		startService(sservice);
	}

	/**
	 * Counts every car in every group, taking status code 3 as offline and any other code as
	 * online, and writes the three totals. Example: groups with 2 and 3 cars, one of them code 3,
	 * give all 5, online 4 and offline 1. An empty data array shows a toast and leaves the
	 * counters unchanged. On a JSONException, the totals counted so far are still written.
	 */
	public void compute() {
		int all = 0;
		int online = 0;
		int offine = 0;
		try {
			JSONArray jsonArray = CarData.getJSONArray("data");
			if (jsonArray.length() == 0) {
				Toast.makeText(ListActivity.this, "返回数据为空！",
						Toast.LENGTH_SHORT).show();
				mLoading.setVisibility(View.GONE);
				return;
			}
			String status;
			JSONObject jo;
			JSONArray childArray;
			JSONObject to;
			for (int i = 0; i < jsonArray.length(); i++) {
				jo = (JSONObject) jsonArray.get(i);
				childArray = jo.getJSONArray("cars");
				for (int j = 0; j < childArray.length(); j++) {
					to = (JSONObject) childArray.get(j);
					all = all + 1;
					status = to.getString("device_info");
					if (DomainUtil.getInstance().getStatusCode(status) == 3) {
						offine = offine + 1;
					} else {
					online = online + 1;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		all_car_num.setText(all + "");
		online_car_num.setText(online + "");
		offine_car_num.setText(offine + "");

	}

	/**
	 * Only the displayed lists are cleared. allCars, onlineCars and offineCars keep what was
	 * cached on the last load from the server.
	 */
	private void clearGroupAndCar() {
		carArray.clear();
		groupArray.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the displayed lists from a response. Each car is either merged into a car already
	 * listed or collected for its group. AddGroup then fills that group's cached and displayed
	 * lists, and the IMEI and name strings are rebuilt at the end. A null argument does nothing.
	 */
	private void ListGroupAndCar(JSONObject data) {
		if (data != null) {
			clearGroupAndCar();
			try {
				JSONArray jsonArray = data.getJSONArray("data");
				if (jsonArray.length() == 0) {
					Toast.makeText(ListActivity.this, "返回数据为空！",
							Toast.LENGTH_SHORT).show();
					mLoading.setVisibility(View.GONE);
					return;
				}
				JSONObject jo;
				List<CarItem> child;
				JSONArray childArray;
				JSONObject to;
				String carimei, renewDate;
				for (int i = 0; i < jsonArray.length(); i++) {
					jo = (JSONObject) jsonArray.get(i);

					child = new ArrayList<CarItem>();

					childArray = jo.getJSONArray("cars");
					for (int j = 0; j < childArray.length(); j++) {
						to = (JSONObject) childArray.get(j);
						// The IMEI is required, and a JSONException here ends the pass. A missing
						// renewDate becomes an empty string instead.
						carimei = to.getString("imei");
						try {
							renewDate = to.getString("renewDate");
						} catch (JSONException e) {
							renewDate = "";
						}

						// 判断该车是否存在
						int[] pos = GetCarPositionById(carimei);
						if (pos[0] > -1 && pos[1] > -1) {
							CarItem item = carArray.get(pos[0]).get(pos[1]);
							item.name = to.getString("name");
							item.status = to
									.getString("device_info");
							carArray.get(pos[0]).set(pos[1], item);

						} else {
							child.add(new CarItem(to
									.getString("name"), to
									.getString("imei"), to
									.getString("device_info"),
									"暂无车牌号", renewDate));

						}
					}
					// 判断该组是否存在
					int grouppos = GetGroupPositionByName(jo
							.getString("groupname"));
					// A match means the group name repeats in the response. The later group's list
					// replaces the displayed one, groupArray gains no entry, and the caches are
					// left alone.
					if (grouppos > -1) {
						carArray.set(grouppos, child);

					} else {
						// i is the group's index in the response. AddGroup uses it to index the
						// cached per-group lists, so it must stay below the number of groups
						// cached on the last load from the server.
						AddGroup(jo.getString("groupname"),
								child, i);

					}

					// Runs after every group, so the first group is expanded as soon as one
					// exists.
					carGroupList.refreshDrawableState();
					if (groupArray.size() > 0) {
						// 展开第一项
						carGroupList.expandGroup(0);
					}
				}

				// Later filter and search rebuilds reuse the caches, and the search flag must be
				// set again by the text watcher.
				isLoad = false;
				SEARCH = "";
				// 将所有车辆的IMEI号和名称用逗号拼接起来
				List<CarItem> items;
				CarItem item;
				mImeis = "";
				mNames = "";
				// Joins only the displayed cars, so the active filter applies. Example: cars A
				// with IMEI 1 and B with IMEI 2 give "1,2" and "A,B".
				for (int i = 0; i < carArray.size(); i++) {
					items = carArray.get(i);
					for (int j = 0; j < items.size(); j++) {
						item = items.get(j);
						if (mImeis.length() > 0) {
							mImeis += ",";
							mNames += ",";

						}
						mImeis += item.getImei();
						mNames += item.name;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends a car to the displayed list of the named group. An unknown group name does nothing.
	 */
	private void AddCar(String groupname, String carname, String id,
			String status, String renewDate) {
		int index = GetGroupPositionByName(groupname);
		if (index > -1) {
			List<CarItem> child = carArray.get(index);
			child.add(new CarItem(carname, id, status, "暂无车牌号", renewDate));
		}
	}

	/**
	 * Linear scan that returns the first group with an equal name, or -1.
	 */
	private int GetGroupPositionByName(String groupname) {
		for (int i = 0; i < groupArray.size(); i++) {
			if (groupArray.get(i).equals(groupname)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns {group, index} of the first displayed car with an equal IMEI, or {-1, -1} when none
	 * is found.
	 */
	private int[] GetCarPositionById(String carid) {
		int[] ret = new int[] { -1, -1 };
		List<CarItem> child;
		CarItem item;
		for (int i = 0; i < carArray.size(); i++) {
			child = carArray.get(i);
			for (int j = 0; j < child.size(); j++) {
				item = child.get(j);
				if (item.getImei().equals(carid)) {
					ret[0] = i;
					ret[1] = j;
					return ret;
				}
			}
		}
		return ret;

	}

	/**
	 * Appends one group to both display lists. While isLoad is true, the raw list is cached and
	 * also split into online and offline lists at the same index. ISONLINE picks the cached list to
	 * show: ONLINE, UNONLINE, or any other value for all cars.
	 */
	public void AddGroup(String groupName, List<CarItem> mCarArray,
			int count) {

		groupArray.add(groupName);

		// Caching happens only while isLoad is true. Otherwise count indexes caches built on an
		// earlier load.
		if (isLoad) {
			allCars.add(mCarArray);
			fenzu(mCarArray);
		}
		// Each branch adds either the cached list object itself, not a copy, or a new list that
		// holds only the names beginning with SEARCH_CHAR.
		if (ISONLINE.equals(ONLINE)) {
			if (SEARCH.equals("搜索")) {

				// Case-sensitive prefix match, character by character. Example: with SEARCH_CHAR
				// "ab", "abc" is kept, "ax" fails at the second character, and "a" fails because
				// it is shorter than the prefix.
				List<CarItem> temp_search = new ArrayList<CarItem>();
				for (int j = 0; j < onlineCars.get(count).size(); j++) {
					boolean is = true;
					char[] ch = onlineCars.get(count).get(j).getName()
							.toCharArray();
					char[] ch2 = SEARCH_CHAR.toCharArray();
					for (int i = 0; i < ch2.length; i++) {
						if (ch2.length > ch.length) {
							is = false;
						} else {
							if (ch2[i] == ch[i]) {
								
							}else {
								is = false;
							}

						}

					}
					if (is) {
						temp_search.add(onlineCars.get(count).get(j));
					}
				}
				carArray.add(temp_search);
			} else {
				carArray.add(onlineCars.get(count));
			}

		} else if (ISONLINE.equals(UNONLINE)) {
			if (SEARCH.equals("搜索")) {

				List<CarItem> temp_search = new ArrayList<CarItem>();
				for (int j = 0; j < offineCars.get(count).size(); j++) {
					boolean is = true;
					char[] ch = offineCars.get(count).get(j).getName()
							.toCharArray();
					char[] ch2 = SEARCH_CHAR.toCharArray();
					for (int i = 0; i < ch2.length; i++) {
						if (ch2.length > ch.length) {
							is = false;
						} else {
							if (ch2[i] == ch[i]) {
								
							}else {
								is = false;
							}

						}

					}
					if (is) {
						temp_search.add(offineCars.get(count).get(j));
					}
				}
				carArray.add(temp_search);
			} else {
				carArray.add(offineCars.get(count));
			}

		} else {
			if (SEARCH.equals("搜索")) {

				List<CarItem> temp_search = new ArrayList<CarItem>();
				for (int j = 0; j < allCars.get(count).size(); j++) {
					char[] ch = allCars.get(count).get(j).getName()
							.toCharArray();
					char[] ch2 = SEARCH_CHAR.toCharArray();
					boolean is = true;
					for (int i = 0; i < ch2.length; i++) {
						if (ch2.length > ch.length) {
							is = false;
						} else {
							if (ch2[i] == ch[i]) {
								
							}else {
								is = false;
							}
						}

					}
					if (is) {
						temp_search.add(allCars.get(count).get(j));
					}
				}
				carArray.add(temp_search);
			} else {
				carArray.add(allCars.get(count));
			}
		}

	}

	/**
	 * Splits one group into an online list and an offline list and appends both, so they sit at
	 * the same index as in allCars. Status code 3 counts as offline, the same rule as compute().
	 */
	public void fenzu(List<CarItem> mCarArray) {

		List<CarItem> temp = new ArrayList<CarItem>();
		List<CarItem> offine = new ArrayList<CarItem>();
		for (int j = 0; j < mCarArray.size(); j++) {
			// The same status-code rule as compute(), so the list sizes agree with the counters
			// from the same load.
			if (DomainUtil.getInstance().getStatusCode(mCarArray.get(j).getStatus()) == 3) {
				offine.add(mCarArray.get(j));

			} else {
				temp.add(mCarArray.get(j));
			}
		}
		onlineCars.add(temp);
		offineCars.add(offine);
	}

	// 退出的时候提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity. It asks for confirmation, and "yes" ends the whole
		// process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mContext).setTitle("操作确认")
					.setMessage("确定退出应用程序吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 结束此进程
							System.exit(0);
						}
					}).setNegativeButton("否",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Needs a chosen car. FLAG_ACTIVITY_CLEAR_TOP reuses an OtherActivity already in the task,
	 * clearing the screens above it.
	 */
	private void Setting() {
		if (m_caritem == null) {
			Toast.makeText(ListActivity.this, "请选择一个车辆", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(this, OtherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		System.out.println("m_caritem: " + m_caritem);
		intent.putExtra("imei", m_caritem.getImei());
		intent.putExtra("name", m_caritem.name);
		startActivity(intent);
	}

	/**
	 * Unlike the other actions, this works with no car chosen: it sends every displayed car and an
	 * empty imei.
	 */
	private void Monitor() {
		List<CarItem> items;
		CarItem item;
		String imeis = "";
		String names = "";
		for (int i = 0; i < carArray.size(); i++) {
			items = carArray.get(i);
			for (int j = 0; j < items.size(); j++) {
				item = items.get(j);
				imeis += item.getImei() + ",";
				names += item.name + ",";
			}
		}
		// Drops the trailing comma: "1,2," becomes "1,2". With no cars both strings stay empty.
		if (imeis.length() > 0) {
			imeis = imeis.substring(0, imeis.length() - 1);
			names = names.substring(0, names.length() - 1);
		}
		Intent intent = new Intent(this, MonitorActivity.class);
		intent.putExtra("imeis", imeis);
		intent.putExtra("names", names);
		if (m_caritem != null) {
			intent.putExtra("imei", m_caritem.getImei());
		} else {
			intent.putExtra("imei", "");
		}
		startActivity(intent);
	}

	private void Fence() {
		if (m_caritem == null) {
			Toast.makeText(ListActivity.this, "请选择一个车辆", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(this, FenceActivity.class);
		intent.putExtra("imei", m_caritem.getImei());
		intent.putExtra("name", m_caritem.name);
		startActivity(intent);
	}

	/**
	 * Needs a chosen car. TimeSetDialog receives the car to pick a time range for.
	 */
	private void History() {
		if (m_caritem == null) {
			Toast.makeText(ListActivity.this, "请选择一个车辆", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Dialog dialog = new TimeSetDialog(this, m_caritem);
		dialog.setTitle("时间选择");
		dialog.show();
	}

	/**
	 * Also reached from a child click. It passes the chosen car plus the joined strings of all
	 * displayed cars.
	 */
	private void Tracking() {
		if (m_caritem == null) {
			Toast.makeText(ListActivity.this, "请选择一个车辆", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(this, TrackingActivity.class);
		intent.putExtra("m_caritem", m_caritem);
		intent.putExtra("mImeis", mImeis);
		intent.putExtra("mNames", mNames);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		mStop = true;
		Log.d(TAG, "onDestroy1");
		// 释放wakeLock锁
		WakeLockUtil.releasePartial();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Fetches again only when the logged-in account changed. The list is cleared at once, and
		// the result arrives later through mHandler.
		if (!m_username.equals(SSConf.getAccount())) {
			mLoading.setVisibility(View.VISIBLE);
			m_username = SSConf.getAccount();

			// 清空列表
			clearGroupAndCar();
			// 加载数据
			mThread = new GetCarListThread(this, mHandler,
					"GetCarListThread");
			mThread.start();
			if (groupArray.size() > 0) {
				Log.d(TAG, "group size is not 0");
			}
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Reads the outer groupArray and carArray directly, so any change to them must be followed by
	 * notifyDataSetChanged, as clearGroupAndCar does.
	 */
	class CarGroupListViewaAdapter extends BaseExpandableListAdapter {
		private Activity activity;
		private LayoutInflater mInflater;
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		public CarGroupListViewaAdapter(Activity a) {
			activity = a;
			mInflater = a.getLayoutInflater();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null instead of throwing for a position past either list.
			if (groupPosition < groupArray.size()
					&& childPosition < carArray.get(groupPosition).size()) {
				return carArray.get(groupPosition).get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// The selected flag compares positions, not items, so after a rebuild it follows
			// whatever car now sits at the stored position.
			if (groupPosition < carArray.size()
					&& childPosition < carArray.get(groupPosition).size()) {
				CarItem caritem = carArray.get(groupPosition).get(childPosition);
				if (m_curgrouppos == groupPosition
						&& m_curchildpos == childPosition) {
					return getChildGenericView(caritem, true);
				} else {
					return getChildGenericView(caritem, false);
				}
			} else {
				return null;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Requires carArray to have an entry for every index of groupArray.
			return carArray.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int position) {
			return ListActivity.this.groupArray.get(position);
		}

		@Override
		public int getGroupCount() {
			return ListActivity.this.groupArray.size();
		}

		@Override
		public long getGroupId(int position) {
			return position;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = ListActivity.this.groupArray.get(groupPosition);
			if (isExpanded) {
				return getGenericView(string, true, true,
						this.getChildrenCount(groupPosition));
			} else {
				return getGenericView(string, true, false,
						this.getChildrenCount(groupPosition));
			}
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		private View getGenericView(String string, boolean isgroup,
				boolean isExpand, int count) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = mInflater.inflate(R.layout.car_group_item, null);

			TextView textView = (TextView) view.findViewById(R.id.tv_name);
			TextView textView2 = (TextView) view.findViewById(R.id.tv_num);
			textView.setText(string);
			// An empty group shows "(-)" instead of "(0)".
			if (count == 0) {
				textView2.setText("(-)");
			} else {
				textView2.setText("(" + count + ")");
			}
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			if (isExpand) {
				iv.setImageResource(R.drawable.icon_down);
			} else {
				iv.setImageResource(R.drawable.icon_up);
			}
			return view;
		}

		private View getChildGenericView(CarItem caritem, boolean isselected) {

			View view = mInflater.inflate(R.layout.layout_carlist, null);
			TextView textView = (TextView) view.findViewById(R.id.carinfo);
			textView.setText(caritem.name);
			textView.getPaint().setFakeBoldText(true);
			ImageView img = (ImageView) view.findViewById(R.id.iv_icon);
			int status_code = DomainUtil.getInstance().getStatusCode(
					caritem.status);
			// The status code indexes both SGUtils arrays, so it must stay within their length.
			img.setImageResource(SGUtils.mStatus[status_code]);
			TextView info = (TextView) view.findViewById(R.id.carstatus);
			info.setText(SGUtils.mStatusInfo[status_code]);
			TextView no = (TextView) view.findViewById(R.id.carnum);
			// An empty or null renew time shows a fixed label instead of a date.
			if (TextUtils.isEmpty(caritem.getRenewTime())) {
				no.setText("未过期");
			} else {
				no.setText(caritem.getRenewTime());
			}
			if (isselected) {
				Log.d(TAG, "selected");
			} else {
				Log.d(TAG, "not selected");

			}
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the box first fires afterTextChanged, which already rebuilds with the old
		// filter. The value set here matches neither ONLINE nor UNONLINE, so the next rebuild
		// shows all cars.
		case R.id.all_car:
			et_input_search.setText("");
			ISONLINE = "搜索";
			ListGroupAndCar(CarData);

			break;
		case R.id.freshening:
			// A press is ignored while the loading bar is visible, so two fetches cannot run at
			// once from this button.
			if (mLoading.getVisibility() == View.VISIBLE) {

			} else {
				mLoading.setVisibility(View.VISIBLE);
				// Stored so that the next onResume sees the same account and does not fetch again.
				m_username = SSConf.getAccount();

				// 清空列表
				clearGroupAndCar();
				// 加载数据
				mThread = new GetCarListThread(this, mHandler,
						"GetCarListThread");
				mThread.start();
				if (groupArray.size() > 0) {
					Log.d(TAG, "group size is not 0");

				}
			}

			break;
		case R.id.online_car:
			et_input_search.setText("");
			ISONLINE = ONLINE;
			ListGroupAndCar(CarData);
			break;
		case R.id.offine_car:
			et_input_search.setText("");
			ISONLINE = UNONLINE;
			ListGroupAndCar(CarData);

			break;
		case R.id.btn_more:
			Setting();
			break;
		case R.id.duochejiankong:
			Monitor();
			break;
		case R.id.btn_fence:
			Fence();
			break;
		case R.id.btn_history:
			History();
			break;

		default:
			break;
		}

	}

}
