/*
 * Drives the game's home dashboard: it shows the shared gang stats held in
 * CoreConstants.GANG_INFO, sends each menu button to its screen and keeps the refill countdowns
 * moving. A Timer ticks once a second on its own thread and calls Methods.updateAllTimers. It then
 * posts updateTimers to a main-thread Handler, which redraws the countdown texts and the current
 * energy, health and stamina. The lifecycle methods, the back and home keys and the exit dialogs
 * cancel the timer and null it, and set isPaused or isStopped. onResume and onRestart read those
 * flags, rebuild the timer and reload the stats. onCreate also shows the welcome, update and GPS
 * dialogs and sends an offers request on a separate thread.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click listener itself so that a single onClick serves every button registered in
 * setClickListeners.
 */
public class DashBoard extends Activity implements View.OnClickListener {

	/**
	 * These are cached in onCreate because updateCounters rewrites them on every tick instead of
	 * looking them up each second.
	 */
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	private ProgressBar progressBar;

	/**
	 * Null whenever nothing is scheduled; every cancel is followed by setting null, so onResume
	 * and onRestart test for null to know a new Timer is needed, since a cancelled java.util.Timer
	 * cannot take new tasks.
	 */
	private Timer timer = null;
	private boolean location_found;

	/**
	 * isPaused is set by onPause and isStopped by onStop and the exit paths; the restart paths
	 * rebuild only when the matching flag is set, and createAdMobView adds an ad only while both
	 * are false.
	 */
	private boolean isPaused = false, isStopped = false;

	/**
	 * Created during construction on the main thread, so it is bound to that looper and runnables
	 * posted from the Timer thread run where views may be touched.
	 */
	private final Handler timerViewsHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prepareGameScreen has to come after setContentView because every view it styles and
		// sizes is found in this layout.
		setContentView(UIManager.getUserInterface().getHomeScreen());
		findViewById(R.id.BG_Screen_Home).setLayoutParams(
				Settings.SCREEN_RESOLUTION);
		prepareGameScreen();

		// Initialize class fields
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		loadAndDisplayUserData();
		Methods.updateStatsAndTimers(CoreConstants.GANG_INFO);
		startTimer();
		setClickListeners();
		createAdMobView();

		try {

			// If the intent has no extras, or welcomeMessage is missing, the exception is caught
			// and no notice appears; location_found then stays false, so a user with GPS set to 1
			// gets the turn-on notice below.
			Bundle params = getIntent().getExtras();
			boolean isUpdateAvailable = params.getBoolean("isUpdateAvailable");
			String welcomeMessage = params.getString("welcomeMessage");
			location_found = params.getBoolean("locationFound");
			// An empty welcome message means no load dialog at all.
			if (welcomeMessage.equals("")) {
			} else {
				showOnLoadNotification(isUpdateAvailable, welcomeMessage);
			}
		} catch (Exception e) {
		}

		// Checking Offers Avail
		Thread offerThread = new Thread() {
			public void run() {
				availOffers();
			}
		};
		offerThread.start();

		// IS_GPS_ENABLED is read as three states: -1 means not chosen, 1 on, 0 off; if saving the
		// choice fails it goes back to -1, so the question is asked again on the next start.
		if (Settings.IS_GPS_ENABLED == -1) {
			AlertDialog.Builder locationDialoge = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_gps_location))
					.setPositiveButton(getString(R.string.txt_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									boolean isGPSChanged = UserData
											.saveLocationSettings(
													DashBoard.this,
													"gw_userdata",
													1);
									if (isGPSChanged)
										Settings.IS_GPS_ENABLED = 1;
									else
										Settings.IS_GPS_ENABLED = -1;
								}
							}).setNegativeButton(getString(R.string.txt_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									boolean isGPSChanged = UserData
											.saveLocationSettings(
													DashBoard.this,
													"gw_userdata",
													0);

									if (isGPSChanged)
										Settings.IS_GPS_ENABLED = 0;
									else
										Settings.IS_GPS_ENABLED = -1;
								}
							});

			locationDialoge.show();
		}

		// show() does not block, so this is tested while the previous dialog is still open; a Yes
		// chosen there does not bring up this notice until a later onCreate.
		if (Settings.IS_GPS_ENABLED == 1) {
			if (!location_found) {
				AlertDialog.Builder locationDialog = new AlertDialog.Builder(
						this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(
								getString(R.string.msg_gps_location_turnon))
						.setPositiveButton(getString(R.string.txt_ok), null);

				locationDialog.show();
			}
		}
	}

	/**
	 * Prepares the game screen including text-views, text-styles, etc.
	 */
	private void prepareGameScreen() {

		((TextView) findViewById(R.id.txtCash))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelExperience))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtCurrentEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtGangSize))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtEnergyTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime))
				.setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang))
				.setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.txtGangName))
				.setTypeface(CoreConstants.Typefaces.BOLD);


		// SET SCREEN SIZES...
		findViewById(R.id.EnergyBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH / 4, 38));
		// The gang box takes whatever width is left after three quarter-widths; with WIDTH 482 the
		// three boxes are 120 each and the gang box gets 482 - 360 = 122, which absorbs the
		// remainder of the integer division.
		findViewById(R.id.GangBox)
				.setLayoutParams(new LinearLayout.LayoutParams(
						Settings.ScreenSize.WIDTH - (Settings.ScreenSize.WIDTH / 4) * 3, 38));	
	}

	/**
	 * Fills every stat view from GANG_INFO; onCreate, onResume and onRestart call it, so the
	 * numbers are refreshed after returning from another screen. The level text is set to "0"
	 * first and then to the real level further down.
	 */
	private void loadAndDisplayUserData() {

		// Update values in ui components
		String cash = Methods
				.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtLevel)).setText("0");

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxEnergy());

		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxHealth());

		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxStamina());

		((TextView) findViewById(R.id.txtGangSize)).setText(""
				+ CoreConstants.GANG_INFO.getGangSize());
		((TextView) findViewById(R.id.txtGangName)).setText(
				CoreConstants.GANG_INFO.getName());
		((TextView) findViewById(R.id.txtLevel)).setText(""
				+ CoreConstants.GANG_INFO.getLevel());

		// start calculation of current exp data
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);

		// The maximum is set before the progress so that the progress is checked against the
		// current level's range and not the previous one.
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
		// end calculation of current exp data
	}

	/**
	 * Sets on click listeners on all buttons in the dashboard
	 */
	private void setClickListeners() {

		findViewById(R.id.btnJobs).setOnClickListener(this);
		findViewById(R.id.btnWeapons).setOnClickListener(this);
		findViewById(R.id.btnMyGang).setOnClickListener(this);
		findViewById(R.id.btnDoctor).setOnClickListener(this);
		findViewById(R.id.btnMyStats).setOnClickListener(this);
		findViewById(R.id.btnProperties).setOnClickListener(this);
		findViewById(R.id.btnFight).setOnClickListener(this);
		findViewById(R.id.btnHitlist).setOnClickListener(this);
		findViewById(R.id.btnBank).setOnClickListener(this);
		findViewById(R.id.btnGodfather).setOnClickListener(this);
		findViewById(R.id.btnRecruit).setOnClickListener(this);
		findViewById(R.id.btnNews).setOnClickListener(this);
		findViewById(R.id.btnInvitations).setOnClickListener(this);
		findViewById(R.id.btnOptions).setOnClickListener(this);
		findViewById(R.id.btnHelp).setOnClickListener(this);
		findViewById(R.id.btnLeaderBoard).setOnClickListener(this);
		findViewById(R.id.btnMyWall).setOnClickListener(this);
		findViewById(R.id.btnShoutOut).setOnClickListener(this);
		findViewById(R.id.btnOffers).setOnClickListener(this);
	}

	/**
	 * Starts a timer that fires every second and updates counters and other
	 * content
	 */
	private void startTimer() {
		// Create new timer
		timer = new Timer();

		// The first run has no delay and then one runs every 1000 ms at a fixed rate, so ticks
		// missed during a stall run back to back. Only the timer values are updated on this
		// thread; views are changed only through the posted runnable.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				// Update values in variables
				Methods.updateAllTimers();

				// Sends message to main thread handler to update ui on screen
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Update counters on screen
	 */
	private void updateCounters() {

		// The code reads four entries, in the order cash, energy, health, stamina, matching the
		// four countdown views.
		String[] counters = Methods.updateCounters();

		txtCashTime.setText(counters[0]);
		txtEnergyTime.setText(counters[1]);
		txtHealthTime.setText(counters[2]);
		txtStaminaTime.setText(counters[3]);
	}

	/**
	 * Update timely stats on screen
	 */
	private void updateTimelyStats() {

		// The code reads three values, in the order energy, health, stamina, and writes them over
		// the figures shown by loadAndDisplayUserData.
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ stats[2]);
	}

	/**
	 * Runnable Object that is defined to update the timers on the main thread
	 */
	final Runnable updateTimers = new Runnable() {
		// Runs on the main thread through timerViewsHandler, once for each tick posted.
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	private void showOnLoadNotification(boolean isUpdateAvailable,
	String welcomeMessage) {
		// Without an update the message just gets OK; with an update, Download opens
		// CoreConstants.MARKET_URL and closes the dashboard, and Skip only dismisses the dialog.
		if (!isUpdateAvailable) {
			AlertDialog.Builder loadDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(welcomeMessage)
					.setPositiveButton(getString(R.string.txt_ok), null);

			loadDialog.show();
		} else {

			AlertDialog.Builder loadDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))

					.setMessage(welcomeMessage)
					.setPositiveButton(getString(R.string.txt_download),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									try {

										// Redirect client to download page
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(CoreConstants.MARKET_URL));
										startActivity(intent);
										finish();

									} catch (Exception e) {
									}
								}
							}).setNegativeButton(getString(R.string.txt_skip),
							null);

			loadDialog.show();

		}

	}

	/**
	 * The id is checked against each button in turn; an id that matches none does nothing.
	 */
	public void onClick(View view) {

		if (view.getId() == R.id.btnJobs) {
			startActivity(new Intent(this, Jobs.class));
		} else if (view.getId() == R.id.btnWeapons) {
			startActivity(new Intent(this, Weapons.class));
		} else if (view.getId() == R.id.btnMyGang) {
			startActivity(new Intent(this, MyGang.class));
		} else if (view.getId() == R.id.btnDoctor) {
			startActivity(new Intent(this, Doctor.class));
		} else if (view.getId() == R.id.btnMyStats) {
			Intent intent = new Intent(this, GangInfoDialog.class);
			intent.putExtra("gang", CoreConstants.GANG_INFO);
			// Request code 1901 is the one onActivityResult checks to spot a reset coming back
			// from the stats dialog.
			startActivityForResult(intent, 1901);
		} else if (view.getId() == R.id.btnProperties) {
			startActivity(new Intent(this, Properties.class));
		} else if (view.getId() == R.id.btnFight) {
			startActivity(new Intent(this, Fight.class));
		} else if (view.getId() == R.id.btnBank) {
			startActivity(new Intent(this, Bank.class));
		} else if (view.getId() == R.id.btnGodfather) {
			startActivity(new Intent(this, Godfather.class));
		} else if (view.getId() == R.id.btnHitlist) {
			startActivity(new Intent(this, Hitlist.class));
		} else if (view.getId() == R.id.btnNews) {
			startActivity(new Intent(this, News.class));
		} else if (view.getId() == R.id.btnInvitations) {
			startActivity(new Intent(this, Invitations.class));
		} else if (view.getId() == R.id.btnRecruit) {
			startActivity(new Intent(this, Recruit.class));
		} else if (view.getId() == R.id.btnOptions) {
			startActivity(new Intent(this, Options.class));
		} else if (view.getId() == R.id.btnHelp) {
			openHelpPage();
		} else if (view.getId() == R.id.btnLeaderBoard) {
			startActivity(new Intent(this, LeaderBoard.class));
		} else if (view.getId() == R.id.btnMyWall) {
			startActivity(new Intent(this, MyWall.class));
		} else if (view.getId() == R.id.btnShoutOut) {
			startActivity(new Intent(this, ShoutOut.class));
		} else if (view.getId() == R.id.btnOffers) {
			startActivity(new Intent(this, Offers.class));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the stats dialog's result is handled here; every result, handled or not, is also
		// passed to super.
		if (requestCode == 1901) {

			if (resultCode == Activity.RESULT_OK) {

				// getBoolean returns false when the key is absent, so only an explicit true opens
				// the reset dialog.
				boolean resetAccount = data.getExtras().getBoolean(
						"resetAccount");

				if (resetAccount) {
					AlertDialog.Builder resetDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
									.setMessage(getString(R.string.msg_account_reset))
									.setPositiveButton(getString(R.string.txt_quit), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(	DialogInterface dialog, int which) {
															// Quit stops the ticking and sets isStopped before
															// finishing, in the same way the back and home keys
															// do.
															timer.cancel();
															timer = null;
															isStopped = true;
															finish();
														}
													});

					resetDialog.show();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens CoreConstants.HELP_PAGE_URL in a viewer and closes the dashboard. If startActivity
	 * throws, the cancel and finish lines are skipped and the dashboard stays open with its timer
	 * running.
	 */
	private void openHelpPage() {

		try {

			// Redirect client to help page
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(CoreConstants.HELP_PAGE_URL));
			startActivity(intent);
			timer.cancel();
			timer = null;
			isStopped = true;
			finish();

		} catch (Exception e) {
		}

	}

	/**
	 * Sends fixed application, platform and version ids plus the device id to the offers service;
	 * a GWException is swallowed and the reply is not used.
	 */
	private void availOffers() {

		try {
			HashMap<String, String> parameters = new HashMap<String, String>();

			parameters.put("applicationID", "5");
			parameters.put("plateformID", "1");
			parameters.put("deviceID", Constants.DEVICE_IDENTIFIER);
			parameters.put("versionID", "5");

			ConnectionManager.sendRequest(
					"https://203.0.113.10:8443/cps/client/AvailOffer.action",
					"", parameters);
		} catch (GWException e) {
		}

	}

	/**
	 * Handles the back and home key events to stop the timer and close the
	 * screen, overrides inherited function
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both keys stop the timer and close the screen, and then the event is still passed on to
		// super. A held or repeated key finds the timer already cancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void createAdMobView() {

		// Create AdMob View.
		if (Settings.ADS_LEVEL > AdsConfiguration.getDashBoardConfig()) {
			try {
				if (isPaused == false && isStopped == false) {
					int count = ((LinearLayout) findViewById(R.id.AllOptions))
							.getChildCount();
					View v = ((LinearLayout) findViewById(R.id.AllOptions))
							.getChildAt(count - 1);
					// If the last child of AllOptions is an ad added earlier (tag admob_home), it
					// is removed first, so repeated calls leave only one ad at the bottom.
					if (v.getTag() != null
							&& v.getTag().toString().equals("admob_home")) {
						((LinearLayout) findViewById(R.id.AllOptions))
								.removeViewAt(count - 1);
					}
					AdView adMob = new AdView(this);
					adMob.setTag("admob_home");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Puts a 5 px gap between the ad and the option above it.
					params.setMargins(0, 5, 0, 0);
					((LinearLayout) findViewById(R.id.AllOptions)).addView(
							adMob, params);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPause() {

		// Cancelling on pause stops the one-second updates while the dashboard is hidden; onResume
		// creates a new timer.
		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {

		// The first onResume after onCreate finds isPaused false and keeps the timer onCreate
		// started; only a resume after a pause rebuilds it, reloads the stats and scrolls back to
		// the top.
		if (isPaused == true) {
			if (timer == null) {
				startTimer();
				loadAndDisplayUserData();
				isPaused = false; // Reset
				try {
					((ScrollView) findViewById(R.id.scrollHome)).scrollTo(0, 0);
				} catch (Exception e) {
				}
			}
		}

		super.onResume();
	}

	@Override
	public void onStop() {

		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {

		// onRestart runs before onResume, so after a stop the timer and stats are rebuilt here and
		// onResume finds the timer already set.
		if (isStopped == true) {
			if (timer == null) {
				startTimer();
				loadAndDisplayUserData();
				isStopped = false; // Reset
				// onResume then finds the timer running and would leave isPaused set.
				isPaused = false;
			}
		}
		super.onRestart();
	}

}
