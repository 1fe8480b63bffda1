/*
 * Draws an animated worship scene on a SurfaceView and plays looping audio chosen from an
 * on-screen menu. The view passes surface callbacks and key, touch and trackball events to an
 * inner render thread, which holds nearly all scene state. Positions live in a 640 by 1024 design
 * space that setSurfaceSize maps onto the real surface, rescaling every sprite bitmap, and nothing
 * is drawn until that first call has run. Bottom-bar buttons start the animations (mala slide,
 * incense smoke, falling petals, lit lamps, circling thali) or open the audio menu. Input handlers
 * and each frame's drawing both synchronize on the SurfaceHolder, so state changes never
 * interleave with a frame.
 */
package com.velrivel.mahamrityunjay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class PujaView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Created by initView and started at once; every event override below delegates to it.
	 */
	public PujaThread thread;
	/**
	 * Read by the render thread's constructor to load resources and by playMantra to create
	 * players, so the view constructors must set it before initView runs.
	 */
	public Context context; 
	/**
	 * Shared by drawSpriteMatrix, which overwrites its alpha on every call; it is only drawn with
	 * after setSurfaceSize has enabled rendering.
	 */
	Paint alphaPaint = null;
	/**
	 * White antialiased paint for menu text; drawMenu resets its size on every frame.
	 */
	Paint textPaint;
	
	class PujaThread extends Thread {

		private static final int STATE_RUNNING = 1;
		private static final int STATE_PAUSE = 2;
		/**
		 * Target milliseconds between frame starts, about 33 frames per second.
		 */
		private static final long FRAME_PERIOD = 30;

		/**
		 * Wall-clock time after the previous frame's sleep; it starts at zero, so the first frame
		 * does not sleep.
		 */
		private long lastFrameTime;

		/**
		 * Holds STATE_RUNNING or STATE_PAUSE; any key down, trackball or touch event sets it to
		 * running, and pause only lowers it from running.
		 */
		private int gameState;

		private SurfaceHolder surfaceHolder;

		private int screenHeight = 1;

		private int screenWidth = 1;

		private boolean running = false;

		/**
		 * The held flags follow key down and key up, while the move flags are only set on key down
		 * and nothing in this class clears them.
		 */
		public boolean leftKeyHeld = false;
		public boolean rightKeyHeld = false;
		public boolean upKeyHeld = false;
		public boolean downKeyHeld = false;

		public boolean leftMove = false;
		public boolean rightMove = false;
		public boolean downMove = false;
		public boolean upMove = false;

		/**
		 * Touch positions in design units recorded by handleTouch; lastTouchX is the reference for
		 * the swipe speed on the next move.
		 */
		private double touchStartX, touchStartY, lastTouchX;

		/**
		 * Grows by five times the trackball x on each trackball move event.
		 */
		public double swipeOffset = 0;
		public boolean touchDown = false;
		public boolean touchLow = false;
		public double swipeSpeed = 0;

		/**
		 * surfaceReady follows the surface callbacks and gates canvas locking in run; initialized
		 * becomes true once loadSprites has scaled every sprite, and renderFrame draws nothing
		 * before then.
		 */
		private boolean surfaceReady = false;
		private boolean initialized = false;

		/**
		 * Design-to-screen factors, surface width over 640 and height over 1024, set by
		 * setSurfaceSize.
		 */
		private double scaleX;
		private double scaleY;
		/**
		 * Screen position of the design origin in pixels; setSurfaceSize sets both to zero.
		 */
		private int offsetX;
		private int offsetY;

		/**
		 * Unscaled source bitmaps decoded once in the constructor and kept so loadSprites can
		 * rescale them whenever the surface size changes.
		 */
		private Bitmap worshipBitmap;
		private Bitmap[] flowerBitmaps;
		private Bitmap[] lampBitmaps;
		private Bitmap[] smokeBitmaps;

		/**
		 * Every holder made by newSprite, in creation order; each holder's id is its index here.
		 */
		Vector sprites;
		/**
		 * Holders carry the bitmaps already scaled for the current surface, and the draw methods
		 * read holder.bitmap.
		 */
		public BitmapHolder worshipSprite;
		public BitmapHolder[] flowerSprites;
		public BitmapHolder[] lampSprites;
		public BitmapHolder[] smokeSprites;

		public BitmapHolder incenseSprite;
		public BitmapHolder malaSprite;
		public BitmapHolder deepakSprite;
		public BitmapHolder thaliSprite;

		/**
		 * Each held flag marks a bottom-bar button pressed and not yet released; releasing over
		 * that same button sets its paired flag (malaRunning, agarbattiBurning, petalsFalling,
		 * lampsLit, ringMoving) or acts on the menu.
		 */
		boolean malaHeld;
		boolean malaRunning;
		boolean agarbattiHeld;
		boolean agarbattiBurning;
		boolean flowerHeld;
		boolean petalsFalling;
		boolean deepHeld;
		boolean lampsLit;
		boolean thaliHeld;
		boolean ringMoving;
		boolean playHeld;
		/**
		 * While true the menu takes presses outside the bar and releases on the bar do nothing.
		 */
		boolean menuOpen;

		/**
		 * Frame counters: smoke, lamp flames and the thali flame each step to their next image
		 * after six rendered frames.
		 */
		int smokeFrame = 0;
		int flameFrame = 0;
		int ringFrame;
		int ringTick = 0;
		/**
		 * Current lamp image per flame slot and smoke image per puff, randomised in the
		 * constructor so neighbouring flames and puffs are out of step.
		 */
		int[] flameIndices;
		int[] smokeIndices;
		// Flame positions on each lamp
		int[][] flameOffsets = { { 8, 63 }, { 30, 60 }, { 23, 74 }, { 52, 74 },
				{ 80, 70 }, { 80, 65 }, { 60, 60 }, { 0, 130 }, { 20, 120 },
				{ 28, 140 }, { 63, 145 }, { 93, 135 }, { 90, 120 }, { 70, 113 },
				{ 36, 113 } };

		// offsets from agarbatti to smoke
		int[][] smokeOffsets = { { -6, -95 }, { 5, -95 }, { 20, -91 },
				{ 30, -95 } };

		/**
		 * Design-space top-left anchors for each lamp, the incense stick and the mala; the mala
		 * starts above the top edge and slides down to malaTargetY.
		 */
		int leftLampX = 20, leftLampY = 675;
		int rightLampX = 500, rightLampY = 675;
		int incenseX = 180, incenseY = 725;
		int malaX = 252, malaY = -230;
		int malaTargetY = 260;

		/**
		 * Passed to Math.cos and Math.sin, so it is in radians; each orbit frame adds two degrees'
		 * worth.
		 */
		double ringAngle = 140.0;
		/**
		 * Orbit circle in design units: radius 190 around (220, 330).
		 */
		int ringRadius = 190;
		int ringCenterX = 220;
		int ringCenterY = 330;

		/**
		 * Resting position of the thali and the start of its path to the orbit.
		 */
		int ringHomeX = 280;
		int ringHomeY = 750;

		/**
		 * Offset from the thali's top-left to the flame drawn on it.
		 */
		int ringOffsetX = 45;
		int ringOffsetY = 11;

		/**
		 * ringFirst makes the first drawRing call record the orbit start point and build ringPath
		 * from home to it; ringPathIndex is the current point on that path.
		 */
		boolean ringFirst = true;
		int ringPathIndex = 0;
		ArrayList<Point> ringPath;
		double ringStartX;
		double ringStartY;

		/**
		 * Counts orbit frames spent near the start point; the eighth such frame sends the thali
		 * back home.
		 */
		int ringHitCount = 0;
		/**
		 * Extra design units on each side of a bottom-bar button that still count as a hit.
		 */
		int hitTolerance = 2;
		boolean ringReturning = false;

		/**
		 * Horizontal shift added to every bottom-bar x when drawing the bar.
		 */
		int menuShift = 0;

		/**
		 * Design y at which a petal stops falling and starts to fade.
		 */
		int petalLimitY = 750;
		/**
		 * Both arrays are rebuilt on each flower release: 50 particles and one matrix per flower
		 * image, reused for rotation every frame.
		 */
		Particle[] petals;
		Matrix[] petalMatrices;
		/**
		 * Shared rotation in degrees for all petals, raised by four each frame while petals fall.
		 */
		float petalRotation = 0.0f;

		/**
		 * At most petalMax faded petals are sent back to the top per shower; petalsDropped counts
		 * them and is reset when a shower starts.
		 */
		int petalMax = 20;
		int petalsDropped = 0;

		/**
		 * Menu rows; a row's index picks the audio resource in playMantra.
		 */
		String[] menuLabels = { "ॐ त्रयम्बकं यजामहे", "ॐ त्रयम्बकं यजामहे", "ॐ हौं जूं सः" };

		/**
		 * The current player, or null when none is loaded; stopMusic releases it and sets it back
		 * to null.
		 */
		MediaPlayer mediaPlayer;

		/**
		 * Selection per menu row; only the first menuLabels.length entries are read or written.
		 */
		boolean[] menuSelected = { false, false, false, false, false };

		/**
		 * Menu layout in design units: the background size it is scaled to at decode, the row
		 * origin and spacing, the Ok and Cancel x positions, and hit-box sizes for rows and
		 * buttons.
		 */
		int backgroundWidth = 400;
		int backgroundHeight = 370;
		int menuX = 160;
		int menuY = 350;
		int menuItemSpacing = 80;
		int okX = 230;
		int cancelX = 330;
		int menuItemWidth = 320;
		int menuItemHitHeight = 50;
		int buttonHitWidth = 93;
		int buttonHitHeight = 67;

		private Bitmap incenseBitmap;

		private Bitmap malaBitmap;

		private Bitmap deepakBitmap;

		private Bitmap thaliBitmap; 

		private Bitmap malaNormalBitmap;
		private Bitmap incenseNormalBitmap;
		private Bitmap flowerNormalBitmap;
		private Bitmap deepNormalBitmap;
		private Bitmap thaliNormalBitmap;
		private Bitmap playUnselectBitmap;
		private Bitmap stopUnselectBitmap;
		private Bitmap malaPressedBitmap;
		private Bitmap incensePressedBitmap;
		private Bitmap flowerPressedBitmap;
		private Bitmap deepPressedBitmap;
		private Bitmap thaliPressedBitmap;
		private Bitmap playSelectBitmap;
		private Bitmap stopSelectBitmap;
		private Bitmap bottomBarBitmap;
		private Bitmap backgroundBitmap;
		private Bitmap playBitmap;
		private Bitmap stopBitmap;
		private Bitmap blankBitmap;

		private BitmapHolder malaNormalSprite;
		private BitmapHolder incenseNormalSprite;
		private BitmapHolder flowerNormalSprite;
		private BitmapHolder deepNormalSprite;
		private BitmapHolder thaliNormalSprite;
		private BitmapHolder playUnselectSprite;
		private BitmapHolder stopUnselectSprite;
		private BitmapHolder malaPressedSprite;
		private BitmapHolder incensePressedSprite;
		private BitmapHolder flowerPressedSprite;
		private BitmapHolder deepPressedSprite;
		private BitmapHolder thaliPressedSprite;
		private BitmapHolder playSelectSprite;
		private BitmapHolder stopSelectSprite;
		private BitmapHolder bottomBarSprite;
		private BitmapHolder backgroundSprite;
		private BitmapHolder playSprite;
		private BitmapHolder stopSprite;
		private BitmapHolder blankSprite;

		/**
		 * Bottom bar layout in design units: six buttons buttonSize wide, about 107 apart, on a
		 * row at y 943 just below the bar's top.
		 */
		int bottomBarX = 0;
		int bottomBarY = 928;
		int buttonRowY = 943;
		int buttonSize = 106;
		int malaButtonX = 7;
		int agarbattiButtonX = 110;
		int flowerButtonX = 217;
		int deepButtonX = 324;
		int thaliButtonX = 431;
		int playButtonX = 538;

		/**
		 * Decodes every source bitmap, creates one empty holder per bitmap and randomises the
		 * animation frames. It reads the outer context, so that field must already be set; holders
		 * stay empty until setSurfaceSize calls loadSprites.
		 */
		public PujaThread(SurfaceHolder surfaceHolder) {

			this.surfaceHolder = surfaceHolder;
			
			Resources res = context.getResources();

			// Starts paused; the first input event switches to running.
			setState(STATE_PAUSE);

			BitmapFactory.Options options = new BitmapFactory.Options();

			try {

				// Turns off BitmapFactory density scaling through reflection so each bitmap
				// decodes at its stored pixel size; if the lookup or set fails, decoding proceeds
				// with default options.
				Field inScaledField = options.getClass().getField("inScaled");

				inScaledField.set(options, Boolean.FALSE);

			} catch (Exception e) {

			}

			// Initialising Bitmaps
			worshipBitmap = BitmapFactory.decodeResource(res, R.drawable.worship,options);
			flowerBitmaps = new Bitmap[6];

			flowerBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.flw1,options);
			flowerBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.flw2,options);
			flowerBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.flw3,options);
			flowerBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.flw4,options);
			flowerBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.flw5,options);
			flowerBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.flw6,options);

			lampBitmaps = new Bitmap[17];

			lampBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.law1,options);
			lampBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.law2,options);
			lampBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.law3,options);
			lampBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.law4,options);
			lampBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.law5,options);
			lampBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.law6,options);
			lampBitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.law7,options);
			lampBitmaps[7] = BitmapFactory.decodeResource(res, R.drawable.law8,options);
			lampBitmaps[8] = BitmapFactory.decodeResource(res, R.drawable.law9,options);
			lampBitmaps[9] = BitmapFactory.decodeResource(res, R.drawable.law10,options);
			lampBitmaps[10] = BitmapFactory.decodeResource(res, R.drawable.law11,options);
			lampBitmaps[11] = BitmapFactory.decodeResource(res, R.drawable.law12,options);
			lampBitmaps[12] = BitmapFactory.decodeResource(res, R.drawable.law13,options);
			lampBitmaps[13] = BitmapFactory.decodeResource(res, R.drawable.law14,options);
			lampBitmaps[14] = BitmapFactory.decodeResource(res, R.drawable.law15,options);
			lampBitmaps[15] = BitmapFactory.decodeResource(res, R.drawable.law16,options);
			lampBitmaps[16] = BitmapFactory.decodeResource(res, R.drawable.law17,options);

			// Smoke Bitmaps
			smokeBitmaps = new Bitmap[12];

			smokeBitmaps[0] = BitmapFactory.decodeResource(res, R.drawable.smo1,options);
			smokeBitmaps[1] = BitmapFactory.decodeResource(res, R.drawable.smo2,options);
			smokeBitmaps[2] = BitmapFactory.decodeResource(res, R.drawable.smo3,options);
			smokeBitmaps[3] = BitmapFactory.decodeResource(res, R.drawable.smo4,options);
			smokeBitmaps[4] = BitmapFactory.decodeResource(res, R.drawable.smo5,options);
			smokeBitmaps[5] = BitmapFactory.decodeResource(res, R.drawable.smo6,options);
			smokeBitmaps[6] = BitmapFactory.decodeResource(res, R.drawable.smo7,options);
			smokeBitmaps[7] = BitmapFactory.decodeResource(res, R.drawable.smo8,options);
			smokeBitmaps[8] = BitmapFactory.decodeResource(res, R.drawable.smo9,options);
			smokeBitmaps[9] = BitmapFactory.decodeResource(res, R.drawable.smo10,options);
			smokeBitmaps[10] = BitmapFactory.decodeResource(res, R.drawable.smo11,options);
			smokeBitmaps[11] = BitmapFactory.decodeResource(res, R.drawable.smo12,options);

			// Other Bitmaps
			incenseBitmap = BitmapFactory.decodeResource(res, R.drawable.agarbattiimg,options);

			malaNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.mala_normal,options);

			incenseNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.agarbatti_normal,options);

			flowerNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.flower_normal,options);

			deepNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.deep_normal,options);

			thaliNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.thali_normal,options);

			playUnselectBitmap = BitmapFactory.decodeResource(res, R.drawable.play_unselect,options);

			stopUnselectBitmap = BitmapFactory.decodeResource(res, R.drawable.stop_unselect,options);

			malaPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.mala_click,options);

			incensePressedBitmap = BitmapFactory.decodeResource(res, R.drawable.agarbatti_clickl,options);

			flowerPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.flower_click,options);

			deepPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.deep_clickl,options);

			thaliPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.thali_clickl,options);

			playSelectBitmap = BitmapFactory.decodeResource(res, R.drawable.play_select,options);

			stopSelectBitmap = BitmapFactory.decodeResource(res, R.drawable.stop_select,options);

			bottomBarBitmap = BitmapFactory.decodeResource(res, R.drawable.bottom_bar,options);

			Bitmap temp = BitmapFactory.decodeResource(res, R.drawable.background2,options);
			// The menu background is fixed at 400 by 370 design units here, then scaled again for
			// the surface by loadSprites.
			backgroundBitmap = Bitmap.createScaledBitmap(temp, backgroundWidth, backgroundHeight, true);

			playBitmap = BitmapFactory.decodeResource(res, R.drawable.play,options);

			stopBitmap = BitmapFactory.decodeResource(res, R.drawable.stop,options);

			blankBitmap = BitmapFactory.decodeResource(res, R.drawable.blank,options);

			Bitmap temp1 = BitmapFactory.decodeResource(res, R.drawable.mala,options);
			// The mala is pre-shrunk to 70 percent and the thali below to 60 percent of their
			// stored size.
			malaBitmap = Bitmap.createScaledBitmap(temp1,(int) (temp1.getWidth() * .7),(int) (temp1.getHeight() * .7), true);

			deepakBitmap = BitmapFactory.decodeResource(res, R.drawable.deepak,options);
			
			temp1 = BitmapFactory.decodeResource(res, R.drawable.thali,
					options);
			thaliBitmap = Bitmap.createScaledBitmap(temp1,
					(int) (temp1.getWidth() *.6),
					(int) (temp1.getHeight() * .6), true);

			// Creating empty sprites
			sprites = new Vector();

			// Holders are created in the same order loadSprites assigns bitmaps, though assignment
			// goes by field, not by id.
			worshipSprite = newSprite();

			// creating flower bitmap holders
			flowerSprites = new BitmapHolder[6];

			for (int i = 0; i < flowerSprites.length; i++) {
				flowerSprites[i] = newSprite();
			}

			// creating lamp bitmap holders
			lampSprites = new BitmapHolder[17];

			for (int i = 0; i < lampSprites.length; i++) {
				lampSprites[i] = newSprite();
			}

			// creating smoke bitmap holders
			smokeSprites = new BitmapHolder[12];

			for (int i = 0; i < smokeSprites.length; i++) {
				smokeSprites[i] = newSprite();
			}

			incenseSprite = newSprite();
			malaSprite = newSprite();
			deepakSprite = newSprite();
			thaliSprite = newSprite();

			// normal
			malaNormalSprite = newSprite();
			incenseNormalSprite = newSprite();
			flowerNormalSprite = newSprite();
			deepNormalSprite = newSprite();
			thaliNormalSprite = newSprite();
			playUnselectSprite = newSprite();
			stopUnselectSprite = newSprite();

			// selected
			malaPressedSprite = newSprite();
			incensePressedSprite = newSprite();
			flowerPressedSprite = newSprite();
			deepPressedSprite = newSprite();
			thaliPressedSprite = newSprite();
			playSelectSprite = newSprite();
			stopSelectSprite = newSprite();

			bottomBarSprite = newSprite();
			backgroundSprite = newSprite();

			playSprite = newSprite();
			stopSprite = newSprite();
			blankSprite = newSprite();

			// initialising var
			Random r = new Random();

			// Each of the 17 flame slots starts on a random image 0 to 16, and each of the 4 smoke
			// puffs on a random image 0 to 11.
			flameIndices = new int[17];

			for (int i = 0; i < flameIndices.length; i++) {
				flameIndices[i] = r.nextInt(17);
			}

			smokeIndices = new int[4];

			for (int i = 0; i < smokeIndices.length; i++) {
				smokeIndices[i] = r.nextInt(12);
			}

		}

		/**
		 * Inverse of toScreenX: on a 1080-wide surface scaleX is 1.6875, so a touch at x 540 maps
		 * to design x 320.
		 */
		private double toGameX(float screenX) {
			return (screenX - offsetX) / scaleX;
		}

		/**
		 * Replaces the holder's bitmap with a copy of the source scaled by scaleX and scaleY,
		 * recycling the previous copy. The identity test keeps the source from being recycled when
		 * the earlier copy is the source object itself, so loadSprites can run again on every
		 * surface change. A size that truncates to zero makes createScaledBitmap throw.
		 */
		private void assignBitmap(BitmapHolder holder, Bitmap b) {
			if (holder == null)
				return;

			if (holder.bitmap != null && holder.bitmap != b) {
				holder.bitmap.recycle();
			}
			holder.bitmap = Bitmap.createScaledBitmap(b,
					(int) (b.getWidth() * scaleX),
					(int) (b.getHeight() * scaleY), true);
		}

		private double toGameY(float screenY) {
			return (screenY - offsetY) / scaleY;
		}

		/**
		 * Draws the full backdrop at the design origin; it runs first in renderFrame so every
		 * other layer covers it.
		 */
		private void drawWorship(Canvas canvas) {

			drawSprite(worshipSprite, 0, 0, canvas, scaleX, offsetX, offsetY);

		}

		/**
		 * Registers a new empty holder, using the current count as its id, so ids run 0, 1, 2 in
		 * creation order.
		 */
		private BitmapHolder newSprite() {
			int id = sprites.size();
			BitmapHolder s = new BitmapHolder(id);
			sprites.addElement(s);
			return s;
		}

		/**
		 * Draws the mala only once its button has been released over; starting at -230 it takes 99
		 * frames, about three seconds, to stop at 265.
		 */
		private void drawMala(Canvas canvas) {
			if (malaRunning) {
				drawSprite(malaSprite, malaX, malaY, canvas, scaleX, offsetX, offsetY);
				// Slides down 5 design units per frame and stops once it has passed malaTargetY.
				if (malaY <= malaTargetY) {
					malaY += 5;
				}
			}
		}

		/**
		 * Rescales every source bitmap into its holder for the current surface and then marks the
		 * scene ready. It runs inside setSurfaceSize under the holder lock, so no frame draws with
		 * a mix of old and new sizes.
		 */
		private void loadSprites() {

			assignBitmap(worshipSprite, worshipBitmap);

			// flower sprites bitmaps
			if (flowerSprites != null)
				for (int i = 0; i < flowerBitmaps.length; i++) {
					assignBitmap(flowerSprites[i], flowerBitmaps[i]);
				}

			// smoke sprites bitmaps
			if (smokeSprites != null)
				for (int i = 0; i < smokeBitmaps.length; i++) {
					assignBitmap(smokeSprites[i], smokeBitmaps[i]);
				}

			// lamp sprites bitmaps
			if (lampSprites != null)
				for (int i = 0; i < lampBitmaps.length; i++) {
					assignBitmap(lampSprites[i], lampBitmaps[i]);
				}

			assignBitmap(incenseSprite, incenseBitmap);
			assignBitmap(malaSprite, malaBitmap);
			assignBitmap(deepakSprite, deepakBitmap);
			assignBitmap(thaliSprite, thaliBitmap);

			// normal
			assignBitmap(malaNormalSprite, malaNormalBitmap);
			assignBitmap(incenseNormalSprite, incenseNormalBitmap);
			assignBitmap(flowerNormalSprite, flowerNormalBitmap);
			assignBitmap(deepNormalSprite, deepNormalBitmap);
			assignBitmap(thaliNormalSprite, thaliNormalBitmap);
			assignBitmap(playUnselectSprite, playUnselectBitmap);
			assignBitmap(stopUnselectSprite, stopUnselectBitmap);

			// selected
			assignBitmap(malaPressedSprite, malaPressedBitmap);
			assignBitmap(incensePressedSprite, incensePressedBitmap);
			assignBitmap(flowerPressedSprite, flowerPressedBitmap);
			assignBitmap(deepPressedSprite, deepPressedBitmap);
			assignBitmap(thaliPressedSprite, thaliPressedBitmap);
			assignBitmap(playSelectSprite, playSelectBitmap);
			assignBitmap(stopSelectSprite, stopSelectBitmap);

			assignBitmap(bottomBarSprite, bottomBarBitmap);
			assignBitmap(backgroundSprite, backgroundBitmap);

			assignBitmap(playSprite, playBitmap);
			assignBitmap(stopSprite, stopBitmap);
			assignBitmap(blankSprite, blankBitmap);

			initialized = true;

		}

		/**
		 * Draws the stick and, once lit, four smoke puffs at smokeOffsets from it, each puff
		 * showing its own image from smokeIndices.
		 */
		private void drawIncense(Canvas canvas) {
			drawSprite(incenseSprite, incenseX, incenseY, canvas, scaleX, offsetX, offsetY);

			// Draws smoke particles

			if (agarbattiBurning) {
				for (int i = 0; i < smokeOffsets.length; i++) {
					drawSprite(smokeSprites[smokeIndices[i]], incenseX
							+ smokeOffsets[i][0], incenseY
							+ smokeOffsets[i][1], canvas, scaleX, offsetX, offsetY);
				}

				smokeFrame++;

				// Every sixth frame each puff steps to its next smoke image, wrapping after image
				// 11.
				if (smokeFrame > 5) {
					for (int i = 0; i < smokeIndices.length; i++) {
						smokeIndices[i]++;
						if (smokeIndices[i] >= smokeSprites.length)
							smokeIndices[i] = 0;
					}
					smokeFrame = 0;
				}

			}

		}

		/**
		 * Each petal falls until it reaches petalLimitY, fades there, and is then sent back to the
		 * top or left in place; the shower ends once all 50 petals are at or below the limit.
		 */
		private void drawPetals(Canvas canvas) {
			if (petalsFalling) {

				// Sets each flower image's matrix to the shared rotation about that image's own
				// center; each petal copies the matrix for its image and adds its position.
				for (int i = 0; i < petalMatrices.length; i++) {
					petalMatrices[i].reset();
					petalMatrices[i].setRotate(petalRotation,
							flowerSprites[i].bitmap.getWidth() / 2,
							flowerSprites[i].bitmap.getHeight() / 2);
				}

				for (int i = 0; i < petals.length; i++) {

					// getSize holds the flower image index, 0 to 5, chosen in handleTouch or on
					// respawn.
					int index = petals[i].getSize();

					Matrix m = new Matrix(petalMatrices[index]);
					m.postTranslate(toScreenX(petals[i].getPosX()),
							toScreenY(petals[i].getPosY()));

					// The test is done in screen pixels, so a petal fades once it reaches design y
					// 750.
					if (toScreenY(petals[i].getPosY()) < toScreenY(petalLimitY)) {
						drawSpriteMatrix(flowerSprites[index], canvas, m, petals[i].alpha);
						petals[i].advance();
					} else if (petals[i].getAlpha() > 0) {
						// Fading petals are drawn unrotated and lose 5 alpha per frame, so one at
						// 255 disappears after 51 frames.
						m.reset();
						m.postTranslate(toScreenX(petals[i].getPosX()),
								toScreenY(petals[i].getPosY()));
						drawSpriteMatrix(flowerSprites[index], canvas, m, petals[i]
								.getAlpha());
						petals[i].setAlpha(petals[i].getAlpha() - 5);
					} else if (petalsDropped < petalMax) {
						// Respawn: x 30 to 529, y 0 to 299 units above the top, speed 6 to 9, a
						// random flower image and full alpha.
						petalsDropped = petalsDropped + 1;
						petals[i].setPosX(new Random().nextInt(500) + 30);
						petals[i].setPosY(-new Random().nextInt(300));
						petals[i]
								.setSpeed((new Random().nextInt(4) + 6));
						petals[i].setSize(new Random().nextInt(6));
						petals[i].setAlpha(255);

					} else {// If all the flower petals have fallen then stops
						// Reached only when a faded petal can no longer respawn; counts petals at
						// or below the limit and stops the shower once all 50 are.
						int n = 0;
						for (int j = 0; j < petals.length; j++)
							if (toScreenY(petals[j].getPosY()) >= toScreenY(petalLimitY)) {
								n++;
							}

						if (n >= 50)
							petalsFalling = false;
					}

				}
				// Four degrees per frame gives a full turn every 90 frames.
				petalRotation = petalRotation + 4.0f;
			}

		}

		/**
		 * Draws the lamp at two anchors. The flame frames are then placed at fixed offsets
		 * around each anchor.
		 */
		private void drawLamps(Canvas canvas) {
			drawSprite(deepakSprite, leftLampX, leftLampY, canvas, scaleX, offsetX, offsetY);
			drawSprite(deepakSprite, rightLampX, rightLampY, canvas, scaleY, offsetX, offsetY);

			if (lampsLit) {
				// Only the first 15 flame slots are drawn, one per flameOffsets entry, at the same
				// offsets from each lamp, so both lamps show the same flame images.
				for (int i = 0; i < flameOffsets.length; i++) {
					drawSprite(lampSprites[flameIndices[i]], leftLampX
							+ flameOffsets[i][0], leftLampY + flameOffsets[i][1],
							canvas, scaleX, offsetX, offsetY);
					drawSprite(lampSprites[flameIndices[i]], rightLampX
							+ flameOffsets[i][0], rightLampY + flameOffsets[i][1],
							canvas, scaleX, offsetX, offsetY);
				}

				flameFrame++;

				// The flame frames advance once every 6 rendered frames.
				if (flameFrame > 5) {
					for (int i = 0; i < flameIndices.length; i++) {
						flameIndices[i]++;
						// flameIndices has 17 slots, matching the 17 lamp images, so wrapping at
						// its length keeps every index a valid lampSprites position.
						if (flameIndices[i] >= flameIndices.length)
							flameIndices[i] = 0;
					}
					flameFrame = 0;
				}

			}
		}

		/**
		 * Moves the thali through three phases: out from home along ringPath four points per
		 * frame, around the orbit circle two degrees per frame, and back along the path in
		 * reverse; when idle it sits at home. A flame from the lamp images is drawn on it in every
		 * phase.
		 */
		private void drawRing(Canvas canvas) {

			// Orbit point for the current angle; with radius 190 around (220, 330) it stays within
			// x 30 to 410 and y 140 to 520.
			double x = ringRadius * Math.cos(ringAngle);
			double y = (ringRadius * Math.sin(ringAngle));

			y += ringCenterY;
			x += ringCenterX;

			// First call only: the orbit point for the starting angle becomes the path target, and
			// the thali is drawn at home this frame.
			if (ringFirst) {
				ringStartX = x;
				ringStartY = y;
				ringFirst = false;
				ringPath = findPath(new Point(ringHomeX, ringHomeY),
						new Point((int) x, (int) y));
				ringPathIndex = 0;
				x = ringHomeX;
				y = ringHomeY;
			}

			if (ringMoving) {

				if (!ringReturning) {
					// Staying four short of the end keeps the index inside the path; a 421-point
					// path takes 105 frames to walk out.
					if (ringPathIndex < ringPath.size() - 4) {
						ringPathIndex += 4;
						x = ringPath.get(ringPathIndex).x;
						y = ringPath.get(ringPathIndex).y;
					} else {

						// The orbit point was computed before this increment, so on the first run
						// the first orbit frame sits exactly on the start point and counts as a
						// hit.
						ringAngle += Math.PI / 180.0 * 2;

						// A hit is a frame whose orbit point lies within 5 design units of the
						// start on both axes.
						if ((x < ringStartX + 5) && (x > ringStartX - 5))
							if ((y < ringStartY + 5) && (y > ringStartY - 5)) {
								ringHitCount = ringHitCount + 1;
								if (ringHitCount > 7) {
									ringReturning = true;
									// The return walk begins at the path's last point and moves
									// back toward home four points per frame.
									ringPathIndex = ringPath.size() - 1;
								}
							}
					}
				} else {
					if (ringPathIndex > 0) {
						x = ringPath.get(ringPathIndex).x;
						y = ringPath.get(ringPathIndex).y;
						ringPathIndex -= 4;
					} else {
						// Once the index reaches zero or below, the thali resets to idle at home
						// and its button can be pressed again.
						ringHitCount = 0;
						ringMoving = false;
						ringReturning = false;
						x = ringHomeX;
						y = ringHomeY;
					}

				}
			} else {
				x = ringHomeX;
				y = ringHomeY;
			}

			// The flame is the current lamp image scaled 2 by 2.5 on top of its surface scaling
			// and placed at ringOffsetX, ringOffsetY from the thali.
			drawSprite(thaliSprite, (int) x, (int) y, canvas, scaleX, offsetX, offsetY);
			Matrix m = new Matrix();
			m.setScale(2.0f, 2.5f);
			m.postTranslate(toScreenX((int) (ringOffsetX + x)),
					toScreenY((int) (ringOffsetY + y)));
			drawSpriteMatrix(lampSprites[ringFrame], canvas, m, 255);

			ringTick++;

			// Every sixth frame the flame steps to the next lamp image, wrapping after the
			// seventeenth.
			if (ringTick > 5) {
				ringFrame++;
				if (ringFrame >= lampSprites.length)
					ringFrame = 0;
				ringTick = 0;
			}

		}

		/**
		 * Draws the background, a play or stop icon and label for each row, and the Ok and Cancel
		 * buttons below the last row. Rows sit at design y 350, 430 and 510 and the buttons at
		 * 590, matching the hit boxes that handleTouch tests.
		 */
		private void drawMenu(Canvas canvas) {

			if (menuOpen) {
				drawSprite(backgroundSprite, 120, 312,
						canvas, scaleX, offsetX, offsetY);
				// With the zero offsets from setSurfaceSize the size is 22 times scaleY, for
				// example 41.25 px on a 1920-high surface.
				textPaint.setTextSize((int) (22 * scaleY + offsetY));

				for (int i = 0; i < menuLabels.length; i++) {
					if (menuSelected[i]) {
						drawSprite(stopSprite, menuX, menuY + i
								* menuItemSpacing, canvas, scaleX, offsetX, offsetY);
					} else {
						drawSprite(playSprite, menuX, menuY + i
								* menuItemSpacing, canvas, scaleX, offsetX, offsetY);
					}

					canvas.drawText(menuLabels[i], toScreenX(menuX + 50),
							toScreenY(menuY + i * menuItemSpacing + 32),
							textPaint);
				}

				drawSprite(blankSprite, okX, menuY + menuLabels.length
						* menuItemSpacing, canvas, scaleX, offsetX, offsetY);
				canvas.drawText("Ok", toScreenX(okX + 30),
						toScreenY(menuY + menuLabels.length * menuItemSpacing
								+ 40), textPaint);

				drawSprite(blankSprite, cancelX, menuY + menuLabels.length
						* menuItemSpacing, canvas, scaleX, offsetX, offsetY);
				canvas.drawText("Cancel", toScreenX(cancelX + 10),
						toScreenY(menuY + menuLabels.length * menuItemSpacing
								+ 40), textPaint);
			}

		}

		/**
		 * Returns every grid point on the straight line from begin to end, both ends included,
		 * each one step from the last, so the list holds max(dx, dy) + 1 points. For (0,0) to
		 * (3,1) it yields (0,0), (1,0), (2,1), (3,1); equal ends give a single point.
		 */
		ArrayList<Point> findPath(Point begin, Point end) {
			ArrayList<Point> path = new ArrayList<Point>();

			// Bresenham's line algorithm
			int x0 = begin.x;
			int y0 = begin.y;
			int x1 = end.x;
			int y1 = end.y;

			int dx = Math.abs(x1 - x0);
			int dy = Math.abs(y1 - y0);
			int sx = (x0 < x1) ? 1 : -1;
			int sy = (y0 < y1) ? 1 : -1;
			// err decides which axis steps next; when both tests pass in one loop the step is
			// diagonal.
			int err = dx - dy;

			while (true) {
				path.add(new Point(x0, y0));
				if ((x0 == x1) && (y0 == y1))
					break;
				int e2 = 2 * err;
				if (e2 >= -dy) {
					err = err - dy;
					x0 = x0 + sx;
				}
				if (e2 <= dx) {
					err = err + dx;
					y0 = y0 + sy;
				}
			}
			return path;
		}

		/**
		 * Only drops from running to paused; the next input event sets running again.
		 */
		public void pause() {
			synchronized (surfaceHolder) {
				if (gameState == STATE_RUNNING)
					setState(STATE_PAUSE);
			}
		}

		public void setState(int mode) {
			synchronized (surfaceHolder) {

				gameState = mode;

			}
		}

		/**
		 * Maps the 640 by 1024 design space onto the surface, stretching each axis separately, and
		 * rescales all sprites. For a 1080 by 1920 surface scaleX is 1.6875 and scaleY 1.875.
		 * Holding the lock keeps run from drawing during the rescale.
		 */
		public void setSurfaceSize(int width, int height) {
			synchronized (surfaceHolder) {
				screenWidth = width;
				screenHeight = height;
				scaleY = height * 1.0 / 1024;
				scaleX = width * 1.0 / 640;

				offsetX = 0;
				offsetY = 0;

				loadSprites();

			}
		}

		/**
		 * Draws the layers back to front so the menu and bottom bar stay above the scene. An
		 * exception abandons the rest of this frame without notice, and the next frame starts
		 * over.
		 */
		public void renderFrame(Canvas c) {
			try {

				if (initialized) {

					if (offsetX > 0 || offsetY > 0) {
						c.drawRGB(0x0, 0x0, 0x0);
					}

					drawWorship(c);
					drawMala(c);
					drawPetals(c);
					drawIncense(c);
					drawLamps(c);
					drawRing(c);
					drawMenu(c);
					drawButtons(c);
				}

			} catch (Exception e) {

			}
		}

		/**
		 * Places the bitmap's top-left at the design point mapped through the fields scaleX and
		 * scaleY, with no paint; the bitmap itself was already scaled by loadSprites.
		 */
		public void drawSprite(BitmapHolder bitmapHolder, int x, int y,
				Canvas c, double scale, int offsetX, int offsetY) {
			c.drawBitmap(bitmapHolder.bitmap, (float) (x * scaleX + offsetX),
					(float) (y * scaleY + offsetY), null);
		}

		/**
		 * Draws through a matrix in screen pixels with alpha 0 to 255 applied through the shared
		 * alphaPaint.
		 */
		public void drawSpriteMatrix(BitmapHolder bitmapHolder, Canvas c,
				Matrix m, int alpha) {
			alphaPaint.setAlpha(alpha);
			c.drawBitmap(bitmapHolder.bitmap, m, alphaPaint);
		}

		public void setRunning(boolean b) {
			running = b;
		}

		/**
		 * Ends the render loop that initView started and waits for the thread to finish.
		 */
		public void stopThread() {
			// join waits until run sees running false and leaves its loop; an interrupt ends the
			// wait early with no retry.
			running = false;
			try {
				join();
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Any key switches the scene to running; the four D-pad keys tested here set their held
		 * and move flags and are consumed, while other keys return false so the system can handle
		 * them.
		 */
		boolean handleKeyDown(int keyCode, KeyEvent msg) {
			synchronized (surfaceHolder) {

				// Update current state
				if (gameState != STATE_RUNNING)
					setState(STATE_RUNNING);

				if (gameState == STATE_RUNNING) {

					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						leftKeyHeld = true;
						leftMove = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						rightKeyHeld = true;
						rightMove = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						downKeyHeld = true;
						downMove = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						upKeyHeld = true;
						upMove = true;
						return true;

					}

				}

				return false;
			}
		}

		/**
		 * Any trackball event switches to running; only move events are consumed.
		 */
		boolean handleTrackball(MotionEvent event) {
			synchronized (surfaceHolder) {

				// Update current state
				if (gameState != STATE_RUNNING)
					setState(STATE_RUNNING);

				if (gameState == STATE_RUNNING) {

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						swipeOffset += (event.getX() * 5);
						return true;
					}

				}

				return false;
			}

		}

		/**
		 * Truncates toward zero: design x 320 at scaleX 1.6875 becomes 540.
		 */
		public int toScreenX(int x) {
			return (int) (x * scaleX + offsetX);
		}

		/**
		 * Draws the bar and six buttons, each showing its pressed image while its held flag is
		 * set. The last button shows stop images while the player is playing and play images
		 * otherwise.
		 */
		public void drawButtons(Canvas c) {

			drawSprite(bottomBarSprite, menuShift + bottomBarX, bottomBarY, c,
					scaleX, offsetX, offsetY);

			if (malaHeld)
				drawSprite(malaPressedSprite, menuShift + malaButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);
			else
				drawSprite(malaNormalSprite, menuShift + malaButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);

			if (agarbattiHeld) {
				drawSprite(incensePressedSprite, menuShift
						+ agarbattiButtonX, buttonRowY, c, scaleX, offsetX, offsetY);
			} else
				drawSprite(incenseNormalSprite, menuShift
						+ agarbattiButtonX, buttonRowY, c, scaleX, offsetX, offsetY);

			if (flowerHeld)
				drawSprite(flowerPressedSprite, menuShift + flowerButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);
			else
				drawSprite(flowerNormalSprite, menuShift + flowerButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);

			if (deepHeld)
				drawSprite(deepPressedSprite, menuShift + deepButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);
			else
				drawSprite(deepNormalSprite, menuShift + deepButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);

			if (thaliHeld)
				drawSprite(thaliPressedSprite, menuShift + thaliButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);
			else
				drawSprite(thaliNormalSprite, menuShift + thaliButtonX,
						buttonRowY, c, scaleX, offsetX, offsetY);

			if (mediaPlayer != null
					&& (mediaPlayer == null || mediaPlayer.isPlaying())) {
				if (playHeld)
					drawSprite(stopSelectSprite, menuShift + playButtonX,
							buttonRowY, c, scaleX, offsetX, offsetY);
				else
					drawSprite(stopUnselectSprite, menuShift + playButtonX,
							buttonRowY, c, scaleX, offsetX, offsetY);
			} else {
				if (playHeld)
					drawSprite(playSelectSprite, menuShift + playButtonX,
							buttonRowY, c, scaleX, offsetX, offsetY);
				else
					drawSprite(playUnselectSprite, menuShift + playButtonX,
							buttonRowY, c, scaleX, offsetX, offsetY);
			}

		}

		public void setSurfaceReady(boolean b) {
			synchronized (surfaceHolder) {
				surfaceReady = b;
			}
		}

		public boolean getSurfaceReady() {
			synchronized (surfaceHolder) {
				return surfaceReady;
			}
		}

		/**
		 * Clears only the held flag and does not change the state, so a key up while paused is not
		 * consumed.
		 */
		boolean handleKeyUp(int keyCode, KeyEvent msg) {
			synchronized (surfaceHolder) {

				if (gameState == STATE_RUNNING) {

					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						leftKeyHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						rightKeyHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						downKeyHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						upKeyHeld = false;
						return true;
					}

				}

				return false;
			}
		}

		/**
		 * Converts the pointer to design units, then handles press, move and release. A press
		 * marks the bottom-bar button under the finger or, with the menu open, toggles rows and
		 * handles Ok and Cancel; a release over the same button starts its action. It always
		 * returns true so the view keeps receiving the gesture.
		 */
		boolean handleTouch(MotionEvent event) {
			synchronized (surfaceHolder) {

				// Update current state
				if (gameState != STATE_RUNNING)
					setState(STATE_RUNNING);

				double gameX = toGameX(event.getX());
				double gameY = toGameY(event.getY());

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Presses above design y 395 record a possible swipe start.
					if (gameY < 395) {
						touchDown = true;
						touchStartX = gameX;
						touchStartY = gameY;
					}

					// Button ranges overlap by the tolerance, for example mala spans 5 to 115 and
					// incense 108 to 218, so in the overlap the earlier test wins. The flower and
					// thali buttons cannot be pressed while their animation runs.
					if (gameY > bottomBarY) {
						if (gameX > malaButtonX - hitTolerance
								&& gameX < malaButtonX + buttonSize
										+ hitTolerance) {
							malaHeld = true;
						} else if (gameX > agarbattiButtonX - hitTolerance
								&& gameX < agarbattiButtonX + buttonSize
										+ hitTolerance) {
							agarbattiHeld = true;
						} else if (gameX > flowerButtonX - hitTolerance
								&& gameX < flowerButtonX + buttonSize
										+ hitTolerance && !petalsFalling) {
							flowerHeld = true;
						} else if (gameX > deepButtonX - hitTolerance
								&& gameX < deepButtonX + buttonSize
										+ hitTolerance) {
							deepHeld = true;
						} else if (gameX > thaliButtonX - hitTolerance
								&& gameX < thaliButtonX + buttonSize
										+ hitTolerance && !ringMoving) {
							thaliHeld = true;
						} else if (gameX > playButtonX - hitTolerance
								&& gameX < playButtonX + buttonSize
										+ hitTolerance) {
							playHeld = true;

							// Pressing play clears all row selections, so a reopened menu shows no
							// row selected.
							for (int i = 0; i < menuLabels.length; i++) {
								menuSelected[i] = false;
							}

						}

					} else if (menuOpen) {

						// First pass: a press on an already selected row stops the audio and
						// remembers that row; every row is then deselected.
						int n = -1;

						for (int i = 0; i < menuLabels.length; i++) {
							if (menuSelected[i] == true
									&& gameX > menuX
									&& gameX < menuX + menuItemWidth
									&& gameY > menuY + i * menuItemSpacing
									&& gameY < menuY + i * menuItemSpacing
											+ menuItemHitHeight) {

								stopMusic();
								n = i;

							}
							menuSelected[i] = false;
						}

						// Second pass selects and plays the pressed row unless the first pass just
						// stopped it, so tapping the playing row turns it off and tapping another
						// row switches audio.
						for (int i = 0; i < menuLabels.length; i++) {
							if (n != i
									&& gameX > menuX
									&& gameX < menuX + menuItemWidth
									&& gameY > menuY + i * menuItemSpacing
									&& gameY < menuY + i * menuItemSpacing
											+ menuItemHitHeight) {
								menuSelected[i] = true;
								playMantra(i);
								n = i;
							}

						}

						// Ok closes the menu and leaves any audio playing; Cancel closes it,
						// clears the rows and stops the audio.
						if (gameX > okX
								&& gameX < okX + buttonHitWidth
								&& gameY > menuY + menuLabels.length
										* menuItemSpacing
								&& gameY < menuY + menuLabels.length
										* menuItemSpacing + buttonHitHeight)

							menuOpen = false;

						else if (gameX > cancelX
								&& gameX < cancelX + buttonHitWidth
								&& gameY > menuY + menuLabels.length
										* menuItemSpacing
								&& gameY < menuY + menuLabels.length
										* menuItemSpacing + buttonHitHeight) {
							menuOpen = false;

							for (int i = 0; i < menuLabels.length; i++) {
								menuSelected[i] = false;
							}

							stopMusic();
						}

					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Set on presses above design y 350; nothing in this class clears it.
					if (gameY < 350)
						touchLow = true;
					lastTouchX = gameX;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (gameY >= 350) {
						// Moves in the lower area set the speed to a fifth of the horizontal step,
						// so moving 50 units right gives 10.
						swipeSpeed = (gameX - lastTouchX) * .2;

					}
					lastTouchX = gameX;
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

					// Each action needs the release over the same button that was pressed, checked
					// through its held flag, and none fires while the menu is open.
					if (gameY > bottomBarY && !menuOpen) {
						if (gameX > malaButtonX - hitTolerance
								&& gameX < malaButtonX + buttonSize
										+ hitTolerance && malaHeld) {
							malaRunning = true;
						} else if (gameX > agarbattiButtonX - hitTolerance
								&& gameX < agarbattiButtonX + buttonSize
										+ hitTolerance && agarbattiHeld) {
							agarbattiBurning = true;
						} else if (gameX > flowerButtonX - hitTolerance
								&& gameX < flowerButtonX + buttonSize
										+ hitTolerance && flowerHeld) {

							petalsFalling = true;

							// Each start rebuilds all 50 petals in five rows of ten, placed 200,
							// 400, 600, 800 and 1000 units above the top so they arrive in waves,
							// with x 0 to 499, speed 6 to 9 and a random flower image; the respawn
							// count is reset.
							petalMatrices = new Matrix[flowerSprites.length];

							for (int i = 0; i < flowerSprites.length; i++)
								petalMatrices[i] = new Matrix();

							petals = new Particle[50];

							for (int i = 0; i < petals.length; i++) {
								petals[i] = new Particle();
							}

							for (int i = 0; i < petals.length; i++) {
								petals[i].setPosX(new Random().nextInt(500));
								if (i < 10) {
									petals[i].setPosY(-200);
								} else if (i >= 10 && i < 20) {
									petals[i].setPosY(-400);
								} else if (i >= 20 && i < 30) {
									petals[i].setPosY(-600);
								} else if (i >= 30 && i < 40) {
									petals[i].setPosY(-800);
								} else if (i >= 40) {
									petals[i].setPosY(-1000);
								}

								petals[i].setSpeed(new Random().nextInt(4) + 6);
								petals[i].setSize(new Random().nextInt(6));

							}
							petalsDropped = 0;
						} else if (gameX > deepButtonX - hitTolerance
								&& gameX < deepButtonX + buttonSize
										+ hitTolerance && deepHeld) {
							lampsLit = true;
						} else if (gameX > thaliButtonX - hitTolerance
								&& gameX < thaliButtonX + buttonSize
										+ hitTolerance && thaliHeld) {
							ringMoving = true;
						} else if (gameX > playButtonX - hitTolerance
								&& gameX < playButtonX + buttonSize
										+ hitTolerance && playHeld) {

							// Play button: stops and clears the audio if it is playing, otherwise
							// opens the menu.
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								stopMusic();
								for (int i = 0; i < menuLabels.length; i++) {
									menuSelected[i] = false;
								}
							} else {
								menuOpen = true;
							}

						}
					}

					// Every release clears all held flags, wherever the finger lifted.
					malaHeld = false;
					agarbattiHeld = false;
					flowerHeld = false;
					deepHeld = false;
					thaliHeld = false;
					playHeld = false;

				}

				return true;
			}
		}

		/**
		 * Truncates toward zero: design y 512 at scaleY 1.875 becomes 960.
		 */
		public int toScreenY(int y) {
			return (int) (y * scaleY + offsetY);
		}

		/**
		 * Releases the player and sets it to null, so later isPlaying checks see no player;
		 * exceptions from stop or release are swallowed.
		 */
		public void stopMusic() {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;

				}
			} catch (Exception e) {

			}
		}

		/**
		 * Stops any current audio, then creates and starts a looping player for row 0, 1 or 2. Any
		 * other index, or MediaPlayer.create returning null, leaves mediaPlayer null; the next
		 * call then fails inside the try and nothing plays.
		 */
		public void playMantra(int n) {

			stopMusic();

			try {

				if (n == 0) {
					mediaPlayer = MediaPlayer.create(context,
							R.raw.mantra_male);
				} else if (n == 1) {
					mediaPlayer = MediaPlayer.create(context,
							R.raw.mantra_female);
				} else if (n == 2) {
					mediaPlayer = MediaPlayer.create(context,
							R.raw.mahamritunjay_mantra);
				}

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} catch (Exception e) {

			}
		}

		/**
		 * Frame loop: waits out the rest of the frame period, then locks the canvas and draws
		 * under the same holder lock the input handlers take.
		 */
		@Override
		public void run() {
			while (running) {
				long startTime = System.currentTimeMillis();

				long timeDiff = startTime - lastFrameTime;

				// Sleeps for whatever is left of the 30 ms since the previous frame began. For
				// example, 12 ms elapsed gives an 18 ms sleep. When the previous frame took
				// longer than 30 ms, there is no sleep.
				long sleepTime = (FRAME_PERIOD - timeDiff);

				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {

					}
				}

				// Taken after the sleep, so this frame's drawing time shortens the next frame's
				// sleep.
				lastFrameTime = System.currentTimeMillis();

				Canvas c = null;
				try {

					// Without a ready surface no canvas is locked, and the loop only keeps pacing.
					if (getSurfaceReady()
							&& (c = surfaceHolder.lockCanvas(null)) != null) {

						synchronized (surfaceHolder) {

							// Skips drawing if running was cleared while this thread waited for
							// the lock.
							if (running)
								renderFrame(c);

						}
					}

				} finally {
					// Posting in finally hands the canvas back even when drawing throws.
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}

			}
		}

	}

	/**
	 * context is assigned before initView because the render thread's constructor reads it.
	 */
	public PujaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public PujaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PujaView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * Registers for surface callbacks, creates the render thread if there is none and starts it;
	 * the thread only draws after surfaceCreated and surfaceChanged have run. The focus settings
	 * let the view receive key events.
	 */
	public void initView() {
		
		SurfaceHolder surfaceHolder = getHolder();

		surfaceHolder.addCallback(this);

		if (thread == null)
			thread = new PujaThread(surfaceHolder);

		setFocusable(true);
		setFocusableInTouchMode(true);

		thread.setRunning(true);
		thread.start();
		
		alphaPaint = new Paint();
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);

	}

	public PujaThread getThread() {
		return thread;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return thread.handleKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return thread.handleKeyUp(keyCode, msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.handleTouch(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return thread.handleTrackball(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The state returns to running on the next key, touch or trackball event.
		if (!hasWindowFocus)
			thread.pause();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Every size change, including the first after creation, rescales all sprites and enables
		// drawing.
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Lets run lock the canvas; surfaceDestroyed clears it so run stops locking a surface that
		// is gone.
		thread.setSurfaceReady(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setSurfaceReady(false);
	}
}
