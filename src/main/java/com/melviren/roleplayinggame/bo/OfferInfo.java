/*
 * A plain holder that XMLResponseParser.getOffersList fills from each offer element's id, name,
 * description and marketUrl.
 */
package com.melviren.roleplayinggame.bo;

/**
 * An offer from the offers server.
 */
public class OfferInfo {

	private long id;
	private String name;
	private String description;
	/**
	 * Stored as the server sent it; null when the offer element has no marketUrl attribute.
	 */
	private String marketUrl;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
}
