/*
 * Holds one gang's stats as plain fields with getters and setters, and no logic. XMLResponseParser
 * builds a new instance from the gang element of a sign-in or gang info answer. It converts each
 * attribute with Double.valueOf and truncates the int fields with intValue. Trade and property
 * answers later overwrite only the cash figures of the instance held in CoreConstants.GANG_INFO.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;

/**
 * The player's gang and its stats, as the game server last sent them and the screens changed them
 * since. Serializable, because the dashboard hands it to the gang info dialog in an Intent.
 */
public class GangInfo implements Serializable {

	/**
	 * Kept fixed so an instance written into an Intent reads back under the same class id.
	 */
	private static final long serialVersionUID = 1L;

	/** The gang's id on the game server */
	private long id;
	private String name;
	/**
	 * Set from the gang's cash attribute, and again from cash in each successful weapon or
	 * property trade answer.
	 */
	private double cashInHand;
	/**
	 * From the level attribute; a fraction is dropped, so "4.0" and "4.7" both give 4.
	 */
	private int level;
	/** Experience earned in all */
	private int experiencePoints;
	/** Experience earned within the current level */
	private int levelExperience;
	/** Experience the current level takes */
	private int levelMaxExperience;
	/**
	 * From the skillPoints attribute of the gang element.
	 */
	private int skillPoints;
	/**
	 * From the energy and maxEnergy attributes.
	 */
	private int currentEnergy;
	private int maxEnergy;
	/**
	 * From the health and maxHealth attributes.
	 */
	private int currentHealth;
	private int maxHealth;
	/**
	 * From the stamina and maxStamina attributes.
	 */
	private int currentStamina;
	private int maxStamina;
	/**
	 * From the gangSize attribute.
	 */
	private int gangSize;
	/**
	 * Income and upkeep come first from the gang element; properties lists and trades later
	 * replace them together with cashFlow.
	 */
	private double income;
	private double upkeep;
	/** Income less upkeep, paid at each cash countdown */
	private double cashFlow;
	/**
	 * From killCount, as a whole number.
	 */
	private int killCount;
	/**
	 * From deathCount, as a whole number.
	 */
	private int deathCount;
	/**
	 * From the bountyKills attribute; the field and its accessors keep the lower-case k.
	 */
	private int bountykills;
	/**
	 * From the jobs attribute of the gang element.
	 */
	private int numberOfJobs;
	/** Seconds left until the next energy point, as the server counted them */
	private int energySeconds;
	/** Seconds that one energy point takes */
	private int energyInterval;
	/**
	 * The health pair, read from healthSeconds and healthInterval the same whole-number way as the
	 * energy pair.
	 */
	private int healthSeconds;
	private int healthInterval;
	/**
	 * The stamina pair, from staminaSeconds and staminaInterval.
	 */
	private int staminaSeconds;
	private int staminaInterval;
	/**
	 * The cash pair, from cashSeconds and cashInterval, with fractions dropped.
	 */
	private int cashSeconds;
	private int cashInterval;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCashInHand() {
		return cashInHand;
	}

	public void setCashInHand(double cashInHand) {
		this.cashInHand = cashInHand;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getExperiencePoints() {
		return experiencePoints;
	}

	public void setExperiencePoints(int experiencePoints) {
		this.experiencePoints = experiencePoints;
	}

	public int getLevelExperience() {
		return levelExperience;
	}

	public void setLevelExperience(int levelExperience) {
		this.levelExperience = levelExperience;
	}

	public int getLevelMaxExperience() {
		return levelMaxExperience;
	}

	public void setLevelMaxExperience(int levelMaxExperience) {
		this.levelMaxExperience = levelMaxExperience;
	}

	public void setSkillPoints(int skillPoints) {
		this.skillPoints = skillPoints;
	}

	public int getCurrentEnergy() {
		return currentEnergy;
	}

	public void setCurrentEnergy(int currentEnergy) {
		this.currentEnergy = currentEnergy;
	}

	public int getMaxEnergy() {
		return maxEnergy;
	}

	public void setMaxEnergy(int maxEnergy) {
		this.maxEnergy = maxEnergy;
	}

	public int getCurrentHealth() {
		return currentHealth;
	}

	public void setCurrentHealth(int currentHealth) {
		this.currentHealth = currentHealth;
	}

	public int getMaxHealth() {
		return maxHealth;
	}

	public void setMaxHealth(int maxHealth) {
		this.maxHealth = maxHealth;
	}

	public int getCurrentStamina() {
		return currentStamina;
	}

	public void setCurrentStamina(int currentStamina) {
		this.currentStamina = currentStamina;
	}

	public int getMaxStamina() {
		return maxStamina;
	}

	public void setMaxStamina(int maxStamina) {
		this.maxStamina = maxStamina;
	}

	public int getGangSize() {
		return gangSize;
	}

	public void setGangSize(int gangSize) {
		this.gangSize = gangSize;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public double getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(double upkeep) {
		this.upkeep = upkeep;
	}

	public double getCashFlow() {
		return cashFlow;
	}

	public void setCashFlow(double cashFlow) {
		this.cashFlow = cashFlow;
	}

	public int getKillCount() {
		return killCount;
	}

	public void setKillCount(int killCount) {
		this.killCount = killCount;
	}

	public int getDeathCount() {
		return deathCount;
	}

	public void setDeathCount(int deathCount) {
		this.deathCount = deathCount;
	}

	public int getBountykills() {
		return bountykills;
	}

	public void setBountykills(int bountykills) {
		this.bountykills = bountykills;
	}

	public int getNumberOfJobs() {
		return numberOfJobs;
	}

	public void setNumberOfJobs(int numberOfJobs) {
		this.numberOfJobs = numberOfJobs;
	}

	public int getEnergySeconds() {
		return energySeconds;
	}

	public void setEnergySeconds(int energySeconds) {
		this.energySeconds = energySeconds;
	}

	public int getEnergyInterval() {
		return energyInterval;
	}

	public void setEnergyInterval(int energyInterval) {
		this.energyInterval = energyInterval;
	}

	public int getHealthSeconds() {
		return healthSeconds;
	}

	public void setHealthSeconds(int healthSeconds) {
		this.healthSeconds = healthSeconds;
	}

	public int getHealthInterval() {
		return healthInterval;
	}

	public void setHealthInterval(int healthInterval) {
		this.healthInterval = healthInterval;
	}

	public int getStaminaSeconds() {
		return staminaSeconds;
	}

	public void setStaminaSeconds(int staminaSeconds) {
		this.staminaSeconds = staminaSeconds;
	}

	public int getStaminaInterval() {
		return staminaInterval;
	}

	public void setStaminaInterval(int staminaInterval) {
		this.staminaInterval = staminaInterval;
	}

	public int getCashSeconds() {
		return cashSeconds;
	}

	public void setCashSeconds(int cashSeconds) {
		this.cashSeconds = cashSeconds;
	}

	public int getCashInterval() {
		return cashInterval;
	}

	public void setCashInterval(int cashInterval) {
		this.cashInterval = cashInterval;
	}
}
