/*
 * Runs the once-a-second clock behind the stats header and formats what it shows.
 * updateStatsAndTimers loads the four countdowns from a freshly read gang. updateAllTimers, called
 * each second, first reloads the gang when a stat flag is raised, then steps each countdown and
 * pays its stat when one runs out. updateCounters and updateTimelyStats then give the texts and
 * numbers to show. The countdowns are the shared Calendars in CoreConstants.Timers, and the
 * synchronized methods keep a tick and a read of the texts from interleaving.
 */
package com.melviren.roleplayinggame.utils;

import static com.melviren.roleplayinggame.utils.CoreConstants.GANG_INFO;

import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants.Timers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers that every screen shares: the cash format and the four countdowns in the stats header.
 */
public class Methods {

	/**
	 * Locale.US symbols make the group separator a comma whatever the device's locale.
	 */
	private static final DecimalFormat CASH_FORMAT = new DecimalFormat("#,##0",
			DecimalFormatSymbols.getInstance(Locale.US));

	/** Formats cash as dollars with thousands separators, e.g. 1234567 gives "$1,234,567". */
	public static String getFormattedCash(double cash) {
		// Rounding comes first, then the absolute value is formatted so the minus sign can go
		// before the dollar sign: -1234.6 rounds to -1235 and becomes "-$1,235".
		long rounded = Math.round(cash);
		String formatted = "$" + CASH_FORMAT.format(Math.abs(rounded));
		return (rounded < 0) ? "-" + formatted : formatted;
	}

	/** Sets the four countdowns to the seconds left that the server gave with the gang's stats. */
	public static synchronized void updateStatsAndTimers(GangInfo gang) {
		setTimer(Timers.CASH_TIMER, gang.getCashSeconds());
		setTimer(Timers.ENERGY_TIMER, gang.getEnergySeconds());
		setTimer(Timers.HEALTH_TIMER, gang.getHealthSeconds());
		setTimer(Timers.STAMINA_TIMER, gang.getStaminaSeconds());
	}

	/**
	 * Called once a second by the screens' timers. A raised update flag first reloads the gang's
	 * stats from the server. Each countdown then goes down a second; one that reads 0:00 instead
	 * pays its stat's regeneration and starts again.
	 */
	public static synchronized void updateAllTimers() {
		if (CoreConstants.ENERGY_UPDATE_REQUIRED || CoreConstants.HEALTH_UPDATE_REQUIRED
				|| CoreConstants.STAMINA_UPDATE_REQUIRED) {
			// This has to come before GANG_INFO is read below, because the reload replaces that
			// object.
			reloadGangInfo();
		}

		GangInfo gang = GANG_INFO;
		if (tick(Timers.CASH_TIMER, gang.getCashInterval())) {
			gang.setCashInHand(gang.getCashInHand() + gang.getCashFlow());
		}
		if (tick(Timers.ENERGY_TIMER, gang.getEnergyInterval())) {
			// Each run-out gives one point and never goes past the maximum, while cash grows by
			// the whole cash flow with no cap.
			gang.setCurrentEnergy(Math.min(gang.getMaxEnergy(), gang.getCurrentEnergy() + 1));
		}
		if (tick(Timers.HEALTH_TIMER, gang.getHealthInterval())) {
			gang.setCurrentHealth(Math.min(gang.getMaxHealth(), gang.getCurrentHealth() + 1));
		}
		if (tick(Timers.STAMINA_TIMER, gang.getStaminaInterval())) {
			gang.setCurrentStamina(Math.min(gang.getMaxStamina(), gang.getCurrentStamina() + 1));
		}
	}

	/** The countdown texts, in the order cash, energy, health, stamina. */
	public static synchronized String[] updateCounters() {
		return new String[] { counterText(Timers.CASH_TIMER), counterText(Timers.ENERGY_TIMER),
				counterText(Timers.HEALTH_TIMER), counterText(Timers.STAMINA_TIMER) };
	}

	/** The current energy, health and stamina, in that order. */
	public static int[] updateTimelyStats() {
		GangInfo gang = GANG_INFO;
		return new int[] { gang.getCurrentEnergy(), gang.getCurrentHealth(),
				gang.getCurrentStamina() };
	}

	/** Keeps cash, energy, health and stamina at zero or above. */
	public static void avoidNegativeStats() {
		GangInfo gang = GANG_INFO;
		gang.setCashInHand(Math.max(0, gang.getCashInHand()));
		gang.setCurrentEnergy(Math.max(0, gang.getCurrentEnergy()));
		gang.setCurrentHealth(Math.max(0, gang.getCurrentHealth()));
		gang.setCurrentStamina(Math.max(0, gang.getCurrentStamina()));
	}

	private static void reloadGangInfo() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(GANG_INFO.getId()));
			// A new object takes the shared field's place, so a reference taken before this call
			// still points at the old gang.
			GANG_INFO = XMLResponseParser.getGangInfo(ConnectionManager.sendRequest(
					"getGangInfo.aspx", params));
			updateStatsAndTimers(GANG_INFO);
			CoreConstants.ENERGY_UPDATE_REQUIRED = false;
			CoreConstants.HEALTH_UPDATE_REQUIRED = false;
			CoreConstants.STAMINA_UPDATE_REQUIRED = false;
		} catch (GWException e) {
			// The flags stay raised, so the next tick tries again.
		}
	}

	/** Returns true when the countdown read 0:00 and has started again from its interval. */
	private static boolean tick(Calendar timer, int interval) {
		// With an interval of 60, a reading of 0:00 pays and restarts at 0:59, because this tick
		// counts as the first second. 59 more ticks reach 0:00 again, so the stat is paid every 60
		// ticks. An interval of 0 restarts at 0:00 and pays on every tick.
		if (timer.get(Calendar.MINUTE) == 0 && timer.get(Calendar.SECOND) == 0) {
			setTimer(timer, Math.max(0, interval - 1));
			return true;
		}
		// Calendar.add borrows from the minute, so 1:00 becomes 0:59.
		timer.add(Calendar.SECOND, -1);
		return false;
	}

	private static void setTimer(Calendar timer, int seconds) {
		// The hour is cleared so only minutes and seconds hold the countdown; 125 seconds gives
		// 2:05.
		timer.set(Calendar.HOUR_OF_DAY, 0);
		timer.set(Calendar.MINUTE, seconds / 60);
		timer.set(Calendar.SECOND, seconds % 60);
	}

	private static String counterText(Calendar timer) {
		// Seconds are padded to two digits and minutes are not, as in 4:05.
		return String.format(Locale.US, "%d:%02d", timer.get(Calendar.MINUTE),
				timer.get(Calendar.SECOND));
	}
}
