/*
 * Petal keeps Flower's movement and turns the canvas about the bitmap's centre before each draw.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A petal: it moves like a flower, and spins about its centre as it goes.
 */
public class Petal extends Flower {

	private float angle;

	public Petal(Bitmap bitmap, int screenHeight, int screenWidth) {
		super(bitmap, screenHeight, screenWidth);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Grows by speed degrees each draw, so 1 to 3 a frame, and stays below 360.
		angle = (angle + speed) % 360;
		// Restoring after the draw keeps the rotation off everything drawn later.
		canvas.save();
		canvas.rotate(angle, x + bitmap.getWidth() / 2.0f, y + bitmap.getHeight() / 2.0f);
		super.draw(canvas, paint);
		canvas.restore();
	}
}
