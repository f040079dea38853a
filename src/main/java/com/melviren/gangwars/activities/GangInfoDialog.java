/*
 * Shows a gang's profile from the serialized GangInfo in the intent and offers an account reset. A
 * Yes on the confirmation calls resetAccount, which shows a progress dialog and sends the request
 * on a worker thread. That thread stores the server's answer in result and posts showResult to
 * resetHandler, so updateUI runs on the UI thread. Success finishes with the resetAccount flag;
 * anything else shows a failure alert and keeps the profile open.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

/**
 * Shows the stats of the gang in the extra "gang". Reset asks first, then resets the account on the
 * game server and returns RESULT_OK with resetAccount true.
 */
public class GangInfoDialog extends Activity implements View.OnClickListener {

	/**
	 * Written by the reset thread and read by updateUI only after the handler post; "" stands for
	 * no answer.
	 */
	private String result = "";
	private ProgressDialog waitDialog;
	/**
	 * Created with the activity on the UI thread, so the runnables it gets run on that thread.
	 */
	private final Handler resetHandler = new Handler();

	final Runnable showResult = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gang_profile);

		// The extra must hold a GangInfo; if it is missing, the first getName call throws.
		GangInfo gang = (GangInfo) getIntent().getSerializableExtra("gang");
		((TextView) findViewById(R.id.txtGangName)).setText(gang.getName());
		((TextView) findViewById(R.id.txtLevel)).setText(getString(R.string.txt_level,
				gang.getLevel()));
		((TextView) findViewById(R.id.txtTotalExp)).setText(getString(R.string.txt_experience, ""
				+ gang.getExperiencePoints()));
		((TextView) findViewById(R.id.txtGangSize)).setText(getString(R.string.txt_gang_size,
				gang.getGangSize()));
		((TextView) findViewById(R.id.txtKillCount)).setText(getString(R.string.txt_kill_count,
				gang.getKillCount()));
		((TextView) findViewById(R.id.txtDeathCount)).setText(getString(R.string.txt_death_count,
				gang.getDeathCount()));
		((TextView) findViewById(R.id.txtBountyKills)).setText(getString(
				R.string.txt_bounty_kills, gang.getBountykills()));
		((TextView) findViewById(R.id.txtJobs)).setText(getString(R.string.txt_jobs_performed,
				gang.getNumberOfJobs()));

		findViewById(R.id.btnResetAccount).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only Reset and Close are wired to this listener, so any click that is not Close is
		// Reset.
		if (v.getId() == R.id.btnClose) {
			finish();
			return;
		}

		// No does nothing more: the negative button has no listener and just closes the
		// confirmation.
		new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.msg_reset_account_confirmation))
				.setPositiveButton(getString(R.string.txt_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								resetAccount();
							}
						}).setNegativeButton(getString(R.string.txt_no), null).show();
	}

	private void resetAccount() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.msg_reset_account) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				// Cleared first so that a failed request leaves "" rather than an earlier answer.
				result = "";
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// The account reset is the signed-in gang's from CoreConstants.GANG_INFO, not
					// the gang shown from the extra.
					params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
					result = XMLResponseParser.getActionResult(ConnectionManager.sendRequest(
							"resetAccount.aspx", params));
				} catch (GWException e) {
				}
				// Posted whether or not the request threw, so the wait dialog is always dismissed.
				resetHandler.post(showResult);
			}
		};
		t.start();
	}

	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		// Only the exact string "success" counts. An exception, any other text or a different
		// letter case shows the failure alert.
		if (result.equals("success")) {
			Intent data = new Intent();
			data.putExtra("resetAccount", true);
			// The caller gets RESULT_OK only here; Close finishes with the default
			// RESULT_CANCELED.
			setResult(RESULT_OK, data);
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_reset_account_failed))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}
}
