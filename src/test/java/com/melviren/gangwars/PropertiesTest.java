/*
 * Drives the properties screen through trade() and reads counts, cash and numbered views after
 * each trade. Buying one Empty Lot raises 501 from 2 to 3, and a Corner Shop adds one to 502 while
 * taking one from 501. The second test walks the refusals in turn: too little cash, a building
 * without its land, selling what isn't owned, and selling more than is owned, which leaves 501 at
 * 2.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class PropertiesTest extends GameCase {

	@Test
	public void buyingAndSellingChangeCountsCashAndIncome() {
		signIn();
		phone.tap("btnProperties", 1);
		assertEquals("100", phone.text("731"));
		trade("Empty Lot", 1, "btnBuy");
		assertEquals("3", phone.text("501"));
		assertEquals("150", phone.text("731"));
		assertEquals("150", phone.text("732"));
		assertEquals("$4,000", phone.text("txtCash"));

		// A building uses up the land it is built on.
		trade("Corner Shop", 1, "btnBuy");
		assertEquals("1", phone.text("502"));
		assertEquals("2", phone.text("501"));
		assertEquals("300", phone.text("731"));

		trade("Empty Lot", 1, "btnSell");
		assertEquals("1", phone.text("501"));
		assertEquals("$1,500", phone.text("txtCash"));
	}

	@Test
	public void tradesNeedCashTheLandAndOwnedProperties() {
		signIn();
		phone.tap("btnProperties", 1);
		trade("Night Club", 1, "btnBuy");
		assertEquals(string(R.string.msg_insufficient_cash_prop), message());
		phone.press(string(R.string.txt_ok));

		// With this much cash, the next refusal can only be about the missing land.
		CoreConstants.GANG_INFO.setCashInHand(100000);
		trade("Corner Shop", 5, "btnBuy");
		assertEquals(string(R.string.msg_no_required_prop, "Empty Lot"), message());
		phone.press(string(R.string.txt_ok));

		trade("Night Club", 1, "btnSell");
		assertEquals(string(R.string.msg_not_own_prop), message());
		phone.press(string(R.string.txt_ok));

		trade("Empty Lot", 5, "btnSell");
		assertEquals(string(R.string.msg_cant_sell_prop, 2, "Empty Lot"), message());
		assertEquals("2", phone.text("501"));
	}
}
