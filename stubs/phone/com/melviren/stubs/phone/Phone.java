package com.melviren.stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.activities.Splash;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a phone (a device is not rebuilt): runs the app under Robolectric from its launcher,
 * as a phone would, and shows what the screen shows as text. It keeps the stack of open screens:
 * it opens what the top screen starts, closes what finishes and hands its result back to the
 * screen that asked for it once that screen is in front again. After each command it lets time
 * pass until the app is quiet: the main looper, the screens' timers and worker threads in real
 * time, and the fake clock, so that animations end. Screens of other apps (the market, the help
 * page) are only named.
 *
 * Commands, one per line on standard input (main) or through command(String):
 *   tap <view> [n]      taps the n-th (default 1st) shown view whose id name, id number or text
 *                       (its first line) is <view>, or the nearest clickable view around it
 *   type <view> <text>  types into a field, or picks <text> in a spinner
 *   press <button>      presses the open dialog's button with that text (or positive/negative)
 *   back                closes the open dialog, else presses the back key
 *   home                leaves the app with the home key and comes back: the top screen is
 *                       paused and stopped, then restarted and resumed
 *   wait <seconds>      lets the time pass
 *   png <file>          saves a picture of the screen
 *   quit                ends
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** Starts the game server stand-in (unless gangwars.server names one) and reads commands. */
	public static void main(String[] args) {
		GameServer server = null;
		if (System.getProperty(ConnectionManager.SERVER_SETTING) == null) {
			server = GameServer.start(0);
			System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:"
					+ server.getPort());
		}
		boolean ok = JUnitCore.runClasses(Phone.class).wasSuccessful();
		if (server != null)
			server.stop();
		System.exit(ok ? 0 : 1);
	}

	/** What the app opened outside itself (market and help pages), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** The screens from the bottom of the stack to its top. */
	private final List<Screen> stack = new ArrayList<Screen>();

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen caller;
		int requestCode;
		boolean stopsCaller;

		Activity activity() {
			return controller.get();
		}
	}

	@Test
	public void readCommands() throws Exception {
		start(System.getProperty("gangwars.device", "phone-0001"));
		System.out.println(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.equals("") || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			if (line.equals("quit"))
				break;
			try {
				command(line);
			} catch (RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			System.out.println(screen());
		}
	}

	/** Gives the device its id and opens the launcher's screen. */
	public void start(String deviceId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, deviceId);
		Screen splash = new Screen();
		splash.controller = Robolectric.buildActivity(Splash.class).setup();
		splash.requestCode = -1;
		stack.add(splash);
		settle();
	}

	/** Closes every screen, the top one first. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).controller.pause().stop().destroy();
		stack.clear();
	}

	public void command(String line) {
		String[] words = line.split("\\s+", 3);
		String verb = words[0];
		if (verb.equals("tap")) {
			String target = line.substring(4).trim();
			int nth = 1;
			if (target.matches(".*\\S\\s+\\d+")) {
				nth = Integer.parseInt(target.replaceAll(".*\\s", ""));
				target = target.replaceAll("\\s+\\d+$", "");
			}
			tap(target, nth);
		} else if (verb.equals("type")) {
			type(words[1], words.length > 2 ? words[2] : "");
		} else if (verb.equals("press")) {
			press(line.substring(6).trim());
		} else if (verb.equals("back")) {
			back();
		} else if (verb.equals("home")) {
			home();
		} else if (verb.equals("wait")) {
			pass(Double.parseDouble(words[1]));
		} else if (verb.equals("png")) {
			png(new File(words[1]));
		} else {
			throw new IllegalArgumentException("unknown command " + verb);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	public void tap(String target, int nth) {
		View view = find(target, nth);
		while (!view.isClickable() && view.getParent() instanceof View)
			view = (View) view.getParent();
		// Only the click listener runs, with no touch events sent first. A view that reacts to
		// touch alone does nothing here, unlike under a finger on a phone.
		view.performClick();
		settle();
	}

	public void type(String target, String text) {
		View view = find(target, 1);
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
				if (String.valueOf(list.getItemAtPosition(i)).equals(text))
					list.setSelection(i);
		} else {
			((EditText) view).setText(text);
		}
		settle();
	}

	public void press(String button) {
		Dialog dialog = dialog();
		if (!(dialog instanceof AlertDialog))
			throw new IllegalStateException("no dialog with buttons is open");
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			Button b = ((AlertDialog) dialog).getButton(which);
			String name = (which == DialogInterface.BUTTON_POSITIVE) ? "positive"
					: (which == DialogInterface.BUTTON_NEGATIVE) ? "negative" : "neutral";
			if (b != null && b.getVisibility() == View.VISIBLE
					&& (b.getText().toString().equalsIgnoreCase(button) || name.equals(button))) {
				b.performClick();
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("the dialog has no button " + button);
	}

	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			// cancel() closes the dialog even when it was made not cancelable. On Android the back
			// key leaves such a dialog open.
			dialog.cancel();
		} else {
			Activity activity = top();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** Leaves the app and comes back to it: the top screen stops and then starts again. */
	public void home() {
		stack.get(stack.size() - 1).controller.pause().stop().restart().resume().visible();
		settle();
	}

	/** Lets the seconds pass, in real time and on the fake clock. */
	public void pass(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end)
			step(50);
		settle();
	}

	/** The text of the n-th shown view with that id name, id number or text. */
	public String text(String target) {
		return ((TextView) find(target, 1)).getText().toString();
	}

	/** The open dialog of the top screen, or null. */
	public Dialog dialog() {
		Dialog open = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity))
				context = ((ContextWrapper) context).getBaseContext();
			if (dialog.isShowing() && context == top())
				open = dialog;
		}
		return open;
	}

	/** The top screen's name, its shown texts with their views' ids, and its open dialog. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity activity = top();
		if (activity == null)
			return "== (no screen: the app has closed)";
		out.append("== ").append(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog instanceof ProgressDialog) {
			out.append("-- wait: ").append(shadowOf((ProgressDialog) dialog).getMessage()).append('\n');
		} else if (dialog instanceof AlertDialog) {
			out.append("-- dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append(": ")
					.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE,
					DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
				Button b = ((AlertDialog) dialog).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE)
					out.append("   [").append(b.getText()).append("]\n");
			}
		}
		return out.toString();
	}

	public void png(File file) {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException("can't write " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Lets time pass until the app is quiet: no worker thread of the app runs, no wait dialog or
	 * animation panel shows, and the stack of screens has not changed for a while.
	 */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 8; i++) {
			step(25);
			boolean changed = followScreens();
			quiet = (changed || busy()) ? 0 : quiet + 1;
		}
	}

	private void step(long realMillis) {
		try {
			Thread.sleep(realMillis);
		} catch (InterruptedException e) {
		}
		// The main looper's clock moves 250 ms for each 25 or 50 ms of real sleep. Main-thread
		// timers therefore run five to ten times faster than the app's worker threads, while on a
		// phone both keep the same time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	private boolean busy() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.melviren.gangwars"))
				return true;
		if (dialog() instanceof ProgressDialog)
			return true;
		View panel = top() == null ? null : top().findViewById(
				com.melviren.gangwars.paid250rp.R.id.AnimationPanel);
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/** Opens what the top screen started and closes what finished; says whether anything did. */
	private boolean followScreens() {
		boolean changed = false;
		Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top == null)
			return false;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(top.activity()).getNextStartedActivityForResult()) != null) {
			changed = true;
			Intent intent = started.intent;
			// An intent with no component is only recorded, even if a screen of this app would
			// match it. Android would resolve it to a matching activity, or throw
			// ActivityNotFoundException when none matches.
			if (intent.getComponent() == null) {
				System.out.println("-- opened outside the app: " + intent.getAction() + " "
						+ intent.getData());
				outside.add(intent);
				continue;
			}
			Screen screen = new Screen();
			screen.caller = top;
			screen.requestCode = started.requestCode;
			top.controller.pause();
			try {
				screen.controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(
								Activity.class), intent).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// A screen under a dialog or a see-through screen stays visible: paused, not stopped.
			screen.stopsCaller = !seeThrough(screen.activity());
			if (screen.stopsCaller && !top.activity().isFinishing())
				top.controller.stop();
			stack.add(screen);
			top = screen;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.activity().isFinishing())
				continue;
			changed = true;
			boolean wasTop = (i == stack.size() - 1);
			stack.remove(i);
			if (wasTop)
				screen.controller.pause();
			// The finished screen is stopped and destroyed before the screen below resumes. On
			// Android, its onStop and onDestroy come after the revealed screen's onResume.
			screen.controller.stop().destroy();
			Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (wasTop && below != null && !below.activity().isFinishing()) {
				if (screen.stopsCaller)
					below.controller.restart();
				below.controller.resume().visible();
				// After onResume rather than just before it, so that a request that the result
				// starts can't answer while the screen still counts itself paused.
				if (screen.requestCode >= 0 && screen.caller == below) {
					ShadowActivity shadow = shadowOf(screen.activity());
					shadowOf(below.activity()).callOnActivityResult(screen.requestCode,
							shadow.getResultCode(), shadow.getResultIntent());
				}
			}
		}
		return changed;
	}

	private static boolean seeThrough(Activity activity) {
		TypedArray window = activity.getTheme().obtainStyledAttributes(new int[] {
				android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent });
		boolean seeThrough = window.getBoolean(0, false) || window.getBoolean(1, false);
		window.recycle();
		return seeThrough;
	}

	private View find(String target, int nth) {
		List<View> found = new ArrayList<View>();
		Dialog dialog = dialog();
		if (dialog != null)
			collect(dialog.getWindow().getDecorView(), target, found);
		collect(top().getWindow().getDecorView(), target, found);
		if (found.size() < nth)
			throw new IllegalArgumentException("no shown view " + target
					+ (nth > 1 ? " number " + nth : ""));
		return found.get(nth - 1);
	}

	private void collect(View view, String target, List<View> found) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (target.equals(idName(view)) || (view instanceof TextView
				&& ((TextView) view).getText().toString().split("\n")[0].equalsIgnoreCase(target)))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), target, found);
	}

	private void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = null;
		if (view instanceof AdapterView && ((AdapterView<?>) view).getSelectedItem() != null)
			text = "(picked) " + ((AdapterView<?>) view).getSelectedItem();
		else if (view instanceof EditText)
			text = "(field) " + ((EditText) view).getText();
		else if (view instanceof Button)
			text = "[" + ((Button) view).getText() + "]";
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text = ((TextView) view).getText().toString().replace("\n", " / ");
		else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate())
			text = ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax();
		if (text != null)
			out.append(String.format("  %-18s %s%n", idName(view), text));
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	private String idName(View view) {
		int id = view.getId();
		if (id == View.NO_ID)
			return "-";
		if ((id >>> 24) == 0x7f)
			return view.getResources().getResourceEntryName(id);
		return (id >>> 24) == 0 ? String.valueOf(id) : "-";
	}
}
