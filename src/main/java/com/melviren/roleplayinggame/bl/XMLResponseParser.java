/*
 * Turns each server answer into fields, lists or gang stats for the screens. Some answers also
 * store their outcome in CoreConstants: GANG_INFO, JOBS, WEAPONS or PROPERTIES. Every public
 * method starts with parse, which checks the root, and then fields, which copies the root's
 * attributes into a map where status and result are always present. List answers walk the child
 * elements through items and build one object per element, and number converts each numeric
 * attribute. Each store into CoreConstants happens only after every value it needs has converted,
 * so a bad value throws and leaves the old state in place.
 */
package com.melviren.roleplayinggame.bl;

import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.HitlistItem;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.MessageInfo;
import com.melviren.roleplayinggame.bo.NewsInfo;
import com.melviren.roleplayinggame.bo.OfferInfo;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.ShoutOutInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.exception.GWException;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the servers' answers. Each answer is one element, <response>, whose attributes are its
 * fields: status is "success" or "failure", and result (reason for a job) carries the server's
 * text on a failure. A list comes as child elements, one per item, with the item's fields as
 * attributes. An answer that isn't XML, or a success that lacks a field the screens read, throws
 * GWException.
 */
public class XMLResponseParser {

	/**
	 * Compared case-sensitively with status everywhere except getDoJobResult, which tests result
	 * without regard to case.
	 */
	private static final String SUCCESS = "success";

	/** Fills GANG_INFO from the sign-in answer; returns welcomeMessage and updateAvailable. */
	public static HashMap<String, String> getSignInResult(String xml) throws GWException {
		// gang throws with the server's text on a failure, so only a successful sign-in replaces
		// GANG_INFO; welcomeMessage and updateAvailable come back as "" when the answer omits
		// them.
		Element root = parse(xml);
		HashMap<String, String> answer = fields(root, "welcomeMessage", "updateAvailable");
		CoreConstants.GANG_INFO = gang(root, answer);
		return answer;
	}

	/**
	 * Reads the same way as the sign-in but leaves GANG_INFO alone; a failure, or a count of gang
	 * elements other than one, throws.
	 */
	public static GangInfo getGangInfo(String xml) throws GWException {
		Element root = parse(xml);
		return gang(root, fields(root));
	}

	/** Returns "success" or the server's text; PostMessage, PostShoutOut and the reset use it. */
	public static String getActionResult(String xml) throws GWException {
		// With status "failure" and no result the caller gets "failure"; with result "Not enough
		// cash" it gets that text.
		return text(fields(parse(xml)));
	}

	/** Fills JOBS; returns "success", or the server's text when the jobs could not be had. */
	public static String getJobsList(String xml) throws GWException {
		Element root = parse(xml);
		HashMap<String, String> answer = fields(root);
		// Any status other than exactly "success", including "" when the attribute is absent,
		// returns the text and leaves JOBS as it was.
		if (!SUCCESS.equals(answer.get("status")))
			return text(answer);

		List<JobInfo> jobs = new ArrayList<JobInfo>();
		for (HashMap<String, String> item : items(root, "job")) {
			JobInfo job = new JobInfo();
			// Each number comes through Double.valueOf, so "12" and "12.0" both give 12, and
			// intValue drops a fraction, turning "3.9" into 3.
			job.setId(number(item, "id").longValue());
			job.setName(item.get("name"));
			job.setEnergyRequired(number(item, "energy").intValue());
			job.setLevelRequired(number(item, "level").intValue());
			job.setGangstersRequired(number(item, "gangsters").intValue());
			job.setExperienceGained(number(item, "experience").intValue());
			job.setCashGained(number(item, "cash"));
			// An absent weapons attribute becomes "", and hasWeapons counts only as the exact text
			// "true", so "True" or an absent attribute gives false.
			job.setRequiredWeapons(item.containsKey("weapons") ? item.get("weapons") : "");
			job.setHasRequiredWeapons("true".equals(item.get("hasWeapons")));
			// The gained weapon is built only when its id is present; a missing weaponGainedName
			// leaves its name null.
			if (item.containsKey("weaponGainedId")) {
				WeaponInfo weapon = new WeaponInfo();
				weapon.setId(number(item, "weaponGainedId").longValue());
				weapon.setName(item.get("weaponGainedName"));
				job.setWeaponGained(weapon);
			}
			jobs.add(job);
		}
		// JOBS is set only once every job has converted, so a bad number throws and the old list
		// stays.
		CoreConstants.JOBS = jobs;
		return SUCCESS;
	}

	/** Keys result, reason and, on a success, level, myExperience, maxExperience, skillPoints. */
	public static HashMap<String, String> getDoJobResult(String xml) throws GWException {
		// Unlike other answers, a job answer carries its outcome in result, which is tested here
		// without regard to case, and reason defaults to "".
		HashMap<String, String> answer = fields(parse(xml), "reason");
		if (SUCCESS.equalsIgnoreCase(answer.get("result")))
			require(answer, "level", "myExperience", "maxExperience", "skillPoints");
		return answer;
	}

	/**
	 * Fills WEAPONS ("weapons", "armor", "vehicles", "special"); returns "" when they loaded, else
	 * the server's text.
	 */
	public static String getWeaponsList(String xml) throws GWException {
		Element root = parse(xml);
		HashMap<String, String> answer = fields(root);
		if (!SUCCESS.equals(answer.get("status")))
			return text(answer);

		HashMap<String, List<WeaponInfo>> weapons = new HashMap<String, List<WeaponInfo>>();
		// All four categories exist before the loop, so a category with no weapons still maps to
		// an empty list rather than to null.
		for (String category : new String[] { "weapons", "armor", "vehicles", "special" })
			weapons.put(category, new ArrayList<WeaponInfo>());
		for (HashMap<String, String> item : items(root, "weapon")) {
			List<WeaponInfo> list = weapons.get(item.get("category"));
			// An item whose category is absent or none of the four throws, and WEAPONS stays
			// unchanged.
			if (list == null)
				throw new GWException("Unknown weapon category " + item.get("category"));
			WeaponInfo weapon = new WeaponInfo();
			weapon.setId(number(item, "id").longValue());
			weapon.setName(item.get("name"));
			weapon.setBuyingAmount(number(item, "price"));
			weapon.setUpkeepAmount(number(item, "upkeep"));
			weapon.setCount(number(item, "count").intValue());
			list.add(weapon);
		}
		CoreConstants.WEAPONS = weapons;
		// Success here is "", not "success", so callers of this method test for the empty string.
		return "";
	}

	/** Returns "success" or the server's text; a success copies the gang's cash figures. */
	public static String getWeaponTradeResult(String xml) throws GWException {
		return tradeResult(xml);
	}

	/** Returns "success" or the server's text; a success copies the gang's cash figures. */
	public static String getPropertyTradeResult(String xml, int action) throws GWException {
		// Reads the same answer format as a weapon trade, through tradeResult.
		return tradeResult(xml);
	}

	/** Fills PROPERTIES and the gang's cash figures; returns "success" or the server's text. */
	public static String getPropertiesList(String xml) throws GWException {
		Element root = parse(xml);
		HashMap<String, String> answer = fields(root);
		if (!SUCCESS.equals(answer.get("status")))
			return text(answer);

		List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		for (HashMap<String, String> item : items(root, "property")) {
			PropertyInfo property = new PropertyInfo();
			property.setId(number(item, "id").longValue());
			property.setName(item.get("name"));
			// valueOf needs the exact constant name, case included; an unknown or absent type
			// makes it throw, and that becomes GWException.
			try {
				property.setType(PropertyInfo.PropertyType.valueOf(item.get("type")));
			} catch (Exception e) {
				throw new GWException("Unknown property type " + item.get("type"));
			}
			property.setBuyingAmount(number(item, "price"));
			property.setIncome(number(item, "income"));
			property.setCount(number(item, "count").intValue());
			// builtOn must be present and numeric for every property, while builtOnName defaults
			// to "".
			property.setBuiltOn(number(item, "builtOn").longValue());
			property.setBuiltOnName(item.containsKey("builtOnName") ? item.get("builtOnName") : "");
			properties.add(property);
		}
		// The cash figures are copied only after every property has converted and before
		// PROPERTIES is replaced; this answer carries no cash, so cashInHand stays.
		copyCashFigures(answer, false);
		CoreConstants.PROPERTIES = properties;
		return SUCCESS;
	}

	public static List<HitlistItem> getHitlist(String xml) throws GWException {
		List<HitlistItem> hitlist = new ArrayList<HitlistItem>();
		// list throws with the server's text on a failure, so an empty result always means a
		// successful answer with no bounty elements.
		for (HashMap<String, String> item : list(xml, "bounty")) {
			HitlistItem bounty = new HitlistItem();
			bounty.setId(number(item, "id").longValue());
			bounty.setTargetName(item.get("targetName"));
			bounty.setBountyAmount(number(item, "amount"));
			bounty.setPlacedBy(item.get("placedBy"));
			hitlist.add(bounty);
		}
		return hitlist;
	}

	/**
	 * A fight's or a hitlist attack's result. On a success: result ("won" or "lost"),
	 * experienceGained, deathCount, killCount, bountyStatus (bounty kills), level, myExperience,
	 * maxExperience, skillPoints and targetStatus (0, 1 hospitalized, 2 dead), and for a fight
	 * damageToUser, damageToTarget and cashGained too.
	 */
	public static HashMap<String, String> getFightAttackResult(String xml, boolean fight)
			throws GWException {
		HashMap<String, String> answer = fields(parse(xml));
		// A failure comes back unchecked, with status and result for the screen to show; only a
		// success must carry the counters.
		if (SUCCESS.equals(answer.get("status"))) {
			require(answer, "experienceGained", "deathCount", "killCount", "bountyStatus", "level",
					"myExperience", "maxExperience", "skillPoints", "targetStatus");
			// Damage and cash exist only for a fight, so a hitlist attack, passed with fight
			// false, skips them.
			if (fight)
				require(answer, "damageToUser", "damageToTarget", "cashGained");
		}
		return answer;
	}

	/** On a success, result is the gang's cash after paying the bounty. */
	public static HashMap<String, String> addToHistlistResult(String xml) throws GWException {
		// Nothing is checked: status, result and any other attributes pass through as strings.
		return fields(parse(xml));
	}

	/** On a success: experienceGained, level, myExperience, maxExperience, skillPoints, targetStatus. */
	public static HashMap<String, String> getPunchResult(String xml) throws GWException {
		HashMap<String, String> answer = fields(parse(xml));
		// Same rule as a fight: only a success must carry whole-number counters.
		if (SUCCESS.equals(answer.get("status")))
			require(answer, "experienceGained", "level", "myExperience", "maxExperience",
					"skillPoints", "targetStatus");
		return answer;
	}

	public static double getBountyAmount(String xml) throws GWException {
		HashMap<String, String> answer = fields(parse(xml));
		// Unlike the other single answers, a failure throws here, since a double has no room for
		// the server's text.
		if (!SUCCESS.equals(answer.get("status")))
			throw new GWException(text(answer));
		// An amount of "250.5" returns 250.5, and an absent amount throws.
		return number(answer, "amount");
	}

	public static List<NewsInfo> getNewsList(String xml) throws GWException {
		List<NewsInfo> newsList = new ArrayList<NewsInfo>();
		for (HashMap<String, String> item : list(xml, "news")) {
			NewsInfo news = new NewsInfo();
			news.setId(number(item, "id").longValue());
			news.setType(number(item, "type").intValue());
			news.setInitiatorId(number(item, "initiatorId").longValue());
			news.setInitiatorName(item.get("initiatorName"));
			news.setText(item.get("text"));
			newsList.add(news);
		}
		return newsList;
	}

	public static String deleteNews(String xml) throws GWException {
		// Deleting news is answered in the action format, so "success" or the server's text comes
		// back.
		return getActionResult(xml);
	}

	public static List<MessageInfo> getMessageList(String xml) throws GWException {
		List<MessageInfo> messages = new ArrayList<MessageInfo>();
		for (HashMap<String, String> item : list(xml, "message")) {
			MessageInfo message = new MessageInfo();
			message.setId(number(item, "id").longValue());
			message.setSenderId(number(item, "senderId").longValue());
			message.setSenderName(item.get("senderName"));
			message.setText(item.get("text"));
			messages.add(message);
		}
		return messages;
	}

	public static String deleteMessage(String xml) throws GWException {
		// Deleting a message is answered in the action format too.
		return getActionResult(xml);
	}

	public static List<ShoutOutInfo> getShoutOutList(String xml) throws GWException {
		List<ShoutOutInfo> shoutOuts = new ArrayList<ShoutOutInfo>();
		for (HashMap<String, String> item : list(xml, "shoutout")) {
			ShoutOutInfo shoutOut = new ShoutOutInfo();
			shoutOut.setId(number(item, "id").longValue());
			shoutOut.setGangId(number(item, "gangId").longValue());
			shoutOut.setGangName(item.get("gangName"));
			shoutOut.setText(item.get("text"));
			shoutOuts.add(shoutOut);
		}
		return shoutOuts;
	}

	public static List<OfferInfo> getOffersList(String xml) throws GWException {
		List<OfferInfo> offers = new ArrayList<OfferInfo>();
		for (HashMap<String, String> item : list(xml, "offer")) {
			OfferInfo offer = new OfferInfo();
			offer.setId(number(item, "id").longValue());
			offer.setName(item.get("name"));
			offer.setDescription(item.get("description"));
			offer.setMarketUrl(item.get("marketUrl"));
			offers.add(offer);
		}
		return offers;
	}

	private static String tradeResult(String xml) throws GWException {
		HashMap<String, String> answer = fields(parse(xml));
		// A failure returns before copyCashFigures, so GANG_INFO changes only on a success.
		if (!SUCCESS.equals(answer.get("status")))
			return text(answer);
		copyCashFigures(answer, true);
		return SUCCESS;
	}

	/** Copies the gang's income, upkeep and cash flow, and with withCash its cash, into GANG_INFO. */
	private static void copyCashFigures(HashMap<String, String> answer, boolean withCash)
			throws GWException {
		// Expects GANG_INFO to hold a gang already, as a successful sign-in leaves it. All the
		// numbers are parsed before any setter runs, so one bad figure throws without
		// half-updating the gang.
		GangInfo gang = CoreConstants.GANG_INFO;
		double income = number(answer, "income");
		double upkeep = number(answer, "upkeep");
		double cashFlow = number(answer, "cashFlow");
		if (withCash)
			gang.setCashInHand(number(answer, "cash"));
		gang.setIncome(income);
		gang.setUpkeep(upkeep);
		gang.setCashFlow(cashFlow);
	}

	private static GangInfo gang(Element root, HashMap<String, String> answer) throws GWException {
		// items has no side effects, so calling it before the status check still lets a failure
		// throw with the server's text.
		List<HashMap<String, String>> found = items(root, "gang");
		if (!SUCCESS.equals(answer.get("status")))
			throw new GWException(text(answer));
		// Zero gang elements, or two anywhere in the tree, both throw.
		if (found.size() != 1)
			throw new GWException("The answer holds no gang");
		HashMap<String, String> item = found.get(0);
		GangInfo gang = new GangInfo();
		gang.setId(number(item, "id").longValue());
		gang.setName(item.get("name"));
		gang.setCashInHand(number(item, "cash"));
		gang.setLevel(number(item, "level").intValue());
		gang.setExperiencePoints(number(item, "experience").intValue());
		gang.setLevelExperience(number(item, "levelExperience").intValue());
		gang.setLevelMaxExperience(number(item, "levelMaxExperience").intValue());
		gang.setSkillPoints(number(item, "skillPoints").intValue());
		gang.setCurrentEnergy(number(item, "energy").intValue());
		gang.setMaxEnergy(number(item, "maxEnergy").intValue());
		gang.setCurrentHealth(number(item, "health").intValue());
		gang.setMaxHealth(number(item, "maxHealth").intValue());
		gang.setCurrentStamina(number(item, "stamina").intValue());
		gang.setMaxStamina(number(item, "maxStamina").intValue());
		gang.setGangSize(number(item, "gangSize").intValue());
		gang.setIncome(number(item, "income"));
		gang.setUpkeep(number(item, "upkeep"));
		gang.setCashFlow(number(item, "cashFlow"));
		gang.setKillCount(number(item, "killCount").intValue());
		gang.setDeathCount(number(item, "deathCount").intValue());
		gang.setBountykills(number(item, "bountyKills").intValue());
		gang.setNumberOfJobs(number(item, "jobs").intValue());
		gang.setEnergySeconds(number(item, "energySeconds").intValue());
		gang.setEnergyInterval(number(item, "energyInterval").intValue());
		gang.setHealthSeconds(number(item, "healthSeconds").intValue());
		gang.setHealthInterval(number(item, "healthInterval").intValue());
		gang.setStaminaSeconds(number(item, "staminaSeconds").intValue());
		gang.setStaminaInterval(number(item, "staminaInterval").intValue());
		gang.setCashSeconds(number(item, "cashSeconds").intValue());
		gang.setCashInterval(number(item, "cashInterval").intValue());
		return gang;
	}

	/** The items of a list answer; a failure throws GWException with the server's text. */
	private static List<HashMap<String, String>> list(String xml, String tag) throws GWException {
		// Failures throw here rather than return text, so every list method returns only the items
		// of a successful answer.
		Element root = parse(xml);
		HashMap<String, String> answer = fields(root);
		if (!SUCCESS.equals(answer.get("status")))
			throw new GWException(text(answer));
		return items(root, tag);
	}

	private static Element parse(String xml) throws GWException {
		try {
			// Any exception from building or parsing, malformed XML included, is caught below and
			// rethrown as GWException with its message.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			// An XML answer with any other root element throws here.
			if (!root.getTagName().equals("response"))
				throw new GWException("The answer is no response");
			return root;
		} catch (GWException e) {
			// The GWException from the root check passes through unchanged instead of being
			// wrapped by the general catch below.
			throw e;
		} catch (Exception e) {
			throw new GWException("The answer can't be read: " + e.getMessage());
		}
	}

	/** The root's attributes, with status, result and the given keys there ("" when absent). */
	private static HashMap<String, String> fields(Element root, String... keys) {
		HashMap<String, String> answer = attributes(root);
		// status and result get "" when absent so that text and the equals checks never meet null;
		// the extra keys get the same default.
		for (String key : new String[] { "status", "result" })
			if (!answer.containsKey(key))
				answer.put(key, "");
		for (String key : keys)
			if (!answer.containsKey(key))
				answer.put(key, "");
		return answer;
	}

	private static List<HashMap<String, String>> items(Element root, String tag) {
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// getElementsByTagName matches descendants at every depth, in document order, so a tag
		// nested inside another item counts as an item too.
		NodeList nodes = root.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			items.add(attributes((Element) nodes.item(i)));
		return items;
	}

	private static HashMap<String, String> attributes(Element element) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		NamedNodeMap nodes = element.getAttributes();
		for (int i = 0; i < nodes.getLength(); i++)
			attributes.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
		return attributes;
	}

	/** "success", or the server's text of a failure ("failure" when it gives none). */
	private static String text(HashMap<String, String> answer) {
		if (SUCCESS.equals(answer.get("status")))
			return SUCCESS;
		// Status "failure" with result "" gives "failure"; with result "Busy" it gives "Busy".
		return answer.get("result").equals("") ? "failure" : answer.get("result");
	}

	/** The screens read these fields with Integer.parseInt or Long.parseLong. */
	private static void require(HashMap<String, String> answer, String... keys)
			throws GWException {
		for (String key : keys) {
			try {
				// A missing key gives null, and parseLong(null) throws NumberFormatException as
				// well, so an absent field fails the same way as "7.5" or "ten".
				Long.parseLong(answer.get(key));
			} catch (NumberFormatException e) {
				throw new GWException("The answer's " + key + " is no whole number: "
						+ answer.get(key));
			}
		}
	}

	private static Double number(HashMap<String, String> item, String key) throws GWException {
		try {
			// Double.valueOf accepts forms such as "1e3" and surrounding spaces; null or
			// non-numeric text throws and is wrapped as GWException. Values pass through a double,
			// so ids above 2^53 are not exact.
			return Double.valueOf(item.get(key));
		} catch (Exception e) {
			throw new GWException("The answer's " + key + " is no number: " + item.get(key));
		}
	}
}
