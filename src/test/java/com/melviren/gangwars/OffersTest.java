/*
 * Tests the offers screen against the test server. Availing an offer opens its market URL and
 * returns to DashBoard. An offer loaded while the app is in the background can still be availed
 * after return. An offer the server refuses shows the failure message and stays on Offers.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melviren.gangwars.activities.Offers;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bo.OfferInfo;

import org.junit.Test;

public class OffersTest extends GameCase {

	@Test
	public void availingAnOfferOpensItsMarketPage() {
		signIn();
		phone.tap("btnOffers", 1);
		// View 1400 carries its offer as its tag. The offer is read before the tap because the tap
		// leaves the offers screen for DashBoard.
		OfferInfo offer = (OfferInfo) phone.top().findViewById(1400).getTag();
		phone.tap("Avail", 1);
		assertEquals(offer.getMarketUrl(), phone.outside.get(0).getDataString());
		assertEquals("DashBoard", screen());
	}

	@Test
	public void offersLoadedWhileTheAppIsLeftShowAndCanBeAvailedOnReturn() {
		signIn();
		Activity offers = openAndLeaveWhileLoading(Offers.class);
		OfferInfo offer = (OfferInfo) offers.findViewById(1400).getTag();
		offers.findViewById(1400).performClick();
		phone.settle();
		assertEquals(offer.getMarketUrl(), shadowOf(offers).getNextStartedActivity()
				.getDataString());
	}

	@Test
	public void anOfferTheServerRefusesSaysItFailed() {
		signIn();
		phone.tap("btnOffers", 1);
		((OfferInfo) phone.top().findViewById(1400).getTag()).setId(999);
		// The avail request uses the id set on the tag just above, so 999 is the id the server
		// receives and refuses.
		phone.tap("Avail", 1);
		assertEquals(string(R.string.msg_avail_offer_failed), message());
		assertEquals("Offers", screen());
	}
}
