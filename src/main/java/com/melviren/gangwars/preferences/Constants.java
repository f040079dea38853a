/*
 * Holds static fields that one screen writes and later screens read; they keep their values for as
 * long as the process lives.
 */
package com.melviren.gangwars.preferences;

import android.graphics.drawable.Drawable;

public class Constants {

	/** The device's id, which signs the player in; set by the start. */
	public static String DEVICE_IDENTIFIER = "";

	/** The image of the item that Weapons or Properties hands to ItemDialog. */
	public static Drawable ITEM_IMAGE;
}
