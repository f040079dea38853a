/*
 * Feeds hand-written response strings straight to XMLResponseParser, with no server. Failures come
 * back in three forms, depending on the method: the response's result text as the return value, a
 * map entry, or a GWException carrying it. Where result is missing, getWeaponsList returns the
 * status and getPunchResult gives an empty result. Malformed or incomplete answers throw. A trade
 * copies the cash figures into CoreConstants.GANG_INFO only on success.
 */
package com.melviren.roleplayinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melviren.roleplayinggame.bl.XMLResponseParser;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class XMLResponseParserTest {

	private static final String FAILURE = "<response status=\"failure\" result=\"Unknown gang\"/>";

	@Test
	public void failuresComeBackAsTheServersText() throws GWException {
		assertEquals("Unknown gang", XMLResponseParser.getJobsList(FAILURE));
		assertEquals("Unknown gang", XMLResponseParser.getWeaponsList(FAILURE));
		assertEquals("failure", XMLResponseParser.getWeaponsList("<response status=\"failure\"/>"));
		assertEquals("Unknown gang", XMLResponseParser.deleteMessage(FAILURE));
		// getDoJobResult reads a failure from result and reason, not from status.
		HashMap<String, String> job = XMLResponseParser.getDoJobResult(
				"<response result=\"failure\" reason=\"Not enough energy\"/>");
		assertEquals("Not enough energy", job.get("reason"));
		HashMap<String, String> fight = XMLResponseParser.getFightAttackResult(FAILURE, true);
		assertEquals("Unknown gang", fight.get("result"));
		assertEquals("", XMLResponseParser.getPunchResult("<response status=\"failure\"/>")
				.get("result"));
		try {
			XMLResponseParser.getHitlist(FAILURE);
			fail();
		} catch (GWException e) {
			assertEquals("Unknown gang", e.getCustomMessage());
		}
	}

	@Test
	public void malformedAnswersThrow() {
		// Each answer is wrong in one way: not XML, the wrong root element, success with too few
		// attributes, and every attribute present but experienceGained written as 3.0.
		String[] fights = { "not xml", "<answer status=\"success\"/>",
				"<response status=\"success\" result=\"won\" experienceGained=\"3\"/>",
				"<response status=\"success\" result=\"won\" experienceGained=\"3.0\" deathCount=\"0\""
						+ " killCount=\"0\" bountyStatus=\"0\" level=\"1\" myExperience=\"3\""
						+ " maxExperience=\"10\" skillPoints=\"0\" targetStatus=\"0\""
						+ " damageToUser=\"5\" damageToTarget=\"30\" cashGained=\"100\"/>" };
		for (String answer : fights) {
			try {
				XMLResponseParser.getFightAttackResult(answer, true);
				fail(answer);
			} catch (GWException e) {
			}
		}
		try {
			// A job id of x is not a number, so the list can't be built.
			XMLResponseParser.getJobsList("<response status=\"success\"><job id=\"x\"/></response>");
			fail();
		} catch (GWException e) {
		}
	}

	@Test
	public void aTradeCopiesTheGangsCashFigures() throws GWException {
		CoreConstants.GANG_INFO = new GangInfo();
		assertEquals("success", XMLResponseParser.getPropertyTradeResult("<response status=\"success\""
				+ " cash=\"4000\" income=\"150\" upkeep=\"5\" cashFlow=\"145\"/>", 1));
		assertEquals(4000, CoreConstants.GANG_INFO.getCashInHand(), 0);
		assertEquals(150, CoreConstants.GANG_INFO.getIncome(), 0);
		assertEquals(5, CoreConstants.GANG_INFO.getUpkeep(), 0);
		assertEquals(145, CoreConstants.GANG_INFO.getCashFlow(), 0);
		assertEquals("Not enough cash", XMLResponseParser.getWeaponTradeResult(
				"<response status=\"failure\" result=\"Not enough cash\" cash=\"1\"/>"));
		// The failed weapon trade leaves cash at 4000, although its answer carries cash="1".
		assertEquals(4000, CoreConstants.GANG_INFO.getCashInHand(), 0);
	}
}
