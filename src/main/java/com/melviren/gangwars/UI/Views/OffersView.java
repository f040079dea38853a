/*
 * Builds one shaded row per offer, with its name above its description; an empty list gives an
 * empty view.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.OfferInfo;

import java.util.List;

/**
 * The offers, each with an Avail button (1400, the OfferInfo as its tag).
 */
public class OffersView extends ItemList {

	public OffersView(Context context, List<OfferInfo> offers) {
		super(context);
		for (OfferInfo offer : offers) {
			addRow(offer.getName() + "\n" + offer.getDescription(), button("Avail", 1400, offer));
		}
	}
}
