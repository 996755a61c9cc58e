/*
 * Keeps at most one wake lock in a static field that all callers share. acquire always releases
 * any earlier lock first, so repeated calls never stack holds, and release does nothing when no
 * lock is held.
 */
package com.galronix.hmart;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock, held from acquire until release, that turns the screen on when taken.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock sWakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "hmart:WakeLock");
		sWakeLock.acquire();
	}

	public static void release() {
		if (sWakeLock != null) {
			sWakeLock.release();
		}
		sWakeLock = null;
	}
}
