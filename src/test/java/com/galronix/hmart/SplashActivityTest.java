/*
 * Checks the launch path end to end against the local server. The list must hold the server's
 * three stores, nearest first, and every row's image must have loaded. The h800dp screen is tall
 * enough to lay out all three rows, which getChildAt needs.
 */
package com.galronix.hmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {
	private static ImageView image(ListView list, int row) {
		// getChildAt counts laid-out rows, so it matches adapter positions only while the list is
		// unscrolled.
		return (ImageView) list.getChildAt(row).findViewById(R.id.list_image);
	}

	/** Also the README's start: prints what the first screen shows. */
	@Test
	@Config(qualifiers = "h800dp")
	public void launcherOpensTheServersStoresNearestFirstWithTheirImages() throws Exception {
		MainActivity main = launchApp().get();
		final ListView list = (ListView) main.findViewById(R.id.storeListView);
		// ImageLoader fills the images asynchronously, so the test waits for all three before
		// reading them.
		idleUntil(() -> image(list, 0).getDrawable() != null && image(list, 1).getDrawable() != null
				&& image(list, 2).getDrawable() != null);

		String[] expected = {"Federal Way", "Tacoma", "Lynnwood"};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			Store store = (Store) list.getAdapter().getItem(i);
			assertEquals(expected[i], store.Name);
			// Each distance is printed in miles with one decimal.
			System.out.printf("%d. %s, %.1f miles%n", i + 1, store.Name, store.DistanceFromCurrentLocation);
			assertNotNull(store.Name + " image", image(list, i).getDrawable());
		}
	}
}
