/*
 * Carries out one action against another gang and reports the outcome: adding it to the hitlist,
 * punching it, or fighting it (action codes 1, 2 and 3 from the launching intent). onCreate reads
 * the target and the lists of hospitalized and dead gang ids. verifyAndPerformAction then checks
 * the preconditions or asks for confirmation. prepareAndPerformAction starts a background thread
 * that sends the request, parses the reply into actionResults and updates the shared
 * CoreConstants.GANG_INFO. The result reaches the UI thread through fightsHandler; a fight first
 * waits until the bullet animation has cleared isAnimating. Dialogs and the fight result screen
 * close through endActivity, which hands the possibly extended id lists back to the caller.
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
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Sounds;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.ListContainer;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FightActions 
		extends Activity
		implements Animation.AnimationListener {

	/**
	 * Parsed server reply, keyed by field name ("status", "result", "level" and so on). It is
	 * written on the action thread and read on the UI thread in updateUI. It stays null when no
	 * reply was received or parsing failed.
	 */
	private HashMap<String, String> actionResults = null;
	private String targetName = "";
	/**
	 * Used only in the hitlist confirmation message.
	 */
	private double bountyAmount = 0;
	/**
	 * Set by updateStats to "death" or "kill" by comparing the server's totals with the stored
	 * ones; updateUI checks only for "death".
	 */
	private String wonLostStatus = "";
	private ProgressDialog waitDialog;
	private long targetID;
	/**
	 * Gang ids known to be hospitalized or dead. They are replaced by the lists sent in the
	 * intent, when present, and grow when a successful punch or fight reports targetStatus 1 or 2.
	 * endActivity returns them to the caller.
	 */
	private List<Long> hospitalizedList = new ArrayList<Long>();
	private List<Long> deadList = new ArrayList<Long>();
	/**
	 * Set by updateStats when the server reports a different level; it routes the punch path and
	 * the fight result return to UpgradeSP.
	 */
	private boolean levelIncreased = false;
	/**
	 * Polls isAnimating so a fight's result is shown only after its animation ends; it cancels
	 * itself after posting once.
	 */
	private Timer waitTimer;
	/**
	 * If any of isPaused, isStopped or avoidUIUpdation is true, the action thread waits for the
	 * animation like a fight does.
	 */
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean avoidUIUpdation = false;
	/**
	 * 1 adds the target to the hitlist, 2 punches it, 3 fights it.
	 */
	private byte action = 0;
	/**
	 * True from onCreate until the last bullet's fade ends in onAnimationEnd, or until a fight
	 * fails its checks; the wait timer polls it.
	 */
	private boolean isAnimating = false;
	/**
	 * One player is shared by all sound threads, and each thread releases the previous player
	 * before creating its own.
	 */
	private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
	/**
	 * Created while the activity is being constructed on the main thread, so posting updateUIStats
	 * runs updateUI on the UI thread.
	 */
	private final Handler fightsHandler = new Handler();
	final Runnable updateUIStats = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	/**
	 * Requires extras; a missing key falls back to the Bundle default (null or 0).
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIManager.getUserInterface().getFightActionScreen());

        findViewById(R.id.BG_Screen_Fight).setLayoutParams(Settings.SCREEN_RESOLUTION);
        
		Bundle extras = getIntent().getExtras();
		targetName = extras.getString("targetName");
		action = extras.getByte("action");
		targetID = extras.getLong("targetId");
		bountyAmount = extras.getDouble("bountyAmount");
		
		/** Check if there are Hospitalized / Dead list **/
		try {
			// If either list is missing, getList on null throws and the catch leaves that list
			// empty. If only deadList is missing, hospitalizedList has already been replaced by
			// then.
			ListContainer hList = (ListContainer) extras.getSerializable("hospitalizedList");
			ListContainer dList = (ListContainer) extras.getSerializable("deadList");
			
			hospitalizedList = hList.getList();
			deadList = dList.getList();
		} catch (Exception e) {
			/** If no list is sent, it will remain empty **/
		}
		
		// Must run before prepareAnimationViews, which uses the bullet fields this assigns.
		prepareGameScreen();
		
		/** Prepare Animation components **/
		prepareAnimationViews();
		
		/** Perform / verify action(s) **/
		isAnimating = true;
		verifyAndPerformAction(targetID, action, bountyAmount);

	}
	
	/**
	 * Prepares activity screen layout
	 */
	private void prepareGameScreen() {
		// Fields declared further down, next to runBulletsAnimation.
		imgBullet01 = (ImageView) findViewById(R.id.imgBullet01);
		imgBullet02 = (ImageView) findViewById(R.id.imgBullet02);
		imgBullet03 = (ImageView) findViewById(R.id.imgBullet03);
		imgBullet04 = (ImageView) findViewById(R.id.imgBullet04);
		imgBullet05 = (ImageView) findViewById(R.id.imgBullet05);
		imgBullet06 = (ImageView) findViewById(R.id.imgBullet06);
	}

	/**
	 * Prepares animation views: the bullets start gone, until runBulletsAnimation shows them and
	 * fades them in.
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
	 * Builds verifyError, where an empty string means the action may go ahead, then either shows
	 * the error or starts the action.
	 */
	private void verifyAndPerformAction(long targetID, byte action, double bountyAmount) {
		String verifyError = "";
		this.action = action;
		
		// A hitlist add always asks first: Yes starts the action, Cancel closes the screen. The
		// marker value keeps both the error dialog and the direct start below from running.
		if (action == 1) {
			/** Marker for a pending hitlist confirmation, no error dialog is shown for it **/
			verifyError = "cancelled add to hitlist";
							
			final String hitlistMsg = getString(R.string.msg_add_to_hitlist, targetName, Methods.getFormattedCash(bountyAmount));
			// Final copies so the anonymous click listener can use them.
			final long gangId = targetID;
			final byte act = action;
			
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)
								.setTitle(getString(R.string.dialog_title))
								.setMessage(hitlistMsg)
								.setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										prepareAndPerformAction(gangId, act);
									}
								})
								.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										endActivity();
									}
								});
			confirmDialog.show();
		} else if (action == 2 || action == 3) {
			/** Verify for stamina **/
			if (CoreConstants.GANG_INFO.getCurrentStamina() == 0) {
				String action_type = action == 2 ? getString(R.string.txt_punch) : getString(R.string.txt_fight_with);
				verifyError = getString(R.string.msg_insufficient_stamina, action_type);
			}
			else {
				String action_type = "";				
				if (action == 2) {
					action_type = getString(R.string.txt_punch);
				} else {
					action_type = getString(R.string.txt_fight);
				}
	
				/** Verify if the player is hospitalized or not **/
				if (action == 3) {
					for (int h = 0; h < hospitalizedList.size(); ++h) {
						if (targetID == hospitalizedList.get(h)) {
							verifyError = getString(R.string.msg_fighter_hospitalized, action_type, targetName);
							break;
						}
					}
				}
	
				/** Verify if the player is dead or not **/
				for (int d = 0; d < deadList.size(); ++d) {
					if (targetID == deadList.get(d)) {
						verifyError = getString(R.string.msg_fighter_dead, action_type, targetName);
						break;
					}
				}
			}
			
		} 

		/** Check if current user is dead **/
		if (action == 3 &&
				CoreConstants.GANG_INFO.getCurrentHealth() == 0)
			verifyError = getString(R.string.msg_user_dead);

		/** Check if there is any error **/
		if (!verifyError.equals("")) {
			/** Show the error **/
			if(!verifyError.equals("cancelled add to hitlist")){
				// Pressing OK closes the screen and returns the lists.
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
								.setTitle(getString(R.string.dialog_title))
								.setMessage(verifyError)
								.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										endActivity();
									}
								});
				errorDialog.show();
				
				// No fight animation will run, so the flag is cleared here.
				if (action == 3)
					isAnimating = false;
			}
		} else {
			// A hitlist add starts only from the confirmation dialog's Yes button.
			if (action != 1)
				prepareAndPerformAction(targetID, action);
		}
	}
	
	/**
	 * Shows progress (a spinner for hitlist adds and punches, the fight animation and sound for
	 * fights), then runs the request off the UI thread.
	 */
	private void prepareAndPerformAction(final long gangId, final byte action)
	{
		String progressMsg = "";
		
		switch (action) {
			case 1: progressMsg = getString(R.string.txt_adding_to_hitlist); break;
			case 2: progressMsg = getString(R.string.txt_punching); break;
			case 3: progressMsg = getString(R.string.txt_fighting); break;
		}
		
		// Fights show their animation instead of a progress dialog, so waitDialog stays null for
		// them.
		if (action != 3) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(progressMsg + "...");
			waitDialog.setIndeterminate(true);
			waitDialog.show();
		} else {
			/* Run Fight Animation */
			runFightAnimation();
			runBulletsAnimation(true);
			
			if (Settings.SOUNDS_ENABLED) {
				/* Play Fight Sound, only if sounds are enabled */
		        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		        // The sound is prepared and started on its own thread, off the UI thread.
		        Thread soundThread = new Thread() {
		        	public void run() {
		        		try {
				            // An earlier sound's player is released before a new one is made.
				            if (mediaPlayer != null) mediaPlayer.release();
				            mediaPlayer = MediaPlayer.create(FightActions.this, Sounds.getFightAnimationSound());
			            	int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			            	mediaPlayer.setVolume(volume, volume);
				            mediaPlayer.start();
		        		} catch (Exception e) { }
		        	}
		        };
		        soundThread.start();
			}
		}
		
		// Sends the request, updates stats, then schedules updateUI and flags the stamina and
		// health refresh.
		Thread actionThread = new Thread() {
			public void run() {
				/** Perform the action **/
				performAction(gangId, action);
				
				/** Synch with UI Stats **/
				if (action == 3 || avoidUIUpdation ||
						isPaused || isStopped) {
					/** Wait until the animation has finished before updating the UI **/
					waitTimer = new Timer();
					// Checks every 400 ms, starting at once. For example, if the reply arrives
					// after 1 s while the last bullet fades in until about 4500 ms, the result is
					// posted within 400 ms of that fade ending.
					waitTimer.scheduleAtFixedRate(
							new TimerTask() {
								public void run() {
									if (!isAnimating) {
								    	fightsHandler.post(updateUIStats);
								    	waitTimer.cancel(); waitTimer = null;
									}
								}
							}, 
							0, 
							400);
				} else {
					/** Update the UI **/
			    	fightsHandler.post(updateUIStats);
				}

				// When STAMINA_TIMER reads exactly 0 minutes 0 seconds, the thread waits one
				// second before raising STAMINA_UPDATE_REQUIRED.
				if (CoreConstants.Timers.STAMINA_TIMER.get(GregorianCalendar.MINUTE) == 0 && CoreConstants.Timers.STAMINA_TIMER.get(GregorianCalendar.SECOND) == 0) {
					try { Thread.sleep(1000); }
					catch (InterruptedException e) { }
				}
				
				/** Update stamina for any action  **/
				CoreConstants.STAMINA_UPDATE_REQUIRED = true;
				
				/** Update health only for Fight action **/
				if (action == 3) {
					// The same one-second wait applies to HEALTH_TIMER, but only after a fight;
					// HEALTH_UPDATE_REQUIRED is raised below for every action.
					if (CoreConstants.Timers.HEALTH_TIMER.get(GregorianCalendar.MINUTE) == 0 && CoreConstants.Timers.HEALTH_TIMER.get(GregorianCalendar.SECOND) == 0) {
						try { Thread.sleep(1000); }
						catch (InterruptedException e) { }
					}
				}
				
				/** Update health when required **/
				CoreConstants.HEALTH_UPDATE_REQUIRED = true;
			}
		};
		
		/** Start the action thread **/
		actionThread.start();
	}
	
	/** Performs the desired action **/
	private void performAction(final long gangId, final byte action) {
		// Runs on the action thread; its only output is actionResults and the stat changes made
		// through updateStats.
		String service = "";
		String responseXML = "";
		
		/** Prepare the values **/
		HashMap<String, String> Data = new HashMap<String, String>();
		// Own gang id and target id, sent as request fields.
		Data.put("gangId", String.valueOf(CoreConstants.GANG_INFO.getId()));
		Data.put("targetId", String.valueOf(gangId));
		
		// One server page per action code.
		switch (action) {
			case 1: service = "addToHitlist.aspx"; break;
			case 2: service = "punchOnFace.aspx"; break;
			case 3: service = "doFights.aspx"; break;
		}		

		// On a GWException responseXML stays "", so nothing is parsed and actionResults stays
		// null. updateUI then shows the failure dialog.
		try{
			responseXML = ConnectionManager.sendRequest(service, Data);
		}catch (GWException e) {}
		
		if (!responseXML.equals("")) {
			/** Parse action results **/
			try {
				switch (action) {
				case 1:
					// Each action has its own parser, and each returns the field map read by
					// updateStats and updateUI.
					actionResults = XMLResponseParser.addToHistlistResult(responseXML);
					break;
				case 2:
					actionResults = XMLResponseParser.getPunchResult(responseXML);
					break;
				case 3:
					actionResults = XMLResponseParser.getFightAttackResult(responseXML, true);
					break;
				}
			} catch (GWException e) { }
			
			// Stats change only when the parsed status is "success".
			if (actionResults != null) {
				if (actionResults.get("status").equals("success"))
					updateStats(gangId, action);
			}
		}
	}
	
	/**
	 * Runs on the action thread and writes into CoreConstants.GANG_INFO.
	 */
	private void updateStats(long gangId, byte action) {
		/** Update the necessary informations **/
		if (action == 1) {
			// For a hitlist add, "result" holds the new cash in hand; a value that is not a number
			// leaves the cash unchanged.
			double addToHitlistCash = CoreConstants.GANG_INFO.getCashInHand();
			
			try { addToHitlistCash = Double.parseDouble(actionResults.get("result")); }
			catch (NumberFormatException e) { }
			CoreConstants.GANG_INFO.setCashInHand(addToHitlistCash);
		} else if (action == 3) {
			// Adds the fight's experience to the total experience points.
			int experience = Integer.parseInt(actionResults.get("experienceGained"));
			CoreConstants.GANG_INFO.setExperiencePoints(CoreConstants.GANG_INFO.getExperiencePoints() + experience);
			
			// The server sends running totals, so a larger total than the stored one means this
			// fight added it. For example, with 4 deaths stored and 5 returned, wonLostStatus
			// becomes "death"; a death is checked before a kill.
			int fightLost = Integer.parseInt(actionResults.get("deathCount"));
			int fightWon = Integer.parseInt(actionResults.get("killCount"));
			if (fightLost > CoreConstants.GANG_INFO.getDeathCount())
				wonLostStatus = "death";
			else if (fightWon > CoreConstants.GANG_INFO.getKillCount())
				wonLostStatus = "kill";
			CoreConstants.GANG_INFO.setDeathCount(fightLost);
			CoreConstants.GANG_INFO.setKillCount(fightWon);
		}
		// Punches and fights both report the level and the target's new status.
		if (action == 2 || action == 3) {
			int newLevel = Integer.parseInt(actionResults.get("level"));
			
			if (CoreConstants.GANG_INFO.getLevel() == newLevel) {
				/** For increasing Level Exp. **/
				int experience = Integer.parseInt(actionResults.get("experienceGained"));
				// On the same level, experience is capped at the level maximum: for example, 90 +
				// 15 with a maximum of 100 is stored as 100.
				int levelExp = CoreConstants.GANG_INFO.getLevelExperience() + experience;
				if (levelExp > CoreConstants.GANG_INFO.getLevelMaxExperience())
					levelExp = CoreConstants.GANG_INFO.getLevelMaxExperience();
				CoreConstants.GANG_INFO.setLevelExperience(levelExp);
			} else {
				// When Level is increased
				int myExp = Integer.parseInt(actionResults.get("myExperience"));
				int maxExp = Integer.parseInt(actionResults.get("maxExperience"));
				int skillPoints = Integer.parseInt(actionResults.get("skillPoints"));

				CoreConstants.GANG_INFO.setLevel(newLevel);
				CoreConstants.GANG_INFO.setLevelExperience(myExp);
				CoreConstants.GANG_INFO.setLevelMaxExperience(maxExp);
				CoreConstants.GANG_INFO.setSkillPoints(skillPoints);
				
				levelIncreased = true;
			}
				
			
			// "1" means the target was hospitalized and "2" that it died. Its id is appended even
			// if already listed, which the contains-style checks in verifyAndPerformAction
			// tolerate.
			String targetStatus = actionResults.get("targetStatus");
			if (targetStatus.equals("1")) {
				hospitalizedList.add(gangId);
			} else if (targetStatus.equals("2")) {
				deadList.add(gangId);
			}
		}
		
		Methods.avoidNegativeStats();
	}
	
	/** Updates the GUI **/
	private void updateUI() {		
		/* Stop Fight Animation, if it is being shown */
		if (action == 3) {
			// Runs on the UI thread through updateUIStats. For a fight, it fades the bullets out
			// and slides the bars away before showing the result.
			runBulletsAnimation(false);
			animateBack();
		}
		// Only hitlist adds and punches create this dialog.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		
		if (actionResults != null && actionResults.get("status").equals("success")) {
		
				if (action == 3) {
			    	String extraInfo = "";
			    	
			    	Intent launchFights = new Intent(FightActions.this, FightResult.class);

			    	// Reply values are passed to FightResult. Its return with request code 1901 is
			    	// handled in onActivityResult, which then closes this screen.
			    	int myHealth = Integer.parseInt(actionResults.get("damageToUser"));
			    	int enemyHealth = Integer.parseInt(actionResults.get("damageToTarget"));
			    	int experience = Integer.parseInt(actionResults.get("experienceGained"));
			    	long cash = Long.parseLong(actionResults.get("cashGained"));
			    	
			    	String targetStatus = actionResults.get("targetStatus");
			    	if (targetStatus.equals("1"))
			    		extraInfo = getString(R.string.msg_fight_and_hospitalized, targetName);
			    	else if (targetStatus.equals("2"))
			    		extraInfo = getString(R.string.msg_fight_and_killed);
			    	// The player's own death replaces any message about the target.
			    	if (wonLostStatus.equals("death"))
			    		extraInfo = getString(R.string.msg_user_died);
			    	
			    	launchFights.putExtra("myHealth", myHealth);
			    	launchFights.putExtra("enemyHealth", enemyHealth);
			    	launchFights.putExtra("experience", experience);
			    	launchFights.putExtra("cash", cash);
			    	launchFights.putExtra("result", actionResults.get("result"));
			    	launchFights.putExtra("extraInfo", extraInfo);
					startActivityForResult(launchFights, 1901);
	
					/** Gang Info values updated in performAction() **/
					
					/** Play Sound **/
					if (Settings.SOUNDS_ENABLED) {
				        // A "result" equal to "lost", in any case, plays the lost sound; any other
				        // value plays the won sound.
				        Thread soundThread = new Thread() {
				        	public void run() {
				        		try {
				        			if (mediaPlayer != null) mediaPlayer.release();
				        			if (actionResults.get("result").toLowerCase().equals("lost"))
				        				mediaPlayer = MediaPlayer.create(FightActions.this, Sounds.getFightLostSound());
				        			else
				        				mediaPlayer = MediaPlayer.create(FightActions.this, Sounds.getFightWonSound());
				        			
					            	int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					            	mediaPlayer.setVolume(volume, volume);
				        			mediaPlayer.start();
				        		} catch (Exception e) { }
				        	}
				        };
				        soundThread.start();
					}
				}
				
				/** Show a confirmation message **/
				if (action != 3) {
					// A successful punch plays its sound on a separate thread.
					if (action == 2) {
						if (Settings.SOUNDS_ENABLED) {
							audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					        Thread soundThread = new Thread() {
					        	public void run() {
					        		try {
							            if (mediaPlayer != null) mediaPlayer.release();
							            mediaPlayer = MediaPlayer.create(FightActions.this, Sounds.getPunchSound());
						            	int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						            	mediaPlayer.setVolume(volume, volume);
							            mediaPlayer.start();
					        		} catch (Exception e) { }
					        	}
					        };
					        soundThread.start();
						}
					}
					
					// Starts as the server's "result" text; both hitlist adds and punches replace
					// it with a local message.
					String message = actionResults.get("result");
				
					if (action == 1) {
						message = getString(R.string.msg_added_to_hitlist, targetName);
					} else if (action == 2) {
				    	String targetStatus = actionResults.get("targetStatus");
				    	if (targetStatus.equals("1"))
				    		message = getString(R.string.msg_punched_and_hospitalized, targetName);
				    	else if (targetStatus.equals("2")) {
				    		message = getString(R.string.msg_punched_and_killed, targetName);
				    		// updateStats sets kill counts only for fights, so a punch that kills
				    		// adds one here.
				    		CoreConstants.GANG_INFO.setKillCount(CoreConstants.GANG_INFO.getKillCount() + 1);
				    	} else
				    		message = getString(R.string.msg_punched, targetName);
				    	
				    	// After a level-up from a punch, the flag is cleared, UpgradeSP is opened
				    	// and this screen finishes; the dialog below is still built and shown.
				    	if(levelIncreased){
							try{
								levelIncreased = false;
								isStopped = true;
								startActivity(new Intent(FightActions.this, UpgradeSP.class));
								endActivity();
								}catch(Exception e){}
						}
					}
					
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)
								.setTitle(getString(R.string.dialog_title))
								.setMessage(message)
								.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										endActivity();
									}
								});
					confirmDialog.show();
				}
		} else {
				
				// Stops any action sound before the failure dialog appears.
				if (mediaPlayer != null)
					mediaPlayer.stop();

				// On failure "result" carries the server's message. An empty one, or no answer at
				// all, falls back to the generic failure text.
				String message = getString(R.string.msg_action_failure);
				String serverErrorMsg = actionResults != null ? actionResults.get("result") : "";
				
				if (!serverErrorMsg.equals(""))
					message = serverErrorMsg;
				
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title))
							.setMessage(message)
							.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									endActivity();
								}
							});
				confirmDialog.show();
		}
		
		/** Reset target name **/
		targetName = "";
	}
	
	/**
	 * Only RESULT_OK from FightResult (code 1901) closes this screen, either straight back to the
	 * caller or, after a level-up, on to UpgradeSP. Any other result leaves the screen open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1901:
            	if (levelIncreased) {
            		try{
                		isStopped = true;
            			endActivity();
            			startActivity(new Intent(FightActions.this, UpgradeSP.class));
        			}catch(Exception e){}
            	} else {
	            	endActivity();
            	}
            	break;
            }
        }
	}

	/** Ends the activity **/
	private void endActivity() {
		// The intent is never started here; it only carries the two lists, wrapped in
		// ListContainer, as the result extras.
		Intent dashboardData = new Intent(this, Fight.class);
    	
    	ListContainer hList = new ListContainer();
    	hList.setList(hospitalizedList);
    	
    	ListContainer dList = new ListContainer();
    	dList.setList(deadList);
    	
    	dashboardData.putExtra("hospitalizedList", hList);
    	dashboardData.putExtra("deadList", dList);
    	
    	setResult(RESULT_OK, dashboardData);
    	finish();
	}

	@Override
	public void onDestroy() {
		// A fight's wait for the animation ends with the screen.
		if (waitTimer != null)
			waitTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Registered only on the sixth bullet's animation, so it fires after the fade-in and after the
	 * fade-out. Clearing the flag releases the wait timer.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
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
	
	/**
	 * Shows the fight panel with both gang names. The two bars slide in from the left and right
	 * over 400 ms, and the text shrinks from 1.5x to normal over 1000 ms after a 500 ms delay. Any
	 * exception is swallowed and skips the rest of the animation.
	 */
	@SuppressWarnings("deprecation")
	private void runFightAnimation() {
		try {
			findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);
			
			TextView fighter1 = (TextView) findViewById(R.id.txtFighter1);
			fighter1.setText(CoreConstants.GANG_INFO.getName());
			
			TextView fighter2 = (TextView) findViewById(R.id.txtFighter2);
			fighter2.setText(targetName);
			
			FrameLayout barTop = (FrameLayout) findViewById(R.id.AnimBarTop);
			barTop.setVisibility(View.VISIBLE);
			
			// -1.0 of the bar's own width as the start means it enters from the left; anim2 below
			// starts at +1.0 and enters from the right.
			Animation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
			
			anim1.setDuration(400);
			anim1.setFillAfter(true);
			anim1.setInterpolator(new AccelerateInterpolator(.50f));

			
			FrameLayout barBottom = (FrameLayout) findViewById(R.id.AnimBarBottom);
			barBottom.setVisibility(View.VISIBLE);
			
			Animation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
			
			anim2.setDuration(400);
			anim2.setFillAfter(true);
			anim2.setInterpolator(new AccelerateInterpolator(.50f));
			
			RelativeLayout textExpand = (RelativeLayout) findViewById(R.id.AnimText);
			
			// This constructor takes the pivot as absolute pixels, so the scale is centred on the
			// point (184, 23) of the text view.
			Animation anim3 = new ScaleAnimation(1.5f, 1.0f,
					1.5f, 1.0f,
					184.0f, 23.0f);

			anim3.setDuration(1000);
			anim3.setFillAfter(true);
			anim3.setStartOffset(500);
			
			this.findViewById(R.id.AnimBarTop).startAnimation(anim1);
			this.findViewById(R.id.AnimBarBottom).startAnimation(anim2);
			this.findViewById(R.id.AnimText).startAnimation(anim3);
			
			textExpand.setVisibility(View.VISIBLE);
		} catch (Exception e) { }
	}
	
	/**
	 * Assigned in prepareGameScreen and used by prepareAnimationViews and runBulletsAnimation.
	 */
	private ImageView imgBullet01, imgBullet02, imgBullet03, imgBullet04, imgBullet05, imgBullet06;

	
	@SuppressWarnings("deprecation")
	private void runBulletsAnimation(boolean onScreen) {		
		// Showing fades each bullet in over 500 ms, staggered 400 ms apart from 2000 to 4000 ms.
		// Hiding fades all of them out together over 200 ms.
		// AlphaAnimation takes 0 (transparent) to 1 (opaque).
		int visibility = View.VISIBLE;
		float from = 0;
		float to = 1;
		int  duration = 500;
		
		if (!onScreen) {
			visibility = View.GONE;
			from = 1;
			to = 0;
			duration = 200;
		}
		
		// The bullet panel and all six bullets switch visibility together before their animations
		// are attached.
		imgBullet01.setVisibility(visibility);
		imgBullet02.setVisibility(visibility);
		imgBullet03.setVisibility(visibility);
		imgBullet04.setVisibility(visibility);
		imgBullet05.setVisibility(visibility);
		imgBullet06.setVisibility(visibility);
		this.findViewById(R.id.BulletsPanel).setVisibility(visibility);


		try {
			
				
			AlphaAnimation anim1 = new AlphaAnimation(from, to);
			anim1.setDuration(duration);
			anim1.setFillAfter(onScreen);
			// Start offsets increase by 400 ms per bullet, from 2000 for the first to 4000 for the
			// sixth.
			if (onScreen) anim1.setStartOffset(2000);
			imgBullet01.setAnimation(anim1);
	      
	      
			AlphaAnimation anim2 = new AlphaAnimation(from, to);
			anim2.setDuration(duration);
			anim2.setFillAfter(true);
			if (onScreen) anim2.setStartOffset(2400);
			imgBullet02.setAnimation(anim2);
	      
	      
			AlphaAnimation anim3 = new AlphaAnimation(from, to);
			anim3.setDuration(duration);
			anim3.setFillAfter(true);
			if (onScreen) anim3.setStartOffset(2800);
			imgBullet03.setAnimation(anim3);
	      
	      
			AlphaAnimation anim4 = new AlphaAnimation(from, to);
			anim4.setDuration(duration);
			anim4.setFillAfter(true);
			if (onScreen) anim4.setStartOffset(3200);
			imgBullet04.setAnimation(anim4);
	      
	      
			AlphaAnimation anim5 = new AlphaAnimation(from, to);
			anim5.setDuration(duration);
			anim5.setFillAfter(true);
			if (onScreen) anim5.setStartOffset(3600);
			imgBullet05.setAnimation(anim5);
	      
	      
			// When showing, the sixth bullet finishes last, at 4000 + 500 = 4500 ms; when hiding,
			// all six end together after 200 ms.
			AlphaAnimation anim6 = new AlphaAnimation(from, to);
			anim6.setDuration(duration);
			anim6.setFillAfter(true);
			if (onScreen) anim6.setStartOffset(4000);
			imgBullet06.setAnimation(anim6);
	      
	      // The last bullet's animation end signals that the fight animation is over
	      anim6.setAnimationListener(this);
		} catch (Exception e) { }
	}
	
	
	/**
	 * Reverses runFightAnimation: the bars slide out to the left and right over 200 ms and the
	 * text briefly grows to 1.1x for 50 ms. The bars, the text and the panel are then set GONE
	 * right after these animations start.
	 */
	private void animateBack() {	      
		Animation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
			
			anim1.setDuration(200);
			anim1.setFillAfter(true);
			anim1.setInterpolator(new AccelerateInterpolator(.50f));
			
			Animation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
			
			anim2.setDuration(200);
			anim2.setFillAfter(true);
			anim2.setInterpolator(new AccelerateInterpolator(.50f));
			
			Animation anim3 = new ScaleAnimation(1.0f, 1.1f,
					1.0f, 1.1f,
					184.0f, 23.0f);

			anim3.setDuration(50);
			anim3.setFillAfter(false);
			
			
			findViewById(R.id.AnimText).startAnimation(anim3);
			findViewById(R.id.AnimBarTop).startAnimation(anim1);
			findViewById(R.id.AnimBarBottom).startAnimation(anim2);
			
			
			findViewById(R.id.AnimBarTop).setVisibility(View.GONE);
			findViewById(R.id.AnimBarBottom).setVisibility(View.GONE);
			findViewById(R.id.AnimText).setVisibility(View.GONE);
			findViewById(R.id.AnimationPanel).setVisibility(View.GONE);
	}
}
