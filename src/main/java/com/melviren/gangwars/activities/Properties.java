package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.PropertiesView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.CoreConstants.Typefaces;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Properties extends Activity implements View.OnClickListener {
		private TextView txtCashTime, txtEnergyTime,
						txtHealthTime, txtStaminaTime;
	
	private String responseMsg = "";
	private ProgressBar progressBar;
	
	private ProgressDialog waitDialog;
	private String tradeResult = "";
	private PropertyInfo propertyForUIUpdation = null;
	private Timer timer;
	
	private boolean isPaused = false, isStopped = false, avoidUIUpdation = false;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;
	/**
	 * Both handlers are created on the UI thread with the activity, so runnables posted from the
	 * Timer and worker threads run there and may touch views.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler propertiesHandler = new Handler();
	private int action;
	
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
	
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI(propertyForUIUpdation);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getUserInterface().getPropertiesScreen());
        
        findViewById(R.id.BG_Screen_Properties).setLayoutParams(Settings.SCREEN_RESOLUTION);
                
        prepareGameScreen();
                
        findViewById(R.id.btnBack).setOnClickListener(this);
        
        txtCashTime = (TextView)findViewById(R.id.txtCashTime);
        txtEnergyTime = (TextView)findViewById(R.id.txtEnergyTime);
        txtHealthTime = (TextView)findViewById(R.id.txtHealthTime);
        txtStaminaTime = (TextView)findViewById(R.id.txtStaminaTime);
        
        startTimer();
        
        loadAndDisplayUserData();
        
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage (getString(R.string.msg_load_properties) + "...");
        waitDialog.setIndeterminate (true);
        waitDialog.show ();
        
		 // The network call must stay off the UI thread. The result is posted back only while the
		 // activity is neither paused, stopped nor leaving through Back; after a pause or stop it
		 // is posted on return, and after Back it is dropped.
		 Thread t = new Thread() {
				public void run () {
				  loadProperties();
				  if(!avoidUIUpdation && !isPaused && !isStopped) {
					  propertiesHandler.post (displayUI);
				  } else {
					  pendingUI = displayUI;
				  }
				}
		 };
		 t.start ();
		
	}
	
	/** Set the typefaces and prepare layout for the Game screen */
	private void prepareGameScreen() {
		((TextView)findViewById(R.id.txtCash)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCashTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.labelExperience)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.labelLevel)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtLevel)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtGangSize)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtHealthTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(Typefaces.REGULAR);
        ((TextView)findViewById(R.id.labelProperties)).setTypeface(Typefaces.BOLD);
        ((TextView)findViewById(R.id.labelGang)).setTypeface(Typefaces.REGULAR);

        //Layout adjustments
       findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
       findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
       findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
       // The gang box takes the remainder so the four boxes fill the width exactly: WIDTH 482
       // gives 120 for each of the three boxes and 482 - 360 = 122 for the gang box.
       findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH/4)*3)), 38));
       
	}

	/** Start the timer and get the different updated counters */
	private void startTimer() {
		// A cancelled Timer cannot schedule new tasks, so each start builds a fresh one; onPause
		// and onStop null it so onResume and onRestart know to recreate it.
		timer = new Timer();  
		 // First tick runs at once, then every 1000 ms. The tick runs on the Timer thread, so only
		 // the counter math happens here and the views are updated through the handler.
		 timer.scheduleAtFixedRate( new TimerTask() {  
		    public void run() {     
		    	Methods.updateAllTimers();  
		    	timerViewsHandler.post(updateTimers);
		    }  
		 }, 0, 1000);
	}

	/** Loads the user's available energy, health, stamina etc. and displays it in the
	 * appropriate counters */
	private void loadAndDisplayUserData() {
		// Set the user's cash
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		// Set the other stats
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy()+"");
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth()+"");
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina()+"");
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
		((TextView)findViewById(R.id.txtGangSize)).setText(CoreConstants.GANG_INFO.getGangSize()+"");
		((TextView)findViewById(R.id.txtLevel)).setText(CoreConstants.GANG_INFO.getLevel()+"");

		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		// The bar spans the current level's experience range.
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}
	
	/** Updates all the counters related to displaying and updating the various times
	 * Example: txtCashTime, txtEnergyTime etc. */
	private void updateCounters() {
		  // Indices 0 to 3 are the cash, energy, health and stamina countdown texts.
		  String[] values = Methods.updateCounters();
		  txtCashTime.setText(values[0]);
		  txtEnergyTime.setText(values[1]);
		  txtHealthTime.setText(values[2]);
		  txtStaminaTime.setText(values[3]);
	}
	
	/** Update the timely stats like the user's energy, health, stamina etc. */
	private void updateTimelyStats() {
		  // Indices 0 to 2 are current energy, health and stamina.
		  int[] stats = Methods.updateTimelyStats();
		  ((TextView)findViewById(R.id.txtCurrentEnergy)).setText(stats[0]+"");
		  ((TextView)findViewById(R.id.txtCurrentHealth)).setText(stats[1]+"");
		  ((TextView)findViewById(R.id.txtCurrentStamina)).setText(stats[2]+"");
	}
	
	/** Loads the details of all the properties along with building information */
	private void loadProperties() {
		// Execute web service and parse the response
		String response ="";
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId()+"");
			response = ConnectionManager.sendRequest("getPropertyInfo.aspx", params);
		} catch (GWException ex) {
			responseMsg = ex.getCustomMessage();
		}
		
		
		// An empty response means the request threw, and responseMsg already holds its message.
		// Any value other than "success" leads to the failure dialog.
		if(!response.equals("")) {
			try {
				responseMsg = XMLResponseParser.getPropertiesList(response);
			} catch (GWException ex) {
				responseMsg = ex.getCustomMessage();
			}
		}
		
	}

	/** Updates the UI with the loaded results */
	private void updateUIWithResults() {
		// The dialog is dismissed first so the error alert is not hidden behind it.
		if(waitDialog != null)
			waitDialog.dismiss();
		updateUserStats();
		if(responseMsg.equals("success")) {
			 // Display all properties - including specifically built properties
			 PropertiesView props = new PropertiesView(this);
			 ((LinearLayout)findViewById(R.id.Properties_List)).addView(props, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			 AlertDialog.Builder b = new AlertDialog.Builder(this)
			 .setTitle(getString(R.string.dialog_title))
			 .setMessage(getString(R.string.msg_load_properties_failed))
			 .setPositiveButton(getString(R.string.txt_ok), null);
			b.show();
		}			
	}
	
	/** Updates the user stats */
	private void updateUserStats() {
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(CoreConstants.GANG_INFO.getCurrentEnergy()+"");
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(CoreConstants.GANG_INFO.getCurrentHealth()+"");
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(CoreConstants.GANG_INFO.getCurrentStamina()+"");
	}


	public void onClick(View v) {
		if(v.getId() == R.id.btnBack) {
			finish();
		} else if(v.getId() == 499) {
			// A property has been clicked
			RelativeLayout propertyBox = (RelativeLayout)v;

			LinearLayout layout = (LinearLayout)propertyBox.getChildAt(0);
			Constants.ITEM_IMAGE = ((ImageView)(layout.getChildAt(1))).getBackground();
			
			long propertyId = Long.parseLong(v.getTag().toString());
			PropertyInfo property = null;
			for(int i=0;i<CoreConstants.PROPERTIES.size();i++) {
				if(CoreConstants.PROPERTIES.get(i).getId() == propertyId) {
					property = CoreConstants.PROPERTIES.get(i);
					break;
				}
			}
			
			// Pass the item's details to itemDialog
			if(property != null) {
				Intent propertyDialog = new Intent(this, ItemDialog.class);			
				propertyDialog.putExtra("itemId", property.getId());
				propertyDialog.putExtra("itemName", property.getName());
				// The dialog gets typeId 0 for undeveloped land and 1 for every other type.
				propertyDialog.putExtra("typeId", (property.getType() == PropertyInfo.PropertyType.UNDEVELOPED)? 0: 1);
				propertyDialog.putExtra("builtOn", property.getBuiltOnName());
				propertyDialog.putExtra("upkeep", "");
				
				// The request code must match the one checked in onActivityResult.
				startActivityForResult(propertyDialog, 1901);
			}

			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1901) {
				Bundle b = data.getExtras();
				int action = b.getInt("action");
				// 0 means the dialog was closed without choosing; 1 is buy and 2 is sell.
				if(action != 0) {
					int propertyCount = b.getInt("count");
					long propertyId = b.getLong("itemId");
					PropertyInfo property = null;
					for(int i=0;i<CoreConstants.PROPERTIES.size();i++) {
						if(CoreConstants.PROPERTIES.get(i).getId() == propertyId) {
							property = CoreConstants.PROPERTIES.get(i);
							break;
						}
					}
					// Buy or sell option has been selected
					if(action == 1 || action == 2) {
						verifyPropertyTrade(property, propertyCount, action);
					}
				}
				 
			}
		}
	}

	/** Verifies if the user can trade the property or not, and initiates
	 * the process if everything checks out */
	private void verifyPropertyTrade(PropertyInfo property, int propertyCount, int action) {
		boolean success = true;
		if(action == 1) {
		   // Check if the user has enough cash
		   double totalCost = property.getBuyingAmount() * propertyCount;
		   if(CoreConstants.GANG_INFO.getCashInHand() < totalCost) {
			   new AlertDialog.Builder(this)
			   .setTitle(getString(R.string.dialog_title))
			   .setMessage(getString(R.string.msg_insufficient_cash_prop))
			   .setPositiveButton(getString(R.string.txt_ok), null).show();
			   // Insufficient cash returns at once; the other checks clear success so the trade is
			   // skipped after their dialog is shown.
			   return;
		   } 
		   
		   // Check if the user has the required properties to build this property.
		   // If not, then it tells the user which required building is missing.
		   
		   // Is a building required to buy this property?
		   long requiredPropertyId = property.getBuiltOn();
		   // A built-on id of 0 means no building is required. If the required property is not in
		   // the list, the check passes.
		   if(requiredPropertyId != 0 && success) {
			   // Check if enough buildings are available to build this facility
			   PropertyInfo reqProperty = null;
			   for(int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
				   if(CoreConstants.PROPERTIES.get(i).getId() == requiredPropertyId) {
					   reqProperty = CoreConstants.PROPERTIES.get(i);
					   break;
				   }
			   }
			   if(reqProperty != null) {
				   // Each unit bought needs one required building, so the owned count must be at
				   // least propertyCount.
				   if(reqProperty.getCount() < propertyCount) {
					   success = false;
					   // Display the message
					   new AlertDialog.Builder(this)
					   .setTitle(getString(R.string.dialog_title))
					   .setMessage(getString(R.string.msg_no_required_prop, reqProperty.getName()))
					   .setPositiveButton(getString(R.string.txt_ok), null).show();
				   }
			   }
		   }
		   
		   
		} else if(action == 2) {
			// First verify if the user has any of them to sell or not
			if(property.getCount() < propertyCount) {
				success = false;
				String msg = "";
				if(property.getCount() == 0) 
					msg = getString(R.string.msg_not_own_prop);
				else
				   msg = getString(R.string.msg_cant_sell_prop, property.getCount(), property.getName());
				new AlertDialog.Builder(this)
				   .setTitle(getString(R.string.dialog_title))
				   .setMessage(msg)
				   .setPositiveButton(getString(R.string.txt_ok), null).show();
			}
		}
		
		if(success)
		  prepareAndTradeProperty(property, propertyCount, action);
		
	}

	/** Prepares and initiates the trading of the selected property.
	 *  Example: Shows wait dialog etc. and then calls tradeProperty() method */
	private void prepareAndTradeProperty(final PropertyInfo property, final int propertyCount, final int action) {
		String actionText = (action == 1)? getString(R.string.txt_buying):getString(R.string.txt_selling);
		waitDialog = new ProgressDialog(this);
	    waitDialog.setMessage (actionText + " " +getString(R.string.txt_property) + "...");
	    waitDialog.setIndeterminate (true);
	    waitDialog.show ();
	 	// Set before the thread starts, so updateUI always gets a property even when the trade
	 	// fails; updateStats replaces it only after a successful trade.
	 	this.propertyForUIUpdation = property;
	    
		 // The trade runs on a worker thread, and updateUIStats is posted only while the activity
		 // is in the foreground, or else on its return.
		 Thread t = new Thread() {
				public void run () {
				  tradeProperty(property, propertyCount, action);
				  if(!avoidUIUpdation && !isPaused && !isStopped) {
				      propertiesHandler.post (updateUIStats);
				  } else {
				      pendingUI = updateUIStats;
				  }
				}
		 };
		 t.start ();
		 
	}
	
	/** Performs the actual trading of the item */
	private void tradeProperty(PropertyInfo property, int propertyCount, int action) {
		// Clear the result of any earlier trade
		tradeResult = "";
		// Kept so updateUI can word the failure message as buy or sell.
		this.action = action;
		String actionName = "";
		if(action == 1) 
			actionName = "purchaseProperty.aspx";
		else if(action == 2)
			actionName = "sellProperty.aspx";
		
		String response ="";
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId()+"");
			params.put("propertyId", property.getId()+"");
			params.put("propertyCount", propertyCount+"");
			response = ConnectionManager.sendRequest(actionName, params);
		} catch (GWException ex) {
		}
		
		
		if(!response.equals("")) {
			try {
				tradeResult = XMLResponseParser.getPropertyTradeResult(response, action);
			} catch (GWException ex) {
			}
		}
		
		if(tradeResult.equals("success")) {
		    updateStats(property, propertyCount, action);
		}
	}
	
	/** Update all the user stats after this operation */
	private void updateStats(PropertyInfo property, int propertyCount, int action) {
		PropertyInfo reqProperty = null;
		PropertyInfo tradedProperty = null;
		for(int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
			if(CoreConstants.PROPERTIES.get(i).getId() == property.getBuiltOn()) {
				reqProperty = CoreConstants.PROPERTIES.get(i);
				break;
			}
		}
	    // Update the statistics
		for(int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
			if(CoreConstants.PROPERTIES.get(i).getId() == property.getId()) {
				tradedProperty = CoreConstants.PROPERTIES.get(i);
				break;
			}
		}
		
		// A purchase consumes one required building per unit bought, so the built-on property's
		// count drops by the same amount. A sale only lowers the traded count.
		if(action == 1) {
			tradedProperty.addToCount(propertyCount);
			if(reqProperty != null) {
				reqProperty.setCount(reqProperty.getCount() - propertyCount);
			}
		} else {
			tradedProperty.addToCount(-1*propertyCount);
		}
		
		this.propertyForUIUpdation = tradedProperty;
		Methods.avoidNegativeStats();
	}
		
	/** Updates the UI */
	private void updateUI(PropertyInfo property) {
		if(waitDialog != null)
			waitDialog.dismiss();
		
		updateUserStats();
		
		//Update income data
		String income;
		// Income, cash flow and upkeep fields are looked up by fixed ids, and their text is shown
		// without the "$" sign. Any exception here leaves those figures as they were, and the rest
		// of the update still runs.
		try
		{
			income = Methods.getFormattedCash(CoreConstants.GANG_INFO.getIncome());
			((TextView)findViewById(731)).setText(income.replace("$", ""));
			
			String cashFlow = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashFlow());
			((TextView)findViewById(732)).setText(cashFlow.replace("$", ""));
			
			String upkeep = Methods.getFormattedCash(CoreConstants.GANG_INFO.getUpkeep());
			((TextView)findViewById(733)).setText(upkeep.replace("$", ""));
		}
		catch(Exception ex)
		{
			
		}
		if(tradeResult.equals("success")) {
		    ((TextView)findViewById((int)(500 + property.getId()))).setText(""+property.getCount());
		    String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		    ((TextView)findViewById(R.id.txtCash)).setText(cash);
		    // Refresh the amount of buildings after this operation
		    PropertyInfo reqProperty = null;
		    for(int i = 0; i < CoreConstants.PROPERTIES.size(); i++) {
				if(CoreConstants.PROPERTIES.get(i).getId() == property.getBuiltOn()) {
					reqProperty = CoreConstants.PROPERTIES.get(i);
					break;
				}
			} 
		    if(reqProperty != null) {
		    	((TextView)findViewById((int)(500 + reqProperty.getId()))).setText(""+reqProperty.getCount());
		    }
		} else {
			String message = getString(R.string.msg_unable, ((action == 1)? getString(R.string.txt_buy):getString(R.string.txt_sell)));
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
			 .setTitle(getString(R.string.dialog_title))
			 .setMessage(message)
			 .setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels the timer and sets the flags before finishing so pending worker threads do not
		// post results into a closing screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A held or repeated key finds the timer already cancelled.
			if(timer != null)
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
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	
	@Override
	public void onResume() {
		// Recreates the timer cancelled in onPause and redisplays the stats from GANG_INFO, which
		// may have changed while paused.
		if(isPaused && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		// A result that came while the screen was away is shown now.
		if(pendingUI != null) {
			propertiesHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}	
	
	@Override
	public void onStop() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		isStopped = true;
		super.onStop();
	}
	
	@Override
	public void onRestart() {
		// Recreates the timer cancelled in onStop and redisplays the stats; this runs before
		// onResume.
		if(isStopped && timer == null) {
			startTimer();
			loadAndDisplayUserData();
			isStopped = false;
			// onResume then finds the timer running and would leave isPaused set.
			isPaused = false;
		}
		super.onRestart();
	}
	
}
