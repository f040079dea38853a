package com.melviren.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's server and the offers server, for running the client and its tests
 * against; it is not a rebuild of either. It keeps its state in memory and answers in the XML that
 * the client's XMLResponseParser reads.
 *
 * <pre>
 * Request: POST (or GET) to any path; the service is the last path segment. Parameters are
 * form-urlencoded (UTF-8) in the body or the query. Unknown service: HTTP 404.
 * Answer: HTTP 200, text/xml; one response element whose attributes are its fields; a list comes
 * as child elements, one per item. status is success or failure, and a failure's text is in result
 * (doJob: result failure, text in reason). Unknown or missing gangId: failure "Unknown gang".
 *
 * gang: id name cash level experience levelExperience levelMaxExperience skillPoints energy
 *   maxEnergy health maxHealth stamina maxStamina gangSize income upkeep cashFlow killCount
 *   deathCount bountyKills jobs energySeconds energyInterval healthSeconds healthInterval
 *   staminaSeconds staminaInterval cashSeconds cashInterval (Seconds: until the next point)
 *
 * signIn.aspx (imeiNumber)                  welcomeMessage updateAvailable, gang
 * getGangInfo.aspx (gangId)                 gang
 * resetAccount.aspx (gangId)                the gang starts again
 * getJobs.aspx (gangId)                     job: id name energy level gangsters experience cash
 *                                             weapons hasWeapons [weaponGainedId weaponGainedName]
 * doJob.aspx (gangId, jobId)                result reason level myExperience maxExperience
 *                                             skillPoints (reason "true" when a weapon was gained)
 * getWeaponsList.aspx (gangId, type)        weapon: id name category price upkeep count
 * purchaseWeapons.aspx, sellWeapons.aspx (gangId, itemId, count)       cash income upkeep cashFlow
 * getPropertyInfo.aspx (gangId)             income upkeep cashFlow,
 *                                             property: id name type price income count builtOn builtOnName
 * purchaseProperty.aspx, sellProperty.aspx (gangId, propertyId, propertyCount)
 *                                           cash income upkeep cashFlow
 * getHitlist.aspx (gangId)                  bounty: id targetName amount placedBy
 * attackToHitlist.aspx (gangId, hitlistId), doFights.aspx (gangId, targetId)
 *                                           result (won, lost) experienceGained deathCount killCount
 *                                             bountyStatus level myExperience maxExperience skillPoints
 *                                             targetStatus (0 fine, 1 hospitalized, 2 dead)
 *                                             damageToUser damageToTarget cashGained
 * punchOnFace.aspx (gangId, targetId)       result (punched) experienceGained level myExperience
 *                                             maxExperience skillPoints targetStatus
 * getBountyAmount.aspx (gangId: the target) amount
 * addToHitlist.aspx (gangId, targetId)      result: the cash left
 * getNewsUpdates.aspx (gangId)              news: id type initiatorId initiatorName text
 *                                             (type 1 fight, 2 punch, 3 hitlist, 4 message, 5 shout-out)
 * deleteNewsUpdates.aspx (gangId, newsId, key)           key 1: all, 0: that one
 * getMessages.aspx (gangId, pageNumber)     message: id senderId senderName text (5 a page, oldest first)
 * deleteMessages.aspx (gangId, messageList, key)         messageList 0: all, else that id
 * sendMessage.aspx (gangId, targetId, message)
 * getShoutOutMessages.aspx (gangId, imeiNumber, pageNumber)
 *                                           shoutout: id gangId gangName text (10 a page, newest first)
 * postShoutOut.aspx (gangId, message)
 *
 * Offers server, /cps/client/X.action:
 * GetOffers.action (phoneId, applicationID) offer: id name description marketUrl
 * GoToOffer.action (applicationID, plateformID, deviceID, versionID, offerID)   status true, false
 * AvailOffer.action (applicationID, plateformID, deviceID, versionID)           status true
 * </pre>
 */
public final class GameServer {

	/** Whether the sign-in answer tells the client that an update is out. */
	public volatile boolean updateAvailable;

	/** The services asked for, in order. */
	public final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	private final Game game = new Game();
	private final HttpServer http;

	private GameServer(HttpServer http) {
		this.http = http;
	}

	/** Starts a server on 127.0.0.1 at port (0: any free port). */
	public static GameServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			GameServer server = new GameServer(http);
			http.createContext("/", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Runs a server at the port in args[0] (8089 by default) until the process ends. */
	public static void main(String[] args) {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String service = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> params = new HashMap<String, String>();
			read(exchange.getRequestURI().getRawQuery(), params);
			read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			served.add(service);
			Game.Answer answer;
			// A test holds the server's lock to keep its answers back for a while.
			synchronized (this) {
				answer = answer(service, params);
			}
			if (answer == null)
				send(exchange, 404, "text/plain; charset=utf-8", "Unknown service " + service);
			else
				send(exchange, 200, "text/xml; charset=utf-8", answer.toString());
		} finally {
			exchange.close();
		}
	}

	/** The service's answer, or null for an unknown service. */
	private Game.Answer answer(String service, Map<String, String> p) {
		try {
			switch (service) {
			case "signIn.aspx": return game.signIn(p.get("imeiNumber"), updateAvailable);
			case "getGangInfo.aspx": return game.gangInfo(p);
			case "resetAccount.aspx": return game.reset(p);
			case "getJobs.aspx": return game.jobs(p);
			case "doJob.aspx": return game.doJob(p);
			case "getWeaponsList.aspx": return game.weapons(p);
			case "purchaseWeapons.aspx": return game.tradeWeapons(p, true);
			case "sellWeapons.aspx": return game.tradeWeapons(p, false);
			case "getPropertyInfo.aspx": return game.properties(p);
			case "purchaseProperty.aspx": return game.tradeProperty(p, true);
			case "sellProperty.aspx": return game.tradeProperty(p, false);
			case "getHitlist.aspx": return game.hitlist(p);
			case "attackToHitlist.aspx": return game.attackBounty(p);
			case "doFights.aspx": return game.doFight(p);
			case "punchOnFace.aspx": return game.punch(p);
			case "getBountyAmount.aspx": return game.bountyAmount(p);
			case "addToHitlist.aspx": return game.addBounty(p);
			case "getNewsUpdates.aspx": return game.news(p);
			case "deleteNewsUpdates.aspx": return game.deleteNews(p);
			case "getMessages.aspx": return game.messages(p);
			case "deleteMessages.aspx": return game.deleteMessages(p);
			case "sendMessage.aspx": return game.sendMessage(p);
			case "getShoutOutMessages.aspx": return game.shoutOuts(p);
			case "postShoutOut.aspx": return game.postShoutOut(p);
			case "GetOffers.action": return game.offers(p);
			case "GoToOffer.action": return game.goToOffer(p);
			case "AvailOffer.action": return game.availOffer(p);
			default: return null;
			}
		} catch (Game.Failure f) {
			return Game.failure(f.getMessage());
		}
	}

	/** Adds the form-urlencoded pairs of text to params. */
	private static void read(String text, Map<String, String> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
