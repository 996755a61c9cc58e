/*
 * Covers the settings dialog opened by the menu key, and the push-message path. A broadcast of the
 * app's display-message action must wake the screen, vibrate and post a notification. Tapping that
 * notification opens DialogActivity with the text, and a later message posts a second
 * notification. The dialog's title follows the chosen language, and its checkbox shows the saved
 * Push flag.
 */
package com.galronix.hmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest extends AppTestBase {
	private static Dialog pressMenu(Activity activity) {
		// through the window, which turns the menu key into the options menu
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Both down and up are sent, as a real key press gives, and the newest dialog is taken as
		// the settings dialog.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMenuKeyOpensSettingsWhoseOkSavesPush() throws Exception {
		MainActivity main = launchApp().get();
		// No dialog exists before the key, so the one found later can only come from the menu.
		assertNull(ShadowDialog.getLatestDialog());

		Dialog dialog = pressMenu(main);
		assertTrue(dialog.isShowing());
		assertEquals("Settings", shadowOf(dialog).getTitle());
		assertEquals("Enable Push Notification:", ((TextView) dialog.findViewById(R.id.txtPush)).getText().toString());
		CheckBox push = (CheckBox) dialog.findViewById(R.id.chkPush);
		// Push starts checked while nothing is saved.
		assertTrue(push.isChecked());
		push.setChecked(false);
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(dialog.isShowing());
		// The read defaults to true, so false here proves that OK wrote the value as well as
		// closing the dialog.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Push", true));

		// After the switch to Korean the next dialog has a Korean title, and the saved false now
		// unchecks the box.
		main.findViewById(R.id.lang_kr).performClick();
		dialog = pressMenu(main);
		assertEquals("설정", shadowOf(dialog).getTitle());
		assertFalse(((CheckBox) dialog.findViewById(R.id.chkPush)).isChecked());
	}

	@Test
	public void aPushMessageWakesVibratesAndNotifiesAndItsTapShowsTheMessage() {
		Context context = RuntimeEnvironment.getApplication();
		// The receiver reads the message extra; idling delivers the broadcast on the main looper.
		context.sendBroadcast(new Intent("com.galronix.hmart.DISPLAY_MESSAGE").putExtra("message", "Sale today"));
		shadowOf(Looper.getMainLooper()).idle();

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The lock was held exactly once and was already let go when handling ended.
		assertEquals(1, shadowOf(wakeLock).getTimesHeld());
		assertFalse(wakeLock.isHeld());
		// One vibration of 300 ms.
		assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));

		// The notification's PendingIntent holds the DialogActivity intent; building from it shows
		// what a tap would open.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, tap).setup().get();
		assertEquals("Sale today", ((TextView) dialog.findViewById(R.id.pushMessage)).getText().toString());
		dialog.findViewById(R.id.btnClose).performClick();
		assertTrue(dialog.isFinishing());

		// The clock moves on 1 s before a second message, which must be listed beside the first
		// notification rather than replace it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		context.sendBroadcast(new Intent("com.galronix.hmart.DISPLAY_MESSAGE").putExtra("message", "Closing soon"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
	}
}
