/*
 * Drives KrishnaSettingsActivity as a user would: it taps rows in the settings list, picks items
 * in the dialogs that open, then reads the stored values and summaries back. Each dialog choice is
 * stored as the index of the tapped row, as a string.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The same store the settings screen writes; Robolectric gives each test a fresh one.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Taps the preference's row in the settings list, as a user does. */
	private static void click(KrishnaSettingsActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Matches the Preference object by identity, so the key must name a preference the list
		// shows; an unknown key clicks nothing. Idling then lets the dialog or activity start.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == activity.findPreference(key))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithEveryPreferenceAndBackgroundOpensPicker() {
		KrishnaSettingsActivity activity = Robolectric.setupActivity(KrishnaSettingsActivity.class);
		for (String key : new String[] { "flowers_number", "flowers_falling_speed", "flowers_color",
				"flowers_moving", "cloud_moving", "krishna_background", "trans", "trans1", "trans2" })
			assertNotNull(key, activity.findPreference(key));
		// These summaries come from the defaults, so changing a default breaks these checks.
		assertEquals("Normal", activity.findPreference("flowers_falling_speed").getSummary());
		assertEquals("Drifting right", activity.findPreference("cloud_moving").getSummary());

		// back_ground is not among the keys above; tapping it opens the picker for a result with
		// request code 2.
		click(activity, "back_ground");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BackGroundSelection.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
	}

	@Test
	public void choosingAValueShowsItsEntry() {
		KrishnaSettingsActivity activity = Robolectric.setupActivity(KrishnaSettingsActivity.class);
		click(activity, "flowers_moving");
		// Row 1 stores "1" and the summary shows that row's entry; Flower.move treats mode 1 as
		// rising.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs.getString("flowers_moving", null));
		assertEquals("Rising up", activity.findPreference("flowers_moving").getSummary());
	}

	@Test
	public void krishnaDialogShowsImagesMarksCurrentAndSavesTap() {
		// Committed before the activity starts, so the dialog opens with row 3 marked.
		prefs.edit().putString("krishna_background", "3").commit();
		KrishnaSettingsActivity activity = Robolectric.setupActivity(KrishnaSettingsActivity.class);
		click(activity, "krishna_background");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(7, rows.getCount());
		for (int i = 0; i < 7; i++) {
			// Builds each row without a view to reuse, to check every position's image and that
			// only row 3 is checked.
			View row = rows.getView(i, null, dialog.getListView());
			assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
			assertEquals(i == 3, ((CheckedTextView) row.findViewById(android.R.id.text1)).isChecked());
		}
		// Tapping row 5 stores "5", and the summary becomes that row's entry.
		shadowOf(dialog).clickOnItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", prefs.getString("krishna_background", null));
		assertEquals("Krishna 5", activity.findPreference("krishna_background").getSummary());
	}
}
