/*
 * Checks the wall of messages: paging, deleting one or all, replying to a sender, a page that
 * fails to load and is asked for again, and deletes after the app was left.
 */
package com.melviren.gangwars;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;

import org.junit.Test;

public class MyWallTest extends GameCase {

	@Test
	public void pagesDeleteOneAndDeleteAll() {
		signIn();
		phone.tap("btnMyWall", 1);
		assertEquals(5, messages());
		// The next page adds two rows below the first five.
		phone.tap("Next page", 1);
		assertEquals(7, messages());

		String second = row(1);
		phone.tap("Delete", 1);
		assertEquals(6, messages());
		// The row that was second moves up to the top.
		assertEquals(second, row(0));

		phone.tap("btnDeleteAll", 1);
		assertEquals(string(R.string.msg_delete_allmsg), message());
		phone.press(string(R.string.txt_ok));
		assertEquals(0, messages());
		phone.back();
		// Reopening the wall shows the empty-wall text, so the delete-all reached the server.
		phone.tap("btnMyWall", 1);
		assertEquals(string(R.string.txt_no_msg), phone.text("txt_MessageResult"));
	}

	@Test
	public void replySendsAMessageToTheSender() {
		signIn();
		phone.tap("btnMyWall", 1);
		assertEquals("Red Dragons: Welcome to the streets.", row(0));
		phone.tap("Reply", 1);
		assertEquals("PostMessage", screen());
		// The reply screen is given the sender's id as GANGMEMBER_ID.
		assertEquals(101, phone.top().getIntent().getLongExtra("GANGMEMBER_ID", 0));
		phone.tap("btnPost", 1);
		// An empty message is refused before anything is sent.
		assertEquals(string(R.string.msg_enter_message), message());
		phone.press(string(R.string.txt_ok));

		phone.type("Message", "See you tonight");
		phone.tap("btnPost", 1);
		assertEquals(string(R.string.msg_sent_success), message());
		phone.press(string(R.string.txt_ok));
		assertEquals("MyWall", screen());
	}

	@Test
	public void aPageThatCantLoadSaysSoAndIsAskedForAgain() {
		signIn();
		reachServer(false);
		phone.tap("btnMyWall", 1);
		assertEquals(string(R.string.msg_load_msg_failed), phone.text("txt_MessageResult"));
		phone.back();

		reachServer(true);
		phone.tap("btnMyWall", 1);
		reachServer(false);
		phone.tap("Next page", 1);
		assertEquals(string(R.string.msg_load_msg_failed), phone.text("txt_MessageResult"));
		// The failed page leaves the five rows already shown.
		assertEquals(5, messages());
		reachServer(true);
		phone.tap("Next page", 1);
		assertEquals(7, messages());
	}

	@Test
	public void afterLeavingTheAppADeleteShowsItsResultAndAFailedOneSaysSo() {
		signIn();
		phone.tap("btnMyWall", 1);
		// After the app is sent home, the delete that follows still updates the rows.
		phone.home();
		phone.tap("Delete", 1);
		assertEquals(4, messages());
		reachServer(false);
		phone.tap("Delete", 1);
		assertEquals(string(R.string.msg_action_failure), message());
		assertEquals(4, messages());
	}

	/** The rows of the wall: each a message, less the Next page button. */
	private int messages() {
		return wall().getChildCount() - 1;
	}

	private String row(int i) {
		return ((TextView) ((LinearLayout) wall().getChildAt(i)).getChildAt(0)).getText()
				.toString();
	}

	private LinearLayout wall() {
		// The rows sit in the first child of Msg_List, not in Msg_List itself.
		LinearLayout list = (LinearLayout) phone.top().findViewById(R.id.Msg_List);
		return (LinearLayout) list.getChildAt(0);
	}
}
