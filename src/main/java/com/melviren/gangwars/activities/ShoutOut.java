/*
 * An Android screen that lists shout-out messages fetched from a server, under a status bar of
 * gang stats that is refreshed every second. onCreate builds the layout and starts a one-second
 * Timer. It also starts a background thread that fetches and parses one page of messages into
 * messageList and then hands displayUI to the main thread. The flags isPaused, isStopped and
 * avoidUIUpdation are set by lifecycle callbacks and read by that thread. They decide whether the
 * result is posted at once or parked in pendingUI for onResume. The timer is cancelled on pause,
 * stop or back, and restarted on resume or restart.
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
import com.melviren.gangwars.UI.Views.ShoutOutView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShoutOut extends Activity implements View.OnClickListener {

	/**
	 * Non-null only while running; every stop path cancels and nulls it, and onResume and
	 * onRestart use null to decide that a restart is needed.
	 */
	private Timer timer;
	/**
	 * Stays null until a load parses a non-null list, and updateUIWithResults reports null as a
	 * failed load; a later failed load leaves the earlier list in place.
	 */
	private List<ShoutOutInfo> messageList;
	private ProgressDialog waitDialog;
	/**
	 * Result pair read by updateUI: index 0 is "success" or a server error text, index 1 is a
	 * message id where 0 means all messages.
	 */
	private String[] responseMsg;
	/**
	 * Sent as the pageNumber request parameter; it starts at page 0.
	 */
	private int pageno = 0;
	
	/**
	 * Written on the main thread and read by the load thread; isPaused is cleared in onResume or
	 * onRestart, isStopped in onRestart, and avoidUIUpdation is set only by the back key and never
	 * cleared.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;
	/**
	 * Both handlers are created during construction with no looper argument, so they post to the
	 * main thread that builds the activity.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler messageHandler = new Handler();
	
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
    private ProgressBar progressBar;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from UIManager, so the ids looked up below must exist in whatever
        // screen it returns.
        setContentView(UIManager.getUserInterface().getShoutOutScreen());
        
        findViewById(R.id.BG_Screen_ShoutOut).setLayoutParams(Settings.SCREEN_RESOLUTION);
        
        //Style the Look and Feel of various Text Fields on Screen
        prepareGameScreen();
        
        //Set listeners for Button Clicks
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnShout).setOnClickListener(this);
        
        txtCashTime = (TextView) findViewById(R.id.txtCashTime);
        txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
        txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
        txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);
        
        // updateUI reads indexes 0 and 1, so both slots exist from creation on.
        responseMsg = new String[2];
        
        //Start the timer.
        startTimer();
        
        //Load and display user data on screen
        loadAndDisplayUserData();
        
        //Get messages from the Server
        waitDialog = new ProgressDialog(ShoutOut.this);
        // The dialog stays up until updateUIWithResults dismisses it on the main thread.
        waitDialog.setMessage(getString(R.string.msg_load_shoutout)+"...");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
        
        // The network call must not block the main thread, so the fetch and parse run here and
        // only the view work is posted back.
        Thread t = new Thread(){
			public void run() {
				loadShoutOutMessages();
				
				// The load runs off the main thread, so its results are posted back only if the
				// screen was not left meanwhile; back during the load drops them, and pause or stop
				// keeps them for the return.
				if(!avoidUIUpdation && !isPaused && !isStopped) {
					messageHandler.post(displayUI);
				} else {
					pendingUI = displayUI;
				}
			}
		};
        t.start();
        
        //Set Ads if necessary at Footer and correct its height on the list
		try {
			// The top margin of 23 keeps the list below the header; the bottom margin is 47 when
			// the ad strip is shown and 0 otherwise.
			RelativeLayout.LayoutParams shoutOutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			
			// For example, an ADS_LEVEL of 2 against a shout-out config of 1 makes the ad visible
			// and reserves the 47 bottom margin.
			if(Settings.ADS_LEVEL > AdsConfiguration.getShoutOutConfig()) {
				findViewById(R.id.AdMob_ShoutOut).setVisibility(View.VISIBLE);
				shoutOutParams.setMargins(0, 23, 0, 47);
			}
			else {
				findViewById(R.id.AdMob_ShoutOut).setVisibility(View.GONE);
				shoutOutParams.setMargins(0, 23, 0, 0);
			}
			
			findViewById(R.id.scrollMessages).setLayoutParams(shoutOutParams);
		}
		catch(Exception ex) {
			//Do Nothing
		}
    }
    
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
        
        ((TextView) findViewById(R.id.labelShoutOut)).setTypeface(CoreConstants.Typefaces.BOLD);
        
        ((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        ((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        ((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
        
        // The three stat boxes each take a quarter of the width, using integer division.
        findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH/4, 38));
        // The gang box takes the remainder, so the row fills the full width: with a width of 482
        // each quarter is 120, and the gang box gets 482 - 360 = 122.
        findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH-(Settings.ScreenSize.WIDTH/4 * 3), 38));
    }
    
    /**
     * The task runs on the Timer's own thread with no delay and a 1000 ms fixed rate. It advances
     * the shared timers there and posts only the view updates to the main thread.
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
    
    /** Load user data on Top Status Bar **/
    private void loadAndDisplayUserData() {
    	//Set Current Cash and Cash Timer
        String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);
        
        ((TextView) findViewById(R.id.txtLevel)).setText("0"); 
        
        ((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+CoreConstants.GANG_INFO.getCurrentEnergy());
        ((TextView) findViewById(R.id.txtMaxEnergy)).setText("/"+CoreConstants.GANG_INFO.getMaxEnergy());
        ((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+CoreConstants.GANG_INFO.getCurrentHealth());
        ((TextView) findViewById(R.id.txtMaxHealth)).setText("/"+CoreConstants.GANG_INFO.getMaxHealth());
        ((TextView) findViewById(R.id.txtCurrentStamina)).setText(""+CoreConstants.GANG_INFO.getCurrentStamina());
        ((TextView) findViewById(R.id.txtMaxStamina)).setText("/"+CoreConstants.GANG_INFO.getMaxStamina());
        
        ((TextView) findViewById(R.id.txtGangSize)).setText(""+CoreConstants.GANG_INFO.getGangSize());
        ((TextView) findViewById(R.id.txtLevel)).setText(""+CoreConstants.GANG_INFO.getLevel()); 
        
        //Set ProgressBar 
        progressBar = (ProgressBar) findViewById(R.id.levelProgress);
        // The max is set before the progress so that the progress value is measured against this
        // level's range.
        progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
        progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
    }
    
    /**
     * Takes the countdown texts from Methods in the order cash, energy, health, stamina.
     */
    private void updateCounters() {
    	String[] values = Methods.updateCounters();
    	txtCashTime.setText(values[0]);
        txtEnergyTime.setText(values[1]);
        txtHealthTime.setText(values[2]);
        txtStaminaTime.setText(values[3]);
    }
    
    /**
     * Takes the regenerated values from Methods in the order energy, health, stamina.
     */
    private void updateTimelyStats() {
        int[] stats = Methods.updateTimelyStats();
  		
  		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+stats[0]);
  		((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+stats[1]);
  		((TextView) findViewById(R.id.txtCurrentStamina)).setText(""+stats[2]);
  	}
    
    /**
     * Posted by the timer task each second, so these view updates happen on the main thread.
     */
    final Runnable updateTimers = new Runnable() {
		public void run() { 
			updateCounters();
  			updateTimelyStats();
      }
    };
    
    /**
     * Used by both load paths; it may run late from onResume if the load finished while the screen
     * was away.
     */
    final Runnable displayUI = new Runnable() {
		public void run() {
			updateUIWithResults(true);
      }
    };
    
    /**
     * Wraps updateUI so it can be posted to the main thread.
     */
    final Runnable updateUIStats = new Runnable() {
		public void run() { 
			updateUI();
      }
    };

    
    /**
     * Runs on a background thread and touches no views. A GWException from the request leaves
     * xmlString empty, so messageList is left unchanged; a parse error does the same.
     */
    private void loadShoutOutMessages() {    	
    	//Get Message List from Server
    	String response = null;
    	
    	String xmlString="";
    	try {
			HashMap<String, String> listOfParams = new HashMap<String, String>();
			listOfParams.put("gangId", ""+CoreConstants.GANG_INFO.getId());
			listOfParams.put("imeiNumber", ""+Constants.DEVICE_IDENTIFIER);
			listOfParams.put("pageNumber", ""+pageno);
			xmlString = ConnectionManager.sendRequest("getShoutOutMessages.aspx", listOfParams);
		} catch (GWException e) {
		}
		
    	response = xmlString;
		
    	if(response.equals("")) {
			response = null;
        } else {
        	try {
				//get the shoutout information list from server response message
				List<ShoutOutInfo> tempList = XMLResponseParser.getShoutOutList(response);
				
				//fill-up the private arraylist object with shoutout information list if not null
				if(tempList != null) {
					// A new list replaces the reference rather than filling the old one, and the
					// items are copied one by one from the parsed list.
					messageList =  new ArrayList<ShoutOutInfo>();
					for(int shoutcount=0; shoutcount<tempList.size(); shoutcount++)
					messageList.add(tempList.get(shoutcount));
				}
			} catch (GWException e) {
			}
        }
    }
    
    /**
     * newItems is true for a fresh load, where an empty list shows the "no shout-outs" text. It is
     * false after a delete, where an empty list still rebuilds an empty view.
     */
    private void updateUIWithResults(boolean newItems) {
    	if(waitDialog != null) {
    		waitDialog.dismiss();
    	}
    	
    	updateUserStats();
    	
    	String problem = "";
    	
    	// For null the old views are left in place and only the failure text is shown.
    	if(messageList == null) {
    		problem = getString(R.string.msg_load_shoutout_failed);
    	} else if(messageList.size() == 0 && newItems) {
    		problem = getString(R.string.txt_no_shoutout);
    	} else {
    		ShoutOutView messageView = new ShoutOutView(this, messageList);
        	((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
        	((LinearLayout) findViewById(R.id.Msg_List)).addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        	
        	// After a delete, the list container is redrawn so that removed rows disappear.
        	if(!newItems) {
        		findViewById(R.id.Msg_List).postInvalidate();
        		findViewById(R.id.Msg_List).refreshDrawableState();
        	}
    	}
    	
    	// The problem text is only ever made visible here, never hidden again.
    	if(!problem.equals("")) {
    		((TextView) findViewById(R.id.txt_MessageResult)).setText(problem);
    		findViewById(R.id.txt_MessageResult).setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Refreshes cash and the current energy, health and stamina from GANG_INFO; the max values and
     * level are left as they are.
     */
    private void updateUserStats() {
    	String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
        ((TextView) findViewById(R.id.txtCash)).setText(cash);
        
    	//Refresh Energy and Health in caption bar
    	((TextView) findViewById(R.id.txtCurrentEnergy)).setText(""+CoreConstants.GANG_INFO.getCurrentEnergy());
    	((TextView) findViewById(R.id.txtCurrentHealth)).setText(""+CoreConstants.GANG_INFO.getCurrentHealth());
    	((TextView) findViewById(R.id.txtCurrentStamina)).setText(""+CoreConstants.GANG_INFO.getCurrentStamina());
    }
    
    /**
     * Repeats the onCreate load for the current pageno, with the same rule for posting or parking
     * the result.
     */
    private void loadNextMessages() {
    	//Get messages from the Server
        waitDialog = new ProgressDialog(ShoutOut.this);
        waitDialog.setMessage(getString(R.string.msg_load_shoutout)+"...");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
        
        Thread t = new Thread(){
			public void run() {
				loadShoutOutMessages();
				
				if(!avoidUIUpdation && !isPaused && !isStopped) {
					messageHandler.post(displayUI);
				} else {
					pendingUI = displayUI;
				}
			}
		};
        t.start();
    }

	@Override
	public void onClick(View v) {
		// Back finishes at once; other ids open the next screen and wait for a result under
		// request codes 2005 and 2004.
		if(v.getId() == R.id.btnBack) {
			finish();
		} else {
			if(v.getId() == R.id.btnShout) {
				Intent postShoutOut = new Intent(this, PostShoutOut.class);
				startActivityForResult(postShoutOut, 2005);
			}
			
			// Views with id 6060 carry a gang id as their tag. The player's own id opens nothing,
			// and a null or non-numeric tag is swallowed by the catch.
			if(v.getId() == 6060) {
				try {
					long id = Long.parseLong(v.getTag().toString());
					
					if(id != CoreConstants.GANG_INFO.getId()) {
						Intent send_Message = new Intent(this, PostMessage.class);
						send_Message.putExtra("GANGMEMBER_ID", id);
						startActivityForResult(send_Message, 2004);
					}
				} catch(Exception ex) {}
			}
		}
	}
    
    /**
     * Must run on the main thread since it changes views and shows dialogs.
     */
    private void updateUI() {
		if(waitDialog != null)
			waitDialog.dismiss();
		
		if(responseMsg[0].equals("success")) {
			int messageId = Integer.parseInt(responseMsg[1]);
			
			// A non-zero id removes only the first message with that id; 0 clears every message.
			if(messageId != 0) {
				for(int i=0; i < messageList.size(); i++) {
		        	if(messageList.get(i).getId() == messageId) {
		        		messageList.remove(i);
		        		break;
		        	}
		        }
			} else {
				//Delete All Messages
				messageList.clear();
			}
			
			//Refresh User Data on Status Bar
			try {
				((LinearLayout) findViewById(R.id.Msg_List)).removeAllViews();
				
				// Goes through the newItems=false path, so an emptied list shows no "no
				// shout-outs" text.
				updateUIWithResults(false);
			} catch(Exception ex) { }
			
			// Only the delete-all case confirms with a dialog; a single removal is shown by the
			// list alone.
			if(messageId == 0) {
				//Show success message to the user
				AlertDialog.Builder successDialog = new AlertDialog.Builder(this)
		        .setTitle(getString(R.string.dialog_title))
		        .setMessage(getString(R.string.msg_delete_allmsg))
		        .setPositiveButton(getString(R.string.txt_ok), null);
				successDialog.show();
			}
		} else {
			String message = getString(R.string.msg_action_failure);
			
			// A non-empty server text replaces the generic failure message; an empty one keeps the
			// generic message.
			String serverErrorMsg = responseMsg[0];
			if(!serverErrorMsg.equals("")) {
				message = serverErrorMsg;
			}
			
			//Show error message to the user
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.dialog_title))
	        .setMessage(message)
	        .setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting both flags before finish() makes a load still running drop its result instead of
		// posting it to a finishing screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// A held or repeated key finds the timer already cancelled.
    		if(timer != null)
    			timer.cancel();
    		timer = null;
    		
    		isStopped = true;
    		avoidUIUpdation = true;
    		
    		finish();
		}
		// super still receives the event after finish(), so the default back handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	
	/* Overridden Function for Activity Clean up */
	@Override
	public void onPause()
	{
		// Stops the one-second ticks while the screen is hidden; onResume restarts them.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// A load that ends while this is set parks its result in pendingUI.
		isPaused = true;
		
		super.onPause();
	}
	
	 /* Overridden Function upon Activity Resume*/
	@Override
	public void onResume() {
		// Restarts only when the timer is null; this skips a second start after onRestart has
		// already started one.
		if(isPaused) {
			if(timer == null) {
				startTimer();
				loadAndDisplayUserData();
				
				isPaused = false;
			}
		}
		// A result that came while the screen was away is shown now.
		if(pendingUI != null) {
			// Posted rather than run directly, so it runs after this callback returns.
			messageHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Cancels here as well, because onStop can follow a pause whose timer was already
		// restarted.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		isStopped = true;
		super.onStop();
	}
	
	 /* Overridden Function upon Activity Restart*/
	@Override
	public void onRestart() {
		// onRestart runs before onResume, so the timer and stats are restored here first.
		if(isStopped) {
			if(timer == null) {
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
