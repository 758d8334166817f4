package com.garbenor.waiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user does: opens what the app starts, waits, reads and saves each screen. */
public final class Screens {
	private Screens() {}

	/** Runs the main looper while the app's background runners work, until the condition holds. */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The user allows what the app asks for, as on a phone where it was allowed before. */
	public static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE, "android.permission.BIND_INPUT_METHOD",
				android.Manifest.permission.LOCATION_HARDWARE, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
				android.Manifest.permission.SYSTEM_ALERT_WINDOW, android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
	}

	/** The activity the app asked to start last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen that the intent names, as the system would, and brings it to the front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts another screen and opens it. */
	public static <T extends Activity> T openNext(String what, long timeoutMs) {
		final Intent[] next = new Intent[1];
		waitUntil(what, timeoutMs, () -> (next[0] = nextStarted()) != null);
		return open(next[0]);
	}

	/** The texts the user sees in a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** What the screen shows on a tall phone (a list makes rows only for what fits). */
	public static List<String> texts(Activity a) {
		View root = a.getWindow().getDecorView();
		layout(root, 720, 2560);
		return texts(root);
	}

	public static void layout(View root, int w, int h) {
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	/** The contrast (WCAG) of the text with what it is drawn on: its own and its parents' background colours, down to the first opaque one. */
	public static double contrast(TextView t) {
		List<Integer> layers = new ArrayList<>();
		for (View v = t; v != null && (layers.isEmpty() || layers.get(0) >>> 24 < 255); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
				layers.add(0, ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());
			}
		}
		int under = android.graphics.Color.WHITE;
		for (int c : layers) under = over(c, under);
		return contrast(over(t.getCurrentTextColor(), under), under);
	}

	/** The contrast (WCAG) of two colours, e.g. a text's on its fill. */
	public static double contrast(int x, int y) {
		double a = luminance(x), b = luminance(y);
		return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
	}

	private static int over(int c, int under) {
		int alpha = c >>> 24, out = 0xff000000;
		for (int s = 0; s < 24; s += 8) out |= ((c >> s & 0xff) * alpha + (under >> s & 0xff) * (255 - alpha)) / 255 << s;
		return out;
	}

	private static double luminance(int c) {
		double l = 0, w[] = {0.0722, 0.7152, 0.2126};
		for (int s = 0; s < 3; s++) {
			double v = (c >> 8 * s & 0xff) / 255.0;
			l += w[s] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	/** A title-tab screen's labels show whole, side by side in order, in its title-high tab bar (R.id.tab). */
	public static void titleTabsShown(Activity group, String... labels) {
		ViewGroup root = (ViewGroup) group.getWindow().getDecorView();
		waitUntil("the tabs", 20000, () -> StartTest.find(root, labels[labels.length - 1]) != null);
		layout(root, 720, 2560);
		View bar = group.findViewById(com.garbenor.waiqing_core.R.id.tab);
		android.graphics.Rect in = new android.graphics.Rect(0, 0, bar.getWidth(), bar.getHeight());
		root.offsetDescendantRectToMyCoords(bar, in);
		assertEquals("the tab bar's height", group.getResources().getDimensionPixelSize(com.garbenor.waiqing_core.R.dimen.title_height), in.height());
		int left = 0;
		for (String label : labels) {
			TextView tv = (TextView) StartTest.find(root, label);
			android.graphics.Rect r = new android.graphics.Rect(0, 0, tv.getWidth(), tv.getHeight());
			root.offsetDescendantRectToMyCoords(tv, r);
			assertTrue(label + " shows at " + r + ", the bar at " + in, in.contains(r) && r.left >= left
					&& r.width() >= tv.getPaint().measureText(label) && r.height() >= tv.getTextSize());
			left = r.right;
		}
	}

	/** A button of the screen's button bar shows its icon and, under it, its words whole in the bar. */
	public static void barButtonShown(Activity a, String label) {
		texts(a);
		TextView tv = (TextView) StartTest.find(a.getWindow().getDecorView(), label);
		View bar = tv;
		while (!(bar instanceof it.sephiroth.android.library.widget.HListView)) {
			bar = (View) bar.getParent();
		}
		float words = tv.getCompoundPaddingTop() + tv.getTextSize() + tv.getCompoundPaddingBottom();
		assertTrue(label + ": " + tv.getHeight() + " high in a bar of " + bar.getHeight() + ", its words need " + words, tv.getHeight() >= words && bar.getHeight() >= tv.getHeight());
	}

	/** The camera that the screen asked for saves the picture where the app asked (a small JPEG unless given); the app's preview confirms it and the screen gets it. */
	public static void cameraReturns(Activity from, Intent camera, byte[] picture) {
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (picture == null) {
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(android.graphics.Color.BLUE);
			java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			picture = jpeg.toByteArray();
		}
		try {
			java.nio.file.Files.write(java.nio.file.Paths.get(((com.garbenor.core.BaseActivity) from).getCameraSaveFilePath()), picture);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(from).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Activity preview = openNext("the photo preview", 20000);
		preview.findViewById(preview.getResources().getIdentifier("btnOK", "id", preview.getPackageName())).performClick();
		returnResult(from, preview);
	}

	/** The screen that {@code from} started for a result has finished: {@code from} gets its result, as the system delivers it. */
	public static void returnResult(Activity from, Activity finished) {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked;
		do { // the request that started the finished screen (earlier ones from the same screen are passed over)
			asked = shadowOf(from).getNextStartedActivityForResult();
		} while (!finished.getComponentName().equals(asked.intent.getComponent()));
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, from, "onActivityResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the view in the dialog that shows the text (or its nearest clickable parent). */
	public static void tap(Dialog d, String text) {
		for (View v = StartTest.find(d.getWindow().getDecorView(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				if (v.getWidth() == 0) {
					layout(d.getWindow().getDecorView(), 720, 1280);
				}
				tapView(v, text);
				return;
			}
			if (v.getParent() instanceof android.widget.AdapterView) { // a menu's row
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + texts(d.getWindow().getDecorView()));
	}

	/** Taps what shows the text as StartTest.clickText does, but only where it is shown (a form keeps its hidden rows in its tree). */
	public static void tapShown(Activity a, String text) {
		texts(a);
		if (!tapUp(shownText(a.getWindow().getDecorView(), text), text)) {
			throw new AssertionError("nothing shown shows " + text);
		}
	}

	/** Taps the first of the view and its parents that takes a tap (a click listener, or a list's row); false when none does. */
	private static boolean tapUp(View from, String what) {
		for (View v = from; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				tapView(v, what);
				return true;
			} else if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
				return true;
			}
		}
		return false;
	}

	/** Taps on a filter screen (its one list, scrolled through) the first option showing the words (or, empty, its hint) below the filter's name. */
	public static void tapUnder(Activity a, String name, String words) {
		android.widget.ListView list = listView(a.getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			List<View> shown = new ArrayList<>();
			texts(a);
			textViews(a.getWindow().getDecorView(), shown);
			for (int j = shown.indexOf(shownText(a.getWindow().getDecorView(), name)) + 1; j > 0 && j < shown.size(); j++) {
				TextView t = (TextView) shown.get(j);
				if ((words.contentEquals(t.getText()) || t.getText().length() == 0 && t.getHint() != null && words.contentEquals(t.getHint())) && tapUp(t, words)) {
					return;
				}
			}
		}
		throw new AssertionError("no " + words + " under " + name + " in " + texts(a));
	}

	private static android.widget.ListView listView(View v) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.ListView l = listView(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return v instanceof android.widget.ListView ? (android.widget.ListView) v : null;
	}

	private static void textViews(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			textViews(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The view (by id) of the row that shows the words where they are shown: a row's button or icon. */
	public static View inRow(Activity a, String words, int id) {
		texts(a);
		View row = shownText(a.getWindow().getDecorView(), words);
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/** Taps, as a finger does, the view (by id) of the row that shows the words. */
	public static void tapInRow(Activity a, String words, int id, String what) {
		tapView(inRow(a, words, id), what);
	}

	/** Taps the view as a finger does: it must be shown, at least 10x10 px, and hold words or a picture. */
	public static void tapView(View v, String what) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			assertTrue(what + " is not shown: " + p + " is hidden", p.getVisibility() == View.VISIBLE);
		}
		assertTrue(what + " is " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() >= 10 && v.getHeight() >= 10);
		assertTrue(what + " shows no words or picture", showsSomething(v));
		v.performClick();
	}

	private static boolean showsSomething(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0) || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsSomething(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** The first view that shows the text where it is shown, or null. */
	public static View shownText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shownText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Signs in as a user does (privacy dialog, company, account, password, OK) and returns the main screen,
	 * with the workbench shown. Accounts: see stubs/server/seed.json (password 123456).
	 */
	public static Activity loginToMain(String account) {
		grantPermissions();
		Activity login = StartTest.openLogin();
		StartTest.typeAndOk(login, "演示公司", account, "123456");
		Activity main = openNext("main screen", 30000);
		// the login screen closed itself; gone, as on a device (a finished one living on would answer a later sign-in with another main screen)
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
		waitUntil("workbench", 30000, () -> texts(main).size() > 3);
		return main;
	}

	/** Taps the view that shows the text (a workbench tile, a button, a row...) and opens the screen it starts. */
	public static <T extends Activity> T tapAndOpen(Activity on, String text, long timeoutMs) {
		texts(on);
		StartTest.clickText(on, text);
		return openNext(text, timeoutMs);
	}

	/** Taps the form row whose label shows the text (which may show its edit box) and types into the row's edit box. */
	public static void typeInRow(Activity a, String label, String text) {
		texts(a);
		StartTest.clickText(a, label);
		waitUntil("an edit box in the row " + label, 5000, () -> rowEdit(a, label) != null);
		rowEdit(a, label).setText(text);
	}

	private static EditText rowEdit(Activity a, String label) {
		texts(a);
		for (View v = StartTest.find(a.getWindow().getDecorView(), label); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			EditText e = visibleEdit(v);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static EditText visibleEdit(View v) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = visibleEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** A link that the page (the web view R.id.wb) follows, as the web view hands it to the app; true when the app took it. */
	public static boolean follow(Activity page, String url) {
		android.webkit.WebView wv = page.findViewById(com.garbenor.waiqing.R.id.wb);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** Prints what the screen shows and saves it as target/start/NN-name.png. */
	public static void show(int step, String name, View root) {
		System.out.println("== " + step + " " + name + " ==");
		for (String t : texts(root)) {
			System.out.println("   " + t);
		}
		int w = 720, h = 1280;
		layout(root, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/start");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", step, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		System.out.println("   (saved " + f + ")");
	}

	public static void show(int step, Activity a) {
		show(step, a.getClass().getSimpleName(), a.getWindow().getDecorView());
	}

	/** Taps the button showing the text as a user does: once it can be tapped and no progress dialog of the screen covers it. */
	public static void tapEnabled(Activity a, String text) {
		waitUntil(text + " enabled", 20000, () -> enabled(a, text) && !(a instanceof com.garbenor.core.BaseActivity && ((com.garbenor.core.BaseActivity) a).isXProgressDialogShowing()));
		StartTest.clickText(a, text);
	}

	/** Whether what shows the text, and the button holding it, can be tapped. */
	public static boolean enabled(Activity a, String text) {
		texts(a);
		for (View v = StartTest.find(a.getWindow().getDecorView(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (!v.isEnabled()) return false;
			if (v.hasOnClickListeners()) return true;
		}
		return true;
	}
}
