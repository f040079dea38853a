/*
 * Holds one property the gang can buy, with its id, name and type, the price of one, the income
 * one earns and how many the gang owns. A BUILDING names in builtOn the property it goes up on,
 * with that property's name kept beside it. Every field has a plain setter with no checks, and
 * addToCount changes the owned count in place after a trade.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A property, with the count the gang owns. A building is built on another property, which
 * buying it uses up.
 */
public class PropertyInfo {

	private long id;
	private String name;
	private PropertyType type;
	private int count;
	private double buyingAmount;
	private double income;
	/** The id of the property this one is built on, 0 for none */
	private long builtOn;
	private String builtOnName;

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

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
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

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public long getBuiltOn() {
		return builtOn;
	}

	public void setBuiltOn(long builtOn) {
		this.builtOn = builtOn;
	}

	public String getBuiltOnName() {
		return builtOnName;
	}

	public void setBuiltOnName(String builtOnName) {
		this.builtOnName = builtOnName;
	}

	/** Adds to the count; a negative amount takes away. */
	public void addToCount(int amount) {
		// Plain addition with no bound, so keeping the count at zero or above is up to the caller.
		count += amount;
	}

	public enum PropertyType {
		UNDEVELOPED, BUILDING
	}
}
