/*
 * Tests log-in from the manifest's launcher and the server dialog. A wrong password gives a toast
 * and starts nothing. A correct one finishes the screen, opens ListActivity and stores the account
 * in SSConf and under "user_id" in preferences. The server dialog refuses an empty field and
 * malformed ports, leaving SSConf unchanged. A valid pair is stored in SSConf and in the "ssconf"
 * preferences.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mc.caronline.activity.ListActivity;
import com.mc.caronline.activity.LoginActivity;
import com.mc.caronline.utils.SP;
import com.mc.caronline.utils.SSConf;
import com.mc.caronline.view.SetServerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, log in, and the server dialog. */
public class LoginTest extends AppRun {

	/**
	 * Resolves the launcher activity from the manifest rather than naming a class, so the
	 * instanceof check below also tests the manifest.
	 */
	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.mc.caronline");
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void launcherRefusesWrongPasswordAndLogsIn() throws Exception {
		// Both stores are blanked first, so the "" and "guest" assertions start from a known
		// state.
		SSConf.setAccount("");
		SP.putString(app, "user_id", "");
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);
		EditText user = login.findViewById(R.id.username);
		EditText pwd = login.findViewById(R.id.password);

		user.setText("demo");
		pwd.setText("654321");
		login.findViewById(R.id.btnlogin).performClick();
		waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SSConf.getAccount());

		// a password with URL characters reaches the server whole
		user.setText("guest");
		// Raw, & would end the query parameter and # would cut off the rest of the URL; the login
		// passing shows neither happened.
		pwd.setText("1&2#3");
		login.findViewById(R.id.btnlogin).performClick();
		// The screen finishes after starting ListActivity, so isFinishing marks the end of a
		// successful log-in.
		waitFor("login", login::isFinishing);
		assertEquals(ListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("guest", SSConf.getAccount());
		assertEquals("guest", SP.getString(app, "user_id", ""));
	}

	@Test
	public void serverDialogChecksPortAndStores() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.btnsetserver).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SetServerDialog);
		EditText server = dialog.findViewById(R.id.server);
		EditText port = dialog.findViewById(R.id.port);
		assertEquals("127.0.0.1", server.getText().toString());
		assertEquals("8082", port.getText().toString());

		// Refused: an empty field, then ports that are not plain digits.
		server.setText("");
		dialog.findViewById(R.id.btnok).performClick();
		assertEquals("请输入服务器地址和端口", ShadowToast.getTextOfLatestToast());
		server.setText("localhost");
		// Each is refused: a letter, a leading space, a value over 65535, and one beyond int
		// range. The toast is reset each time so the check sees this round's toast, not the
		// previous one with the same text.
		for (String bad : new String[] { "80a", " 8081", "70000", "99999999999" }) {
			ShadowToast.reset();
			port.setText(bad);
			dialog.findViewById(R.id.btnok).performClick();
			assertEquals(bad, "请输入正确端口号", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(dialog.isShowing());
		assertEquals("127.0.0.1", SSConf.getServer());
		assertEquals(8082, SSConf.getPort());

		port.setText("8081");
		dialog.findViewById(R.id.btnok).performClick();
		// Runs the main looper's pending messages so the dismissal has taken effect before
		// isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("localhost", SSConf.getServer());
		assertEquals(8081, SSConf.getPort());
		// Kept for the next start of the app.
		assertEquals("localhost", app.getSharedPreferences("ssconf", Context.MODE_PRIVATE).getString("server", ""));
		assertEquals(8081, app.getSharedPreferences("ssconf", Context.MODE_PRIVATE).getInt("port", 0));
	}
}
