/*
 * start builds a SurfaceHolder backed by a bitmap, installs it in ShadowEngine and takes a new
 * engine through the host's calls. frames then advances the main looper's clock, and count and
 * field read the result. screen and ShadowEngine.holder are static, so each start replaces the
 * previous test's.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the system's part for the wallpaper: it gives the engine a surface that draws into a
 * bitmap, as the host does, and runs its frames from the main looper. Shared by the tests and
 * StartApp.
 */
public class WallpaperHost {

	static final int WIDTH = 320;
	static final int HEIGHT = 480;

	/** What the engine drew last. */
	static Bitmap screen;

	/** Under Robolectric the engine's own holder gives no canvas; this one gives the bitmap's. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {

		/**
		 * Read on every getSurfaceHolder call, so a test can swap it between frames.
		 */
		static SurfaceHolder holder;

		@Implementation
		public SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	/** Starts the service and its engine as the system does once the wallpaper is set. */
	static WallpaperService.Engine start() {
		screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		// Installed before the engine exists, so its first getSurfaceHolder already gets this
		// holder.
		ShadowEngine.holder = holder;
		WallpaperService.Engine engine = Robolectric.setupService(KrishnaMainService.class)
				.onCreateEngine();
		// The order the system uses: create, surface created, surface size, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets about n frames run at the default 20 ms delay. */
	static void frames(int n) {
		// Runs every post that falls due within 20 times n milliseconds of looper time, so n
		// counts frames only while each frame posts the next 20 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20L * n));
	}

	/** How many pixels of the last frame are within 12 of the colour in each channel. */
	static int count(int r, int g, int b) {
		int n = 0;
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++) {
				int p = screen.getPixel(x, y);
				// Alpha is ignored, and each channel may be off by up to 12: a red of 120 still
				// matches r = 110.
				if (Math.abs((p >> 16 & 255) - r) <= 12 && Math.abs((p >> 8 & 255) - g) <= 12
						&& Math.abs((p & 255) - b) <= 12)
					n++;
			}
		return n;
	}

	/** One of the engine's private fields, such as its list of flowers. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object engine, String name) throws ReflectiveOperationException {
		// Looks only at the engine's own class, not its superclasses. A wrong name throws
		// NoSuchFieldException, and a wrong T fails only where the caller uses the value.
		Field field = engine.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(engine);
	}
}
