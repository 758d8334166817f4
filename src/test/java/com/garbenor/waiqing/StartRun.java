package com.garbenor.waiqing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.waiqing.activity.StartActivity;
import com.garbenor.waiqing_core.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The walk of the start: splash, guide, login, workbench; prints each screen and saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void walk() {
		Screens.grantPermissions();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
		Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		Screens.show(1, start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));

		Activity guide = Screens.openNext("guide", 2000);
		Screens.show(2, guide);
		StartTest.clickText(guide, guide.getString(R.string.login_enter_app));

		Activity login = Screens.openNext("login", 2000);
		if (Screens.latestDialog() != null && Screens.latestDialog().isShowing()) {
			Screens.show(3, "PrivacyDialog", Screens.latestDialog().getWindow().getDecorView());
			Screens.latestDialog().findViewById(R.id.dialog_privacy_policy_tv_sure).performClick();
		}
		StartTest.typeAndOk(login, System.getProperty("waiqing.company", "演示公司"),
				System.getProperty("waiqing.user", "zhangsan"), System.getProperty("waiqing.pwd", "123456"));
		Screens.show(4, login);

		Activity main = Screens.openNext("main screen", 30000);
		Screens.waitUntil("workbench", 30000, () -> Screens.texts(main).size() > 3);
		Screens.show(5, main);
	}
}
