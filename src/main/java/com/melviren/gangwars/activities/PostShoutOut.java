/*
 * Reuses PostMessage's whole send flow with the shout-out layout, views, wait text and service.
 * The request still carries targetId from GANGMEMBER_ID, which is 0 when absent.
 */
package com.melviren.gangwars.activities;

import com.melviren.gangwars.paid250rp.R;

/**
 * The player types a shout-out and posts it on the game server, for every gang to read.
 */
public class PostShoutOut extends PostMessage {

	public PostShoutOut() {
		layout = R.layout.shoutout_message;
		messageField = R.id.Message_ShoutOut;
		postButton = R.id.btn_ShoutOut;
		waitMessage = R.string.msg_shouting;
		service = "postShoutOut.aspx";
	}
}
