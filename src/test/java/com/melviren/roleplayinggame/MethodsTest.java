/*
 * Tests the static helpers in Methods that work on CoreConstants.GANG_INFO: countdowns and
 * regeneration, flag-driven reloads, cash formatting and clamping. updateStatsAndTimers loads a
 * gang's seconds and intervals, and each updateAllTimers call is one one-second tick.
 * updateCounters and updateTimelyStats read the results back, so GANG_INFO is assigned first.
 */
package com.melviren.roleplayinggame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melviren.gangwars.GameCase;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import org.junit.Test;

import java.util.HashMap;

public class MethodsTest extends GameCase {

	@Test
	public void countdownsRollOverAndRegenerateUpToTheMaximum() {
		GangInfo gang = new GangInfo();
		gang.setCurrentEnergy(9);
		gang.setMaxEnergy(10);
		gang.setEnergyInterval(3);
		gang.setEnergySeconds(60);
		gang.setCashFlow(40);
		gang.setCashInterval(300);
		gang.setCashSeconds(1);
		CoreConstants.GANG_INFO = gang;
		Methods.updateStatsAndTimers(gang);
		// Index 1 is the energy countdown, loaded from the 60 energy seconds. Index 0 is cash, at
		// 1 second.
		assertEquals("1:00", Methods.updateCounters()[1]);
		Methods.updateAllTimers();
		assertArrayEquals(new String[] { "0:00", "0:59", "0:00", "0:00" }, Methods.updateCounters());
		// Cash reached 0:00 on this tick without paying yet; the payment comes on the next tick.
		assertEquals(0, gang.getCashInHand(), 0);

		// At 0:00 the stat gains its point (cash its cash flow) and the countdown starts again.
		Methods.updateAllTimers();
		// The 300-second cash interval would read 5:00, and the same tick has already taken one
		// second off it.
		assertEquals("4:59", Methods.updateCounters()[0]);
		assertEquals(40, gang.getCashInHand(), 0);

		gang.setEnergySeconds(0);
		Methods.updateStatsAndTimers(gang);
		Methods.updateAllTimers();
		// Energy 9 plus one reaches the maximum of 10, and the 3-second interval restarts, read as
		// 0:02.
		assertEquals(10, gang.getCurrentEnergy());
		assertEquals("0:02", Methods.updateCounters()[1]);
		Methods.updateAllTimers();
		Methods.updateAllTimers();
		Methods.updateAllTimers();
		// Three more ticks cover a full interval, yet energy stays at the maximum.
		assertEquals(10, gang.getCurrentEnergy());
	}

	@Test
	public void aRaisedFlagReloadsTheStatsFromTheServerOnce() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("imeiNumber", "methods-flag");
		XMLResponseParser.getSignInResult(ConnectionManager.sendRequest("signIn.aspx", params));
		Methods.updateStatsAndTimers(CoreConstants.GANG_INFO);
		CoreConstants.GANG_INFO.setCurrentEnergy(2);

		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:1");
		CoreConstants.ENERGY_UPDATE_REQUIRED = true;
		Methods.updateAllTimers();
		// With the server unreachable the reload fails. The flag stays up and energy keeps its
		// local 2, so the next tick can retry.
		assertTrue(CoreConstants.ENERGY_UPDATE_REQUIRED);
		assertEquals(2, Methods.updateTimelyStats()[0]);

		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:" + server.getPort());
		Methods.updateAllTimers();
		assertFalse(CoreConstants.ENERGY_UPDATE_REQUIRED);
		// Once the server is reachable again, one tick reloads energy from the server and lowers
		// the flag.
		assertEquals(10, Methods.updateTimelyStats()[0]);
	}

	@Test
	public void cashIsFormattedInDollarsWithThousandsSeparators() {
		assertEquals("$0", Methods.getFormattedCash(0));
		assertEquals("$1,234,567", Methods.getFormattedCash(1234567));
		assertEquals("$1,000", Methods.getFormattedCash(999.6));
		assertEquals("-$1,500", Methods.getFormattedCash(-1500));
	}

	@Test
	public void statsNeverStayBelowZero() {
		GangInfo gang = new GangInfo();
		gang.setCashInHand(-5);
		gang.setCurrentEnergy(-1);
		gang.setCurrentHealth(-20);
		gang.setCurrentStamina(3);
		CoreConstants.GANG_INFO = gang;
		Methods.avoidNegativeStats();
		assertEquals(0, gang.getCashInHand(), 0);
		// Stamina, last in the array, keeps its 3; only the negative stats are raised to 0.
		assertArrayEquals(new int[] { 0, 0, 3 }, Methods.updateTimelyStats());
	}
}
