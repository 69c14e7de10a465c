/*
 * Shows the launch layout and starts a five-second timer that sets a static flag. Its two button
 * handlers send the user to the wallpaper chooser and the settings screen.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Launch screen: one button opens the system's live wallpaper chooser on KrishnaMainService, the
 * other opens the settings.
 */
public class KrishnalaunchActivity extends Activity {

	/** Set when the launch screen's timer runs out. BackGroundSelection reads these three. */
	static boolean timerFinished;
	static int adCloseCount;
	/**
	 * Created when the class loads and shared by every screen that reads it.
	 */
	static InterstitialAd interstitialAd = new InterstitialAd();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.krishnalaunch);
		// The Handler belongs to the main thread, which runs this 5000 ms after onCreate; the flag
		// is static and nothing here resets it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				timerFinished = true;
			}
		}, 5000);
	}

	/**
	 * LaunchTest shows that tapping R.id.set_wallpaper reaches this handler.
	 */
	public void onSetWallpaper(View view) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, KrishnaMainService.class));
		startActivity(intent);
	}

	public void onOpenSettings(View view) {
		startActivity(new Intent(this, KrishnaSettingsActivity.class));
	}
}
