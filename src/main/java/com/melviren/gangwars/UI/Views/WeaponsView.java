/*
 * Builds the weapons screen from CoreConstants.WEAPONS, looked up by category name and read once
 * at construction. It adds a bold heading for each category, then one clickable box per item with
 * the context as listener. The three arrays are indexed together by category − 1 and must keep the
 * same length.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bo.WeaponInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

/**
 * CoreConstants.WEAPONS' weapons, armor and vehicles, each in a box (LinearLayout 1000 + category:
 * 1 weapons, 2 armor, 3 vehicles; the weapon's id as its tag) whose second child is its image, and
 * its count in TextView 1050 + the weapon's id.
 */
public class WeaponsView extends ItemList {

	private static final String[] CATEGORIES = { "weapons", "armor", "vehicles" };
	private static final String[] HEADINGS = { "Weapons", "Armor", "Vehicles" };
	private static final int[] IMAGES = { R.drawable.desert_eagle, R.drawable.defence_icon,
			R.drawable.special_weapon_bg };

	public WeaponsView(Context context) {
		super(context);
		// category runs from 1 to 3 so it can go straight into the box id, while the arrays use
		// category − 1.
		for (int category = 1; category <= CATEGORIES.length; category++) {
			addView(text(HEADINGS[category - 1], true));
			for (WeaponInfo weapon : CoreConstants.WEAPONS.get(CATEGORIES[category - 1])) {
				LinearLayout box = new LinearLayout(context);
				// An armor box gets id 1002. The listener reads the category from the id and the
				// weapon from the tag.
				box.setId(1000 + category);
				box.setTag(weapon.getId());
				box.setOnClickListener((OnClickListener) context);
				box.setPadding(6, 6, 6, 6);
				box.addView(text(weapon.getName() + "\n"
						+ Methods.getFormattedCash(weapon.getBuyingAmount()) + ", upkeep "
						+ Methods.getFormattedCash(weapon.getUpkeepAmount()), false),
						new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				ImageView image = new ImageView(context);
				// Every item in a category shares that category's image.
				image.setBackgroundResource(IMAGES[category - 1]);
				box.addView(image, new LayoutParams(40, 40));
				box.addView(text("  Owned ", false));
				TextView count = text("" + weapon.getCount(), true);
				// A weapon with id 7 gets count id 1057. Two weapons with the same id in different
				// categories would give two counts the same id.
				count.setId((int) (1050 + weapon.getId()));
				box.addView(count);
				// Added directly rather than through addRow, so the boxes get no alternating
				// shade.
				addView(box);
			}
		}
	}
}
