/*
 * Runs the jobs screen of the game. onCreate builds the status header, starts a one-second timer
 * that refreshes the countdowns and current stats, and loads the job list on a worker thread;
 * displayUI then fills the list with JobView rows. Tapping a row checks the job's requirements. It
 * then starts the animation and sound, and a worker thread that sends the job request, updates the
 * shared GANG_INFO and WEAPONS, and posts updateUIStats. Worker and UI threads pass results
 * through responseMsg. A level gain closes this screen and opens UpgradeSP.
 */
package com.melviren.gangwars.activities;

import static com.melviren.gangwars.preferences.Settings.ADS_LEVEL;
import static com.melviren.roleplayinggame.utils.CoreConstants.ENERGY_UPDATE_REQUIRED;
import static com.melviren.roleplayinggame.utils.CoreConstants.GANG_INFO;
import static com.melviren.roleplayinggame.utils.CoreConstants.JOBS;
import static com.melviren.roleplayinggame.utils.CoreConstants.WEAPONS;
import static com.melviren.roleplayinggame.utils.CoreConstants.Timers.ENERGY_TIMER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.melviren.gangwars.UI.UIManager;
import com.melviren.gangwars.UI.Views.JobView;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.gangwars.preferences.Sounds;
import com.melviren.roleplayinggame.bl.AdsConfiguration;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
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
 * Jobs screen: loads the job list from the server, runs a selected job in the background and shows
 * a blood-splatter animation while it runs. Background threads only post to the UI thread while
 * none of the pause, stop or back flags is set; a result held back by pause or stop is posted on
 * resume.
 */
public class Jobs extends Activity implements View.OnClickListener, Animation.AnimationListener
{
	/**
	 * Countdown labels found in onCreate and written once a second by updateCounters through the
	 * timer's posts.
	 */
	private TextView txtCashTime, txtEnergyTime, txtHealthTime, txtStaminaTime;
	/**
	 * Null while the screen is paused or stopped: each lifecycle method cancels and nulls it, and
	 * onResume or onRestart build a new one only when it is null.
	 */
	private Timer timer;
	private ProgressBar progressBar;
	/**
	 * Result text shared between threads: "success" after a good job-list load; after a job,
	 * "success," plus a weapon name, "success,no", a server reason, or empty.
	 */
	private String responseMsg = "";
	/**
	 * levelIncreased is set by updateStats and cleared by updateUI. isAnimating blocks all clicks
	 * from a job tap until the first animation pass ends.
	 */
	private boolean levelIncreased = false, isPaused = false, isStopped = false, avoidUIUpdation = false, isAnimating = false;
	private AudioManager audioManager;
	/**
	 * Kept so that the next job's sound thread can release the previous player.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView imgBlood01, imgBlood02, imgBlood03, imgBlood04, imgBlood05;
	private ProgressDialog waitDialog;
	/**
	 * Both handlers are built with the activity, on the main thread, so whatever the timer or
	 * worker threads post through them runs on the UI thread.
	 */
	private final Handler timerViewsHandler = new Handler();
	private final Handler jobsHandler = new Handler();
	/**
	 * Parsed job reply, read by the keys result, reason, level, myExperience, maxExperience and
	 * skillPoints; it is null when the request or the parse fails.
	 */
	private HashMap<String, String> jobResults;
	// A result that came while the screen was away; onResume posts it.
	private Runnable pendingUI = null;

	/**
	 * Sets the layout before any findViewById. Builds the blood images before
	 * prepareAnimationViews hides them, and finds the countdown labels before startTimer, because
	 * the timer's first tick has no delay and its post writes to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(UIManager.getUserInterface().getJobsScreen());
		findViewById(R.id.BG_Screen_Jobs).setLayoutParams(Settings.SCREEN_RESOLUTION);

		prepareGameScreen();
		prepareAnimationViews();

		// Listeners
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtCashTime = (TextView) findViewById(R.id.txtCashTime);
		txtEnergyTime = (TextView) findViewById(R.id.txtEnergyTime);
		txtHealthTime = (TextView) findViewById(R.id.txtHealthTime);
		txtStaminaTime = (TextView) findViewById(R.id.txtStaminaTime);

		startTimer();
		loadAndDisplayUserData();

		// Stays up until updateUIWithResults dismisses it, whichever way the load ends.
		waitDialog = new ProgressDialog(Jobs.this);
		waitDialog.setMessage(getString(R.string.msg_load_jobs) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				loadJobs();
				// Views are touched only while the activity is in the foreground; a load that ends
				// while it is away is shown on its return.
				if(!avoidUIUpdation && !isPaused && !isStopped)
                {
                    jobsHandler.post(displayUI);
                }
				else
				{
					pendingUI = displayUI;
				}
			}
		};

		t.start();
	}

	// methods
	private void prepareGameScreen()
	{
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
		((TextView) findViewById(R.id.txtEnergyTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtHealthTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.txtStaminaTime)).setTypeface(CoreConstants.Typefaces.REGULAR);
		((TextView) findViewById(R.id.labelGang)).setTypeface(CoreConstants.Typefaces.REGULAR);

		((TextView) findViewById(R.id.labelJobs)).setTypeface(CoreConstants.Typefaces.BOLD);
		((TextView) findViewById(R.id.txtJobsExtraInfo)).setTypeface(CoreConstants.Typefaces.REGULAR);

		// The energy, health and stamina boxes each get a quarter of the width, and the gang box
		// gets what remains, so it also takes the remainder of the division: width 480 gives 120
		// each and 120 for gang, and width 854 gives 213 each and 215 for gang.
		findViewById(R.id.EnergyBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
		findViewById(R.id.HealthBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
		findViewById(R.id.StaminaBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH / 4), 38));
		findViewById(R.id.GangBox).setLayoutParams(new LinearLayout.LayoutParams((Settings.ScreenSize.WIDTH - ((Settings.ScreenSize.WIDTH / 4) * 3)), 38));

		imgBlood01 = (ImageView) findViewById(R.id.imgBlood01);
		imgBlood02 = (ImageView) findViewById(R.id.imgBlood02);
		imgBlood03 = (ImageView) findViewById(R.id.imgBlood03);
		imgBlood04 = (ImageView) findViewById(R.id.imgBlood04);
		imgBlood05 = (ImageView) findViewById(R.id.imgBlood05);
	}

	private void prepareAnimationViews()
	{
		// The images start hidden, until a job animation shows them and fades them in.
		imgBlood01.setVisibility(View.GONE);
		imgBlood02.setVisibility(View.GONE);
		imgBlood03.setVisibility(View.GONE);
		imgBlood04.setVisibility(View.GONE);
		imgBlood05.setVisibility(View.GONE);
	}

	/**
	 * Copies the cached GANG_INFO values into the header. It runs on create and again on return
	 * from pause or stop, so values changed while away are redrawn; the level is written as "0"
	 * and then overwritten with the real level.
	 */
	private void loadAndDisplayUserData()
	{
		// cash
		String cash = Methods.getFormattedCash(GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		((TextView) findViewById(R.id.txtLevel)).setText("0");

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(GANG_INFO.getCurrentEnergy() + "");
		((TextView) findViewById(R.id.txtMaxEnergy)).setText("/" + GANG_INFO.getMaxEnergy());

		((TextView) findViewById(R.id.txtCurrentHealth)).setText(GANG_INFO.getCurrentHealth() + "");
		((TextView) findViewById(R.id.txtMaxHealth)).setText("/" + GANG_INFO.getMaxHealth());

		((TextView) findViewById(R.id.txtCurrentStamina)).setText(GANG_INFO.getCurrentStamina() + "");
		((TextView) findViewById(R.id.txtMaxStamina)).setText("/" + GANG_INFO.getMaxStamina());

		((TextView) findViewById(R.id.txtGangSize)).setText(GANG_INFO.getGangSize() + "");

		((TextView) findViewById(R.id.txtLevel)).setText(GANG_INFO.getLevel() + "");

		progressBar = (ProgressBar) findViewById(R.id.levelProgress);
		progressBar.setMax(GANG_INFO.getLevelMaxExperience());
		progressBar.setProgress(GANG_INFO.getLevelExperience());
	}

	/**
	 * Every 1000 ms, starting at once, the Timer thread advances the shared timers. It then posts
	 * updateTimers, because views may only be changed on the UI thread.
	 */
	private void startTimer()
	{
		// countdown timer
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				Methods.updateAllTimers();
				timerViewsHandler.post(updateTimers);
			}
		}, 0, 1000);
	}
	
	/**
	 * The four strings are read by position: cash, energy, health, stamina.
	 */
	private void updateCounters()
	{
		String[] values = Methods.updateCounters();
		txtCashTime.setText(values[0]);
		txtEnergyTime.setText(values[1]);
		txtHealthTime.setText(values[2]);
		txtStaminaTime.setText(values[3]);
	}
	
	private void updateTimelyStats()
	{
		// Positions are energy, health, stamina.
		int[] stats = Methods.updateTimelyStats();
		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(stats[0] + "");
		((TextView) findViewById(R.id.txtCurrentHealth)).setText(stats[1] + "");
		((TextView) findViewById(R.id.txtCurrentStamina)).setText(stats[2] + "");
	}
	
	final Runnable updateTimers = new Runnable()
	{
		public void run()
		{
			updateCounters();
			
			updateTimelyStats();
		}
	};

	/**
	 * Runs on the worker thread. If the request fails, the response stays empty and parsing is
	 * skipped; if the parse fails, responseMsg keeps its earlier value. Either way it is not
	 * "success", so updateUIWithResults shows the failure dialog.
	 */
	private void loadJobs()
	{
		String response = "";
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GANG_INFO.getId() + "");

			response = ConnectionManager.sendRequest("getJobs.aspx", params);
		}
		catch(GWException e)
		{
		}
		if(!response.equals(""))
		{
			try
			{
				responseMsg = XMLResponseParser.getJobsList(response);
			}
			catch(GWException e)
			{
			}
		}
	}

    final Runnable displayUI = new Runnable()
    {
        public void run()
        {
            updateUIWithResults();
        }
    };
	
	/**
	 * Runs on the UI thread once the load is done. On success each job gets a row of fixed 458 x
	 * 53 px with 4 px above and below, followed by an ad row only when ADS_LEVEL is above the jobs
	 * threshold; an exception while adding the ad is ignored so the list still shows. On failure,
	 * the dialog's OK button closes the screen.
	 */
	private void updateUIWithResults()
	{
		if(waitDialog!=null)
			waitDialog.dismiss();
		
		updateUserStats();
		
		if(responseMsg.equals("success"))
		{
			// adding the job entries
			for(int i = 0; i < JOBS.size(); i++)
			{
				JobView jv = new JobView(Jobs.this, JOBS.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(458, 53);
				params.setMargins(0, 4, 0, 4);

				( (LinearLayout) findViewById(R.id.Jobs_List) ).addView(jv, params);
			}	
			
			// adding the ad
			if(ADS_LEVEL > AdsConfiguration.getJobsConfig())
			{
				// for ads
				try
				{
					AdView adJobs = new AdView(Jobs.this);
					
					LinearLayout.LayoutParams adJobsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					adJobsParams.setMargins(0, 5, 0, 0);
					( (LinearLayout) findViewById(R.id.Jobs_List) ).addView(adJobs, adJobsParams);
				}
				catch(Exception ex){ }
			}
		}
		else
		{
			// error occurred while getting the jobs
			AlertDialog.Builder b = new AlertDialog.Builder(Jobs.this).setTitle(getString(R.string.dialog_title))
                    .setMessage(getString(R.string.msg_load_jobs_failed))
                    .setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
            b.show();
		}
	}
	
	private void updateUserStats()
	{
		// cash
		String cash = Methods.getFormattedCash(GANG_INFO.getCashInHand());
		((TextView) findViewById(R.id.txtCash)).setText(cash);

		((TextView) findViewById(R.id.txtCurrentEnergy)).setText(GANG_INFO.getCurrentEnergy() + "");

		((TextView) findViewById(R.id.txtCurrentHealth)).setText(GANG_INFO.getCurrentHealth() + "");

		((TextView) findViewById(R.id.txtCurrentStamina)).setText(GANG_INFO.getCurrentStamina() + "");
	}

	// events
	public void onClick(View v)
	{
		// While a job animation runs, every click is ignored, including the Back button.
		if(!isAnimating)
		{
			if(v.getId() == R.id.btnBack)
			{
				finish();
			}
			else if(v.getId() >= 1000)
			{
				// The flag is raised before the lookup so that a second tap cannot start another
				// job. For example, view id 1007 gives job id 7.
				isAnimating = true;
				// job views use 1000 + job id as their view id
				int jobId = v.getId() - 1000;
				JobInfo job = new JobInfo();
				for(int i = 0 ; i<JOBS.size(); i++)
					if(JOBS.get(i).getId()==jobId)
					{
						job = JOBS.get(i);
						break;
					}
				
				verifyAndPerformJob(job);
			}				
		}		
	}

	/**
	 * Every failed check overwrites problem, so only the last failure is shown: with too little
	 * energy and too low a level, only the level message appears. Any problem clears isAnimating
	 * so rows can be tapped again.
	 */
	private void verifyAndPerformJob(JobInfo job)
	{
		String problem = "";
		if(!job.hasRequiredWeapons())
			problem = getString(R.string.msg_insufficient_weapon);
		
		if(GANG_INFO.getGangSize() < job.getGangstersRequired())
			problem = getString(R.string.msg_insufficient_gangmembers);
		
		if(GANG_INFO.getCurrentEnergy() < job.getEnergyRequired())
			problem = getString(R.string.msg_insufficient_energy);
		
		if(GANG_INFO.getLevel() < job.getLevelRequired())
			problem = getString(R.string.msg_required_level, job.getLevelRequired());
		
		if(!problem.equals(""))
		{
			isAnimating = false;
			AlertDialog.Builder dialog = new AlertDialog.Builder(Jobs.this).setTitle(getString(R.string.dialog_title))
                    .setMessage(problem)
                    .setPositiveButton(getString(R.string.txt_ok), null);
            dialog.show();
		}
		else
		{
			prepareAndPerformJob(job);
		}
	}
	
	/**
	 * The animation starts on the UI thread before the sound and network threads.
	 * ENERGY_UPDATE_REQUIRED is set only after the result has been posted or held and any
	 * one-second wait is over.
	 */
	private void prepareAndPerformJob(final JobInfo job)
	{
		isAnimating = true;
		runJobAnimation(true);
		if(Settings.SOUNDS_ENABLED)
		{
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Thread soundThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// The sound plays on its own thread. Any failure here is ignored so that
						// it cannot stop the job. The last job's player is released first.
						if(mediaPlayer != null)
							mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(Jobs.this, Sounds.getJobAnimationSound());
						int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						mediaPlayer.setVolume(streamVolume, streamVolume);                
						mediaPlayer.start();					
					}
					catch(Exception e)
					{
					}
				}
			};
			
			soundThread.start();			
		}
		
		// The network call runs off the UI thread. The stats update is posted only while the
		// screen is still active, or else on its return.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				performJob(job);
				if(!avoidUIUpdation && !isPaused && !isStopped)
                {
                    jobsHandler.post(updateUIStats);
                }
				else
				{
					pendingUI = updateUIStats;
				}
				// wait a second when the energy timer is just rolling over
				if(ENERGY_TIMER.get(Calendar.MINUTE) == 0 && ENERGY_TIMER.get(Calendar.SECOND) == 0)
				{
					try
					{
						Thread.sleep(1000);
					} catch(InterruptedException e)
					{
					}
				}
				ENERGY_UPDATE_REQUIRED = true;
			}
		};

		t.start();		
	}
	
	/**
	 * Runs on the worker thread. Clearing jobResults first keeps a failed call from reusing the
	 * last job's map. For a reply with reason "true" and a weapon named Knife, responseMsg becomes
	 * "success," and then updateStats appends the name, giving "success,Knife"; any other success
	 * reason gives "success,no".
	 */
	private void performJob(JobInfo job)
	{
		String response = "";
		jobResults = null;
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", GANG_INFO.getId() + "");
			params.put("jobId", job.getId() + "");

			response = ConnectionManager.sendRequest("doJob.aspx", params);
		}
		catch(GWException e)
		{
		}
		if(!response.equals(""))
		{
			try
			{
				jobResults = XMLResponseParser.getDoJobResult(response);
			}
			catch(GWException e)
			{
			}
		}
		
		responseMsg = "";
		if(jobResults == null)
		{
			responseMsg = "";
		}
		else if(jobResults.get("result").toLowerCase().equals("success"))
		{
			responseMsg = "success,";
			boolean itemGained = false;
			if(jobResults.get("reason").equals("true"))
				itemGained = true;
			else
				responseMsg += "no";
			
			updateStats(job, itemGained);
		}
		else
		{
			responseMsg = jobResults.get("reason");
		}		
	}
	
	/**
	 * Total experience and job count grow on every success. If the server's level matches the
	 * cached one, level experience grows locally but is capped: 90 of 100 plus 25 gives 100.
	 * Otherwise the server's level, experience, maximum and skill points replace the cached ones,
	 * and levelIncreased sends updateUI to UpgradeSP.
	 */
	private void updateStats(JobInfo job, boolean weaponGained)
	{
		GANG_INFO.setExperiencePoints(GANG_INFO.getExperiencePoints() + job.getExperienceGained());
		GANG_INFO.setNumberOfJobs(GANG_INFO.getNumberOfJobs() + 1);
		
		int level = Integer.parseInt(jobResults.get("level"));
		if(GANG_INFO.getLevel() == level)
		{
			int exp = GANG_INFO.getLevelExperience() + job.getExperienceGained();
			if(exp > GANG_INFO.getLevelMaxExperience())
				exp = GANG_INFO.getLevelMaxExperience();
			
			GANG_INFO.setLevelExperience(exp);			
		}
		else
		{
			int myExp = Integer.parseInt(jobResults.get("myExperience"));
			int maxExp = Integer.parseInt(jobResults.get("maxExperience"));
			int skillPoints = Integer.parseInt(jobResults.get("skillPoints"));
			
			GANG_INFO.setLevel(level);
			GANG_INFO.setLevelExperience(myExp);
			GANG_INFO.setLevelMaxExperience(maxExp);
			GANG_INFO.setSkillPoints(skillPoints);
			levelIncreased = true;
		}
		
		// Gained weapons go into the "special" list. An entry with the same id has its count
		// raised by one; otherwise the job's own weapon object is added with count 1. WEAPONS is
		// created with an empty special list if it does not exist yet.
		if(weaponGained)
		{
			if(job.getWeaponGained()!=null)
			{
				if(WEAPONS == null)
				{
					WEAPONS = new HashMap<String, List<WeaponInfo>>();
					WEAPONS.put("special", new ArrayList<WeaponInfo>());
				}
					
				List<WeaponInfo> list = WEAPONS.get("special");
				WeaponInfo weapon = null;
				if(list!=null)
				{
					for(int i = 0 ; i < list.size(); i++)
					{
						if(list.get(i).getId() == job.getWeaponGained().getId())
						{
							weapon = list.get(i);
							break;
						}						
					}
				}
				
				if(weapon!=null)
					weapon.setCount(weapon.getCount() + 1);
				else
				{
					weapon = job.getWeaponGained();
					weapon.setCount(1);
					WEAPONS.get("special").add(weapon);
				}
				
				responseMsg += weapon.getName();
			}
		}
		
		Methods.avoidNegativeStats();
	}
	
	final Runnable updateUIStats = new Runnable()
	{
		public void run()
		{
			updateUI();
		}
	};
	
	/**
	 * Runs on the UI thread. It splits responseMsg at the commas: "success,no" only refreshes the
	 * level and progress bar, while "success,Knife" also shows the weapon dialog. A plain server
	 * reason has no comma, so tokens[1] throws after serverResponse is set, and the failure dialog
	 * shows that reason. An empty result or "false" gets the generic job-failed message instead.
	 */
	private void updateUI()
	{
		String serverResponse = "";
		// Stays "no" when the message names no weapon, so no empty weapon dialog shows.
		String weaponGained = "no";
		
		updateUserStats();
		
		if(responseMsg != null && !responseMsg.equals(""))
		{
			try
			{
				String[] tokens = responseMsg.split(",");
				serverResponse = tokens[0];
				weaponGained = tokens[1];
			}
			catch(Exception e)
			{
			}
		}
		
		if(serverResponse.equals("success"))
		{
			try
			{
				((TextView) findViewById(R.id.txtLevel)).setText(GANG_INFO.getLevel() + "");
				progressBar.setMax(GANG_INFO.getLevelMaxExperience());
				progressBar.setProgress(GANG_INFO.getLevelExperience());
				
				if(!weaponGained.equals("no"))
				{
					AlertDialog.Builder winDialog = new AlertDialog.Builder(Jobs.this)
		                    .setTitle(getString(R.string.dialog_title))
		                    .setMessage(getString(R.string.msg_weapon_gained, weaponGained))
		                    .setPositiveButton(getString(R.string.txt_ok), null);
		            winDialog.show();				
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			String message = serverResponse;
			
			if(serverResponse.equals("") || serverResponse.equals("false"))
			{
				message = getString(R.string.msg_job_failed);
			}
			AlertDialog.Builder failureDialog = new AlertDialog.Builder(Jobs.this).setTitle(getString(R.string.dialog_title))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.txt_ok), null);
            failureDialog.show();
		}	
		
		// The timer is stopped and isStopped set before finishing, so no later tick or job result
		// posts to this closing screen.
		if(levelIncreased)
		{
			try
			{
				levelIncreased = false;
				timer.cancel();
				timer = null;
				isStopped = true;
				finish();
				startActivity(new Intent(Jobs.this, UpgradeSP.class));
			}
			catch(Exception e)
			{
			}
		}
		// Cleared so that the next job's result starts from an empty message.
		responseMsg = "";
	}

	/**
	 * To show the images, the panel appears and the five images fade in over 500 ms each, starting
	 * at 0, 500, 1000, 1500 and 2000 ms, so the fifth finishes at 2500 ms. To hide them, the fades
	 * take 200 ms; the first image waits 500 ms and the others start at once. Only the fifth image
	 * has the listener, so onAnimationEnd fires once for each pass.
	 */
	private void runJobAnimation(boolean appear)
	{
		int visibility = View.VISIBLE;
		// AlphaAnimation takes 0 (transparent) to 1 (opaque).
		float startAlpha = 0;
		float endAlpha = 1;
		int duration = 500;
		
		if(!appear)
		{
			visibility = View.GONE;
			startAlpha = 1;
			endAlpha = 0;
			duration = 200;
		}
		
		if(appear)
			findViewById(R.id.AnimationPanel).setVisibility(View.VISIBLE);
		
		imgBlood01.setVisibility(visibility);
		imgBlood02.setVisibility(visibility);
		imgBlood03.setVisibility(visibility);
		imgBlood04.setVisibility(visibility);
		imgBlood05.setVisibility(visibility);
		
		try
		{
			// alpha animation
			AlphaAnimation animBlood1 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood1.setDuration(duration);
			animBlood1.setFillAfter(appear);
			if(appear)
				animBlood1.setStartOffset(0);
			else
				animBlood1.setStartOffset(500);
			imgBlood01.setAnimation(animBlood1);
	
			AlphaAnimation animBlood2 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood2.setDuration(duration);
			animBlood2.setFillAfter(true);
			if(appear)
				animBlood2.setStartOffset(500);
			imgBlood02.setAnimation(animBlood2);
	
			AlphaAnimation animBlood3 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood3.setDuration(duration);
			animBlood3.setFillAfter(true);
			if(appear)
				animBlood3.setStartOffset(1000);
			imgBlood03.setAnimation(animBlood3);
	
			AlphaAnimation animBlood4 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood4.setDuration(duration);
			animBlood4.setFillAfter(true);
			if(appear)
				animBlood4.setStartOffset(1500);
			imgBlood04.setAnimation(animBlood4);
	
			AlphaAnimation animBlood5 = new AlphaAnimation(startAlpha, endAlpha);
			animBlood5.setDuration(duration);
			animBlood5.setFillAfter(true);
			if(appear)
				animBlood5.setStartOffset(2000);
			imgBlood05.setAnimation(animBlood5);
			animBlood5.setAnimationListener(this);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * The showing pass ends here and starts the hiding pass, then frees the screen for clicks. The
	 * hiding pass also ends here, but it finds isAnimating false and does nothing.
	 */
	public void onAnimationEnd(Animation animation)
	{
		if(isAnimating)
		{
			runJobAnimation(false);
			findViewById(R.id.AnimationPanel).setVisibility(View.GONE);			
			isAnimating = false;
		}
	}

	public void onAnimationRepeat(Animation animation){}

	public void onAnimationStart(Animation animation){}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// avoidUIUpdation is set only here, so a job or load finishing after Back posts
			// nothing. A held or repeated key finds the timer already cancelled.
			if(timer != null)
				timer.cancel();
			timer = null;
			isStopped = true;
			avoidUIUpdation = true;
			finish();
		}
		// The key is not consumed, so the base class also handles Back.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With the timer gone and isPaused set, worker threads hold their result in pendingUI instead
	 * of posting it.
	 */
	@Override
	public void onPause()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		isPaused = true;
		super.onPause();
	}

	/**
	 * Right after onCreate, isPaused is false and the timer is already running, so nothing is
	 * restarted.
	 */
	@Override
	public void onResume()
	{
		if(isPaused && timer == null)
		{
			startTimer();
			loadAndDisplayUserData();
			isPaused = false;
		}
		// A result that came while the screen was away is shown now.
		if(pendingUI != null)
		{
			jobsHandler.post(pendingUI);
			pendingUI = null;
		}
		super.onResume();
	}

	/**
	 * Setting isStopped makes results held back as in onPause; onRestart clears it.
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

	/**
	 * Runs before onStart and onResume when the screen comes back from being stopped, so the timer
	 * and header are rebuilt here.
	 */
	@Override
	public void onRestart()
	{
		if(isStopped && timer == null)
		{
			startTimer();
			loadAndDisplayUserData();
			isStopped = false;
			// onResume then finds the timer running and would leave isPaused set.
			isPaused = false;
		}
		super.onRestart();
	}
}
