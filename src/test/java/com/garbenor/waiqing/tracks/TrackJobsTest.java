package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.locus.LocusOrgActivity;
import com.garbenor.waiqing.ui.locus.OffDutyStatisticTabActivity;
import com.garbenor.waiqing.ui.locus.UserTrackAnalysisTabActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LocationSubordinateActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.RealtimeReviewLocusTabActivity;
import com.garbenor.waiqing_core.R;
import com.garbenor.waiqing.ui.locus.HistoryLocusActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracks and locations (jobs §12): from the track card of the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

	public static boolean shows(Activity a, String part) {
		for (String t : Screens.texts(a)) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Waits while the screen's timers run too (pages that poll every few seconds): the main looper's clock moves on. */
	static void waitTicking(String what, long timeoutMs, BooleanSupplier condition) {
		Screens.waitUntil(what, timeoutMs, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	/** Taps the row of the menu dialog shown last. */
	static void tapMenu(String text) {
		View root = Screens.latestDialog().getWindow().getDecorView();
		Screens.layout(root, 720, 2560);
		for (View v = StartTest.find(root, text); v != null; v = (View) v.getParent()) {
			if (v.getParent() instanceof ListView) {
				ListView list = (ListView) v.getParent();
				int at = list.getPositionForView(v);
				list.performItemClick(v, at, list.getItemIdAtPosition(at));
				return;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	/** The manager (boss) follows a link of his Manage page, as the web view hands it to the app. */
	static Activity manageLink(String link) {
		Activity main = Screens.loginToMain("boss");
		String tab = main.getString(R.string.offline_manage);
		Screens.waitUntil("the manage tab", 20000, () -> Screens.texts(main).contains(tab));
		StartTest.clickText(main, tab);
		assertTrue(Screens.follow(((ActivityGroup) main).getLocalActivityManager().getCurrentActivity(), "xbwq://navigate.native." + link));
		return Screens.openNext(link, 5000);
	}

	@Test
	public void orgHistoryLinkOpensTheTrackOfAStaffMemberAndHisDirectLeader() {
		Activity org = manageLink("history_track");
		assertEquals(LocusOrgActivity.class, org.getClass());
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(org).contains("销售部"));
		StartTest.clickText(org, "销售部");
		Screens.waitUntil("the department's staff", 20000, () -> Screens.texts(org).contains("李四"));
		Activity locus = Screens.tapAndOpen(org, "李四", 20000);
		assertEquals(LocusActivity.class, locus.getClass());
		Screens.waitUntil("lisi's day", 20000, () -> shows(locus, "李四(") && shows(locus, "总里程"));
		// the title reads on the bar's fill, which the screen moves behind it (viewTop)
		android.widget.TextView title = ((com.garbenor.core.BaseActivity) locus).getTextViewTitle();
		View top = locus.findViewById(R.id.viewTop);
		int[] t = new int[2], b = new int[2];
		Screens.texts(locus); // laid out as the user sees it
		title.getLocationInWindow(t);
		top.getLocationInWindow(b);
		assertTrue(t[1] >= b[1] && t[1] + title.getHeight() <= b[1] + top.getHeight());
		assertTrue(Screens.contrast(title.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) top.getBackground()).getColor()) >= 3);

		// direct leaders: the contact button of a colleague's track offers his direct leader (/common/companyBiz/GetDirectLeader)
		StartTest.clickText(locus, locus.getString(R.string.approval_chat));
		tapMenu(locus.getString(R.string.contact) + locus.getString(R.string.user_directly_leader_title));
		Activity leaders = Screens.openNext("lisi's direct leader", 5000);
		Screens.waitUntil("zhangsan as lisi's leader", 20000, () -> Screens.texts(leaders).contains("张三"));
	}

	@Test
	public void dutyReviewLinkSortsTheStaffByDutyState() {
		Activity review = manageLink("offduty");
		assertEquals(RealtimeReviewLocusTabActivity.class, review.getClass());
		// the page asks where the staff are (/Locus/Location), then polls their states (/Locus/LocationStatus) every
		// few seconds; each tab (on duty, off duty, exceptions) counts the staff sorted into it
		waitTicking("the staff sorted into the tabs", 30000, () -> {
			int sorted = 0;
			for (String t : Screens.texts(review)) {
				// a tab shows "<count>\n<its name>"
				sorted += t.matches("(?s)\\d+\n.*") ? Integer.parseInt(t.substring(0, t.indexOf('\n'))) : 0;
			}
			return sorted > 0;
		});
	}

	/** The day table's 选择时间 turned to yesterday in its date dialog, spinner by spinner (year, month, day) as a user turns them; the states posted for yesterday lie
	 * wholly in the past at any hour (today's would lie ahead of the clock before they end). */
	static void chooseYesterday(Activity stats) {
		java.time.LocalDate now = java.time.LocalDate.now(), y = now.minusDays(1);
		int[] steps = {y.getYear() - now.getYear(), y.getMonthValue() - now.getMonthValue(), y.getDayOfMonth() - now.getDayOfMonth()};
		for (int i = 0; i < 3; i++) if (steps[i] != 0) com.garbenor.waiqing.shell.PickerRulesTest.date(stats, stats.getString(R.string.choose_time), i, steps[i]);
	}

	static long yesterday() {
		return java.time.LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
	}

	/** The day's table counts a staff member's states: off duty (phone off) and abnormal (no network, then no fix with GPS on), each with how long it lasted. */
	@Test
	public void offDutyStatisticsLinkShowsTheDayAndMonthTables() {
		Screens.loginToMain("zhaoliu");
		long t = yesterday() + 60;
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=105&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"2\",\"time\":\"" + t
				+ "\"},{\"error_code\":\"3\",\"time\":\"" + (t + 37 * 60) + "\"},{\"error_code\":\"65\",\"time\":\"" + (t + 40 * 60) + "\"},{\"error_code\":\"64\",\"time\":\"" + (t + 50 * 60) + "\"},{\"error_code\":\"1\",\"time\":\"" + (t + 53 * 60) + "\"}]",
				java.nio.charset.StandardCharsets.UTF_8));
		Activity stats = manageLink("history_analyzee");
		assertEquals(OffDutyStatisticTabActivity.class, stats.getClass());
		String day = stats.getString(R.string.locus_offduty_statistic_day), month = stats.getString(R.string.locus_offduty_statistic_month);
		Screens.waitUntil("the day table", 20000, () -> Screens.texts(stats).contains(day) && Screens.texts(stats).contains(month)
				&& Screens.texts(stats).contains(stats.getString(R.string.locus_realtimereview_offwork)));
		chooseYesterday(stats);
		Screens.waitUntil("zhaoliu's states", 20000, () -> Screens.texts(stats).contains("赵六") && Screens.texts(stats).stream().anyMatch(c -> c.matches("\\d+次\n37分钟"))
				&& Screens.texts(stats).stream().anyMatch(c -> c.matches("\\d+次\n13分钟")));
	}

	/** A count of the table opens that one's detail of the day (yesterday): the table's counts, whole, the selected one on its fill and the other readable, and the periods of each (from~to, how long, why). */
	@Test
	public void offDutyDetailShowsTheTablesCountsAndPeriods() {
		Screens.loginToMain("sunqi");
		long t = yesterday() + 120;
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=106&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"4\",\"time\":\"" + t
				+ "\"},{\"error_code\":\"5\",\"time\":\"" + (t + 20 * 60) + "\"},{\"error_code\":\"63\",\"time\":\"" + (t + 45 * 60) + "\"},{\"error_code\":\"1\",\"time\":\"" + (t + 52 * 60) + "\"}]",
				java.nio.charset.StandardCharsets.UTF_8));
		Activity stats = manageLink("history_analyzee");
		Screens.waitUntil("the day table", 20000, () -> Screens.texts(stats).contains(stats.getString(R.string.choose_time)));
		chooseYesterday(stats);
		String[] n = new String[2]; // sunqi's cells: 离岗 20 minutes, 异常 7
		Screens.waitUntil("sunqi's counts", 20000, () -> {
			for (String c : Screens.texts(stats)) if (c.matches("\\d+次\n(20|7)分钟")) n[c.endsWith("20分钟") ? 0 : 1] = c;
			return n[0] != null && n[1] != null;
		});
		Activity detail = Screens.tapAndOpen(stats, n[0], 5000);
		java.util.List<String> shown = java.util.List.of(n[0].split("次")[0], n[1].split("次")[0], "00:02~00:22", "20分钟", "异常原因:飞行模式已开启");
		Screens.waitUntil("the counts and off-duty periods", 20000, () -> Screens.texts(detail).containsAll(shown));
		android.view.ViewGroup tiles = (android.view.ViewGroup) ((android.view.ViewGroup) detail.findViewById(R.id.llv)).getChildAt(0);
		android.widget.TextView first = tiles.getChildAt(0).findViewById(R.id.tvNum), second = tiles.getChildAt(1).findViewById(R.id.tvNum);
		int[] at = new int[2];
		first.getLocationInWindow(at);
		assertTrue(at[0] >= 0 && first.getPaint().measureText(shown.get(0)) <= first.getWidth() && ((View) first.getParent()).getBackground() != null);
		assertTrue(Screens.contrast(second) >= 4.5);
		((View) second.getParent()).performClick();
		Screens.waitUntil("the abnormal periods", 5000, () -> Screens.texts(detail).containsAll(java.util.List.of("00:47~00:54", "7分钟", "异常原因:定位失败")));
	}

	/** The mileage page (/web/page/StaffMileage) of yesterday: each one's distance along his points of that day; a kilometre uploaded adds to it; 前天 switches it to that day. */
	@Test
	public void mileageLinkShowsTheStaffsMileageAndStatusOfYesterday() {
		java.util.List<String[]> pages = com.garbenor.waiqing.shell.WebJobsTest.pages();
		String[] page = new String[1];
		AndroidEventManager.getInstance().addEventListener(String.valueOf(WQEventCode.Http_GetWebViewUrl), e -> {
			if (e.isSuccess() && String.valueOf((Object) e.getParamAtIndex(0)).contains("StaffMileage")) {
				page[0] = e.findReturnParam(String.class);
			}
		});
		Activity analysis = manageLink("mileage");
		assertEquals(UserTrackAnalysisTabActivity.class, analysis.getClass());
		// the mileage tab loads the server's staff mileage page of yesterday; the status tab beside it
		Screens.waitUntil("the mileage page", 20000, () -> page[0] != null);
		assertTrue(page[0], page[0].startsWith("http://127.0.0.1:") && page[0].contains("/web/page/StaffMileage"));
		assertTrue(Screens.texts(analysis).containsAll(java.util.List.of(analysis.getString(R.string.locus_track_analysis_mileage),
				analysis.getString(R.string.locus_track_analysis_status), analysis.getString(R.string.yesterday))));
		java.util.function.Supplier<Double> boss = () -> {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<p>王总 ([\\d.]+) 公里</p>").matcher(com.garbenor.waiqing.shell.WebJobsTest.html(pages, "/web/page/StaffMileage"));
			assertTrue(m.find());
			return Double.parseDouble(m.group(1));
		};
		double before = boss.get();
		long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(), at = System.currentTimeMillis() / 1000 - 86400; // later than the points of an earlier run
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/timeupload", "user=101&lat=30.2741&lng=120.1551&loc_time=" + Math.min(at, today - 2));
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/timeupload", "user=101&lat=30.2831&lng=120.1551&loc_time=" + Math.min(at + 1, today - 1));
		assertTrue(boss.get() >= before + 0.95); // a kilometre between the two
		// 前天 refreshes the page by its script switchDay(day) (no script runs here): the page has it, and answers for that day
		StartTest.clickText(analysis, analysis.getString(R.string.yesterday));
		Screens.waitUntil("the time menu", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		com.garbenor.waiqing.shell.PickerRulesTest.choose(Screens.latestDialog(), analysis.getString(R.string.the_day_before_yesterday));
		java.time.LocalDate day = java.time.LocalDate.now().minusDays(2);
		long d = day.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		Activity web = ((UserTrackAnalysisTabActivity) analysis).getActivity(0);
		assertEquals("javascript:switchDay(" + d + ")", shadowOf((android.webkit.WebView) web.findViewById(R.id.wb)).getLastLoadedUrl());
		String[] asked = pages.stream().filter(x -> x[0].contains("/web/page/StaffMileage")).reduce((a, b) -> b).get();
		assertTrue(com.garbenor.waiqing.shell.WebJobsTest.fetch(asked[0], asked[1]).contains("function switchDay("));
		assertTrue(com.garbenor.waiqing.shell.WebJobsTest.fetch(asked[0], asked[1].replaceAll("\\btime=\\d+", "time=" + d)).contains("<title>" + day + " 里程</title>"));
	}

	/** Opens the entry of the messages tab that shows the text, once it shows. */
	public static Activity openEntry(Activity messages, String entry) {
		Screens.waitUntil("the notice's entry", 20000, () -> shows(messages, entry));
		for (String t : Screens.texts(messages)) {
			if (t.contains(entry)) {
				return Screens.tapAndOpen(messages, t, 20000);
			}
		}
		throw new AssertionError(entry);
	}

	@Test
	public void myTrackCardShowsTheUsersTrackOfTheDay() {
		Activity main = Screens.loginToMain("zhangsan");
		// the card itself opens the user's track too, as its button does
		Activity card = Screens.tapAndOpen(main, "轨迹", 20000);
		assertTrue(Screens.texts(card).toString(), card instanceof LocusActivity && shows(card, "张三("));
		Activity locus = Screens.tapAndOpen(main, "我的轨迹", 20000);
		assertEquals(LocusActivity.class, locus.getClass());
		Screens.waitUntil("the day's track", 20000, () -> shows(locus, "总里程"));
		assertTrue(Screens.texts(locus).toString(), shows(locus, "张三("));
		// the arrows over the map go to the day before and back to today (/locus/track of that day)
		java.time.format.DateTimeFormatter md = java.time.format.DateTimeFormatter.ofPattern("MM月dd日");
		Screens.tapView(locus.findViewById(R.id.locus_activity_rl_pre), "the day before");
		Screens.waitUntil("yesterday's track", 20000, () -> shows(locus, "张三(" + java.time.LocalDate.now().minusDays(1).format(md) + ")"));
		Screens.tapView(locus.findViewById(R.id.locus_activity_rl_next), "the day after");
		Screens.waitUntil("today's track again", 20000, () -> shows(locus, "张三(" + java.time.LocalDate.now().format(md) + ")"));

		// the history tab button lists the days of the month with their length, today first
		Activity history = Screens.tapAndOpen(locus, "历史轨迹", 20000);
		assertEquals(HistoryLocusActivity.class, history.getClass());
		Screens.waitUntil("the month's days", 20000, () -> shows(history, "历史轨迹(") && shows(history, "公里"));
	}

	/**
	 * sunqi's last point is 47 minutes old (he is the one of boss's staff whom no test tracks): on the 离线 page an offline marker tells so in
	 * words that read on their fill, and the page's header (地图上显示N人 >) opens the offline staff, where his row's 轨迹 opens his track.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the marker is a picture: its fill is read from its pixels
	public void staffDistributionCardShowsOnlineAndOfflineStaff() {
		Screens.loginToMain("sunqi"); // signed in, his point is taken
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/timeupload", "user=106&lat=31.2288&lng=121.4731&location=%E6%BC%94%E7%A4%BA%E8%B7%AF7%E5%8F%B7&loc_time=" + (System.currentTimeMillis() / 1000 - 47 * 60));
		Activity tabs = Screens.tapAndOpen(Screens.loginToMain("boss"), "员工分布", 20000);
		assertEquals(SubordinateDistributeLocusTabActivity.class, tabs.getClass());
		// each tab shows "<count>\n<its name>"
		String online = "(?s)\\d+\n" + tabs.getString(R.string.locus_realtimereview_inline), offline = "(?s)\\d+\n" + tabs.getString(R.string.locus_realtimereview_offline);
		Screens.waitUntil("the staff pages", 20000, () -> Screens.texts(tabs).stream().anyMatch(t -> t.matches(online))
				&& Screens.texts(tabs).stream().anyMatch(t -> t.matches(offline)));
		// the words read on the tab bar, the selected tab's (在线) in a colour of its own
		int bar = ((android.graphics.drawable.BitmapDrawable) tabs.findViewById(R.id.viewTabBg).getBackground()).getBitmap().getPixel(0, 0);
		for (int i = 0; i < 3; i++) {
			android.widget.TextView word = ((TitleTabViewPagerActivityGroup) tabs).getTitleTextViewByIndex(i);
			assertTrue(word.getText() + ": " + Screens.contrast(word.getCurrentTextColor(), bar), Screens.contrast(word.getCurrentTextColor(), bar) >= 4.5);
			assertEquals(i == 0, word.isSelected() && word.getCurrentTextColor() != ((TitleTabViewPagerActivityGroup) tabs).getTitleTextViewByIndex(1).getCurrentTextColor());
		}
		android.widget.TextView offlineTab = ((TitleTabViewPagerActivityGroup) tabs).getTitleTextViewByIndex(1);
		waitTicking("sunqi offline", 20000, () -> offlineTab.getText().toString().matches("(?s)[1-9]\\d*\n.*"));
		StartTest.clickText(tabs, offlineTab.getText().toString());
		String[] header = new String[1];
		waitTicking("the offline page's header", 20000, () -> (header[0] = Screens.texts(tabs).stream().filter(t -> t.matches(tabs.getString(R.string.locus_realtimereview_haslocationinfowithnumberinmap, "[1-9]\\d*") + ".*")).findFirst().orElse(null)) != null);
		View map = mapIn(((com.garbenor.waiqing.activity.XViewPagerActivityGroup) tabs).getActivity(1).getWindow().getDecorView());
		android.graphics.Bitmap marker = ReflectionHelpers.<java.util.List<?>>getField(map, "mOverlays").stream().filter(o -> o instanceof com.garbenor.map.XMarker)
				.map(o -> ((com.garbenor.map.XMarker) o).getIcons().get(0).getBitmap()).findFirst().get();
		assertTrue(Screens.contrast(android.graphics.Color.WHITE, marker.getPixel(marker.getWidth() / 2, 1)) >= 4.5); // the white "47分钟前" over the pin
		Activity staff = Screens.tapAndOpen(tabs, header[0], 5000);
		Screens.waitUntil("sunqi offline at his last place", 20000, () -> Screens.texts(staff).contains("孙七") && shows(staff, "在演示路7号"));
		View row = StartTest.find(staff.getWindow().getDecorView(), "孙七");
		while (StartTest.find(row, staff.getString(R.string.fun_track)) == null) {
			row = (View) row.getParent();
		}
		Screens.tapView(StartTest.find(row, staff.getString(R.string.fun_track)), "his 轨迹");
		Activity his = Screens.openNext("his track", 5000);
		assertEquals(LocusActivity.class, his.getClass());
		Screens.waitUntil("his track", 20000, () -> shows(his, "孙七(") && shows(his, "总里程"));
	}

	static View mapIn(View v) {
		for (int i = 0; !(v instanceof com.garbenor.map.XMapView) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View m = mapIn(((android.view.ViewGroup) v).getChildAt(i));
			if (m != null) return m;
		}
		return v instanceof com.garbenor.map.XMapView ? v : null;
	}

	/** The staff distribution's search button opens the subordinate picker (jobs §14); the pages then show the picked staff. */
	@Test
	public void staffDistributionSearchPicksASubordinate() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity tabs = Screens.tapAndOpen(main, "员工分布", 20000);
		// the title buttons answer once the pages have loaded
		waitTicking("the staff pages", 20000, () -> shows(tabs, "离线") && ReflectionHelpers.<Boolean>getField(tabs, "canClick"));
		String result = tabs.getString(R.string.locus_realtimereview_searchsubordinateresult);
		assertTrue(Screens.texts(tabs).toString(), !Screens.texts(tabs).contains(result));
		((View) ReflectionHelpers.getField(tabs, "mViewTitleRight")).performClick();
		Activity pick = Screens.openNext("the subordinate picker", 5000);
		assertEquals(LocationSubordinateActivity.class, pick.getClass());
		Screens.waitUntil("the departments (/Locus/Branch)", 20000, () -> shows(pick, "销售部"));
		StartTest.clickText(pick, "销售部");
		Screens.waitUntil("the department's staff", 20000, () -> shows(pick, "李四"));
		StartTest.clickText(pick, "李四");
		StartTest.clickText(pick, "确定(1)");
		Screens.waitUntil("picked", 5000, pick::isFinishing);
		Screens.returnResult(tabs, pick);
		// the online page's tip (none online, or none) turns into the search result tip
		waitTicking("the search result tip", 20000, () -> Screens.texts(tabs).contains(result));
	}
}
