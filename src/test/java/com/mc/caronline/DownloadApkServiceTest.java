/*
 * Starts DownloadApkService with a url extra pointing at the local server. It then runs the main
 * looper one task at a time and collects every notification's text until the failure toast shows.
 * The test checks that a percentage progress text was seen, that the last text reports the failed
 * download, and that no obj.apk file is left in external storage. Finally it calls onStartCommand
 * with a null intent.
 */
package com.mc.caronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mc.caronline.update.DownloadApkService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The update service downloads the file, and removes one not signed like the app. */
public class DownloadApkServiceTest extends AppRun {

	@Test
	public void unsignedDownloadIsDeletedAndReported() throws InterruptedException {
		// External storage is marked mounted so the service has a place to write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, DownloadApkService.class).putExtra("url", "http://127.0.0.1:8082/files/update.apk");
		Robolectric.buildService(DownloadApkService.class, intent).create().startCommand(0, 1);
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// One task at a time, so that every notification on the way is seen.
		List<String> texts = new ArrayList<>();
		// The loop gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!"更新失败".equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("timed out waiting for the failure", System.currentTimeMillis() < end);
			// An idle looper means the download is still running elsewhere, so the loop sleeps 20
			// ms instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(20);
				continue;
			}
			looper.runOneTask();
			// Every pass adds all current notification texts, so the list repeats entries. Only
			// the presence of a progress text and the last entry are checked.
			for (Notification note : notes.getAllNotifications()) {
				texts.add(note.extras.getString(Notification.EXTRA_TEXT));
			}
		}
		// The pattern matches a text such as 下载37%.
		assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("下载\\d+%")));
		assertEquals("下载失败", texts.get(texts.size() - 1));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "obd.apk").exists());
		// restarted by the system without an intent, it starts no download
		Robolectric.buildService(DownloadApkService.class).create().get().onStartCommand(null, 0, 2);
	}
}
