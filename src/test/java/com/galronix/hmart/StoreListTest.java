/*
 * Opens MainActivity directly with a hand-built JSONStr to test how the store list is parsed,
 * ordered and shown. The store helper writes one store with every key the parser reads. The three
 * stores are placed so that their order changes with the reference point: GPS off or no fix, and
 * then a fix near North. The tests also check that a missing key closes the screen, and that a
 * recycled row takes its size and image from its new store only.
 */
package com.galronix.hmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreListTest {
	private Context m_context;
	private LocationManager m_locationManager;

	@Before
	public void setUp() {
		m_context = RuntimeEnvironment.getApplication();
		m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
		// the launcher does this before MainActivity opens
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(m_context));
	}

	private static String store(String name, double lat, double lon) {
		// One English page entry serves as each store's home, promotions and weekly-ad pages.
		String pages = "[{\"lang\": \"en\", \"url\": \"http://localhost/" + name + "\"}]";
		// height_width_ratio 0.5 sets each row's image height; the recycling test raises only the
		// first occurrence, North's, to 0.75.
		return "{\"nid\": 1, \"name\": \"" + name + "\", \"image\": {\"image_url\": \"http://localhost/"
				+ name + ".png\", \"height_width_ratio\": 0.5}, \"location\": {\"lat\": " + lat + ", \"long\": " + lon
				+ "}, \"store_pages\": " + pages + ", \"store_promote_pages\": " + pages + ", \"store_weeklyad_page\": " + pages + "}";
	}

	/**
	 * Longitudes are close, so the order follows latitude: from a fix at 47.80, North is 0.02
	 * away, Near 0.49 and South 0.58.
	 */
	private static final String STORES = "{\"stores\": [" + store("North", 47.82, -122.31) + ", " + store("South", 47.22, -122.47)
			+ ", " + store("Near", 47.31, -122.34) + "], \"marquet_pages\": [{\"lang\": \"en\", \"url\": \"http://localhost/m/en\"}, "
			+ "{\"lang\": \"kr\", \"url\": \"http://localhost/m/kr\"}], \"reward_api\": \"http://localhost/reward\"}";

	private MainActivity start(String json) {
		Intent intent = new Intent(m_context, MainActivity.class).putExtra("JSONStr", json);
		// setup runs the activity through resume, so parsing, sorting and the first layout are
		// done before the list is read.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static String names(MainActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.storeListView)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getItem returns the Store objects in display order; joining their names gives one
			// comparable string.
			names.append(((Store) adapter.getItem(i)).Name).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void withGpsOffStoresAreNearestFirstFromTheDefaultSpotAndTheMarqueeInTheSavedLanguage() {
		shadowOf(m_locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The saved language is read at start, so the marquee loads its kr page.
		PreferenceManager.getDefaultSharedPreferences(m_context).edit().putString("Language", "kr").apply();

		MainActivity activity = start(STORES);
		assertEquals("Near South North", names(activity));
		assertEquals("http://localhost/m/kr", shadowOf((WebView) activity.findViewById(R.id.webMarquee)).getLastLoadedUrl());
	}

	@Test
	public void aGpsFixReordersTheStoresAndNoFixKeepsTheDefaultSpot() {
		// No fix is set yet, so this start sorts from the same default spot as with GPS off.
		assertEquals("Near South North", names(start(STORES)));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.80);
		fix.setLongitude(-122.30);
		shadowOf(m_locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Only a new start picks up the fix, and North moves to the front.
		assertEquals("North Near South", names(start(STORES)));
	}

	@Test
	public void aStoreListThatLacksAKeyClosesTheScreen() {
		assertFalse(start(STORES).isFinishing());
		// With the key renamed no store has a location, and the activity finishes instead of
		// showing a partial list.
		assertTrue(start(STORES.replace("\"location\"", "\"place\"")).isFinishing());
	}

	@Test
	public void aRecycledRowTakesItsNewStoresSizeAndDropsALateImageOfTheStoreBefore() throws Exception {
		// Images load from local PNG files through file URLs, so no server is needed.
		String images = "file://" + new File("stubs/data/images").getAbsolutePath() + "/";
		// With no fix the order is Near, South, North, so position 2 is North, the only store with
		// ratio 0.75.
		MainActivity activity = start(STORES.replaceFirst("0\\.5", "0.75").replace("http://localhost/North.png", images + "lynnwood.png")
				.replace("http://localhost/South.png", images + "tacoma.png").replace("http://localhost/Near.png", images + "federal_way.png"));
		ListView list = (ListView) activity.findViewById(R.id.storeListView);
		ListAdapter adapter = list.getAdapter();
		ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.list_image);
		ImageView second = (ImageView) list.getChildAt(1).findViewById(R.id.list_image);
		// a row out of the list, so that only image loads run on the main looper
		View row = adapter.getView(2, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.list_image);
		// All three loads must be done first, so no earlier task is left on the looper to mix into
		// the steps below.
		AppTestBase.idleUntil(() -> image.getDrawable() != null && first.getDrawable() != null && second.getDrawable() != null);

		// Rebinding North's row to Near must reset the image height from 0.75 to Near's ratio and
		// clear North's picture at once.
		adapter.getView(0, row, list);
		assertEquals(((Store) adapter.getItem(0)).ImageHeight, image.getLayoutParams().height);
		assertNull(image.getDrawable());
		// Waits without idling until a task appears on the main looper: the outstanding Near load
		// posting its display.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// The row moves on to South before that task runs, so the task is now for a store the row
		// no longer shows.
		adapter.getView(1, row, list);
		// runOneTask runs only that late display, which must leave the image empty.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(image.getDrawable());
		AppTestBase.idleUntil(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());
	}
}
