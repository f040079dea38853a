/*
 * Sets the skill-point upgrade layout on creation and does nothing else: it reads no extras, wires
 * no clicks and returns no result.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;

import com.melviren.gangwars.paid250rp.R;

/**
 * The UpgradeSP screen, opened after a level-up; only its layout and heading are here.
 */
public class UpgradeSP extends Activity {

	/**
	 * Sets the skill-point upgrade layout on creation and does nothing else: it reads no extras,
	 * wires no clicks and returns no result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_skill_points);
	}
}
