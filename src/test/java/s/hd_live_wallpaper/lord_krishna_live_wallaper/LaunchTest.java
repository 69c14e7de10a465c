/*
 * Checks under Robolectric where the launch screen's two buttons and the home-screen widget send
 * the user.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void buttonsOpenWallpaperChooserAndSettings() {
		KrishnalaunchActivity activity = Robolectric.setupActivity(KrishnalaunchActivity.class);

		activity.findViewById(R.id.set_wallpaper).performClick();
		// getNextStartedActivity takes the oldest unread intent off the queue, so the second call
		// gets the settings intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
		assertEquals(new ComponentName(app, KrishnaMainService.class), chooser
				.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		activity.findViewById(R.id.settings).performClick();
		assertEquals(KrishnaSettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetImageOpensLaunchScreen() {
		// Robolectric's shadow creates a widget from Krishna_widget with this layout; clicking its
		// image sends the intent that the widget set.
		int widgetId = shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(Krishna_widget.class, R.layout.krishnawidget);
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
				.findViewById(R.id.image).performClick();
		// The widget starts the activity from the application, not from an activity, so the test
		// reads the application's queue.
		assertEquals(KrishnalaunchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
