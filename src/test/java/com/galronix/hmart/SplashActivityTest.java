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
	/** Also the README's start: prints what the first screen shows. */
	@Test
	@Config(qualifiers = "h800dp")
	public void launcherOpensTheServersStoresNearestFirstWithTheirImages() throws Exception {
		MainActivity main = launchApp().get();
		final ListView list = (ListView) main.findViewById(R.id.storeListView);
		idleUntil(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.list_image)).getDrawable() != null);

		String[] expected = {"Federal Way", "Tacoma", "Lynnwood"};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			Store store = (Store) list.getAdapter().getItem(i);
			assertEquals(expected[i], store.Name);
			System.out.printf("%d. %s, %.1f miles%n", i + 1, store.Name, store.DistanceFromCurrentLocation);
			ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.list_image);
			assertNotNull(store.Name + " image", image.getDrawable());
		}
	}
}
