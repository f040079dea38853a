/*
 * Starts the app. onCreate records the device id, screen size and saved location choice in the
 * shared Constants and Settings, then signs in on a worker thread. signIn stores the parsed answer
 * in signInResult, and the posted signedIn runnable calls openDashBoard on the UI thread.
 * openDashBoard either reports that the server cannot be reached or starts DashBoard with the
 * sign-in extras.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;
import com.melviren.gangwars.preferences.Settings;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.dao.UserData;
import com.melviren.roleplayinggame.exception.GWException;

import java.util.HashMap;

/**
 * The start: takes the device's id and the screen's size, signs the device in on the game server,
 * which loads the gang's stats, and opens the dashboard.
 */
public class Splash extends Activity {

	/**
	 * Stays null unless the sign-in request returns without throwing; openDashBoard treats null as
	 * an unreachable server.
	 */
	private HashMap<String, String> signInResult = null;
	private final Handler splashHandler = new Handler();

	final Runnable signedIn = new Runnable() {
		public void run() {
			openDashBoard();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must be set before signIn runs, because the request sends it.
		Constants.DEVICE_IDENTIFIER = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Settings.ScreenSize.WIDTH = metrics.widthPixels;
		// Replaces the default full-size parameters with the display's pixel size.
		Settings.SCREEN_RESOLUTION = new FrameLayout.LayoutParams(metrics.widthPixels,
				metrics.heightPixels);
		// Only a stored value of 1 later makes openDashBoard look for a known location.
		Settings.IS_GPS_ENABLED = UserData.loadLocationSettings(this, "gw_userdata");

		((TextView) findViewById(R.id.txtSplashMessage)).setText(getString(R.string.txt_signingin)
				+ "...");

		// The request blocks on the network, so it runs off the UI thread.
		Thread t = new Thread() {
			public void run() {
				signIn();
				// Posted even if the request threw, so the screen always moves on or shows the
				// error.
				splashHandler.post(signedIn);
			}
		};
		t.start();
	}

	private void signIn() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imeiNumber", Constants.DEVICE_IDENTIFIER);
			signInResult = XMLResponseParser.getSignInResult(ConnectionManager.sendRequest(
					"signIn.aspx", params));
		} catch (GWException e) {
		}
	}

	private void openDashBoard() {
		if (signInResult == null) {
			// OK on this alert finishes Splash without starting the dashboard.
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_unreachable_server))
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
			return;
		}

		Intent dashBoard = new Intent(this, DashBoard.class);
		// Only the exact string "true" flags an update; a missing key gives false.
		dashBoard.putExtra("isUpdateAvailable", "true".equals(signInResult.get("updateAvailable")));
		// This is null when the answer has no welcomeMessage.
		dashBoard.putExtra("welcomeMessage", signInResult.get("welcomeMessage"));
		// The && skips the location lookup unless GPS is set to 1.
		dashBoard.putExtra("locationFound", Settings.IS_GPS_ENABLED == 1 && isLocationKnown());
		startActivity(dashBoard);
		// Finished so that Back from the dashboard does not return to the splash.
		finish();
	}

	private boolean isLocationKnown() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
