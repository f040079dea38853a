/*
 * Base for the game's list views: a subclass calls addRow, text and button from its constructor,
 * and each call appends to this vertical layout in order. The only state is the row counter that
 * picks each row's shade, and every button uses the context as its click listener.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical list of rows, each a text with its buttons. The activity that shows the list is the
 * buttons' click listener; it tells them apart by their ids and reads the item from their tags.
 */
class ItemList extends LinearLayout {

	/**
	 * Counts the rows added so far. Only addRow reads it, so views added straight with addView
	 * leave the shading unchanged.
	 */
	private int rows = 0;

	ItemList(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** Adds a row holding the text, then the buttons; rows alternate between two shades. */
	LinearLayout addRow(String text, View... buttons) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setPadding(6, 4, 6, 4);
		// Row 0 gets rgb(40,40,40) and row 1 gets rgb(60,60,60); row 2 uses the first shade again,
		// and so on.
		row.setBackgroundColor((rows++ % 2 == 0) ? Color.rgb(40, 40, 40) : Color.rgb(60, 60, 60));
		// Width 0 with weight 1 lets the text take whatever space the buttons leave.
		row.addView(text(text, false), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		for (View button : buttons)
			row.addView(button);
		addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	TextView text(String text, boolean bold) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return view;
	}

	Button button(String word, int id, Object tag) {
		Button button = new Button(getContext());
		button.setText(word);
		button.setId(id);
		button.setTag(tag);
		// The context must implement View.OnClickListener, or this cast throws ClassCastException
		// while the list is built.
		button.setOnClickListener((View.OnClickListener) getContext());
		return button;
	}
}
