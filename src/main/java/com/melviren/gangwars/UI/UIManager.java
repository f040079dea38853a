/*
 * Hands out layout resource ids for the game's screens from one shared instance. Callers take
 * getUserInterface() and pass what a getter returns to setContentView or an inflater; each getter
 * always returns the same fixed id, and the class holds no other state.
 */
package com.melviren.gangwars.UI;

import com.melviren.gangwars.paid250rp.R;

/**
 * Gives each screen its layout.
 */
public class UIManager {

	/**
	 * Created when the class loads, so every caller gets the same instance.
	 */
	private static final UIManager USER_INTERFACE = new UIManager();

	public static UIManager getUserInterface() {
		return USER_INTERFACE;
	}

	public int getHomeScreen() {
		return R.layout.dashboard;
	}

	public int getJobsScreen() {
		return R.layout.jobs;
	}

	public int getWeaponsScreen() {
		return R.layout.weapons;
	}

	public int getPropertiesScreen() {
		return R.layout.properties;
	}

	public int getHitlistScreen() {
		return R.layout.hitlist;
	}

	public int getNewsScreen() {
		return R.layout.news;
	}

	public int getFightActionScreen() {
		return R.layout.fightaction;
	}

	public int getMyWallScreen() {
		return R.layout.mywall;
	}

	public int getShoutOutScreen() {
		return R.layout.shoutout;
	}

	public int getOffersScreen() {
		return R.layout.offers;
	}
}
