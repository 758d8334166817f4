package com.garbenor.waiqing.clients;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.waiqing.Screens;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the system does between screens that Robolectric leaves to the test. */
final class Ui {
	private Ui() {}

	/** Taps the workbench tile that shows the text (its section header, above it, shows the same text). */
	static <T extends Activity> T tapTileAndOpen(Activity main, String text) {
		Screens.texts(main);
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

	/**
	 * The screen started for a result has finished: the screen that asked (the main screen's current
	 * tab when it asked from a tab) gets the result, as the system delivers it.
	 */
	static void returnResult(Activity main, Activity finished) {
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		Activity from = main instanceof ActivityGroup && ((ActivityGroup) main).getCurrentActivity() != null
				? ((ActivityGroup) main).getCurrentActivity() : main;
		ShadowActivity done = shadowOf(finished);
		ReflectionHelpers.callInstanceMethod(Activity.class, from, "onActivityResult",
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, done.getResultCode()),
				ClassParameter.from(Intent.class, done.getResultIntent()));
	}
}
