/*
 * Drives the car-command and SOS-number screens end to end for one car. Each test uses open() to
 * build OtherActivity with car 1's IMEI and name, click one of its rows, check which screen the
 * started intent names, and build that screen from the same intent. Commands pass through the
 * login dialog, which login() fills. The test then waits for the reply text in the screen or polls
 * the server with stored(), which reads back the instruction content kept under a key code for
 * this IMEI. Steps within a test build on the server state left by earlier steps, so the SOS
 * cancel check only holds after the set step.
 */
package com.mc.caronline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.caronline.activity.CommandSettingActivity;
import com.mc.caronline.activity.OtherActivity;
import com.mc.caronline.activity.SOSNumberAdd;
import com.mc.caronline.activity.SOSNumberDelete;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.SOSNumberDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device commands and the SOS number screens, all opened from OtherActivity for car 1. */
public class DeviceCommandTest extends AppRun {

	/**
	 * Both open() and stored() use this IMEI, so the screens and the server lookups refer to the
	 * same car.
	 */
	private static final String IMEI = "868120000000001";

	@Test
	public void commandsReachTheDevice() {
		CommandSettingActivity a = open(R.id.ordersetimg, CommandSettingActivity.class);
		TextView msg = a.findViewById(R.id.tv_msg);
		a.findViewById(R.id.rl_my_01).performClick();// 断开油电
		// The row click opens LoginDialog, and login() takes the latest alert dialog, so it must
		// come straight after the click.
		login("demo", "123456");
		// The reply arrives asynchronously, so the test polls until the command text shows in
		// tv_msg instead of asserting at once.
		waitFor("RELAY,1", () -> msg.getText().toString().contains("RELAY,1"));
		assertEquals("执行成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The relay command is also kept on the server under the key code DYD, which stored()
		// reads back.
		assertEquals("RELAY,1", stored("DYD"));
		a.findViewById(R.id.rl_my_02).performClick();// 恢复油电, by an account whose password has URL characters
		// The password holds '&' and '#', which would split or end a query value, so RELAY,0 only
		// appears if the password reaches the server whole.
		login("guest", "1&2#3");
		waitFor("RELAY,0", () -> msg.getText().toString().contains("RELAY,0"));

		a.findViewById(R.id.rl_my_03).performClick();// SOS号码设置: the stored numbers, '#' stripped
		waitFor("SOS set dialog", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof SOSNumberDialog);
		SOSNumberDialog sos = (SOSNumberDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Two numbers are stored, so the dialog shows both, with the trailing '#' dropped, and
		// leaves the third field empty.
		assertArrayEquals(new String[] { "13800000000", "13900000000", "" }, sos.getNumbers());
		((EditText) sos.findViewById(R.id.et_num3)).setText("13700000000");
		// In this dialog the save button sits in the negative slot.
		sos.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();// 保存
		// The saved list is the three numbers joined by commas, ending in '#'.
		waitFor("list set", () -> stored("SOSA").equals("SOS,A,13800000000,13900000000,13700000000#"));
		a.findViewById(R.id.rl_my_04).performClick();// SOS号码取消
		// The set dialog stays the latest alert dialog until the cancel dialog appears, so the
		// wait also requires a different instance.
		waitFor("SOS cancel dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != sos
				&& ShadowAlertDialog.getLatestAlertDialog() instanceof SOSNumberDialog);
		SOSNumberDialog cancel = (SOSNumberDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) cancel.findViewById(R.id.et_num1)).setText("13800000000");
		// Naming 13800000000 in the cancel dialog removes just that number and keeps the order of
		// the rest: 13900000000, 13700000000.
		cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("number cancelled", () -> stored("SOSA").equals("SOS,A,13900000000,13700000000#"));

		a.findViewById(R.id.rl_my_05).performClick();// 重启: "确定" is the negative button
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The reset is checked only by its sent text appearing in tv_msg.
		waitFor("reset sent", () -> msg.getText().toString().contains("*0613*Reset"));
		a.findViewById(R.id.rl_my_06).performClick();// 状态查询
		// The status reply is shown as JSON text, so the check looks for its content field.
		waitFor("status reply", () -> msg.getText().toString().contains("\"content\":\"STATUS#\""));
		// None of the command steps closes the screen.
		assertFalse(a.isFinishing());
	}

	@Test
	public void wrongPasswordSendsNothingAndRebootCancelLeaves() {
		CommandSettingActivity a = open(R.id.ordersetimg, CommandSettingActivity.class);
		// cancelling the login dialog leaves the screen usable
		a.findViewById(R.id.rl_my_02).performClick();
		// In LoginDialog the positive button cancels, and cancelling must leave no dialog showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		// an empty password is asked for, and nothing is sent
		a.findViewById(R.id.rl_my_01).performClick();
		// Input is trimmed, so a single space counts as no password: a toast asks for one and no
		// dialog stays open.
		login("demo", " ");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		a.findViewById(R.id.rl_my_01).performClick();
		login("demo", "654321");
		// The refusal comes back asynchronously as a toast, so the test waits for it before
		// checking the failure dialog.
		waitFor("refusal", () -> "认证失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("执行失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A refused command leaves nothing stored under DYD.
		assertEquals("", stored("DYD"));
		// the reboot question closed with back leaves no progress dialog
		a.findViewById(R.id.rl_my_05).performClick();
		// Closing the reboot question with back must not start the progress dialog that confirming
		// would show.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		a.findViewById(R.id.rl_my_05).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// In the reboot question the positive button is the cancel one, and pressing it finishes
		// the screen.
		assertEquals("取消", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sosNumberAddChecksEachNumber() {
		SOSNumberAdd a = open(R.id.sosaddimg, SOSNumberAdd.class);
		ListView lv = a.findViewById(R.id.lv);
		// Two numbers are stored for the car, so the list first shows two rows.
		waitFor("numbers", () -> lv.getChildCount() == 2);
		assertEquals("13900000000", row(lv, 1).getText().toString());
		a.findViewById(R.id.btn_add).performClick();
		waitFor("new row", () -> lv.getChildCount() == 3);
		EditText added = row(lv, 2);
		a.findViewById(R.id.btn_submit).performClick();
		// An empty new row stops the submit with a toast.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		added.setText("1370000000");// one digit short
		a.findViewById(R.id.btn_submit).performClick();
		// A ten-digit number is refused, and the toast names the number it refused.
		assertEquals("不正确的手机号: 1370000000", ShadowToast.getTextOfLatestToast());
		added.setText("13700000000");
		a.findViewById(R.id.btn_add).performClick();// a typed row survives another 添加
		waitFor("another row", () -> lv.getChildCount() == 4);
		row(lv, 3).setText("13600000000");
		a.findViewById(R.id.btn_submit).performClick();
		// The submit succeeds only once every row holds an eleven-digit number.
		waitFor("server msg", () -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The list is sent in row order, joined by commas and ending in '#'.
		assertEquals("SOS,A,13800000000,13900000000,13700000000,13600000000#", stored("SOSA"));

		// no server: the list says so, and 添加 still gives a row to type in
		SSConf.setPort(1);
		SOSNumberAdd off = open(R.id.sosaddimg, SOSNumberAdd.class);
		ListView offList = off.findViewById(R.id.lv);
		// Without a server the list shows a single message row instead of numbers.
		waitFor("message", () -> offList.getChildCount() == 1);
		off.findViewById(R.id.btn_add).performClick();
		// After 添加 the first row's tv view is an EditText that can be typed into.
		waitFor("a row to type in", () -> offList.getChildAt(0).findViewById(R.id.tv) instanceof EditText);
	}

	@Test
	public void sosNumberDeleteKeepsOne() {
		SOSNumberDelete a = open(R.id.sosdelimg, SOSNumberDelete.class);
		ListView lv = a.findViewById(R.id.lv);
		waitFor("numbers", () -> lv.getChildCount() == 2);
		lv.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		waitFor("one row", () -> lv.getChildCount() == 1);
		// Deleting the first row leaves the second number alone in the list.
		assertEquals("13900000000", row(lv, 0).getText().toString());
		lv.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The last row cannot be deleted: a toast refuses it and the row count stays at one.
		assertEquals("请保留一个号码", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getChildCount());
		a.findViewById(R.id.btn_submit).performClick();
		waitFor("server msg", () -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Only the remaining number is sent.
		assertEquals("SOS,A,13900000000#", stored("SOSA"));
	}

	/** Opens a row of OtherActivity, started as the list's 更多 starts it for car 1, and the screen it starts. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		// The intent carries the same imei and name extras as the list's 更多, so the opened screens
		// act on car 1.
		Intent more = new Intent(app, OtherActivity.class).putExtra("imei", IMEI).putExtra("name", "粤B12345");
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class, more).setup().get();
		other.findViewById(row).performClick();
		// getNextStartedActivity hands back the intent the click started without launching it, so
		// the test checks its target and starts it itself.
		Intent next = shadowOf(other).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building the target from that intent passes the extras OtherActivity put in it.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Fills LoginDialog and presses 确定 (set with setButton2, the negative button). */
	private static void login(String user, String pwd) {
		// This is the latest alert dialog, which must be the LoginDialog opened by the preceding
		// click.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_username)).setText(user);
		((EditText) d.findViewById(R.id.et_password)).setText(pwd);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static EditText row(ListView lv, int i) {
		// The cast holds only for rows that show an editable number; a message row's tv view need
		// not be an EditText.
		return (EditText) lv.getChildAt(i).findViewById(R.id.tv);
	}

	/** The instruction content the stand-in holds for car 1 under keyCode. */
	private static String stored(String keyCode) {
		// The URL is built from SSConf at each call, so it follows setPort. The key code and IMEI
		// are appended as they are.
		try (InputStream in = new URL("http://" + SSConf.getServer() + ":" + SSConf.getPort()
				+ "/getGps/getInstructServlet?method=getIsContent&keyCode=" + keyCode + "&imei=" + IMEI).openStream()) {
			// The reply is JSON, and only its content field is returned.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("content");
		} catch (Exception e) {
			// Checked exceptions are wrapped so stored() can be called inside waitFor lambdas.
			throw new RuntimeException(e);
		}
	}
}
