/*
 * Keeps at most one partial wake lock for the whole process in a static field, so the CPU keeps
 * running while the screen is off. lockPartial creates and acquires the lock only when none is
 * held, and releasePartial releases and forgets it. Each lock is therefore undone by one release,
 * and a second lockPartial before that release does nothing.
 */
package com.mc.caronline.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 持有一个PARTIAL_WAKE_LOCK，使报警服务在熄屏后继续运行
 */
public class WakeLockUtil {

	private static PowerManager.WakeLock mWakeLock = null;

	public static void lockPartial(Context context) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			// Uses the application context, so the lock does not keep the caller's Activity or
			// Service alive.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "caronline:partial");
			mWakeLock.acquire();
		}
	}

	public static void releasePartial() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Clearing the field lets the next lockPartial build and acquire a new lock.
			mWakeLock = null;
		}
	}

}
