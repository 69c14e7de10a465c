/*
 * Draws the launch screen's decor view into a bitmap, then starts the wallpaper host with bg1 and
 * lets it run. It writes both pictures as PNG files.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, as the README says: the launch screen, then the live wallpaper with
 * a picked background, and saves what each shows under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class StartApp {

	@Test
	public void start() throws IOException {
		// The decor view already has the size Robolectric laid it out at, so the bitmap matches
		// that size.
		View launch = Robolectric.setupActivity(KrishnalaunchActivity.class).getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(launch.getWidth(), launch.getHeight(), Bitmap.Config.ARGB_8888);
		launch.draw(new Canvas(shot));
		save(shot, "target/launch-screen.png");

		// Set before start so the engine's first frames use bg1.
		ResourceIds.backgroundResId = R.drawable.bg1;
		WallpaperHost.start();
		WallpaperHost.frames(100);
		save(WallpaperHost.screen, "target/wallpaper.png");
	}

	private static void save(Bitmap bitmap, String path) throws IOException {
		// The path is relative to the working directory; FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + path);
	}
}
