/*
 * A plain holder that XMLResponseParser.getJobsList fills from each job element; the parser sets
 * every field, using defaults only where noted.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A job the gang can do, with what it takes and what it gives.
 */
public class JobInfo {

	private long id;
	private String name;
	/**
	 * From the energy attribute; energy, level and gangsters lose any fraction, so "5.9" becomes
	 * 5.
	 */
	private int energyRequired;
	private int levelRequired;
	private int gangstersRequired;
	/**
	 * From experience, truncated to a whole number.
	 */
	private int experienceGained;
	/**
	 * From cash, kept as a double.
	 */
	private double cashGained;
	/** The weapons the job takes, as the server words them ("" for none) */
	private String requiredWeapons;
	/** Whether the gang holds the weapons the job takes, as the server counted them */
	private boolean hasRequiredWeapons;
	/** The special weapon the job may give, or null */
	private WeaponInfo weaponGained;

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

	public int getEnergyRequired() {
		return energyRequired;
	}

	public void setEnergyRequired(int energyRequired) {
		this.energyRequired = energyRequired;
	}

	public int getLevelRequired() {
		return levelRequired;
	}

	public void setLevelRequired(int levelRequired) {
		this.levelRequired = levelRequired;
	}

	public int getGangstersRequired() {
		return gangstersRequired;
	}

	public void setGangstersRequired(int gangstersRequired) {
		this.gangstersRequired = gangstersRequired;
	}

	public int getExperienceGained() {
		return experienceGained;
	}

	public void setExperienceGained(int experienceGained) {
		this.experienceGained = experienceGained;
	}

	public double getCashGained() {
		return cashGained;
	}

	public void setCashGained(double cashGained) {
		this.cashGained = cashGained;
	}

	public String getRequiredWeapons() {
		return requiredWeapons;
	}

	public void setRequiredWeapons(String requiredWeapons) {
		this.requiredWeapons = requiredWeapons;
	}

	public boolean hasRequiredWeapons() {
		return hasRequiredWeapons;
	}

	public void setHasRequiredWeapons(boolean hasRequiredWeapons) {
		this.hasRequiredWeapons = hasRequiredWeapons;
	}

	public WeaponInfo getWeaponGained() {
		return weaponGained;
	}

	public void setWeaponGained(WeaponInfo weaponGained) {
		this.weaponGained = weaponGained;
	}
}
