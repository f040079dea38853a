/*
 * Shows the gang's stats and countdowns above a news list that is fetched from the server on a
 * worker thread. From this screen the player can delete all news, start a fight or hitlist action
 * against a news initiator, or open the wall or shout-out screens. Each network call runs on its
 * own thread and hands a Runnable to newsHandler; the isPaused, isStopped and avoidUIUpdation
 * flags decide whether it is posted at once or kept in pendingUI for onResume. A Timer ticks every
 * second while the screen is visible. hospitalizedList and deadList go to FightActions as extras
 * and are replaced by what it returns.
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
import com.melviren.gangwars.UI.Views.NewsView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for its Back and Delete All buttons, and onClick also dispatches on the fixed ids 2020,
 * 3030, 4040, 5050 and 7070; the first three expect a NewsInfo as the view's tag.
 */
public class News extends Activity implements View.OnClickListener{
	
	private TextView txtCashTime;
	private TextView txtEnergyTime;
	private TextView txtHealthTime;
	private TextView txtStaminaTime;
	/**
	 * Slot 0 holds the delete result parsed from the server, and slot 1 holds the requested newsId
	 * as text. deleteNews writes both slots on a worker thread, and updateUI reads them on the UI
	 * thread.
	 */
	private String[] responseMsg;
	/**
	 * isPaused is set in onPause and cleared only when onResume or onRestart restarts the timer.
	 * isStopped is set in onStop and on Back. avoidUIUpdation is set only on Back and is never
	 * cleared.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	private ProgressBar progressBar;
	private ProgressDialog waitDialog;
	private Timer timer;
	private double bountyAmount = 0;
	private String targetName = "";
	private long targetId;
	/**
	 * Action code sent to FightActions: 3 for id 2020, 2 for id 4040 and 1 for the hitlist path.
	 */
	private byte action = 0;
	/**
	 * Stays null until loadNews parses a response, and updateUIWithResults treats null as a failed
	 * load.
	 */
	private List<NewsInfo> newsList;
	/**
	 * Replaced wholesale in onActivityResult, so the lists keep what FightActions last returned
	 * and are passed back on the next launch.
	 */
	private List<Long> hospitalizedList = new ArrayList<Long>();
	private List<Long> deadList = new ArrayList<Long>();
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;
	
	
	/**
	 * Both handlers are created while the activity is being constructed on the main thread, so
	 * everything posted to them runs where views may be touched.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler newsHandler = new Handler();
	
	/**
	 * Posted by the timer task once per second.
	 */
	final Runnable updateTimers = new Runnable() {
		
		@Override
		public void run() {
			updateCounters();
			updateTimelyStats();
			
		}
	};
	
	/**
	 * Renders the first news load. It is posted by the onCreate worker, or later by onResume.
	 */
	final Runnable displayUI = new Runnable() {
		
		@Override
		public void run() {
			updateUIWithResults(true);
			
		}
	};
	
	final Runnable add_ToHitlist = new Runnable() {
		
		@Override
		public void run() {
			addToHitlist();
			
		}
	};
	
	/**
	 * Refreshes the list and shows dialogs after a delete request finishes.
	 */
	final Runnable updateUIStats = new Runnable() {
		
		@Override
		public void run() {
			updateUI();
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(UIManager.getUserInterface().getNewsScreen());
		// Settings.SCREEN_RESOLUTION is used as layout params for the screen's background view.
		findViewById(R.id.BG_Screen_News).setLayoutParams(Settings.SCREEN_RESOLUTION);
		prepareGameScreen();
		findViewById(R.id.btnDeleteAll).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtCashTime = (TextView)findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView)findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView)findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView)findViewById(R.id.txtStaminaTime);
		// Two slots, matching the result and newsId that deleteNews stores.
		responseMsg = new String[2];
		startTimer();
		loadAndDisplayUserData();
		// The dialog is shown before the worker starts, and updateUIWithResults dismisses it once
		// the result is posted.
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_load_news)+ "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		// The request runs off the UI thread. The result is posted back only if the screen was not
		// left, paused or stopped meanwhile; after a pause or stop, it is posted on return.
		Thread t = new Thread()
		{
          public void run()
          {
        	  loadNews();
            if(!avoidUIUpdation && !isPaused && !isStopped)
            	newsHandler.post(displayUI);
            else
            	pendingUI = displayUI;
          }
		};
		t.start();
		try{
			RelativeLayout.LayoutParams newsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// When ADS_LEVEL is above the news threshold, the ad view is shown and the scroll area
			// keeps 47 px free at the bottom for it. Any exception here is ignored, so the
			// inflated layout then stays as it was.
			if(Settings.ADS_LEVEL > AdsConfiguration.getNewsConfig())
			{
				findViewById(R.id.AdMob_News).setVisibility(View.VISIBLE);
				newsParams.setMargins(0, 20, 0, 47);
			}
			else
			{
				findViewById(R.id.AdMob_News).setVisibility(View.GONE);
				newsParams.setMargins(0, 20, 0, 0);
			}
			findViewById(R.id.scrollNews).setLayoutParams(newsParams);
		}catch(Exception e){}
	}
	
	private void prepareGameScreen()
	{
		((TextView)findViewById(R.id.txtCash)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCashTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelExperience)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelLevel)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtLevel)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtCurrentStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtGangSize)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxEnergy)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxHealth)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtMaxStamina)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView)findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView)findViewById(R.id.labelNews)).setTypeface(CoreConstants.Typefaces.BOLD);
		
		// Three boxes get a quarter of the width each, and GangBox takes the remainder so the four
		// always add up to WIDTH. For example, WIDTH 481 gives 120 per box, 360 in total, and 121
		// for GangBox.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH/4), 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams(Settings.ScreenSize.WIDTH - 3*(Settings.ScreenSize.WIDTH/4), 38));

	}
	
	/**
	 * Each call makes a new Timer, so onResume and onRestart check for a null timer first to avoid
	 * a second one. The task runs immediately and then every 1000 ms on the Timer's thread.
	 * Methods.updateAllTimers runs on that thread, and the view update is posted to the UI thread.
	 */
	private void startTimer()
	{
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
				
			}
		}, 0, 1000);
	}
	
	/**
	 * Fills the whole stats bar from the shared CoreConstants.GANG_INFO, including the max values
	 * and the level progress bar. It runs on create and again whenever the timer is restarted.
	 */
	private void loadAndDisplayUserData()
	{
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtLevel)).setText("0");
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtMaxEnergy)).setText("/" + String.valueOf(CoreConstants.GANG_INFO.getMaxEnergy()));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtMaxHealth)).setText("/" + String.valueOf(CoreConstants.GANG_INFO.getMaxHealth()));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
		((TextView)findViewById(R.id.txtMaxStamina)).setText("/" + String.valueOf(CoreConstants.GANG_INFO.getMaxStamina()));
		((TextView)findViewById(R.id.txtGangSize)).setText(String.valueOf(CoreConstants.GANG_INFO.getGangSize()));
		((TextView)findViewById(R.id.txtLevel)).setText(String.valueOf(CoreConstants.GANG_INFO.getLevel()));
		progressBar = ((ProgressBar)findViewById(R.id.levelProgress));
		progressBar.setMax(CoreConstants.GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(CoreConstants.GANG_INFO.getLevelExperience());
	}
	
	private void updateCounters()
	{
		// Expects at least four strings, in the order cash, energy, health and stamina.
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	private void updateTimelyStats()
	{
		// Indices 0 to 2 are the current energy, health and stamina.
		int[] stats = Methods.updateTimelyStats();
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(stats[0]));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(stats[1]));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(stats[2]));
	}
	
	/**
	 * Runs on the worker thread. A failed request leaves response empty, which skips parsing, and
	 * a parse error is swallowed. In either case newsList keeps its previous value, which is null
	 * on the first load.
	 */
	private void loadNews()
	{
		String response = "";
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
			response = ConnectionManager.sendRequest("getNewsUpdates.aspx", params);
		}catch(GWException ex){}
		
		if(!response.equals(""))
		{
			try{
				newsList = XMLResponseParser.getNewsList(response);
			}catch(GWException ex){}
		}
	}
	
	/**
	 * Renders newsList into News_List and dismisses the wait dialog. A null list shows the
	 * load-failed text. An empty list shows "no news" only on the first load. After delete all,
	 * firstTime is false and the list is empty, so an empty NewsView is added and no message
	 * appears.
	 */
	private void updateUIWithResults(boolean firstTime)
	{
		if(waitDialog != null)
			waitDialog.dismiss();
		updateUserStats();
		String problem = "";
		if(newsList == null)
			problem = getString(R.string.msg_load_news_failed);
		else if(newsList.size() == 0 && firstTime)
			problem = getString(R.string.txt_no_news);
		else{
			NewsView newsView = new NewsView(this, newsList);
			((LinearLayout)findViewById(R.id.News_List)).addView(newsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			// On a refresh the container already exists, so it is redrawn.
			if(!firstTime)
			{
				findViewById(R.id.News_List).postInvalidate();
				findViewById(R.id.News_List).refreshDrawableState();
			}
		}
		
		// The result text is only ever made visible; nothing in this screen hides it again.
		if(!problem.equals(""))
		{
			((TextView)findViewById(R.id.txt_NewsResult)).setText(problem);
			findViewById(R.id.txt_NewsResult).setVisibility(TextView.VISIBLE);
		}
	}
	
	/**
	 * Refreshes only the cash and current stat values; the max values and the level keep what
	 * loadAndDisplayUserData set.
	 */
	private void updateUserStats()
	{
		String cash = Methods.getFormattedCash(CoreConstants.GANG_INFO.getCashInHand());
		((TextView)findViewById(R.id.txtCash)).setText(cash);
		((TextView)findViewById(R.id.txtCurrentEnergy)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentEnergy()));
		((TextView)findViewById(R.id.txtCurrentHealth)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentHealth()));
		((TextView)findViewById(R.id.txtCurrentStamina)).setText(String.valueOf(CoreConstants.GANG_INFO.getCurrentStamina()));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 2001 is the request code for both FightActions launches. Any exception, such as a
        // missing extra, leaves the old lists in place.
        if( (resultCode == RESULT_OK) && (requestCode == 2001) ){
            try{
                final ListContainer hList = (ListContainer)data.getSerializableExtra("hospitalizedList");
                final ListContainer dList = (ListContainer)data.getSerializableExtra("deadList");
                hospitalizedList = hList.getList();
                deadList = dList.getList();
            }catch(final Exception ex){}               
        }
    }
	
	public void onClick(View view)
	{
		if(view.getId() == R.id.btnBack)
		{
			finish();
		}
		else
		{
			if(view.getId() == 2020 || view.getId() == 3030 || view.getId() == 4040 || view.getId() == 5050)
			{
				
			}
			// 2020 and 4040 start a fight action against the news initiator
			if(view.getId() == 2020 || view.getId() == 4040)
			{
	            NewsInfo news = (NewsInfo)view.getTag();
	            // The target comes from the tapped view's tag, but the launch happens only while
	            // newsList holds items.
	            if(newsList != null && newsList.size() != 0)
	            {
	                targetId = news.getInitiatorId();
	                targetName = news.getInitiatorName();
	                action = getAction(view.getId());
	                
	                final Intent fightAction = new Intent(this, FightActions.class);
	                fightAction.putExtra("targetName", targetName);
	                fightAction.putExtra("targetId", targetId);
	                fightAction.putExtra("action", action);
	                fightAction.putExtra("bountyAmount", 0);
	                
	                final ListContainer hList = new ListContainer();
	                hList.setList(hospitalizedList);
	                final ListContainer dList = new ListContainer();
	                dList.setList(deadList);
	                
	                fightAction.putExtra("hospitalizedList", hList);
	                fightAction.putExtra("deadList", dList);
	                
	                // Started for a result so that onActivityResult receives the updated lists.
	                startActivityForResult(fightAction, 2001);
	            }
			}
			if(view.getId() == 3030)
			{
	            NewsInfo news = (NewsInfo)view.getTag();
	            if(newsList != null && newsList.size() != 0)
	            {
	                targetId = news.getInitiatorId();
	                targetName = news.getInitiatorName();
	            }
	            // The bounty is fetched for the current targetId before FightActions starts with
	            // action 1.
	            action = 1;
	            verifyAndAddToHitlist();
			}
			if(view.getId() == 5050)
			{
				startActivity(new Intent(this, MyWall.class));
			}
			if(view.getId() == 7070)
			{
				startActivity(new Intent(this, ShoutOut.class));
			}
			// newsId 0 deletes all news
			if(view.getId() == R.id.btnDeleteAll)
			{
				prepareAndDelete(0);
			}
		}
	}
	
	/**
	 * Does nothing, and shows no dialog, when there is no news to delete. Otherwise it replaces
	 * waitDialog and runs the request on a worker, deferring the result the same way the news load
	 * does.
	 */
	private void prepareAndDelete(final long newsId)
    {
        if(newsList != null && newsList.size() != 0)
        {
        	waitDialog = new ProgressDialog(this);
    		waitDialog.setMessage(getString(R.string.msg_delete_news)+ "...");
    		waitDialog.setIndeterminate(true);
    		waitDialog.show();
    		
    		Thread t = new Thread()
    		{
                public void run()
                {
                	deleteNews(newsId);
                    if(!avoidUIUpdation && !isPaused && !isStopped)
                    	newsHandler.post(updateUIStats);
                    else
                    	pendingUI = updateUIStats;
                }
    		};
    		t.start();
        }
    }
    
    /**
     * The request sends the player's gang id and a newsId. The key "1" with newsId "0" asks for
     * all news; a real id goes with key "0". A failed request or parse leaves responseMsg
     * unchanged, so with nothing stored yet slot 0 stays null and updateUI shows the generic
     * failure.
     */
    private void deleteNews(final long newsId)
    {
        String response = "";
        try{
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
            // newsId 0 deletes all news
            if(newsId == 0)
            {
                params.put("newsId", "0");
                params.put("key", "1");
            }
            else
            {
                params.put("newsId", String.valueOf(newsId));
                params.put("key", "0");
            }
            response = ConnectionManager.sendRequest("deleteNewsUpdates.aspx", params);
        }catch(final GWException ex){}
        
        if(!response.equals(""))
        {
            try{
                responseMsg[0] = XMLResponseParser.deleteNews(response);
                responseMsg[1] = String.valueOf(newsId);
            }catch(final GWException ex){}
        }
    }
    
    private void updateUI()
	{
		if(waitDialog != null)
			waitDialog.dismiss();
		
		// Only the exact text "success" counts; any other value is shown as the server's message.
		if("success".equals(responseMsg[0]))
		{
			// Removes the first item whose id matches, then rebuilds the whole list view from
			// newsList. Id 0 clears the list instead.
			int newsId = Integer.parseInt(responseMsg[1]);
			if(newsId != 0)
			{
	    		for(int i=0;i<newsList.size();i++)
	    		{
	    			if(newsList.get(i).getId() == newsId)
	    			{
	    				newsList.remove(i);
	    				break;
	    			}
	    		}
         	}
			else
				newsList.clear();
         	
         	try{
    	    	((LinearLayout)findViewById(R.id.News_List)).removeAllViews();
    	    	updateUIWithResults(false);
    	    }catch(final Exception ex){}
         	
			// Only delete all gets a success dialog; a single delete just refreshes the list.
			if(newsId == 0)
			{
				AlertDialog.Builder successDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.msg_delete_allnews)).setPositiveButton(getString(R.string.txt_ok), null);
				successDialog.show();
			}
		}
		else
		{
			String message = getString(R.string.msg_action_failure);
			
			String serverErrorMsg = responseMsg[0];
			// A non-empty server message replaces the generic failure text.
			if(serverErrorMsg != null && !serverErrorMsg.equals(""))
				message = serverErrorMsg;
				
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(message).setPositiveButton(getString(R.string.txt_ok), null);
			failureDialog.show();
		}
	}
    
    /**
     * Maps 2020 to 3 and 4040 to 2; any other id gives 0.
     */
    private byte getAction(int id)
    {
    	byte action = 0;
    	
    	if(id == 2020)
    		action = 3;
    	else if(id == 4040)
    		action = 2;
    	
    	return action;
    }
    
    /**
     * Unlike the news and delete workers, this result is not held in pendingUI; it is dropped only
     * after Back.
     */
    private void verifyAndAddToHitlist()
    {
    	waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.txt_adding_to_hitlist)+ "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();
		
		Thread t = new Thread()
		{
          public void run()
          {
        	  loadBountyAmount();
            // Posted even if the screen was paused, unlike the news load, but not after Back.
            if(!avoidUIUpdation)
            	newsHandler.post(add_ToHitlist);
          }
		};
		t.start();
	}
	
	
	/**
	 * bountyAmount is 0 on failure, so no earlier target's value is kept.
	 */
	private void loadBountyAmount()
	{
		String response = "";
		bountyAmount = 0;
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			// The target's id is sent under the gangId key, while loadNews and deleteNews send the
			// player's own gang id.
			params.put("gangId", String.valueOf(targetId));
			response = ConnectionManager.sendRequest("getBountyAmount.aspx", params);
		}catch(GWException ex){}
		
		if(!response.equals(""))
		{
			try{
				bountyAmount = XMLResponseParser.getBountyAmount(response);
			}catch(GWException ex){}
		}
	}
	
	/**
	 * Runs on the UI thread after the bounty lookup and carries the fetched bountyAmount as a
	 * double extra.
	 */
	private void addToHitlist()
	{
		if(waitDialog != null)
			waitDialog.dismiss();
		
		Intent fightAction = new Intent(this, FightActions.class);
		fightAction.putExtra("targetId", targetId);
		fightAction.putExtra("targetName", targetName);
		fightAction.putExtra("action", action);
		fightAction.putExtra("bountyAmount", bountyAmount);
		ListContainer hList = new ListContainer();
		hList.setList(hospitalizedList);
		ListContainer dList = new ListContainer();
		dList.setList(deadList);
		fightAction.putExtra("hospitalizedList", hList);
		fightAction.putExtra("deadList", dList);
		
		startActivityForResult(fightAction, 2001);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting isStopped and avoidUIUpdation before finish stops the news, delete and hitlist
		// workers from posting to a closing screen. The event still goes to super, and its result
		// is returned.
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
    public void onPause()
    {
    	// Stopping the timer halts the per-second updates while the screen is hidden. isPaused
    	// then makes workers store their result in pendingUI.
    	if(timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    	isPaused = true;
    	super.onPause();
    }
    
	@Override
    public void onResume()
    {
    	// When onRestart has already restarted the timer, this block is skipped.
    	if(isPaused)
    	{
    		if(timer == null)
    		{
    			startTimer();
    			loadAndDisplayUserData();
    			isPaused = false;
    		}
    	}
    	// A result that came while the screen was away is shown now.
    	if(pendingUI != null)
    	{
    		newsHandler.post(pendingUI);
    		pendingUI = null;
    	}
    	super.onResume();
    }
    
	/**
	 * Stops the timer, and isStopped also makes workers defer their results until onResume.
	 */
	@Override
    public void onStop()
    {
    	if(timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    	isStopped = true;
    	super.onStop();
    }
    
	@Override
    public void onRestart()
    {
    	// The timer is recreated and the stats are reloaded here rather than in onResume, because
    	// onStop cleared the timer.
    	if(isStopped)
    	{
    		if(timer == null)
    		{
    			startTimer();
    			loadAndDisplayUserData();
    			isStopped = false;
    			// onResume then finds the timer running and would leave isPaused set, which
    			// keeps a later delete from showing its result.
    			isPaused = false;
    		}
    	}
    	super.onRestart();
    }

}
