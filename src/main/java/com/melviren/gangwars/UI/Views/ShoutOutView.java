package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.ShoutOutInfo;

import java.util.List;

/**
 * The shout-outs, each with a Message button (6060, the shouting gang's id as its tag).
 */
public class ShoutOutView extends ItemList {

	public ShoutOutView(Context context, List<ShoutOutInfo> shoutOuts) {
		super(context);
		for (ShoutOutInfo shoutOut : shoutOuts) {
			addRow(shoutOut.getGangName() + ": " + shoutOut.getText(),
					button("Message", 6060, shoutOut.getGangId()));
		}
	}
}
