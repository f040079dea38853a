/*
 * Builds one shaded row per wall message, then a paging button under them.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.MessageInfo;

import java.util.List;

/**
 * The wall's messages, each with Reply (2020, the sender's gang id as its tag) and Delete (3030,
 * the message id), then a Next page button (2003).
 */
public class MyWallView extends ItemList {

	public MyWallView(Context context, List<MessageInfo> messages) {
		super(context);
		for (MessageInfo message : messages) {
			addRow(message.getSenderName() + ": " + message.getText(),
					button("Reply", 2020, message.getSenderId()),
					button("Delete", 3030, message.getId()));
		}
		// Added straight to the list rather than through addRow, so it sits outside any row and
		// has no shade. It appears even when there are no messages.
		addView(button("Next page", 2003, null));
	}
}
