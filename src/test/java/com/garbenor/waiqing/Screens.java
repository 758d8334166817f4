package com.garbenor.waiqing;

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

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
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
		waitUntil("workbench", 30000, () -> texts(main).size() > 3);
		return main;
	}

	/** Taps the view that shows the text (a workbench tile, a button, a row...) and opens the screen it starts. */
	public static <T extends Activity> T tapAndOpen(Activity on, String text, long timeoutMs) {
		texts(on);
		StartTest.clickText(on, text);
		return openNext(text, timeoutMs);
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
}
