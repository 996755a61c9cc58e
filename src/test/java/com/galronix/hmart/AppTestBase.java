/*
 * Base for tests that drive the real launch path. One HTTP server starts before a test class and
 * stops after it. The helpers pump Robolectric's paused main looper while background work, such as
 * the launcher's network read and image loads, runs in real time.
 */
package com.galronix.hmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import storeserver.StoreServer;

/** Runs the store server of stubs/ and starts the app from its launcher, as a user does. */
public abstract class AppTestBase {
	private static HttpServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StoreServer.start(StoreServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop(0);
	}

	/** Runs the main looper until the activity has started another one, or 5 s have passed. */
	static Intent nextStartedActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling comes before the check, so a start that is already queued, such as the
			// launcher's runOnUiThread post, is found without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Runs the main looper until the condition holds, or 5 s have passed. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any idling, so one that already holds returns at once;
		// on timeout the method just returns and leaves the caller's assertion to fail.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The launcher, then the MainActivity it opens with the server's store list. */
	static ActivityController<MainActivity> launchApp() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The launcher's intent carries the JSONStr extra, so MainActivity parses the server's
		// list exactly as in the app.
		return Robolectric.buildActivity(MainActivity.class, nextStartedActivity(splash)).setup();
	}
}
