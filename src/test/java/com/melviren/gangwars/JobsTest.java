/*
 * Checks the jobs screen: a job's cost and reward, a list loaded while the app was left, the
 * weapons a job needs and gives, which problem the checks report first, and a refusal the server
 * sends back in its own words.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melviren.gangwars.activities.Jobs;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class JobsTest extends GameCase {

	@Test
	public void aJobSpendsEnergyAndGivesExperience() {
		signIn();
		phone.tap("btnJobs", 1);
		phone.tap("1001", 1);
		// No dialog appears, because a successful job shows only its progress and animation.
		assertEquals(null, message());
		ProgressBar progress = (ProgressBar) phone.top().findViewById(R.id.levelProgress);
		assertEquals(1, progress.getProgress());
		// The blood the animation fades in can be seen.
		assertEquals(255, ((ImageView) phone.top().findViewById(R.id.imgBlood01)).getImageAlpha());
		// The job raises the energy flag; the next tick reloads the stats from the server.
		phone.pass(1.5);
		assertEquals("9", phone.text("txtCurrentEnergy"));
		phone.back();
		// The job paid $100 on top of the starting $5,000, which the dashboard shows once the test
		// is back on it.
		assertEquals("$5,100", phone.text("txtCash"));
	}

	@Test
	public void aListLoadedWhileTheAppIsLeftAndALaterJobShowOnReturn() {
		signIn();
		Activity jobs = openAndLeaveWhileLoading(Jobs.class);
		// Four job rows are drawn from the answer that came while the screen was stopped.
		assertEquals(4, ((LinearLayout) jobs.findViewById(R.id.Jobs_List)).getChildCount());
		jobs.findViewById(1001).performClick();
		phone.settle();
		assertEquals(1, ((ProgressBar) jobs.findViewById(R.id.levelProgress)).getProgress());
	}

	@Test
	public void aJobNeedsItsWeaponsAndMayGiveOne() {
		signIn();
		phone.tap("btnJobs", 1);
		phone.tap("1002", 1);
		// Without a pistol job 1002 is refused; after buying one it runs and gives brass knuckles.
		assertEquals(string(R.string.msg_insufficient_weapon), message());
		phone.press(string(R.string.txt_ok));
		phone.back();

		phone.tap("btnWeapons", 1);
		trade("Pistol", 1, "btnBuy");
		phone.back();
		phone.tap("btnJobs", 1);
		phone.tap("1002", 1);
		assertEquals(string(R.string.msg_weapon_gained, "Brass Knuckles"), message());
	}

	@Test
	public void theChecksShowOneProblemWithLevelFirst() {
		signIn();
		phone.tap("btnJobs", 1);
		phone.tap("1003", 1);
		// Job 1003 needs level 2, and the gang is still level 1.
		assertEquals(string(R.string.msg_required_level, 2), message());
		phone.press(string(R.string.txt_ok));

		// Rob the bank lacks weapons and gangsters at level 5: the gang size wins.
		CoreConstants.GANG_INFO.setLevel(5);
		phone.tap("1004", 1);
		assertEquals(string(R.string.msg_insufficient_gangmembers), message());
		phone.press(string(R.string.txt_ok));

		CoreConstants.GANG_INFO.setCurrentEnergy(0);
		// Job 1001 passed before, so with energy at 0 it now fails only on energy.
		phone.tap("1001", 1);
		assertEquals(string(R.string.msg_insufficient_energy), message());
	}

	@Test
	public void aJobTheServerRefusesShowsItsReason() {
		signIn();
		phone.tap("btnWeapons", 1);
		trade("Pistol", 2, "btnBuy");
		phone.back();
		phone.tap("btnJobs", 1);
		// The gang is level 1 on the server.
		CoreConstants.GANG_INFO.setLevel(2);
		phone.tap("1003", 1);
		assertEquals("You need level 2 for this job", message());
	}
}
