/*
 * Builds one shaded row per news item, choosing the row's buttons by the item's type.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.NewsInfo;

import java.util.List;

/**
 * The news, each with the buttons that fit it, the NewsInfo as their tag: Fight (2020), Hitlist
 * (3030) and Punch (4040) against the gang that fought, punched or put a bounty; Wall (5050) for a
 * message; Shout-outs (7070) for a shout-out.
 */
public class NewsView extends ItemList {

	public NewsView(Context context, List<NewsInfo> newsList) {
		super(context);
		for (NewsInfo news : newsList) {
			// Types are checked in this order. Every type other than message or shout-out,
			// including unknown ones, falls through to the three fight buttons. Ids only have to
			// differ within one view: 2020 and 3030 mean Reply and Delete in MyWallView.
			if (news.getType() == NewsInfo.TYPE_MESSAGE) {
				addRow(news.getText(), button("Wall", 5050, news));
			} else if (news.getType() == NewsInfo.TYPE_SHOUTOUT) {
				addRow(news.getText(), button("Shout-outs", 7070, news));
			} else {
				addRow(news.getText(), button("Fight", 2020, news), button("Hitlist", 3030, news),
						button("Punch", 4040, news));
			}
		}
	}
}
