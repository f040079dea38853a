/*
 * Shows a gang member's wall: a page of messages fetched from getMessages.aspx, the player's
 * stats, and countdowns refreshed once a second. Network calls run on worker threads. When a call
 * finishes, the thread posts a Runnable to a main-thread Handler, or parks it in pendingUI while
 * the screen is paused or stopped so that onResume can post it later. Each loaded page is appended
 * to messageList, and one MyWallView is rebuilt from the whole list. Deletes go through
 * deleteMessages.aspx and leave their outcome in responseMsg; updateUI then trims the list and
 * redraws. The lifecycle callbacks cancel the Timer and create a fresh one when the screen
 * returns, reloading the stats at the same time.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.MyWallView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * This activity loads messages associated with the gang member and displays it
 * 
 */
public class MyWall extends Activity implements View.OnClickListener {

	/**
	 * Countdown labels rewritten on every timer tick from Methods.updateCounters, in the order
	 * cash, energy, health, stamina.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	/**
	 * Replaced by a new dialog for each load or delete; the result handlers dismiss whichever one
	 * is current.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Null while the screen is paused or stopped; onResume and onRestart test for null to know a
	 * new Timer is needed, since a cancelled java.util.Timer cannot take new tasks.
	 */
	private Timer timer;
	private ProgressBar progressBar;
	/**
	 * This is the page requested from getMessages.aspx. It is increased by the next-page click,
	 * and taken back when that page can't be loaded.
	 */
	private int pageno = 0;
	/**
	 * Worker threads check these flags only just before posting results. A thread already past the
	 * check still posts. A result held back by pause or stop waits in pendingUI for onResume.
	 */
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	/**
	 * Holds only the latest held-back result, so a second worker finishing while the screen is
	 * away overwrites the first.
	 */
	private Runnable pendingUI = null;
	/** Set by loadMessages when the page could not be loaded or read. */
	private boolean loadFailed = false;
	/**
	 * Slot 0 holds the parsed delete reply and slot 1 the id that was sent, as text; updateUI
	 * reads both.
	 */
	private String[] responseMsg;
	/**
	 * Both handlers are made when the activity is built, so runnables posted from the Timer thread
	 * or worker threads run on the main thread, where views may be changed.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler messageHandler = new Handler();
	/**
	 * Grows with each loaded page, so the view lists every message fetched so far, minus those
	 * deleted.
	 */
	private List<MessageInfo> messageList;

	/**
	 * Posted on each tick after Methods.updateAllTimers has advanced the shared timer state.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Always passes true, so a failed next-page load also shows the load-failure text.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults(true);
		}
	};

	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getMyWallScreen());
		messageList = new ArrayList<MessageInfo>();
		findViewById(R.id.BG_Screen_MyWall).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		responseMsg = new String[2];
		// The timer starts before the first load, so the countdowns tick while the wait dialog is
		// up.
		startTimer();
		loadAndDisplayUserData();
		waitDialog = new ProgressDialog(MyWall.this);
		waitDialog.setMessage(getString(R.string.msg_load_msg) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		// load messages
		Thread t = new Thread() {
			public void run() {
				loadMessages();
				// The flags are read after the network call returns, so a result that arrives
				// after a pause or back press is held instead of touching a screen that is gone.
				if (!avoidUIUpdation && !isPaused && !isStopped)
					messageHandler.post(displayUI);
				else
					pendingUI = displayUI;
			}
		};
		t.start();

		try {
			RelativeLayout.LayoutParams mywallParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// When the ad level exceeds this screen's threshold, the banner is shown and the
			// message scroller gets a 47-pixel bottom margin to clear it. Otherwise the banner is
			// hidden and only the 23-pixel top margin is kept. Any exception leaves the layout as
			// inflated.
			if (Settings.ADS_LEVEL > AdsConfiguration.getMyWallConfig()) {
				findViewById(R.id.AdMob_MyWall).setVisibility(View.VISIBLE);
				mywallParams.setMargins(0, 23, 0, 47);
			} else {
				findViewById(R.id.AdMob_MyWall).setVisibility(View.GONE);
				mywallParams.setMargins(0, 23, 0, 0);
			}
			findViewById(R.id.scrollMessages).setLayoutParams(mywallParams);
		} catch (Exception e) {}
	}

	/**
	 * applies respective typeface to all the views and prepares the layout to match diff resolutions
	 */
	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.labelMyWall)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

		// Each stat box gets a quarter of the screen width. For WIDTH 482 that is 120, and the
		// gang box gets 482 - 360 = 122, taking up what the integer division dropped.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
														new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	/** schedules the timer task to run every second,it updates the UI for timer like properties */
	private void startTimer() {
		timer = new Timer();
		// Runs on the Timer's own thread, at once and then every 1000 ms. It only posts
		// updateTimers, because views must be changed on the main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/** loads user's information and assigns the values to respective views */
	private void loadAndDisplayUserData() {
		// Reads the shared GANG_INFO. This method also runs from onResume and onRestart, so values
		// changed by other screens show up on return.
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + CoreConstants.GANG_INFO.getMaxEnergy());

		((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + CoreConstants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + CoreConstants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize() + "");
		((TextView) findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel() + "");
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The max is set before the progress so the experience value is measured against this
		// level's range.
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}

	/** updates the counters */
	private void updateCounters() {
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/** updates the Current stats - Energy,Health and Stamina */
	private void updateTimelyStats() {
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}

	/** loads messages from server, parses them and adds them to the message list */
	private void loadMessages() {
		String response = "";
		// Starts out as failed, so the early return below leaves the flag set.
		loadFailed = true;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("pageNumber", pageno + "");
			response = ConnectionManager.sendRequest("getMessages.aspx", params);
		} catch (GWException e) {}
		// An empty response, including one from a swallowed GWException, leaves messageList
		// unchanged, and the same page is asked for next time.
		if (response.equals("")) {
			// Undoes the next-page step. A click that raises pageno from 1 to 2, followed by an
			// empty reply, puts it back to 1, so the next click asks for page 2 again.
			pageno--;
			return;
		}
		try {
			List<MessageInfo> tempList = XMLResponseParser.getMessageList(response);
			// New entries go after the ones already held; nothing is replaced.
			for (int i = 0; i < tempList.size(); i++) {
				messageList.add(tempList.get(i));
			}
			loadFailed = false;
		} catch (GWException e) {
			// A reply that cannot be parsed also takes the page number back, and loadFailed stays
			// true.
			pageno--;
		}
	}

	/** updates the UI with information obtained from the server */
	private void updateUIWithResults(boolean firstTime) {

		if (waitDialog != null)
			waitDialog.dismiss();
		updateUserStats();
		String problem = "";

		// The failure text is checked first, but only on a displayUI pass; the empty-list text
		// comes next, also only when firstTime is true. From updateUI (firstTime false), an
		// emptied list still takes the else branch, which hides the text and shows an empty view.
		if (messageList == null || (firstTime && loadFailed)) {
			problem = getString(R.string.msg_load_msg_failed);
		} else if (messageList.size() == 0 && firstTime) {
			problem = getString(R.string.txt_no_msg);
		} else {
			findViewById(R.id.txt_MessageResult).setVisibility(View.GONE);
			// The whole list is built into a fresh view each time rather than patched.
			MyWallView messageView = new MyWallView(MyWall.this, messageList);
			((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
			((LinearLayout) findViewById(R.id.Msg_List)).addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																												LinearLayout.LayoutParams.FILL_PARENT));
			// Only redraws after a delete force a fresh draw here; a load pass relies on the new
			// view being added.
			if (!firstTime) {
				findViewById(R.id.Msg_List).postInvalidate();
				findViewById(R.id.Msg_List).refreshDrawableState();
			}
		}
		// When a problem is shown, any message view already in Msg_List stays in place and the
		// text appears as well.
		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_MessageResult)).setText(problem);
			findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
		}
	}

	/** updates the user statistics */
	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina() + "");
	}

	/** loads next set of messages according to the page count */
	private void loadNextMessages() {
		waitDialog = new ProgressDialog(MyWall.this);
		waitDialog.setMessage(getString(R.string.msg_load_msg) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		// load messages
		Thread t = new Thread() {
			public void run() {
				loadMessages();
				if (!avoidUIUpdation && !isPaused && !isStopped)
					messageHandler.post(displayUI);
				else
					pendingUI = displayUI;
			}
		};
		t.start();
	}

	/** handles back, post message, next page and delete clicks */
	public void onClick(View v) {
		// Back finishes the screen. Id 2020 opens PostMessage for the member id in the view's tag,
		// with request code 2002. Id 2003 moves to the next page and returns. Every other id falls
		// through to the delete check below.
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == 2020) {
			long gangMember_ID = Long.parseLong(v.getTag().toString());
			Intent send_Message = new Intent(MyWall.this, PostMessage.class);
			send_Message.putExtra("GANGMEMBER_ID", gangMember_ID);
			startActivityForResult(send_Message, 2002);
		} else if (v.getId() == 2003) {
			pageno++;
			loadNextMessages();
			return;
		}
		// -1 means no delete. 0 means delete all, and any other value is one message id parsed
		// from a 3030 view's tag.
		long messageId = -1;
		if (v.getId() == R.id.btnDeleteAll) {
			messageId = 0;
		} else if (v.getId() == 3030)
			messageId = Long.parseLong(v.getTag().toString());
		if (messageId > -1) {
			prepareAndDelete(messageId);
		}
	}

	/**
	 * shows a progress dialog and deletes the message in a background thread
	 * 
	 * @param messageId
	 *            - it is 0 if all message is requested to be deleted else it is particular message id
	 */
	private void prepareAndDelete(final long messageId) {
		// With nothing listed, no request is sent and no dialog is shown.
		if (messageList == null || messageList.size() == 0)
			return;
		waitDialog = new ProgressDialog(MyWall.this);
		waitDialog.setMessage(getString(R.string.msg_delete_msg) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		// delete message
		Thread t = new Thread() {
			public void run() {
				deleteMessage(messageId);
				// Uses the same pause and stop check as loading, so a finished delete is held in
				// pendingUI while the screen is away.
				if (!avoidUIUpdation && !isPaused && !isStopped)
					messageHandler.post(updateUIStats);
				else
					pendingUI = updateUIStats;
			}
		};
		t.start();
	}

	/** delete message by calling web service */
	private void deleteMessage(long messageId) {
		String response = "";
		// Cleared first so that a success from an earlier delete is never read as this one's.
		responseMsg[0] = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			params.put("messageList", messageId + "");
			params.put("key", "0");
			response = ConnectionManager.sendRequest("deleteMessages.aspx", params);
		} catch (GWException e) {}
		// A failed or empty request returns with slot 0 still null.
		if (response.equals(""))
			return;
		try {
			// Both slots are written only when the request and the parse succeed. Otherwise slot 0
			// stays null, and updateUI shows the failure.
			responseMsg[0] = XMLResponseParser.deleteMessage(response);
			responseMsg[1] = messageId + "";
		} catch (GWException e) {}
	}

	/** update UI with server response for delete messages */
	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();
		// Written this way round so a null slot 0 counts as failure instead of throwing.
		if ("success".equals(responseMsg[0])) {
			// The id is parsed back from slot 1 as an int and compared with each message's id;
			// only the first match is removed.
			int messageId = Integer.parseInt(responseMsg[1]);
			if (messageId != 0) {
				for (int i = 0; i < messageList.size(); i++) {
					if (messageList.get(i).getId() == messageId) {
						messageList.remove(i);
						break;
					}
				}
			} else
				messageList.clear();
			try {
				((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
				// Passing false redraws the list even when it is now empty, instead of showing the
				// no-messages text.
				updateUIWithResults(false);
			} catch (Exception e) {}
			// Only a successful delete-all gets a confirmation dialog; a single delete just
			// redraws.
			if (messageId == 0) {
				AlertDialog.Builder successDialog = new AlertDialog.Builder(MyWall.this).setTitle(getString(R.string.dialog_title))
																						.setMessage(getString(R.string.msg_delete_allmsg))
																						.setPositiveButton(getString(R.string.txt_ok), null);
				successDialog.show();
			}
		} else {
			// The generic failure text is used unless the server sent a non-empty message of its
			// own.
			String message = getString(R.string.msg_action_failure);
			String serverErrorMsg = responseMsg[0];
			if (serverErrorMsg != null && !serverErrorMsg.equals(""))
				message = serverErrorMsg;
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(MyWall.this).setTitle(getString(R.string.dialog_title))
																					.setMessage(message)
																					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the timer and sets both flags before finishing, so workers still running
		// park their results in pendingUI instead of posting them. The key event is still passed
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A held or repeated key finds the timer already cancelled.
			if (timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Cancelled so no ticks post updates while the screen is hidden; onResume builds a new
		// Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The Timer and stats are rebuilt only when no timer is running; onRestart may already
		// have done it, and then isPaused is cleared there.
		if (isPaused) {
			if (timer == null) {
				startTimer();
				loadAndDisplayUserData();
				isPaused = false;
			}
		}
		// A result that came while the screen was away is shown now.
		if (pendingUI != null) {
			// Posted rather than run, so the held result is shown on the next turn of the main
			// thread's message loop.
			messageHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Same teardown as onPause; on return, onRestart rebuilds the timer before onResume runs.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// Restores the timer and stats after a stop and clears both flags, so later worker results
		// post directly again.
		if (isStopped) {
			if (timer == null) {
				startTimer();
				loadAndDisplayUserData();
				isStopped = false;
				// onResume then finds the timer running and would leave isPaused set.
				isPaused = false;
			}
		}
		super.onRestart();
	}
}
