/*
 * Keeps the GPS choice in a private shared-preferences file whose name the caller passes, so
 * saving and loading must be given the same name.
 */
package com.melviren.roleplayinggame.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's choices that stay on the device, in the app's shared preferences.
 */
public class UserData {

	private static final String GPS_KEY = "gps";

	/** Stores the GPS choice (1 on, 0 off); returns whether it was stored. */
	public static boolean saveLocationSettings(Context context, String fileName, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).edit();
		editor.putInt(GPS_KEY, value);
		// commit writes at once and returns whether the write succeeded.
		return editor.commit();
	}

	/** The stored GPS choice, or -1 when none has been stored. */
	public static int loadLocationSettings(Context context, String fileName) {
		// The default of -1 tells a choice never stored apart from a stored 0 or 1.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(GPS_KEY, -1);
	}
}
