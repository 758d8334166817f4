package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.AccountDeleteActivity;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.RoleChangeActivity;
import com.garbenor.waiqing.activity.StartActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.tools.CheckQuestionActivity;
import com.garbenor.waiqing.ui.experience.ExperienceChooseActivity;
import com.garbenor.waiqing.ui.experience.ExperienceRegisterActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login jobs beside StartTest: silent re-login, forced-logout dialogs, the trial sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Test
	public void silentReloginAtStartReusesTheStoredLoginUntilTheAppWasAway() {
		Screens.loginToMain("lisi");
		// after ten minutes in the background the login time is cleared: the app, started again with the kept login,
		// signs in again in the background
		WQUserSharedPreferenceDefine.setLongValue("login_time", 0);
		Event post = restartWithKeptLogin();
		assertTrue(post.isSuccess());
		assertNotNull(post.findReturnParam(LoginResult.class));
		// started again soon after: the stored login answers, nothing is posted
		Event reuse = restartWithKeptLogin();
		assertTrue(reuse.isSuccess());
		assertNull(reuse.findReturnParam(LoginResult.class));
		assertTrue(IMKernel.canLogin());
	}

	/** The app's process starts again (its kept user not set up yet) and shows its splash; returns the silent login that follows. */
	static Event restartWithKeptLogin() {
		Event[] login = new Event[1];
		AndroidEventManager.getInstance().addEventListenerOnce(String.valueOf(WQEventCode.HTTP_Login), e -> login[0] = e);
		org.robolectric.util.ReflectionHelpers.setField(IMKernel.getInstance(), "mUserInitial", false);
		Robolectric.buildActivity(StartActivity.class).setup();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(StartActivity.RemainTime));
		Screens.waitUntil("the silent login", 20000, () -> login[0] != null);
		return login[0];
	}

	@Test
	public void signInSendsThePasswordOnlyAsItsHash() throws Exception {
		Screens.loginToMain("wangwu");
		// the server's log names each request's parameters: of the password, the sign-in carries pwd (its hash) alone
		String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("waiqing.server.log"))), "UTF-8");
		java.util.regex.Matcher login = java.util.regex.Pattern.compile("POST /index/login \\[(.*)\\]").matcher(log);
		assertTrue(login.find() && login.group(1).contains("pwd"));
		assertFalse(login.group(1), login.group(1).contains("crackbypass"));
	}

	@Test
	public void roleChangeDialogLogsOutOnOk() {
		Screens.loginToMain("zhangsan");
		RoleChangeActivity.launch(RuntimeEnvironment.getApplication());
		Activity dialog = Screens.openNext("role change", 5000);
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(dialog.getString(R.string.rolechange_dialog_msg)));
		MainShellJobsTest.ok();
		assertFalse(IMKernel.canLogin());
		assertEquals(LoginActivity.class, Screens.openNext("login", 5000).getClass());
	}

	@Test
	public void accountDeleteDialogLogsOutAtOnce() {
		Screens.loginToMain("zhaoliu");
		AccountDeleteActivity.launch(RuntimeEnvironment.getApplication());
		Screens.openNext("account delete", 5000);
		assertFalse(IMKernel.canLogin());
		MainShellJobsTest.ok();
		assertEquals(LoginActivity.class, Screens.openNext("login", 5000).getClass());
	}

	/** The trial sign-up code that the server wrote to its log for the phone (the stand-in's SMS), once it is there. */
	static String loggedCode(String phone) {
		java.nio.file.Path log = java.nio.file.Paths.get(System.getProperty("waiqing.server.log"));
		java.util.regex.Pattern line = java.util.regex.Pattern.compile("trial sign-up code for " + phone + ": (\\d+)");
		String[] code = new String[1];
		Screens.waitUntil("the code in " + log, 10000, () -> {
			try {
				java.util.regex.Matcher m = line.matcher(new String(java.nio.file.Files.readAllBytes(log), java.nio.charset.StandardCharsets.UTF_8));
				while (m.find()) {
					code[0] = m.group(1);
				}
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			return code[0] != null;
		});
		return code[0];
	}

	@Test
	public void trialSignUpChecksThePhoneAndCode() {
		Screens.grantPermissions();
		List<String[]> pages = WebJobsTest.pages();
		// a fresh start: no user of an earlier test set up in this process
		org.robolectric.util.ReflectionHelpers.setField(IMKernel.getInstance(), "mUserInitial", false);
		LoginActivity login = StartTest.openLogin();
		View trial = login.findViewById(R.id.btnExperience);
		// shown when the server offers the trial (/experience/hasenter)
		Screens.waitUntil("the trial button", 20000, () -> trial.getVisibility() == View.VISIBLE);
		trial.performClick();
		Activity register = Screens.openNext("trial sign-up", 5000);
		assertEquals(ExperienceRegisterActivity.class, register.getClass());
		EditText phone = register.findViewById(R.id.etPhone);
		phone.setText("1380000");
		register.findViewById(R.id.btnOK).performClick();
		assertEquals(register.getString(R.string.experience_phone_error), ShadowToast.getTextOfLatestToast());
		String number = "139" + String.format("%08d", System.nanoTime() % 100000000);
		phone.setText(number);
		register.findViewById(R.id.btnOK).performClick();
		assertEquals(register.getString(R.string.experience_toast_code), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());

		// the user taps the link that asks for a code (it reads 获取验证码)
		StartTest.clickText(register, register.getString(R.string.experience_get_verify_code));
		Screens.waitUntil("code sent", 20000, () -> register.getString(R.string.experience_code_send).equals(ShadowToast.getTextOfLatestToast()));
		String code = loggedCode(number);
		EditText codeField = register.findViewById(R.id.etCode);
		codeField.setText(code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("wrong code refused", 20000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Screens.nextStarted());
		codeField.setText(code);
		register.findViewById(R.id.btnOK).performClick();
		Activity choose = Screens.openNext("the trial types", 20000);
		assertEquals(ExperienceChooseActivity.class, choose.getClass());
		// the trial types, each with what it offers; the sales one signs in as a salesman
		String page = WebJobsTest.html(pages, "/fun/expenter");
		assertTrue(page, page.contains("订单、任务、日报"));
		// its 功能介绍 opens the functions' page in the trial's web screen
		assertTrue(Screens.follow(choose, WebJobsTest.link(page, "功能介绍")));
		Activity intro = Screens.openNext("the functions' page", 20000);
		assertEquals(com.garbenor.waiqing.ui.experience.ExperienceWebActivity.class, intro.getClass());
		assertTrue(WebJobsTest.fetch(intro.getIntent().getStringExtra("url"), null).contains("<h4>客户</h4>"));
		assertTrue(Screens.follow(choose, WebJobsTest.link(page, "业务员体验")));
		Activity main = Screens.openNext("the trial's workbench", 20000);
		assertEquals(MainActivity.class, main.getClass());
		Screens.waitUntil("the salesman's tiles", 20000, () -> Screens.texts(main).containsAll(List.of("拜访", "订单")));

		// the trial workbench's title offers 切换: signed out, the types again, signed in as the one chosen
		Activity bench = ((android.app.ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// scrolled to its end: its last header (养殖户, the terminal page) heads its tile, and no header stands without one (a header can't be tapped, a tile can)
		android.widget.ListView rows = bench.findViewById(R.id.lv);
		rows.setSelection(rows.getCount() - 1);
		List<String> end = Screens.texts(main);
		assertEquals(end.toString(), "终端订单", end.get(end.lastIndexOf("养殖户") + 1));
		for (int i = 0; i < rows.getCount(); i++) assertTrue("row " + i, rows.getAdapter().isEnabled(i) || i + 1 < rows.getCount() && rows.getAdapter().isEnabled(i + 1));
		assertTrue(Screens.texts(((com.garbenor.core.BaseActivity) bench).getViewTitle()).contains(main.getString(R.string.experience_switch)));
		StartTest.clickText(main, main.getString(R.string.experience_switch));
		Activity again = Screens.openNext("the trial types again", 20000);
		assertEquals(ExperienceChooseActivity.class, again.getClass());
		seen();
		assertTrue(Screens.follow(again, WebJobsTest.link(page, "管理者体验")));
		Activity manager = Screens.openNext("the manager trial's workbench", 20000);
		Screens.waitUntil("the manager's tiles", 20000, () -> Screens.texts(manager).contains("轨迹"));
		// the track screen tells the user that he is on a trial account
		Activity track = Screens.tapAndOpen(manager, "我的轨迹", 20000);
		String tip = track.getString(R.string.experience_account_tip, "体验" + number.substring(7));
		assertTrue(Screens.texts(track).contains(tip));
		// its line reads on the tip's own fill, over the title and the map
		android.widget.TextView line = (android.widget.TextView) StartTest.find(track.getWindow().getDecorView(), tip);
		assertTrue(Screens.contrast(line.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ((View) line.getParent()).getBackground()).getColor()) >= 4.5);
		StartTest.clickText(track, track.getString(R.string.experience_tip_ok));
		assertFalse(Screens.texts(track).contains(tip));

		// past the trial's length (the seed's experience setting) the server tells the signed-in user, who is signed out; no sign-in after it
		android.content.Intent im;
		while (!(im = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().endsWith("WQIMSystem")) { }
		org.robolectric.android.controller.ServiceController<com.garbenor.waiqing.im.WQIMSystem> chat = Robolectric.buildService(com.garbenor.waiqing.im.WQIMSystem.class, im).create().startCommand(0, 1);
		seen();
		try {
			Screens.waitUntil("the trial's end", 90000, () -> track.getString(R.string.experience_time_out).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			chat.destroy();
		}
		android.content.Intent[] next = new android.content.Intent[1];
		Screens.waitUntil("the login screen", 10000, () -> (next[0] = Screens.nextStarted()) != null && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
		assertFalse(IMKernel.canLogin());
		Activity relogin = Screens.open(next[0]);
		StartTest.typeAndOk(relogin, "演示公司", number, again.getIntent().getStringExtra("pwd"));
		Screens.waitUntil("sign-in refused", 20000, () -> "体验时间已到".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(IMKernel.canLogin());
	}

	/**
	 * The screens started so far are behind the user: each trial sign-in also opens a workbench from the login screen still under the trial's screens
	 * (it hears every sign-in), and Screens.nextStarted gives the newest start first, leaving such older ones for a later wait: the workbench of the
	 * user signed out by 切换 (which, shown, sends itself to the login screen) passed for the manager's, and that login screen for the one the trial's end opens.
	 */
	static void seen() {
		while (Screens.nextStarted() != null) { }
	}

	@Test
	public void unknownCompanyShowsOnlyTheServersAnswer() {
		Screens.grantPermissions();
		LoginActivity login = StartTest.openLogin();
		java.util.concurrent.ThreadPoolExecutor requests = org.robolectric.util.ReflectionHelpers.getField(AndroidEventManager.getInstance(), "mExecutor");
		Screens.waitUntil("the screen's own requests", 20000, () -> requests.getActiveCount() == 0); // (the trial check) before the user signs in
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowToast.reset();
		boolean[] ended = new boolean[1];
		AndroidEventManager.getInstance().addEventListenerOnce(WQEventCode.HTTP_Login, e -> ended[0] = true);
		StartTest.typeAndOk(login, "无此企业", "zhangsan", "123456");
		Screens.waitUntil("the login's end", 20000, () -> ended[0] && Screens.latestDialog() != null && Screens.latestDialog().isShowing()
				&& Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("企业不存在"));
		// the server answered: no toast says it could not be reached
		assertFalse(ShadowToast.showedToast(login.getString(R.string.toast_disconnect)));
	}

	@Test
	public void unreachableServerOffersTheNetworkCheck() {
		Screens.grantPermissions();
		LoginActivity login = StartTest.openLogin();
		// the app's server does not answer (nothing listens on that port)
		URLUtils.addServer("http://127.0.0.1:9/xz", "down", null, 0);
		try {
			StartTest.typeAndOk(login, "演示公司", "zhangsan", "123456");
			String title = login.getString(R.string.tools_login_abnormal);
			Screens.waitUntil("the check dialog", 20000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
					&& Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(title));
		} finally {
			URLUtils.removeServer("http://127.0.0.1:9/xz");
		}
		assertFalse(IMKernel.canLogin());
		MainShellJobsTest.ok();
		Activity check = Screens.openNext("network check", 5000);
		assertEquals(CheckQuestionActivity.class, check.getClass());
		assertFalse(check.getIntent().getBooleanExtra("needCheckConfig", true));
	}

	@Test
	public void debugBuildFillsSavedLoginsFromTheCompanyLabel() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "xbmods/logininfos.txt");
		try {
			saved.getParentFile().mkdirs();
			java.nio.file.Files.write(saved.toPath(), ("{\"list\":[{\"company\":\"演示公司\",\"name\":\"zhangsan\",\"pwd\":\"123456\"},"
					+ "{\"company\":\"演示公司\",\"name\":\"lisi\",\"pwd\":\"123456\"}]}").getBytes("UTF-8"));
			Screens.grantPermissions();
			LoginActivity login = StartTest.openLogin();
			login.findViewById(R.id.tvCompany).performClick();
			assertEquals("lisi", ((EditText) login.findViewById(R.id.etUser)).getText().toString());
			login.findViewById(R.id.tvCompany).performClick();
			assertEquals("zhangsan", ((EditText) login.findViewById(R.id.etUser)).getText().toString());
			assertEquals("演示公司", ((EditText) login.findViewById(R.id.etCompany)).getText().toString());
			login.findViewById(R.id.btnOK).performClick();
			assertEquals(MainActivity.class, Screens.openNext("main screen", 30000).getClass());
		} finally {
			RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
			saved.delete();
		}
	}

	@Test
	public void notificationClickAcksThePushAndOpensTheApp() {
		Screens.loginToMain("wangwu");
		final Boolean[] acked = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/loc/report/pushAck", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				acked[0] = event.isSuccess();
			}
		});
		android.content.Intent click = new android.content.Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
				.putExtra("JMessageExtra", "{\"n_extras\":\"{\\\"jpush_log_id\\\":\\\"" + System.nanoTime() % 100000 + "\\\"}\"}");
		Robolectric.buildActivity(StartActivity.class, click).setup();
		Screens.waitUntil("ack", 10000, () -> acked[0] != null);
		assertTrue(acked[0]);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(StartActivity.RemainTime));
		android.content.Intent next;
		do {
			next = Screens.nextStarted();
		} while (next != null && !next.getComponent().getClassName().matches(MainActivity.class.getName() + "|.*Guide2Activity"));
		assertNotNull(next);
		if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			// the first start on this phone shows the guide before the app
			Activity guide = Screens.open(next);
			assertEquals(MainActivity.class, Screens.tapAndOpen(guide, guide.getString(R.string.login_enter_app), 5000).getClass());
		}
	}

	@Test
	public void privacyPolicyAsksUntilAccepted() {
		Screens.grantPermissions();
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog privacy = Screens.latestDialog();
		assertTrue(privacy.isShowing());
		privacy.findViewById(R.id.dialog_privacy_policy_tv_cancel).performClick();
		assertTrue(first.isFinishing());
		// refused: the next start asks again; accepted: it asks no more
		Robolectric.buildActivity(LoginActivity.class).setup();
		Dialog again = Screens.latestDialog();
		assertTrue(again != privacy && again.isShowing());
		again.findViewById(R.id.dialog_privacy_policy_tv_sure).performClick();
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(Screens.latestDialog() == again && !again.isShowing());
		assertFalse(third.isFinishing());
	}
}
