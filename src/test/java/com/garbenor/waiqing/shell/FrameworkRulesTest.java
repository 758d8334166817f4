package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The framework's rules as the app uses them: an event's result reaches its listener on the main
 * thread and a cancelled one is dropped quietly; a cached reply (kept in XDB) answers when the phone is offline.
 * The server's error reply shown to the user: StartTest#wrongPasswordShowsServerMessageAndStaysOnLogin (login's
 * own dialog), SettingsJobsTest#profileChangesPasswordThenLogsOut (any screen: the message as a toast);
 * server unreachable: LoginJobsTest#unreachableServerOffersTheNetworkCheck.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	@Test
	public void uploadResultReachesTheScreenOnTheMainThreadAndLeavingCancelsIt() {
		Activity me = SettingsJobsTest.meTab("wangwu");
		final Boolean[] onMain = new Boolean[1];
		final int[] avatarsSet = new int[1];
		AndroidEventManager.getInstance().addEventListener(String.valueOf(EventCode.HTTP_PostFile), new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		AndroidEventManager.getInstance().addEventListener("/setting/avatar", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				avatarsSet[0]++;
			}
		});
		Activity profile = Screens.tapAndOpen(me, "王五", 5000);
		SettingsJobsTest.chooseFromAlbum(profile, SettingsJobsTest.picture(profile));
		Screens.waitUntil("uploaded and set", 20000, () -> avatarsSet[0] == 1);
		assertTrue(onMain[0]);

		// a second photo, and the user leaves at once: the upload is cancelled, nothing is set, no failure shown
		onMain[0] = null;
		Activity again = Screens.tapAndOpen(me, "王五", 5000);
		SettingsJobsTest.chooseFromAlbum(again, SettingsJobsTest.picture(again));
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(again);
		Screens.waitUntil("upload ended", 20000, () -> onMain[0] != null);
		assertEquals(1, avatarsSet[0]);
		assertNotEquals(again.getString(R.string.toast_upload_file_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void templateListIsServedFromTheCacheWhenOffline() {
		Screens.loginToMain("zhaoliu");
		Event online = AndroidEventManager.getInstance().runEvent(URLUtils.GetTempletList, params());
		assertTrue(online.isSuccess());
		ServerInfo server = WQApplication.requestGetServerInfo();
		String url = server.url;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// the phone loses its network: the company server can't be reached
			shadowOf(cm).setActiveNetworkInfo(null);
			server.url = "http://127.0.0.1:9/xz";
			Event offline = AndroidEventManager.getInstance().runEvent(URLUtils.GetTempletList, params());
			assertTrue(offline.isSuccess());
			assertEquals(String.valueOf(online.findReturnParam(java.util.List.class)),
					String.valueOf(offline.findReturnParam(java.util.List.class)));
			// a request never answered before has nothing kept: it fails
			Event other = AndroidEventManager.getInstance().runEvent(URLUtils.GetTempletList,
					new com.garbenor.core.http.HttpMapValueBuilder().put("type_id", "9").build());
			assertFalse(other.isSuccess());
			assertNull(other.findReturnParam(java.util.List.class));
		} finally {
			server.url = url;
		}
	}

	static java.util.HashMap<String, String> params() {
		return new com.garbenor.core.http.HttpMapValueBuilder().put("type_id", "3").build();
	}
}
