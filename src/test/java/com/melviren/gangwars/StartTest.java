/*
 * Starts the app from its splash screen under different device ids and checks the first dialogs.
 * The first start asks the GPS question, then welcomes the gang. The next start remembers the GPS
 * choice and says welcome back. An update prompt's Download opens CoreConstants.MARKET_URL and
 * leaves no screen. A closed server port gives the unreachable-server message. Each test restores
 * the shared setting or server flag in finally, so later tests start clean.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameCase {

	@Test
	public void signsInAsksForGpsOnceAndRemembersTheAnswer() {
		phone.start("start-gps");
		assertEquals("DashBoard", screen());
		assertEquals(string(R.string.msg_gps_location), message());
		phone.press(string(R.string.txt_yes));
		String name = phone.text("txtGangName");
		assertEquals("Welcome, " + name + "!", message());
		// After Yes, the stored location setting under gw_userdata reads 1.
		assertEquals(1, UserData.loadLocationSettings(RuntimeEnvironment.getApplication(),
				"gw_userdata"));

		// The next start reads the choice back: no question, and with GPS on but no location
		// known, the notice.
		phone.close();
		phone.start("start-gps");
		assertEquals(1, Settings.IS_GPS_ENABLED);
		assertEquals(string(R.string.msg_gps_location_turnon), message());
		phone.press(string(R.string.txt_ok));
		assertEquals("Welcome back, " + name + "!", message());
	}

	@Test
	public void downloadOpensTheMarketPageWhenAnUpdateIsOut() {
		// updateAvailable is state of the shared test server, so the finally must reset it, or
		// every later start would see an update.
		server.updateAvailable = true;
		try {
			phone.start("start-update");
			phone.press(string(R.string.txt_no));
			phone.press(string(R.string.txt_download));
			assertEquals(CoreConstants.MARKET_URL, phone.outside.get(0).getDataString());
			assertNull(screen());
		} finally {
			server.updateAvailable = false;
		}
	}

	@Test
	public void saysSoWhenTheServerCantBeReached() {
		// Nothing listens on port 1 here, so every connection is refused.
		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:1");
		try {
			phone.start("start-unreachable");
			assertEquals("Splash", screen());
			assertEquals(string(R.string.msg_unreachable_server), message());
			phone.press(string(R.string.txt_ok));
			assertNull(screen());
		} finally {
			System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:"
					+ server.getPort());
		}
	}
}
