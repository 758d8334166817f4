package com.garbenor.waiqing.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.waiqing.Screens;

/** The workbench tile that shares its text with its section header (above it). */
final class Ui {
	private Ui() {}

	/** Taps the workbench tile that shows the text (its section header, above it, shows the same text). */
	static <T extends Activity> T tapTileAndOpen(Activity main, String text) {
		Screens.waitUntil("the tile " + text, 20000, () -> Screens.texts(main).contains(text)); // the workbench's tiles may still be coming in
		for (View v = last(main.getWindow().getDecorView(), text, null); ; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> grid = (AdapterView<?>) v.getParent();
				int pos = grid.getPositionForView(v);
				grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
				break;
			}
		}
		return Screens.openNext(text, 20000);
	}

	private static View last(View v, String text, View found) {
		if (v.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			found = v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found = last(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
		return found;
	}
}
