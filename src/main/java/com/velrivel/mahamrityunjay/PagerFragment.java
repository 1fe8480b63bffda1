package com.velrivel.mahamrityunjay;

import android.os.Bundle;
import android.support.v4.a.q;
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
		language = c().getInt("language");
		contentType = c().getInt("contentType", -1);

		View rootView = inflater.inflate(R.layout.fragment_tab2, container,
				false);
		// Set up the ViewPager with the sections adapter.

		ViewPager viewPager = (ViewPager) rootView
				.findViewById(R.id.container_main);
		// Uses the child fragment manager, so the pages belong to this fragment.
		viewPager.setAdapter(new SectionsPagerAdapter(i()));

		
		return rootView;
	}

	public String[] tabTitles;

	private class SectionsPagerAdapter extends q {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment a(int position) {
			// getItem is called to instantiate the fragment for the given page.
			
			
			return TextFragment.newInstance(position, language, contentType);
		}

		@Override
		public int b() {
			return tabTitles.length;
		}

		@Override
		public CharSequence c(int position) {
			return tabTitles[position];
		}
	}
}
