/*
 * Tests FenceActivity for two cars against the local server. open() starts the screen with imei
 * and name extras and waits until the FenceEdit layer shows and the loading view is gone. tap()
 * sends a down/up pair to the map's parent frame, so FenceEdit, lying over the map, receives it,
 * and returns the map coordinate under that pixel. stored() reads the fence the server keeps for
 * an IMEI. The fields are set by open(), so every test calls it first. Corners are counted as
 * FenceEdit's child views, and markers as the map's overlay list.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.activity.FenceActivity;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.FenceEdit;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The fence screen, its editor and SaveFenceDialog. */
public class FenceTest extends AppRun {

	private FenceActivity fence;
	private MapView map;
	private FenceEdit edit;

	/** Opens the fence screen as the car list does and waits for the fence to be loaded. */
	private void open(String imei, String name) {
		fence = Robolectric.buildActivity(FenceActivity.class, new Intent(app, FenceActivity.class)
				.putExtra("imei", imei).putExtra("name", name)).setup().get();
		map = fence.findViewById(R.id.bmapsView);
		edit = fence.findViewById(R.id.setlayout);
		// Both conditions are awaited: the editor shown and the loading view gone.
		waitFor("fence loaded", () -> edit.getVisibility() == View.VISIBLE
				&& fence.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	/** A tap (down and up in place) on the map's frame, where FenceEdit lies over the map. */
	private LatLng tap(int x, int y) {
		ViewGroup frame = (ViewGroup) map.getParent();
		// Down and up share one place and are 80 ms apart, so the pair is a tap, not a drag.
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the work the touch handlers posted before the corners are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Projecting the same pixel gives the coordinate the new corner should be saved at.
		return map.getMap().getProjection().fromScreenLocation(new Point(x, y));
	}

	private void click(int id) {
		fence.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject stored(String imei) throws Exception {
		URL url = new URL("http://" + SSConf.getServer() + ":" + SSConf.getPort()
				+ "/getGps/getGpsServlet?method=getFence&imei=" + imei);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private List<Overlay> overlays() {
		// The overlay list is private to the map, so it is read by reflection.
		return ReflectionHelpers.getField(map.getMap(), "mOverlays");
	}

	@Test
	public void showEditSaveDeleteLocateAndMapType() throws Exception {
		open("868120000000001", "粤B12345");
		// the car's marker comes last and moves the map: the corners are rebuilt from their coordinates
		waitFor("car shown", () -> overlays().size() == 1);
		assertEquals(4, edit.getChildCount());
		LatLng car = ((Marker) overlays().get(0)).getPosition();
		assertEquals(22.5431, car.latitude, 1e-9);

		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		// The tap, 30 px right of and 40 px below the centre, adds a fifth corner to the four
		// loaded ones.
		LatLng tapped = tap(cx + 30, cy + 40);
		assertEquals(5, edit.getChildCount());
		click(R.id.btn_undo);
		assertEquals(4, edit.getChildCount());
		// the map moves while the corner is undone: it comes back at its coordinate
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(car.latitude + 0.001, car.longitude)));
		click(R.id.btn_restore);
		assertEquals(5, edit.getChildCount());

		click(R.id.btn_save);
		Dialog save = ShadowDialog.getLatestDialog();
		// The save dialog starts with the loaded fence's name and the first alarm type checked.
		assertEquals("公司", ((EditText) save.findViewById(R.id.edt_fence_title)).getText().toString());
		assertTrue(((RadioButton) save.findViewById(R.id.rdb1)).isChecked());
		((RadioButton) save.findViewById(R.id.rd3)).setChecked(true);
		((EditText) save.findViewById(R.id.edtSpeedTime)).setText("60");
		save.findViewById(R.id.btn_ok).performClick();
		waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(save.isShowing());
		assertFalse(edit.getEditMode());
		JSONObject saved = stored("868120000000001");
		assertEquals("公司", saved.getString("railName"));
		// Choosing rd3 with a speed of 60 saves railType OSA with maxSpeed 60.
		assertEquals("OSA", saved.getString("railType"));
		assertEquals("60", saved.getString("maxSpeed"));
		// raillnglat lists corners separated by commas, each as longitude@latitude.
		String[] corners = saved.getString("raillnglat").split(",");
		assertEquals(5, corners.length);
		// a kept corner comes back within a pixel of the loaded one
		assertEquals(114.0560, Double.parseDouble(corners[0].split("@")[0]), 1.1e-5);
		assertEquals(22.5420, Double.parseDouble(corners[0].split("@")[1]), 1.1e-5);
		// The fifth corner is saved at the tapped coordinate even though the map moved before it
		// was restored.
		assertEquals(tapped.longitude, Double.parseDouble(corners[4].split("@")[0]), 1.1e-5);
		assertEquals(tapped.latitude, Double.parseDouble(corners[4].split("@")[1]), 1.1e-5);

		click(R.id.btn_delete);
		// The delete confirmation's positive button deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> edit.getChildCount() == 0);
		// After deletion the server keeps an empty corner list.
		assertEquals("", stored("868120000000001").getString("raillnglat"));

		// my location: the map centres on the device's fix with a marker there
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.55);
		fix.setLongitude(114.1);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		click(R.id.btn_my);
		// The single overlay is now the my-location marker at the simulated fix, replacing the car
		// marker.
		waitFor("my location", () -> overlays().size() == 1
				&& ((Marker) overlays().get(0)).getPosition().latitude == 22.55);
		assertEquals(114.1, map.getMap().getMapStatus().target.longitude, 1e-9);

		// map type: satellite first, then back to normal
		int normal = ((ColorDrawable) map.getChildAt(0).getBackground()).getColor();
		click(R.id.btn_mode);
		int satellite = ((ColorDrawable) map.getChildAt(0).getBackground()).getColor();
		assertTrue(normal != satellite);
		click(R.id.btn_mode);
		assertEquals(normal, ((ColorDrawable) map.getChildAt(0).getBackground()).getColor());
	}

	/**
	 * A car without a fence shows, and a first fence is drawn around it: fewer than 3 corners, or
	 * speeding without a speed, are refused, and after saving taps add no corners.
	 */
	@Test
	public void firstFenceAndRules() throws Exception {
		open("868120000000002", "粤B67890");
		waitFor("car shown", () -> overlays().size() == 1);
		// With no fence, the map centres on the car's position.
		assertEquals(22.5229, ((Marker) overlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(113.9443, map.getMap().getMapStatus().target.longitude, 1e-9);

		// Deleting a fence the server does not have fails, and the progress dialog goes away.
		click(R.id.btn_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete request shows a ProgressDialog, which must be dismissed when the server
		// refuses.
		Dialog deleting = ShadowDialog.getLatestDialog();
		assertTrue(deleting instanceof ProgressDialog);
		waitFor("refused delete", () -> "删除围栏失败，请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(deleting.isShowing());

		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		tap(cx - 40, cy);
		tap(cx + 40, cy);
		click(R.id.btn_save);
		// Two corners are too few: a toast refuses the save.
		assertEquals("设置围栏至少需要3个以上位置坐标，请重新设置！", ShadowToast.getTextOfLatestToast());
		// No save dialog opened, since the latest dialog is still the delete progress dialog.
		assertSame(deleting, ShadowDialog.getLatestDialog());

		tap(cx, cy + 40);
		click(R.id.btn_save);
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.edt_fence_title)).setText("仓库");
		((RadioButton) save.findViewById(R.id.rd3)).setChecked(true);
		save.findViewById(R.id.btn_ok).performClick();
		// Speeding chosen without a speed value is refused, and the dialog stays open for the
		// value.
		assertEquals("您设定的报警类型为超速报警，请设置限速值！", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isShowing());
		((EditText) save.findViewById(R.id.edtSpeedTime)).setText("50");
		save.findViewById(R.id.btn_ok).performClick();
		waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = stored("868120000000002");
		assertEquals("仓库", saved.getString("railName"));
		// The three tapped corners are saved.
		assertEquals(3, saved.getString("raillnglat").split(",").length);
		tap(cx, cy - 40);
		// Saving leaves edit mode, so a later tap adds no corner.
		assertEquals(3, edit.getChildCount());
	}
}
