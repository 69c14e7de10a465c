/*
 * Cloud reuses Flower's movement, edge wrapping and drawing, and changes only where it starts and
 * which way it moves.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.graphics.Bitmap;

/**
 * A cloud: it starts in the top third of the screen and drifts sideways, to the right for the
 * "cloud_moving" mode 0 and to the left for 1.
 */
public class Cloud extends Flower {

	public Cloud(Bitmap bitmap, int screenHeight, int screenWidth) {
		super(bitmap, screenHeight, screenWidth);
	}

	@Override
	protected float startY() {
		return random.nextInt(screenHeight / 3);
	}

	@Override
	public void move(int mode) {
		// Any mode other than 0 drifts left, not only 1.
		super.move(mode == 0 ? 3 : 2);
	}
}
