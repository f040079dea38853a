/*
 * Shows one item's name, image and description from the launching intent, lets the player pick a
 * count from the weaponCounts array, and returns the choice on any button press. The image comes
 * from Constants.ITEM_IMAGE, which the caller sets before starting this screen. itemId and typeId
 * are passed back unchanged, so the caller knows which item the action is for.
 */
package com.melviren.gangwars.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.melviren.gangwars.paid250rp.R;
import com.melviren.gangwars.preferences.Constants;

/**
 * Shows a weapon or a property from Weapons or Properties, with a count to buy or sell. Returns
 * RESULT_OK with action (1 buy, 2 sell, 0 closed), count, itemId and typeId.
 */
public class ItemDialog extends Activity implements View.OnClickListener {

	/**
	 * Kept so onClick can send itemId and typeId back.
	 */
	private Bundle extras;
	private Spinner counts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog);

		extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txtWeaponName)).setText(extras.getString("itemName"));
		findViewById(R.id.imgWeapon).setBackground(Constants.ITEM_IMAGE);

		// Weapons give their upkeep, properties what they are built on; either may be "".
		String description = "";
		// Both extras must be present. If both are non-empty, the upkeep wins and the built-on
		// text is dropped.
		if (!extras.getString("upkeep").equals(""))
			description = getString(R.string.txt_upkeep, extras.getString("upkeep"));
		else if (!extras.getString("builtOn").equals(""))
			description = getString(R.string.txt_built_on, extras.getString("builtOn"));
		((TextView) findViewById(R.id.txtDescription)).setText(description);

		counts = (Spinner) findViewById(R.id.spnItemsCount);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.weaponCounts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		counts.setAdapter(adapter);

		findViewById(R.id.btnBuy).setOnClickListener(this);
		findViewById(R.id.btnSell).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Close, or any other view, leaves the action at 0.
		int action = 0;
		if (v.getId() == R.id.btnBuy)
			action = 1;
		else if (v.getId() == R.id.btnSell)
			action = 2;

		Intent data = new Intent();
		data.putExtra("action", action);
		// Sent even for Close. The selected entry is parsed as an int, so every entry of
		// weaponCounts must be a whole number.
		data.putExtra("count", Integer.parseInt(counts.getSelectedItem().toString()));
		// An absent itemId or typeId reads as 0.
		data.putExtra("itemId", extras.getLong("itemId"));
		data.putExtra("typeId", extras.getInt("typeId"));
		// The result is RESULT_OK even for Close, so the caller has to check the action, not the
		// result code.
		setResult(RESULT_OK, data);
		finish();
	}
}
