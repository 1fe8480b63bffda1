/*
 * Hosts three mantra pages in a swipeable tabbed ViewPager, with an interstitial ad shown when the
 * screen is paused. onCreate reads an Alarm flag from the launching intent; when set, it resets
 * some stored values and reads which mantra to repeat and how many times, and setupViewPager
 * passes that count to the matching page and opens it. Page changes are reported to the fragments
 * through PageVisibilityListener. A static field holds the live activity, and a RESULT_OK result
 * from a request code 2000 child is passed back to this activity's caller.
 */
package com.velrivel.mahamrityunjay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MantraActivity extends android.support.v7.app.AppCompatActivity {

	// Declare an adapter to manage the fragments in the view pager
    public class MantraPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Parallel lists: index i of each belongs to the same page, which addFragment keeps in
		 * step by always adding to both.
		 */
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> fragmentTitles = new ArrayList<String>();
		
	    public MantraPagerAdapter(FragmentManager fm) { super(fm); }

	    @Override
	    public Fragment getItem(int position) {
	    	// Positions come from the pager, bounded by getCount, so the index is in range.
	    	return fragments.get(position);
	    }

	    public void addFragment(Fragment fragment, String title) {
	        this.fragments.add(fragment);
	        this.fragmentTitles.add(title);
	    }
	    
	    @Override
	    public int getCount() {
	    	return fragments.size();
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return fragmentTitles.get(position);
	    }
    }
    
	private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The latest created activity; onDestroy clears it only when it still points at the instance
     * being destroyed.
     */
    static MantraActivity instance;
    static public String preferencesName = "mantra";   
    
    int contentType;
    
	/**
	 * Every page fragment must implement this, because onPageSelected casts the adapter's items to
	 * it.
	 */
	public interface PageVisibilityListener {
		void onPageShown();
		void onPageHidden();
	}
	
	/**
	 * Builds three pages with aartiid 1 to 3; e.g. repeatId 2 puts play_sound = repeatCount only
	 * in the second bundle and opens page index 1.
	 */
	private void setupViewPager(ViewPager viewPager) {
	    final MantraPagerAdapter adapter = new MantraPagerAdapter(getSupportFragmentManager());
	    
	    MantraFragment aarti1Fragment = new MantraFragment();
	    
	    Bundle bundle = new Bundle();
	    bundle.putInt("aartiid", 1);
	    if(repeatId == 1) {
	    	bundle.putInt("play_sound", repeatCount);
	    }
	    aarti1Fragment.setArguments(bundle);
	    
	    MantraFragment aarti2Fragment = new MantraFragment();
	    Bundle bundle1 = new Bundle();
	    bundle1.putInt("aartiid", 2);
	    if(repeatId == 2) {
	    	bundle1.putInt("play_sound", repeatCount);
	    }
	    aarti2Fragment.setArguments(bundle1);
	    
	    MantraFragment aarti3Fragment = new MantraFragment();
	    Bundle bundle2 = new Bundle();
	    bundle2.putInt("aartiid", 3);
	    if(repeatId == 3) {
	    	bundle2.putInt("play_sound", repeatCount);
	    }
	    aarti3Fragment.setArguments(bundle2);

	    adapter.addFragment(aarti1Fragment, getResources().getString(R.string.mantra_1));
	    adapter.addFragment(aarti2Fragment, getResources().getString(R.string.mantra_2));
	    adapter.addFragment(aarti3Fragment, getResources().getString(R.string.mantra_3));
	    
	    viewPager.setAdapter(adapter);
	    // repeatId 0, the non-alarm case, leaves the pager on page 0.
	    if(repeatId > 0)
	    	viewPager.setCurrentItem(repeatId - 1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at the page shown first, which an alarm launch may have moved past page 0.
            int lastPosition = viewPager.getCurrentItem();
        	@Override
        	public void onPageScrolled(int arg0, float arg1, int arg2) {}
        	@Override
        	public void onPageScrollStateChanged(int arg0) {}
        	@Override
			public void onPageSelected(int position) {
        		((PageVisibilityListener) adapter.getItem(position)).onPageShown();
        		((PageVisibilityListener) adapter.getItem(lastPosition)).onPageHidden();
        		// Remembered so the next selection can notify this page when it is left.
        		lastPosition = position;
			}
        });		
	}

	InterstitialAd interstitialAd;
	private void loadInterstitialAd() {
	    try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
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

	/**
	 * Shows nothing unless a load has completed; the listener reloads only after a failed load.
	 */
	public void showInterstitialAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} 		
	}
	
	final int requestCode = 2000;
	/**
	 * 0 means no alarm launch; 1 to 3 choose the page and bundle that get play_sound.
	 */
	int repeatId = 0;
	int repeatCount;
	int selectedIndex = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	// The case literal 2000 matches the requestCode field; other codes and non-OK results are
	// ignored.
	switch (requestCode) {
		case 2000:
			if (resultCode == RESULT_OK) {
				// use data to get the returned result   
				String result = data.getStringExtra("Text");
				// The child's "Text" extra is forwarded as this activity's own result before it
				// finishes.
				Intent intent = new Intent();
				intent.putExtra("Text", result);
			    setResult(RESULT_OK, intent);
		        finish();
			}
		break;
	}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The static reference keeps the latest instance until that instance is destroyed.
		instance = this;	    
	    Intent intent = getIntent();
		contentType = intent.getIntExtra("contentType", 0);
	    
	    setContentView(R.layout.text_select);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    loadInterstitialAd();
	    try {
	    	boolean alarm = getIntent().getBooleanExtra("Alarm", false);
			// Read before the alarm branch; only that branch uses it.
			SharedPreferences settings = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			
	    	if(alarm) {
	    		SharedPreferences.Editor editor = settings.edit();
	        	// Alarm launch overwrites these stored keys with fixed values before the repeat
	        	// settings are read.
	        	editor.putInt("id", 1000);
	        	editor.putInt("dt", 0);
	        	editor.putInt("tt", 0);
	    		editor.commit();
	        	
	        	// Defaults give page 1 and a count of 10 when no repeat settings were stored; an
	        	// exception in this block leaves repeatId 0.
	        	repeatId = settings.getInt("repeatid", 1);
	    	repeatCount = settings.getInt("count", 10);
	    }
	    } catch(Exception ex) {}
	    
        // setupViewPager must run after this block, since it reads repeatId and repeatCount when
        // building the bundles.
        getSupportActionBar().hide();
		
	    // Find the view pager that will allow the user to swipe between fragments
	    viewPager = findViewById(R.id.viewpager);
	    
	    // Create an adapter that knows which fragment should be shown on each page
	    setupViewPager(viewPager);
	    
	    // Find the tab layout into a variable
	    tabLayout = findViewById(R.id.tabs);
	    
	    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

	    // Connect the tab layout with the view pager
	    tabLayout.setupWithViewPager(viewPager);
	    tabLayout.setSelectedTabIndicatorColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
	    // Scrollable mode lets the tabs scroll sideways when their titles do not fit.
	    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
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
		super.onPause();
		// Any pause of this screen shows the interstitial if one has loaded.
		showInterstitialAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}
		
}
