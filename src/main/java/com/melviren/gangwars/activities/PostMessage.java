/*
 * Sends the typed text to a game-server service and reports the outcome. A subclass picks the
 * layout, view ids, wait text and service by assigning the protected fields in its constructor,
 * which runs before onCreate reads them. onClick checks the text, shows a progress dialog and
 * starts a worker thread. post stores the server's answer in result, then showResult is posted to
 * postHandler so updateUI runs on the UI thread.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import java.util.HashMap;

/**
 * The player types a message and sends it to the gang GANGMEMBER_ID on the game server. PostShoutOut
 * posts a shout-out the same way, through other views and another service.
 */
public class PostMessage extends Activity implements View.OnClickListener {

	protected int layout = R.layout.postmessage;
	protected int messageField = R.id.Message;
	protected int postButton = R.id.btnPost;
	protected int waitMessage = R.string.msg_sending;
	protected String service = "sendMessage.aspx";

	/**
	 * Shared between the worker thread and updateUI; the handler post makes the write happen
	 * before the read.
	 */
	private String result = "";
	private ProgressDialog waitDialog;
	private final Handler postHandler = new Handler();

	final Runnable showResult = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(postButton).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
			return;
		}

		// Trimmed, so a message made only of spaces counts as empty and is never sent.
		final String message = ((EditText) findViewById(messageField)).getText().toString().trim();
		if (message.equals("")) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_enter_message))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
			return;
		}

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(waitMessage) + "...");
		waitDialog.setIndeterminate(true);
		waitDialog.show();

		Thread t = new Thread() {
			public void run() {
				// The text is captured when the button is tapped, so later edits to the field do
				// not change what is sent.
				post(message);
				// Posted even when the request failed, so the wait dialog is always dismissed.
				postHandler.post(showResult);
			}
		};
		t.start();
	}

	private void post(String message) {
		// Cleared so a failed request leaves "" rather than the answer from an earlier send.
		result = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gangId", CoreConstants.GANG_INFO.getId() + "");
			// An intent without GANGMEMBER_ID sends 0 as the target.
			params.put("targetId", getIntent().getLongExtra("GANGMEMBER_ID", 0) + "");
			params.put("message", message);
			// Only the exact string "success" from the parser counts as sent; a GWException leaves
			// result as "".
			result = XMLResponseParser.getActionResult(ConnectionManager.sendRequest(service,
					params));
		} catch (GWException e) {
		}
	}

	private void updateUI() {
		if (waitDialog != null)
			waitDialog.dismiss();

		// A sent message closes the screen once OK is pressed; a failed one leaves the text to
		// try again.
		if (result.equals("success")) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_sent_success))
					.setPositiveButton(getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The result is set only on success; Back finishes with the
									// default RESULT_CANCELED.
									setResult(RESULT_OK);
									finish();
								}
							}).show();
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.msg_sent_failed))
					.setPositiveButton(getString(R.string.txt_ok), null).show();
		}
	}
}
