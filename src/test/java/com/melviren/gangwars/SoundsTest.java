/*
 * Records every MediaPlayer the app creates and checks their sound resources in order: a job, a
 * punch, and a fight that plays fight and then fight_lost. With Settings.SOUNDS_ENABLED off,
 * another punch creates no player. The finally restores the static flag for later tests.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SoundsTest extends GameCase {

	@Test
	public void jobPunchAndFightPlayTheirSoundsWhileSoundsAreOn() {
		final List<ShadowMediaPlayer> players = Collections
				.synchronizedList(new ArrayList<ShadowMediaPlayer>());
		// Gives every source a 100 ms duration and no preparation delay, so each player can be
		// prepared and played at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		signIn();
		phone.tap("btnJobs", 1);
		phone.tap("1001", 1);
		phone.back();
		phone.tap("btnNews", 1);
		phone.tap("Punch", 1);
		phone.press(string(R.string.txt_ok));
		phone.tap("Fight", 1);
		List<Integer> played = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players)
			played.add(player.getSourceResId());
		assertEquals(Arrays.asList(R.raw.job, R.raw.punch, R.raw.fight, R.raw.fight_lost), played);

		Settings.SOUNDS_ENABLED = false;
		try {
			phone.tap("btnOk", 1);
			phone.tap("Punch", 1);
			// Still 4, so the punch made with sounds off created no player.
			assertEquals(4, players.size());
		} finally {
			Settings.SOUNDS_ENABLED = true;
		}
	}
}
