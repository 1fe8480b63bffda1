/*
 * A single JUnit test used as a launcher with no assertions: each step builds the next activity
 * from the intent the previous one started, so a failure shows only as an exception, such as a
 * null intent if Splash started nothing. The qualifiers fix a 360x640 dp xhdpi screen, 720x1280
 * pixels at the doubled xhdpi density, and native graphics mode makes drawing produce real pixels
 * for the saved pictures.
 */
package com.velrivel.mahamrityunjay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, which is its host here: launches Splash, lets it open
 * MainActivity by itself, launches that, prints the home screen's tiles and saves a picture of
 * the screen to target/home.png, then opens the Parichay tile and saves target/parichay.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("Splash shown; waiting for it to open the home screen...");
		// Waits for Splash to finish its thread so the intent it started is there to read.
		splash.loadingThread.join();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash opened " + next.getComponent().getShortClassName());

		// MainActivity is built from the very intent Splash started, extras included.
		Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Home screen tiles:");
		printTiles(home.findViewById(R.id.drawer_layout));

		System.out.println("Picture of the home screen: " + save(home, "target/home.png"));

		home.findViewById(R.id.parichay).performClick();
		Activity parichay = Robolectric.buildActivity(FragmentActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		System.out.println("Picture of the Parichay screen: " + save(parichay, "target/parichay.png"));
	}

	private String save(Activity activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view was never laid out and has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream throws if
		// the target directory does not exist.
		File out = new File(path);
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return out.getAbsolutePath();
	}

	/**
	 * Walks the view tree depth-first and prints the resource entry name of every ImageView that
	 * has an id, whether or not it is a tile.
	 */
	private void printTiles(View view) {
		if (view instanceof ImageView && view.getId() != View.NO_ID)
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTiles(((ViewGroup) view).getChildAt(i));
	}
}
