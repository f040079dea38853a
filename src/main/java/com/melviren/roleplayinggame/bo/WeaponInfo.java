/*
 * Holds one item from the weapons, armor, vehicles or special lists: its id, name, owned count,
 * the price of one and its upkeep. The same class serves all four kinds, which
 * CoreConstants.WEAPONS keeps apart by key, and addToCount changes the owned count in place after
 * a trade.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A weapon, armor or vehicle, with the count the gang owns.
 */
public class WeaponInfo {

	private long id;
	private String name;
	private int count;
	private double buyingAmount;
	private double upkeepAmount;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getBuyingAmount() {
		return buyingAmount;
	}

	public void setBuyingAmount(double buyingAmount) {
		this.buyingAmount = buyingAmount;
	}

	public double getUpkeepAmount() {
		return upkeepAmount;
	}

	public void setUpkeepAmount(double upkeepAmount) {
		this.upkeepAmount = upkeepAmount;
	}

	/** Adds to the count; a negative amount takes away. */
	public void addToCount(int amount) {
		count += amount;
	}
}
