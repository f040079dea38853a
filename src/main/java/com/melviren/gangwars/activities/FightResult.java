/*
 * Fills the result screen once, on creation, from the launching intent's extras, then waits for OK
 * or Back. Both paths set RESULT_OK before finishing, so the caller reacts the same way to either.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.Methods;

/**
 * Shows a fight's result from FightActions. OK or Back closes it with RESULT_OK, which closes
 * FightActions too.
 */
public class FightResult extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fight_result);

		// The intent must carry extras, or getExtras() gives null and the next line throws. An
		// absent int or long extra reads as 0.
		Bundle extras = getIntent().getExtras();
		// Only "lost", in any letter case, shows the loss text. Any other value, or no value at
		// all, shows the win.
		boolean lost = "lost".equalsIgnoreCase(extras.getString("result"));
		((TextView) findViewById(R.id.txtResult)).setText(getString(lost ? R.string.txt_lost
				: R.string.txt_won));
		// Both health figures are the damage taken in the fight.
		((TextView) findViewById(R.id.txtMyHealth)).setText(getString(R.string.txt_health, "-"
				+ extras.getInt("myHealth")));
		((TextView) findViewById(R.id.txtOtherHealth)).setText(getString(
				R.string.txt_opponent_health, "-" + extras.getInt("enemyHealth")));
		((TextView) findViewById(R.id.txtExperience)).setText(getString(R.string.txt_experience,
				"+" + extras.getInt("experience")));
		((TextView) findViewById(R.id.txtCashMsg)).setText(getString(R.string.txt_cash_received,
				Methods.getFormattedCash(extras.getLong("cash"))));
		((TextView) findViewById(R.id.txtExtraResult)).setText(extras.getString("extraInfo"));

		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like OK and then passed on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
