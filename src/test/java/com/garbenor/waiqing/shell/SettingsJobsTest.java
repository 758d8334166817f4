package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.im.ui.activity.WQSingleChatActivity;
import com.garbenor.waiqing.settings.SettingChangePassActivity;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** §15 settings: the profile (change password, log out) and the new-message switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	static Activity meTab(String account) {
		Activity main = Screens.loginToMain(account);
		return MainShellJobsTest.tab(main, main.getString(R.string.wode));
	}

	@Test
	public void profileChangesPasswordThenLogsOut() {
		Activity me = meTab("wangwu");
		Activity profile = Screens.tapAndOpen(me, "王五", 5000);
		assertEquals(SettingUserInfoActivity.class, profile.getClass());
		Activity pass = Screens.tapAndOpen(profile, profile.getString(R.string.user_info_change_pass), 5000);
		assertEquals(SettingChangePassActivity.class, pass.getClass());

		// a wrong old password: the server refuses it and the screen stays
		final Boolean[] ok = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/setting/pwd", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				ok[0] = event.isSuccess();
			}
		});
		typePasswords(pass, "000000", "123456", "123456");
		Screens.waitUntil("refusal", 20000, () -> ok[0] != null);
		assertFalse(ok[0]);
		assertFalse(pass.isFinishing());
		assertFalse(pass.getString(R.string.toast_modify_success).equals(ShadowToast.getTextOfLatestToast()));

		// the right one (kept the same, other tests sign in with it)
		typePasswords(pass, "123456", "123456", "123456");
		Screens.waitUntil("changed", 20000, () -> pass.isFinishing());
		assertEquals(pass.getString(R.string.toast_modify_success), ShadowToast.getTextOfLatestToast());

		Screens.texts(profile);
		StartTest.clickText(profile, profile.getString(R.string.setting_login_out));
		MainShellJobsTest.ok();
		Activity login = Screens.openNext("login", 20000);
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(IMKernel.canLogin());
	}

	static void typePasswords(Activity pass, String old, String pwd, String again) {
		java.util.List<EditText> edits = new java.util.ArrayList<>();
		collectEdits(pass.getWindow().getDecorView(), edits);
		edits.get(0).setText(old);
		edits.get(1).setText(pwd);
		edits.get(2).setText(again);
		StartTest.clickText(pass, pass.getString(R.string.sure));
	}

	static void collectEdits(android.view.View v, java.util.List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectEdits(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void newMessageSwitchTurnsOffAndStaysOff() {
		Activity me = meTab("lisi");
		Activity notify = Screens.tapAndOpen(me, me.getString(R.string.setting_new_message_notify), 5000);
		String key = IMConfigManager.getInstance().getMessageNotifyKey();
		assertTrue(IMConfigManager.getInstance().isNotify(key, true));
		final Boolean[] sent = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/setting/push", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				sent[0] = event.isSuccess();
			}
		});
		Screens.texts(notify);
		StartTest.clickText(notify, notify.getString(R.string.notify_new_message));
		assertFalse(IMConfigManager.getInstance().isNotify(key, true));
		Screens.waitUntil("sent to the server", 10000, () -> sent[0] != null);
		assertTrue(sent[0]);
		Activity again = Screens.tapAndOpen(me, me.getString(R.string.setting_new_message_notify), 5000);
		Screens.texts(again);
		StartTest.clickText(again, again.getString(R.string.notify_new_message));
		assertTrue(IMConfigManager.getInstance().isNotify(key, true));
	}

	@Test
	public void tutorialShowsThePhoneSettingsGuide() {
		Activity me = meTab("zhaoliu");
		Activity tutorial = Screens.tapAndOpen(me, me.getString(R.string.setting_tutorial), 5000);
		String tab = tutorial.getString(R.string.tutorial_mobile_tab_title);
		Screens.waitUntil("guide tab", 20000, () -> Screens.texts(tutorial).contains(tab));
	}

	@Test
	public void feedbackOpensTheSupportChat() {
		Activity me = meTab("lisi");
		Activity chat = Screens.tapAndOpen(me, me.getString(R.string.suggestion_feedback), 5000);
		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("support", chat.getIntent().getStringExtra("id"));
	}
}
