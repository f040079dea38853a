/*
 * Trades weapons on the weapons screen through trade(). Buying two Pistols sets view 1051 to 2 and
 * cash to $4,000. Selling one gives back $250 and leaves upkeep at 5. The second test checks each
 * refusal: cash, not owned, selling two when one is owned, and buying with zero income, which
 * leaves 1054 at 0.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class WeaponsTest extends GameCase {

	@Test
	public void buyingAndSellingChangeTheCountAndTheCash() {
		signIn();
		phone.tap("btnWeapons", 1);
		trade("Pistol", 2, "btnBuy");
		assertEquals("2", phone.text("1051"));
		assertEquals("$4,000", phone.text("txtCash"));
		trade("Pistol", 1, "btnSell");
		assertEquals("1", phone.text("1051"));
		assertEquals("$4,250", phone.text("txtCash"));
		assertEquals(5.0, CoreConstants.GANG_INFO.getUpkeep(), 0);
	}

	@Test
	public void tradesNeedCashIncomeAndOwnedWeapons() {
		signIn();
		phone.tap("btnWeapons", 1);
		trade("Armored Car", 1, "btnBuy");
		assertEquals(string(R.string.msg_insufficient_cash_weapons), message());
		phone.press(string(R.string.txt_ok));

		trade("Shotgun", 1, "btnSell");
		assertEquals(string(R.string.msg_not_own_weapons), message());
		phone.press(string(R.string.txt_ok));

		trade("Pistol", 1, "btnBuy");
		trade("Pistol", 2, "btnSell");
		assertEquals(string(R.string.msg_cant_sell_weapons, 1, "Pistol"), message());
		phone.press(string(R.string.txt_ok));

		// With income at 0, the income check refuses the purchase and quotes $15.
		CoreConstants.GANG_INFO.setIncome(0);
		trade("Leather Jacket", 5, "btnBuy");
		assertEquals(string(R.string.msg_insufficient_income, "$15"), message());
		assertEquals("0", phone.text("1054"));
	}
}
