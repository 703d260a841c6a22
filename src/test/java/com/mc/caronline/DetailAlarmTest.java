/*
 * Tests the device detail screen opened from tracking, and the alarm list screen. The detail
 * screen shows the car's fields, renames the device on the server through edit and save, and opens
 * the alarm list. The alarm list loads today's alarms. Its menu image opens SelectTimeDialog for a
 * day range and a popup with a second period dialog and a link to the alarm settings. Each reload
 * is detected by the ListView getting a new adapter, so the activity must set a fresh adapter on
 * every load.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.caronline.activity.DetailActivity;
import com.mc.caronline.activity.ExceptionInfoActivity;
import com.mc.caronline.activity.TrackingActivity;
import com.mc.caronline.activity.WarnningMsgSetting;
import com.mc.caronline.utils.CarItem;
import com.mc.caronline.utils.SSConf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The device details opened from tracking, and the alarm list with its periods. */
public class DetailAlarmTest extends AppRun {

	@Test
	public void detailsShowRenameAndOpenAlarms() {
		// The car is built directly instead of being tapped in the list, so this test does not
		// depend on the list screen.
		CarItem car = new CarItem("粤B12345", "868120000000001", "NORM", "T0001", "2027-06-30");
		ActivityController<TrackingActivity> tracking = Robolectric.buildActivity(TrackingActivity.class,
				new Intent(app, TrackingActivity.class).putExtra("m_caritem", car)).setup();
		TextView location = tracking.get().findViewById(R.id.tv_eacar_location);
		// The details Intent includes the address, so the test waits until tracking has filled it
		// in.
		waitFor("address", () -> location.getText().length() > 0);
		tracking.get().findViewById(R.id.ecar_detail).performClick();
		Intent details = shadowOf(tracking.get()).getNextStartedActivity();
		// Tracking is taken through pause, stop and destroy before the detail screen opens, as
		// happens when the user leaves it.
		tracking.pause().stop().destroy();
		// Every field shown below comes from the extras of the Intent that tracking sent.
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
		assertEquals("粤B12345", text(d, R.id.devicename));
		assertEquals("868120000000001", text(d, R.id.tv_imei_value));
		assertEquals("深圳市南山区科技园", text(d, R.id.tv_location));
		assertEquals("公司用车", text(d, R.id.tv_beizhu_value));
		assertEquals("1064812345678", text(d, R.id.tv_sim_value));
		assertEquals("张三", text(d, R.id.tv_car_name_value));
		assertEquals("13800000001", text(d, R.id.tv_car_phone_value));

		d.findViewById(R.id.imageView2).performClick();// 编辑
		// The same button changes its label to 保存 while editing.
		assertEquals("保存", text(d, R.id.imageView2));
		((EditText) d.findViewById(R.id.devicename_edit)).setText("粤B54321");
		// The second click saves; the label goes back to 编辑 only after the server has answered.
		d.findViewById(R.id.imageView2).performClick();
		waitFor("renamed", () -> "编辑".equals(text(d, R.id.imageView2)));
		assertEquals("粤B54321", text(d, R.id.devicename));
		// After saving, the name shows as text again instead of the edit field.
		assertEquals(View.VISIBLE, d.findViewById(R.id.devicename).getVisibility());
		// Asks the server directly, which proves the new name was stored there and not only shown.
		assertTrue(get("/getGps/getGpsServlet?method=tracking&imeis=868120000000001").contains("\"name\":\"粤B54321\""));

		// re_report opens the alarm list screen.
		d.findViewById(R.id.re_report).performClick();
		assertEquals(ExceptionInfoActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmListPeriods() {
		// The screen asks for today's alarms on start; until they arrive the adapter is null.
		ExceptionInfoActivity a = Robolectric.buildActivity(ExceptionInfoActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lv);
		waitFor("today's alarms", () -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		// The rows are formatted strings, so the checks look for labelled parts of the text.
		String today = (String) lv.getAdapter().getItem(0);
		assertTrue(today, today.contains("报警类型: 超速报警") && today.contains("地址: 深圳市南山区科技园"));

		// menu_img shows SelectTimeDialog (from 00:00:00 of the first day to 23:59:59 of the last) and the popup
		a.findViewById(R.id.menu_img).performClick();
		// The menu click shows SelectTimeDialog together with the popup menu, so it is the latest
		// AlertDialog.
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) days.findViewById(R.id.dp_start)).updateDate(2026, 11, 1);
		((DatePicker) days.findViewById(R.id.dp_end)).updateDate(2026, 11, 1);
		// Month index 11 is December, because DatePicker months start at 0; the positive button
		// starts the query for that single day.
		String item = reload(lv, () -> days.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// That day holds one alarm, a fence-exit alarm at 09:00, so the query reached the picked
		// day.
		assertTrue(item, item.contains("报警类型: 出围栏报警") && item.contains("报警时间: 2026-12-01 09:00:00"));

		// the popup's 时间选择: ExceptionInfoTimeSetDialog, dates from its own pickers
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seltime).performClick();
		// The popup's time item has just shown the period dialog, so it is the latest dialog.
		Dialog period = ShadowDialog.getLatestDialog();
		pickDate(period, R.id.edt_startdate);
		pickDate(period, R.id.edt_enddate);
		// The chosen date is written into the field as a zero-padded year-month-day string.
		assertEquals("2026-12-02", ((TextView) period.findViewById(R.id.edt_startdate)).getText().toString());
		// The picked day has no alarms, so the list shows one placeholder row, which keeps
		// reload's count of 1 true.
		assertEquals("没有报警信息", reload(lv, () -> period.findViewById(R.id.btn_viewhistory).performClick()));

		// The menu image opens the popup again, this time to reach the alarm settings item.
		a.findViewById(R.id.menu_img).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.warnsetting).performClick();
		assertEquals(WarnningMsgSetting.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the action and returns the first line of the list once it is reloaded. */
	private static String reload(ListView lv, Runnable action) {
		// Completion is detected by the adapter being replaced; a reload that reused the old
		// adapter would time out.
		ListAdapter before = lv.getAdapter();
		action.run();
		waitFor("reload", () -> lv.getAdapter() != before);
		// Every period used here yields exactly one row, whether an alarm or the placeholder.
		assertEquals(1, lv.getAdapter().getCount());
		return (String) lv.getAdapter().getItem(0);
	}

	/** Picks 2026-12-02 in the DatePickerDialog the field opens. */
	private static void pickDate(Dialog period, int field) {
		period.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is December, because DatePicker months start at 0.
		picker.updateDate(2026, 11, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback on the main thread so the field's text is updated before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String get(String path) {
		// Uses the same server and port as the app, so the test sees what the app saved; the
		// stream closes when the block ends.
		try (InputStream in = new URL("http://" + SSConf.getServer() + ":" + SSConf.getPort() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any network or read error fails the test as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
