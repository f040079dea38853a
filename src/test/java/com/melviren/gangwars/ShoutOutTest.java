/*
 * Posts a shout from PostShoutOut, then reopens the shout list and finds the shout under the
 * gang's own name. A Message button there opens PostMessage for gang member 101. The second test
 * leaves the app while ShoutOut loads and expects its one entry on return.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.melviren.gangwars.activities.ShoutOut;
import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.utils.CoreConstants;

import org.junit.Test;

public class ShoutOutTest extends GameCase {

	@Test
	public void aShoutIsPostedForAllAndAGangCanBeMessaged() {
		signIn();
		phone.tap("btnShoutOut", 1);
		phone.tap("btnShout", 1);
		assertEquals("PostShoutOut", screen());
		phone.type("Message_ShoutOut", "Who wants a job?");
		phone.tap("btn_ShoutOut", 1);
		assertEquals(string(R.string.msg_sent_success), message());
		phone.press(string(R.string.txt_ok));
		phone.back();

		phone.tap("btnShoutOut", 1);
		String name = CoreConstants.GANG_INFO.getName();
		assertEquals(name + ": Who wants a job?", phone.text(name + ": Who wants a job?"));
		phone.tap("Message", 2);
		assertEquals("PostMessage", screen());
		// The default of 0 makes a missing GANGMEMBER_ID fail this check rather than throw.
		assertEquals(101, phone.top().getIntent().getLongExtra("GANGMEMBER_ID", 0));
	}

	@Test
	public void shoutOutsLoadedWhileTheAppIsLeftShowOnReturn() {
		signIn();
		LinearLayout list = (LinearLayout) openAndLeaveWhileLoading(ShoutOut.class).findViewById(
				R.id.Msg_List);
		assertEquals(1, list.getChildCount());
	}
}
