/*
 * Shows the landscape variant of a page in a zoomable, JavaScript-enabled WebView, loaded from the
 * shared static sCurrentURL plus "/land", with a spinner visible while a page loads. A caller can
 * tell the two ways this activity ends apart by the result code: the Back key or the back image
 * gives RESULT_OK, while a change to portrait orientation gives RESULT_CANCELED.
 */
package com.galronix.hmart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LandscapeActivity extends Activity {
	/**
	 * Static, so it must be set before this activity starts; onCreate appends "/land" to whatever
	 * it holds.
	 */
	public static String sCurrentURL;
	private WebView m_webviewMain;
	private ProgressBar m_spinner;
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_landscape);
		// Lets the sensor rotate the screen either way; a rotation to portrait is what
		// onConfigurationChanged treats as leaving.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		m_spinner = (ProgressBar) findViewById(R.id.progressBar1);
		m_spinner.setVisibility(View.INVISIBLE);
		
		ImageView imageBack = (ImageView) findViewById(R.id.ivBack);
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes the tap through the Back-key path so both end with RESULT_OK; a null
				// event is fine because that branch reads only keyCode.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// Get a handle to the webview
		m_webviewMain = (WebView) findViewById(R.id.webMain);
		// Get the webview setting
		m_webviewMain.getSettings().setJavaScriptEnabled(true);
		m_webviewMain.getSettings().setUseWideViewPort(true);
		m_webviewMain.getSettings().setSupportZoom(true);
		m_webviewMain.getSettings().setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// setDisplayZoomControls exists from API 11; hiding the on-screen buttons keeps pinch
			// zoom from setBuiltInZoomControls working.
			m_webviewMain.getSettings().setDisplayZoomControls(false);
		}

		m_webviewMain.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				m_spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				m_spinner.setVisibility(View.INVISIBLE);
			}
		});

		// Load the landscape version of the current page
		m_webviewMain.loadUrl(sCurrentURL+"/land");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape needs no action; only a switch to portrait closes the screen.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			
		} else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);        
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back button closes this activity with an OK result
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);        
			finish();
			return true;

		}
		// Any other key falls back to the default system behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_landscape, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
