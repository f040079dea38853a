/*
 * Sets the fight layout on creation and does nothing else: it reads no extras, wires no clicks and
 * returns no result to the caller.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;

import com.melviren.gangwars.paid250rp.R;

/**
 * The Fight screen, opened from the dashboard; FightActions names it in its result; only its layout and heading are here.
 */
public class Fight extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fight);
	}
}
