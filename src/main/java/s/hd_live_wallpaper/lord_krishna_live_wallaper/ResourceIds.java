/*
 * One static id shared across the app; 0 means nothing picked yet.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

/**
 * The background picked in BackGroundSelection, which the wallpaper draws. It holds no drawable
 * until the first pick.
 */
public class ResourceIds {

	static int backgroundResId;
}
