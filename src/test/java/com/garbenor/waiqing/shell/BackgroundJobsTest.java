package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.KeepAliveManager;
import com.garbenor.waiqing.OnePixelActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.locate.LocateService;
import com.garbenor.waiqing.locate.Unusual;
import com.garbenor.waiqing.locate.UnusualUploadService;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitFillActivity;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The system's jobs: keep-alive and the system broadcasts, visit reminders, the mock-location blacklist, install log, plugins. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String log(String name) {
		try {
			File f = new File(FileLogger.getFilePath(name, System.currentTimeMillis()));
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void screenOffShowsTheOnePixelScreenUntilTheScreenIsOn() {
		// nothing in the tree starts it (its caller is missing): started here as the app's start would
		KeepAliveManager.getInstance().start();
		try {
			shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
			app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			OnePixelActivity one = Screens.openNext("one pixel screen", 5000);
			assertFalse(one.isFinishing());
			// it comes back in three minutes unless the screen turns on
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
			assertNotNull(alarms.peekNextScheduledAlarm());
			shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
			app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			Screens.waitUntil("closed", 5000, one::isFinishing);
		} finally {
			KeepAliveManager.getInstance().stop();
		}
	}

	@Test
	public void networkAndBootBroadcastsStartTheLocationServiceAgain() {
		Screens.loginToMain("lisi");
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Screens.waitUntil("started from the network", 5000, () -> {
			Intent i = shadowOf(app()).peekNextStartedService();
			return i != null && i.getBooleanExtra("from_net", false);
		});
		assertEquals(LocateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.waitUntil("started after boot", 5000, () -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals(LocateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	static long shutdownRecords() {
		return XDB.getInstance().readAll(Unusual.class, true).stream().filter(u -> u.getId().endsWith("-2")).count();
	}

	@Test
	public void shutdownIsKeptAndUploadedAsAnAbnormalStatus() {
		Screens.loginToMain("wangwu");
		boolean[] uploaded = new boolean[1];
		AndroidEventManager.getInstance().addEventListener(URLUtils.UploadUnusual, e -> uploaded[0] |= e.isSuccess());
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		// the phone goes off: "phone closed" (code 2) is kept and the upload service started
		Intent[] start = new Intent[1];
		Screens.waitUntil("kept and the upload started", 5000, () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedService()) != null) {
				start[0] = UnusualUploadService.class.getName().equals(i.getComponent().getClassName()) ? i : start[0];
			}
			return start[0] != null && shutdownRecords() > 0;
		});
		ServiceController<UnusualUploadService> service = Robolectric.buildService(UnusualUploadService.class, start[0]).create().startCommand(0, 1);
		Screens.waitUntil("sent to /locus/upstatus", 20000, () -> uploaded[0] && shutdownRecords() == 0);
		service.destroy();
	}

	/** The form's Wi-Fi tip row (adapter_wifi_tips, the only view with this id) shows. */
	static boolean wifiTip(Activity fill) {
		Screens.texts(fill);
		View tip = fill.findViewById(R.id.hlv);
		return tip != null && tip.getParent() instanceof View && ((View) tip.getParent()).isShown();
	}

	@Test
	public void wifiTurnedOnHidesTheFormsWifiTip() {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = Screens.tapAndOpen(main, "添加拜访", 20000);
		assertEquals(ClientVisitFillActivity.class, fill.getClass());
		// the form locates at once: with Wi-Fi off its tip row shows
		Screens.waitUntil("the Wi-Fi tip", 5000, () -> wifiTip(fill));
		wifi.setWifiEnabled(true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil("the tip gone", 5000, () -> !wifiTip(fill));
	}

	@Test
	public void visitPlanReminderRingsAndOpensTheVisit() {
		Activity main = Screens.loginToMain("zhaoliu");
		long at = System.currentTimeMillis() + 3600000L;
		String client = "提醒客户" + System.nanoTime() % 100000;
		// the server's "visit_plan_clock" notice, handed to the notice handlers as the IM service does
		IMNotice notice = new IMNotice("visit_plan_clock", "{\"plan_id\":\"p1\",\"plan_cli_id\":\"c" + System.nanoTime() % 100000
				+ "\",\"cli_id\":\"1\",\"cli_name\":\"" + client + "\",\"time\":" + at / 1000 + "}", System.currentTimeMillis());
		for (IMNoticePlugin p : XApplication.getManagers(IMNoticePlugin.class)) {
			p.onHandleIMNotice(notice);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		final ShadowAlarmManager.ScheduledAlarm[] set = new ShadowAlarmManager.ScheduledAlarm[1];
		Screens.waitUntil("alarm set", 10000, () -> {
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				if (a.operation != null && client.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("name"))) {
					set[0] = a;
				}
			}
			return set[0] != null;
		});
		ShadowAlarmManager.ScheduledAlarm alarm = set[0];
		assertEquals(at / 1000 * 1000, alarm.getTriggerAtMs());
		// the alarm rings while the app is in front: a dialog offers the visit
		app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		Activity dialog = Screens.openNext("reminder", 5000);
		assertEquals(DialogActivity.class, dialog.getClass());
		String shown = Screens.texts(Screens.latestDialog().getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains(client));
		MainShellJobsTest.ok();
		Activity fill = Screens.openNext("visit form", 10000);
		assertEquals(ClientVisitFillActivity.class, fill.getClass());
	}

	@Test
	public void blacklistedMockLocationAppIsKnownAfterLogin() {
		PackageInfo fake = new PackageInfo();
		fake.packageName = "com.example.fakegps";
		shadowOf(app().getPackageManager()).installPackage(fake);
		Screens.loginToMain("lisi");
		Screens.waitUntil("blacklist loaded", 10000, () -> MockLocationCheckManager.getInstance().hasMockSoftware());
		assertTrue(MockLocationCheckManager.getInstance().getAllMockPackageName().contains("com.example.fakegps"));
		// one copy of the app: the workbench shows no clone notice
		android.app.Dialog d = Screens.latestDialog();
		assertTrue(d == null || !d.isShowing()
				|| !Screens.texts(d.getWindow().getDecorView()).contains(app().getString(R.string.check_appclone_notice)));
	}

	@Test
	public void installedAndRemovedAppsAreLogged() {
		Screens.loginToMain("wangwu");
		String pkg = "com.example.installed" + System.nanoTime() % 100000;
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		Screens.waitUntil("logged", 5000, () -> log("pkginfo").contains(Intent.ACTION_PACKAGE_REMOVED + ":" + pkg));
		assertTrue(log("pkginfo").contains(Intent.ACTION_PACKAGE_ADDED + ":" + pkg));
	}

	@Test
	public void aModNotSignedWithTheAppsCertificateIsRefused() throws Exception {
		File mod = new File(SystemUtils.getExternalCachePath(app()) + File.separator + "xbacmods", "MoreActivity.apk");
		mod.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(mod.toPath()))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[]{'d', 'e', 'x', '\n'});
			zip.closeEntry();
		}
		try {
			Activity main = Screens.loginToMain("zhaoliu");
			MainShellJobsTest.tab(main, main.getString(R.string.wode));
			Screens.waitUntil("refused", 10000, () -> log("plugin").contains("signature mismatch:" + mod.getAbsolutePath()));
		} finally {
			mod.delete();
		}
	}
}
