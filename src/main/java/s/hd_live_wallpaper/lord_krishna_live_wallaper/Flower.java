/*
 * Holds one sprite's position and speed, moves it one step for each call to move or moveFromTouch,
 * wraps it round the screen edges in comeBackIn and draws it with its top-left corner at x, y.
 * Callers set the touched flag; moveFromTouch clears it once the sprite is far enough from the
 * touch.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * A flower on the wallpaper. It moves one step a frame in the direction that the "flowers_moving"
 * mode names, comes back in at the opposite edge once it leaves the screen, and moves away from a
 * touch. Petal and Cloud extend it.
 */
public class Flower {

	/**
	 * One generator shared by every item and subclass.
	 */
	static final Random random = new Random();

	/** Distance from the touch at which a touched item goes back to its own movement. */
	static final int TOUCH_DISTANCE = 150;

	protected final Bitmap bitmap;
	protected final int screenHeight;
	protected final int screenWidth;
	protected float x;
	protected float y;
	protected final float speed;
	private boolean touched;

	public Flower(Bitmap bitmap, int screenHeight, int screenWidth) {
		this.bitmap = bitmap;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		// A whole number from 1 to 3, in pixels a frame.
		speed = 1 + random.nextInt(3);
		x = random.nextInt(screenWidth);
		// Called from the constructor, so an override can rely only on fields assigned above it; a
		// subclass's own fields are not yet set.
		y = startY();
	}

	/** Where a new item starts up and down: anywhere on the screen. */
	protected float startY() {
		return random.nextInt(screenHeight);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	/** Mode 0 falls, 1 rises, 2 is blown left and 3 right. */
	public void move(int mode) {
		switch (mode) {
		case 1:
			y -= speed;
			break;
		case 2:
			x -= speed;
			break;
		case 3:
			x += speed;
			break;
		// Any mode other than 1, 2 or 3 falls.
		default:
			y += speed;
		}
		comeBackIn();
	}

	/** Steps away from the touch point until TOUCH_DISTANCE away, then stops being touched. */
	public void moveFromTouch(float touchX, float touchY) {
		float dx = x + bitmap.getWidth() / 2.0f - touchX;
		float dy = y + bitmap.getHeight() / 2.0f - touchY;
		float distance = (float) Math.hypot(dx, dy);
		if (distance >= TOUCH_DISTANCE) {
			touched = false;
			return;
		}
		// The step always has length 5 pixels: at distance 5, step is 1 and a dx of -5 moves x by
		// -5. The max avoids dividing by zero; at distance 0, dx and dy are 0 and nothing moves.
		float step = 5 / Math.max(distance, 1);
		x += dx * step;
		y += dy * step;
		comeBackIn();
	}

	private void comeBackIn() {
		// An item counts as gone only when it is wholly off screen, and it comes back wholly off
		// the other side: on a 100-wide screen with a 10-wide bitmap, x 101 becomes -10.
		if (x > screenWidth)
			x = -bitmap.getWidth();
		else if (x < -bitmap.getWidth())
			x = screenWidth;
		if (y > screenHeight)
			y = -bitmap.getHeight();
		else if (y < -bitmap.getHeight())
			y = screenHeight;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}
}
