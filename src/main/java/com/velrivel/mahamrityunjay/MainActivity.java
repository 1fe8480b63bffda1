/*
 * Home screen with a grid of image tiles, a navigation drawer, a banner ad and an interstitial ad.
 * onCreate sets up the toolbar and drawer, builds the static ad requests that FragmentActivity and
 * MantraActivity also load with, then gives each tile a click listener that starts another
 * activity, shares the app or opens a store page. Drawer picks go through
 * onNavigationItemSelected, which on every second pick shows the interstitial first and defers the
 * action to the ad's close callback through pendingNavigation and pendingMenuItemId. Back closes
 * the open drawer or asks the user to confirm exit.
 */
package com.velrivel.mahamrityunjay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private AdView bannerAdView;
    public InterstitialAd interstitialAd; // Interstitial Ad

    // Ad requests
    static AdRequest interstitialRequest;
    /**
     * Static so other activities can reuse them; they stay null until createAdRequests has run in
     * this process.
     */
    static AdRequest bannerRequest;

    /**
     * Store search opened first by openMoreApps; developerPageUrl is the web fallback used when no
     * activity handles the market scheme.
     */
    private String marketSearchUrl = "market://search?q=pub:ExampleDeveloper";
    private String developerPageUrl = "http://play.google.com/store/apps/developer?id=ExampleDeveloper";
    /**
     * Both prefixes get this app's package name appended in openRating, the web one only as a
     * fallback.
     */
    private String marketDetailsPrefix = "market://details?id=";
    private String webDetailsPrefix = "https://play.google.com/store/apps/details?id=";

ImageView mantraButton;
ImageView parichayButton;
ImageView savdhaniButton;    
ImageView shareButton;
ImageView moreAppsButton;
ImageView poojaButton;    
/**
 * Static, so taps from every instance of this activity add to one process-wide count.
 */
public static int clickCount;
int clickTally = 0;
boolean readyFlag = true;

boolean exitRequested = false;
boolean pendingNavigation = false;
boolean pendingFlag = false;
/**
 * Counts drawer picks; its parity decides whether an interstitial goes first, so the 2nd, 4th and
 * 6th picks try to show one.
 */
int menuSelectCount;
/**
 * Latest drawer pick, kept so the interstitial's onAdClosed can run it once the ad is dismissed.
 */
int pendingMenuItemId;

// This constant needs to be the same as the "authorities" tag in the provider declaration in the manifest.
final String fileProviderAuthority = "com.velrivel.mahamrityunjay.fileprovider";
final String logTag = "MainActivity";

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
// Empty title and subtitle so the app name is not shown on the action bar
toolbar.setTitle("");
toolbar.setSubtitle("");

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    // Draws the drawer indicator to match the drawer's current open or closed state.
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

	// Must run before loadInterstitialAd and the banner's loadAd below, since both read the static
	// requests it builds.
	createAdRequests();
	loadInterstitialAd();
	
	mantraButton = findViewById(R.id.mantrajaap);
	poojaButton = findViewById(R.id.pooja);
	parichayButton = findViewById(R.id.parichay);
	savdhaniButton = findViewById(R.id.savdhani);
	moreAppsButton = findViewById(R.id.moreapps);
	shareButton = findViewById(R.id.share);
		
	bannerAdView = findViewById(R.id.adView);
    bannerAdView.loadAd(bannerRequest);
    bannerAdView.setAdListener(new AdListener() {    	
    	@Override
    	public void onAdClosed() {
    	}				
    	
    	@Override
    	public void onAdFailedToLoad(int errorCode) {
    	}
    	
    	@Override
    	public void onAdLeftApplication() {
    	}
    	
    	@Override
    	public void onAdOpened() {
    	}

    	@Override
    	public void onAdLoaded() {
    	}
	});
	// Each setup method dereferences a button field, so the findViewById assignments above must
	// come first.
	setupMantraClick();
	setupParichayClick();
	setupPoojaClick();
	setupSavdhaniClick();
	setupMoreAppsClick();
	setupShareClick();
	onSetupComplete(false);
	setupExtras();
}
	
private void setupExtras() {		
}
	
private void setupPoojaClick() {
	poojaButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			clickCount = clickCount + 1;
			Intent intent = new Intent(MainActivity.this, PoojaActivity.class);
			MainActivity.this.startActivity(intent);
		} 			
	});
}	
	
private void setupParichayClick() {
	parichayButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			clickCount = clickCount + 1;
				Intent intent = new Intent(MainActivity.this, FragmentActivity.class);
				intent.putExtra("title", getResources().getString(R.string.parichay));
				// contentType 1 makes FragmentActivity build TextFragment pages instead of
				// PagerFragment pages.
				intent.putExtra("contentType", 1);
				MainActivity.this.startActivity(intent);						
		} 			
	});
}	

private void setupMantraClick() {
	mantraButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			clickCount = clickCount + 1;
			Intent intent = new Intent(MainActivity.this, MantraActivity.class);
			MainActivity.this.startActivity(intent);						
		} 			
	});
}
	
private void setupSavdhaniClick() {
	// The editor is made once here and reused by every click; commit writes synchronously, so
	// aartiid is stored before startActivity runs.
	SharedPreferences settings = getSharedPreferences(MantraFragment.prefsName, Context.MODE_PRIVATE);
	final SharedPreferences.Editor editor = settings.edit();	
	savdhaniButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			clickCount = clickCount + 1;
				editor.putInt("aartiid", 1);
				editor.commit();
				Intent intent = new Intent(MainActivity.this, FragmentActivity.class);
				intent.putExtra("title", getResources().getString(R.string.savdhani));
				// contentType 2 also takes FragmentActivity's TextFragment branch.
				intent.putExtra("contentType", 2);
				MainActivity.this.startActivity(intent);						
		} 			
	});
}

private void setupMoreAppsClick() {
	moreAppsButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try {
				clickCount = clickCount + 1;
				openMoreApps();
			} catch(Exception ex) {}
		} 			
	});
}

private void setupShareClick() {
	shareButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			clickCount = clickCount + 1;
			shareApp();
		} 			
	});
}

private void shareApp() {
	// Looks the drawable up by name; if it is absent the id is 0, decodeResource yields null, and
	// compress below throws inside the try, where the catch prints it.
	int icon = getResources().getIdentifier("drawer_menu", "drawable", getPackageName());
	Bitmap bmpImage = BitmapFactory.decodeResource(getResources(), icon);
	
	// The same cache file is overwritten on each share.
	File file = getImagesFile(getCacheDir(), "appicon.jpg", false);
	try {
        FileOutputStream fOut = new FileOutputStream(file);
        bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();

        // getUriForFile throws IllegalArgumentException unless the provider's configured paths
        // cover cache/images; the content URI lets the receiving app read the image without file
        // permissions.
        Uri uriPath = FileProvider.getUriForFile(getApplicationContext(), fileProviderAuthority, file);	
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
        intent.putExtra(Intent.EXTRA_STREAM, uriPath);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_to)));
    } catch(Exception ex){
        ex.printStackTrace();
    }
}

/**
 * Makes the images subdirectory of cacheDir when it is missing and returns a File for fileName
 * inside it; if the directory cannot be made, opening the stream in shareApp throws and its catch
 * handles it.
 */
private File getImagesFile(File cacheDir, final String fileName, final boolean pngType ) {
    File directory = new File(cacheDir, "images");
    if(!directory.exists()){
        directory.mkdirs();
    }
    return new File(directory, fileName);
}

private void openMoreApps() {
    try {
        // Falls back to the web page only when no installed activity handles the market scheme.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketSearchUrl));
        startActivity(marketIntent);
    } catch(ActivityNotFoundException ex) {
        // Market app not installed?
    	Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(developerPageUrl));
        startActivity(webIntent);        	
    }
}

/**
 * Replaces both requests on each call; if building throws, the previous values are kept.
 */
public static void createAdRequests() {
	try {
		interstitialRequest = new AdRequest.Builder().build();
	    bannerRequest = new AdRequest.Builder().build();
	} catch(Exception ex) {}		
}   

/**
 * One InterstitialAd is kept and reused: after each close it is reloaded, and a failed load is
 * retried at once from onAdFailedToLoad.
 */
private void loadInterstitialAd() {
    try {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
		interstitialAd.loadAd(interstitialRequest);
	
		interstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    	super.onAdClosed();
		    	// An exit that waited on the ad finishes here instead of reloading.
		    	if(exitRequested) {
		    		finish();
		    	} else {
		    		// Runs the drawer action deferred by onNavigationItemSelected, then clears the
		    		// flag so a later close does not repeat it.
		    		if(pendingNavigation) {
		    			navigateTo(pendingMenuItemId);
		    		}
		    		pendingNavigation = false;
		    		// A shown interstitial cannot be shown again, so the next one is requested
		    		// right away.
		    		interstitialAd.loadAd(interstitialRequest);
		    	}
		    }
			
			@Override
		    public void onAdFailedToLoad(int errorCode) {
		        // Retry loading when the request fails
				try {
					interstitialAd.loadAd(interstitialRequest);			
				} catch(Exception e) {}
		    }
			
		    @Override
		    public void onAdLoaded() {
		    	super.onAdLoaded();
		    }
		});
    } catch(Exception ex) {}		
}

/**
 * Empty hook; onCreate calls it with false.
 */
public void onSetupComplete(boolean error) {}    
		
@Override
public void onBackPressed() {
	try {
	    DrawerLayout drawer = findViewById(R.id.drawer_layout);
	    // With the drawer open, back only closes it and no exit dialog appears.
	    if (drawer.isDrawerOpen(Gravity.START)) {
	        drawer.closeDrawer(Gravity.START);
	    } else {
	        	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
	        	builder.setTitle("Confirm Exit...");
	            builder.setMessage("\nDo you want to Exit?");
	            builder.setIcon(R.drawable.icon);
	            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
		        		finish();
	                }
	            });
	            // Rating opens the store page for this app and leaves the app running.
	            builder.setNeutralButton("Rating", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	openRating();
	                	dialog.dismiss();
	                }
	            });
	            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	dialog.dismiss();
	                }
	            });
	            builder.show();	
	    }
	} catch(Exception ex) { ex.printStackTrace();}
}

private void openRating() {
    try {
        Intent marketDetailsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketDetailsPrefix + getPackageName()));
        startActivity(marketDetailsIntent);
    } catch(ActivityNotFoundException ex) {
        // Market app not installed?
    	Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webDetailsPrefix + getPackageName()));
        startActivity(webIntent);        	
    }	
}

@Override
protected void onPause() {
	try {
		// Paused while hidden and resumed in onResume; onDestroy releases it and nulls the field
		// so these null checks skip it.
		if(bannerAdView != null)
			bannerAdView.pause();
	} catch(Exception ex) {}		
	
	super.onPause();
}
	
@Override
public void onResume() {
	super.onResume();
	
	if(bannerAdView != null)
		bannerAdView.resume();
	
	// Lets other code close this screen the next time it comes to the front by setting the flag.
	if(finishOnResume) {
		finish();
	}
}
	
@Override
protected void onDestroy() {
	try {
	    if(bannerAdView != null) {
	    	bannerAdView.destroy();
	    	bannerAdView = null;
	    }
	} catch(Exception ex) {}
	super.onDestroy();
}
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	return super.onOptionsItemSelected(item);
}
		
boolean finishOnResume = false;
Intent pendingIntent = null;

@Override
public boolean onNavigationItemSelected(MenuItem item) {
	int id = item.getItemId();
	pendingMenuItemId = id;
	menuSelectCount = menuSelectCount + 1;
	
	// Every second selection shows the interstitial first, if one is loaded
	if(menuSelectCount % 2 == 0) {
		// Even pick, e.g. the second: if an ad is ready the action waits for its close, otherwise
		// it runs now so the pick is not lost.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if(interstitialAd.isLoaded()) {
		    		// Set before show so onAdClosed knows to run pendingMenuItemId.
		    		pendingNavigation = true;
		    		interstitialAd.show();
		    	} else {
		    		navigateTo(pendingMenuItemId);
		    	}
		    }
		});			
	} else {
		navigateTo(pendingMenuItemId);
	}
		
    // The drawer closes at once, even when the action is still waiting on the ad.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);
	return true;
}

/**
 * Only share, more apps and rating are handled; any other id does nothing.
 */
private void navigateTo(int id) {
	if (id == R.id.nav_share) {
		shareApp();			
	} else if (id == R.id.nav_more_apps) {
		openMoreApps();
	} else if (id == R.id.nav_rating) {
		openRating();
	}
}
           
}
