/*
 * Holds the game's state as public static fields that every screen and helper reads and writes
 * directly, with no locking of their own. GANG_INFO starts as an empty gang and may be replaced
 * whole, so code should read the field each time rather than keep the object. JOBS, WEAPONS and
 * PROPERTIES are null until they are filled. The three flags stay raised until Methods reloads the
 * gang successfully.
 */
package com.melviren.roleplayinggame.utils;

import android.graphics.Typeface;

import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The game's shared state: the player's gang, the lists the parser fills, and the flags that make
 * the next timer tick reload a stat from the server.
 */
public class CoreConstants {

	public static GangInfo GANG_INFO = new GangInfo();

	public static List<JobInfo> JOBS;
	/** Keys "weapons", "armor", "vehicles" and "special" (weapons that jobs give). */
	public static HashMap<String, List<WeaponInfo>> WEAPONS;
	public static List<PropertyInfo> PROPERTIES;

	public static boolean ENERGY_UPDATE_REQUIRED = false;
	public static boolean HEALTH_UPDATE_REQUIRED = false;
	public static boolean STAMINA_UPDATE_REQUIRED = false;

	public static final String MARKET_URL = "market://details?id=com.melviren.gangwars.paid250rp";
	public static final String HELP_PAGE_URL = "https://203.0.113.10:8443/gangwars/help.aspx";

	/** The countdowns to the next point of each stat; only their minutes and seconds are used. */
	public static class Timers {
		/**
		 * Only the minute and second fields carry the countdown; the rest of the calendar just
		 * gives it a fixed start.
		 */
		public static Calendar CASH_TIMER = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
		public static Calendar ENERGY_TIMER = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
		public static Calendar HEALTH_TIMER = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
		public static Calendar STAMINA_TIMER = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
	}

	public static class Typefaces {
		public static final Typeface BOLD = Typeface.DEFAULT_BOLD;
		public static final Typeface REGULAR = Typeface.DEFAULT;
	}
}
