package com.garbenor.waiqing.approvals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garbenor.waiqing.Screens;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Screens' helpers for this package, with the timeouts these jobs need. */
final class Ui {
	private Ui() {}

	static Activity login(String account) { return Screens.loginToMain(account); }
	static <T extends Activity> T tapAndOpen(Activity on, String text) { return Screens.tapAndOpen(on, text, 20000); }
	static <T extends Activity> T openNext(String what) { return Screens.openNext(what, 20000); }
	static void waitUntil(String what, BooleanSupplier c) { Screens.waitUntil(what, 20000, c); }
	static List<String> texts(Activity a) { return Screens.texts(a); }
	static Dialog dialog() { return Screens.latestDialog(); }

	/** Taps the view in the dialog that shows the text (or its nearest clickable parent). */
	static void tap(Dialog d, String text) {
		for (View v = com.garbenor.waiqing.StartTest.find(d.getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
