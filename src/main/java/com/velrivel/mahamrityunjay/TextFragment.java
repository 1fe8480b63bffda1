/*
 * Builds a page from the arguments stored by newInstance. onCreateView reads the language and
 * content type, then picks the text style: 101 uses the English size with the default typeface,
 * and any other value uses a font from assets with the Hindi size. It then reads the chosen asset
 * file line by line into the TextView. A contentType of 1 selects the parichay file and 2 selects
 * the savdhani file.
 */
package com.velrivel.mahamrityunjay;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFragment extends  Fragment {

		/**
		 * onCreateView reads back the same keys, and contentType falls back to -1 there when it is
		 * absent.
		 */
		public static TextFragment newInstance(int sectionNumber,int language, int contentType) {
			TextFragment fragment = new TextFragment();
			Bundle args = new Bundle();
			args.putInt("position", sectionNumber);
			args.putInt("language", language);
			args.putInt("contentType", contentType);
			
			fragment.setArguments(args);
			return fragment;
		}

		public TextFragment() {
		}

		int position;
		
		public String[] hindiParichayFiles = { "parichay_hindi.txt"};
		public String[] englishParichayFiles = { "parichay_eng.txt" };
		public String englishSavdhaniFile = "savdhani_eng.txt";
		public String hindiSavdhaniFile = "savdhani_hindi.txt";
		
		int language, contentType;
		/**
		 * Every line gets a trailing '\n', including the last, so a file holding "a" and "b" on
		 * two lines gives "a\nb\n"; an IOException returns null.
		 */
		private String readText(int language, int contentType) {

			
			
			
			// openStream returns null when the type is neither 1 nor 2 or when the asset fails to
			// open.
			InputStream inputStream = openStream(language, contentType);

			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			StringBuilder text = new StringBuilder();

			String line;
			// The try-with-resources on the existing reader closes it and the underlying asset
			// stream once reading ends.
			try (buffreader) {

				while ((line = buffreader.readLine()) != null) {

					text.append(line);
					text.append('\n');
				}

			} catch (IOException e) {
				return null;
			}

			return text.toString();
		}
		
		private InputStream openStream(int lang, int type){
			
			AssetManager am = getActivity().getAssets();
			
			InputStream inputStream = null; 

			System.out.println("lang :" + lang + " " + type );
			try {
			
			// For both types, lang 101 picks the English file and any other value picks the Hindi
			// one.
			if(type == 1) 
			{
				if (lang == 101)
					inputStream = am.open(englishParichayFiles[0]);
				else 
					inputStream = am.open(hindiParichayFiles[0]);

				
			}
			if(type == 2) 
			{
				if (lang == 101) {
					inputStream = am.open(englishSavdhaniFile);
				} else {

					inputStream = am.open(hindiSavdhaniFile);

				}
				
			}
			
			
			
			
			}catch (Exception e) {
			}
			return inputStream;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			position = getArguments().getInt("position");
		
			language = getArguments().getInt("language");
			contentType = getArguments().getInt("contentType", -1);
			
			View rootView = inflater.inflate(R.layout.text, container, false);
			TextView aartiText = rootView.findViewById(R.id.aartiText);
			
			if(language == 101){
				aartiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_english_size));

			}else{
				// The font file is loaded from assets again each time the view is created.
				Typeface myTypeface = Typeface.createFromAsset(getActivity()
						.getAssets(), "K50.TTF");
				aartiText.setTypeface(myTypeface);
				aartiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_hindi_size));

			}
			// A null result from readText leaves the TextView empty.
			aartiText.setText(readText(language, contentType));
			aartiText.setGravity(Gravity.LEFT);
			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
			}

		}
		
}
