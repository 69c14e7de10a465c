/*
 * A pooled sparkle whose fields the engine reads directly.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

/**
 * A sparkle at a touch point. It twinkles through the four star bitmaps, frame 0 to 3, for life
 * frames; the engine then puts it back among the idle stars.
 */
public class Star {

	int x;
	int y;
	int frame;
	int life;

	public Star(int x, int y) {
		reset(x, y, 225);
	}

	public void reset(int x, int y, int life) {
		this.x = x;
		this.y = y;
		this.life = life;
		frame = 0;
	}

	/** Called once a frame. */
	public void update() {
		if (life > 0)
			life--;
		// The frame changes every 4 updates and cycles 3, 2, 1, 0: life 223 gives 55 % 4 = 3. At
		// life 0 it stays at 0.
		frame = life / 4 % 4;
	}
}
