package com.velrivel.mahamrityunjay;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts a ViewPager of TextFragments that all share this fragment's language and contentType.
 */
public class PagerFragment extends Fragment {

	
	
	int language;
	int contentType;

	
	public String[] defaultTitles = { "Jai Ganesh, Jai Ganesh","Sukhkarta Dukhharta "};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		language = getArguments().getInt("language");
		contentType = getArguments().getInt("contentType", -1);

		View rootView = inflater.inflate(R.layout.fragment_tab2, container,
				false);
		// Set up the ViewPager with the sections adapter.

		ViewPager viewPager = rootView
				.findViewById(R.id.container_main);
		// Uses the fragment manager of the host activity, as this support library has no child fragment manager.
		viewPager.setAdapter(new SectionsPagerAdapter(getFragmentManager()));

		
		return rootView;
	}

	public String[] tabTitles;

	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			
			
			return TextFragment.newInstance(position, language, contentType);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
