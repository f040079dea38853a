/*
 * Base for the app tests. Each test class gets one game server, and a system property points the
 * app at that server's port. Each test gets a fresh phone, and signIn gives every call a device
 * name not used before. After each test the phone and any screens the test built itself are
 * closed, and the server is made reachable again.
 */
package com.melviren.gangwars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app from its launcher on the phone stand-in, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {

	protected static GameServer server;
	/**
	 * Counts devices across the whole run, so every signIn gets a name no earlier test used.
	 */
	private static int devices = 0;

	protected final Phone phone = new Phone();
	/** The device that signIn signed in. */
	protected String device;
	/** Screens that the test opened itself, beside the phone's. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		// The port the server ends up on is read back with getPort to build the app's address.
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
		for (ActivityController<?> screen : opened)
			screen.pause().stop().destroy();
		// Restores the address, since a test may leave it pointing at the dead port and the next
		// test in the class would then fail.
		reachServer(true);
	}

	/** Points the app at a port where no server listens, or back at the stand-in. */
	protected static void reachServer(boolean reachable) {
		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:"
				+ (reachable ? server.getPort() : 1));
	}

	/**
	 * Opens the screen and leaves the app while the server holds its first answer back; comes
	 * back to the screen once the answer has come.
	 */
	protected Activity openAndLeaveWhileLoading(Class<? extends Activity> screen) {
		ActivityController<? extends Activity> controller;
		// The server's monitor is held while the screen is created and sent to the background, so
		// the first answer can only arrive after the app has been left.
		synchronized (server) {
			controller = Robolectric.buildActivity(screen).setup().pause().stop();
		}
		opened.add(controller);
		// Half a second lets the held-back answer arrive while the screen is stopped.
		phone.pass(0.5);
		// Bringing the screen back and settling lets the delivered answer be drawn, which is what
		// the callers check.
		controller.restart().resume();
		phone.settle();
		return controller.get();
	}

	/** Starts the app on a new device, says no to GPS and closes the welcome. */
	protected void signIn() {
		device = "device-" + (++devices);
		phone.start(device);
		// The GPS question comes first, then the welcome, so the presses must be in this order.
		phone.press(string(R.string.txt_no));
		phone.press(string(R.string.txt_ok));
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The open dialog's message, or null. */
	protected String message() {
		Dialog dialog = phone.dialog();
		// Only an AlertDialog has a message to read, so any other dialog, or no dialog at all,
		// gives null.
		return (dialog instanceof AlertDialog) ? String.valueOf(shadowOf((AlertDialog) dialog)
				.getMessage()) : null;
	}

	protected String screen() {
		return phone.top() == null ? null : phone.top().getClass().getSimpleName();
	}

	/** Opens the item, picks the count and presses Buy or Sell. */
	protected void trade(String item, int count, String button) {
		phone.tap(item, 1);
		// The count picker takes the number as typed text.
		phone.type("spnItemsCount", "" + count);
		phone.tap(button, 1);
	}
}
