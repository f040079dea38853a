/*
 * Gives each screen a fixed ad threshold as a constant, with no state or logic.
 */
package com.melviren.roleplayinggame.bl;

/**
 * The ads level of each screen: a screen shows an ad when Settings.ADS_LEVEL is above its level.
 */
public class AdsConfiguration {

	/**
	 * With ADS_LEVEL 2 the dashboard (1) shows an ad, while jobs, hitlist and news (2) and the
	 * wall and shout-outs (3) do not.
	 */
	public static int getDashBoardConfig() {
		return 1;
	}

	public static int getJobsConfig() {
		return 2;
	}

	public static int getHitlistConfig() {
		return 2;
	}

	public static int getNewsConfig() {
		return 2;
	}

	public static int getMyWallConfig() {
		return 3;
	}

	public static int getShoutOutConfig() {
		return 3;
	}
}
