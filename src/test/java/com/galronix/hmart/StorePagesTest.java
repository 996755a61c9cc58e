/*
 * Drives MainActivity after a real launch against the local server through each store page. It
 * covers the bottom menu, the top bar and back button, the Back key at each level, the language
 * switch, link handling in the page WebView and the landscape weekly-ad page. A page is identified
 * by the URL last loaded into the page WebView: the /pages/ path, then the store, the page kind
 * and the language. Each test starts fresh, but a second launchApp in the same test sees what was
 * saved.
 */
package com.galronix.hmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest extends AppTestBase {
	private static final String PAGES = "http://localhost:18080/pages/";
	/**
	 * The controller is kept as well as the activity, so configuration changes can be delivered to
	 * it.
	 */
	private ActivityController<MainActivity> m_controller;
	private MainActivity m_main;
	private WebView m_web;

	@Before
	public void setUp() throws Exception {
		m_controller = launchApp();
		m_main = m_controller.get();
		m_web = (WebView) m_main.findViewById(R.id.webMain);
	}

	private void click(int id) {
		m_main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the store at that list position; the list is Federal Way, Tacoma, Lynnwood. */
	private void tapStore(int position) {
		ListView list = (ListView) m_main.findViewById(R.id.storeListView);
		// performItemClick goes through the list's item click listener, as a tap would.
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String page() {
		// Pages are compared by the URL last passed to the WebView, not by anything rendered.
		return shadowOf(m_web).getLastLoadedUrl();
	}

	private int background(int id) {
		return shadowOf(m_main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private boolean shown(int id) {
		return m_main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void pressBack() {
		m_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The Back key goes to the activity as a full down-and-up press, so its own Back handling
		// decides where to go.
		m_main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTappedStoresPagesLoadFromTheMenuWithItsButtonHighlighted() {
		// Before a store is chosen, the top bar has its plain background and there is no back
		// button.
		assertEquals(R.drawable.top_background, background(R.id.topBar));
		assertFalse(shown(R.id.back));

		tapStore(1);
		// Tapping a store loads its home page in the saved language, en when none is saved, and
		// highlights the home button.
		assertEquals(PAGES + "tacoma/en", page());
		assertEquals(R.drawable.menu_home_pressed, background(R.id.menu_home));
		assertEquals(R.drawable.top_slogan, background(R.id.topBar));
		assertTrue(shown(R.id.back));
		// The list is hidden while a store page is shown.
		assertFalse(shown(R.id.storeListView));

		click(R.id.menu_promotions);
		assertEquals(PAGES + "tacoma/promotions/en", page());
		assertEquals(R.drawable.menu_promotional_items_pressed, background(R.id.menu_promotions));
		// Only one menu button is highlighted at a time; home goes back to its plain look once
		// another is chosen.
		assertEquals(R.drawable.btn_home, background(R.id.menu_home));

		click(R.id.menu_weeklyad);
		assertEquals(PAGES + "tacoma/weeklyad/en", page());
		assertEquals(R.drawable.menu_weekly_ad_pressed, background(R.id.menu_weeklyad));

		click(R.id.menu_point);
		// The point page is a view laid over the page with no URL of its own; home hides it and
		// reloads the store's home page.
		assertTrue(shown(R.id.pointView));
		assertEquals(R.drawable.menu_card_pressed, background(R.id.menu_point));

		click(R.id.menu_home);
		assertFalse(shown(R.id.pointView));
		assertEquals(PAGES + "tacoma/en", page());
	}

	@Test
	public void backWalksUpFromEachPageAndLeavesFromTheList() throws Exception {
		tapStore(0);
		click(R.id.menu_point);
		click(R.id.btnShowResult);
		// Showing results needs the reward lookup over HTTP, so this waits in real time.
		idleUntil(() -> shown(R.id.pointResultView));
		// Back from the results returns to the point form, not to the store page.
		pressBack();
		assertTrue(shown(R.id.pointView));
		assertFalse(shown(R.id.pointResultView));

		click(R.id.btnScan);
		assertTrue(shown(R.id.zxing_barcode_scanner));
		// The on-screen back button closes the scanner, just as Back closes the results.
		click(R.id.back);
		assertTrue(shown(R.id.pointView));
		assertFalse(shown(R.id.zxing_barcode_scanner));

		pressBack();
		assertFalse(shown(R.id.pointView));
		assertEquals(PAGES + "federal_way/en", page());
		// Back from promotions or from the weekly ad returns to the home page and highlights its
		// button again.
		for (int menu : new int[] {R.id.menu_promotions, R.id.menu_weeklyad}) {
			click(menu);
			click(R.id.back);
			assertEquals(PAGES + "federal_way/en", page());
			assertEquals(R.drawable.menu_home_pressed, background(R.id.menu_home));
		}

		// From a store's home page Back shows the list, and only Back on the list finishes the
		// activity.
		pressBack();
		assertTrue(shown(R.id.storeListView));
		assertFalse(m_main.isFinishing());
		pressBack();
		assertTrue(m_main.isFinishing());
	}

	@Test
	public void theLanguageSwitchSavesItReloadsTheMarqueeAndHoldsForLaterPagesAndStarts() throws Exception {
		WebView marquee = (WebView) m_main.findViewById(R.id.webMarquee);
		assertEquals("http://localhost:18080/marquee/en", shadowOf(marquee).getLastLoadedUrl());

		click(R.id.lang_kr);
		// The kr button saves Language, reloads the marquee and swaps both flags' checked images.
		assertEquals("kr", PreferenceManager.getDefaultSharedPreferences(m_main).getString("Language", null));
		assertEquals("http://localhost:18080/marquee/kr", shadowOf(marquee).getLastLoadedUrl());
		assertEquals(R.drawable.kor_check, background(R.id.lang_kr));
		assertEquals(R.drawable.eng_uncheck, background(R.id.lang_en));
		tapStore(2);
		// A store opened after the switch loads its kr page.
		assertEquals(PAGES + "lynnwood/kr", page());

		// The relaunch reads the saved kr for both the flag's look and the marquee URL.
		m_main = launchApp().get();
		assertEquals(R.drawable.kor_check, background(R.id.lang_kr));
		marquee = (WebView) m_main.findViewById(R.id.webMarquee);
		assertEquals("http://localhost:18080/marquee/kr", shadowOf(marquee).getLastLoadedUrl());

		click(R.id.lang_en);
		assertEquals("http://localhost:18080/marquee/en", shadowOf(marquee).getLastLoadedUrl());
		assertEquals(R.drawable.eng_check, background(R.id.lang_en));
	}

	@Test
	public void pageLinksDialMapOrLoadInPlaceWithTheSpinnerWhileLoading() {
		tapStore(0);
		WebViewClient client = shadowOf(m_web).getWebViewClient();

		// A tel: link is taken over (true) and starts a dial intent with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(m_web, "tel:2535550100"));
		Intent dial = shadowOf(m_main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2535550100", dial.getDataString());

		// A maps link is taken over and becomes a route: its q value, 47.3137,-122.3393, is the
		// destination, and the start is where the app places the user, here with no GPS fix set.
		assertTrue(client.shouldOverrideUrlLoading(m_web, "http://maps.google.com/?q=47.3137,-122.3393"));
		Intent route = shadowOf(m_main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("http://maps.google.com/maps?&saddr=47.322151,-122.314974&daddr=47.3137,-122.3393", route.getDataString());

		// Any other link returns false and starts nothing, so the WebView loads it in place.
		assertFalse(client.shouldOverrideUrlLoading(m_web, PAGES + "federal_way/events"));
		assertNull(shadowOf(m_main).getNextStartedActivity());

		// The spinner replaces the page while loading; the test lets 100 ms pass after
		// onPageFinished before it checks the swap back.
		client.onPageStarted(m_web, PAGES + "federal_way/events", null);
		assertTrue(shown(R.id.progressBar1));
		assertFalse(shown(R.id.webMain));
		client.onPageFinished(m_web, PAGES + "federal_way/events");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(shown(R.id.progressBar1));
		assertTrue(shown(R.id.webMain));
	}

	private void turn(ActivityController<? extends Activity> controller, String orientation) {
		// The + prefix adds land or port to the current qualifiers, and configurationChange
		// delivers the new configuration to the running activity.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyTheWeeklyAdTurnsSidewaysIntoTheLandscapePage() {
		tapStore(1);
		// Store pages lock portrait; only the weekly ad asks for the sensor, so turning the device
		// matters there alone.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m_main.getRequestedOrientation());
		click(R.id.menu_weeklyad);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, m_main.getRequestedOrientation());

		turn(m_controller, "land");
		// Turning sideways starts LandscapeActivity for a result; Robolectric doesn't launch
		// started activities, so the test builds it from the recorded intent.
		Intent landscapeIntent = shadowOf(m_main).getNextStartedActivityForResult().intent;
		ActivityController<LandscapeActivity> landscape = Robolectric.buildActivity(LandscapeActivity.class, landscapeIntent).setup();
		// The landscape page is the weekly-ad URL with /land appended.
		assertEquals(PAGES + "tacoma/weeklyad/en/land", shadowOf((WebView) landscape.get().findViewById(R.id.webMain)).getLastLoadedUrl());
		RoboMenu menu = new RoboMenu(landscape.get());
		landscape.get().onCreateOptionsMenu(menu);
		// The landscape screen reports the settings item as handled.
		assertTrue(landscape.get().onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		// upright again: the landscape page closes and the weekly ad stays
		turn(landscape, "port");
		assertTrue(landscape.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(landscape.get()).getResultCode());
		// receiveResult hands the cancel back to MainActivity by hand, and it stays on the weekly
		// ad.
		shadowOf(m_main).receiveResult(landscapeIntent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(PAGES + "tacoma/weeklyad/en", page());

		// sideways again, then Back on the landscape page returns to the store page
		turn(m_controller, "land");
		landscapeIntent = shadowOf(m_main).getNextStartedActivityForResult().intent;
		landscape = Robolectric.buildActivity(LandscapeActivity.class, landscapeIntent).setup();
		landscape.get().findViewById(R.id.ivBack).performClick();
		assertTrue(landscape.get().isFinishing());
		// ivBack finishes with RESULT_OK, which MainActivity takes as a return to the store's home
		// page.
		assertEquals(Activity.RESULT_OK, shadowOf(landscape.get()).getResultCode());
		shadowOf(m_main).receiveResult(landscapeIntent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGES + "tacoma/en", page());
	}
}
