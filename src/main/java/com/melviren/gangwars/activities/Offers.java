/*
 * Shows the offers screen: a header with the gang's cash, level, experience, energy, health and
 * stamina, refreshed every second, above a list of offers fetched from a server on a background
 * thread. onCreate fills the header, starts a java.util.Timer whose task advances the shared
 * timers in Methods and posts updateTimers to the UI thread, then loads the offers and posts
 * displayUI. Tapping an offer sends a request on another thread and posts postAvailOffer, which
 * either opens the offer's market URL or shows a failure dialog. The lifecycle callbacks set
 * isPaused, isStopped and avoidUIUpdation, and the worker threads read them to decide whether to
 * post a result at once or keep it in pendingUI for onResume.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.OffersView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Offers extends Activity implements View.OnClickListener {
	private ProgressDialog waitDialog;
	private List<OfferInfo> offersList = null;
	private ProgressBar progressBar;
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	private OfferInfo selectedOffer;
	private Timer timer;
	/**
	 * Result of the last avail request: the worker thread writes it in availOffer, and updateUI
	 * reads it on the UI thread after postAvailOffer runs.
	 */
	private boolean offerAvailed = false;

	// True while the activity is paused
	private boolean isPaused = false;
	/**
	 * Set by onStop and by the Back key and cleared by onRestart; while it is set, worker threads
	 * hold their result instead of posting it.
	 */
	private boolean isStopped = false;
	// Happens when thread is still running when Activity is about to exit
	private boolean avoidUIUpdation = false;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;
	
	/**
	 * Both handlers are built along with the activity, on the thread that creates it, so runnables
	 * posted from the timer and worker threads run on that thread, where views may be touched.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler offersHandler = new Handler();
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
	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();

		}
	};
	
	final Runnable postAvailOffer = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIManager.getUserInterface().getOffersScreen());
		findViewById(R.id.BG_Screen_Offers).setLayoutParams(
				Settings.SCREEN_RESOLUTION);
		// Must come after setContentView, because prepareGameScreen looks up views in that layout.
		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);

		txtCashTime = ((TextView) findViewById(R.id.txtCashTime));
		txtEnergyTime = ((TextView) findViewById(R.id.txtEnergyTime));
		txtHealthTime = ((TextView) findViewById(R.id.txtHealthTime));
		txtStaminaTime = ((TextView) findViewById(R.id.txtStaminaTime));

		// The timer starts with zero delay, but its first posted update cannot run until onCreate
		// returns, so the header filled just below is always in place first.
		startTimer();
		loadAndDisplayUserData();

		// The dialog stays up until updateUIWithResults dismisses it.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_offers) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		final Thread t = new Thread() {
			public void run() {
				loadOffers();
				
				// The result is only posted while the activity is neither paused, stopped nor
				// exiting through Back; after a pause or stop, it is posted on return.
				if(!avoidUIUpdation && !isPaused && !isStopped)
					offersHandler.post(displayUI);
				else
					pendingUI = displayUI;
			}
		};
		t.start();
	}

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
		((TextView) findViewById(R.id.labelOffers))
				.setTypeface(CoreConstants.Typefaces.BOLD);

		// Stat box widths: a quarter of the screen each, the gang box takes the rest
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH / 4,
						38));
		// With WIDTH 481, each of the three boxes gets 481/4 = 120 pixels and the gang box gets
		// 481 - 360 = 121, so the rounding leftover goes to the gang box and the four boxes fill
		// the width exactly.
		findViewById(R.id.GangBox).setLayoutParams(
				new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH
						- ((Settings.ScreenSize.WIDTH / 4) * 3), 38));
	}

	/**
	 * A new Timer is built on each call because a cancelled java.util.Timer cannot schedule tasks
	 * again; callers cancel the old one and null the field first.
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

	private void loadAndDisplayUserData() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());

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
		((TextView) findViewById(R.id.txtLevel)).setText(""
				+ CoreConstants.GANG_INFO.getLevel());

		progressBar = ((ProgressBar) findViewById(R.id.levelProgress));
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}

	private void updateCounters() {
		// The array holds the countdown texts in the order cash, energy, health, stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Indices 0 to 2 hold the current energy, health and stamina.
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth)).setText("" + stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + stats[2]);
	}

	/**
	 * Runs on the worker thread. A GWException from the request leaves the response empty, and one
	 * from the parser leaves offersList null, so failures are not raised here but later shown by
	 * updateUIWithResults as the load-failed message.
	 */
	private void loadOffers() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneId", Constants.DEVICE_IDENTIFIER);
			params.put("applicationID", "5");
			response = ConnectionManager.sendRequest("https://203.0.113.10:8443/cps/client/GetOffers.action", "", params);
		} catch (GWException e) {
		}
		if (!response.equals("")) {
			try {
				offersList = XMLResponseParser.getOffersList(response);
			} catch (GWException e) {
			}
		}
	}

	private void updateUIWithResults() {
		if(this.waitDialog != null)
			this.waitDialog.dismiss();

		// The problem string stays empty only when the list loaded with at least one offer: a null
		// list gives the load-failed text and an empty list gives the no-offers text.
		String problem = "";
		if (offersList == null)
			problem = getString(R.string.msg_load_offers_failed);
		else if (offersList.size() == 0)
			problem = getString(R.string.msg_no_offers_avail);
		
		if (!problem.equals("")) {
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title)).setMessage(
							problem).setPositiveButton(
							getString(R.string.txt_ok), null);
			failureDialog.show();
		} else {
			// The view is added only on success, so a failed load leaves the list area empty
			// behind the dialog.
			OffersView offersView = new OffersView(this, offersList);
			((LinearLayout) findViewById(R.id.Offers_List)).addView(offersView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		// Offer entries in the list
		case 1400:
			// The tag is cast to OfferInfo, so any view clicked with this id must carry its offer
			// as the tag.
			OfferInfo offer = (OfferInfo)v.getTag();
			prepareAndAvailOffer(offer);
			break;
		}
	}

	private void prepareAndAvailOffer(final OfferInfo offer) {
		// Reset before the request so a success from an earlier offer cannot carry over if this
		// request fails.
		offerAvailed = false;
		// Kept for updateUI, which reads the market URL after the worker thread has finished.
		selectedOffer = offer;
		
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog.setMessage(getString(R.string.msg_avail_offer) + "...");
		this.waitDialog.setIndeterminate(true);
		this.waitDialog.show();

		final Thread t = new Thread() {
			public void run() {
				// Blocks this worker thread until the request returns; offerAvailed is set before
				// the result is posted or held.
				availOffer(offer.getId());
				
				
				// Same guard as the offers load: no dialog or navigation is attempted while the
				// activity is out of the foreground.
				if(!avoidUIUpdation && !isPaused && !isStopped)
					offersHandler.post(postAvailOffer);
				else
					pendingUI = postAvailOffer;
				
				// Wait a second when the energy timer reads 0:00
				if(CoreConstants.Timers.ENERGY_TIMER.get(Calendar.MINUTE)==0 && CoreConstants.Timers.ENERGY_TIMER.get(Calendar.SECOND)==0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						
					}
				}
				// Set on the worker thread after the optional one-second wait, so it is raised at
				// least a second later whenever the energy timer read 0:00.
				CoreConstants.ENERGY_UPDATE_REQUIRED = true;
			}
		};
		t.start();
	}

	/**
	 * A GWException or a response without "true" leaves offerAvailed false, and updateUI then
	 * shows the failure dialog.
	 */
	private void availOffer(long offerId) {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("applicationID", "5");
			params.put("plateformID", "1");
			params.put("deviceID", Constants.DEVICE_IDENTIFIER); //device UID 
			params.put("versionID", "5");
			params.put("offerID", offerId + "");
			response = ConnectionManager.sendRequest("https://203.0.113.10:8443/cps/client/GoToOffer.action", "", params);
		} catch (GWException e) {
		}
		//Response contains "true" if the offer was availed successfully
		if (response.contains("true"))
			offerAvailed = true;
	}
	
	private void updateUI(){
		if(this.waitDialog != null)
			this.waitDialog.dismiss();
		
		// The wait dialog is dismissed before either branch, so no path leaves it showing.
		if(offerAvailed)
		{
			//Open the offer's market URL
			try{
				// On success the URL is opened and the activity finishes. Any exception from
				// parsing or starting the intent is swallowed, leaving the screen open with no
				// message.
				Intent browser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(selectedOffer.getMarketUrl()));
				startActivity(browser);
				finish();
			}
			catch(Exception e)
			{
				
			}
		}else
		{
			// The button text is the literal "OK" rather than the txt_ok string that the
			// load-failure dialog uses.
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title)).setMessage(
					getString(R.string.msg_avail_offer_failed)).setPositiveButton(
					"OK", null);
			failureDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the timer and sets isStopped and avoidUIUpdation; nothing clears
		// avoidUIUpdation, so threads that finish afterwards store their result in pendingUI
		// instead of posting it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A held or repeated key finds the timer already cancelled.
			if (timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			//Enable avoidUIUpdation - if thread has not completed
			avoidUIUpdation = true;
			finish();
		}
		// The key is still passed to super for default handling, whether or not it was Back.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Nulling the field after cancel lets onResume and onRestart tell that a new timer is
		// needed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts only after a pause whose timer is gone and refills the header from
		// CoreConstants.GANG_INFO, since the screen was not updated while away.
		if (isPaused && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		// A result that came while the screen was away is shown now.
		if (pendingUI != null) {
			// A single slot holds the result, so a newer held result replaces an older one and
			// only the latest is shown.
			offersHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// The same cancel-and-null as onPause; when onPause has already run, the field is null and
		// this step is skipped.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		// onRestart runs before onResume on a return from stop, so it restarts the timer here, and
		// onResume then finds it running and does not start a second one.
		if (isStopped && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isStopped = false;
			// onResume then finds the timer running and would leave isPaused set.
			isPaused = false;
		}
		super.onRestart();
	}
}
