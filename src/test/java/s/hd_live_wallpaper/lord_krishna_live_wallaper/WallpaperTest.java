/*
 * Runs KrishnaMainService's engine inside WallpaperHost and checks it by the colours on screen and
 * by its private fields. The tests cover what a frame draws, how touches move items and add stars,
 * how a double tap and changed preferences reach the running engine, and how it gets through a
 * missing canvas and a new surface. The last tests check Flower and Cloud movement on their own.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class WallpaperTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void set(String key, String value) {
		// commit writes at once, so the engine sees the change before the next line runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private void set(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	private static void touch(WallpaperService.Engine engine, int action, long time, float x, float y) {
		// The time argument sets the event time, so a test spaces its taps in milliseconds.
		engine.onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void framesDrawBackgroundItemsAndKrishna() throws Exception {
		ResourceIds.backgroundResId = R.drawable.bg2;
		set("trans", false);
		set("flowers_color", "1");
		// Preferences and the background are set before start, so the first frames use them.
		WallpaperService.Engine engine = WallpaperHost.start();
		WallpaperHost.frames(30);
		List<Flower> flowers = WallpaperHost.field(engine, "flowers");
		List<Petal> petals = WallpaperHost.field(engine, "petals");
		List<Cloud> clouds = WallpaperHost.field(engine, "clouds");
		// Each list has more than one item, so index 0 exists below.
		assertTrue(flowers.size() > 1 && petals.size() > 1 && clouds.size() > 1);
		// Outside the Krishna image, where a cloud can always be seen.
		clouds.get(0).x = 0;
		clouds.get(0).y = 0;
		WallpaperHost.frames(1);
		assertTrue("background", WallpaperHost.count(110, 30, 30) > 0);
		assertTrue("Krishna image", WallpaperHost.count(230, 130, 20) > 0);
		assertTrue("flowers", WallpaperHost.count(240, 40, 40) > 0);
		assertTrue("cloud", WallpaperHost.count(250, 250, 250) > 0);
		assertTrue("leaves", WallpaperHost.count(40, 150, 40) > 0);
	}

	@Test
	public void touchMovesNearItemsAwayAndAddsTwoStars() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start();
		WallpaperHost.frames(10);
		Flower flower = WallpaperHost.<List<Flower>>field(engine, "flowers").get(0);
		// The touch lands 10 pixels right of and below the point the test treats as the flower's
		// centre, its corner plus 20, well inside TOUCH_DISTANCE.
		float x = flower.getX() + 20 + 10;
		float y = flower.getY() + 20 + 10;
		touch(engine, MotionEvent.ACTION_DOWN, 0, x, y);
		assertTrue(flower.isTouched());
		List<Star> stars = WallpaperHost.field(engine, "activeStars");
		// One down adds two stars; the second sits at the touch point, cut to int.
		assertEquals(2, stars.size());
		assertEquals((int) x, stars.get(1).x);
		assertEquals((int) y, stars.get(1).y);
		WallpaperHost.frames(4);
		float distance = (float) Math.hypot(flower.getX() + 20 - x, flower.getY() + 20 - y);
		// From about 14 pixels away, four 5-pixel steps bring it to about 34, past 30.
		assertTrue(distance > 30);
	}

	@Test
	public void doubleTapOpensLaunchScreenWhileTrans1IsOn() {
		WallpaperService.Engine engine = WallpaperHost.start();
		// Two taps 200 ms apart at one point make the double tap.
		for (int time = 0; time < 400; time += 200) {
			touch(engine, MotionEvent.ACTION_DOWN, time, 100, 100);
			touch(engine, MotionEvent.ACTION_UP, time + 50, 100, 100);
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(KrishnalaunchActivity.class.getName(), started.getComponent().getClassName());

		set("trans1", false);
		WallpaperHost.frames(50);
		for (int time = 2000; time < 2400; time += 200) {
			touch(engine, MotionEvent.ACTION_DOWN, time, 100, 100);
			touch(engine, MotionEvent.ACTION_UP, time + 50, 100, 100);
		}
		// With trans1 off, the same double tap starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void changedSettingsReachTheRunningEngine() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start();
		WallpaperHost.frames(40);
		List<Flower> flowers = WallpaperHost.field(engine, "flowers");
		// flowerBitmap2 is the bitmap that flowers_color "2" gives every flower.
		Bitmap yellow = WallpaperHost.field(engine, "flowerBitmap2");

		set("flowers_color", "2");
		// The engine empties this same list object as soon as the preference changes, so the
		// reference read above stays valid.
		assertTrue(flowers.isEmpty());
		WallpaperHost.frames(40);
		// Refilled to more than 6, which the flowers_number check below needs.
		assertTrue(flowers.size() > 6);
		for (Flower flower : flowers)
			assertEquals(yellow, flower.getBitmap());

		// Only the first flowers_number items move and draw.
		set("flowers_number", "5");
		// Read right after the change, so the three frames below already use the new count.
		float still = flowers.get(5).getY();
		float moving = flowers.get(0).getY();
		WallpaperHost.frames(3);
		assertEquals(still, flowers.get(5).getY(), 0);
		assertNotEquals(moving, flowers.get(0).getY(), 0);
	}

	@Test
	public void krishnaChoiceZeroCyclesImagesAndOtherChoicesFadeOne() {
		ResourceIds.backgroundResId = 0;
		WallpaperHost.start();
		// Fades krishna7 out, then the next image, krishna1, in.
		WallpaperHost.frames(510);
		assertTrue(WallpaperHost.count(30, 60, 200) > 0);

		// Choice "5" fades krishna3 out and in again, and the cycle stops.
		set("krishna_background", "5");
		WallpaperHost.frames(510);
		assertTrue(WallpaperHost.count(140, 40, 180) > 0);
	}

	@Test
	public void framesGoOnAfterAFailedFrameAndOnANewSurface() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start();
		WallpaperHost.frames(10);
		// For two frames the surface gives no canvas, as before it is ready.
		SurfaceHolder holder = WallpaperHost.ShadowEngine.holder;
		WallpaperHost.ShadowEngine.holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> null);
		WallpaperHost.frames(2);
		WallpaperHost.ShadowEngine.holder = holder;
		int frame = WallpaperHost.field(engine, "frameCount");
		WallpaperHost.frames(5);
		// frameCount still rises after the null-canvas frames, so a missing canvas does not stop
		// the frame loop.
		assertTrue((int) WallpaperHost.field(engine, "frameCount") > frame);

		// The engine lives on while its surface is destroyed and created again.
		engine.onSurfaceDestroyed(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
		WallpaperHost.frames(2);
		// The leaves' colour after two frames shows that drawing goes on on the new surface.
		assertTrue("leaves", WallpaperHost.count(40, 150, 40) > 0);
	}

	@Test
	public void starsTwinkleThroughFourFramesThenReturnToIdle() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start();
		touch(engine, MotionEvent.ACTION_DOWN, 0, 50, 50);
		List<Star> active = WallpaperHost.field(engine, "activeStars");
		List<Star> idle = WallpaperHost.field(engine, "idleStars");
		Star star = active.get(0);
		// 230 updates run past the 225-frame life, so every active star ends at life 0; frames
		// stay between 0 and 3 throughout.
		for (int i = 0; i < 230; i++)
			for (Star each : active) {
				each.update();
				assertTrue(each.frame >= 0 && each.frame <= 3);
			}
		// One engine frame moves finished stars from the active list to the idle list.
		WallpaperHost.frames(1);
		assertTrue(active.isEmpty());
		assertEquals(2, idle.size());
		touch(engine, MotionEvent.ACTION_DOWN, 10, 70, 80);
		// The next touch reuses the pooled star instead of making a new one, and takes both idle
		// stars.
		assertEquals(star, active.get(0));
		assertEquals(70, star.x);
		assertTrue(idle.isEmpty());
	}

	@Test
	public void movesFollowTheirModeAndComeBackIn() {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Flower flower = new Flower(bitmap, 100, 100);
		flower.x = 50;
		flower.y = 50;
		flower.move(0);
		// Speed is random, so the checks are written in terms of it.
		assertEquals(50 + flower.speed, flower.getY(), 0);
		flower.move(1);
		flower.move(2);
		assertEquals(50, flower.getY(), 0);
		assertEquals(50 - flower.speed, flower.getX(), 0);
		flower.move(3);
		assertEquals(50, flower.getX(), 0);

		// At y 100 a fall crosses the bottom edge and wraps to minus the bitmap height.
		flower.y = 100;
		flower.move(0);
		assertEquals(-10, flower.getY(), 0);
		// At x -10 a move left passes -10 and wraps to the screen width.
		flower.x = -10;
		flower.move(2);
		assertEquals(100, flower.getX(), 0);

		Cloud cloud = new Cloud(bitmap, 90, 100);
		// Height 90 gives a start y from 0 to 29.
		assertTrue(cloud.getY() < 30);
		float y = cloud.getY();
		cloud.x = 50;
		// Mode 0 moves right by speed and mode 1 moves back left; y never changes.
		cloud.move(0);
		assertEquals(50 + cloud.speed, cloud.getX(), 0);
		cloud.move(1);
		assertEquals(50, cloud.getX(), 0);
		assertEquals(y, cloud.getY(), 0);
	}

	@Test
	public void touchedItemStepsAwayUntilFarEnough() {
		Flower flower = new Flower(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 1000, 1000);
		flower.x = 500;
		flower.y = 500;
		flower.setTouched(true);
		flower.moveFromTouch(510, 505);
		// Centre 505,505 and touch 510,505 give dx -5, distance 5 and step 1, so x moves 5 left
		// and y stays.
		assertEquals(495, flower.getX(), 0.01);
		assertEquals(500, flower.getY(), 0.01);
		for (int i = 0; i < 40; i++)
			flower.moveFromTouch(510, 505);
		assertFalse(flower.isTouched());
		// Distance is 505 - x. It reaches 150 at x 355 after 29 steps of 5, and the next call
		// clears touched, well within 41 calls.
		assertTrue(flower.getX() <= 505 - Flower.TOUCH_DISTANCE);
	}
}
