package com.velrivel.mahamrityunjay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PujaViewTest {

	// The surface is half the 640x1024 design space.
	private static final float SCALE = 0.5f;
	// One full cycle of the thali's flame frames: 17 frames, each shown for 6 renders.
	private static final int FLAME_CYCLE = 102;
	/**
	 * Button x positions in the 640x1024 design space. press taps 53 units right of each one, at y
	 * 980.
	 */
	private static final int MALA = 7, INCENSE = 110, FLOWER = 217, LAMP = 324, THALI = 431, PLAY = 538;

	private ActivityController<PoojaActivity> controller;
	private PujaView view;
	private PujaView.PujaThread thread;
	private Bitmap bitmap;

	@Before
	public void setUp() {
		String prefix = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
		for (int sound : new int[] { R.raw.mantra_male, R.raw.mantra_female, R.raw.mahamritunjay_mantra })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(PoojaActivity.class).setup();
		view = controller.get().pujaView;
		thread = view.thread;
		// 320x512 is the 640x1024 design space at SCALE 0.5; the bitmap has the same size.
		thread.setSurfaceSize(320, 512);
		bitmap = Bitmap.createBitmap(320, 512, Bitmap.Config.ARGB_8888);
	}

	private Bitmap render() {
		thread.renderFrame(new Canvas(bitmap));
		// The copy keeps this frame from changing when the next render draws into the shared
		// bitmap.
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	private void touch(int action, int x, int y) {
		// Design coordinates are scaled to the surface. For example, the mala button press at (60,
		// 980) lands at (30, 490).
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * SCALE, y * SCALE, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void press(int button) {
		tap(button + 53, 980);
	}

	/** Renders the frame one flame cycle after the last one, so only a started animation differs. */
	private Bitmap renderACycleLater() {
		// 101 renders here and one more below make 102, a full flame cycle. The flame ends where
		// it started.
		for (int i = 1; i < FLAME_CYCLE; i++)
			render();
		return render();
	}

	/** Renders a frame, presses the button, and renders a flame cycle later to compare. */
	private boolean buttonChangesScene(int button) {
		Bitmap before = render();
		press(button);
		return !renderACycleLater().sameAs(before);
	}

	@Test
	public void eachButtonStartsItsAnimation() {
		assertTrue(buttonChangesScene(MALA));
		assertTrue(thread.malaRunning);
		assertTrue(buttonChangesScene(INCENSE));
		assertTrue(thread.agarbattiBurning);
		assertTrue(buttonChangesScene(FLOWER));
		assertTrue(thread.petalsFalling);
		assertTrue(buttonChangesScene(LAMP));
		assertTrue(thread.lampsLit);
		assertTrue(buttonChangesScene(THALI));
		assertTrue(thread.ringMoving);
		// The thali circles, then walks home and can be started again.
		for (int i = 0; i < 3000 && thread.ringMoving; i++)
			render();
		assertFalse(thread.ringMoving);
	}

	@Test
	public void smokeCyclesThroughAllTwelveFrames() {
		press(INCENSE);
		int highest = 0;
		// 144 renders are 24 smoke frames at 6 renders each. Only the second 12 frames are
		// checked, after the smoke has had a full cycle.
		for (int i = 0; i < 6 * 24; i++) {
			render();
			if (i >= 6 * 12)
				for (int index : thread.smokeIndices)
					highest = Math.max(highest, index);
		}
		// Twelve frames are indices 0 to 11, so 11 shows that every frame was reached.
		assertEquals(11, highest);
	}

	@Test
	public void aReleaseOffThePressedButtonFiresNothing() {
		Bitmap before = render();
		// Down on the mala button, up on the flower button.
		touch(MotionEvent.ACTION_DOWN, MALA + 53, 980);
		touch(MotionEvent.ACTION_UP, FLOWER + 53, 980);
		assertFalse(thread.malaRunning);
		assertFalse(thread.petalsFalling);
		assertTrue(renderACycleLater().sameAs(before));
	}

	@Test
	public void playOpensTheMantraMenu() {
		Bitmap before = render();
		press(PLAY);
		assertTrue(thread.menuOpen);
		assertFalse(renderACycleLater().sameAs(before));

		// A row plays its mantra, looping; Ok closes the menu and leaves it playing.
		tap(300, 375);
		assertTrue(thread.menuSelected[0]);
		assertTrue(thread.mediaPlayer.isPlaying());
		assertTrue(thread.mediaPlayer.isLooping());
		tap(270, 620);
		assertFalse(thread.menuOpen);
		assertTrue(thread.mediaPlayer.isPlaying());

		// Play while a mantra plays stops it.
		press(PLAY);
		assertNull(thread.mediaPlayer);
		assertFalse(thread.menuOpen);

		// Cancel closes the menu and stops the mantra.
		press(PLAY);
		tap(300, 455);
		assertTrue(thread.mediaPlayer.isPlaying());
		tap(370, 620);
		assertFalse(thread.menuOpen);
		assertNull(thread.mediaPlayer);
		assertFalse(thread.menuSelected[1]);
	}

	@Test
	public void theRenderLoopDrawsOneFrameEvery30Ms() throws InterruptedException {
		// Robolectric never creates the view's surface, so a holder that draws into the bitmap
		// stands in for it. It keeps the number of frames, then the first and last frame's start.
		final long[] frames = { 0, 0, 0 };
		SurfaceHolder holder = new SurfaceHolder() {
			public Canvas lockCanvas(Rect dirty) {
				frames[2] = System.nanoTime();
				// The first lock records the start of the first frame; every lock updates the
				// start of the last.
				if (frames[0]++ == 0)
					frames[1] = frames[2];
				return new Canvas(bitmap);
			}
			public Canvas lockCanvas() { return lockCanvas(null); }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 512); }
			public Surface getSurface() { return null; }
		};
		// A second render thread, drawing through this holder; the view's own thread is not used
		// here.
		PujaView.PujaThread loop = view.new PujaThread(holder);
		loop.setSurfaceSize(320, 512);
		loop.setSurfaceReady(true);
		loop.setRunning(true);
		loop.start();
		// 400 ms gives about 13 frames at 30 ms each.
		Thread.sleep(400);
		loop.stopThread();
		// N frames leave N-1 gaps; 14 frames over 390 ms give 30 ms. With only one frame this
		// divides by zero and throws ArithmeticException.
		long averageMs = (frames[2] - frames[1]) / (frames[0] - 1) / 1000000;
		// Integer division truncates, so 29.9 ms reads as 29; the bound allows for that.
		assertTrue(averageMs + " ms", averageMs >= 29);
	}

	@Test
	public void pausingTheActivityEndsTheRenderThread() {
		assertTrue(thread.isAlive());
		// pause must end the render thread before it returns, since the check follows at once.
		controller.pause();
		assertFalse(thread.isAlive());
	}
}
