/*
 * A plain holder that XMLResponseParser.getNewsList fills from each news element's id, type,
 * initiatorId, initiatorName and text.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A news item: something another gang did to or for this gang.
 */
public class NewsInfo {

	private long id;
	/** One of the TYPE_ values */
	private int type;
	/**
	 * The id of the gang that started the event, parsed through a double into a long.
	 */
	private long initiatorId;
	private String initiatorName;
	private String text;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getInitiatorId() {
		return initiatorId;
	}

	public void setInitiatorId(long initiatorId) {
		this.initiatorId = initiatorId;
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public void setInitiatorName(String initiatorName) {
		this.initiatorName = initiatorName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The parser does not check type against these values, so any whole number the server sends is
	 * stored; a fraction such as "2.5" is truncated to 2.
	 */
	public static final int TYPE_FIGHT = 1;
	public static final int TYPE_PUNCH = 2;
	public static final int TYPE_HITLIST = 3;
	public static final int TYPE_MESSAGE = 4;
	public static final int TYPE_SHOUTOUT = 5;
}
