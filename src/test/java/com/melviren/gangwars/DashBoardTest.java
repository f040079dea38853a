/*
 * Checks the dashboard a new gang lands on after signIn: the stats a gang starts with, a countdown
 * that changes within a tick and a half, the screen each menu button opens, the account reset, the
 * timer stopping while another screen covers the dashboard, and closing on a held back key. Each
 * test signs in a new device, so the expected numbers are the starting ones.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class DashBoardTest extends GameCase {

	@Test
	public void showsTheGangsStatsAndTheCountdownsTick() {
		signIn();
		assertEquals("$5,000", phone.text("txtCash"));
		assertEquals("1", phone.text("txtLevel"));
		assertEquals("10", phone.text("txtCurrentEnergy"));
		assertEquals("/10", phone.text("txtMaxEnergy"));
		assertEquals("100", phone.text("txtCurrentHealth"));
		assertEquals("/100", phone.text("txtMaxHealth"));
		assertEquals("5", phone.text("txtCurrentStamina"));
		assertEquals("/5", phone.text("txtMaxStamina"));
		assertEquals("3", phone.text("txtGangSize"));
		assertEquals(CoreConstants.GANG_INFO.getName(), phone.text("txtGangName"));

		String energyTime = phone.text("txtEnergyTime");
		// The pattern is minutes, a colon and two-digit seconds, the form counterText gives.
		assertTrue(energyTime.matches("\\d+:\\d\\d"));
		// Passing 1.5 seconds makes sure at least one once-a-second tick falls inside the wait.
		phone.pass(1.5);
		assertNotEquals(energyTime, phone.text("txtEnergyTime"));
	}

	@Test
	public void eachMenuButtonOpensItsScreenAndTheOffersServerHearsOfTheStart() {
		signIn();
		// The offers request has already gone out during sign-in, before any button is tapped.
		assertTrue(server.served.contains("AvailOffer.action"));
		// Each pair is a button id and the simple class name of the screen it opens; the button id
		// doubles as the assertion's message, so a failure names the button.
		String[][] menu = { { "btnJobs", "Jobs" }, { "btnWeapons", "Weapons" },
				{ "btnProperties", "Properties" }, { "btnHitlist", "Hitlist" },
				{ "btnFight", "Fight" }, { "btnMyGang", "MyGang" }, { "btnDoctor", "Doctor" },
				{ "btnMyStats", "GangInfoDialog" }, { "btnBank", "Bank" },
				{ "btnGodfather", "Godfather" }, { "btnRecruit", "Recruit" }, { "btnNews", "News" },
				{ "btnInvitations", "Invitations" }, { "btnOptions", "Options" },
				{ "btnLeaderBoard", "LeaderBoard" }, { "btnMyWall", "MyWall" },
				{ "btnShoutOut", "ShoutOut" }, { "btnOffers", "Offers" } };
		for (String[] item : menu) {
			phone.tap(item[0], 1);
			assertEquals(item[0], item[1], screen());
			phone.back();
			assertEquals(item[0], "DashBoard", screen());
		}

		phone.tap("btnHelp", 1);
		// Help leaves the app: its view intent goes outside the phone and no app screen is left on
		// top.
		assertEquals(CoreConstants.HELP_PAGE_URL, phone.outside.get(0).getDataString());
		assertNull(screen());
	}

	@Test
	public void myStatsResetLeadsToTheAccountResetDialog() {
		signIn();
		phone.tap("btnJobs", 1);
		phone.tap("1001", 1);
		phone.back();
		phone.tap("btnMyStats", 1);
		// The job just done is counted as one in My Stats.
		assertEquals(string(R.string.txt_jobs_performed, 1), phone.text("txtJobs"));

		phone.tap("btnResetAccount", 1);
		assertEquals(string(R.string.msg_reset_account_confirmation), message());
		phone.press(string(R.string.txt_yes));
		assertEquals("DashBoard", screen());
		assertEquals(string(R.string.msg_account_reset), message());
		phone.press(string(R.string.txt_quit));
		assertNull(screen());

		// Starting the same device again shows that the reset took hold: no jobs and the starting
		// cash.
		phone.start(device);
		assertEquals(0, CoreConstants.GANG_INFO.getNumberOfJobs());
		assertEquals("$5,000", phone.text("txtCash"));
	}

	@Test
	public void aScreensTimerStopsWhileItIsAwayAndRestartsOnItsReturn() {
		signIn();
		Activity dashBoard = phone.top();
		phone.tap("btnOffers", 1);
		// The dashboard's own view is read while Offers covers it.
		String away = text(dashBoard, R.id.txtEnergyTime);
		phone.pass(2);
		// Two seconds pass with no change, so the covered screen's timer is stopped.
		assertEquals(away, text(dashBoard, R.id.txtEnergyTime));
		phone.back();
		String back = phone.text("txtEnergyTime");
		phone.pass(1.5);
		assertNotEquals(back, phone.text("txtEnergyTime"));
	}

	@Test
	public void aHeldBackKeyClosesTheDashboard() {
		signIn();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		phone.top().dispatchKeyEvent(down);
		// A repeat of the same down event makes it a held key, and the held back key leaves no
		// screen open.
		phone.top().dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime(), 1));
		phone.settle();
		assertNull(screen());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
