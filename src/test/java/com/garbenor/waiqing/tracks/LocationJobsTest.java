package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.locate.LocateService;
import com.garbenor.waiqing.locate.UnusualUploadService;
import com.garbenor.waiqing.locate.UploadLocationAgreeActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Background location jobs: the tracking service, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/** Waits until the app starts the service and hands over its intent (Robolectric does not create started services). */
	public static Intent started(Class<?> service) {
		Intent[] start = new Intent[1];
		Screens.waitUntil(service.getSimpleName() + " started", 20000, () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (i.getComponent().getClassName().equals(service.getName())) {
					start[0] = i;
				}
			}
			return start[0] != null;
		});
		return start[0];
	}

	/** After login: runs the tracking service the login starts until it has uploaded the device's fix (/locus/timeupload). */
	public static ServiceController<LocateService> trackAndUpload() {
		// the workbench asks /index/location; the seed's task (all day) starts the service, as the system would
		Intent start = started(LocateService.class);
		boolean[] uploaded = sent(URLUtils.UploadLocation);
		ServiceController<LocateService> service = Robolectric.buildService(LocateService.class, start).create().startCommand(0, 1);
		// the service locates (three SDK rounds from the device's fix) and sends the best point to /locus/timeupload
		Screens.waitUntil("the point uploaded", 20000, () -> uploaded[0]);
		return service;
	}

	@Test
	public void afterLoginTheTrackingServiceUploadsTheDevicesLocationIntoTheUsersTrack() {
		long n = System.nanoTime();
		String place = "轨迹测试路" + n + "号";
		// a place of its own (points within 50 m of the one before merge into one stay on the track)
		System.setProperty("waiqing.location", (39 + n % 90000 / 100000.0) + ",116.3975,20," + place);
		Activity main = Screens.loginToMain("zhangsan");
		ServiceController<LocateService> service = trackAndUpload();
		try {
			Activity locus = Screens.tapAndOpen(main, "我的轨迹", 20000);
			Screens.waitUntil("the day's track", 20000, () -> TrackJobsTest.shows(locus, "总里程"));
			// the map/list button shows the day's points as a list: the uploaded fix is there; the list's arrows go to the day before (without it) and back
			ViewGroup right = locus.findViewById(R.id.viewRightBtn);
			Screens.tapView(right.getChildAt(right.getChildCount() - 1), "the list button");
			Screens.waitUntil("the uploaded point", 5000, () -> TrackJobsTest.shows(locus, place));
			Screens.tapView(locus.findViewById(R.id.locus_activity_rl_pre_), "the day before");
			String yesterday = "(" + java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日")) + ")";
			Screens.waitUntil("the day before", 20000, () -> TrackJobsTest.shows(locus, yesterday) && !TrackJobsTest.shows(locus, place));
			Screens.tapView(locus.findViewById(R.id.locus_activity_rl_next_), "the day after");
			Screens.waitUntil("the point again", 20000, () -> TrackJobsTest.shows(locus, place));
		} finally {
			service.destroy();
			System.clearProperty("waiqing.location");
		}
	}

	/** The server's notice reaches the app, as the IM service hands it to the notice handlers. */
	static void notice(String type, String content) {
		IMNotice notice = new IMNotice(type, content, System.currentTimeMillis());
		for (IMNoticePlugin p : XApplication.getManagers(IMNoticePlugin.class)) {
			p.onHandleIMNotice(notice);
		}
	}

	/** Set once the app's request to the path ends well. */
	public static boolean[] sent(String path) {
		boolean[] ok = new boolean[1];
		AndroidEventManager.getInstance().addEventListener(path, e -> ok[0] |= e.isSuccess());
		return ok;
	}

	static Activity askForConsent() {
		Activity main = Screens.loginToMain("zhangsan");
		notice("uploadlocation", "{\"islocation\":2,\"istoday\":true,\"servertime\":" + System.currentTimeMillis() / 1000
				+ ",\"start_time\":30600,\"end_time\":64800,\"timeparam\":5}");
		Activity ask = Screens.openNext("the consent dialog", 5000);
		assertEquals(UploadLocationAgreeActivity.class, ask.getClass());
		View dialog = Screens.latestDialog().getWindow().getDecorView();
		Screens.layout(dialog, 720, 2560);
		assertTrue(Screens.texts(dialog).toString(), Screens.texts(dialog).toString().contains("08:30-18:00"));
		return ask;
	}

	@Test
	public void consentNoticeAsksTheUserAndSendsTheAgreement() {
		Activity ask = askForConsent();
		boolean[] agreed = sent(URLUtils.AgreeLocus);
		Screens.tap(Screens.latestDialog(), ask.getString(R.string.approval_agree));
		Screens.waitUntil("the agreement sent (/locus/agree)", 20000, () -> agreed[0] && ask.isFinishing());
	}

	/** Declining sends nothing and ends the tracking service. */
	@Test
	public void decliningConsentStopsTracking() {
		Activity ask = askForConsent();
		boolean[] agreed = sent(URLUtils.AgreeLocus);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Screens.tap(Screens.latestDialog(), ask.getString(R.string.approval_disagree));
		assertTrue(ask.isFinishing());
		assertEquals(LocateService.ACTION_LOCATE_FINISH, started(LocateService.class).getAction());
		assertFalse(agreed[0]);
	}

	@Test
	public void locateNoticeAnswersWithTheDevicesFixAtOnce() {
		System.setProperty("waiqing.location", "39.9100,116.4000,15,即时定位" + System.nanoTime() + "号");
		try {
			Screens.loginToMain("lisi");
			boolean[] answered = sent(URLUtils.UploadTimelyLocation);
			// a colleague asked where lisi is: his phone locates once and answers the request (/locus/online)
			notice("locate", "{\"id\":\"" + System.nanoTime() + "\"}");
			Screens.waitUntil("the answer sent", 20000, () -> answered[0]);
		} finally {
			System.clearProperty("waiqing.location");
		}
	}

	@Test
	public void loginIsUploadedAsAnAbnormalStatusRecord() {
		Screens.loginToMain("wangwu");
		Intent start = started(UnusualUploadService.class);
		boolean[] uploaded = sent(URLUtils.UploadUnusual);
		ServiceController<UnusualUploadService> service = Robolectric.buildService(UnusualUploadService.class, start).create().startCommand(0, 1);
		// the stored status records go to /locus/upstatus; with none left the service ends itself
		Screens.waitUntil("the records uploaded", 20000, () -> uploaded[0] && shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}
}
