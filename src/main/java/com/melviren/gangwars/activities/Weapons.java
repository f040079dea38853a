/*
 * Runs a gang's weapons, armor and vehicles screen. A header of cash, energy, health, stamina and
 * level is refreshed each second by a Timer, and the item list is loaded from the server on a
 * background thread. Tapping an item opens ItemDialog; a returned buy or sell is checked against
 * local cash, income or owned count, then sent on a second worker thread, and on success the
 * item's count in the shared CoreConstants data is changed. Worker results reach the screen
 * through weaponsHandler only while the lifecycle flags show the screen active; otherwise they
 * wait in pendingUI until onResume.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.WeaponsView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Settings.ScreenSize;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Weapons extends Activity implements View.OnClickListener {

	/**
	 * Written by loadWeapons on the worker thread and read by updateUIWithResults on the UI
	 * thread; an empty value is the only case that builds the list.
	 */
	private String errorMsg = "";
	/**
	 * Only the exact value "success" counts as a completed trade; tradeWeapon resets it to empty
	 * at the start of each trade, so a network or parse failure leaves it empty.
	 */
	private String tradeResult = "";
	/**
	 * Action of the last trade that passed local checks (1 buy, 2 sell); updateUI reads it to word
	 * the failure message.
	 */
	private int action;
	private ProgressDialog waitDialog;

	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	private Timer timer;
	/**
	 * Item of the latest trade, set before the worker starts so the argument-less updateUIStats
	 * Runnable can pass it to updateUI.
	 */
	private WeaponInfo weaponForUIUpdation = null;
	private boolean isPaused = false;
	private boolean isStopped = false;
	/**
	 * Set only by the Back key, unlike isPaused and isStopped, which onResume and onRestart clear
	 * again.
	 */
	private boolean avoidUIUpdation = false;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;

	/**
	 * Both handlers are built while the activity is constructed on the main thread, so posted
	 * Runnables run where views may be touched.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler weaponsHandler = new Handler();
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from UIManager, so every view id looked up below must exist in that
		// layout.
		setContentView(UIManager.getUserInterface().getWeaponsScreen());

		findViewById(R.id.BG_Screen_Weapons).setLayoutParams(
				Settings.SCREEN_RESOLUTION);

		prepareGameScreen();
		findViewById(R.id.btnBack).setOnClickListener(this);

		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		// The header timer starts before the list load, so stats tick while the wait dialog is
		// shown.
		startTimer();
		loadAndDisplayUserData();

		// This dialog is dismissed by updateUIWithResults once the load finishes, successful or
		// not.
		this.waitDialog = new ProgressDialog(this);
		this.waitDialog
				.setMessage(getString(R.string.msg_load_weapons) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				loadWeapons();
				// Results are posted only while the screen is neither paused, stopped nor left
				// with Back. After a pause or stop they are posted on return; after Back the
				// loaded list stays in CoreConstants.WEAPONS and nothing is drawn.
				if (avoidUIUpdation == false && isPaused == false
						&& isStopped == false) {
					weaponsHandler.post(displayUI);
				} else {
					pendingUI = displayUI;
				}
			}
		};
		t.start();
	}

	private void prepareGameScreen() {
		((TextView) findViewById(R.id.txtCash)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCashTime)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelExperience)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelLevel)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtLevel)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentHealth)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtCurrentStamina)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtGangSize)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxEnergy)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxHealth)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtMaxStamina)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang)).setTypeface(Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelWeapons)).setTypeface(Typefaces.BOLD);
		((TextView) findViewById(R.id.txtWeaponsExtraInfo)).setTypeface(Typefaces.REGULAR);

		
		// Each of the three stat boxes gets a quarter of the screen width at height 38; the gang
		// box takes the rest. With WIDTH 482, 482/4 is 120, 120*3 is 360, so the gang box gets 122
		// and the integer-division leftover lands there.
		findViewById(R.id.EnergyBox).setLayoutParams(
				new LayoutParams(ScreenSize.WIDTH/4, 38));
		findViewById(R.id.HealthBox).setLayoutParams(
				new LayoutParams(ScreenSize.WIDTH/4, 38));
		findViewById(R.id.StaminaBox).setLayoutParams(
				new LayoutParams(ScreenSize.WIDTH/4, 38));
		findViewById(R.id.GangBox).setLayoutParams(
				new LayoutParams(ScreenSize.WIDTH - (ScreenSize.WIDTH/4*3), 38));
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

		// The bar spans the experience of the current level only: max is that level's maximum and
		// progress the experience earned within it.
		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}

	/**
	 * Each call makes a new Timer; onResume and onRestart call it only when timer is null, so two
	 * timers never run at once from those paths.
	 */
	private void startTimer() {
		timer = new Timer();
		// The task runs at once and then every 1000 ms on the Timer thread; it advances the timers
		// there and posts the view changes, since views may only be changed on the main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}

	final Runnable updateTimers = new Runnable() {
		@Override
		public void run() {
			updateCounters();
			updateTimelyStats();
		}
	};

	private void updateCounters() {
		// Index 0 is the cash countdown, then energy, health and stamina, in the order the four
		// text views are filled.
		String[] values = Methods.updateCounters();

		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}

	private void updateTimelyStats() {
		// Index 0 is energy, 1 health, 2 stamina; only the current values change, the maximums
		// stay as loaded.
		int[] stats = Methods.updateTimelyStats();

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText("" + stats[0]);
		((TextView) findViewById(R.id.txtCurrentHealth)).setText("" + stats[1]);
		((TextView) findViewById(R.id.txtCurrentStamina)).setText("" + stats[2]);
	}

	private void loadWeapons() {
		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Type "1" is sent with the gang id for every load of this screen.
			params.put("gangId", "" + CoreConstants.GANG_INFO.getId());
			params.put("type", "1");
			response = ConnectionManager.sendRequest("getWeaponsList.aspx",
					params);
		} catch (GWException e) {
			// If the request throws, response stays empty so the parse below is skipped and this
			// message remains, which later shows the failure alert.
			errorMsg = getString(R.string.msg_load_weapons_unable);
		}

		if (!response.equals("")) {
			try {
				// The parser's return value becomes the error text, so a successful parse must
				// return an empty string for the list to be drawn.
				errorMsg = XMLResponseParser.getWeaponsList(response);
			} catch (GWException e) {
				errorMsg = getString(R.string.msg_load_weapons_unable);
			}
		}
	}

	final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults();
		}
	};

	private void updateUIWithResults() {
		if (waitDialog != null)
			waitDialog.dismiss();

		updateUserStats();

		// The alert shows a fixed failure message rather than errorMsg itself, and its OK button
		// closes the screen.
		if (errorMsg.equals("")) {
			WeaponsView weaponsUI = new WeaponsView(this);
			((LinearLayout) findViewById(R.id.Weapons_List)).addView(weaponsUI, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_load_weapons_failed))
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Weapons.this.finish();
								}
							});
			b.show();
		}
	}

	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
				.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentEnergy());
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentHealth());
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""
				+ CoreConstants.GANG_INFO.getCurrentStamina());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack)
			finish();
		else if (v.getId() >= 1000) {
			// Each item box is a LinearLayout whose second child is the item image; its drawable
			// is kept in Constants.ITEM_IMAGE for the dialog to show.
			LinearLayout weaponBox = (LinearLayout) v;
			ImageView imgView = (ImageView) weaponBox.getChildAt(1);
			Constants.ITEM_IMAGE = imgView.getBackground();

			// weapon box ids are 1000 + category id
			int weaponCategoryId = (v.getId() - 1000);
			List<WeaponInfo> weaponsList;
			
			// Box id 1002 gives category 2 and so the "armor" list; any other category gets an
			// empty list, no item is found and no dialog opens.
			switch (weaponCategoryId) {
			case 1:
				weaponsList = CoreConstants.WEAPONS.get("weapons");
				break;
			case 2:
				weaponsList = CoreConstants.WEAPONS.get("armor");
				break;
			case 3:
				weaponsList = CoreConstants.WEAPONS.get("vehicles");
				break;
			default:
				weaponsList = new ArrayList<WeaponInfo>();
				break;
			}
			// The box tag holds the item id as text; it is matched against ids within the chosen
			// category only.
			long weaponId = Long.parseLong(v.getTag().toString());
			WeaponInfo weapon = null;
			for (int i = 0; i < weaponsList.size(); i++) {
				if (weaponsList.get(i).getId() == weaponId) {
					weapon = weaponsList.get(i);
					break;
				}
			}

			if (weapon != null) {
				Intent weaponDialog = new Intent(Weapons.this, ItemDialog.class);
				weaponDialog.putExtra("itemId", weapon.getId());
				weaponDialog.putExtra("itemName", weapon.getName());
				weaponDialog.putExtra("typeId", weaponCategoryId);
				weaponDialog.putExtra("builtOn", "");
				weaponDialog.putExtra("upkeep", Methods
						.getFormattedCash(weapon.getUpkeepAmount()));
				// Request code 1801 is the only one onActivityResult acts on.
				startActivityForResult(weaponDialog, 1801);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog or another request code is ignored, so no trade happens.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1801) {
			Bundle b = data.getExtras();
			// An action of 0 means the dialog chose no trade; the category, count and item id are
			// read back from the dialog's result.
			int action = b.getInt("action");

			if (action != 0) {
				List<WeaponInfo> weaponsList;
				
				switch (b.getInt("typeId")) {
				case 1:
					weaponsList = CoreConstants.WEAPONS.get("weapons");
					break;
				case 2:
					weaponsList = CoreConstants.WEAPONS.get("armor");
					break;
				case 3:
					weaponsList = CoreConstants.WEAPONS.get("vehicles");
					break;
				default:
					weaponsList = new ArrayList<WeaponInfo>();
					break;
				}
				
				int weaponCount = b.getInt("count");
				long weaponId = b.getLong("itemId");
				WeaponInfo weapon = null;
				for (int i = 0; i < weaponsList.size(); i++) {
					if (weaponsList.get(i).getId() == weaponId) {
						weapon = weaponsList.get(i);
						break;
					}
				}

				// 1 = buy, 2 = sell
				if (action == 1 || action == 2) {
					verifyWeaponTrade(weapon, weaponCount, action);
				}
			}
		}
	}

	private void verifyWeaponTrade(WeaponInfo weapon, int weaponCount,
			int action) {
		boolean success = true;

		if (action == 1) {
			String problem = "";
			// Buying fails on cash first and only then on income. With income 500, current upkeep
			// 450 and item upkeep 20 for 3 items, total upkeep is 510, 500 - 510 is negative, and
			// the message shows the added 60.
			double totalCost = (weapon.getBuyingAmount() * weaponCount);
			double totalUpkeep = CoreConstants.GANG_INFO.getUpkeep()
					+ (weapon.getUpkeepAmount() * weaponCount);

			if (CoreConstants.GANG_INFO.getCashInHand() < totalCost) {
				problem = getString(R.string.msg_insufficient_cash_weapons);
			} else if ((CoreConstants.GANG_INFO.getIncome() - totalUpkeep) < 0) {
				problem = getString(R.string.msg_insufficient_income, Methods
						.getFormattedCash(weapon.getUpkeepAmount()
								* weaponCount));
			}

			if (!problem.equals("")) {
				success = false;

				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(problem)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			}
		} else {
			// Selling more than owned is refused; owning none gives its own message, otherwise the
			// message shows the owned count and name.
			if ((weapon.getCount() < weaponCount)) {
				success = false;
				String msg;

				if (weapon.getCount() == 0) {
					msg = getString(R.string.msg_not_own_weapons);
				} else {
					msg = getString(R.string.msg_cant_sell_weapons, weapon
							.getCount(), weapon.getName());
				}

				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(msg)
						.setPositiveButton(getString(R.string.txt_ok), null)
						.show();
			}
		}

		// Only checks that pass store the action and reach the server; a refused trade shows only
		// its alert.
		if (success == true) {
			this.action = action;
			prepareAndTradeWeapon(weapon, weaponCount, action);
		}
	}

	private void prepareAndTradeWeapon(final WeaponInfo weapon,
			final int weaponCount, final int action) {
		// The wait text reads as buying or selling followed by the weapons word.
		String actionText = (action == 1) ? getString(R.string.txt_buying)
				: getString(R.string.txt_selling);

		this.waitDialog = new ProgressDialog(Weapons.this);
		waitDialog.setMessage(actionText + " " + getString(R.string.txt_weapons)
				+ "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		// Set before the thread starts so updateUIStats never reads the item of an earlier trade.
		weaponForUIUpdation = weapon;

		Thread t = new Thread() {
			public void run() {
				tradeWeapon(weapon, weaponCount, action);
				if (avoidUIUpdation == false && isPaused == false
						&& isStopped == false) {
					weaponsHandler.post(updateUIStats);
				} else {
					pendingUI = updateUIStats;
				}
			}
		};
		t.start();
	}

	private void tradeWeapon(final WeaponInfo weapon, final int weaponCount,
			final int action) {
		tradeResult = "";

		String response = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", ""
					+ CoreConstants.GANG_INFO.getId());
			params.put("itemId", ""
					+ weapon.getId());
			params.put("count", ""
					+ weaponCount);

			String actionName;
			// Action 1 sends to the purchase endpoint; any other action, here only 2, sends to the
			// sell endpoint with the same parameters.
			if (action == 1) {
				actionName = "purchaseWeapons.aspx";
			} else {
				actionName = "sellWeapons.aspx";
			}

			response = ConnectionManager.sendRequest(actionName, params);
		} catch (GWException e) {
		}

		if (!response.equals("")) {
			try {
				tradeResult = XMLResponseParser.getWeaponTradeResult(response);
			} catch (GWException e) {
			}
		}

		// Local counts change only after the server confirms, and this runs on the worker thread
		// before the UI is told.
		if (tradeResult.equals("success")) {
			updateStats(weapon, weaponCount, action);
		}
	}

	private void updateStats(WeaponInfo weapon, int weaponCount, int action) {
		if (action == 1) {
			weapon.addToCount(weaponCount);
		} else {
			// Selling adds a negative count: owning 5 and selling 2 calls addToCount(-2), leaving
			// 3.
			weapon.addToCount(weaponCount * -1);
		}

		// Stats are passed through Methods.avoidNegativeStats after every count change.
		Methods.avoidNegativeStats();
	}

	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI(weaponForUIUpdation);
		}
	};

	private void updateUI(final WeaponInfo weapon) {
		if (waitDialog != null)
			waitDialog.dismiss();

		updateUserStats();
		String actionText;

		if (!tradeResult.equals("success")) {
			if (action == 1) {
				actionText = getString(R.string.txt_buy);
			} else {
				actionText = getString(R.string.txt_sell);
			}

			// The action word fills both placeholders of the failure message.
			String message = getString(R.string.msg_unable_weapon, actionText, actionText);

			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
					.setTitle("GangWars").setMessage(message).setPositiveButton(
							getString(R.string.txt_ok), null);
			failureDialog.show();
		} else {

			// weapon count views have ids 1050 + weapon id
			((TextView) findViewById((int) (1050L + weapon
					.getId()))).setText("" + weapon.getCount());

			String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO
					.getCashInHand());
			((TextView) findViewById(R.id.txtCash)).setText(cash);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flags set here stop pending worker threads from posting UI updates after finish.
			// A held or repeated key finds the timer already cancelled.
			if (timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}

		// Returning the base result keeps the default Back handling after the cleanup above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The Timer keeps its own thread, so it is cancelled whenever the screen leaves the
		// foreground.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// While set, worker threads park their result in pendingUI instead of posting it.
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The timer restarts only after a pause, and the header is reloaded from GANG_INFO since
		// it stopped updating while away.
		if (isPaused == true && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		// A result that came while the screen was away is shown now.
		if (pendingUI != null) {
			// The Runnable is posted rather than run here, and cleared so a later resume does not
			// show the same result twice.
			weaponsHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Like isPaused, this makes worker threads park their result until the screen returns.
		isStopped = true;
		super.onStop();
	}

	@Override
	public void onRestart() {
		if (isStopped == true && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isStopped = false;
			// onResume then finds the timer running and would leave isPaused set.
			isPaused = false;
		}
		super.onRestart();
	}
}
