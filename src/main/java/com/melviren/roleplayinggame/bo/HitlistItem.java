/*
 * A plain holder that XMLResponseParser.getHitlist fills from each bounty element's id,
 * targetName, amount and placedBy attributes.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A bounty on the hitlist.
 */
public class HitlistItem {

	private long id;
	private String targetName;
	/**
	 * From amount; kept as a double, so "150.5" stays 150.5.
	 */
	private double bountyAmount;
	/** The name of the gang that put the bounty */
	private String placedBy;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public double getBountyAmount() {
		return bountyAmount;
	}

	public void setBountyAmount(double bountyAmount) {
		this.bountyAmount = bountyAmount;
	}

	public String getPlacedBy() {
		return placedBy;
	}

	public void setPlacedBy(String placedBy) {
		this.placedBy = placedBy;
	}
}
