package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.update.UpdateActivity;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.im.ui.activity.WQSingleChatActivity;
import com.garbenor.waiqing.settings.LookAvatarActivity;
import com.garbenor.waiqing.settings.SettingChangePassActivity;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings: the profile (avatar, change password, log out), the new-message switches, tutorials, about, feedback. */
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

		// a wrong old password: the server refuses it, its message is shown and the screen stays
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
		Screens.waitUntil("the server's message", 5000, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// the right one (kept the same, other tests sign in with it)
		typePasswords(pass, "123456", "123456", "123456");
		Screens.waitUntil("changed", 20000, () -> pass.isFinishing());
		assertEquals(pass.getString(R.string.toast_modify_success), ShadowToast.getTextOfLatestToast());

		Screens.texts(profile);
		// the rows are white as on the Me tab; 退出登录 reads on its row
		assertEquals(Color.WHITE, rowFill(profile, profile.getString(R.string.user_info_account)));
		assertTrue(Screens.contrast((TextView) StartTest.find(profile.getWindow().getDecorView(), profile.getString(R.string.setting_login_out))) >= 4.5);
		StartTest.clickText(profile, profile.getString(R.string.setting_login_out));
		MainShellJobsTest.ok();
		Activity login = Screens.openNext("login", 20000);
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(IMKernel.canLogin());
	}

	/** The fill of the row that shows the label. */
	static int rowFill(Activity a, String label) {
		return ((ColorDrawable) ((View) StartTest.find(a.getWindow().getDecorView(), label).getParent()).getBackground()).getColor();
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
		assertEquals(Color.WHITE, rowFill(notify, notify.getString(R.string.notify_voice)));
		int on = switchFill(notify, notify.getString(R.string.notify_new_message));
		StartTest.clickText(notify, notify.getString(R.string.notify_new_message));
		assertFalse(IMConfigManager.getInstance().isNotify(key, true));
		// off is told apart from on at a glance
		assertTrue(Screens.contrast(on, switchFill(notify, notify.getString(R.string.notify_new_message))) >= 3);
		Screens.waitUntil("sent to the server", 10000, () -> sent[0] != null);
		assertTrue(sent[0]);
		Activity again = Screens.tapAndOpen(me, me.getString(R.string.setting_new_message_notify), 5000);
		Screens.texts(again);
		StartTest.clickText(again, again.getString(R.string.notify_new_message));
		assertTrue(IMConfigManager.getInstance().isNotify(key, true));
	}

	/** The fill of the switch of the row that shows the label, which stands at the row's right. */
	static int switchFill(Activity notify, String label) {
		Screens.texts(notify);
		View row = (View) StartTest.find(notify.getWindow().getDecorView(), label).getParent();
		View sw = row.findViewById(R.id.iv);
		assertTrue(sw.getLeft() + "-" + sw.getRight() + " in a row of " + row.getWidth(), sw.getLeft() > row.getWidth() * 3 / 4 && sw.getWidth() > 0);
		return ((android.graphics.drawable.GradientDrawable) ((ImageView) sw).getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void tutorialShowsThePhoneAndSecurityAppGuides() {
		// a security app that the server has a guide for is on the phone
		android.content.pm.PackageInfo guard = new android.content.pm.PackageInfo();
		guard.packageName = "com.example.phoneguard";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(guard);
		Activity me = meTab("zhaoliu");
		Activity tutorial = Screens.tapAndOpen(me, me.getString(R.string.setting_tutorial), 5000);
		String tab = tutorial.getString(R.string.tutorial_mobile_tab_title);
		String software = tutorial.getString(R.string.tutorial_software_tab_title);
		Screens.waitUntil("guide tabs", 20000, () -> Screens.texts(tutorial).contains(tab) && Screens.texts(tutorial).contains(software));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the avatars' pictures are decoded
	public void avatarFromTheAlbumIsUploadedAndSet() {
		Activity me = meTab("lisi");
		Activity profile = Screens.tapAndOpen(me, "李四", 5000);
		final Boolean[] set = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/setting/avatar", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				set[0] = event.isSuccess();
			}
		});
		// the avatar row is laid out, holding the avatar, so a user has it to tap
		Screens.texts(profile);
		View row = profile.findViewById(R.id.viewBgAvatar);
		assertTrue(row.getHeight() > 0 && profile.findViewById(R.id.ivAvatar).getParent() == row);
		chooseFromAlbum(profile, picture(profile));
		Screens.waitUntil("avatar set", 20000, () -> set[0] != null);
		assertTrue(set[0]);
		assertEquals(profile.getString(R.string.toast_modify_success), ShadowToast.getTextOfLatestToast());
		// the new picture (李四 has none in the seed) shows at once, in the avatar row and the Me tab's header
		ImageView avatar = profile.findViewById(R.id.ivAvatar), header = me.findViewById(R.id.ivAvatar);
		Screens.waitUntil("the new avatar shown", 20000, () -> showsBlue(avatar) && showsBlue(header));
		// the avatar opens full screen, showing it; a tap closes it
		while (Screens.nextStarted() != null) {
		}
		Screens.texts(profile);
		Screens.tapView(avatar, "the avatar");
		Activity look = Screens.openNext("avatar", 5000);
		assertEquals(LookAvatarActivity.class, look.getClass());
		ImageView large = (ImageView) ((android.view.ViewGroup) look.findViewById(android.R.id.content)).getChildAt(0);
		Screens.waitUntil("the new avatar full screen", 20000, () -> showsBlue(large));
		Screens.layout(look.getWindow().getDecorView(), 720, 1280);
		Screens.tapView(large, "the large avatar");
		assertTrue(look.isFinishing());
	}

	/** Whether the image view shows the album's blue photo (not the default avatar). */
	static boolean showsBlue(ImageView iv) {
		if (!(iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60;
	}

	/** A photo in the album (a small JPEG file). */
	static Uri picture(Activity a) {
		try {
			File f = new File(a.getCacheDir(), "album" + System.nanoTime() + ".jpg");
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return Uri.fromFile(f);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the avatar row, picks "from the album" in the menu and returns the photo as the album app does. */
	static void chooseFromAlbum(Activity profile, Uri photo) {
		Screens.texts(profile);
		Screens.tapView(profile.findViewById(R.id.viewBgAvatar), "the avatar row");
		android.app.Dialog menu = Screens.latestDialog();
		Screens.layout(menu.getWindow().getDecorView(), 720, 2560);
		android.view.View row = StartTest.find(menu.getWindow().getDecorView(), profile.getString(R.string.choose_from_albums));
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (android.view.View) row.getParent();
		}
		android.widget.ListView lv = (android.widget.ListView) row.getParent();
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	@Test
	public void aboutChecksForAnUpdate() {
		// the server offers 2.0.0 to its trial group (sunqi) only
		Activity me = meTab("sunqi");
		Activity about = Screens.tapAndOpen(me, me.getString(R.string.setting_about), 5000);
		Screens.texts(about);
		assertEquals(Color.WHITE, rowFill(about, versionRow(about)));
		StartTest.clickText(about, versionRow(about));
		Activity update = Screens.openNext("update offer", 20000);
		assertEquals(UpdateActivity.class, update.getClass());
		String offer = Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString();
		assertTrue(offer, offer.contains("2.0.0") && offer.contains("新的打卡提醒"));
		// 立即下载 fetches the release's package from the storage and hands it to the installer
		Screens.tap(Screens.latestDialog(), update.getString(com.garbenor.library.R.string.update_download));
		Intent[] install = new Intent[1];
		Screens.waitUntil("the installer", 20000, () -> (install[0] = Screens.nextStarted()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());

		// the others run the current version: they are told so
		while (Screens.nextStarted() != null) {
		}
		Activity me2 = meTab("zhaoliu");
		Activity about2 = Screens.tapAndOpen(me2, me2.getString(R.string.setting_about), 5000);
		Screens.texts(about2);
		StartTest.clickText(about2, versionRow(about2));
		Screens.waitUntil("told", 20000, () -> about2.getString(com.garbenor.library.R.string.update_not_need).equals(ShadowToast.getTextOfLatestToast()));
		for (Intent i; (i = Screens.nextStarted()) != null; ) {
			assertNotEquals(UpdateActivity.class.getName(), i.getComponent().getClassName());
		}
	}

	static String versionRow(Activity about) {
		for (String t : Screens.texts(about)) {
			if (t.startsWith(about.getString(R.string.app_name) + " ")) {
				return t;
			}
		}
		throw new AssertionError("no version row in " + Screens.texts(about));
	}

	@Test
	public void feedbackOpensTheSupportChat() {
		Activity me = meTab("lisi");
		Activity chat = Screens.tapAndOpen(me, me.getString(R.string.suggestion_feedback), 5000);
		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("support", chat.getIntent().getStringExtra("id"));
	}
}
