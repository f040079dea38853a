/*
 * Checks the hitlist screen: an attack's fight animation and its loss, a failed attack after a
 * good one, a list loaded while the app was left, a bounty that pays on the fourth win and can't
 * be fought again, and the stamina and health checks that come before an attack.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melviren.gangwars.activities.Hitlist;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class HitlistTest extends GameCase {

	@Test
	public void anAttackShowsTheFightThenItsResult() {
		signIn();
		phone.tap("btnHitlist", 1);
		View attack = phone.top().findViewById(1010);
		// Clicking and then idling only the main looper, without settling, stops while the fight
		// animation is still on screen.
		attack.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View panel = phone.top().findViewById(R.id.AnimationPanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(CoreConstants.GANG_INFO.getName(), phone.text("txtFighter1"));
		assertEquals(((HitlistItem) attack.getTag()).getTargetName(), phone.text("txtFighter2"));
		// The bullets the animation fades in can be seen.
		assertEquals(255, ((ImageView) phone.top().findViewById(R.id.imgBullet01)).getImageAlpha());

		// Settling runs the animation to its end, which hides the panel and shows the result.
		phone.settle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(string(R.string.msg_attacked_lost), message());
		phone.press(string(R.string.txt_ok));
		// After a tick the attack's stamina cost shows, with 5 going down to 4.
		phone.pass(1.5);
		assertEquals("4", phone.text("txtCurrentStamina"));
	}

	@Test
	public void anAttackTheServerCantAnswerSaysSoAfterAnEarlierOne() {
		signIn();
		phone.tap("btnHitlist", 1);
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_attacked_lost), message());
		phone.press(string(R.string.txt_ok));
		// The first attack shows the button works, so the failure message can only come from the
		// unreachable server.
		reachServer(false);
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_action_failure), message());
	}

	@Test
	public void aListLoadedWhileTheAppIsLeftShowsOnReturn() {
		signIn();
		View hitlist = openAndLeaveWhileLoading(Hitlist.class).findViewById(R.id.Hitlist_List);
		// One row shows that the list which arrived while the screen was stopped was still drawn
		// on return.
		assertEquals(1, ((LinearLayout) hitlist).getChildCount());
	}

	@Test
	public void aKilledBountyPaysAndCantBeAttackedAgain() {
		signIn();
		// A pistol and four jobs that each give brass knuckles make the gang stronger than the
		// first bounty's target; the fourth job reaches level 2.
		phone.tap("btnWeapons", 1);
		trade("Pistol", 1, "btnBuy");
		phone.back();
		phone.tap("btnJobs", 1);
		for (int i = 0; i < 4; i++) {
			phone.tap("1002", 1);
			if (i < 3)
				phone.press(string(R.string.txt_ok));
		}
		// The fourth job's level-up opens UpgradeSP instead of an OK message, so only the first
		// three messages are pressed away.
		assertEquals("UpgradeSP", screen());
		phone.back();

		phone.tap("btnHitlist", 1);
		// The first three attacks are plain wins; the fourth pays the bounty and counts one bounty
		// kill.
		for (int i = 0; i < 3; i++) {
			phone.tap("Attack", 1);
			assertEquals(string(R.string.msg_attacked_won), message());
			phone.press(string(R.string.txt_ok));
		}
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_bounty_won), message());
		phone.press(string(R.string.txt_ok));
		assertEquals(1, CoreConstants.GANG_INFO.getBountykills());

		// Attacking again finds the target killed.
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_fighter_killed), message());
	}

	@Test
	public void anAttackNeedsStaminaAndHealth() {
		signIn();
		phone.tap("btnHitlist", 1);
		CoreConstants.GANG_INFO.setCurrentStamina(0);
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_insufficient_stamina_hl), message());
		phone.press(string(R.string.txt_ok));

		// Stamina is still 0 here, so getting the health message shows that health is checked
		// before stamina.
		CoreConstants.GANG_INFO.setCurrentHealth(0);
		phone.tap("Attack", 1);
		assertEquals(string(R.string.msg_user_dead_hl), message());
	}
}
