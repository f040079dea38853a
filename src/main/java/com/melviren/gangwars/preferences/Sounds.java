/*
 * Maps each game event to the id of a raw audio resource in R, and each getter returns its fixed
 * constant, so changing a sound means changing one return.
 */
package com.melviren.gangwars.preferences;

import com.melviren.gangwars.paid250rp.R;

/**
 * The sounds the screens play while Settings.SOUNDS_ENABLED is on.
 */
public class Sounds {

	public static int getFightAnimationSound() {
		return R.raw.fight;
	}

	public static int getFightWonSound() {
		return R.raw.fight_won;
	}

	public static int getFightLostSound() {
		return R.raw.fight_lost;
	}

	public static int getPunchSound() {
		return R.raw.punch;
	}

	public static int getJobAnimationSound() {
		return R.raw.job;
	}
}
