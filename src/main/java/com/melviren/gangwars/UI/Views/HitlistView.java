/*
 * Builds one shaded row per hitlist entry through ItemList, in list order; an empty list gives an
 * empty view.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.utils.Methods;

import java.util.List;

/**
 * The bounties, each with an Attack button (id 1010, the HitlistItem as its tag).
 */
public class HitlistView extends ItemList {

	public HitlistView(Context context, List<HitlistItem> hitlist) {
		super(context);
		for (HitlistItem item : hitlist) {
			// The bounty is formatted by Methods.getFormattedCash, and the click listener gets the
			// whole item back from the button's tag.
			addRow(item.getTargetName() + "\nBounty " + Methods.getFormattedCash(item.getBountyAmount())
					+ ", placed by " + item.getPlacedBy(), button("Attack", 1010, item));
		}
	}
}
