/*
 * A plain holder that XMLResponseParser.getMessageList fills from each message element's id,
 * senderId, senderName and text.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A message on the gang's wall.
 */
public class MessageInfo {

	private long id;
	/**
	 * Parsed through a double, like id, so a value such as "42.0" becomes 42.
	 */
	private long senderId;
	private String senderName;
	private String text;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
