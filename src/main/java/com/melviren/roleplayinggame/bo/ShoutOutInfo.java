/*
 * Carries one shout-out for display: its own id, the id and name of the gang that posted it, and
 * its text, each set one by one with no checks.
 */
package com.melviren.roleplayinggame.bo;

/**
 * A shout-out that a gang posted for all to read.
 */
public class ShoutOutInfo {

	private long id;
	private long gangId;
	private String gangName;
	private String text;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGangId() {
		return gangId;
	}

	public void setGangId(long gangId) {
		this.gangId = gangId;
	}

	public String getGangName() {
		return gangName;
	}

	public void setGangName(String gangName) {
		this.gangName = gangName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
