/*
 * Hosts the wallpaper settings screen: it loads the preference XML and a layout with a banner ad,
 * then keeps each list preference's summary showing the entry for its stored value. Summaries are
 * set once in onCreate from saved values or defaults. They are set again from a change listener
 * that is registered on the default shared preferences and unregistered in onDestroy. Clicking the
 * back_ground preference opens BackGroundSelection for a result with request code 2. A bounce
 * animation is loaded with this activity as its listener; when it ends, pendingAction 1 starts an
 * ACTION_VIEW intent.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("InlinedApi")
public class KrishnaSettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
		Animation.AnimationListener {
	

	ListPreference flowersMovingPref;
	ListPreference flowersColorPref;
	private ListPreference flowersFallingSpeedPref;
	private ListPreference flowersNumberPref;
	private ListPreference krishnaBackgroundPref;
	ListPreference flowersColorbPref;
	ListPreference cloudMovingPref;

	Animation buttonAnimation;

	AdRequest adRequest;



	Preference backGroundPref;

	/**
	 * Static, so a value set through one instance is seen by onAnimationEnd in any later instance;
	 * only 1 triggers an action.
	 */
	static int pendingAction = 0;

	int counter = 0;
	

	@Override
	public void onAnimationEnd(Animation animation) {
		switch (pendingAction) {
		case 1:
			Uri uri = Uri.parse("");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			break;		
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onBackPressed() {
		
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.krishna_setting);
		// PreferenceActivity needs this layout to contain a ListView with the android list id for
		// the preferences loaded above to show; the adView looked up next must also be in it.
		setContentView(R.layout.krishna_main);
		
		
		AdView adView = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
		adView.loadAd(adRequest);
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The listener is registered on the default shared preferences, the file these preferences
		// persist to, so each edit reaches onSharedPreferenceChanged until onDestroy unregisters
		// it.
		prefs.registerOnSharedPreferenceChangeListener(this);

		cloudMovingPref = (ListPreference) findPreference("cloud_moving");
		flowersNumberPref = (ListPreference) findPreference("flowers_number");
		flowersFallingSpeedPref = (ListPreference) findPreference("flowers_falling_speed");
		krishnaBackgroundPref = (ListPreference) findPreference("krishna_background");
		flowersMovingPref = (ListPreference) findPreference("flowers_moving");
		flowersColorPref = (ListPreference) findPreference("flowers_color");
		flowersColorbPref = (ListPreference) findPreference("flowers_colorb");

		// Each stored value or default must be one of the list's entry values; otherwise
		// findIndexOfValue returns -1 and showEntry throws ArrayIndexOutOfBoundsException.
		setFlowersFallingSpeed(prefs.getString("flowers_falling_speed", "20"));
		setFlowersNumber(prefs.getString("flowers_number", "10"));
		setKrishnaBackground(prefs.getString("krishna_background", "0"));
		setFlowersColor(prefs.getString("flowers_color", "0"));
		setCloudMoving(prefs.getString("cloud_moving", "0"));
		setFlowersMoving(prefs.getString("flowers_moving", "1"));
		

		buttonAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_bounce);
		buttonAnimation.setAnimationListener(this);

		backGroundPref = findPreference("back_ground");
		// Only this preference is routed through onPreferenceClick.
		backGroundPref.setOnPreferenceClickListener(this);
	}



	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.equals(backGroundPref)) {
			Intent intent = new Intent(KrishnaSettingsActivity.this,
					BackGroundSelection.class);
			startActivityForResult(intent, 2);
		}
		// Returning false leaves the click unhandled, so the preference's default click handling
		// also runs after the activity is started.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Fires for any key in the file; keys not matched here, such as flowers_colorb or
		// back_ground, are ignored.
		if (key.equals("flowers_number")) {
			setFlowersNumber(flowersNumberPref.getValue());
		} else if (key.equals("flowers_falling_speed")) {
			setFlowersFallingSpeed(flowersFallingSpeedPref.getValue());
		} else if (key.equals("krishna_background")) {
			setKrishnaBackground(krishnaBackgroundPref.getValue());
		} else if (key.equals("flowers_color")) {
			setFlowersColor(flowersColorPref.getValue());
		} else if (key.equals("flowers_moving")) {
			setFlowersMoving(flowersMovingPref.getValue());
		} else if (key.equals("cloud_moving")) {
			setCloudMoving(cloudMovingPref.getValue());
		}
	}

	/** Shows the entry that stands for value as the list's summary. */
	private void showEntry(ListPreference pref, String value) {
		// Maps the value to its position in entryValues, then shows the entry at that position;
		// for example, if "10" is the second entry value, the second entry becomes the summary.
		pref.setSummary(pref.getEntries()[pref.findIndexOfValue(value)]);
	}

	private void setFlowersNumber(String value) {
		showEntry(flowersNumberPref, value);
	}

	private void setFlowersFallingSpeed(String value) {
		showEntry(flowersFallingSpeedPref, value);
	}
	public void setFlowersMoving(String value) {
		showEntry(flowersMovingPref, value);
	}
	
	private void setCloudMoving(String value) {
		showEntry(cloudMovingPref, value);
	}
	private void setFlowersColor(String value) {
		showEntry(flowersColorPref, value);
	}

	private void setKrishnaBackground(String value) {
		showEntry(krishnaBackgroundPref, value);
	}

}
