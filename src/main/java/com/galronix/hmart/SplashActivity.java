/*
 * Runs once at launch and hands off: the shared ImageLoader is set up first, before MainActivity's
 * list can ask it for images. The network read runs on a plain thread, and its result goes back to
 * the UI thread, which alone starts the next screen and closes this one.
 */
package com.galronix.hmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Launcher: sets up the shared ImageLoader, reads the store list from the store server off the
 * main thread and opens MainActivity with it as "JSONStr". An unreachable server gives an empty
 * body, which MainActivity's parser rejects.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		final String url = getString(R.string.store_list_url);
		new Thread(new Runnable() {
			public void run() {
				final String json = MainActivity.ReadContentsList(url);
				// startActivity and finish are posted to the main thread; json is final so this
				// inner Runnable can capture it.
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.putExtra("JSONStr", json);
						startActivity(intent);
						// Finishing the launcher keeps it off the back stack, so Back from
						// MainActivity never returns here.
						finish();
					}
				});
			}
		}).start();
	}
}
