package com.melviren.gangwars;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.stubs.phone.Phone;
import com.melviren.stubs.server.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app from its launcher on the phone stand-in, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {

	protected static GameServer server;
	private static int devices = 0;

	protected final Phone phone = new Phone();
	/** The device that signIn signed in. */
	protected String device;

	@BeforeClass
	public static void startServer() {
		server = GameServer.start(0);
		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeApp() {
		phone.close();
	}

	/** Starts the app on a new device, says no to GPS and closes the welcome. */
	protected void signIn() {
		device = "device-" + (++devices);
		phone.start(device);
		phone.press(string(R.string.txt_no));
		phone.press(string(R.string.txt_ok));
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The open dialog's message, or null. */
	protected String message() {
		Dialog dialog = phone.dialog();
		return (dialog instanceof AlertDialog) ? String.valueOf(shadowOf((AlertDialog) dialog)
				.getMessage()) : null;
	}

	protected String screen() {
		return phone.top() == null ? null : phone.top().getClass().getSimpleName();
	}

	/** Opens the item, picks the count and presses Buy or Sell. */
	protected void trade(String item, int count, String button) {
		phone.tap(item, 1);
		phone.type("spnItemsCount", "" + count);
		phone.tap(button, 1);
	}
}
