/*
 * Checks the news screen and the fight actions it starts. That covers the links to the wall and
 * the shout-outs, delete-all, and a fight, a punch and a hitlist entry against the gang the news
 * names. It also covers a fight the server can't answer, news loaded while the app was left, the
 * stamina, health and target checks, and a fight that reaches a new level. The fight helper opens
 * FightActions with hospitalized and dead lists the test chooses.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melviren.gangwars.activities.FightActions;
import com.melviren.gangwars.activities.News;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

import java.util.Arrays;

public class NewsTest extends GameCase {

	@Test
	public void newsOpenTheWallAndShoutOutsAndDeleteAllEmptiesThem() {
		signIn();
		phone.tap("btnNews", 1);
		phone.tap("Wall", 1);
		assertEquals("MyWall", screen());
		phone.back();
		phone.tap("Shout-outs", 1);
		assertEquals("ShoutOut", screen());
		phone.back();

		phone.tap("btnDeleteAll", 1);
		assertEquals(string(R.string.msg_delete_allnews), message());
		phone.press(string(R.string.txt_ok));
		// After delete-all the list keeps one container, and that container is empty.
		assertEquals(1, ((LinearLayout) phone.top().findViewById(R.id.News_List)).getChildCount());
		assertEquals(0, ((LinearLayout) ((LinearLayout) phone.top().findViewById(R.id.News_List))
				.getChildAt(0)).getChildCount());
		phone.back();
		phone.tap("btnNews", 1);
		// Reopening shows the no-news text, so the delete reached the server.
		assertEquals(string(R.string.txt_no_news), phone.text("txt_NewsResult"));
	}

	@Test
	public void fightPunchAndHitlistTheNewsInitiator() {
		signIn();
		phone.tap("btnNews", 1);
		phone.tap("Fight", 1);
		assertEquals("FightResult", screen());
		// The fight result screen opens with the loss, and OK returns to News.
		assertEquals(string(R.string.txt_lost), phone.text("txtResult"));
		phone.tap("btnOk", 1);
		assertEquals("News", screen());

		phone.tap("Punch", 1);
		assertEquals(string(R.string.msg_punched, "Night Wolves"), message());
		phone.press(string(R.string.txt_ok));
		assertEquals("News", screen());

		phone.tap("Hitlist", 1);
		// The confirmation names the target and the $1,000 bounty.
		assertEquals(string(R.string.msg_add_to_hitlist, "Night Wolves", "$1,000"), message());
		phone.press(string(R.string.txt_yes));
		assertEquals(string(R.string.msg_added_to_hitlist, "Night Wolves"), message());
		// The bounty comes out of cash at once: $5,000 less $1,000 leaves 4000.
		assertEquals(4000.0, CoreConstants.GANG_INFO.getCashInHand(), 0);
		phone.press(string(R.string.txt_ok));
		phone.back();
		phone.tap("btnHitlist", 1);
		LinearLayout hitlist = (LinearLayout) phone.top().findViewById(R.id.Hitlist_List);
		// The new entry joins the hitlist's rows, making three in its first child.
		assertEquals(3, ((LinearLayout) hitlist.getChildAt(0)).getChildCount());
	}

	@Test
	public void aFightTheServerCantAnswerSaysSoAndClosesAfterItsAnimation() {
		signIn();
		phone.tap("btnNews", 1);
		reachServer(false);
		phone.tap("Fight", 1);
		// The failure shows on FightActions itself, after its animation has run.
		assertEquals("FightActions", screen());
		assertEquals(string(R.string.msg_action_failure), message());
		// The bullets the animation faded in could be seen.
		assertEquals(255, ((ImageView) phone.top().findViewById(R.id.imgBullet01)).getImageAlpha());
		phone.press(string(R.string.txt_ok));
		// Pressing OK closes FightActions and returns to News.
		assertEquals("News", screen());
	}

	@Test
	public void newsLoadedWhileTheAppIsLeftShowOnReturn() {
		signIn();
		LinearLayout news = (LinearLayout) openAndLeaveWhileLoading(News.class).findViewById(
				R.id.News_List);
		assertEquals(1, news.getChildCount());
	}

	@Test
	public void fightActionsCheckStaminaHealthAndTheTargetsState() {
		signIn();
		phone.tap("btnNews", 1);
		CoreConstants.GANG_INFO.setCurrentStamina(0);
		phone.tap("Punch", 1);
		assertEquals(string(R.string.msg_insufficient_stamina, string(R.string.txt_punch)),
				message());
		phone.press(string(R.string.txt_ok));
		assertEquals("News", screen());
		// Stamina is put back so the next checks reach the target's state.
		CoreConstants.GANG_INFO.setCurrentStamina(5);

		// A target in the hospitalized list is refused with that reason.
		fight(102, "Night Wolves", new Long[] { 102L }, new Long[0]);
		assertEquals(string(R.string.msg_fighter_hospitalized, string(R.string.txt_fight),
				"Night Wolves"), message());
		phone.press(string(R.string.txt_ok));

		fight(102, "Night Wolves", new Long[0], new Long[] { 102L });
		assertEquals(string(R.string.msg_fighter_dead, string(R.string.txt_fight),
				"Night Wolves"), message());
		phone.press(string(R.string.txt_ok));

		// With no list naming the target, only the gang's own zero health blocks the fight.
		CoreConstants.GANG_INFO.setCurrentHealth(0);
		fight(102, "Night Wolves", new Long[0], new Long[0]);
		assertEquals(string(R.string.msg_user_dead), message());
		phone.press(string(R.string.txt_ok));
		assertEquals("News", screen());
	}

	@Test
	public void aFightThatReachesANewLevelOpensUpgradeSP() {
		signIn();
		phone.tap("btnNews", 1);
		// The server's level differs from this one, as after a level-up.
		CoreConstants.GANG_INFO.setLevel(0);
		phone.tap("Fight", 1);
		phone.tap("btnOk", 1);
		assertEquals("UpgradeSP", screen());
	}

	/** Opens FightActions from News, as News does, for a fight with the lists it hands on. */
	private void fight(long targetId, String targetName, Long[] hospitalized, Long[] dead) {
		Intent intent = new Intent(phone.top(), FightActions.class);
		intent.putExtra("targetName", targetName);
		intent.putExtra("targetId", targetId);
		intent.putExtra("action", (byte) 3);
		intent.putExtra("bountyAmount", 0);
		ListContainer h = new ListContainer();
		h.setList(Arrays.asList(hospitalized));
		ListContainer d = new ListContainer();
		d.setList(Arrays.asList(dead));
		intent.putExtra("hospitalizedList", h);
		intent.putExtra("deadList", d);
		// FightActions is started for a result from the screen on top, so closing it returns
		// there, and settling runs its checks up to any dialog.
		phone.top().startActivityForResult(intent, 2001);
		phone.settle();
	}
}
