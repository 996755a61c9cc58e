/*
 * Tests the point-card page, reached by opening the first store and then the point button. Member
 * fields are saved to the default preferences as they are typed and come back on a later launch. A
 * scanned barcode becomes the card number, and the reward lookup goes to the local server.
 * Preferences last for the whole of one test, which the relaunch check needs.
 */
package com.galronix.hmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PointCardTest extends AppTestBase {
	private MainActivity m_main;

	@Before
	public void openThePointPage() throws Exception {
		m_main = launchApp().get();
		// Row 0 is the nearest store; a store is opened before the point button is used.
		shadowOf((ListView) m_main.findViewById(R.id.storeListView)).performItemClick(0);
		click(R.id.menu_point);
	}

	private void click(int id) {
		m_main.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText field(int id) {
		return (EditText) m_main.findViewById(id);
	}

	private boolean shown(int id) {
		return m_main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int background(int id) {
		// getCreatedFromResId gives the drawable resource a background was made from, so looks are
		// compared as resource ids.
		return shadowOf(m_main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void memberDetailsSaveAsTypedAndComeBackWithTheRescanLook() throws Exception {
		// With no card saved, the page has the reward_bg_2 background and the scan button; a saved
		// card switches both to the rescan look checked after the relaunch.
		assertEquals(R.drawable.reward_bg_2, background(R.id.pointView));
		assertEquals(R.drawable.btn_scan, background(R.id.btnScan));

		field(R.id.textName).setText("Jane Kim");
		field(R.id.textPhone).setText("2535550100");
		field(R.id.textEmail).setText("jane@example.com");
		field(R.id.textCard).setText("1001");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_main);
		// Nothing is pressed between setText and this read, so the page stores each field as its
		// text changes.
		assertEquals("Jane Kim 2535550100 jane@example.com 1001", settings.getString("Name", "") + " "
				+ settings.getString("Phone", "") + " " + settings.getString("Email", "") + " " + settings.getString("CardNum", ""));

		// A second launch in the same test sees the same preferences: the fields come back filled,
		// and because a card number is present the page shows the rescan backgrounds.
		m_main = launchApp().get();
		assertEquals("Jane Kim", field(R.id.textName).getText().toString());
		assertEquals("2535550100", field(R.id.textPhone).getText().toString());
		assertEquals("jane@example.com", field(R.id.textEmail).getText().toString());
		assertEquals("1001", field(R.id.textCard).getText().toString());
		assertEquals(R.drawable.reward_bg_1, background(R.id.pointView));
		assertEquals(R.drawable.btn_rescan, background(R.id.btnScan));
	}

	@Test
	public void aScannedCardBecomesTheSavedCardNumberAndThePointPageReturns() {
		// Scanning swaps the point page out for the scanner view.
		click(R.id.btnScan);
		BarcodeView scanner = ((CompoundBarcodeView) m_main.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
		assertTrue(shown(R.id.zxing_barcode_scanner));
		assertFalse(shown(R.id.pointView));

		// the camera stands aside: the decoded result goes to the callback that the app armed
		BarcodeCallback armed = ReflectionHelpers.getField(scanner, "callback");
		// The result carries only its text and format, with no image or points, so the app's
		// handler can rely on the text alone.
		armed.barcodeResult(new BarcodeResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), null));
		// Idling runs anything the callback posted before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// The scanned text replaces the saved card number and the field, and the point page
		// returns with the same background that a typed card gives.
		assertEquals("4006381333931", PreferenceManager.getDefaultSharedPreferences(m_main).getString("CardNum", ""));
		assertEquals("4006381333931", field(R.id.textCard).getText().toString());
		assertTrue(shown(R.id.pointView));
		assertFalse(shown(R.id.zxing_barcode_scanner));
		assertEquals(R.drawable.reward_bg_1, background(R.id.pointView));
	}

	@Test
	public void showResultAsksTheRewardApiAndUpdateRefreshesInPlace() throws Exception {
		field(R.id.textName).setText("Jane Kim");
		field(R.id.textCard).setText("1001");
		// The lookup goes over HTTP and finishes in real time, so the test waits with idleUntil
		// rather than a single idle.
		click(R.id.btnShowResult);
		idleUntil(() -> shown(R.id.pointResultView));
		assertFalse(shown(R.id.pointView));
		assertEquals("Jane Kim", field(R.id.txtMyName).getText().toString());
		// The server counts points as the sum of the card's purchases in its members file, rounded
		// down; for card 1001 that gives 60.
		assertEquals("60", field(R.id.txtMyPoint).getText().toString());

		field(R.id.textCard).setText("1002");
		// Update looks up the current text of the card field while the result view stays up, so
		// there is no trip back to the form.
		click(R.id.btnUpdate);
		idleUntil(() -> "123".equals(field(R.id.txtMyPoint).getText().toString()));
		assertEquals("Min Park", field(R.id.txtMyName).getText().toString());
		assertTrue(shown(R.id.pointResultView));
		assertFalse(shown(R.id.pointView));

		field(R.id.textCard).setText("9999");
		click(R.id.btnUpdate);
		// The server answers 404 for a card it doesn't know; the page shows that as the
		// invalid-card name with 0 points, not as an error.
		idleUntil(() -> "0".equals(field(R.id.txtMyPoint).getText().toString()));
		assertEquals("Invalid Card", field(R.id.txtMyName).getText().toString());
	}
}
