package com.melviren.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

/** The stand-in server's game state and rules; GameServer holds its lock around each call. */
final class Game {

	static final int ENERGY_INTERVAL = 180;
	static final int HEALTH_INTERVAL = 60;
	static final int STAMINA_INTERVAL = 120;
	static final int CASH_INTERVAL = 300;

	/** A refused request; its text goes to the answer's result. */
	static final class Failure extends RuntimeException {
		Failure(String text) {
			super(text);
		}
	}

	/** An answer: the response element's fields and its child elements. */
	static final class Answer {
		private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
		private final StringBuilder children = new StringBuilder();

		Answer put(String key, Object value) {
			fields.put(key, value);
			return this;
		}

		/** Adds a child element; its fields come as name, value pairs. */
		Answer child(String tag, Object... pairs) {
			children.append('<').append(tag);
			for (int i = 0; i < pairs.length; i += 2)
				attribute(children, (String) pairs[i], pairs[i + 1]);
			children.append("/>");
			return this;
		}

		@Override
		public String toString() {
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response");
			fields.forEach((key, value) -> attribute(out, key, value));
			if (children.length() == 0)
				return out.append("/>").toString();
			return out.append('>').append(children).append("</response>").toString();
		}

		private static void attribute(StringBuilder out, String key, Object value) {
			String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;");
			out.append(' ').append(key).append("=\"").append(text).append('"');
		}
	}

	static Answer success() {
		return new Answer().put("status", "success");
	}

	static Answer failure(String text) {
		return new Answer().put("status", "failure").put("result", text);
	}

	record Weapon(long id, String name, String category, long price, long upkeep) {}

	record Property(long id, String name, String type, long price, long income, long builtOn) {}

	/** A job; gives is the weapon it gains (0: none), needs holds weapon id, count pairs. */
	record Job(long id, String name, int energy, int level, int gangsters, int experience, long cash,
			long gives, long... needs) {}

	/** A news item (type 1..5), a wall message or a shout-out, and the gang it came from. */
	record Post(long id, int type, long fromId, String fromName, String text) {}

	record Bounty(long id, Gang target, long amount, Gang placedBy) {}

	record Offer(long id, String name, String description, String marketUrl) {}

	static final List<Weapon> WEAPONS = List.of(
			new Weapon(1, "Pistol", "weapons", 500, 5),
			new Weapon(2, "Shotgun", "weapons", 1500, 15),
			new Weapon(3, "Assault Rifle", "weapons", 4000, 40),
			new Weapon(4, "Leather Jacket", "armor", 300, 3),
			new Weapon(5, "Bulletproof Vest", "armor", 1200, 12),
			new Weapon(6, "Motorbike", "vehicles", 2000, 20),
			new Weapon(7, "Armored Car", "vehicles", 8000, 80),
			new Weapon(10, "Brass Knuckles", "special", 0, 0));

	static final List<Property> PROPERTIES = List.of(
			new Property(1, "Empty Lot", "UNDEVELOPED", 1000, 50, 0),
			new Property(2, "Corner Shop", "BUILDING", 3000, 200, 1),
			new Property(3, "Night Club", "BUILDING", 12000, 900, 1));

	static final List<Job> JOBS = List.of(
			new Job(1, "Rob a corner store", 1, 1, 1, 1, 100, 0),
			new Job(2, "Steal a car", 2, 1, 2, 3, 250, 10, 1, 1),
			new Job(3, "Hijack a truck", 3, 2, 3, 5, 600, 0, 1, 2),
			new Job(4, "Rob the bank", 5, 5, 8, 12, 2000, 0, 7, 1));

	static final List<Offer> OFFERS = List.of(
			new Offer(1, "Puzzle Planet", "Match gems through a hundred levels.",
					"market://details?id=com.example.puzzleplanet"),
			new Offer(2, "Rocket Run", "Fly a rocket past the asteroids.",
					"market://details?id=com.example.rocketrun"),
			new Offer(3, "Word Garden", "Grow flowers by finding words.",
					"market://details?id=com.example.wordgarden"));

	/** A stat that regains a point every interval seconds, up to max. */
	static final class Meter {
		final int interval;
		int value;
		int max;
		/** When the point now under way started (ms). */
		long since;

		Meter(int interval) {
			this.interval = interval;
		}

		void reset(int max, long now) {
			value = this.max = max;
			since = now;
		}

		/** Adds the points earned up to now; a full meter's clock starts again now. */
		void regenerate(long now) {
			long points = (now - since) / (interval * 1000L);
			if (value < max) {
				value = (int) Math.min(max, value + points);
				since += points * interval * 1000L;
			}
			if (value >= max)
				since = now;
		}

		/** Whole seconds until the next point, 1..interval. */
		int seconds(long now) {
			return interval - (int) ((now - since) / 1000 % interval);
		}
	}

	/** A player's gang (one per device) or a built-in gang. */
	static final class Gang {
		final long id;
		final String device;
		final boolean player;
		final String name;
		/** A built-in gang's fixed strength. */
		final int strength;
		long cash;
		int level, experience, levelExperience, levelMaxExperience, skillPoints, gangSize;
		int killCount, deathCount, bountyKills, jobs;
		final Meter energy = new Meter(ENERGY_INTERVAL);
		final Meter health = new Meter(HEALTH_INTERVAL);
		final Meter stamina = new Meter(STAMINA_INTERVAL);
		long cashSince;
		/** Counts owned by id. */
		final Map<Long, Long> weapons = new HashMap<Long, Long>();
		final Map<Long, Long> properties = new HashMap<Long, Long>();
		final List<Post> news = new ArrayList<Post>();
		final List<Post> wall = new ArrayList<Post>();

		Gang(long id, String device, String name, int level, int strength) {
			this.id = id;
			this.device = device;
			this.player = device != null;
			this.name = name;
			this.level = level;
			this.strength = strength;
			health.reset(100, System.currentTimeMillis());
		}
	}

	private final Map<Long, Gang> gangs = new LinkedHashMap<Long, Gang>();
	private final Map<String, Gang> devices = new HashMap<String, Gang>();
	private final List<Bounty> hitlist = new ArrayList<Bounty>();
	private final List<Post> shoutOuts = new ArrayList<Post>();
	/** Offer ids availed, by device. */
	private final Map<String, Set<Long>> availedOffers = new HashMap<String, Set<Long>>();
	/** Devices that reported opening the game. */
	private final Set<String> openedDevices = new HashSet<String>();
	private long nextGangId = 1;
	/** Ids of news, messages, shout-outs and bounties. */
	private long nextId = 1;

	Game() {
		String[] names = { "Red Dragons", "Night Wolves", "Iron Fists", "Black Hands", "Street Kings" };
		int[] strengths = { 4, 6, 8, 12, 20 };
		for (int i = 0; i < names.length; i++)
			gangs.put(101L + i, new Gang(101 + i, null, names[i], i + 1, strengths[i]));
		hitlist.add(new Bounty(nextId++, builtIn(102), 1500, builtIn(101)));
		hitlist.add(new Bounty(nextId++, builtIn(103), 2500, builtIn(105)));
		shoutOut(builtIn(105), "The Street Kings run this city.");
		shoutOut(builtIn(104), "Black Hands are hiring. Ask on our wall.");
		shoutOut(builtIn(101), "Red Dragons never sleep.");
	}

	private Gang builtIn(long id) {
		return gangs.get(id);
	}

	/** Puts a gang in the starting state of a new player gang. */
	private void start(Gang g) {
		long now = System.currentTimeMillis();
		g.cash = 5000;
		g.level = 1;
		g.experience = g.levelExperience = g.skillPoints = 0;
		g.levelMaxExperience = 10;
		g.gangSize = 3;
		g.killCount = g.deathCount = g.bountyKills = g.jobs = 0;
		g.energy.reset(10, now);
		g.health.reset(100, now);
		g.stamina.reset(5, now);
		g.cashSince = now;
		g.weapons.clear();
		g.properties.clear();
		g.properties.put(1L, 2L);
		g.news.clear();
		news(g, 1, builtIn(102), "Night Wolves attacked you and lost.");
		news(g, 2, builtIn(101), "Red Dragons punched you in the face.");
		news(g, 4, builtIn(103), "Iron Fists wrote on your wall.");
		news(g, 5, builtIn(105), "Street Kings gave you a shout-out.");
		g.wall.clear();
		String[] texts = { "Welcome to the streets.", "Stay out of our part of town.",
				"Need a hand with a job? Ask us.", "We are watching you.", "The city is ours.",
				"Buy some lots and build on them.", "See you on the hitlist." };
		for (int i = 0; i < texts.length; i++)
			message(g, builtIn(101 + i % 5), texts[i]);
	}

	private void news(Gang to, int type, Gang from, String text) {
		to.news.add(new Post(nextId++, type, from.id, from.name, text));
	}

	private void message(Gang to, Gang from, String text) {
		to.wall.add(new Post(nextId++, 0, from.id, from.name, text));
	}

	private void shoutOut(Gang from, String text) {
		shoutOuts.add(new Post(nextId++, 5, from.id, from.name, text));
	}

	/** Brings a gang's stats up to now. */
	private void regenerate(Gang g) {
		long now = System.currentTimeMillis();
		g.health.regenerate(now);
		if (!g.player)
			return;
		g.energy.regenerate(now);
		g.stamina.regenerate(now);
		long points = (now - g.cashSince) / (CASH_INTERVAL * 1000L);
		g.cash += points * cashFlow(g);
		g.cashSince += points * CASH_INTERVAL * 1000L;
	}

	static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static <T> T find(List<T> list, ToLongFunction<T> id, long wanted) {
		for (T item : list)
			if (id.applyAsLong(item) == wanted)
				return item;
		return null;
	}

	static long owned(Map<Long, Long> counts, long id) {
		return counts.getOrDefault(id, 0L);
	}

	/** The asking player gang (gangId), brought up to now. */
	private Gang player(Map<String, String> p) {
		Gang g = gangs.get(number(p.get("gangId")));
		if (g == null || !g.player)
			throw new Failure("Unknown gang");
		regenerate(g);
		return g;
	}

	/** Any gang by id, brought up to now. */
	private Gang target(String id) {
		Gang g = gangs.get(number(id));
		if (g == null)
			throw new Failure("No such gang");
		regenerate(g);
		return g;
	}

	static long income(Gang g) {
		long income = 0;
		for (Property property : PROPERTIES)
			income += owned(g.properties, property.id()) * property.income();
		return income;
	}

	static long upkeep(Gang g) {
		long upkeep = 0;
		for (Weapon weapon : WEAPONS)
			upkeep += owned(g.weapons, weapon.id()) * weapon.upkeep();
		return upkeep;
	}

	static long cashFlow(Gang g) {
		return income(g) - upkeep(g);
	}

	static long strength(Gang g) {
		if (!g.player)
			return g.strength;
		long strength = g.gangSize + g.level;
		for (long count : g.weapons.values())
			strength += count;
		return strength;
	}

	/** Adds experience, and goes up a level each time levelExperience fills. */
	static void gain(Gang g, int experience) {
		g.experience += experience;
		g.levelExperience += experience;
		while (g.levelExperience >= g.levelMaxExperience) {
			g.levelExperience -= g.levelMaxExperience;
			g.level++;
			g.levelMaxExperience = 10 * g.level;
			g.skillPoints += 5;
		}
	}

	/** 2 dead, 1 hospitalized, 0 fine. */
	static int status(Gang g) {
		return g.health.value == 0 ? 2 : g.health.value < 30 ? 1 : 0;
	}

	private static Answer withGang(Answer answer, Gang g) {
		long now = System.currentTimeMillis();
		long cashSeconds = CASH_INTERVAL - (now - g.cashSince) / 1000 % CASH_INTERVAL;
		return answer.child("gang", "id", g.id, "name", g.name, "cash", g.cash, "level", g.level,
				"experience", g.experience, "levelExperience", g.levelExperience,
				"levelMaxExperience", g.levelMaxExperience, "skillPoints", g.skillPoints,
				"energy", g.energy.value, "maxEnergy", g.energy.max, "health", g.health.value,
				"maxHealth", g.health.max, "stamina", g.stamina.value, "maxStamina", g.stamina.max,
				"gangSize", g.gangSize, "income", income(g), "upkeep", upkeep(g),
				"cashFlow", cashFlow(g), "killCount", g.killCount, "deathCount", g.deathCount,
				"bountyKills", g.bountyKills, "jobs", g.jobs,
				"energySeconds", g.energy.seconds(now), "energyInterval", ENERGY_INTERVAL,
				"healthSeconds", g.health.seconds(now), "healthInterval", HEALTH_INTERVAL,
				"staminaSeconds", g.stamina.seconds(now), "staminaInterval", STAMINA_INTERVAL,
				"cashSeconds", cashSeconds, "cashInterval", CASH_INTERVAL);
	}

	/** level, myExperience, maxExperience and skillPoints of the gang. */
	private static Answer withLevel(Answer answer, Gang g) {
		return answer.put("level", g.level).put("myExperience", g.levelExperience)
				.put("maxExperience", g.levelMaxExperience).put("skillPoints", g.skillPoints);
	}

	private static Answer cashFigures(Gang g) {
		return success().put("cash", g.cash).put("income", income(g)).put("upkeep", upkeep(g))
				.put("cashFlow", cashFlow(g));
	}

	Answer signIn(String device, boolean updateAvailable) {
		if (device == null || device.isEmpty())
			throw new Failure("No device id");
		Gang g = devices.get(device);
		String welcome;
		if (g == null) {
			if (nextGangId == 101)
				nextGangId = 106;
			long id = nextGangId++;
			g = new Gang(id, device, "Gang " + id, 1, 0);
			start(g);
			gangs.put(id, g);
			devices.put(device, g);
			welcome = "Welcome, " + g.name + "!";
		} else {
			regenerate(g);
			welcome = "Welcome back, " + g.name + "!";
		}
		return withGang(success().put("welcomeMessage", welcome)
				.put("updateAvailable", String.valueOf(updateAvailable)), g);
	}

	Answer gangInfo(Map<String, String> p) {
		return withGang(success(), player(p));
	}

	Answer reset(Map<String, String> p) {
		start(player(p));
		return success();
	}

	static String weaponsText(Job job) {
		List<String> parts = new ArrayList<String>();
		for (int i = 0; i < job.needs().length; i += 2)
			parts.add(job.needs()[i + 1] + " " + find(WEAPONS, Weapon::id, job.needs()[i]).name());
		return String.join(", ", parts);
	}

	static boolean hasWeapons(Gang g, Job job) {
		for (int i = 0; i < job.needs().length; i += 2)
			if (owned(g.weapons, job.needs()[i]) < job.needs()[i + 1])
				return false;
		return true;
	}

	Answer jobs(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success();
		for (Job job : JOBS) {
			List<Object> fields = new ArrayList<Object>(List.of("id", job.id(), "name", job.name(),
					"energy", job.energy(), "level", job.level(), "gangsters", job.gangsters(),
					"experience", job.experience(), "cash", job.cash(), "weapons", weaponsText(job),
					"hasWeapons", String.valueOf(hasWeapons(g, job))));
			if (job.gives() != 0)
				fields.addAll(List.of("weaponGainedId", job.gives(), "weaponGainedName",
						find(WEAPONS, Weapon::id, job.gives()).name()));
			answer.child("job", fields.toArray());
		}
		return answer;
	}

	Answer doJob(Map<String, String> p) {
		Gang g;
		try {
			g = player(p);
		} catch (Failure f) {
			return new Answer().put("status", "failure").put("result", "failure")
					.put("reason", f.getMessage());
		}
		Job job = find(JOBS, Job::id, number(p.get("jobId")));
		String refusal = job == null ? "Unknown job"
				: g.level < job.level() ? "You need level " + job.level() + " for this job"
				: g.energy.value < job.energy() ? "Not enough energy"
				: g.gangSize < job.gangsters() ? "You need " + job.gangsters() + " gangsters for this job"
				: !hasWeapons(g, job) ? "You need " + weaponsText(job) + " for this job"
				: null;
		if (refusal != null)
			return withLevel(new Answer().put("status", "failure").put("result", "failure")
					.put("reason", refusal), g);
		g.energy.value -= job.energy();
		g.cash += job.cash();
		gain(g, job.experience());
		g.jobs++;
		if (job.gives() != 0)
			g.weapons.merge(job.gives(), 1L, Long::sum);
		return withLevel(success().put("result", "success")
				.put("reason", String.valueOf(job.gives() != 0)), g);
	}

	Answer weapons(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success();
		for (Weapon w : WEAPONS) {
			long count = owned(g.weapons, w.id());
			if (!w.category().equals("special") || count > 0)
				answer.child("weapon", "id", w.id(), "name", w.name(), "category", w.category(),
						"price", w.price(), "upkeep", w.upkeep(), "count", count);
		}
		return answer;
	}

	/** Buys (buy) or sells weapons: itemId, count; answers the gang's cash figures. */
	Answer tradeWeapons(Map<String, String> p, boolean buy) {
		Gang g = player(p);
		Weapon w = find(WEAPONS, Weapon::id, number(p.get("itemId")));
		long count = number(p.get("count"));
		if (w == null || w.category().equals("special"))
			throw new Failure("Unknown item");
		if (count < 1)
			throw new Failure("The count must be at least 1");
		if (buy && g.cash < w.price() * count)
			throw new Failure("Not enough cash");
		if (buy && income(g) - (upkeep(g) + w.upkeep() * count) < 0)
			throw new Failure("Not enough income to pay the upkeep");
		if (!buy && owned(g.weapons, w.id()) < count)
			throw new Failure("You don't own that many");
		g.cash += buy ? -w.price() * count : w.price() / 2 * count;
		g.weapons.merge(w.id(), buy ? count : -count, Long::sum);
		return cashFigures(g);
	}

	Answer properties(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success().put("income", income(g)).put("upkeep", upkeep(g))
				.put("cashFlow", cashFlow(g));
		for (Property property : PROPERTIES) {
			Property land = find(PROPERTIES, Property::id, property.builtOn());
			answer.child("property", "id", property.id(), "name", property.name(),
					"type", property.type(), "price", property.price(), "income", property.income(),
					"count", owned(g.properties, property.id()), "builtOn", property.builtOn(),
					"builtOnName", land == null ? "" : land.name());
		}
		return answer;
	}

	/**
	 * Buys (buy) or sells properties: propertyId, propertyCount; a building takes up its land.
	 * Answers the gang's cash figures.
	 */
	Answer tradeProperty(Map<String, String> p, boolean buy) {
		Gang g = player(p);
		Property property = find(PROPERTIES, Property::id, number(p.get("propertyId")));
		long count = number(p.get("propertyCount"));
		if (property == null)
			throw new Failure("Unknown property");
		if (count < 1)
			throw new Failure("The count must be at least 1");
		Property land = find(PROPERTIES, Property::id, property.builtOn());
		if (buy) {
			if (g.cash < property.price() * count)
				throw new Failure("Not enough cash");
			if (land != null && owned(g.properties, land.id()) < count)
				throw new Failure("You need " + count + " " + land.name() + " to build this");
			g.cash -= property.price() * count;
			g.properties.merge(property.id(), count, Long::sum);
			if (land != null)
				g.properties.merge(land.id(), -count, Long::sum);
		} else {
			if (owned(g.properties, property.id()) < count)
				throw new Failure("You don't own that many");
			g.cash += property.price() / 2 * count;
			g.properties.merge(property.id(), -count, Long::sum);
		}
		return cashFigures(g);
	}

	Answer hitlist(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success();
		for (Bounty bounty : hitlist)
			if (bounty.target() != g)
				answer.child("bounty", "id", bounty.id(), "targetName", bounty.target().name,
						"amount", bounty.amount(), "placedBy", bounty.placedBy().name);
		return answer;
	}

	/** A fight of g against target; a bounty (or null) on the target pays out when it dies. */
	private Answer fight(Gang g, Gang target, Bounty bounty) {
		if (target == g)
			throw new Failure("You can't fight your own gang");
		if (g.stamina.value < 1)
			throw new Failure("You have no stamina left");
		if (g.health.value <= 0)
			throw new Failure("You are too weak to fight");
		if (target.health.value <= 0)
			throw new Failure(target.name + " is already dead");
		g.stamina.value--;
		boolean won = strength(g) >= strength(target);
		int damageToUser = won ? 5 : 15;
		int damageToTarget = won ? 30 : 10;
		int experience = won ? 3 : 1;
		long cashGained = won ? 100 : 0;
		g.health.value = Math.max(0, g.health.value - damageToUser);
		target.health.value = Math.max(0, target.health.value - damageToTarget);
		int targetStatus = status(target);
		if (targetStatus == 2) {
			g.killCount++;
			if (bounty != null) {
				cashGained += bounty.amount();
				g.bountyKills++;
				hitlist.remove(bounty);
			}
		}
		if (g.health.value == 0)
			g.deathCount++;
		g.cash += cashGained;
		gain(g, experience);
		return withLevel(success().put("result", won ? "won" : "lost")
				.put("experienceGained", experience).put("deathCount", g.deathCount)
				.put("killCount", g.killCount).put("bountyStatus", g.bountyKills), g)
				.put("targetStatus", targetStatus).put("damageToUser", damageToUser)
				.put("damageToTarget", damageToTarget).put("cashGained", cashGained);
	}

	Answer attackBounty(Map<String, String> p) {
		Gang g = player(p);
		Bounty bounty = find(hitlist, Bounty::id, number(p.get("hitlistId")));
		if (bounty == null)
			throw new Failure("This bounty is no longer on the hitlist");
		regenerate(bounty.target());
		return fight(g, bounty.target(), bounty);
	}

	Answer doFight(Map<String, String> p) {
		Gang g = player(p);
		Gang target = target(p.get("targetId"));
		boolean won = strength(g) >= strength(target);
		Answer answer = fight(g, target, null);
		if (target.player)
			news(target, 1, g, g.name + " attacked you and " + (won ? "won." : "lost."));
		return answer;
	}

	Answer punch(Map<String, String> p) {
		Gang g = player(p);
		if (g.stamina.value < 1)
			throw new Failure("You have no stamina left");
		Gang target = target(p.get("targetId"));
		if (target.health.value <= 0)
			throw new Failure(target.name + " is already dead");
		g.stamina.value--;
		target.health.value = Math.max(0, target.health.value - 10);
		int targetStatus = status(target);
		if (targetStatus == 2)
			g.killCount++;
		gain(g, 1);
		if (target.player && target != g)
			news(target, 2, g, g.name + " punched you in the face.");
		return withLevel(success().put("result", "punched").put("experienceGained", 1), g)
				.put("targetStatus", targetStatus);
	}

	Answer bountyAmount(Map<String, String> p) {
		Gang target = gangs.get(number(p.get("gangId")));
		if (target == null)
			throw new Failure("Unknown gang");
		return success().put("amount", 500L * target.level);
	}

	Answer addBounty(Map<String, String> p) {
		Gang g = player(p);
		Gang target = target(p.get("targetId"));
		if (target == g)
			throw new Failure("You can't put a bounty on your own gang");
		long amount = 500L * target.level;
		if (g.cash < amount)
			throw new Failure("Not enough cash for the bounty");
		g.cash -= amount;
		hitlist.add(new Bounty(nextId++, target, amount, g));
		if (target.player)
			news(target, 3, g, g.name + " put a bounty of " + amount + " on you.");
		return success().put("result", String.valueOf(g.cash));
	}

	Answer news(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success();
		for (Post news : g.news)
			answer.child("news", "id", news.id(), "type", news.type(), "initiatorId", news.fromId(),
					"initiatorName", news.fromName(), "text", news.text());
		return answer;
	}

	Answer deleteNews(Map<String, String> p) {
		Gang g = player(p);
		if ("1".equals(p.get("key")))
			g.news.clear();
		else if (!g.news.removeIf(news -> news.id() == number(p.get("newsId"))))
			throw new Failure("No such news");
		return success();
	}

	/** The items of page (0 first) with size items a page. */
	static List<Post> page(List<Post> posts, String page, int size) {
		int from = (int) Math.min(posts.size(), Math.max(0, number(page)) * size);
		return posts.subList(from, Math.min(posts.size(), from + size));
	}

	Answer messages(Map<String, String> p) {
		Gang g = player(p);
		Answer answer = success();
		for (Post message : page(g.wall, p.get("pageNumber"), 5))
			answer.child("message", "id", message.id(), "senderId", message.fromId(),
					"senderName", message.fromName(), "text", message.text());
		return answer;
	}

	Answer deleteMessages(Map<String, String> p) {
		Gang g = player(p);
		String list = p.get("messageList");
		if ("0".equals(list))
			g.wall.clear();
		else if (!g.wall.removeIf(message -> message.id() == number(list)))
			throw new Failure("No such message");
		return success();
	}

	Answer sendMessage(Map<String, String> p) {
		Gang g = player(p);
		String text = p.get("message");
		if (text == null || text.isBlank())
			throw new Failure("Type a message first");
		Gang target = target(p.get("targetId"));
		message(target, g, text);
		news(target, 4, g, g.name + " wrote on your wall.");
		return success();
	}

	Answer shoutOuts(Map<String, String> p) {
		player(p);
		List<Post> newestFirst = new ArrayList<Post>(shoutOuts);
		Collections.reverse(newestFirst);
		Answer answer = success();
		for (Post shoutOut : page(newestFirst, p.get("pageNumber"), 10))
			answer.child("shoutout", "id", shoutOut.id(), "gangId", shoutOut.fromId(),
					"gangName", shoutOut.fromName(), "text", shoutOut.text());
		return answer;
	}

	Answer postShoutOut(Map<String, String> p) {
		Gang g = player(p);
		String text = p.get("message");
		if (text == null || text.isBlank())
			throw new Failure("Type a message first");
		shoutOut(g, text);
		return success();
	}

	Answer offers(Map<String, String> p) {
		Answer answer = success();
		for (Offer offer : OFFERS)
			answer.child("offer", "id", offer.id(), "name", offer.name(),
					"description", offer.description(), "marketUrl", offer.marketUrl());
		return answer;
	}

	Answer goToOffer(Map<String, String> p) {
		Offer offer = find(OFFERS, Offer::id, number(p.get("offerID")));
		if (offer == null)
			return new Answer().put("status", "false");
		availedOffers.computeIfAbsent(p.getOrDefault("deviceID", ""), device -> new HashSet<Long>())
				.add(offer.id());
		return new Answer().put("status", "true");
	}

	Answer availOffer(Map<String, String> p) {
		openedDevices.add(p.getOrDefault("deviceID", ""));
		return new Answer().put("status", "true");
	}
}
