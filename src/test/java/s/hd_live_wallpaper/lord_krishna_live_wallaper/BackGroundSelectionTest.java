/*
 * Opens BackGroundSelection under Robolectric and checks the page it starts on, what a tap or a
 * back press returns, and that a running wallpaper then draws the picked background. Page indexes
 * follow the drawables: bg3 is at 2 and bg4 at 3.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class BackGroundSelectionTest {

	/**
	 * Idling the main looper runs whatever the activity posted while it started, before a test
	 * reads the pager.
	 */
	private static BackGroundSelection open() {
		BackGroundSelection picker = Robolectric.setupActivity(BackGroundSelection.class);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	@Test
	public void opensOnTheCurrentPick() {
		ResourceIds.backgroundResId = 0;
		// With no pick yet, the pager opens on page 0.
		assertEquals(0, open().pager.getCurrentItem());
		ResourceIds.backgroundResId = R.drawable.bg3;
		assertEquals(2, open().pager.getCurrentItem());
	}

	@Test
	public void tapPicksTheImageAndTheWallpaperDrawsIt() {
		ResourceIds.backgroundResId = 0;
		WallpaperService.Engine engine = WallpaperHost.start();
		BackGroundSelection picker = open();
		picker.pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = picker.pager;
		// The pager keeps only some pages as children, and not in page order, so the loop finds
		// bg3's page by the colour of its image.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.flag);
			// bg3's colour
			if (((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xff145a32)
				image.performClick();
		}
		assertEquals(R.drawable.bg3, ResourceIds.backgroundResId);
		// Result code 2 matches the request code that SettingsTest sees the settings screen use.
		assertEquals(2, shadowOf(picker).getResultCode());
		assertEquals(R.drawable.bg3, shadowOf(picker).getResultIntent().getIntExtra("imageId", 0));
		assertEquals("3rd Background  Selected ", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());

		// After the engine is hidden and shown again, one frame must put bg3's colour on the
		// screen.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		WallpaperHost.frames(1);
		assertTrue(WallpaperHost.count(20, 90, 50) > 0);
	}

	@Test
	public void backReturnsThePageInView() {
		ResourceIds.backgroundResId = R.drawable.bg2;
		BackGroundSelection picker = open();
		picker.pager.setCurrentItem(3);
		// Back returns the page in view, bg4 at index 3, not the stored pick bg2.
		picker.onBackPressed();
		assertEquals(2, shadowOf(picker).getResultCode());
		assertEquals(R.drawable.bg4, shadowOf(picker).getResultIntent().getIntExtra("imageId", 0));
	}
}
