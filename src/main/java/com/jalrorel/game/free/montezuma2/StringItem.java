package com.jalrorel.game.free.montezuma2;

import android.widget.TextView;

/**
 * An Item showing a text in a TextView, under an optional label.
 */
public class StringItem extends Item {

	protected TextView txtView = new TextView(AppCtrl.context);

	public StringItem(String label, String text) {
		txtView.setText(text);
		setLabel(label);
		setMainView(txtView);
	}
}
