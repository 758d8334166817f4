package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisLandScapeActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.daka.CheckInRecordTabActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** §17 web pages (and the Manage tab of §2): the Manage page loads from the server, its links route to native screens and pickers. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/** A link the page follows, as the web view hands it to the app. */
	static boolean follow(Activity page, String url) {
		WebView wv = page.findViewById(R.id.wb);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	@Test
	public void managePageRoutesLinksToNativeScreensAndPickers() {
		Activity main = Screens.loginToMain("boss");
		final String[] loaded = new String[1];
		AndroidEventManager.getInstance().addEventListener(String.valueOf(WQEventCode.Http_GetWebViewUrl), new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if (event.isSuccess()) {
					loaded[0] = event.findReturnParam(String.class);
				}
			}
		});
		WebViewActivity manage = (WebViewActivity) MainShellJobsTest.tab(main, main.getString(R.string.offline_manage));
		Screens.waitUntil("manage page", 20000, () -> loaded[0] != null);
		assertTrue(loaded[0], loaded[0].startsWith("http://127.0.0.1:") && loaded[0].endsWith("/manage/home"));
		assertFalse(manage.isReceivedError());

		assertTrue(follow(manage, "xbwq://navigate.native.attendance_detail"));
		assertEquals(CheckInRecordTabActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		assertTrue(follow(manage, "http://127.0.0.1/chart/sales?title=Sales"));
		Activity sub = Screens.openNext("sub page", 5000);
		assertEquals(BusinessAnalysisSubActivity.class, sub.getClass());
		assertTrue(Screens.texts(sub).contains("Sales"));

		assertTrue(follow(sub, "xbwq://interact.native.time_select?params={\"time_start\":1765000000000,\"time_end\":1765100000000}"));
		assertEquals(ChooseStartAndEndTime2Activity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void manageSettingsPanelShowsTheReportsAndSaves() {
		Activity main = Screens.loginToMain("boss");
		Activity manage = MainShellJobsTest.tab(main, main.getString(R.string.offline_manage));
		assertTrue(follow(manage, "xbwq://navigate.native.manage_setting"));
		Activity panel = ((android.app.ActivityGroup) main).getLocalActivityManager().getActivity(ManageReportSetActivity.class.getName());
		String visits = panel.getString(com.garbenor.waiqing.ui.common_module.R.string.clientvisit_manage_report);
		Screens.waitUntil("the reports", 20000, () -> Screens.texts(panel).contains(visits));
		final Boolean[] saved = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/chart/manage/save", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				saved[0] = event.isSuccess();
			}
		});
		panel.findViewById(R.id.tvOK).performClick();
		Screens.waitUntil("saved", 20000, () -> saved[0] != null);
		assertTrue(saved[0]);
		assertEquals(panel.getString(R.string.set_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analysisChartOpensFullScreenAndExits() {
		Activity main = Screens.loginToMain("boss");
		Activity analysis = MainShellJobsTest.tab(main, main.getString(R.string.business_analysis));
		assertTrue(follow(analysis, "http://127.0.0.1/chart/visit?title=Visits"));
		Activity sub = Screens.openNext("chart page", 5000);
		assertEquals(BusinessAnalysisSubActivity.class, sub.getClass());
		assertTrue(follow(sub, "xbwq://navigate.full.landscape?" + Uri.encode("{\"url\":\"http://127.0.0.1/chart/visit/full\"}")));
		Activity full = Screens.openNext("full screen chart", 5000);
		assertEquals(BusinessAnalysisLandScapeActivity.class, full.getClass());
		assertEquals("http://127.0.0.1/chart/visit/full", full.getIntent().getStringExtra("url"));
		assertTrue(follow(full, "xbwq://navigate.full.exit"));
		assertTrue(full.isFinishing());
		// a link back into the analysis page stays in it
		assertFalse(follow(analysis, "http://127.0.0.1/fun/analyze?page=2"));
		assertNull(Screens.nextStarted());
	}
}
