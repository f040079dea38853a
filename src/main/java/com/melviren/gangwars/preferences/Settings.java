/*
 * Static settings that Splash overwrites at start and other screens read. The initial values are
 * only defaults until then.
 */
package com.melviren.gangwars.preferences;

import android.widget.FrameLayout;

/**
 * The app's settings. The start fills in the screen's size.
 */
public class Settings {

	/** The size every screen's background takes; its parent is the window's content frame. */
	public static FrameLayout.LayoutParams SCREEN_RESOLUTION = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	/** The paid app shows no ads: no screen's level is below 0. */
	public static int ADS_LEVEL = 0;

	/** 1 on, 0 off, -1 when the player has not chosen yet. */
	public static int IS_GPS_ENABLED = -1;

	/**
	 * On by default.
	 */
	public static boolean SOUNDS_ENABLED = true;

	public static class ScreenSize {
		/**
		 * The default width in pixels, until Splash stores the display's real width.
		 */
		public static int WIDTH = 480;
	}
}
