/*
 * Calls ConnectionManager.sendRequest directly. A full https URL naming another host still reaches
 * the local test server, which records the service it served. An unknown service and a closed port
 * both end in GWException.
 */
package com.melviren.roleplayinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melviren.gangwars.GameCase;
import com.melviren.roleplayinggame.bl.ConnectionManager;
import com.melviren.roleplayinggame.exception.GWException;

import org.junit.Test;

import java.util.HashMap;

public class ConnectionManagerTest extends GameCase {

	@Test
	public void theSettingPointsEveryRequestAtThisMachine() throws GWException {
		String answer = ConnectionManager.sendRequest("https://203.0.113.10:8443/cps/client/",
				"GetOffers.action", new HashMap<String, String>());
		assertTrue(answer.contains("<offer "));
		// server.served lists service names in the order served, so its last entry is this
		// request.
		assertEquals("GetOffers.action", server.served.get(server.served.size() - 1));
	}

	@Test
	public void anUnreachableServerOrUnknownServiceThrows() {
		try {
			ConnectionManager.sendRequest("noSuchService.aspx", new HashMap<String, String>());
			fail();
		} catch (GWException e) {
		}
		// Port 1 has no listener. The finally points the setting back at the test server for later
		// tests.
		System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:1");
		try {
			ConnectionManager.sendRequest("getJobs.aspx", new HashMap<String, String>());
			fail();
		} catch (GWException e) {
		} finally {
			System.setProperty(ConnectionManager.SERVER_SETTING, "http://127.0.0.1:"
					+ server.getPort());
		}
	}
}
