/*
 * Runs an animated live wallpaper. The service hands the system a new engine each time one is
 * requested. The engine decodes its sprite bitmaps once, reads its settings from the default
 * shared preferences, and redraws the surface on a handler loop in which each handled message
 * draws a frame and posts the next one. Every frame spawns flowers, petals and clouds up to a cap
 * and moves them, toward the last touch point if they were touched. It then draws the scrolling
 * background, a fading figure image, swaying leaves and touch stars. onSurfaceCreated must size
 * the canvas and load the backgrounds before the loop starts, and onSurfaceDestroyed and onDestroy
 * stop the loop by removing queued messages.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Random;

/**
 * A WallpaperService whose own work is creating an engine on request and dropping its reference to
 * it on destroy; all drawing, input and settings handling happen in the inner engine.
 */
public class KrishnaMainService extends WallpaperService {
	
	/**
	 * Holds only the engine created last, because each onCreateEngine call overwrites it.
	 */
	private WallpaperEngine engine = null;
	static int counter = 0;

	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		System.out.println("Service: onCreateEngine");
		engine = new WallpaperEngine();
		
		return engine;
	}

	@Override
	public void onDestroy() {
		engine = null;
		super.onDestroy();
	}

	/**
	 * One wallpaper instance. onTouchEvent feeds a GestureDetector that calls back into onDown and
	 * onDoubleTap, preference changes update the fields that drawFrame reads, and all frames are
	 * drawn from frameHandler messages.
	 */
	private class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener,
	GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, Animation.AnimationListener {
		/**
		 * Created in the instance initializer, so it is bound to the looper of the thread that
		 * constructs the engine; message code 0 means "draw one frame".
		 */
		private Handler frameHandler;
		private Paint paint;

		private Random random;

		/**
		 * Loaded by loadMainBackground; background refers to the same bitmap.
		 */
		private Bitmap mainBackground;

		private int screenHeight;
		private int screenWidth;

		private String krishnaBackgroundName;
		private String mainBackgroundName;
		private Bitmap spareBitmapJ;
		private Bitmap spareBitmapP;
		private Bitmap spareBitmapQ;
		private Bitmap spareBitmapU;
		private Bitmap cloudBitmapA;
		private Bitmap cloudBitmapB;
		private Bitmap cloudBitmapC;

		private Paint fadePaint;

		/**
		 * Launcher scroll fraction from onOffsetsChanged, usually 0 to 1; drawFrame shifts the
		 * background left by screenWidthSorted times this value, e.g. 0.5 on a 720 px wide screen
		 * gives a 360 px shift.
		 */
		private float xOffset;
		/**
		 * Counts from 255 down to 0 during a fade-out, while fadeInAlpha counts from 0 up to 255
		 * during a fade-in; fadingIn is true while the image is fading out and false while it
		 * fades in.
		 */
		private int fadeAlpha;
		private int fadeInAlpha;
		private boolean fadingIn;

		private ArrayList<Flower> flowers;
		private ArrayList<Petal> petals;
		private ArrayList<Cloud> clouds;
		/**
		 * Set to -1 in onCreate, so the first drawFrame sees 0, a multiple of 5, and spawns items
		 * at once.
		 */
		private int frameCount;

		/**
		 * Stars that are drawn and updated each frame; finished ones move to idleStars so that
		 * onTouchEvent can reuse them before allocating new ones.
		 */
		private ArrayList<Star> activeStars;
		private ArrayList<Star> idleStars;
		private Bitmap[] starBitmaps;

		/**
		 * The image drawFrame scrolls with xOffset; while it is null only black is drawn behind
		 * the clouds.
		 */
		private Bitmap background;

		/**
		 * Only the first itemCount entries of each of the petal, flower and cloud lists are moved,
		 * drawn or hit-tested, even though each list keeps growing to 101 entries.
		 */
		private int itemCount;
		private int flowerMoving;
		private int cloudMoving;
		private int fallSpeed;
		private String flowerColor;

		private Bitmap flowerBitmap1;
		private Bitmap flowerBitmap2;
		private Bitmap flowerBitmap3;

		/**
		 * Position, from 0 to 5, in the six-image order that fadeOutAndCycle steps through.
		 */
		private int krishnaIndex;

		/**
		 * drawFrame checks these scaled copies only for null to decide whether to draw a leaf
		 * group, and it draws the unscaled bitmaps.
		 */
		private Bitmap leafTopScaled;
		private Bitmap leafBottomScaled;
		private Bitmap leafBitmapA;
		private Bitmap leafBitmapB;

		private Bitmap cloudScaled;

		private Bitmap leafTop;
		private Bitmap leafBottom;
		private Bitmap leafBitmapU;
		private Bitmap krishnaBackground;
		/**
		 * Set by loadKrishnaBackground; only the value 8, from the choice "0", makes
		 * drawFadingKrishna cycle through images.
		 */
		private int backgroundIndex;
		/**
		 * Shorter and longer side of the surface, set in onSurfaceChanged; the constructor seeds
		 * them from the display metrics so that computeScale has values before the first surface
		 * change.
		 */
		private int screenWidthSorted;
		private int screenHeightSorted;
		/**
		 * When true the figure image is drawn through fadePaint and fades; when false it is drawn
		 * fully opaque every frame.
		 */
		private boolean transparentBackground;
		/**
		 * Point of the last down event, -1 until the first touch; touched items move relative to
		 * it.
		 */
		private float touchX;
		private float touchY;

		private GestureDetector gestureDetector;

		/**
		 * Shared by the three swaying leaf groups in drawFrame, so each group's update changes the
		 * angle and step that the next group starts from.
		 */
		private float swayAngle = 10.0f;
		private float swayStep = 1.0f;

		private Bitmap lilly;

		private Bitmap leafA;

		private Bitmap leafB;

		private Bitmap leafC;

		private Bitmap leafD;

		private Bitmap leafE;

		private Bitmap leafF;

		private Bitmap leafG;
		boolean showFlowers;

		{
			// Fields are set here so that they exist before onCreate runs; the star lists must
			// exist before any touch event arrives.
			fadeAlpha = 255;
			fadeInAlpha = 0;
			activeStars = new ArrayList<Star>();
			idleStars = new ArrayList<Star>();
			starBitmaps = new Bitmap[4];
			krishnaIndex = 0;
			fadingIn = true;
			touched = false;
			// Only message 0 is handled. If drawFrame throws a NullPointerException outside its
			// own catch, it is called exactly once more, which also advances frameCount again; a
			// second exception propagates out of the handler.
			this.frameHandler = new Handler() {

				@Override
				public void handleMessage(Message message) {
					super.handleMessage(message);

					switch (message.what) {
					case 0:
						try {
							drawFrame();
						} catch (NullPointerException e) {
							drawFrame();
						}
						break;

					}
				}
			};
		}

		/**
		 * Reads the display size without sorting it; onSurfaceChanged later replaces both values
		 * with the sorted surface size.
		 */
		WallpaperEngine() {
			DisplayMetrics metrics = KrishnaMainService.this.getResources()
					.getDisplayMetrics();

			screenWidthSorted = metrics.widthPixels;
			screenHeightSorted = metrics.heightPixels;


		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		/**
		 * Decodes every sprite bitmap once per engine and reads all settings. The numeric settings
		 * are stored as strings, so Integer.parseInt throws NumberFormatException if one of them
		 * is not a whole number.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			System.out.println("Engine: onCreate");

			flowers = new ArrayList<Flower>();

			petals = new ArrayList<Petal>();
			clouds = new ArrayList<Cloud>();

			flowerBitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower1);
			flowerBitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower2);
			flowerBitmap3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower3);

			cloudBitmapA = BitmapFactory.decodeResource(getResources(),
					R.drawable.cloud1);
			cloudBitmapB = BitmapFactory.decodeResource(getResources(),
					R.drawable.cloud2);
			cloudBitmapC = BitmapFactory.decodeResource(getResources(),
					R.drawable.cloud3);

			starBitmaps[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.star1);
			starBitmaps[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.star2);
			starBitmaps[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.star3);
			starBitmaps[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.star4);

			// Quarter-size copy, e.g. a 400x200 cloud becomes 100x50.
			cloudScaled = Bitmap.createScaledBitmap(cloudBitmapA,
					cloudBitmapA.getWidth() / 4, cloudBitmapA.getHeight() / 4,
					true);

			leafTop = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf5);
			leafBottom = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf);
			leafBitmapU = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf);
			leafBitmapA = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf);
			leafBitmapB = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf2);
			leafA = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf);
			leafB = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf1);
			leafC = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf2);
			leafD = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf11);
			leafE = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf11);
			leafF = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf);
			leafG = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf1);
			lilly = BitmapFactory.decodeResource(getResources(),
					R.drawable.lilly);
			

			// Half size in both directions, while the two copies below keep the source size.
			leafTopScaled = Bitmap.createScaledBitmap(leafTop,
					leafTop.getWidth() / 2, leafTop.getHeight() / 2, true);
			leafBottomScaled = Bitmap.createScaledBitmap(leafBottom,
					leafBottom.getWidth(), leafBottom.getHeight(), true);
			leafScaled = Bitmap.createScaledBitmap(leafBitmapU,
					leafBitmapU.getWidth(), leafBitmapU.getHeight(), true);

			fadePaint = new Paint();
			this.paint = new Paint();
			paint.setAntiAlias(true);

			// frameCount starts one below zero so that the first frame's increment lands on 0.
			this.frameCount = -1;
			this.random = new Random();

			// The engine is passed as the gesture listener; because it also implements
			// OnDoubleTapListener, GestureDetector registers it for double taps as well.
			gestureDetector = new GestureDetector(WallpaperEngine.this);

			touchX = -1;
			touchY = -1;

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(KrishnaMainService.this);
			// Unregistered in onDestroy; until then onSharedPreferenceChanged gets every change to
			// the default preferences.
			prefs.registerOnSharedPreferenceChangeListener(this);

			String speed = prefs.getString("flowers_falling_speed", "20");
			String number = prefs.getString("flowers_number", "10");
			String moving = prefs.getString("flowers_moving", "0");
			flowerMoving = Integer.parseInt(moving);
			moving = prefs.getString("cloud_moving", "0");
			cloudMoving = Integer.parseInt(moving);
			fallSpeed = Integer.parseInt(speed);
			itemCount = Integer.parseInt(number);
			flowerColor = prefs.getString("flowers_color", "0");
			krishnaBackgroundName = prefs.getString("krishna_background", "0");
			mainBackgroundName = prefs.getString("main_background", "0");
			// "trans" controls whether the figure fades, "trans1" whether a double tap opens the
			// activity, and "trans2" whether flowers and petals are spawned.
			transparentBackground = prefs.getBoolean("trans", true);
			showOnDoubleTap = prefs.getBoolean("trans1", true);
			showFlowers = prefs.getBoolean("trans2", true);

			// Without this call the system does not deliver onTouchEvent, so neither stars nor
			// touch reactions would happen.
			setTouchEventsEnabled(true);
		}

		private Bitmap leafScaled;
		private boolean showOnDoubleTap;

		@Override
		public void onDestroy() {
			System.out.println("Engine: onDestroy");
			// Removing queued frames first keeps the loop from drawing with the bitmaps recycled
			// below.
			frameHandler.removeMessages(0);
			PreferenceManager.getDefaultSharedPreferences(KrishnaMainService.this)
			.unregisterOnSharedPreferenceChangeListener(this);
			// The bitmaps that onCreate loads are recycled here, not when the surface goes, because
			// onSurfaceCreated loads only the two backgrounds again.
			if (leafTopScaled != null) {
				leafTopScaled.recycle();
				leafTopScaled = null;
			}
			if (cloudScaled != null) {
				cloudScaled.recycle();
				cloudScaled = null;
			}
			if (lilly != null) {
				lilly.recycle();
				lilly = null;
			}
			if (leafBitmapU != null) {
				leafBitmapU.recycle();
				leafBitmapU = null;
			}
			if (leafBitmapA != null) {
				leafBitmapA.recycle();
				leafBitmapA = null;
			}
			if (leafBitmapB != null) {
				leafBitmapB.recycle();
				leafBitmapB = null;
			}
			if (leafA != null) {
				leafA.recycle();
				leafA = null;
			}
			if (leafB != null) {
				leafB.recycle();
				leafB = null;
			}
			if (leafC != null) {
				leafC.recycle();
				leafC = null;
			}
			if (leafD != null) {
				leafD.recycle();
				leafD = null;
			}
			if (leafTop != null) {
				leafTop.recycle();
				leafTop = null;
			}

			if (spareBitmapP != null) {
				spareBitmapP.recycle();
				spareBitmapP = null;
			}
			if (spareBitmapQ != null) {
				spareBitmapQ.recycle();
				spareBitmapQ = null;
			}

			if (flowerBitmap1 != null) {
				flowerBitmap1.recycle();
				flowerBitmap1 = null;
			}
			if (flowerBitmap2 != null) {
				flowerBitmap2.recycle();
				flowerBitmap2 = null;
			}
			if (flowerBitmap3 != null) {
				flowerBitmap3.recycle();
				flowerBitmap3 = null;
			}

			if (cloudBitmapA != null) {
				cloudBitmapA.recycle();
				cloudBitmapA = null;
			}
			if (cloudBitmapB != null) {
				cloudBitmapB.recycle();
				cloudBitmapB = null;
			}
			if (cloudBitmapC != null) {
				cloudBitmapC.recycle();
				cloudBitmapC = null;
			}

			if (spareBitmapU != null) {
				spareBitmapU.recycle();
				spareBitmapU = null;
			}

			if (spareBitmapJ != null) {
				spareBitmapJ.recycle();
				spareBitmapJ = null;
			}
			super.onDestroy();
		}

		/**
		 * Opens the launch activity only when the double-tap setting is on; the new-task flag is
		 * needed because the start comes from a service context. The tap is reported as handled
		 * either way.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {

			if (showOnDoubleTap) {
				Intent mainIntent = new Intent(
						KrishnaMainService.this.getApplicationContext(),
						KrishnalaunchActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				KrishnaMainService.this.startActivity(mainIntent);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		/**
		 * Marks each untouched item whose centre lies within 80 px of the touch on both axes, a
		 * 161 px square. Example: a petal at x 100 that is 40 px wide has its centre at 120, and a
		 * touch at x 190 is 70 px away, so it is marked if the y distance also fits. Items with
		 * the same centre x as the touch are skipped, and marks are never cleared here.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();
			Petal petal;
			float xPos;
			float yPos;
			// Only the first itemCount petals are tested, the same ones drawFrame draws.
			int length = Math.min(itemCount, petals.size());
			for (int i = 0; i < length; i++) {
				petal = petals.get(i);
				xPos = petal.getX()+ petal.getBitmap().getWidth()/2.0f;
				yPos = petal.getY()+ petal.getBitmap().getHeight()/2.0f;
				if (!petal.isTouched() && Math.abs(xPos - touchX) <= 80
						&& Math.abs(yPos - touchY) <= 80 && xPos != touchX) {
					petal.setTouched(true);
				}
			}

			Flower flower;

			length = Math.min(itemCount, flowers.size());
			for (int i = 0; i < length; i++) {
				flower = flowers.get(i);
				xPos = flower.getX() + flower.getBitmap().getWidth()/2.0f;
				yPos = flower.getY()+ flower.getBitmap().getHeight()/2.0f;
				if (!flower.isTouched() && Math.abs(xPos - touchX) <= 80
						&& Math.abs(yPos - touchY) <= 80 && xPos != touchX) {
					flower.setTouched(true);
				}
			}

			Cloud cloud;

			length = Math.min(itemCount, clouds.size());
			for (int i = 0; i < length; i++) {
				cloud = clouds.get(i);
				xPos = cloud.getX() + cloud.getBitmap().getWidth()/2.0f;
				yPos = cloud.getY()+ cloud.getBitmap().getHeight()/2.0f;
				if (!cloud.isTouched() && Math.abs(xPos - touchX) <= 80
						&& Math.abs(yPos - touchY) <= 80 && xPos != touchX) {
					cloud.setTouched(true);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {


		}

		/**
		 * Stores the fraction read by the next frame; the pixel offsets are only logged.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			this.xOffset = xOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			System.out.println("xPixelOffset: " + xPixelOffset + ", yPixelOffset: "+yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Each key updates the field that drawFrame or onDown reads. A new flower colour or a
		 * toggle of "trans2" empties the petal and flower lists so they respawn with the new
		 * setting, and a new figure choice reloads and rescales its image at once.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (key.equals("flowers_falling_speed")) {
				String speed = prefs.getString(key,  "20");
				fallSpeed = Integer.parseInt(speed);
			} else if (key.equals("flowers_number")) {
				String newValue = prefs.getString(key, "10");
				itemCount = Integer.parseInt(newValue);

			} else if (key.equals("flowers_moving")) {
				String newValue = prefs.getString(
						"flowers_moving", "0");
				flowerMoving = Integer.parseInt(newValue);

			} else if (key.equals("cloud_moving")) {
				String newValue = prefs.getString(
						"cloud_moving", "0");
				cloudMoving = Integer.parseInt(newValue);

			} else if (key.equals("flowers_color")) {
				flowerColor = prefs.getString(key,  "0");
				// Removing a list's own elements from itself clears it.
				petals.removeAll(petals);
				flowers.removeAll(flowers);
			} else if (key.equals("krishna_background")) {
				krishnaBackgroundName = prefs.getString(key, "0");
				loadKrishnaBackground(krishnaBackgroundName);
			} else if (key.equals("main_background")) {
				mainBackgroundName = prefs.getString(key, "0");
				loadMainBackground();
			} else if (key.equals("trans")) {
				transparentBackground = prefs.getBoolean(key, true);
			} else if (key.equals("trans1")) {
				showOnDoubleTap = prefs.getBoolean(key, true);
			}else if (key.equals("trans2")) {
				showFlowers = prefs.getBoolean(key, true);
				petals.removeAll(petals);
				flowers.removeAll(flowers);

			}

		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		/**
		 * Sorts the size so that the width is the shorter side, e.g. a 1280x720 surface gives 720
		 * wide and 1280 high. The figure image is then rescaled, using screenWidth and
		 * screenHeight from onSurfaceCreated rather than this call's width and height.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
				int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			System.gc();

			if (width < height) {
				screenWidthSorted = width;
				screenHeightSorted = height;
			} else {
				screenWidthSorted = height;
				screenHeightSorted = width;
			}

			loadKrishnaBackground(krishnaBackgroundName);
		}

		/**
		 * Locks the canvas only to read its size, which loadKrishnaBackground needs for scaling,
		 * then posts it unchanged and starts the frame loop. Any exception in these steps is
		 * swallowed, and the loop is then not started.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);

			try {
				Canvas canvas = surfaceHolder.lockCanvas();
				screenHeight = canvas.getHeight();
				screenWidth = canvas.getWidth();

				loadKrishnaBackground(krishnaBackgroundName);
				loadMainBackground();
				surfaceHolder.unlockCanvasAndPost(canvas);
				frameHandler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The loop is stopped before the two backgrounds are recycled so that no queued frame
			// draws them.
			frameHandler.removeMessages(0);
			if (background != null) {
				background.recycle();
				background = null;
			}
			if (krishnaBackground != null) {
				krishnaBackground.recycle();
				krishnaBackground = null;
			}
			super.onSurfaceDestroyed(holder);
		}



		/**
		 * Every event, not only a down, spawns two stars at the event position, after the gesture
		 * detector has handled it. Example: with one idle star, that star is reset and reused and
		 * one new star is made; with none, two new stars are made.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {

			super.onTouchEvent(event);

			gestureDetector.onTouchEvent(event);

			int actions = event.getAction();

			switch (actions) {

			case MotionEvent.ACTION_DOWN:
				if (!touched) {
					touched = true;
				}

				break;

			}

			// each touch spawns two stars, reusing idle ones first
			int max = 2;
			int size = idleStars.size();
			int count = 0;
			// count is the smaller of max and the idle pool size.
			if (size > max - 1)
				count = max;
			else
				count = size;

			for (int i = 0; i < count; i++) {
				// Takes the oldest idle star first.
				Star temp = idleStars.remove(0);
				temp.reset((int) event.getX(), (int) event.getY(), 225);
				activeStars.add(temp);

			}

			for (int i = 0; i < (max - count); i++) {
				activeStars.add(new Star((int) event.getX(), (int) event.getY()));
			}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (visible) {
				loadMainBackground();
			}
		}

		private boolean touched;

		/**
		 * Spawns one petal, one flower and one cloud on every fifth frame until each list holds
		 * 101, which it reaches after frame 500. It then draws, bottom to top: black fill,
		 * scrolled background, clouds, figure, three leaf groups, petals, flowers and stars.
		 */
		private void drawFrame() {
			frameCount++;
			// Reset frame counter
			if (frameCount >= 10000)
				frameCount = 0;
			Bitmap tmp;
			if (showFlowers) {
			// For colour "0", nextInt(5) + 1 gives 1 to 5; 1 and 3 pick the first and third
			// bitmaps, while 2, 4 and 5 all pick the second, so it appears three times in five.
			// Colour values other than 0 to 3 keep the first bitmap.
			if (frameCount % 5 == 0 && petals.size() < 101) {
				tmp = flowerBitmap1;
				if (flowerColor.equals("0")) {
					int rand = random.nextInt(5) + 1;
					switch (rand) {
					case (1):
						tmp = flowerBitmap1;
						break;

					case (2):
						tmp = flowerBitmap2;
						break;

					case (3):
						tmp = flowerBitmap3;
						break;

					default:
						tmp = flowerBitmap2;
					}
				} else if (flowerColor.equals("1")) {
					tmp = flowerBitmap1;
				} else if (flowerColor.equals("2")) {
					tmp = flowerBitmap2;
				} else if (flowerColor.equals("3")) {
					tmp = flowerBitmap3;
				}

				Petal petal = new Petal(tmp, screenHeight, screenWidth);
				petals.add(petal);

			}

			if (frameCount % 5 == 0 && flowers.size() < 101) {
				tmp = flowerBitmap1;
				if (flowerColor.equals("0")) {
					int rand = random.nextInt(5) + 1;
					switch (rand) {
					case (1):
						tmp = flowerBitmap1;
						break;

					case (2):
						tmp = flowerBitmap2;
						break;

					case (3):
						tmp = flowerBitmap3;
						break;

					default:
						tmp = flowerBitmap2;
					}
				} else if (flowerColor.equals("1")) {
					tmp = flowerBitmap1;
				} else if (flowerColor.equals("2")) {
					tmp = flowerBitmap2;
				} else if (flowerColor.equals("3")) {
					tmp = flowerBitmap3;
				}
				Flower flower = new Flower(tmp, screenHeight, screenWidth);
				flowers.add(flower);
			}

			}

			// Clouds spawn even when flowers are switched off, and always use the same cloud
			// bitmap.
			if (frameCount % 5 == 0 && clouds.size() < 101) {
				Cloud cloud = new Cloud(cloudBitmapA, screenHeight, screenWidth);
				clouds.add(cloud);

			}

			Canvas canvas = null;
			try {
				SurfaceHolder holder = getSurfaceHolder();
				canvas = holder.lockCanvas();

				// Filling with black first keeps earlier frames from showing through transparent
				// or faded parts.
				canvas.drawRGB(0, 0, 0);

				if (background != null) {
					canvas.save();
					canvas.translate(-screenWidthSorted * xOffset, 0);
					canvas.drawBitmap(background, 0, 0, null);
					canvas.restore();
				}

				Cloud cloud;

				// Clouds beyond itemCount are neither moved nor drawn.
				int amount = Math.min(itemCount, clouds.size());

				for (int i = 0; i < amount; i++) {
					cloud = clouds.get(i);
					if (cloud.isTouched())
						cloud.moveFromTouch(touchX, touchY);
					else
						cloud.move(cloudMoving);
					cloud.draw(canvas, paint);
				}
				if (transparentBackground) {
					drawFadingKrishna(canvas);

				} else {
					canvas.drawBitmap(krishnaBackground, 0, 0, null);
				}
				if (leafTopScaled != null) {
					canvas.save();

					// The angle bounces between about -5 and 5 degrees, reversing the step when it
					// reaches either bound.
					if (swayAngle >= 5) {
						swayStep = -0.1f;
					}

					if (swayAngle <= -5) {
						swayStep = 0.1f;
					}

					swayAngle += swayStep;

					// Example: on a 720 px wide screen a 304 px leaf gets L = 720 - 200 = 520, so
					// it runs past the right edge. T puts its bottom 10 px below the screen, and
					// the pivot lies half a leaf height below that bottom, so the leaf swings
					// about a point under it.
					int L = (int) (screenWidth - leafTop.getWidth() / 1.52);
					int T =  screenHeight + 10 - leafTop.getHeight();

					canvas.rotate(swayAngle, L
							+ leafTop.getWidth() / 2, T
							+ leafTop.getHeight() / 2 + leafTop.getHeight());
					canvas.drawBitmap(leafTop, L, T, paint);

					canvas.restore();
				}

				if (leafBottomScaled != null) {
					canvas.save();

					if (swayAngle > 5) {
						swayStep = -0.1f;
					}

					if (swayAngle <= -5) {
						swayStep = 0.1f;
					}

					swayAngle -= swayStep;

					// Centred horizontally; with a 400 px tall leaf, T = screenHeight - 50, so
					// only the top 50 px are on screen. The extra leaves at fractions and
					// multiples of L share this rotation.
					int L = screenWidth / 2 - leafBottom.getWidth() / 2;
					int T = screenHeight + 50 - leafBottom.getHeight()/4 ;

					canvas.rotate(swayAngle, L
							+ leafBottom.getWidth() / 2, T
							+ leafBottom.getHeight() / 2 + leafBottom.getHeight());
					canvas.drawBitmap(leafBottom, L, T, paint);
					canvas.drawBitmap(leafG, L/3,T, paint);
					canvas.drawBitmap(leafC, L/3, T, paint);
					canvas.drawBitmap(leafF, L*5, T, paint);
					canvas.drawBitmap(leafB, L/2, T, paint);

					canvas.restore();
				}
				if (leafScaled != null) {
					canvas.save();

					if (swayAngle > 5) {
						swayStep = -0.2f;
					}

					if (swayAngle <= -5) {
						swayStep = 0.2f;
					}

					swayAngle += swayStep;


					// This group rotates by the negated angle, so it swings opposite to the top
					// leaf.
					int L = screenWidth / 2 - leafBitmapU.getWidth();
					int T =  screenHeight + 50 - leafBitmapU.getHeight()/4;

					canvas.rotate(-swayAngle, L
							+ leafBitmapU.getWidth() / 2, T
							+ leafBitmapU.getHeight() / 2 + leafBitmapU.getHeight());
					canvas.drawBitmap(leafBitmapU, L, T, paint);
					canvas.drawBitmap(leafBitmapA,  L*2, T, paint);
					canvas.drawBitmap(leafBitmapB, L*3, T, paint);
					canvas.drawBitmap(leafA, L*4, T, paint);
					canvas.drawBitmap(leafB, L/2, T, paint);
					canvas.drawBitmap(leafC, L/3, T, paint);
					canvas.drawBitmap(leafD, L, T, paint);
					canvas.drawBitmap(leafE, L/4, T, paint);
					canvas.drawBitmap(leafE, L/2, T, paint);
					canvas.drawBitmap(leafF, L*4, T, paint);
					canvas.drawBitmap(leafF, L/5, T, paint);
				
					
					// The lily's draw position uses its own width, but its pivot x comes from the
					// top leaf's width, and its pivot y is three lily heights below TP. This
					// rotation adds to the negated one above, because both fall inside the same
					// save and restore.
					int LP = (int) (screenWidth  - lilly.getWidth()*2.49);
					int TP = screenHeight + 10 - lilly.getHeight();
					
					int lp = (int) (screenWidth - leafTop.getWidth() / 1.5);
					
					canvas.rotate(swayAngle, lp
							+ lilly.getWidth() / 2, TP
							+ lilly.getHeight() * 2 + lilly.getHeight());
					canvas.drawBitmap(lilly, LP, TP, paint);

					canvas.restore();
				}

				Petal petal;

				// Touched petals and flowers move relative to the last touch point; the others
				// move by the flowerMoving setting.
				amount = Math.min(itemCount, petals.size());

				for (int i = 0; i < amount; i++) {
					petal = petals.get(i);
					if (petal.isTouched())
						petal.moveFromTouch(touchX, touchY);
					else
						petal.move(flowerMoving);
					petal.draw(canvas, paint);
				}

				Flower flower;

				amount = Math.min(itemCount, flowers.size());

				for (int i = 0; i < amount; i++) {
					flower = flowers.get(i);
					if (flower.isTouched())
						flower.moveFromTouch(touchX, touchY);
					else
						flower.move(flowerMoving);
					flower.draw(canvas, paint);
				}

				synchronized (activeStars) {
					// After a removal, i-- makes the star that shifted into index i get its update
					// and draw in this same pass.
					for (int i = 0; i < activeStars.size(); i++) {
						Star current = activeStars.get(i);
						current.update();
						// current.frame indexes a four-entry array, so it must stay between 0 and
						// 3.
						canvas.drawBitmap(starBitmaps[current.frame], current.x - 1,
								current.y - 1, paint);
						// A star whose life is over goes back to the idle stars for reuse.
						if (current.life == 0)
							idleStars.add(activeStars.remove(i--));
					}
				}


				holder.unlockCanvasAndPost(canvas);
				// Clearing the reference keeps the catch block from posting this canvas a second
				// time.
				canvas = null;
			} catch (Exception e) {
				// A canvas left locked would make every later lockCanvas fail.
				if (canvas != null)
					getSurfaceHolder().unlockCanvasAndPost(canvas);
			}
			// fallSpeed is the delay in milliseconds between frames, so a larger value slows
			// everything; the default 20 allows at most 50 frames per second. The next frame is
			// posted even when this one failed.
			frameHandler.sendEmptyMessageDelayed(0, fallSpeed);
		}

		/**
		 * Each fade phase takes 255 frames, so a full out-and-in cycle takes 510 frames, about 10
		 * s at the default 20 ms delay. Only backgroundIndex 8 swaps the image when a fade-out
		 * ends.
		 */
		private void drawFadingKrishna(Canvas canvas) {

			if (backgroundIndex == 8) {
				if (fadingIn)
					fadeOutAndCycle();
				else
					fadeIn();
			}else {
				if (fadingIn)
					fadeOut();
				else
					fadeIn();
			}

			canvas.drawBitmap(krishnaBackground, 0, 0, fadePaint);
		}

		/**
		 * Recycles the current figure image before decoding the chosen one and scaling it to the
		 * canvas size. Choices "0" and "1" decode the same image, but only "0" sets the index that
		 * turns on cycling.
		 */
		private void loadKrishnaBackground(String backgroundName) {
			if (krishnaBackground != null && !krishnaBackground.isRecycled()) {
				System.out.println("Bitmap will be recycled!");
				krishnaBackground.recycle();
				krishnaBackground = null;
			}
			Bitmap tmp = null;
			if (backgroundName.equals("0")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna7);
				backgroundIndex = 8;
			} else if (backgroundName.equals("1")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna7);
				backgroundIndex = 7;
			} else if (backgroundName.equals("2")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna1);
				backgroundIndex = 6;
			} else if (backgroundName.equals("3")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna11);
				backgroundIndex = 5;
			} else if (backgroundName.equals("4")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna10);
				backgroundIndex = 4;
			} else if (backgroundName.equals("5")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna3);
				backgroundIndex = 2;
			} else if (backgroundName.equals("6")) {
				tmp = BitmapFactory.decodeResource(
						KrishnaMainService.this.getResources(),
						R.drawable.krishna8);
				backgroundIndex = 3;
			} 


			krishnaBackground = Bitmap.createScaledBitmap(tmp, screenWidth, screenHeight, true);
		}

		/**
		 * Lowers the alpha by one per frame; when it reaches 0 the phase switches to fade-in and
		 * the counter is reset to 255 for the next fade-out.
		 */
		private void fadeOut() {
			this.fadeAlpha -= 1;
			this.fadePaint.setAlpha(fadeAlpha);
			if (fadeAlpha == 0) {
				fadingIn = false;
				fadeAlpha = 255;
			}
		}

		/**
		 * Raises the alpha by one per frame; when it reaches 255 the phase switches back to
		 * fade-out and the counter is reset to 0.
		 */
		private void fadeIn() {
			this.fadeInAlpha += 1;
			this.fadePaint.setAlpha(fadeInAlpha);
			if (fadeInAlpha == 255) {
				fadingIn = true;
				fadeInAlpha = 0;
			}
		}

		// fades out and, once invisible, switches to the next image of the cycle
		private void fadeOutAndCycle() {
			// At the end of the fade-out the next image is decoded through decodeScaledBitmap and
			// then rescaled to exactly the canvas size; after index 5, krishnaIndex wraps back to
			// 0.
			this.fadeAlpha -= 1;
			this.fadePaint.setAlpha(fadeAlpha);
			if (fadeAlpha == 0) {
				fadingIn = false;
				fadeAlpha = 255;
				if (krishnaIndex == 0) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna1);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex++;
				}else if (krishnaIndex == 1) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna11);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex++;
				}else if (krishnaIndex == 2) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna10);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex++;
				}else if (krishnaIndex == 3) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna3);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex++;
				}else if (krishnaIndex == 4) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna8);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex++;
				}else if (krishnaIndex == 5) {
					Bitmap temp = decodeScaledBitmap(getResources(), R.drawable.krishna7);
					krishnaBackground = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight, true);
					krishnaIndex = 0;
				}

			}
		}

		/**
		 * Decodes the resource anew on each call, whether on surface creation, on visibility gain
		 * or on a setting change; background then refers to the same bitmap, so recycling
		 * background also recycles mainBackground.
		 */
		private void loadMainBackground() {
			mainBackground = BitmapFactory
					.decodeResource(KrishnaMainService.this.getResources(),
							ResourceIds.backgroundResId);

			background = mainBackground;
		}

		/**
		 * Scales the image to the longer screen side, then widens the scale if the result would be
		 * narrower than twice the shorter side. Example: on a 720x1280 screen, a 600x1000 image
		 * gets 1.28, giving 768 px, which is under 1440, so the scale becomes 1440 / 600 = 2.4.
		 */
		float computeScale(BitmapFactory.Options options,
				int bitmapWidth, int bitmapHeight) {

			//scale factor of height
			float scaleFactor = (float) screenHeightSorted / bitmapHeight;

			Log.i("IL", bitmapWidth + " " + bitmapHeight + " " + scaleFactor);

			//compute scale by width while scale by height.
			if (bitmapWidth * scaleFactor < screenWidthSorted * 2) {
				scaleFactor = (float) (screenWidthSorted * 2) / bitmapWidth;
			}

			return scaleFactor;
		}

		/**
		 * The first decode reads only the size into options, without allocating pixels. The second
		 * decodes the full image, which is then scaled with the computed factor; the target size
		 * is truncated, e.g. 601 x 2.4 = 1442.4 becomes 1442.
		 */
		public Bitmap decodeScaledBitmap(Resources res, int resId) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(res, resId, options);

			int height = options.outHeight;
			int width = options.outWidth;

			float scaleFactor = computeScale(options, width, height);

			int dstWidth = (int) (width * scaleFactor);
			int dstHeight = (int) (height * scaleFactor);

			options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bitmap = BitmapFactory.decodeResource(res, resId,
					options);

			// retry scaling a few times while memory may be freed
			for (int attempt = 0; attempt < 3; attempt++) {
				// Each OutOfMemoryError waits 500 ms before the next attempt.
				try {
					return Bitmap.createScaledBitmap(bitmap, dstWidth,
							dstHeight, false);
				} catch (OutOfMemoryError e) {

					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {

						e.printStackTrace();

					}
				}
			}
			// Still no memory for the scaled copy: the decoded bitmap is returned, and the caller
			// scales it to the screen itself.
			return bitmap;
		}

	}
}
