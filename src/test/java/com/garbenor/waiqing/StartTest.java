package com.garbenor.waiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garbenor.waiqing.activity.Guide2Activity;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.StartActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, guide, login and the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void grantPermissions() {
		Screens.grantPermissions();
	}

	@Test
	public void startShowsGuideThenLogin() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		// a splash left with back opens nothing after it
		org.robolectric.android.controller.ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class, launcher).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		assertNull(Screens.nextStarted());
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		assertNull(Screens.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		Activity guide = Screens.openNext("guide", 1000);
		assertEquals(Guide2Activity.class, guide.getClass());
		assertTrue(Screens.texts(guide).contains(guide.getString(R.string.login_enter_app)));
		clickText(guide, guide.getString(R.string.login_enter_app));
		assertEquals(LoginActivity.class, Screens.openNext("login", 1000).getClass());
	}

	@Test
	public void rightLoginReachesWorkbenchWithGrantedTiles() {
		LoginActivity login = openLogin();
		// zhaoliu is granted clock-in, leave, visits, clients, daily reports and custom approvals, not overtime
		typeAndOk(login, "演示公司", "zhaoliu", "123456");
		Activity main = Screens.openNext("main screen", 20000);
		assertEquals(MainActivity.class, main.getClass());
		Screens.waitUntil("workbench tiles", 20000, () -> Screens.texts(main).contains("打卡"));
		assertTrue(Screens.texts(main).contains("请假"));
		assertTrue(!Screens.texts(main).contains("加班"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStaysOnLogin() {
		LoginActivity login = openLogin();
		typeAndOk(login, "演示公司", "zhangsan", "654321");
		Screens.waitUntil("error dialog", 20000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
				&& !(Screens.latestDialog() instanceof android.app.ProgressDialog));
		Dialog d = Screens.latestDialog();
		assertTrue(Screens.texts(d.getWindow().getDecorView()).toString(),
				Screens.texts(d.getWindow().getDecorView()).contains("账号或密码错误"));
		assertNull(Screens.nextStarted());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyAccountShowsTheScreensOwnMessage() {
		LoginActivity login = openLogin();
		typeAndOk(login, "演示公司", " ", "123456");
		assertEquals(login.getString(R.string.login_toast_input_user), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());
	}

	public static LoginActivity openLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog privacy = Screens.latestDialog();
		if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.dialog_privacy_policy_tv_sure) != null) {
			privacy.findViewById(R.id.dialog_privacy_policy_tv_sure).performClick();
		}
		return login;
	}

	public static void typeAndOk(Activity login, String company, String user, String pwd) {
		((EditText) login.findViewById(R.id.etCompany)).setText(company);
		((EditText) login.findViewById(R.id.etUser)).setText(user);
		((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
		login.findViewById(R.id.btnOK).performClick();
	}

	/** Taps what shows the text: its own click listener, the nearest parent's, or the row of a list. */
	public static void clickText(Activity a, String text) {
		if (find(a.getWindow().getDecorView(), text) == null) { // what it taps may still be loading, as the workbench's tiles after its tabs
			Screens.waitUntil("a view that shows " + text, 20000, () -> Screens.texts(a).contains(text) || find(a.getWindow().getDecorView(), text) != null);
		}
		android.view.View v = Screens.shownText(a.getWindow().getDecorView(), text);
		if (v == null) {
			v = find(a.getWindow().getDecorView(), text);
		}
		assertTrue("no view shows " + text, v != null);
		for (android.view.View cur = v; cur != null; ) {
			if (cur.hasOnClickListeners()) {
				assertTrue(text + " can't be tapped: it is disabled", cur.isEnabled()); // a user can't tap a disabled button
				Screens.texts(a);
				Screens.tapView(cur, text);
				return;
			}
			android.view.ViewParent p = cur.getParent();
			if (p instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p;
				int pos = list.getPositionForView(cur);
				list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
				return;
			}
			cur = p instanceof android.view.View ? (android.view.View) p : null;
		}
		v.performClick();
	}

	public static android.view.View find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
