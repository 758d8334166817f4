package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.LoginFunctionActivity;
import com.garbenor.waiqing.activity.main.SecurityGuideActivity;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisLandScapeActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.daka.CheckInRecordTabActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages (and the Manage tab): the server's pages load, their links route to native screens and pickers. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/** The pages that the app asks its server for from now on: address and posted params, as Http_GetWebViewUrl hands them to the web view. */
	public static List<String[]> pages() {
		List<String[]> l = new CopyOnWriteArrayList<>();
		AndroidEventManager.getInstance().addEventListener(String.valueOf(WQEventCode.Http_GetWebViewUrl), e -> {
			if (e.isSuccess()) {
				l.add(new String[] {e.findReturnParam(String.class), (String) e.getReturnParamAtIndex(1)});
			}
		});
		return l;
	}

	/** The page asked for whose address holds the path, loaded as the web view loads it (posted with its params) for the user signed in now, if any (an earlier test's screens may still ask for theirs). */
	public static String html(List<String[]> pages, String path) {
		String[][] p = new String[1][];
		Screens.waitUntil(path, 20000, () -> (p[0] = pages.stream().filter(x -> x[0].contains(path) && (x[1] == null || !("&" + x[1] + "&").matches(".*&user=[^&]+&.*") || ("&" + x[1] + "&").contains("&user=" + com.garbenor.im.IMKernel.getLocalUser() + "&"))).reduce((a, b) -> b).orElse(null)) != null);
		return fetch(p[0][0], p[0][1]);
	}

	/** A page of the server (posted when params are given): it must answer an HTML page. */
	public static String fetch(String url, String params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(url, HttpURLConnection.HTTP_OK, c.getResponseCode());
			assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The page's counts (group 1 of each pattern) rise by so many when the records are posted. The test classes run side by side on one
	 * server, so where another's records come between the two loads it is tried again, posting anew.
	 */
	public static void countsRise(List<String[]> pages, String path, Runnable posts, String[] patterns, int... rises) {
		Screens.waitUntil(path + "'s counts rising by " + java.util.Arrays.toString(rises), 20000, () -> {
			String before = html(pages, path);
			posts.run();
			String after = html(pages, path);
			for (int i = 0; i < rises.length; i++) if (com.garbenor.waiqing.visits.VisitJobsTest.count(after, patterns[i]) != com.garbenor.waiqing.visits.VisitJobsTest.count(before, patterns[i]) + rises[i]) return false;
			return true;
		});
	}

	/** Stores a record as another device or the maker's backend does: posted to the server's path (params name the user). */
	public static String post(String path, String params) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("waiqing.server") + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
			assertEquals(path, HttpURLConnection.HTTP_OK, c.getResponseCode());
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The address of the page's link with this text, as the web view hands it to the app when it is tapped. */
	public static String link(String html, String text) {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		assertTrue(text + " in " + html, m.find());
		return m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
	}

	@Test
	public void managePageRoutesLinksToNativeScreensAndPickers() {
		List<String[]> pages = pages();
		Activity main = Screens.loginToMain("boss");
		WebViewActivity manage = (WebViewActivity) MainShellJobsTest.tab(main, main.getString(R.string.offline_manage));
		String page = html(pages, "/manage/home");
		assertTrue(page, page.contains("王总 · 团队 6 人") && page.contains("<h4>日报</h4>") && page.contains("<h4>拜访计划</h4>"));
		assertFalse(manage.isReceivedError());
		// the 终端 line counts the terminals (client records of function 101) alone, not every client; the 客户 line the clients alone; the 拜访 line the client visits (8), not the terminal visits (102)
		countsRise(pages, "/manage/home", () -> {
			String t = post("/client/clientele/add", "user=101&fun_id=101&name=" + java.net.URLEncoder.encode("终端" + System.nanoTime(), StandardCharsets.UTF_8)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
			String c = post("/client/clientele/add", "user=101&name=" + java.net.URLEncoder.encode("客户" + System.nanoTime(), StandardCharsets.UTF_8)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
			post("/visit/add", "user=101&fun_id=102&cli_id=" + t);
			post("/visit/add", "user=101&cli_id=" + c);
		}, new String[] {"<h4>终端</h4><p>今日 (\\d+)", "<h4>客户</h4><p>今日 (\\d+)", "<h4>拜访</h4><p>今日 (\\d+)"}, 1, 1, 1);

		assertTrue(Screens.follow(manage, link(page, "团队考勤")));
		Activity team = Screens.openNext("team attendance", 5000);
		assertEquals(CheckInRecordTabActivity.class, team.getClass());
		Screens.waitUntil("the team's day", 20000, () -> Screens.texts(team).contains("李四"));

		assertTrue(Screens.follow(manage, "http://127.0.0.1/chart/sales?title=Sales"));
		Activity sub = Screens.openNext("sub page", 5000);
		assertEquals(BusinessAnalysisSubActivity.class, sub.getClass());
		assertTrue(Screens.texts(sub).contains("Sales"));

		// the page's time range picker (seconds) shows the range; done, the page gets the range chosen
		assertTrue(Screens.follow(sub, "xbwq://interact.native.time_select?params={\"time_start\":1765000000,\"time_end\":1765300000}"));
		Activity picker = Screens.openNext("the time range picker", 5000);
		assertEquals(ChooseStartAndEndTime2Activity.class, picker.getClass());
		assertTrue(Screens.texts(picker).containsAll(java.util.Arrays.asList(com.garbenor.waiqing.utils.DateFormatUtils.formatBarsYMd(1765000000), com.garbenor.waiqing.utils.DateFormatUtils.formatBarsYMd(1765300000))));
		Screens.tapShown(picker, picker.getString(R.string.finish));
		Screens.returnResult(sub, picker);
		assertEquals("javascript:Page.setTime(1765000000, 1765300000)", org.robolectric.Shadows.shadowOf((android.webkit.WebView) sub.findViewById(R.id.wb)).getLastLoadedUrl());
	}

	@Test
	public void manageSettingsPanelShowsTheReportsAndSaves() {
		Activity main = Screens.loginToMain("boss");
		Activity manage = MainShellJobsTest.tab(main, main.getString(R.string.offline_manage));
		assertTrue(Screens.follow(manage, "xbwq://navigate.native.manage_setting"));
		Activity panel = ((android.app.ActivityGroup) main).getLocalActivityManager().getActivity(ManageReportSetActivity.class.getName());
		String visits = panel.getString(com.garbenor.waiqing.ui.common_module.R.string.clientvisit_manage_report);
		Screens.waitUntil("the reports", 20000, () -> Screens.texts(panel).contains(visits));
		// the names read on the panel, over the dimmed page
		assertTrue(Screens.contrast((android.widget.TextView) com.garbenor.waiqing.StartTest.find(panel.getWindow().getDecorView(), visits)) >= 4.5);
		android.view.View icon = panel.findViewById(R.id.ivIcon); // a row's icon beside its check, as large, at the row's left
		assertTrue(icon.getWidth() == panel.findViewById(R.id.ivCheck).getWidth() && icon.getWidth() < ((android.view.View) icon.getParent()).getWidth() / 4);
		final Boolean[] saved = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener("/chart/manage/save", e -> saved[0] = e.isSuccess());
		com.garbenor.waiqing.StartTest.clickText(panel, panel.getString(R.string.ok));
		Screens.waitUntil("saved", 20000, () -> saved[0] != null);
		assertTrue(saved[0]);
		assertEquals(panel.getString(R.string.set_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analysisPageCountsAndItsChartOpensFullScreen() {
		List<String[]> pages = pages();
		Activity main = Screens.loginToMain("boss");
		Activity analysis = MainShellJobsTest.tab(main, main.getString(R.string.business_analysis));
		String page = html(pages, "/fun/analyze");
		assertTrue(page, page.matches("(?s).*<h4>订单</h4><p>本月 \\d+ · ¥[\\d.]+ · 累计 \\d+ · ¥[\\d.]+</p>.*<h4>客户</h4><p>本月 \\d+ · 累计 [1-9]\\d*</p>.*"));
		countsRise(pages, "/fun/analyze", () -> post("/client/clientele/add", "user=101&fun_id=101&name=" + java.net.URLEncoder.encode("终端" + System.nanoTime(), StandardCharsets.UTF_8)),
				new String[] {"<h4>客户</h4><p>本月 \\d+ · 累计 (\\d+)"}, 0); // a terminal added is no client
		String[] once = new String[2]; // a client and a terminal, each visited once: 拜访 counts the client's visit alone, and 客户拜访次数 lists the client alone
		countsRise(pages, "/fun/analyze", () -> {
			for (int k = 0; k < 2; k++) {
				once[k] = (k == 0 ? "客户" : "终端") + System.nanoTime();
				String id = post("/client/clientele/add", "user=101" + (k == 0 ? "" : "&fun_id=101") + "&name=" + java.net.URLEncoder.encode(once[k], StandardCharsets.UTF_8)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
				post("/visit/add", "user=101&fun_id=" + (k == 0 ? 8 : 102) + "&cli_id=" + id + "&cli_name=" + java.net.URLEncoder.encode(once[k], StandardCharsets.UTF_8));
			}
		}, new String[] {"<h4>拜访</h4><p>本月 (\\d+)"}, 1);
		assertTrue(Screens.follow(analysis, link(page, "客户拜访次数")));
		Activity times = Screens.openNext("the clients visited once", 5000);
		Screens.waitUntil("the client visited once", 20000, () -> Screens.texts(times).contains(once[0]));
		assertFalse(Screens.texts(times).contains(once[1]));

		assertTrue(Screens.follow(analysis, link(page, "跟进人员排行")));
		Activity rank = Screens.openNext("follow ranking", 5000);
		assertEquals(ClientAnalyzeeListActivity.class, rank.getClass());
		Screens.waitUntil("the staff", 20000, () -> Screens.texts(rank).contains("李四"));
		// the grey strip over the staff is no row: a finger's tap on it opens nothing
		android.widget.ListView rows = ((com.garbenor.common.pulltorefresh.PullToRefreshActivity) rank).getListView();
		android.view.View strip = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, rows.getWidth() / 2, strip.getTop() + strip.getHeight() / 2, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a row's tap is taken once its pressed look has shown
		assertTrue(strip.getHeight() >= 10 && Screens.texts(rank).contains("李四") && Screens.nextStarted() == null);

		assertTrue(Screens.follow(analysis, link(page, "拜访图表")));
		Activity sub = Screens.openNext("chart page", 5000);
		assertEquals(BusinessAnalysisSubActivity.class, sub.getClass());
		String chart = html(pages, "/chart/analyze?fun=8");
		assertTrue(chart, chart.contains("<p>李四: "));
		assertTrue(Screens.follow(sub, link(chart, "全屏")));
		Activity full = Screens.openNext("full screen chart", 5000);
		assertEquals(BusinessAnalysisLandScapeActivity.class, full.getClass());
		assertTrue(Screens.follow(full, link(html(pages, "&full=1"), "退出全屏")));
		assertTrue(full.isFinishing());
		// a link back into the analysis page stays in it
		assertFalse(Screens.follow(analysis, "http://127.0.0.1/fun/analyze?page=2"));
		assertNull(Screens.nextStarted());
		// back on the chart page after its hour, it signs in again (/web/manage/login)
		Boolean[] signed = new Boolean[1];
		AndroidEventManager.getInstance().addEventListener(com.garbenor.waiqing.URLUtils.WebLogin, e -> signed[0] = e.isSuccess());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(sub);
		Screens.waitUntil("signed in again", 20000, () -> signed[0] != null);
		assertTrue(signed[0] && !((BusinessAnalysisSubActivity) sub).isReceivedError());
	}

	@Test
	public void functionIntroBeforeLoginListsTheFunctions() {
		Screens.grantPermissions();
		LoginFunctionActivity intro = Robolectric.buildActivity(LoginFunctionActivity.class).setup().get();
		WebView wv = intro.findViewById(R.id.wb);
		Screens.waitUntil("the intro page", 20000, () -> shadowOf(wv).getLastLoadedUrl() != null);
		String page = fetch(shadowOf(wv).getLastLoadedUrl(), null);
		assertTrue(page, page.contains("<h4>考勤</h4>") && page.contains("<li>拜访</li>"));
	}

	@Test
	public void securityGuideShowsTheAppsSteps() {
		List<String[]> pages = pages();
		Activity main = Screens.loginToMain("zhangsan");
		// as the security app list opens it for an installed app
		Screens.open(new Intent(main, SecurityGuideActivity.class).putExtra("pkg", "com.example.phoneguard"));
		String page = html(pages, "/fun/security");
		assertTrue(page, page.contains("<h3>手机管家</h3>") && page.contains("手机管家加入白名单"));
	}
}
