/*
 * Tests that the two alarm-setting screens store their checkboxes and time window in the "warn"
 * preferences and read them back when opened again. They also test that GetAlarmInfoService,
 * started by the list screen or directly, builds its notification from those preferences. poll
 * starts the service and detects the end of its first poll by finding a new service thread parked
 * in Thread.sleep. It then reads notification id 0. Threads from earlier polls keep running, so
 * poll takes a snapshot of them first and ignores them.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mc.caronline.activity.ListActivity;
import com.mc.caronline.activity.WarnningMsgSetting;
import com.mc.caronline.activity.WarnningTimeSetting;
import com.mc.caronline.service.GetAlarmInfoService;
import com.mc.caronline.utils.SSConf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The alarm settings kept in "warn", and the alarm service that follows them. */
public class AlarmSettingTest extends AppRun {

	@Test
	public void settingsKeptInWarn() {
		// This is the file both activities write, and it is read right after each click, so writes
		// must take effect at once.
		SharedPreferences warn = app.getSharedPreferences("warn", Context.MODE_PRIVATE);
		WarnningMsgSetting msg = Robolectric.buildActivity(WarnningMsgSetting.class).setup().get();
		// With no stored values, all three boxes start checked.
		assertTrue(checked(msg, R.id.acceptmsg) && checked(msg, R.id.acceptvoice) && checked(msg, R.id.acceptvoil));
		msg.findViewById(R.id.acceptmsg).performClick();
		msg.findViewById(R.id.acceptvoice).performClick();
		// The defaults passed to getBoolean are the opposite of the expected values, so each
		// assertion holds only if a value was really stored.
		assertFalse(warn.getBoolean("acceptornot", true));
		assertFalse(warn.getBoolean("voice", true));
		assertTrue(warn.getBoolean("vibrate", false));

		// The Intent is kept and reused below to reopen the time screen as if it were new.
		msg.findViewById(R.id.toTimeperiod).performClick();
		Intent period = shadowOf(msg).getNextStartedActivity();
		WarnningTimeSetting time = Robolectric.buildActivity(WarnningTimeSetting.class, period).setup().get();
		View window = time.findViewById(R.id.bottomlinear);
		assertTrue(checked(time, R.id.acceptwholeday));
		// The begin and end time row stays hidden while whole-day is checked, and is shown once it
		// is unchecked.
		assertEquals(View.GONE, window.getVisibility());
		time.findViewById(R.id.acceptwholeday).performClick();
		assertFalse(warn.getBoolean("wholeday", true));
		assertEquals(View.VISIBLE, window.getVisibility());
		// Hour 7 and minute 5 must be stored zero-padded as "07:05", the same format the screen
		// shows.
		setTime(time, R.id.begintime, 7, 5);
		setTime(time, R.id.endtime, 21, 30);
		assertEquals("07:05", warn.getString("begintime", null));
		assertEquals("21:30", warn.getString("endtime", null));

		// opened again, both screens show what was kept
		time = Robolectric.buildActivity(WarnningTimeSetting.class, period).setup().get();
		// A freshly built activity has to take its state from the preferences, not from the
		// earlier instance.
		assertFalse(checked(time, R.id.acceptwholeday));
		assertEquals("07:05", ((TextView) time.findViewById(R.id.begintime)).getText().toString());
		msg = Robolectric.buildActivity(WarnningMsgSetting.class).setup().get();
		assertFalse(checked(msg, R.id.acceptmsg) || checked(msg, R.id.acceptvoice));
		assertTrue(checked(msg, R.id.acceptvoil));
		// opened with all-day on, the kept times are there once it is turned off
		time.findViewById(R.id.acceptwholeday).performClick();
		time = Robolectric.buildActivity(WarnningTimeSetting.class, period).setup().get();
		// Unchecking shows the earlier end time, so turning whole-day on must not wipe begintime
		// or endtime.
		time.findViewById(R.id.acceptwholeday).performClick();
		assertEquals("21:30", ((TextView) time.findViewById(R.id.endtime)).getText().toString());
	}

	@Test
	public void listStartsTheServiceThatNotifies() {
		// create() alone must already start the service, since no further lifecycle steps run.
		ListActivity list = Robolectric.buildActivity(ListActivity.class).create().get();
		Intent started = shadowOf(list).getNextStartedService();
		assertEquals(GetAlarmInfoService.class.getName(), started.getComponent().getClassName());
		// Feeds the exact Intent the list sent into the service, so any extras it carries are
		// used.
		Notification n = poll(started);
		assertEquals("您有超速报警", n.tickerText.toString());
		assertEquals("深圳市南山区科技园", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Default settings give sound, vibration and lights together.
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
	}

	@Test
	public void settingsDecideTheNotification() {
		SharedPreferences warn = app.getSharedPreferences("warn", Context.MODE_PRIVATE);
		Intent service = new Intent(app, GetAlarmInfoService.class);
		// With acceptornot false the service posts nothing at all.
		warn.edit().putBoolean("acceptornot", false).commit();
		assertNull(poll(service));
		// not all day and outside the window (an empty one): no sound and no vibration
		warn.edit().putBoolean("acceptornot", true).putBoolean("wholeday", false)
				.putString("begintime", "00:00").putString("endtime", "00:00").commit();
		// Begin and end both at 00:00 give an empty window, so the current time is outside it. The
		// alarm is still posted, but with defaults 0.
		assertEquals(0, poll(service).defaults);
		warn.edit().putString("endtime", "23:59").commit();
		// Widening the window to 23:59 puts the current time inside it, which brings back sound
		// and vibration.
		assertEquals(Notification.DEFAULT_ALL, poll(service).defaults);
		warn.edit().putBoolean("voice", false).commit();
		// Turning voice off inside the window leaves vibration only.
		assertEquals(Notification.DEFAULT_VIBRATE, poll(service).defaults);
		// no server: nothing is posted, and the thread still sleeps until the next poll
		SSConf.setPort(1);
		assertNull(poll(service));
	}

	/**
	 * Starts the service and returns what its first poll posted (null for nothing), once its thread
	 * has gone to sleep after that poll.
	 */
	private Notification poll(Intent intent) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means getNotification(0) below can only return what this poll posted.
		nm.cancelAll();
		// Snapshot of threads left by earlier polls, which are also asleep and would otherwise
		// satisfy the wait at once.
		Set<Thread> before = pollers(false);
		// Flags 0 and start id 1, as the first start of a service gets.
		Robolectric.buildService(GetAlarmInfoService.class, intent).create().startCommand(0, 1);
		waitFor("the poll", () -> {
			Set<Thread> asleep = pollers(true);
			asleep.removeAll(before);
			return !asleep.isEmpty();
		});
		// Reads id 0; the result is null when the poll posted nothing.
		return shadowOf(nm).getNotification(0);
	}

	/** The service's polling threads; with asleep, only those in Thread.sleep. */
	private static Set<Thread> pollers(boolean asleep) {
		Set<Thread> found = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			// Starts at 1 because each frame is checked together with the frame above it, the
			// method it called.
			for (int i = 1; i < stack.length; i++) {
				// startsWith also matches the service's inner and anonymous classes, such as a
				// Runnable it starts.
				if (stack[i].getClassName().startsWith(GetAlarmInfoService.class.getName())
						&& (!asleep || "sleep".equals(stack[i - 1].getMethodName()))) {
					found.add(thread);
				}
			}
		});
		return found;
	}

	/** Opens the TimePickerDialog of the field, sets the time and presses its positive button. */
	private static void setTime(Activity a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		// The click has just shown the TimePickerDialog, so it is the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the picker's callback has written the preference and
		// the label before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(Activity a, int id) {
		// The id must belong to a CheckBox, or the cast throws.
		return ((CheckBox) a.findViewById(id)).isChecked();
	}
}
