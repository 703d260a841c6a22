/*
 * Tests history playback end to end with Robolectric. The first test goes from the car list to the
 * period dialog to HistoryActivity, where the route is drawn. It then checks zoom, the speed
 * choice, pause and resume, that only one playback loop runs, and the end dialog with the total
 * mileage. The second test covers a total under 1 km, a period with no points, and a refused
 * period. The helpers read the map's overlays by reflection and wait on wall-clock time, so the
 * playback thread's steps actually run.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.activity.HistoryActivity;
import com.mc.caronline.activity.ListActivity;
import com.mc.caronline.activity.TrackingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** History playback, from the car list through TimeSetDialog to HistoryActivity. */
public class HistoryTest extends AppRun {

	/** The overlays the map holds (the stand-in keeps them in a private list). */
	private static List<Overlay> overlays(MapView map) {
		// The private "mOverlays" list is copied while holding its own lock, so callers index a
		// snapshot rather than a list the playback may still be changing.
		List<Overlay> all = ReflectionHelpers.getField(map.getMap(), "mOverlays");
		synchronized (all) {
			return new ArrayList<Overlay>(all);
		}
	}

	/**
	 * Compares each coordinate within 1e-9 degrees instead of relying on exact LatLng equality.
	 */
	private static void assertAt(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	@Test
	public void listToTimeSetDialogToPlayback() {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ExpandableListView cars = list.findViewById(R.id.expandableListView1);
		// group 0 is expanded once loaded: flat position 1 is its first car, 粤B12345
		waitFor("car list", () -> cars.getChildCount() > 1);
		// Asserting the next started activity also removes it from the shadow's queue, so the
		// later getNextStartedActivity call returns the history intent, not this TrackingActivity
		// one.
		cars.performItemClick(cars.getChildAt(1), 1, cars.getItemIdAtPosition(1));
		assertEquals(TrackingActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.btn_history).performClick();
		Dialog times = ShadowDialog.getLatestDialog();
		((TextView) times.findViewById(R.id.edt_startdate)).setText("2026-12-01");
		((TextView) times.findViewById(R.id.edt_starttime)).setText("08:00");
		((TextView) times.findViewById(R.id.edt_endtime)).setText("08:10");
		// The dialog starts HistoryActivity from the list activity for 08:00 to 08:10 on the typed
		// date; the intent is read from the list's shadow.
		times.findViewById(R.id.btn_viewhistory).performClick();
		Intent sent = shadowOf(list).getNextStartedActivity();
		assertEquals("868120000000001", sent.getStringExtra("imei"));

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, sent).setup().get();
		MapView map = history.findViewById(R.id.historymaps);
		// The route is ready at four overlays, in this order: the line, the moving marker, then
		// the start and end markers checked below.
		waitFor("route drawn", () -> overlays(map).size() == 4);
		List<Overlay> drawn = overlays(map);
		assertTrue(drawn.get(0) instanceof Polyline);
		Marker moving = (Marker) drawn.get(1);
		assertAt(22.5431, 114.0579, ((Marker) drawn.get(2)).getPosition());
		assertAt(22.5481, 114.0879, ((Marker) drawn.get(3)).getPosition());

		history.findViewById(R.id.re_add).performClick();
		// One zoom-in reads 14, and two zoom-outs after it read 12.
		assertEquals(14f, map.getMap().getMapStatus().zoom, 0);
		history.findViewById(R.id.re_jian).performClick();
		history.findViewById(R.id.re_jian).performClick();
		assertEquals(12f, map.getMap().getMapStatus().zoom, 0);

		// The screen is already playing when it opens, so after choosing this speed the test only
		// waits for the bar to advance.
		history.findViewById(R.id.speed_three).performClick();
		SeekBar bar = history.findViewById(R.id.ecar_sbr);
		waitFor("marker moving", () -> bar.getProgress() >= 2);

		// pause: the marker stops within one step and stays, the map following it
		history.findViewById(R.id.ecar_bt_start).performClick();
		// The first 300 ms let a step already under way finish before the paused state is sampled.
		sleepIdle(300);
		int paused = bar.getProgress();
		LatLng at = moving.getPosition();
		sleepIdle(400);
		// Nothing changing over another 400 ms shows the pause held. A progress under 10 shows
		// playback had not simply ended. A latitude away from the start point shows the marker had
		// moved before the pause.
		assertEquals(paused, bar.getProgress());
		assertTrue(paused < 10);
		assertNotEquals(22.5431, at.latitude, 1e-9);
		assertEquals(at, moving.getPosition());
		assertEquals(at, map.getMap().getMapStatus().target);
		assertEquals("19km/h", ((TextView) history.findViewById(R.id.tv_timer)).getText().toString());

		// play pressed again before the first step: only one playback goes on
		history.findViewById(R.id.ecar_bt_start).performClick();
		// Two quick presses resume and then press again before the first step runs. After 1100 ms,
		// a count of 1 shows no second loop was started.
		history.findViewById(R.id.ecar_bt_start).performClick();
		sleepIdle(1100);
		assertEquals(1, playbackThreads());
		waitFor("end of playback", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// At the end the marker sits on the last point, and the location field shows that point's
		// time.
		assertAt(22.5481, 114.0879, moving.getPosition());
		assertEquals("2026-12-01 08:10:00",
				((TextView) history.findViewById(R.id.tv_eacar_location)).getText().toString());
		String total = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The total is in kilometres with three decimals, between 3 and 4 km for this route.
		assertTrue(total, total.matches("总里程：3\\.\\d{3}公里"));
	}

	/** Under 1 km the total is shown in metres; an empty period only says so, and zoom still works. */
	@Test
	public void mileageInMetresAndEmptyPeriod() {
		// The periods carry %20 where the dialog's date and time are joined, as they travel to the
		// server.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
				period("2026-12-01%2008:00", "2026-12-01%2008:02")).setup().get();
		history.findViewById(R.id.speed_three).performClick();
		waitFor("end of playback", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String total = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// A two-minute period totals 600 to 699 metres, shown with three decimals.
		assertTrue(total, total.matches("总里程：6\\d\\d\\.000米"));

		HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class,
				period("2026-12-02%2008:00", "2026-12-02%2008:10")).setup().get();
		waitFor("empty answer", () -> "该时间段无轨迹数据!".equals(ShadowToast.getTextOfLatestToast()));
		// An empty answer draws no overlays and hides the loading view.
		assertEquals(0, overlays(empty.findViewById(R.id.historymaps)).size());
		assertEquals(View.GONE, empty.findViewById(R.id.loading).getVisibility());
		empty.findViewById(R.id.re_add).performClick();// zoom works without a track
		assertEquals(14f, ((MapView) empty.findViewById(R.id.historymaps)).getMap().getMapStatus().zoom, 0);

		// play while a refused period loads ends without a total
		HistoryActivity refused = Robolectric.buildActivity(HistoryActivity.class, period("x", "y")).setup().get();
		// The alert showing before the presses is kept, so assertSame afterwards proves that no
		// mileage alert was added.
		Dialog last = ShadowAlertDialog.getLatestAlertDialog();
		refused.findViewById(R.id.ecar_bt_start).performClick();// the screen opens as playing: this pauses
		refused.findViewById(R.id.ecar_bt_start).performClick();
		sleepIdle(1200);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Threads running a playback loop of HistoryActivity. */
	private static long playbackThreads() {
		// Counts live threads whose stack has a run frame in a nested class of HistoryActivity,
		// which is how the playback loop is recognised.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().isAlive()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(HistoryActivity.class.getName() + "$")
						&& f.getMethodName().equals("run"))).count();
	}

	/** The extras TimeSetDialog sends for car 1. */
	private Intent period(String begin, String end) {
		// Begin and end are passed as given, so callers supply them already encoded.
		return new Intent(app, HistoryActivity.class).putExtra("imei", "868120000000001")
				.putExtra("name", "粤B12345").putExtra("begin_time", begin).putExtra("end_time", end);
	}

	/** Lets the playback thread run for a while, handing its messages on. */
	private static void sleepIdle(long ms) {
		// The deadline is fixed once, so the wait lasts ms of wall-clock time however long each
		// waitFor check takes.
		long end = System.currentTimeMillis() + ms;
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}
}
