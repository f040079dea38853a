/*
 * Builds the properties screen from shared game state rather than arguments. The three money
 * figures come from CoreConstants.GANG_INFO and the boxes from CoreConstants.PROPERTIES, both read
 * once at construction. Later changes need the view rebuilt, or the TextViews found by their ids
 * and updated. Each box is clickable, with the context as its listener.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.utils.CoreConstants;
import com.melviren.roleplayinggame.utils.Methods;

/**
 * The gang's income, cash flow and upkeep (TextViews 731, 732, 733, without "$"), then each of
 * CoreConstants.PROPERTIES in a box (RelativeLayout 499, the property's id as its tag) whose first
 * child holds the property's image as its second child, and its count in TextView 500 + id.
 */
public class PropertiesView extends ItemList {

	public PropertiesView(Context context) {
		super(context);
		// addRow returns the row, so the figure lands to the right of its label, after the
		// weighted text.
		addRow("Income").addView(figure(731, CoreConstants.GANG_INFO.getIncome()));
		addRow("Cash flow").addView(figure(732, CoreConstants.GANG_INFO.getCashFlow()));
		addRow("Upkeep").addView(figure(733, CoreConstants.GANG_INFO.getUpkeep()));

		for (PropertyInfo property : CoreConstants.PROPERTIES) {
			// A builtOn of 0 means nothing lies underneath, so the suffix is left out.
			String builtOn = (property.getBuiltOn() == 0) ? "" : ", built on "
					+ property.getBuiltOnName();
			LinearLayout box = new LinearLayout(context);
			box.addView(text(property.getName() + "\n"
					+ Methods.getFormattedCash(property.getBuyingAmount()) + ", income "
					+ Methods.getFormattedCash(property.getIncome()) + builtOn, false),
					new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			ImageView image = new ImageView(context);
			// Undeveloped properties get the white background and every other type gets the yellow
			// one.
			image.setBackgroundResource(property.getType() == PropertyInfo.PropertyType.UNDEVELOPED
					? R.drawable.props_white_bg : R.drawable.props_yellow_bg);
			box.addView(image, new LayoutParams(40, 40));
			box.addView(text("  Owned ", false));
			TextView count = text("" + property.getCount(), true);
			// A property with id 3 gets count id 503. A property id of 231 would give 731, the
			// same id as the Income figure.
			count.setId((int) (500 + property.getId()));
			box.addView(count);

			RelativeLayout propertyBox = new RelativeLayout(context);
			// Every box shares id 499, so the listener can tell properties apart only by the tag.
			propertyBox.setId(499);
			propertyBox.setTag(property.getId());
			// The context must implement OnClickListener, or this cast throws while the view is
			// built.
			propertyBox.setOnClickListener((OnClickListener) context);
			propertyBox.setPadding(6, 6, 6, 6);
			propertyBox.addView(box, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			addView(propertyBox);
		}
	}

	private TextView figure(int id, double amount) {
		// Removes every "$" from the formatted amount; the row's label names the figure.
		TextView figure = text(Methods.getFormattedCash(amount).replace("$", ""), true);
		figure.setId(id);
		figure.setPadding(8, 0, 0, 0);
		return figure;
	}
}
