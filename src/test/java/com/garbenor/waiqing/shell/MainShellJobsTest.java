package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.WeatherActivity;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.main.FunctionMarketActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.activity.main.WorkbenchEditActivity;
import com.garbenor.waiqing.settings.SettingAboutActivity;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.settings.TutorialTabActivity;
import com.garbenor.waiqing.tools.CheckQuestionActivity;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main shell: tabs by login grants, the Manage, Business analysis and Me tabs, the workbench and its weather panel. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobsTest {

	/** Taps a tab of the main screen and returns the screen it shows. */
	static Activity tab(Activity main, String name) {
		Screens.texts(main);
		StartTest.clickText(main, name);
		Screens.waitUntil("tab " + name, 5000, () -> ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity() != null);
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the OK button of the dialog shown last (the app's own dialog or a system one). */
	static void ok() {
		android.app.Dialog d = Screens.latestDialog();
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			d.findViewById(R.id.btnOK).performClick();
		}
	}

	@Test
	public void bossGetsManageAndAnalysisTabs() {
		Activity main = Screens.loginToMain("boss");
		Activity manage = tab(main, main.getString(R.string.offline_manage));
		assertEquals(ManageReportActivity.class, manage.getClass());
		Activity analysis = tab(main, main.getString(R.string.business_analysis));
		assertEquals(BusinessAnalysisActivity.class, analysis.getClass());
	}

	@Test
	public void staffWithoutGrantsGetsNeitherTab() {
		Activity main = Screens.loginToMain("zhaoliu");
		assertFalse(Screens.texts(main).contains(main.getString(R.string.offline_manage)));
		assertFalse(Screens.texts(main).contains(main.getString(R.string.business_analysis)));
		assertTrue(Screens.texts(main).contains(main.getString(R.string.wode)));
	}

	@Test
	public void meTabRowsOpenTheirScreens() {
		List<String[]> pages = WebJobsTest.pages();
		Activity main = Screens.loginToMain("lisi");
		Activity me = tab(main, main.getString(R.string.wode));
		assertEquals(MoreActivity.class, me.getClass());
		assertEquals(SettingNewMessageNotifyActivity.class,
				Screens.tapAndOpen(me, me.getString(R.string.setting_new_message_notify), 5000).getClass());
		Activity tutorial = Screens.tapAndOpen(me, me.getString(R.string.setting_tutorial), 5000);
		assertEquals(TutorialTabActivity.class, tutorial.getClass());
		Screens.titleTabsShown(tutorial, me.getString(R.string.tutorial_mobile_tab_title));
		assertEquals(SettingAboutActivity.class, Screens.tapAndOpen(me, me.getString(R.string.setting_about), 5000).getClass());
		Activity privacy = Screens.tapAndOpen(me, me.getString(R.string.setting_privacy), 5000);
		assertEquals(WebViewActivity.class, privacy.getClass());
		String policy = WebJobsTest.html(pages, "/app/privateInfo/index");
		assertTrue(policy, policy.contains("<h3>演示公司隐私政策</h3>"));
		Activity intro = Screens.tapAndOpen(me, "功能介绍", 5000);
		assertEquals(FunctionMarketActivity.class, intro.getClass());
		// lisi's granted functions, not the manager's
		String funs = WebJobsTest.html(pages, "/fun/intro");
		assertTrue(funs, funs.contains("<li>拜访</li>") && !funs.contains("<li>养殖户</li>"));
		Activity check = Screens.tapAndOpen(me, me.getString(R.string.tools_check_question), 5000);
		assertEquals(CheckQuestionActivity.class, check.getClass());
		assertTrue(check.getIntent().getBooleanExtra("needCheckConfig", false));
		// the hotline under the tip dials
		Screens.tapShown(check, "4000000000");
		android.content.Intent dial = Screens.nextStarted();
		assertEquals(android.content.Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
	}

	/** Two favourites added on the workbench edit screen show on the workbench; the first, removed by its remove mark, is gone from it. */
	@Test
	public void workbenchEditSavesAFavourite() {
		Activity main = Screens.loginToMain("wangwu");
		Activity edit = editWorkbench(main);
		Screens.waitUntil("functions and the first-use tip", 10000, () -> Screens.texts(edit).contains(edit.getString(R.string.tip_ok)) && firstToAdd(edit) != null);
		Screens.tapShown(edit, edit.getString(R.string.tip_ok));
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			View add = firstToAdd(edit);
			ids.add((String) add.getTag());
			Screens.tapView(add, "the add icon of " + add.getTag());
		}
		assertTrue(added(edit).containsAll(ids));
		String gone = name(edit, ids.get(0)), kept = name(edit, ids.get(1));
		Screens.tapShown(edit, edit.getString(R.string.ok));
		Screens.waitUntil("saved", 20000, edit::isFinishing);
		assertEquals(edit.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
		Screens.waitUntil("both on the workbench", 5000, () -> Screens.texts(main).containsAll(List.of(main.getString(R.string.home_common_my_workbench), gone, kept)));
		Activity again = editWorkbench(main);
		Screens.waitUntil("the favourites", 10000, () -> remove(again, ids.get(0)) != null);
		Screens.tapView(remove(again, ids.get(0)), "the remove mark of " + gone);
		Screens.tapShown(again, again.getString(R.string.ok));
		Screens.waitUntil("saved", 20000, again::isFinishing);
		Screens.waitUntil(gone + " gone from the workbench", 5000, () -> !Screens.texts(main).contains(gone) && Screens.texts(main).contains(kept));
		// the next user signed in on this phone, who saved none, has none of them
		Activity next = editWorkbench(Screens.loginToMain("sunqi"));
		Screens.waitUntil("his functions", 10000, () -> firstToAdd(next) != null);
		assertTrue(added(next).toString(), added(next).isEmpty());
	}

	@Test
	public void weatherPanelShowsTheDayAndOpensTheWeatherPage() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		try {
			Activity main = Screens.loginToMain("zhaoliu");
			Activity bench = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
			Screens.waitUntil("the weather", 20000, () -> Screens.texts(main).contains("晴")
					&& Screens.texts(main).stream().anyMatch(t -> t.startsWith("26") && t.contains("/18")));
			List<String[]> pages = WebJobsTest.pages();
			bench.findViewById(R.id.llWeather).performClick();
			Activity weather = Screens.openNext("weather page", 5000);
			assertEquals(WeatherActivity.class, weather.getClass());
			String page = WebJobsTest.html(pages, "/common/baseData/weatherWeb");
			assertTrue(page, page.contains("<h3>杭州市</h3><p>晴 18℃ ~ 26℃</p>"));
			// a city that the server has no weather for: the panel's runner fails with the server's error
			HashMap<String, String> mars = new HashMap<>();
			mars.put("city", "火星市");
			Event none = AndroidEventManager.getInstance().runEvent(URLUtils.GetWeatherInfo, new Object[] {mars});
			assertFalse(none.isSuccess());
			assertEquals("暂无火星市的天气", none.getFailException().getMessage());
		} finally {
			System.clearProperty("waiqing.location");
		}
	}

	@Test
	public void gpsOffTipOpensTheLocationSettingsAndCloses() {
		org.robolectric.shadows.ShadowLocationManager gps = org.robolectric.Shadows.shadowOf((android.location.LocationManager)
				org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE));
		gps.setLocationEnabled(false);
		gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		Activity main = Screens.loginToMain("lisi");
		Activity bench = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		View tip = bench.findViewById(R.id.viewGPS);
		assertEquals(View.VISIBLE, tip.getVisibility());
		while (Screens.nextStarted() != null) {
		}
		tip.performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());
		bench.findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, tip.getVisibility());
	}

	/** The large-image viewer, opened as WUtils.lookLargeImage opens it: the picture downloads from the storage and shows. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the download goes into the media store, which decodes it
	public void largeImageViewerShowsThePicture() throws Exception {
		Activity main = Screens.loginToMain("zhangsan");
		String url = System.getProperty("waiqing.server") + "/waiqing/large/" + System.nanoTime() + ".png";
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(url).openConnection(); // a picture on the storage
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(android.graphics.Color.RED);
		picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, put.getOutputStream());
		assertEquals(java.net.HttpURLConnection.HTTP_OK, put.getResponseCode());
		com.garbenor.waiqing.utils.WUtils.lookLargeImage((com.garbenor.core.BaseActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity(), url);
		Activity viewer = Screens.openNext("the large-image viewer", 20000);
		Screens.show(1, viewer);
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
		viewer.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
		assertEquals(android.graphics.Color.RED, screen.getPixel(360, 640));
	}

	/** The add icon of a function not yet on the workbench. */
	static View firstToAdd(Activity edit) {
		List<String> added = added(edit);
		ListView all = edit.findViewById(R.id.lvAll);
		for (int i = 0; i < all.getChildCount(); i++) {
			View iv = all.getChildAt(i).findViewById(R.id.iv);
			if (iv != null && iv.getTag() instanceof String && !added.contains(iv.getTag())) {
				return iv;
			}
		}
		return null;
	}

	static Activity editWorkbench(Activity main) {
		Screens.tapView(((ActivityGroup) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.ivEdit), "the workbench's edit icon");
		Activity edit = Screens.openNext("workbench edit", 5000);
		assertEquals(WorkbenchEditActivity.class, edit.getClass());
		return edit;
	}

	/** The remove mark of the favourite shown on the edit screen, or null. */
	static View remove(Activity edit, String funId) {
		Screens.texts(edit);
		ListView lv = edit.findViewById(R.id.lvAdded);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View del = lv.getChildAt(i).findViewById(R.id.ivDel);
			if (del != null && funId.equals(del.getTag())) {
				return del;
			}
		}
		return null;
	}

	static String name(Activity edit, String funId) {
		return ((android.widget.TextView) ((View) remove(edit, funId).getParent()).findViewById(R.id.tv)).getText().toString();
	}

	static List<String> added(Activity edit) {
		ListView lv = edit.findViewById(R.id.lvAdded);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return out;
	}
}
