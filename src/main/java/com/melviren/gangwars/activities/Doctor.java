/*
 * Sets the doctor layout on creation and does nothing else: it reads no extras, wires no clicks
 * and returns no result.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.os.Bundle;

import com.melviren.gangwars.paid250rp.R;

/**
 * The Doctor screen, opened from the dashboard; only its layout and heading are here.
 */
public class Doctor extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor);
	}
}
