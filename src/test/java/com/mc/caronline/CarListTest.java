/*
 * Drives the car list screen against the test server: grouping and counters, the all, online and
 * offline tabs, name search, refresh, and the exit prompt. It also covers the screens opened from
 * the list: tracking one car with its navigation, diagnosis and detail intents, the menu and fence
 * screens, and the multi-car map. openList fills the list field, and every helper that reads the
 * screen uses that field, so each test calls openList first. tapFirstCar also chooses a car, and
 * the menu and fence buttons depend on that choice. Map markers are read by reflection from
 * BaiduMap's private overlay list.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.activity.DetailActivity;
import com.mc.caronline.activity.FenceActivity;
import com.mc.caronline.activity.ListActivity;
import com.mc.caronline.activity.MonitorActivity;
import com.mc.caronline.activity.OtherActivity;
import com.mc.caronline.activity.RoutePlanActivity;
import com.mc.caronline.activity.TrackingActivity;
import com.mc.caronline.activity.ZhenduanActivity;
import com.mc.caronline.utils.CarItem;
import com.mc.caronline.utils.DomainUtil;
import com.mc.caronline.utils.SSConf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import trackerstub.TrackerServer;

/** The car list, tracking one car and monitoring all cars. */
public class CarListTest extends AppRun {

	/**
	 * Set by openList; groups, shown, counts, text and tapFirstCar all read it.
	 */
	private ListActivity list;

	/** The list as the login starts it, once the server's cars are shown. */
	private ListActivity openList() {
		// As in a fresh process: no car chosen yet.
		ListActivity.m_caritem = null;
		// setup() runs create, start and resume. The cars arrive later from a worker thread, which
		// is why the wait follows.
		list = Robolectric.buildActivity(ListActivity.class, new Intent(app, ListActivity.class)).setup().get();
		// The list counts as loaded once the adapter has at least one group.
		waitFor("car list", () -> groups().getGroupCount() > 0);
		return list;
	}

	private ExpandableListAdapter groups() {
		// The adapter reflects the current tab and search text, so shown() prints only what is
		// visible.
		return ((ExpandableListView) list.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
	}

	/** The names shown, group by group, e.g. "默认分组:粤B12345,粤B67890|车队二:". */
	private String shown() {
		StringBuilder s = new StringBuilder();
		ExpandableListAdapter a = groups();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group name is followed by ':' even when it has no cars, so a group filtered to
			// nothing still prints, e.g. "车队二:".
			s.append(g > 0 ? "|" : "").append(a.getGroup(g)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// The children are CarItem objects, and only their names are printed.
				s.append(c > 0 ? "," : "").append(((CarItem) a.getChild(g, c)).getName());
			}
		}
		return s.toString();
	}

	private String counts() {
		// Totals in the order all/online/offline, e.g. "3/2/1" for three cars with two online.
		return text(R.id.all_car_num) + "/" + text(R.id.online_car_num) + "/" + text(R.id.offine_car_num);
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** Taps the first car of the first group, as the user does, and returns the Intent it sends. */
	private Intent tapFirstCar() {
		ExpandableListView view = list.findViewById(R.id.expandableListView1);
		// Without measure and layout the ListView has no child views, and getChildAt(1) would
		// return null.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		// Flat position 0 is the expanded first group, 1 its first car.
		view.performItemClick(view.getChildAt(1), 1, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	/** The markers on a stand-in map by position; the stand-in keeps its overlays to itself. */
	@SuppressWarnings("unchecked")
	private static List<Marker> markers(MapView map) {
		List<Marker> markers = new ArrayList<Marker>();
		try {
			// The overlay list is a private field, so a change to its name surfaces as the
			// RuntimeException below.
			Field f = BaiduMap.class.getDeclaredField("mOverlays");
			f.setAccessible(true);
			// Iterates over a copy, so overlays added by a map callback during the loop cannot
			// disturb it.
			for (Object o : new ArrayList<Object>((List<Object>) f.get(map.getMap()))) {
				// Only Marker overlays are kept; other overlay types are skipped.
				if (o instanceof Marker) {
					markers.add((Marker) o);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return markers;
	}

	private static void assertAt(double lat, double lng, LatLng p) {
		// A 1e-9 tolerance amounts to an exact match for coordinates given to four decimals.
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	@Test
	public void listShowsServerCarsAndTapOpensTracking() {
		openList();
		// The server's group order and car order must be kept, and the group with no online filter
		// shows all three cars.
		assertEquals("默认分组:粤B12345,粤B67890|车队二:粤C11111", shown());
		// Three cars in all: two online and one offline.
		assertEquals("3/2/1", counts());
		Intent tracking = tapFirstCar();
		assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
		// The tapped car travels to tracking as a Serializable extra named "m_caritem".
		CarItem car = (CarItem) tracking.getSerializableExtra("m_caritem");
		assertEquals("868120000000001", car.getImei());
		assertEquals("粤B12345", car.getName());
	}

	/** Counters and tabs call only status code 3 offline, so a "QINF" (欠费) car is online in both. */
	@Test
	public void countersAndTabsSortStatuses() throws Exception {
		// The test data is copied into a temporary file with two extra cars, so the shared data
		// file stays unchanged.
		File data = File.createTempFile("tracker", ".tsv");
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File("stubs/tracker-data.tsv").toPath()));
		// One extra car has status "QINF" and the other has status 3, both in the second group.
		lines.add("car\tdemo\t车队二\t粤D00001\t868120000000009\tQINF\t\t2027-01-01\t关\t0%\t\tT0009\t赵六\t13800000009");
		lines.add("car\tdemo\t车队二\t粤D00002\t868120000000010\t3\t\t2027-01-01\t关\t0%\t\tT0010\t赵六\t13800000009");
		Files.write(data.toPath(), lines, StandardCharsets.UTF_8);
		// The server reads its data from this path on reset, so the reset below loads the extended
		// copy.
		System.setProperty("tracker.data", data.getPath());
		try {
			TrackerServer.reset();
			openList();
		} finally {
			System.clearProperty("tracker.data");
			TrackerServer.reset();
			data.delete();
		}
		// Five cars: the two old online ones plus the QINF one make 3 online, and the old offline
		// one plus the status-3 one make 2 offline.
		assertEquals("5/3/2", counts());
		list.findViewById(R.id.online_car).performClick();
		// The online tab keeps the QINF car, the same way the counter does.
		assertEquals("默认分组:粤B12345|车队二:粤C11111,粤D00001", shown());
		list.findViewById(R.id.offine_car).performClick();
		assertEquals("默认分组:粤B67890|车队二:粤D00002", shown());
		list.findViewById(R.id.all_car).performClick();
		assertEquals("默认分组:粤B12345,粤B67890|车队二:粤C11111,粤D00001,粤D00002", shown());
		// Changing tabs filters the list but never changes the counters.
		assertEquals("5/3/2", counts());
	}

	/** Search keeps the cars whose name starts with the text, case-sensitively, within the tab. */
	@Test
	public void searchMatchesNamePrefix() {
		openList();
		EditText search = list.findViewById(R.id.et_input_search);
		// Order does not matter: each case replaces the whole search text and is checked on its
		// own.
		Map<String, String> cases = new HashMap<String, String>();
		cases.put("粤B", "默认分组:粤B12345,粤B67890|车队二:");
		cases.put("粤B6", "默认分组:粤B67890|车队二:");
		cases.put("粤C11111", "默认分组:|车队二:粤C11111");
		// A lower-case letter finds nothing, which shows that matching is case-sensitive.
		cases.put("粤b", "默认分组:|车队二:");
		// Text found inside a name but not at its start does not match.
		cases.put("B1", "默认分组:|车队二:");
		// Text longer than every name matches nothing.
		cases.put("粤C111112", "默认分组:|车队二:");
		for (Map.Entry<String, String> c : cases.entrySet()) {
			search.setText(c.getKey());
			// The search text is the assertion message, so a failure names its case.
			assertEquals(c.getKey(), c.getValue(), shown());
		}
		// Clearing the search brings back every car in the current tab.
		search.setText("");
		assertEquals("默认分组:粤B12345,粤B67890|车队二:粤C11111", shown());

		// Search works within the chosen tab: on the offline tab only the offline car starting
		// with the text remains.
		list.findViewById(R.id.offine_car).performClick();
		search.setText("粤B");
		assertEquals("默认分组:粤B67890|车队二:", shown());
	}

	/** A refresh loads the list again from the server: a car renamed there shows its new name. */
	@Test
	public void refreshShowsServerChanges() {
		openList();
		final boolean[] renamed = { false };
		// Renames the car on the server directly, without the list knowing, so only a reload can
		// show the new name.
		DomainUtil.getInstance().updateTerminal(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 1 is the success message; the handler runs on the main looper, which
				// waitFor keeps idling.
				renamed[0] = msg.what == 1;
			}
		}, 1, 2, "868120000000003", "粤C22222");
		waitFor("rename", () -> renamed[0]);
		list.findViewById(R.id.freshening).performClick();
		// The spinner appears at once, and the reload finishes on a worker thread.
		assertEquals(View.VISIBLE, list.findViewById(R.id.loading).getVisibility());
		// The spinner hiding again marks the reload as done.
		waitFor("reload", () -> list.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals("默认分组:粤B12345,粤B67890|车队二:粤C22222", shown());
		assertEquals("3/2/1", counts());
		// a refresh that fails hides the spinner, so the next one can start
		SSConf.setPort(1);
		list.findViewById(R.id.freshening).performClick();
		waitFor("failure", () -> list.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	/** Back asks before leaving; 否 stays (是 would end the process). */
	@Test
	public void backAsksBeforeLeaving() {
		openList();
		// A single ACTION_DOWN of the back key is enough to open the prompt.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定退出应用程序吗？", shadowOf(ask).getMessage().toString());
		// The negative button is 否, which only closes the prompt.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void trackingShowsCarAndOpensNavigationDiagnosisDetails() {
		openList();
		// Built from the Intent the list sent, so tracking receives the car exactly as the list
		// passes it on.
		ActivityController<TrackingActivity> screen = Robolectric.buildActivity(TrackingActivity.class, tapFirstCar()).setup();
		TrackingActivity tracking = screen.get();
		MapView map = tracking.findViewById(R.id.trackbmapsView);
		// Position and address come back asynchronously, so the test waits for exactly one marker.
		waitFor("marker", () -> markers(map).size() == 1);
		assertAt(22.5431, 114.0579, markers(map).get(0).getPosition());
		// The map camera is centred on the car as well as marked.
		assertAt(22.5431, 114.0579, map.getMap().getMapStatus().target);
		waitFor("address", () -> "深圳市南山区科技园".equals(
				((TextView) tracking.findViewById(R.id.tv_eacar_location)).getText().toString()));

		// Navigation must carry the car's coordinates as carlat and carlng.
		tracking.findViewById(R.id.daohang).performClick();
		Intent route = shadowOf(tracking).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(22.5431, route.getDoubleExtra("carlat", 0), 1e-9);
		assertEquals(114.0579, route.getDoubleExtra("carlng", 0), 1e-9);

		// Diagnosis receives the whole CarItem under "carItem", with its SIM and renewal fields
		// filled in.
		tracking.findViewById(R.id.btn_zd).performClick();
		Intent zhenduan = shadowOf(tracking).getNextStartedActivity();
		assertEquals(ZhenduanActivity.class.getName(), zhenduan.getComponent().getClassName());
		CarItem car = (CarItem) zhenduan.getSerializableExtra("carItem");
		assertEquals("1064812345678", car.getSimCard());
		assertEquals("2027-06-30", car.getRenewTime());

		// The detail screen gets plain string extras, including the address fetched above and the
		// car's remark and driver contact.
		tracking.findViewById(R.id.ecar_detail).performClick();
		Intent detail = shadowOf(tracking).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("粤B12345", detail.getStringExtra("name"));
		assertEquals("868120000000001", detail.getStringExtra("imei"));
		assertEquals("深圳市南山区科技园", detail.getStringExtra("address"));
		assertEquals("公司用车", detail.getStringExtra("remark"));
		assertEquals("张三", detail.getStringExtra("carName"));
		assertEquals("13800000001", detail.getStringExtra("carPhone"));
		// Ends the activity's lifecycle, so the tracking screen does not outlive the test.
		screen.destroy();
	}

	/** The menu and fence buttons want a chosen car, and open its screens. */
	@Test
	public void menuAndFenceButtonsOpenForChosenCar() {
		openList();
		// With no car chosen, the fence button only shows a toast and starts nothing.
		list.findViewById(R.id.btn_fence).performClick();
		assertEquals("请选择一个车辆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		// Tapping a car chooses it; the started tracking Intent is not needed here.
		tapFirstCar();
		// The menu screen receives only the chosen car's imei.
		list.findViewById(R.id.btn_more).performClick();
		Intent menu = shadowOf(list).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("868120000000001", menu.getStringExtra("imei"));
		list.findViewById(R.id.btn_fence).performClick();
		Intent fence = shadowOf(list).getNextStartedActivity();
		// The fence screen receives the car's imei and its name.
		assertEquals(FenceActivity.class.getName(), fence.getComponent().getClassName());
		assertEquals("868120000000001", fence.getStringExtra("imei"));
		assertEquals("粤B12345", fence.getStringExtra("name"));
	}

	@Test
	public void monitorMarksEveryCar() {
		openList();
		// The monitor screen is opened from the list and then built from the Intent it sent.
		list.findViewById(R.id.duochejiankong).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MonitorActivity> screen = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
		MonitorActivity monitor = screen.get();
		MapView map = monitor.findViewById(R.id.monitormapView);
		// One marker per car on the server: three in all.
		waitFor("markers", () -> markers(map).size() == 3);
		List<String> at = new ArrayList<String>();
		for (Marker m : markers(map)) {
			at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		// Sorted so the assertion does not depend on the order in which overlays were added.
		Collections.sort(at);
		assertEquals("[22.2707,113.5767, 22.5229,113.9443, 22.5431,114.0579]", at.toString());
		// No car chosen: the map centres on the first car.
		assertAt(22.5431, 114.0579, map.getMap().getMapStatus().target);
		screen.destroy();
	}
}
