package com.velrivel.mahamrityunjay;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class FragmentActivity extends android.support.v7.app.AppCompatActivity {

	public class LanguagePagerAdapter extends FragmentPagerAdapter {

	    public LanguagePagerAdapter(FragmentManager fm) { super(fm); }

	    @Override
	    public Fragment getItem(int position) {
	    	Fragment fragment = null;
	    	// Content types 1 and 2 show the same text fragment in both tabs, differing only in
	    	// the language code (102 for tab 0, 101 for tab 1); any other type gets a
	    	// PagerFragment per language.
	    	if(contentType == 1 || contentType == 2) {
	    		switch (position) {
	    			case 0 : fragment = TextFragment.newInstance(position, 102, contentType); break;
	    			case 1 : fragment = TextFragment.newInstance(position, 101, contentType); break;
	    		}
	    	} else {
		    	switch (position) {
		    		case 0 : 
						fragment = new PagerFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("language", 102);
						bundle.putInt("contentType", contentType);
						fragment.setArguments(bundle);
		    			break;
		    		case 1 : 
						fragment = new PagerFragment();
						Bundle bundle1 = new Bundle();
		    			bundle1.putInt("language", 101);
						bundle1.putInt("contentType", contentType);
		    			fragment.setArguments(bundle1);
		    			break;
		    	}
	    	}
	    	// Positions beyond 1 return null; this is only safe because getCount() reports exactly two
	    	// pages.
	    	return fragment;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        String title = null;
	        // Tab titles must stay in the same order as the language codes in getItem(): tab 0 is Hindi
	        // (102), tab 1 is English (101).
	        switch (position) {
			        case 0 : title = "हिंदी"; break;
			        case 1 : title = "English"; break;
	        }
	        return title;
	    }
	    
	    @Override
	    public int getCount() {
	        // Fixed page count; changing it requires matching cases in both getItem() and getPageTitle().
	        return 2;
	    }
	}

    private LanguagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
	
    int shownCount = 0;
    
    int contentType;
    AdView adView;
    InterstitialAd interstitialAd;
    
	private void loadInterstitialAd() {
	    try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
			// Relies on MainActivity.createAdRequests having already run; if this activity starts
			// first, the static request may still be null and the exception is silently swallowed.
			interstitialAd.loadAd(MainActivity.interstitialRequest);
		
			interstitialAd.setAdListener(new AdListener() {
			    @Override
			    public void onAdClosed() {
			    	super.onAdClosed();
			    }
				
				@Override
			    public void onAdFailedToLoad(int errorCode) {
			        // Retry loading when the request fails
					try {
						// A failed load immediately requests again with the shared request from
						// MainActivity, so repeated failures keep retrying without any delay or
						// limit.
						interstitialAd.loadAd(MainActivity.interstitialRequest);			
					} catch(Exception e) {}
			    }
				
			    @Override
			    public void onAdLoaded() {
			    	super.onAdLoaded();
			    }
			});
	    } catch(Exception ex) {}		
	}

	public void showInterstitialAd() {
		// Shows the interstitial only when one has finished loading; otherwise this does nothing.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} 		
	} 		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, which selects the PagerFragment branch in the
		// adapter.
		contentType = intent.getIntExtra("contentType", 0);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // Show the custom title bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.titlebar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Title is cleared so only the custom title view set above shows the text.
		getSupportActionBar().setTitle("");

		String title = getIntent().getStringExtra("title");
		// The custom view must be installed before this lookup, or getCustomView() has no view and
		// findViewById fails.
		TextView tvTitle = getSupportActionBar().getCustomView().findViewById(R.id.textViewActionBarTitle);
		tvTitle.setText(title);

		setContentView(R.layout.fragment_main);

	    loadInterstitialAd();
		
		// Create an adapter that knows which fragment should be shown on each page
		pagerAdapter = new LanguagePagerAdapter(getSupportFragmentManager());

		// Get a reference to the view pager
		viewPager = findViewById(R.id.container);
		
		// Connect the pager adapter to the pager view
		viewPager.setAdapter(pagerAdapter);
		
	    // Find the tab layout into a variable
	    TabLayout tabLayout = findViewById(R.id.tabs);
	    
	    // Connect the tab layout with the view pager
	    tabLayout.setupWithViewPager(viewPager);
	    
	    try {
		    adView = findViewById(R.id.adView);
		    adView.loadAd(MainActivity.bannerRequest);
		    adView.setAdListener(new AdListener() {    	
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
	    } catch(Exception ex) {}
	}
	
	@Override
	protected void onDestroy() {
		try {
		    if(adView != null) {
		    	adView.destroy();
		    	adView = null;
		    }
		} catch(Exception ex) {}
		// Banner cleanup happens before the superclass teardown and is nulled so later lifecycle
		// calls skip it.
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}
	
	@Override
	public void onPause() {
		// An interstitial is shown every time this activity pauses, including when the
		// interstitial itself or another screen covers it.
		showInterstitialAd();
		if(adView != null)
			adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if(adView != null)
			adView.resume();
	}	
}
