/*
 * Shows the gang's stats and its list of bounties, and runs an attack on a chosen bounty behind a
 * fight and bullet animation. onCreate fills the stat bar from the shared CoreConstants.GANG_INFO
 * and starts a one-second timer that refreshes the countdowns. It also loads the hitlist on a
 * worker thread, whose result reaches the screen through hitlistHandler, either at once or later
 * from onResume. A click on an entry's attack button checks stamina, health and the bounties
 * already killed, then sends the attack on a worker that writes the server's figures into
 * GANG_INFO. The result dialog is posted only once the last bullet's animation has cleared
 * isAnimating, and the lifecycle overrides stop and restart the timer and set the flags that gate
 * posting.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.HitlistView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that loads the gang's hitlist from the server and attacks a chosen bounty. Network calls
 * run on worker threads and hand their results back through Handlers. The flags isPaused,
 * isStopped and avoidUIUpdation decide whether a worker may still post to the UI; a load held back
 * by pause or stop is posted on resume.
 */
public class Hitlist extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	/**
	 * Countdown labels, written each second by updateCounters in the order cash, energy, health,
	 * stamina.
	 */
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	/**
	 * Six bullet images, faded in one after another during an attack and hidden again when its
	 * result is shown.
	 */
	private ImageView imgBullet01;
	private ImageView imgBullet02;
	private ImageView imgBullet03;
	private ImageView imgBullet04;
	private ImageView imgBullet05;
	private ImageView imgBullet06;
	
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Parsed reply of the latest attack. doAttack sets it on the worker thread, and updateStats
	 * and updateUI read it; null means no usable reply came back.
	 */
	private HashMap<String, String> attackResults = null;
	private ProgressBar progressBar;
	/**
	 * Ids of bounties whose target was killed (targetStatus "2") by attacks from this screen;
	 * verifyAndAttack refuses them. The list lives only as long as this activity.
	 */
	private List<Long> deadList = new ArrayList<Long>();
	/**
	 * Set by updateStats when the reply carries a different level; the OK button of the result
	 * dialog clears it and opens UpgradeSP.
	 */
	private boolean levelIncreased = false;

	/**
	 * isPaused is set in onPause and cleared by the next onResume or onRestart; isStopped is set
	 * in onStop, by the back key and before opening UpgradeSP. While either is set, a finished
	 * load goes to pendingUI instead of being posted.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the back key; after that, neither the load nor the attack worker posts its
	 * result directly.
	 */
	private boolean avoidUIUpdation = false;
	private int action = 3;
	/**
	 * True from an attack click until the sixth bullet's animation ends; the attack worker holds
	 * its result back while it is set.
	 */
	private boolean isAnimating = false;
	/**
	 * Target name of the clicked entry, shown as the second fighter in the fight animation.
	 */
	private String fighterName = "";

	/**
	 * Written by loadHitlist on the worker thread; it stays null when the request or the parse
	 * fails, which updateUIWithResults reports as a failed load.
	 */
	private List<HitlistItem> hitlist;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;
	/**
	 * Shared by the load and the attack: each shows a new dialog here, and the result runnable
	 * dismisses whichever one is current.
	 */
	private ProgressDialog waitDialog;

	// Timer data:
	private Timer timer;
	/**
	 * Polls every 400 ms while an attack result waits for the animation; it cancels itself after
	 * posting, and onDestroy cancels it too.
	 */
	private Timer waitTimer;
	/**
	 * Both handlers are created during field setup on the main thread, so runnables posted to them
	 * from timer or worker threads run on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler hitlistHandler = new Handler();
	/**
	 * Posted once a second by the timer task, after Methods.updateAllTimers has run on the timer
	 * thread.
	 */
	final Runnable updateTimers = new Runnable() {
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	/**
	 * Shows the loaded hitlist; posted by the load worker, or later by onResume through pendingUI.
	 */
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};

	/**
	 * Shows the attack result; posted by the attack worker or its poll once isAnimating is clear.
	 */
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/** Activity creation overrides ============================================= */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getHitlistScreen());

		// Sizes the background to the resolution kept in Settings.
		findViewById(R.id.BG_Screen_Hitlist).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		// prepareGameScreen must run first, because it looks up the bullet images that
		// prepareAnimationViews then hides.
		prepareGameScreen();

		prepareAnimationViews();

		// Clicks on the animation panel reach onClick but match neither branch there, so they do
		// nothing.
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.AnimationPanel).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
		// The timer starts only after the countdown labels are found, since its first tick runs at
		// once and posts updateCounters, which writes to them.
		startTimer();

		// The stat bar shows GANG_INFO right away, before the hitlist arrives.
		loadAndDisplayUserData();

		// The dialog stays up until updateUIWithResults dismisses it.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_hitlist) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		// loadHitlist blocks on the network, so it runs off the main thread; it only sets hitlist,
		// and the views are touched later on the main thread through hitlistHandler.
		Thread t = new Thread() {
			public void run() {
				loadHitlist();
				// Results are posted only while the screen is still in front. After back, nothing
				// is posted; after pause or stop, they are posted on return.
				if (!avoidUIUpdation && !isPaused && !isStopped) {
					hitlistHandler.post(displayUI);
				} else {
					pendingUI = displayUI;
				}
			}
		};
		t.start();

		try {
			RelativeLayout.LayoutParams hitlistParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// Ads show when Settings.ADS_LEVEL is above the hitlist threshold, and the list then
			// gets a 47-pixel bottom margin; otherwise it gets none. The 22-pixel top margin
			// applies in both cases.
			if (Settings.ADS_LEVEL > AdsConfiguration.getHitlistConfig()) {
				findViewById(R.id.AdMob_Hitlist).setVisibility(View.VISIBLE);
				hitlistParams.setMargins(0, 22, 0, 47);
			} else {
				findViewById(R.id.AdMob_Hitlist).setVisibility(View.GONE);
				hitlistParams.setMargins(0, 22, 0, 0);
			}
			findViewById(R.id.scrollHitlist).setLayoutParams(hitlistParams);
		} catch (Exception e) {
			// Failed to update ads layout.
		}
	}

	/**
	 * Sets fonts on the stat bar and fighter labels, sizes the four stat boxes to the screen
	 * width, and keeps references to the bullet images.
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

		((TextView) findViewById(R.id.labelHitlist))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		((TextView) findViewById(R.id.txtFighter1))
				.setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtFighter2))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		// Energy, health and stamina each get a quarter of the width at 38 pixels high, and the
		// gang box takes what remains. With a width of 481 pixels, the three boxes get 120 each
		// and the gang box gets 481 - 360 = 121.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- (Settings.ScreenSize.WIDTH / 4) * 3, 38));

		imgBullet01 = (ImageView) findViewById(R.id.imgBullet01);
		imgBullet02 = (ImageView) findViewById(R.id.imgBullet02);
		imgBullet03 = (ImageView) findViewById(R.id.imgBullet03);
		imgBullet04 = (ImageView) findViewById(R.id.imgBullet04);
		imgBullet05 = (ImageView) findViewById(R.id.imgBullet05);
		imgBullet06 = (ImageView) findViewById(R.id.imgBullet06);
	}

	/**
	 * Bullets start gone, so that runBulletsAnimation can show them and fade them in.
	 */
	private void prepareAnimationViews() {
		imgBullet01.setVisibility(View.GONE);
		imgBullet02.setVisibility(View.GONE);
		imgBullet03.setVisibility(View.GONE);
		imgBullet04.setVisibility(View.GONE);
		imgBullet05.setVisibility(View.GONE);
		imgBullet06.setVisibility(View.GONE);
	}

	/**
	 * Each call makes a new Timer, so callers first check that the old one was cancelled and set
	 * to null. The task runs on the timer's own thread, so it calls Methods.updateAllTimers there
	 * and only posts the view update.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	/**
	 * Writes cash, current and maximum energy, health and stamina, gang size, level and experience
	 * from GANG_INFO into the stat bar.
	 */
	private void loadAndDisplayUserData() {
		String cash = Methods
				.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		((TextView) findViewById(R.id.txtLevel)).setText("0");
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/"
				+ CoreConstants.GANG_INFO.getMaxStamina());
		((TextView) findViewById(R.id.txtGangSize)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getGangSize()));

		((TextView) findViewById(R.id.txtLevel)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getLevel()));
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The maximum is set before the progress because ProgressBar clamps progress to the
		// current maximum. With an old maximum of 100 and 150 of 300 experience, setting the
		// progress first would show only 100.
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}

	private void updateCounters() {
		// The four strings come in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	/**
	 * Only the current values change each tick; the maxima are written only by
	 * loadAndDisplayUserData.
	 */
	private void updateTimelyStats() {
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(stats[0]));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(stats[1]));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(stats[2]));
	}

	/**
	 * Runs on the load worker. A GWException from the request leaves response empty, so parsing is
	 * skipped and hitlist stays null; a parse exception also leaves it null, and both end in the
	 * load-failed message.
	 */
	private void loadHitlist() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId",
					String.valueOf(CoreConstants.GANG_INFO.getId()));
			response = ConnectionManager.sendRequest("getHitlist.aspx", params);
		} catch (GWException e) {
			// Exception occurred.
		}
		if (!response.equals("")) {
			try {
				hitlist = XMLResponseParser.getHitlist(response);
			} catch (GWException e) {
				// Some response exception happened;
			}
		}
	}

	/**
	 * Runs on the main thread. A null hitlist shows the load-failed text, an empty one shows the
	 * empty-list text, and any other list fills Hitlist_List with a HitlistView of every entry.
	 */
	private void updateUIWithResults() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		updateUserStats();
		String problem = "";

		if (hitlist == null) {
			problem = getString(R.string.msg_load_hitlist_failed);
		} else if (hitlist.size() == 0) {
			problem = getString(R.string.msg_hitlist_empty);
			findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
		} else {
			// onClick expects each entry's attack button to carry id 1010 and its HitlistItem as
			// the view tag.
			HitlistView hitlistView = new HitlistView(this, hitlist);
			((LinearLayout) findViewById(R.id.Hitlist_List)).addView(
					hitlistView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
		if (!problem.equals("")) {
			((TextView) findViewById(R.id.txt_HitlistResult)).setText(problem);
			findViewById(R.id.txt_HitlistResult).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes cash and the current stats after a load or an attack; level and experience are
	 * handled in updateUI.
	 */
	private void updateUserStats() {
		String cash = Methods
				.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(String
				.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	}

	/** Listeners/Event Handlers ======================================================= */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			// The on-screen back button only finishes the screen and sets no flags itself; onStop
			// then sets isStopped.
			finish();
		} else if (v.getId() == 1010) {
			// Attack button of a hitlist entry
			HitlistItem hl = (HitlistItem) v.getTag();
			if (hl != null) {
				Long bountyId = hl.getId();
				fighterName = hl.getTargetName();
				// Set here so that the attack worker holds its result until onAnimationEnd clears
				// it.
				isAnimating = true;
				verifyAndAttack(bountyId);
			}
		}
	}

	/**
	 * The checks run in order, and each later one overwrites the earlier message, so only the last
	 * problem found is shown. Zero stamina together with zero health reports the dead-gang
	 * message, and a target that is already killed reports the killed message over both.
	 */
	private void verifyAndAttack(long bountyId) {
		String problem = "";

		if (CoreConstants.GANG_INFO.getCurrentStamina() == 0) {
			problem = getString(R.string.msg_insufficient_stamina_hl);
		}

		if (CoreConstants.GANG_INFO.getCurrentHealth() == 0) {
			problem = getString(R.string.msg_user_dead_hl);
		}

		// bountyId is compared with the unboxed Long values; the first match is enough to stop.
		for (int d = 0; d < deadList.size(); d++) {
			if (bountyId == deadList.get(d)) {
				problem = getString(R.string.msg_fighter_killed);
				break;
			}
		}

		// Any problem stops the attack with an OK-only dialog, and no request is sent.
		if (!problem.equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(problem)
					.setPositiveButton(getString(R.string.txt_ok), null);
			dialog.show();
		} else {
			prepareAndAttack(bountyId);
		}
	}

	/**
	 * Shows the wait dialog and starts both animations on the main thread, then sends the attack
	 * on a worker.
	 */
	private void prepareAndAttack(final long bountyId) {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.txt_attacking) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		runFightAnimation();
		// The bullets start at 2000, 2400, 2800, 3200, 3600 and 4000 ms and last 500 ms each, so
		// the sixth ends at about 4500 ms and clears isAnimating.
		runBulletsAnimation(true);

		final Thread t = new Thread() {
			public void run() {
				doAttack(bountyId);
				// If the animation has ended and the screen is still in front, the result is shown
				// at once. Otherwise a 400 ms poll waits for isAnimating to clear, posts once, and
				// then cancels itself.
				if (!isAnimating && !avoidUIUpdation && !isPaused && !isStopped) {
					hitlistHandler.post(updateUIStats);
				} else {
					waitTimer = new Timer();
					waitTimer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							// The poll checks only isAnimating, not the pause or stop flags, so it
							// posts as soon as the animation ends.
							if (!isAnimating) {
								hitlistHandler.post(updateUIStats);
								waitTimer.cancel();
								waitTimer = null;
							}
						}
					}, 0, 400);
				}
				// When a timer reads exactly 0 minutes and 0 seconds, the worker sleeps one second
				// before raising that stat's update flag; stamina is handled first, then health.
				if (CoreConstants.Timers.STAMINA_TIMER.get(Calendar.MINUTE) == 0
						&& CoreConstants.Timers.STAMINA_TIMER
								.get(Calendar.SECOND) == 0) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				// Both flags are raised after every attack, whatever its result.
				CoreConstants.STAMINA_UPDATE_REQUIRED = true;

				if (CoreConstants.Timers.HEALTH_TIMER.get(Calendar.MINUTE) == 0
						&& CoreConstants.Timers.HEALTH_TIMER
								.get(Calendar.SECOND) == 0) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				CoreConstants.HEALTH_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}

	/**
	 * Attacks the selected hitlist target.
	 * 
	 * @param bountyId
	 */
	private void doAttack(final long bountyId) {
		// Runs on the attack worker. It sends the bounty id and gang id, and only a reply whose
		// status is "success" changes GANG_INFO.
		String response = "";
		// A failed request or parse leaves no earlier attack's result behind.
		attackResults = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("hitlistId", String.valueOf(bountyId));
			params.put("gangId",
					String.valueOf(CoreConstants.GANG_INFO.getId()));
			response = ConnectionManager.sendRequest("attackToHitlist.aspx",
					params);
		} catch (GWException e) {
			// Exception occurred.
		}
		if (!response.equals("")) {
			try {
				attackResults = XMLResponseParser.getFightAttackResult(
						response, false);
			} catch (GWException e) {
				// Some response exception happened;
			}
			if (attackResults != null
					&& "success".equals(attackResults.get("status"))) {
				updateStats(bountyId);
			}
		}
	}

	/**
	 * Update User Stats.
	 */
	private void updateStats(final long bountyId) {
		// Adds experienceGained to the total experience, copies the death, kill and bounty counts
		// from the reply, then works out the level.
		if (attackResults != null) {
			int experienceGained = Integer.parseInt(attackResults
					.get("experienceGained"));

			CoreConstants.GANG_INFO
					.setExperiencePoints(CoreConstants.GANG_INFO
							.getExperiencePoints() + experienceGained);
			CoreConstants.GANG_INFO.setDeathCount(Integer
					.parseInt(attackResults.get("deathCount")));
			CoreConstants.GANG_INFO.setKillCount(Integer
					.parseInt(attackResults.get("killCount")));
			CoreConstants.GANG_INFO.setBountykills(Integer
					.parseInt(attackResults.get("bountyStatus")));

			int level = Integer.parseInt(attackResults.get("level"));

			// When the level is unchanged, the gain is added to this level's experience and capped
			// at its maximum: 180 of 200 plus 50 gives 230, which is kept at 200. When the level
			// changes, the level, experience, maximum and skill points are all taken straight from
			// the reply.
			if (CoreConstants.GANG_INFO.getLevel() == level) {
				int exp = CoreConstants.GANG_INFO.getLevelExperience()
						+ experienceGained;

				if (exp > CoreConstants.GANG_INFO.getLevelMaxExperience()) {
					exp = CoreConstants.GANG_INFO.getLevelMaxExperience();
				}

				CoreConstants.GANG_INFO.setLevelExperience(exp);
			} else {
				int myExp = Integer.parseInt(attackResults.get("myExperience"));
				int maxExp = Integer
						.parseInt(attackResults.get("maxExperience"));
				int skillPoints = Integer.parseInt(attackResults
						.get("skillPoints"));

				CoreConstants.GANG_INFO.setLevel(level);
				CoreConstants.GANG_INFO.setLevelExperience(myExp);
				CoreConstants.GANG_INFO.setLevelMaxExperience(maxExp);
				CoreConstants.GANG_INFO.setSkillPoints(skillPoints);

				levelIncreased = true;
			}

			// Target status "2" marks the target as killed; its id goes into deadList, and
			// updateUI shows the bounty-won message.
			if (attackResults.get("targetStatus").equals("2")) {
				deadList.add(bountyId);
			}
		}

		Methods.avoidNegativeStats();
	}

	/**
	 * Update UI after Fight.
	 */
	private void updateUI() {
		// Runs on the main thread after the animation. It first hides the bullets and the fight
		// panel, then dismisses the wait dialog and shows either the result or a failure message.
		runBulletsAnimation(false);
		animateBack();
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		updateUserStats();

		// Uses the same success test as doAttack, so the level and experience shown here are the
		// ones that method wrote.
		if (attackResults != null
				&& "success".equals(attackResults.get("status"))) {
			// Update UI:
			try {
				((TextView) findViewById(R.id.txtLevel)).setText(String
						.valueOf(CoreConstants.GANG_INFO.getLevel()));
				// The maximum again goes before the progress, so the new level's experience is not
				// clamped to the old maximum.
				progressBar.setMax(CoreConstants.GANG_INFO
						.getLevelMaxExperience());
				progressBar.setProgress(CoreConstants.GANG_INFO
						.getLevelExperience());
			} catch (Exception e) {
				// Failed to update the UI.
			}
			// The message starts as lost, becomes won when result is "won" in any letter case, and
			// becomes bounty won when the target was killed, which overrides both.
			String successMsg = getString(R.string.msg_attacked_lost);
			if (attackResults.get("result").toLowerCase().equals("won")) {
				successMsg = getString(R.string.msg_attacked_won);
			}

			if (attackResults.get("targetStatus").equals("2")) {
				successMsg = getString(R.string.msg_bounty_won);
			}

			AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(successMsg)
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only a level-up leaves this screen: the timer stops,
									// isStopped keeps the workers from posting, and UpgradeSP
									// opens.
									if (levelIncreased) {
										try {
											levelIncreased = false;
											timer.cancel();
											isStopped = true;
											finish();
											startActivity(new Intent(
													Hitlist.this,
													UpgradeSP.class));
										} catch (Exception e) {
											// Failed to open the skill points screen.
										}
									}
								}
							});
			successDialog.show();

		} else {
			// A failure shows the server's result text when it is present and not empty;
			// otherwise, including when attackResults is null, it shows the generic failure
			// string.
			String message = getString(R.string.msg_action_failure);
			String serverErrorMsg = attackResults != null ? attackResults
					.get("result") : null;
			if (serverErrorMsg != null && !serverErrorMsg.equals("")) {
				message = serverErrorMsg;
			}

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}

	/**
	 * Slides the top bar in from one own width to the left and the bottom bar in from one own
	 * width to the right, both over 400 ms. After 500 ms, it scales AnimText from 1.5 down to 1
	 * over one second.
	 */
	private void runFightAnimation() {
		try {
			findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtFighter1))
					.setText(CoreConstants.GANG_INFO.getName());
			((TextView) findViewById(R.id.txtFighter2)).setText(fighterName);

			((FrameLayout) findViewById(R.id.AnimBarTop))
					.setVisibility(View.VISIBLE);
			Animation animToRight = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			animToRight.setDuration(400);
			// setFillAfter keeps each bar at its final position once its slide ends.
			animToRight.setFillAfter(true);
			animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

			((FrameLayout) findViewById(R.id.AnimBarBottom))
					.setVisibility(View.VISIBLE);
			Animation animToLeft = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			animToLeft.setDuration(400);
			animToLeft.setFillAfter(true);
			animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

			RelativeLayout vsView = (RelativeLayout) findViewById(R.id.AnimText);
			Animation animAppear = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
					184, 23);
			animAppear.setDuration(1000);
			animAppear.setFillAfter(true);
			animAppear.setStartOffset(500);

			findViewById(R.id.AnimBarTop).startAnimation(animToRight);
			findViewById(R.id.AnimBarBottom).startAnimation(animToLeft);
			findViewById(R.id.AnimText).startAnimation(animAppear);

			vsView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// Failed to animate.
		}
	}

	/**
	 * With appear set to true, it shows all six bullets and fades each one from 0 to 1 over 500
	 * ms, 400 ms apart, starting at 2000 ms. With appear set to false, it hides them and gives
	 * each a 200 ms fade from 1 to 0 with no delay.
	 */
	private void runBulletsAnimation(boolean appear) {
		int visibility = View.VISIBLE;
		// AlphaAnimation takes 0 (transparent) to 1 (opaque).
		float startAlpha = 0;
		float endAlpha = 1;
		int duration = 500;

		if (!appear) {
			visibility = View.GONE;
			startAlpha = 1;
			endAlpha = 0;
			duration = 200;
		}

		imgBullet01.setVisibility(visibility);
		imgBullet02.setVisibility(visibility);
		imgBullet03.setVisibility(visibility);
		imgBullet04.setVisibility(visibility);
		imgBullet05.setVisibility(visibility);
		imgBullet06.setVisibility(visibility);
		findViewById(R.id.BulletsPanel).setVisibility(visibility);

		try {
			AlphaAnimation animBullet1 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet1.setDuration(duration);
			animBullet1.setFillAfter(appear);
			if (appear) {
				animBullet1.setStartOffset(2000);
			}
			imgBullet01.setAnimation(animBullet1);

			AlphaAnimation animBullet2 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet2.setDuration(duration);
			animBullet2.setFillAfter(true);
			if (appear) {
				animBullet2.setStartOffset(2400);
			}
			imgBullet02.setAnimation(animBullet2);
			AlphaAnimation animBullet3 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet3.setDuration(duration);
			animBullet3.setFillAfter(true);
			if (appear) {
				animBullet3.setStartOffset(2800);
			}
			imgBullet03.setAnimation(animBullet3);
			AlphaAnimation animBullet4 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet4.setDuration(duration);
			animBullet4.setFillAfter(true);
			if (appear) {
				animBullet4.setStartOffset(3200);
			}
			imgBullet04.setAnimation(animBullet4);
			AlphaAnimation animBullet5 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet5.setDuration(duration);
			animBullet5.setFillAfter(true);
			if (appear) {
				animBullet5.setStartOffset(3600);
			}
			imgBullet05.setAnimation(animBullet5);
			AlphaAnimation animBullet6 = new AlphaAnimation(startAlpha,
					endAlpha);
			animBullet6.setDuration(duration);
			animBullet6.setFillAfter(true);
			if (appear) {
				animBullet6.setStartOffset(4000);
			}
			imgBullet06.setAnimation(animBullet6);

			// Only the sixth bullet gets the listener, and when appearing it is the last to end.
			// The hiding call attaches it as well, and onAnimationEnd then finds isAnimating
			// already clear.
			animBullet6.setAnimationListener(this);
		} catch (Exception e) {
			// Failed to animate.
		}
	}

	/**
	 * Starts 200 ms slides that move the bars back out and a 50 ms scale of AnimText from 1.0 to
	 * 1.1, then sets the bars, the text and the panel to GONE straight away.
	 */
	private void animateBack() {
		Animation animToLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animToLeft.setDuration(200);
		animToLeft.setFillAfter(true);
		animToLeft.setInterpolator(new AccelerateInterpolator(0.5f));

		Animation animToRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animToRight.setDuration(200);
		animToRight.setFillAfter(true);
		animToRight.setInterpolator(new AccelerateInterpolator(0.5f));

		Animation animDisappear = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				184, 23);
		animDisappear.setDuration(50);
		animDisappear.setFillAfter(false);

		findViewById(R.id.AnimText).startAnimation(animDisappear);
		findViewById(R.id.AnimBarTop).startAnimation(animToLeft);
		findViewById(R.id.AnimBarBottom).startAnimation(animToRight);
		findViewById(R.id.AnimBarTop).setVisibility(View.GONE);
		findViewById(R.id.AnimBarBottom).setVisibility(View.GONE);
		findViewById(R.id.AnimText).setVisibility(View.GONE);
		findViewById(R.id.AnimationPanel).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing isAnimating lets the attack worker, or its 400 ms poll, post updateUI.
		if (isAnimating) {
			isAnimating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/** Misc. Overrides and methods for complying to Activity life cycle. ============== */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back also sets avoidUIUpdation and isStopped, so running workers skip posting to the
			// closing screen. A held or repeated key finds the timer already cancelled.
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		// The key is still passed to super.onKeyDown after finish().
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The timer stops while the screen is away, and isPaused makes a finished load wait in
		// pendingUI.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The timer restarts only when onPause cancelled it and onRestart has not already
		// restarted it; the stat bar is then redrawn from GANG_INFO.
		if (isPaused) {
			if (timer == null) {
				startTimer();
				loadAndDisplayUserData();
				isPaused = false;
			}
		}
		// A result that came while the screen was away is shown now.
		if (pendingUI != null) {
			hitlistHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// isStopped, like isPaused, makes a finished load wait in pendingUI.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// onRestart runs before onStart and onResume, so after a stop the timer restarts here and
		// both flags are cleared.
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

	@Override
	public void onDestroy() {
		// An attack's wait for the animation ends with the screen.
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		super.onDestroy();
	}
}
