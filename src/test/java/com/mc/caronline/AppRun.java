package com.mc.caronline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mc.caronline.utils.SP;
import com.mc.caronline.utils.SSConf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackerstub.TrackerServer;

/**
 * Shared set-up of the tests: the stand-in server runs with its data reloaded, and the app is pointed
 * at it and logged in as the stand-in's account, as the login screen leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected Application app;

	@Before
	public void pointAtStandInServer() {
		app = RuntimeEnvironment.getApplication();
		TrackerServer.start();
		TrackerServer.reset();
		SSConf.setServer("127.0.0.1");
		SSConf.setPort(8082);
		SSConf.saveServer();
		SSConf.setAccount("demo");
		SP.putString(app, "user_id", "demo");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("vehicle_serverurl", "127.0.0.1").commit();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads answer. */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
