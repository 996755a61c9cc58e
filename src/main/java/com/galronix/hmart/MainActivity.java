/*
 * Shows a store browser and reward-points screen inside one activity, swapping which child view is
 * visible instead of starting new screens. Store data arrives as a JSON string in the launching
 * intent; ParseAndDisplayStoreList turns it into Store objects and marquee URLs, sorts the stores
 * by distance from the current or default coordinates, and fills the list. LoadPageFromPageState
 * is the single place that moves between PageState values: it hides the previous view, shows or
 * loads the next one, and posts updateMenuButtons to restyle the menu and top bar. Points lookups
 * run on worker threads that write m_apiName and m_apiPoint and then post a Runnable to m_handler,
 * which touches the views. The user's card number, name, email, phone, language and push choice
 * are kept in default SharedPreferences and read back in the Init and Resize methods.
 */
package com.galronix.hmart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is bound by the Init and Resize methods that onCreate calls, so none of
 * them may be used before onCreate has run.
 */
public class MainActivity extends FragmentActivity{
	
    // Handler
    private MainActivityHandler m_handler = new MainActivityHandler(this);
    private RelativeLayout m_topbarContainer;
    private ImageButton m_topbarBack;
    private ImageButton m_topbarEnChecker;
    private ImageButton m_topbarKrChecker;
    private WebView m_webviewMarquee;
    private WebView m_webviewMain;
    
    private ProgressBar m_spinner;
    private ListView m_listview;
    
    private PointView m_pointView;
    private EditText m_editCard;
    private EditText m_editEmail;
    private EditText m_editName;
    private EditText m_editPhone;
    private ImageButton m_btnShowResult;
    private ImageButton m_btnStartScan;
    
    private PointResultView m_pointResultView;
    private EditText m_textName;
    private EditText m_textPoints;
    private ImageButton m_btnUpdatePoints;
    
    private CompoundBarcodeView m_barcodeScannerView;
    
    
    private ImageButton m_menuHome;
    private ImageButton m_menuPoint;
    private ImageButton m_menuPromotions;
    private ImageButton m_menuWeeklyad;
    
    /**
     * These four values mirror the preference keys "CardNum", "Name", "Email" and "Phone". They
     * start as empty strings when nothing is saved, and each edit box's TextWatcher keeps them in
     * step with what is typed.
     */
    private String m_cardNumber;
    private String m_name;
    private String m_email;
    private String m_phone;

    /**
     * STORE_LIST matches the initial screen, because the Init methods hide every other content
     * view and leave the list visible.
     */
    private PageState m_currentPageState = PageState.STORE_LIST;
    /**
     * Either "en" or "kr". It is used as the key into every per-language URL map, and ResizeTopBar
     * overwrites it with the saved preference.
     */
    private String m_language = "en";
    /**
     * Replaced by the nearest store's name once the store list has been parsed and sorted.
     */
    private String m_currentStore = "Federal Way";
    /**
     * Maps a language code to a marquee URL, filled from "marquet_pages"; when a language appears
     * more than once, the last entry wins.
     */
    private HashMap<String, String> m_marqueePages;
    
    private ArrayList<Store> m_stores;
    
    /**
     * Screen width in pixels. It is the base for every computed size: top bar, menu buttons and
     * store images.
     */
    private int m_screenWidth;
    private String m_jsonStr;
    
    /**
     * Base points-service URL read from "reward_api"; GetAPIResult appends the query string to it.
     */
    private String m_pointAPI;
    
    /**
     * Fallback coordinates, used when GPS is off, when reading it throws, or when it reports
     * exactly 0,0. Store distances are measured from whichever coordinates are set when parsing
     * runs.
     */
    private double m_latitude = 47.322151;
    private double m_longitude = -122.314974;
    
    private StoreArrayAdapter m_adapter;
    
    /**
     * Written by the points worker threads, with a fallback pair on any failure, and read on the
     * handler thread by updatePoints and updatePointNoRedirect.
     */
    private String m_apiName;
    private String m_apiPoint;
    
    /**
     * The three POINT_ states each own a separate view (entry form, scanner, result). STORE_PAGE,
     * PROMOTION_PAGE and WEEKLY_AD_PAGE all share m_webviewMain and differ only in the URL loaded.
     */
    public enum PageState {STORE_LIST, STORE_PAGE, PROMOTION_PAGE, WEEKLY_AD_PAGE, POINT_PAGE, POINT_PAGE_SCAN, POINT_PAGE_VIEW}
	
    /**
     * Passed to decodeSingle when the scanner page opens. A decoded text becomes the card number,
     * is saved under the same "CardNum" key the edit box uses, and the view work is handed to
     * setCardNumber via the handler.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
			@Override
	    	public void barcodeResult(BarcodeResult result) {
	            if(result.getText() != null) {
	                m_cardNumber = result.getText();
	                
	                // Store permanently
	                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    	    	Editor edit = settings.edit();
	    	        edit.putString("CardNum", m_cardNumber);
	    	        edit.apply();
	                	                
	                m_handler.post(setCardNumber);
	            }
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
			}
    };
    
    /**
     * Setting m_editCard fires its TextWatcher, which saves "CardNum" and sets m_cardNumber again
     * to the same value. Moving to POINT_PAGE from POINT_PAGE_SCAN pauses and hides the scanner,
     * and reward_bg_1 is the background InitPointView uses once a card number exists.
     */
    private Runnable setCardNumber = new Runnable() {
            public void run() {
            	m_pointView.setBackgroundResource(R.drawable.reward_bg_1);
            	m_editCard.setText(m_cardNumber);
            	LoadPageFromPageState(PageState.POINT_PAGE, m_currentStore, m_language);
            }
    };
    
    /**
     * Reads m_currentPageState when it runs rather than when it was posted, so after several quick
     * navigations it styles the menu for the latest state. It highlights the menu button for the
     * current section; the back arrow is shown on every page except STORE_LIST, and the language
     * checkers only on STORE_LIST.
     */
    private Runnable updateMenuButtons = new Runnable() {
        public void run() {
        	if (m_spinner.getVisibility() == View.VISIBLE) {
        		m_spinner.setVisibility(View.INVISIBLE);
        	}
    		switch(m_currentPageState) {
	        	case STORE_LIST:
	        		{
	        			m_menuHome.setBackgroundResource(R.drawable.btn_home);
	        			m_menuPoint.setBackgroundResource(R.drawable.btn_point);
	        			m_menuPromotions.setBackgroundResource(R.drawable.btn_promotions);
	        			m_menuWeeklyad.setBackgroundResource(R.drawable.btn_weeklyad);        			
	        			
	        			m_topbarContainer.setBackgroundResource(R.drawable.top_background);
	        			m_topbarBack.setVisibility(View.INVISIBLE);
	        			m_topbarEnChecker.setVisibility(View.VISIBLE);
	        			m_topbarKrChecker.setVisibility(View.VISIBLE);
	        		}
	        		
	        		break;
	        	// All three point sub-pages highlight the same menu button.
	        	case POINT_PAGE:
	        	case POINT_PAGE_VIEW:
	        	case POINT_PAGE_SCAN:
	        		{
	        			m_menuHome.setBackgroundResource(R.drawable.btn_home);
	        			m_menuPoint.setBackgroundResource(R.drawable.menu_card_pressed);
	        			m_menuPromotions.setBackgroundResource(R.drawable.btn_promotions);
	        			m_menuWeeklyad.setBackgroundResource(R.drawable.btn_weeklyad);        			
	        			
	        			m_topbarContainer.setBackgroundResource(R.drawable.top_slogan);
	        			m_topbarBack.setVisibility(View.VISIBLE);
	        			m_topbarEnChecker.setVisibility(View.INVISIBLE);
	        			m_topbarKrChecker.setVisibility(View.INVISIBLE);
	        		}
	        		
	        		break;
	        	case STORE_PAGE:
	        		{
	        			m_menuHome.setBackgroundResource(R.drawable.menu_home_pressed);
	        			m_menuPoint.setBackgroundResource(R.drawable.btn_point);
	        			m_menuPromotions.setBackgroundResource(R.drawable.btn_promotions);
	        			m_menuWeeklyad.setBackgroundResource(R.drawable.btn_weeklyad);
	        			
	        			m_topbarContainer.setBackgroundResource(R.drawable.top_slogan);
	        			m_topbarBack.setVisibility(View.VISIBLE);
	        			m_topbarEnChecker.setVisibility(View.INVISIBLE);
	        			m_topbarKrChecker.setVisibility(View.INVISIBLE);	        			
	        		}
	        		
	        		break;
	        	case PROMOTION_PAGE:
	        		{
	        			m_menuHome.setBackgroundResource(R.drawable.btn_home);
	        			m_menuPoint.setBackgroundResource(R.drawable.btn_point);
	        			m_menuPromotions.setBackgroundResource(R.drawable.menu_promotional_items_pressed);
	        			m_menuWeeklyad.setBackgroundResource(R.drawable.btn_weeklyad);
	
	        			m_topbarContainer.setBackgroundResource(R.drawable.top_slogan);
	        			m_topbarBack.setVisibility(View.VISIBLE);
	        			m_topbarEnChecker.setVisibility(View.INVISIBLE);
	        			m_topbarKrChecker.setVisibility(View.INVISIBLE);	        			
	        		}
	        		
	        		break;
	        	case WEEKLY_AD_PAGE:        		
	        		{
	        			m_menuHome.setBackgroundResource(R.drawable.btn_home);
	        			m_menuPoint.setBackgroundResource(R.drawable.btn_point);
	        			m_menuPromotions.setBackgroundResource(R.drawable.btn_promotions);
	        			m_menuWeeklyad.setBackgroundResource(R.drawable.menu_weekly_ad_pressed);
	        			
	        			m_topbarContainer.setBackgroundResource(R.drawable.top_slogan);
	        			m_topbarBack.setVisibility(View.VISIBLE);
	        			m_topbarEnChecker.setVisibility(View.INVISIBLE);
	        			m_topbarKrChecker.setVisibility(View.INVISIBLE);	        			
	        		}
            		
	        		break;
        	}
        }
    };
    
    /**
     * Posted 100 ms after a page finishes loading. It reveals the web view that
     * LoadPageFromPageState hid before calling loadUrl, so a half-drawn page is not shown.
     */
    private Runnable displayMainWebView = new Runnable() {
	    public void run() {
	    	m_spinner.setVisibility(View.INVISIBLE);
	    	m_webviewMain.setVisibility(View.VISIBLE);
	   }
    };

    /**
     * Runs on the main thread once onCreate returns. It reads coordinates, falls back to the
     * defaults on a 0,0 reading or any exception, then sends message 1 so the list is parsed only
     * after the coordinates used for distances are settled.
     */
    private Runnable readingLocation = new Runnable() {
	    public void run() {
	    	try {
	    		GPSTracker gps = new GPSTracker(MainActivity.this);
	
				m_latitude = gps.getLatitude();
				m_longitude = gps.getLongitude();
				
				if ((m_latitude == 0.0) && (m_longitude == 0.0)) {
					m_latitude = 47.322151;
		        	m_longitude = -122.314974;
				}
					
			} catch(Exception e) {
				m_latitude = 47.322151;
	        	m_longitude = -122.314974;
			}
	    	
	    	m_handler.sendMessage(Message.obtain(m_handler, 1));
	   }
    };

    /**
     * Used after the "show result" lookup: fills the result fields and switches to
     * POINT_PAGE_VIEW. This is the only path into that state, so the placeholder texts set in
     * InitPointResultView are replaced before that view is ever shown.
     */
    private Runnable updatePoints = new Runnable() {
	    public void run() {
	    	m_spinner.setVisibility(View.INVISIBLE);
	    	
	    	m_textName.setText(m_apiName);
	    	m_textPoints.setText(m_apiPoint);
	    	LoadPageFromPageState(PageState.POINT_PAGE_VIEW, m_currentStore, m_language);
	   }
    };

    /**
     * Used by the update button on the result page, which is already visible, so it only refreshes
     * the two fields.
     */
    private Runnable updatePointNoRedirect = new Runnable() {
	    public void run() {
	    	m_spinner.setVisibility(View.INVISIBLE);
	    	
	    	m_textName.setText(m_apiName);
	    	m_textPoints.setText(m_apiPoint);
	   }
    };
    
    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * destroyed activity alive; a message arriving after the activity has been collected is
     * dropped. Code 1 is the only message acted on.
     */
    private static class MainActivityHandler extends Handler {
    	private final WeakReference<MainActivity> m_activity; 

    	public MainActivityHandler(MainActivity activity) { 
    		m_activity = new WeakReference<MainActivity>(activity); 
    	}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = m_activity.get();
		 	if(activity != null) {
		   		switch(msg.what) {		   
		     		case 1:
		     			activity.ParseAndDisplayStoreList();
		     			break;
		     			
	     			default:
	     				break;
		   		}
		 	}
		}
    };
    
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Get store information
		m_jsonStr = getIntent().getExtras().getString("JSONStr");
		
		// Get Screen Width
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The width has to be known before the Init and Resize calls below, which size views from
		// it.
		m_screenWidth = displaymetrics.widthPixels;
				
		// Order matters: the list view, the marquee view and ResizeTopBar, which loads m_language,
		// must all be ready before ParseAndDisplayStoreList runs, because it sets the list adapter
		// and loads the marquee.
		InitSpinner();
		InitStoreListView();
		InitPointView();
		InitPointScanView();
		InitPointResultView();
		InitMarqueeWebView();
		InitMainWebView();		
		ResizeTopBar();
		ResizeMenuButtons();
		
		LocationManager locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		// With GPS disabled the list is parsed at once using the default coordinates; otherwise
		// parsing waits for readingLocation, which runs after onCreate returns.
		if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			ParseAndDisplayStoreList();
		} else {
	    	m_handler.post(readingLocation);
		}
		
		// Portrait is the default lock; LoadPageFromPageState lets the sensor decide only on
		// WEEKLY_AD_PAGE.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
		//Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LandscapeActivity.sCurrentURL = GetStoreWeeklyAdURL(m_currentStore, m_language);
			Intent intent = new Intent().setClass(this, LandscapeActivity.class);
			startActivityForResult(intent, 1);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        final String dialogTitle = "en".equals(m_language) ? "Settings" : "설정";
        final String pushText = "en".equals(m_language) ? "Enable Push Notification:" : "알림 메세지:";
        
    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean pushOn = settings.getBoolean("Push", true);

 	  	final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_settings);
        dialog.setTitle(dialogTitle);
 
        final TextView text = (TextView) dialog.findViewById(R.id.txtPush);
        text.setText(pushText);
        
		final CheckBox chkPush = (CheckBox) dialog.findViewById(R.id.chkPush);
		chkPush.setChecked(pushOn); 
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			
		// if button is clicked, save the setting and close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor edit = settings.edit();
		        edit.putBoolean("Push", chkPush.isChecked());
		        edit.apply();
				
		    	dialog.dismiss();
			}
		});
 
        dialog.show();
        
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		
        if (m_spinner.getVisibility() == View.VISIBLE) {
        	m_spinner.setVisibility(View.INVISIBLE);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (m_currentPageState == PageState.STORE_PAGE) {
	        	LoadPageFromPageState(PageState.STORE_LIST, m_currentStore, m_language);
	        } else if (m_currentPageState == PageState.POINT_PAGE) {
	        	LoadPageFromPageState(PageState.STORE_PAGE, m_currentStore, m_language);
	        } else if (m_currentPageState == PageState.POINT_PAGE_SCAN) {
	        	LoadPageFromPageState(PageState.POINT_PAGE, m_currentStore, m_language);
	        } else if (m_currentPageState == PageState.POINT_PAGE_VIEW) {
	        	LoadPageFromPageState(PageState.POINT_PAGE, m_currentStore, m_language);
	        } else if (m_currentPageState == PageState.PROMOTION_PAGE) {
	        	LoadPageFromPageState(PageState.STORE_PAGE, m_currentStore, m_language);
	        } else if (m_currentPageState == PageState.WEEKLY_AD_PAGE) {
	        	LoadPageFromPageState(PageState.STORE_PAGE, m_currentStore, m_language);
	        } else {
	        	retval = super.onKeyDown(keyCode, event);
	        }
        } else {
        	retval = super.onKeyDown(keyCode, event);
        }
        
		return retval;
    }
    
    private void InitSpinner() {
    	m_spinner = (ProgressBar)findViewById(R.id.progressBar1);
    	m_spinner.setVisibility(View.INVISIBLE);
    }
	
    /**
     * Tapping a row makes that Store's name the current store and opens its store page; later URL
     * lookups match this name without regard to case.
     */
    private void InitStoreListView() {
    	m_listview = (ListView) findViewById(R.id.storeListView);
    	
        m_listview.setOnItemClickListener(new OnItemClickListener() {
        	@Override
          	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Store theStore = (Store)parent.getItemAtPosition(position);
				
				m_currentStore = theStore.Name;
				LoadPageFromPageState(PageState.STORE_PAGE, m_currentStore, m_language);
        	}
        });
    }
    
    /**
     * The saved values are read once here. The card-dependent background and scan button image
     * reflect only whether a card number existed at start-up; setCardNumber later changes the
     * background but not the button image.
     */
    private void InitPointView() {
    	// Get parameters from the settings
    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	m_name = settings.getString("Name", "");
    	m_phone = settings.getString("Phone", "");
    	m_email = settings.getString("Email", "");
    	m_cardNumber = settings.getString("CardNum", "");
    	
    	m_pointView = (PointView) findViewById(R.id.pointView);
    	m_pointView.setVisibility(View.INVISIBLE);
    	
    	if (m_cardNumber.length() == 0) {
    		m_pointView.setBackgroundResource(R.drawable.reward_bg_2);
    	} else {
    		m_pointView.setBackgroundResource(R.drawable.reward_bg_1);
    	}
    	
    	m_btnStartScan = (ImageButton) findViewById(R.id.btnScan);
    	if (m_cardNumber.length() == 0) {
    		m_btnStartScan.setBackgroundResource(R.drawable.btn_scan);
    	} else {
    		m_btnStartScan.setBackgroundResource(R.drawable.btn_rescan); 
    	}
    	
    	m_btnStartScan.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  LoadPageFromPageState(PageState.POINT_PAGE_SCAN, m_currentStore, m_language);
              }
          }
        );
    	
    	// Initialize Edit Text
    	m_editName = (EditText) findViewById(R.id.textName);
    	// The text is set before the watcher is attached, so filling in the saved value does not
    	// write it straight back to preferences. Each watcher then saves on every keystroke with
    	// apply, which writes asynchronously.
    	m_editName.setText(m_name);
    	m_editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
		    	// Store permanently
		    	Editor edit = settings.edit();
		        edit.putString("Name", s.toString());
		        edit.apply();
		        m_name = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	m_editPhone = (EditText) findViewById(R.id.textPhone);
    	m_editPhone.setText(m_phone);
    	m_editPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Store permanently
		    	Editor edit = settings.edit();
		        edit.putString("Phone", s.toString());
		        edit.apply();
		        m_phone = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	m_editEmail = (EditText) findViewById(R.id.textEmail);
    	m_editEmail.setText(m_email);
    	m_editEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Store permanently
		    	Editor edit = settings.edit();
		        edit.putString("Email", s.toString());
		        edit.apply();
		        m_email = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

    	m_editCard = (EditText) findViewById(R.id.textCard);
    	m_editCard.setText(m_cardNumber);
    	m_editCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Store permanently
		    	Editor edit = settings.edit();
		        edit.putString("CardNum", s.toString());
		        edit.apply();
		        m_cardNumber = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	// Starts a points lookup that, when it completes, moves the user to the result page.
    	m_btnShowResult = (ImageButton) findViewById(R.id.btnShowResult);
    	m_btnShowResult.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  GetAPIResult();
              }
          }
        );    	
    }
    
    private void InitPointScanView() {
    	m_barcodeScannerView = (CompoundBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    	
    	// The status text is cleared and the scanner kept hidden until POINT_PAGE_SCAN resumes it.
    	m_barcodeScannerView.setStatusText("");
    	m_barcodeScannerView.setVisibility(View.INVISIBLE);
    }
    
    private void InitPointResultView() {
    	m_pointResultView = (PointResultView)findViewById(R.id.pointResultView);
    	m_pointResultView.setVisibility(View.INVISIBLE);
    	
        m_btnUpdatePoints = (ImageButton) findViewById(R.id.btnUpdate);
        m_btnUpdatePoints.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Uses the variant that stays on the result page, since this button lives on it.
            	  GetAPIResultNoRedirect();
              }
          }
        );    	
        
        // Initialize TextView
        m_textName = (EditText)findViewById(R.id.txtMyName);
        m_textName.setText("ABCDE DDFDFDFD");
        
        m_textPoints = (EditText)findViewById(R.id.txtMyPoint);
        // Points are right-aligned in their field.
        m_textPoints.setGravity(Gravity.RIGHT);
        m_textPoints.setText("100");
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void InitMarqueeWebView() {
    	m_webviewMarquee = (WebView) findViewById(R.id.webMarquee);
    	// The height is 60 dp converted to pixels by CommonFunctions.convertDpToPixel; the width
    	// spans the full screen width.
    	m_webviewMarquee.getLayoutParams().height = (int)CommonFunctions.convertDpToPixel(60.0F, this);
    	m_webviewMarquee.getLayoutParams().width = m_screenWidth;
    	
        m_webviewMarquee.getSettings().setJavaScriptEnabled(true);
    }
    
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void InitMainWebView() {
    	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    			
    	m_webviewMain = (WebView) findViewById(R.id.webMain);
    	m_webviewMain.getSettings().setJavaScriptEnabled(true); 
    	m_webviewMain.getSettings().setUseWideViewPort(true); 
    	m_webviewMain.getSettings().setSupportZoom(true); 
    	m_webviewMain.getSettings().setBuiltInZoomControls(true); 
        
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	m_webviewMain.getSettings().setDisplayZoomControls(false); 
        }
        
    	m_webviewMain.setWebViewClient(new WebViewClient() {
    		@Override 
    		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
    			super.onPageStarted(view, url, favicon);
    			
    			// The spinner covers the load; displayMainWebView hides it again, and
    			// LoadPageFromPageState or onKeyDown also hide it on navigation.
    			m_spinner.setVisibility(View.VISIBLE);
		    }
    		
    		@Override
		    public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	m_handler.postDelayed(displayMainWebView, 100);
		    }
    		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the app handled the link; false lets the WebView load it
				// normally.
				boolean retval = true;
				
				// Phone links open the dialer with the number filled in rather than loading in the
				// page.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http://maps.google.com/?q=")) {
					String[] tokens = url.split("=");
					
					Uri routeUri = Uri.parse("http://maps.google.com/maps?&saddr="+ m_latitude + "," + m_longitude + "&daddr=" + tokens[1]);
					Intent i = new Intent(Intent.ACTION_VIEW, routeUri);
					startActivity(i);
				} else {
					retval = false;
				}
				
				return retval;
			}
		});
    }
    
    /**
     * Shows the spinner on the calling thread, then does the network call and JSON parsing on a
     * new thread so the UI is not blocked.
     */
    private void GetAPIResult() {
    	m_spinner.setVisibility(View.VISIBLE);
    	
    	Thread t = new Thread(new Runnable() {
    		public void run() {
    			try {
    				// CardNumber is always sent; Name, Email and Phone are added only when
    				// non-empty, each encoded as UTF-8. For example, card "12 34" with no other
    				// fields gives "?CardNumber=12+34".
    				String api_address = m_pointAPI + "?CardNumber=" + URLEncoder.encode(m_cardNumber, "utf-8");
    				
    				if (m_name.length() > 0) {
    					api_address = api_address + "&Name=" + URLEncoder.encode(m_name, "utf-8");
    				}
    				
    				if (m_email.length() > 0) {
    					api_address = api_address + "&Email=" + URLEncoder.encode(m_email, "utf-8");
    				}
    				
    				if (m_phone.length() > 0) {
    					api_address = api_address + "&Phone=" + URLEncoder.encode(m_phone, "utf-8");
    				}
    				
    				String json_response = ReadContentsList(api_address);
    	        	// ReadContentsList returns an empty string on any HTTP or I/O failure; that
    	        	// fails JSON parsing here and lands in the catch block.
    	        	JSONObject json_obj = new JSONObject(json_response);
    	        	
            		m_apiPoint = json_obj.getString("points");
    	        	m_apiName = json_obj.getString("name");
    	        	
				} catch (Exception e) {
					// Any failure in building the URL, fetching, parsing, or finding the "points"
					// and "name" keys yields these fallback values, so the result page always gets
					// something to show.
					m_apiName = "Invalid Card";
					m_apiPoint = "0";
				}
    			
    			m_handler.post(updatePoints);
    		}
    	});
    	t.start(); 
    }

    /**
     * Identical to GetAPIResult except that it posts updatePointNoRedirect, so the current page
     * stays in place.
     */
    private void GetAPIResultNoRedirect() {
    	m_spinner.setVisibility(View.VISIBLE);
    	
    	Thread t = new Thread(new Runnable() {
    		public void run() {
    			try {
    				String api_address = m_pointAPI + "?CardNumber=" + URLEncoder.encode(m_cardNumber, "utf-8");
    				
    				if (m_name.length() > 0) {
    					api_address = api_address + "&Name=" + URLEncoder.encode(m_name, "utf-8");
    				}
    				
    				if (m_email.length() > 0) {
    					api_address = api_address + "&Email=" + URLEncoder.encode(m_email, "utf-8");
    				}
    				
    				if (m_phone.length() > 0) {
    					api_address = api_address + "&Phone=" + URLEncoder.encode(m_phone, "utf-8");
    				}
    				
    				String json_response = ReadContentsList(api_address);
    	        	JSONObject json_obj = new JSONObject(json_response);
    	        	
            		m_apiPoint = json_obj.getString("points");
    	        	m_apiName = json_obj.getString("name");
    	        	
				} catch (Exception e) {
					m_apiName = "Invalid Card";
					m_apiPoint = "0";
				}
    			
    			m_handler.post(updatePointNoRedirect);
    		}
    	});
    	t.start(); 
    }
    
    private void ResizeTopBar() {
    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// The saved language must be loaded here, before the store list is parsed.
    	// ParseAndDisplayStoreList loads the marquee in m_language.
    	m_language = settings.getString("Language", "en");
    	
    	// All sizes follow from the screen width. For a width of 1080: bar height 237, back arrow
    	// 189 high and 98 wide, language checkers 142 high and 156 wide.
    	final int newHeight = (int)(m_screenWidth * 0.22);
    	final int newHeightBack = (int)(newHeight * 0.8);
    	final int newHeightChecker = (int)(newHeight * 0.60);
    	
    	m_topbarContainer = (RelativeLayout)findViewById(R.id.topBar);
    	m_topbarContainer.getLayoutParams().width = m_screenWidth;
    	m_topbarContainer.getLayoutParams().height = newHeight;
    	
    	m_topbarBack = (ImageButton)findViewById(R.id.back);
    	m_topbarBack.getLayoutParams().width = (int)(newHeightBack * 0.52);
    	m_topbarBack.getLayoutParams().height = newHeightBack;
    	m_topbarBack.setVisibility(View.INVISIBLE);
    	m_topbarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow reuses the hardware back mapping in onKeyDown, so both give the
				// same navigation.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

    	m_topbarEnChecker = (ImageButton)findViewById(R.id.lang_en);
    	m_topbarEnChecker.getLayoutParams().width = (int)(newHeightChecker * 1.1);
    	m_topbarEnChecker.getLayoutParams().height = newHeightChecker;
    	m_topbarEnChecker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the language actually changes. It swaps the check images, saves
				// "Language", and reloads just the marquee; the main web view keeps its page until
				// the next navigation. The marquee URL comes from m_marqueePages, which
				// ParseAndDisplayStoreList fills.
				if (!"en".equals(m_language)) {
					m_topbarEnChecker.setBackgroundResource(R.drawable.eng_check);
					m_topbarKrChecker.setBackgroundResource(R.drawable.kor_uncheck);
					
					m_language = "en";
					
					// Store permanently
			    	Editor edit = settings.edit();
			        edit.putString("Language", m_language);
			        edit.apply();
	    	        
					m_webviewMarquee.loadUrl(m_marqueePages.get(m_language));
				}
			}
		});
    	
    	m_topbarKrChecker = (ImageButton)findViewById(R.id.lang_kr);
    	m_topbarKrChecker.getLayoutParams().width = (int)(newHeightChecker * 1.1);
    	m_topbarKrChecker.getLayoutParams().height = newHeightChecker;
    	m_topbarKrChecker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"kr".equals(m_language)) {
					m_topbarEnChecker.setBackgroundResource(R.drawable.eng_uncheck);
					m_topbarKrChecker.setBackgroundResource(R.drawable.kor_check);
					
					m_language = "kr";
					
					// Store permanently
			    	Editor edit = settings.edit();
			        edit.putString("Language", m_language);
			        edit.apply();
			        
					m_webviewMarquee.loadUrl(m_marqueePages.get(m_language));
				}
			}
		});
    	
    	// Any saved value other than "en" shows Korean as checked.
    	if ("en".equals(m_language)) {
    		m_topbarEnChecker.setBackgroundResource(R.drawable.eng_check);
    		m_topbarKrChecker.setBackgroundResource(R.drawable.kor_uncheck);
    	} else {
    		m_topbarEnChecker.setBackgroundResource(R.drawable.eng_uncheck);
    		m_topbarKrChecker.setBackgroundResource(R.drawable.kor_check);
    	}
    }
    
    private void ResizeMenuButtons() {
    	m_menuHome = (ImageButton)findViewById(R.id.menu_home);
    	// Widths are 22%, 27% and 28% of the screen, and the weekly-ad button takes whatever is
    	// left, so the four always add up to the full width despite truncation. For 1080: 237,
    	// 291, 302 and 1080 - 830 = 250, each 194 high.
    	m_menuHome.getLayoutParams().width = (int)(m_screenWidth * 0.22);
    	m_menuHome.getLayoutParams().height =(int)(m_screenWidth * 0.18);
    	m_menuHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
  	        	// Home always reloads the current store's page, even when it is already showing.
  	        	LoadPageFromPageState(PageState.STORE_PAGE, m_currentStore, m_language);
			}
		});
    	   	
    	m_menuPoint = (ImageButton)findViewById(R.id.menu_point);
    	m_menuPoint.getLayoutParams().width = (int)(m_screenWidth * 0.27);
    	m_menuPoint.getLayoutParams().height = (int)(m_screenWidth * 0.18);
    	m_menuPoint.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
  	        	LoadPageFromPageState(PageState.POINT_PAGE, m_currentStore, m_language);
			}
		});

    	m_menuPromotions = (ImageButton)findViewById(R.id.menu_promotions);
    	m_menuPromotions.getLayoutParams().width = (int)(m_screenWidth * 0.28);
    	m_menuPromotions.getLayoutParams().height =  (int)(m_screenWidth * 0.18);
    	m_menuPromotions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Promotions and weekly ad skip the reload when already on that page; the home and
				// point buttons do not check.
				if (m_currentPageState != PageState.PROMOTION_PAGE) {
					LoadPageFromPageState(PageState.PROMOTION_PAGE, m_currentStore, m_language);
				}
			}
		});
    
    	m_menuWeeklyad = (ImageButton)findViewById(R.id.menu_weeklyad);
    	m_menuWeeklyad.getLayoutParams().width = m_screenWidth - m_menuHome.getLayoutParams().width - m_menuPoint.getLayoutParams().width - m_menuPromotions.getLayoutParams().width;
    	m_menuWeeklyad.getLayoutParams().height = (int)(m_screenWidth * 0.18);
    	m_menuWeeklyad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_currentPageState != PageState.WEEKLY_AD_PAGE) {
					LoadPageFromPageState(PageState.WEEKLY_AD_PAGE, m_currentStore, m_language);
				}
			}
		});
    }
    
    /**
     * Records the previous state and switches the current one first, so updateMenuButtons, which
     * runs later on the handler, sees the new state. It then hides whatever view belonged to the
     * previous state and shows or loads the target one.
     */
    private void LoadPageFromPageState(PageState toState, String storeName, String language) {
    	PageState prevState = m_currentPageState;
		
    	m_currentPageState = toState;
   		m_handler.post(updateMenuButtons);
    	
   		if (m_spinner.getVisibility() == View.VISIBLE) {
        	m_spinner.setVisibility(View.INVISIBLE);
        }
   		
		// Previous State
		if (prevState == PageState.POINT_PAGE) {
			m_pointView.setVisibility(View.INVISIBLE);
		} else if (prevState == PageState.POINT_PAGE_SCAN) {
			// The scanner is paused before it is hidden so the camera stops whenever the user
			// leaves the scan page.
			m_barcodeScannerView.pause();
			m_barcodeScannerView.setVisibility(View.INVISIBLE);
		} else if (prevState == PageState.POINT_PAGE_VIEW) {
			m_pointResultView.setVisibility(View.INVISIBLE);
		} else if ((prevState == PageState.STORE_PAGE) || (prevState == PageState.PROMOTION_PAGE) || (prevState == PageState.WEEKLY_AD_PAGE)) {
			m_webviewMain.setVisibility(View.INVISIBLE);
		} else if (prevState == PageState.STORE_LIST) {
			m_listview.setVisibility(View.INVISIBLE);
		}
		
		// Toward State
		if (toState == PageState.STORE_LIST) {
			m_listview.setVisibility(View.VISIBLE);
		} else if (toState == PageState.STORE_PAGE) {
			// Web pages are hidden before loadUrl and shown again by displayMainWebView once
			// loading finishes. The target URL is looked up by store name and language, and comes
			// back empty when no store matches.
			m_webviewMain.setVisibility(View.INVISIBLE);
			m_webviewMain.loadUrl(GetStorePageURL(storeName, language));
		} else if (toState == PageState.POINT_PAGE) {
			m_pointView.setVisibility(View.VISIBLE);
   		} else if (toState == PageState.POINT_PAGE_SCAN) {
			m_barcodeScannerView.setVisibility(View.VISIBLE);
			// The camera resumes, then decodeSingle asks for one scan that is delivered to
			// callback.
			m_barcodeScannerView.resume();
			m_barcodeScannerView.decodeSingle(callback);
   		} else if (toState == PageState.POINT_PAGE_VIEW) {
			m_pointResultView.setVisibility(View.VISIBLE);
		} else if (toState == PageState.PROMOTION_PAGE) {
			m_webviewMain.setVisibility(View.INVISIBLE);
			m_webviewMain.loadUrl(GetStorePromotionURL(storeName, language));
		} else if (toState == PageState.WEEKLY_AD_PAGE) {
			m_webviewMain.setVisibility(View.INVISIBLE);
			m_webviewMain.loadUrl(GetStoreWeeklyAdURL(storeName, language));
		}
		
		if (toState == PageState.WEEKLY_AD_PAGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }
    
    /**
     * Walks the stores in list order and returns the first case-insensitive name match's page for
     * lang, or an empty string when no store name matches. The two methods below do the same for
     * the promotion and weekly-ad maps.
     */
    private String GetStorePageURL(String name, String lang) {
    	String url = ""; 
    	
    	for (int i = 0; i < m_stores.size(); i++) {
    		Store theStore = m_stores.get(i);
    		if (theStore.Name.equalsIgnoreCase(name)) {
    			url = theStore.StorePages.get(lang);
    			break;
    		}
    	}
    	
    	return url;
    }
    
    private String GetStorePromotionURL(String name, String lang) {
    	String url = ""; 
    	
    	for (int i = 0; i < m_stores.size(); i++) {
    		Store theStore = m_stores.get(i);
    		if (theStore.Name.equalsIgnoreCase(name)) {
    			url = theStore.PromotionPages.get(lang);
    			break;
    		}
    	}
    	
    	return url;
    }
    
    private String GetStoreWeeklyAdURL(String name, String lang) {
    	String url = ""; 
    	
    	for (int i = 0; i < m_stores.size(); i++) {
    		Store theStore = m_stores.get(i);
    		if (theStore.Name.equalsIgnoreCase(name)) {
    			url = theStore.WeeklyAdPages.get(lang);
    			break;
    		}
    	}
    	
    	return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void ParseAndDisplayStoreList() {
    	m_stores = new ArrayList<Store>();
    	m_marqueePages = new HashMap<String, String>();
		
        try {
        	JSONObject json = new JSONObject(m_jsonStr);
        	JSONArray json_stores = json.getJSONArray("stores");
        	
        	for (int i = 0; i < json_stores.length(); i++) {
        		JSONObject json_store = json_stores.getJSONObject(i);
        		
        		Store aStore = new Store();
        		aStore.Id = json_store.getInt("nid");
        		aStore.Name = json_store.getString("name");
        		
        		// Image
        		JSONObject image_object = json_store.getJSONObject("image");
        		aStore.ImageURL = image_object.getString("image_url");
        		aStore.ImageRatio = image_object.getDouble("height_width_ratio");
        		aStore.ImageWidth = m_screenWidth;
        		// Keeps the image's aspect ratio at full screen width; for example, width 1080 and
        		// ratio 0.5 give a height of 540.
        		aStore.ImageHeight = (int)(m_screenWidth * aStore.ImageRatio);
        		
        		// Location
        		JSONObject location_object = json_store.getJSONObject("location");
        		aStore.Location = new double[] {location_object.getDouble("lat"), location_object.getDouble("long")};
        		
        		// Calculate Distance
        		aStore.SetDistanceFrom(new double[] {m_latitude, m_longitude});
	  			
        		// Store Pages
        		JSONArray store_pages = json_store.getJSONArray("store_pages");

        		for (int j = 0; j < store_pages.length(); j++) {
        			 JSONObject store_page = store_pages.getJSONObject(j);
        			 
        			 aStore.StorePages.put(store_page.getString("lang"), store_page.getString("url"));
        		}

        		// Promotion Pages
        		JSONArray promotion_pages = json_store.getJSONArray("store_promote_pages");

        		for (int j = 0; j < promotion_pages.length(); j++) {
        			 JSONObject promotion_page = promotion_pages.getJSONObject(j);
        			 
        			 aStore.PromotionPages.put(promotion_page.getString("lang"), promotion_page.getString("url"));
        		}

        		// Weekly Ad Pages
        		JSONArray weekly_ad_pages = json_store.getJSONArray("store_weeklyad_page");

        		for (int j = 0; j < weekly_ad_pages.length(); j++) {
        			 JSONObject weekly_ad_page = weekly_ad_pages.getJSONObject(j);
        			 
        			 aStore.WeeklyAdPages.put(weekly_ad_page.getString("lang"), weekly_ad_page.getString("url"));
        		}
        		
        		// Add to the array
                m_stores.add(aStore);
            }
        	
            // After sorting nearest-first, the closest store becomes the current store and the
            // list shows stores in that order.
            Collections.sort(m_stores, new storeDistanceComparator());
            m_currentStore = m_stores.get(0).Name;
        	m_adapter = new StoreArrayAdapter(MainActivity.this, m_stores);
            m_listview.setAdapter(m_adapter);
            
            // Parse marquee json
            JSONArray json_marquees = json.getJSONArray("marquet_pages");		
    		for (int i = 0; i < json_marquees.length(); i++) {
    			JSONObject json_marquee = json_marquees.getJSONObject(i);
    			m_marqueePages.put(json_marquee.getString("lang"), json_marquee.getString("url"));
    		}
            
            // Uses the language ResizeTopBar loaded from preferences.
            m_webviewMarquee.loadUrl(m_marqueePages.get(m_language));
    		
            m_pointAPI = json.getString("reward_api");
        } catch(JSONException e) {
        	finish();
        }
    }

    
    /**
     * Performs a blocking GET with a new client on each call, so it must run off the main thread.
     * Only a 200 response returns its body; any other status, protocol error or I/O error returns
     * an empty string. Lines are joined without their line breaks, which leaves JSON content
     * intact.
     */
    static String ReadContentsList(String URL) {
		StringBuilder builder = new StringBuilder();
    	HttpClient client = new DefaultHttpClient();
    	HttpGet httpGet = new HttpGet(URL);
    	try {
    		HttpResponse response = client.execute(httpGet);
    		StatusLine statusLine = response.getStatusLine();
    		int statusCode = statusLine.getStatusCode();
    		if (statusCode == 200) {
    			HttpEntity entity = response.getEntity();
    			InputStream content = entity.getContent();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
    			String line;
    			while ((line = reader.readLine()) != null) {
    				builder.append(line);
    			}
    			reader.close();
    		} else {
    			builder = new StringBuilder();
    		}
    	} catch (ClientProtocolException e) {
    		builder = new StringBuilder();
    	} catch (IOException e) {
    		builder = new StringBuilder();
    	}
    	// Shuts down the client's connections on every path, because all exceptions are caught
    	// above.
    	client.getConnectionManager().shutdown();
    	
    	return builder.toString();	
	}
    
  	/**
  	 * Orders stores by ascending distance from the coordinates used during parsing; Double.compare
  	 * gives a consistent order even for NaN values.
  	 */
  	private class storeDistanceComparator implements Comparator<Store> {
  	    @Override
  	    public int compare(Store object1, Store object2) {
  	        return Double.compare(object1.DistanceFromCurrentLocation, object2.DistanceFromCurrentLocation);
  	    }
  	}
}
