package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** Tracks and locations: from the track card of the workbench, against stubs/server. */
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

	/** 李四's track as boss sees it: his leave of the day in the bar, which opens it; the day's state and stay in the head; 联系 offers his direct leader and his phone. */
	@Test
	public void orgHistoryLinkOpensTheTrackOfAStaffMemberAndHisDirectLeader() {
		Screens.loginToMain("lisi"); // signed in, his records are taken
		long day = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(), now = System.currentTimeMillis() / 1000;
		String leave = com.garbenor.waiqing.shell.WebJobsTest.post("/leave/add", "user=103&type_id=1&approval_id=102&start_time=" + (day + 9 * 3600) + "&end_time=" + (day + 18 * 3600));
		point("103", 31.2350, 121.4700, "请假测试路" + now, now - 4, "");
		point("103", 31.2350, 121.4701, "请假测试路" + now, now - 2, "");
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
		// and his phone
		StartTest.clickText(locus, locus.getString(R.string.approval_chat));
		tapMenu(locus.getString(R.string.phone_communication));
		assertEquals("tel:13800000103", String.valueOf(Screens.nextStarted().getData()));

		// the head: the day's state (a picture) and how long he stayed; the bar: his leave, which it opens
		assertTrue(Screens.texts(locus).stream().anyMatch(x -> x.matches("#   总里程[\\d.]+公里,停留[\\d.]+小时.*")));
		String md = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日"));
		Screens.waitUntil("his leave", 5000, () -> Screens.texts(locus).stream().anyMatch(x -> x.matches("请假\\(事假\\) (\\d+年)?" + md + "~(\\d+年)?" + md)));
		Screens.tapView(locus.findViewById(R.id.viewError), "the leave bar");
		Activity detail = Screens.openNext("his leave", 5000);
		assertEquals(com.garbenor.waiqing.ui.approval.askleave.AskLeaveDetailActivity.class, detail.getClass());
		assertEquals(leave.replaceAll(".*\"id\":\"?(\\d+).*", "$1"), detail.getIntent().getStringExtra("id"));
		Screens.waitUntil("the leave", 20000, () -> Screens.texts(detail).contains("李四，请事假"));
	}

	/**
	 * 李四, located just now far from the others, stands on the 在岗 map: his marker's card offers his phone, closes by its mark and opens his track by
	 * 轨迹; 王五, whose phone went off, is listed under 离岗 with how long, his phone mark offering to call him; when 李四's phone then reports no fix, he
	 * moves to 异常 with why.
	 */
	@Test
	public void dutyReviewLinkSortsTheStaffByDutyState() throws InterruptedException {
		long n = System.nanoTime();
		double lat = (231200 + n % 50) / 10000.0, lng = 113.2600;
		Screens.loginToMain("lisi");
		point("103", lat, lng, "在岗测试路" + n, System.currentTimeMillis() / 1000, "");
		Screens.loginToMain("wangwu");
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=104&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"2\",\"time\":\""
				+ System.currentTimeMillis() / 1000 + "\"}]", java.nio.charset.StandardCharsets.UTF_8)); // after his last point (a state before it is past)
		Thread.sleep(1100); // and seconds before the page reads it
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
		// the map shows who is on duty; the user zooms in on 李四, who stands alone there
		Activity onDuty = ((com.garbenor.waiqing.activity.XViewPagerActivityGroup) review).getActivity(0);
		((com.garbenor.waiqing.map.XMapActivity) onDuty).getMap().moveCamera(com.garbenor.map.XCameraUpdateFactory.newLatLngZoom(new com.garbenor.map.XLatLng(lat, lng), 12));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the markers of that zoom
		tapMarker(onDuty, marker(onDuty, lat, lng));
		String call = review.getString(R.string.phone_communication), track = review.getString(R.string.fun_track);
		waitTicking("李四's card", 5000, () -> shows(onDuty, "李四") && Screens.texts(onDuty).containsAll(java.util.List.of(call, track)));
		Screens.tapShown(onDuty, call);
		tapMenu(review.getString(R.string.common_phone_cellphone, "13800000103"));
		assertEquals("tel:13800000103", String.valueOf(Screens.nextStarted().getData()));
		Screens.tapView(shown(onDuty.getWindow().getDecorView(), R.id.ivDetailClose), "the card's close mark");
		Screens.waitUntil("the card closed", 5000, () -> !Screens.texts(onDuty).contains(track));
		tapMarker(onDuty, marker(onDuty, lat, lng));
		waitTicking("李四's card again", 5000, () -> Screens.texts(onDuty).contains(track));
		Screens.tapShown(onDuty, track);
		Activity his = Screens.openNext("his track", 5000);
		Screens.waitUntil("his track", 20000, () -> shows(his, "李四(") && shows(his, "总里程"));

		TitleTabViewPagerActivityGroup tabs = (TitleTabViewPagerActivityGroup) review;
		StartTest.clickText(review, tabs.getTitleTextViewByIndex(1).getText().toString());
		Activity[] page = new Activity[1];
		String[] row = new String[1];
		waitTicking("王五 off duty", 20000, () -> (page[0] = ((com.garbenor.waiqing.activity.XViewPagerActivityGroup) review).getActivity(1)) != null
				&& (row[0] = Screens.texts(page[0]).stream().filter(x -> x.startsWith("王五")).findFirst().orElse(null)) != null);
		Activity off = page[0];
		waitTicking("how long he is off duty", 20000, () -> ((android.widget.TextView) Screens.inRow(off, row[0], R.id.status)).getText().toString().matches("已离岗：\\d+分钟")); // his phone went off seconds before: the page reads the time once, and 0 s reads none
		Screens.tapInRow(off, row[0], R.id.icon, "his phone mark");
		tapMenu(review.getString(R.string.common_phone_cellphone, "13800000104"));
		assertEquals("tel:13800000104", String.valueOf(Screens.nextStarted().getData()));

		// 李四's phone gets no fix: the map's refresh button looks again, and he is among the exceptions
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=103&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"64\",\"time\":\""
				+ System.currentTimeMillis() / 1000 + "\"}]", java.nio.charset.StandardCharsets.UTF_8));
		StartTest.clickText(review, tabs.getTitleTextViewByIndex(0).getText().toString());
		Screens.tapView(picture(onDuty.getWindow().getDecorView(), R.drawable.track_btn_refresh), "the refresh button");
		waitTicking("李四 among the exceptions", 20000, () -> tabs.getTitleTextViewByIndex(2).getText().toString().matches("(?s)[1-9]\\d*\n.*"));
		StartTest.clickText(review, tabs.getTitleTextViewByIndex(2).getText().toString());
		waitTicking("why", 20000, () -> (page[0] = ((com.garbenor.waiqing.activity.XViewPagerActivityGroup) review).getActivity(2)) != null
				&& shows(page[0], "李四") && Screens.texts(page[0]).contains("定位失败"));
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

	/** The track's 附近客户 lists the clients in the map's view (the user moved it to his client's street); the client picked shows its card over
	 * the map, on white, whose 导航 offers the map apps. */
	@Test
	public void nearbyClientOfTheTrackOffersNavigation() {
		System.setProperty("waiqing.location", "31.2309,121.4741,15,演示路口");
		Activity locus = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "我的轨迹", 20000);
		Screens.waitUntil("the day's track", 20000, () -> shows(locus, "总里程"));
		((com.garbenor.waiqing.map.XMapActivity) locus).getMap().moveCamera(com.garbenor.map.XCameraUpdateFactory.newLatLngZoom(new com.garbenor.map.XLatLng(31.2310, 121.4740), 16));
		Screens.tapShown(locus, "附近客户");
		Screens.waitUntil("the clients in view", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the map asks a moment after it settles
			return Screens.texts(locus).contains("海港贸易公司");
		});
		Screens.tapShown(locus, "海港贸易公司");
		Screens.texts(locus);
		View go = locus.findViewById(R.id.tvGo), card = (View) go.getParent();
		assertTrue("the card is white", card.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) card.getBackground()).getColor() == android.graphics.Color.WHITE);
		Screens.tapView(go, "导航");
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(locus.getString(R.string.map_baidu)));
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

	/** The user (signed in) uploads a point at the place, at the time (s); more holds further fields ("&power=88"). */
	static void point(String uid, double lat, double lng, String place, long at, String more) {
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/timeupload", "user=" + uid + "&lat=" + lat + "&lng=" + lng + "&location="
				+ java.net.URLEncoder.encode(place, java.nio.charset.StandardCharsets.UTF_8) + "&loc_time=" + at + more);
	}

	/** The marker drawn at the place on the screen's map (the topmost one), once it is there. */
	static com.garbenor.map.XMarker marker(Activity a, double lat, double lng) {
		com.garbenor.map.XMarker[] m = new com.garbenor.map.XMarker[1];
		Screens.waitUntil("the marker at " + lat + "," + lng, 20000, () -> (m[0] = ReflectionHelpers.<java.util.List<?>>getField(mapIn(a.getWindow().getDecorView()), "mOverlays").stream()
				.filter(o -> o instanceof com.garbenor.map.XMarker && ((com.garbenor.map.XMarker) o).getPosition().latitude == lat && ((com.garbenor.map.XMarker) o).getPosition().longitude == lng)
				.map(o -> (com.garbenor.map.XMarker) o).reduce((x, y) -> y).orElse(null)) != null);
		return m[0];
	}

	/** Taps the marker's picture on the map as a finger does (the map laid out as the user sees it). */
	static void tapMarker(Activity a, com.garbenor.map.XMarker m) {
		Screens.texts(a);
		View map = mapIn(a.getWindow().getDecorView());
		android.graphics.Point p = ((com.garbenor.waiqing.map.XMapActivity) a).getMap().getProjection().toScreenLocation(m.getPosition());
		int y = p.y - m.getIcons().get(0).getHeight() / 2; // the picture stands over its point
		assertTrue("the marker is off the map at " + p, p.x >= 0 && p.x < map.getWidth() && y >= 0 && y < map.getHeight());
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, p.x, y, 0));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, p.x, y, 0));
	}

	/** boss opens the track of one of his staff from the org page of his Manage page. */
	static Activity staffTrack(String dept, String name) {
		Activity org = manageLink("history_track");
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(org).contains(dept));
		StartTest.clickText(org, dept);
		Screens.waitUntil("the department's staff", 20000, () -> Screens.texts(org).contains(name));
		Activity locus = Screens.tapAndOpen(org, name, 20000);
		Screens.waitUntil(name + "'s day", 20000, () -> shows(locus, name + "(") && shows(locus, "总里程"));
		return locus;
	}

	/**
	 * 王五's clock-in and his visit and photo at 海港贸易公司 lie at the points where he stood then: the track's markers hold their names (the count of
	 * several), a marker's card shows the clock-in's rows and 查看详情 opens the day's clock-ins; the several's dialog lists them and closes by its mark;
	 * the list names them in their rows. The company's fence is drawn on the map.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the markers are pictures: their fills are read from their pixels
	public void trackShowsTheBusinessesDoneAtItsPoints() throws InterruptedException {
		Screens.loginToMain("wangwu"); // signed in, his records are taken
		long n = System.nanoTime();
		double lat = (312200 + n % 50) / 10000.0, lng = 121.4650;
		String place = "打卡测试路" + n + "号", mark = "拍照" + n;
		point("104", lat, lng, "南京东路" + n, System.currentTimeMillis() / 1000, "");
		com.garbenor.waiqing.shell.WebJobsTest.post("/attendance/clockin", "user=104&type=1&lat=" + lat + "&lng=" + lng + "&location=" + java.net.URLEncoder.encode(place, java.nio.charset.StandardCharsets.UTF_8));
		Thread.sleep(1100); // the next point comes after the clock-in, the visit and the photo after it
		point("104", lat + 0.009, lng, "九江路" + n, System.currentTimeMillis() / 1000, "");
		com.garbenor.waiqing.shell.WebJobsTest.post("/visit/add", "user=104&cli_id=2&remark=" + n);
		com.garbenor.waiqing.shell.WebJobsTest.post("/photo/add", "user=104&cli_id=2&remark=" + java.net.URLEncoder.encode(mark, java.nio.charset.StandardCharsets.UTF_8));
		Thread.sleep(1100);
		point("104", lat + 0.009, lng + 0.01, "汉口路" + n, System.currentTimeMillis() / 1000, "");

		Activity locus = staffTrack("市场部", "王五");
		// the clock-in's marker: its name in white on the clock-in's green; the two of the next point on the visit's red, their count in its red badge
		android.graphics.Bitmap one = marker(locus, lat, lng).getIcons().get(0).getBitmap(), two = marker(locus, lat + 0.009, lng).getIcons().get(0).getBitmap();
		assertEquals(0xff2e7d32, one.getPixel(2, one.getHeight() / 2));
		assertTrue(two.getWidth() > one.getWidth() / 2 && two.getPixel(two.getWidth() - 2, 2) == 0xffd32f2f && two.getPixel(2, two.getHeight() / 2) == 0xffc62828);
		tapMarker(locus, marker(locus, lat, lng));
		Screens.waitUntil("the clock-in's card", 20000, () -> Screens.texts(locus).containsAll(java.util.List.of("上班打卡", "地点", place, locus.getString(R.string.look_detail))));
		StartTest.clickText(locus, locus.getString(R.string.look_detail));
		Activity day = Screens.openNext("the day's clock-ins", 5000);
		assertEquals(com.garbenor.waiqing.ui.daka.CheckInRecordDetailActivity.class, day.getClass());

		tapMarker(locus, marker(locus, lat + 0.009, lng));
		Screens.waitUntil("the two businesses", 20000, () -> Screens.texts(locus).containsAll(java.util.List.of("拜访 海港贸易公司", "拍照 海港贸易公司", mark)));
		Screens.tapView(locus.findViewById(R.id.ivClose), "the dialog's close mark");
		Screens.waitUntil("the dialog closed", 5000, () -> !shows(locus, mark));
		// the company's fence (seed: a circle of 2 km in Shanghai)
		assertTrue(ReflectionHelpers.<java.util.List<?>>getField(mapIn(locus.getWindow().getDecorView()), "mOverlays").stream().anyMatch(o -> o instanceof com.garbenor.map.XPolygon));

		ViewGroup right = locus.findViewById(R.id.viewRightBtn);
		Screens.tapView(right.getChildAt(right.getChildCount() - 1), "the list button");
		Screens.waitUntil("the businesses in the list", 5000, () -> Screens.texts(locus).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d 上班打卡"))
				&& Screens.texts(locus).contains(locus.getString(R.string.locus_look_all_business, 2)));
	}

	/**
	 * 王五's phone lost its fix between two of his points (uploaded with power): the list shows the gap (GPS未开启 and how long) with its 电量, which opens
	 * the day's power readings (a long place whole in its cell), as the track's 电量 tab does; the head reads the track incomplete (离线). On the map, a
	 * stay's card (he signed in as it began, which ends no stay) closes by its mark, and his place's card offers the route to him; a card left open stays on
	 * the map, under the list.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the place's lines are measured as they are drawn
	public void trackListsTheGapsAndThePowerOfTheDay() {
		Screens.loginToMain("wangwu");
		long n = System.nanoTime(), t = System.currentTimeMillis() / 1000;
		double lat = (312400 + n % 50) / 10000.0, lng = 121.4800;
		String place = "上海市普陀区电量测试路" + String.format("%02d", n % 100) + "号华东师范大学中山北路校区附近";
		point("104", lat - 0.01, lng, "西藏南路" + n, t - 10, ""); // a point before the stay, away from it (a day's first point is marked whatever its stay)
		point("104", lat, lng, place, t - 8, "&power=77");
		point("104", lat + 0.0001, lng, place, t - 6, "&power=76");
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=104&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"7\",\"time\":\"" + (t - 8) + "\"},{\"error_code\":\"61\",\"time\":\"" + (t - 5)
				+ "\"},{\"error_code\":\"1\",\"time\":\"" + (t - 3) + "\"}]", java.nio.charset.StandardCharsets.UTF_8));
		point("104", lat + 0.01, lng, "西藏中路" + n, t - 2, "&power=66");

		Activity locus = staffTrack("市场部", "王五");
		Screens.waitUntil("the head", 20000, () -> shows(locus, locus.getString(R.string.locus_realtimereview_offline)));
		tapMarker(locus, marker(locus, lat, lng));
		Screens.waitUntil("the stay's card", 20000, () -> shows(locus, place));
		Screens.tapView(shown(locus.getWindow().getDecorView(), R.id.ivDetailClose), "the card's close mark");
		Screens.waitUntil("the card closed", 20000, () -> !shows(locus, place));
		// where he is now (his last point): its card offers the route to him (线路; without a map app, where to get one) and closes by its mark
		tapMarker(locus, marker(locus, lat + 0.01, lng));
		Screens.waitUntil("his place's card", 20000, () -> shows(locus, "西藏中路" + n));
		StartTest.clickText(locus, locus.getString(R.string.route));
		Screens.waitUntil("the map apps", 20000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
				&& StartTest.find(Screens.latestDialog().getWindow().getDecorView(), locus.getString(R.string.map_amap)) != null);
		Screens.tap(Screens.latestDialog(), locus.getString(R.string.ok));
		Screens.tapView(shown(locus.getWindow().getDecorView(), R.id.ivDetailClose), "the card's close mark");
		Screens.waitUntil("the card closed", 20000, () -> !shows(locus, "西藏中路" + n));
		tapMarker(locus, marker(locus, lat, lng));
		Screens.waitUntil("the stay's card again", 20000, () -> shows(locus, place));

		ViewGroup right = locus.findViewById(R.id.viewRightBtn);
		View list = right.getChildAt(right.getChildCount() - 1);
		assertTrue("the list button is " + list.getWidth() + " px", Math.min(list.getWidth(), list.getHeight()) >= com.garbenor.waiqing.utils.WUtils.dipToPixel(40));
		Screens.tapView(list, "the list button");
		Screens.waitUntil("the gap", 5000, () -> Screens.texts(locus).contains("GPS未开启1分钟"));
		assertTrue("the stay's card shows over the list", covered(shown(locus.getWindow().getDecorView(), R.id.ivDetailClose)));
		Screens.tapInRow(locus, "GPS未开启1分钟", R.id.viewLookPower, "the gap's 电量");
		Activity power = Screens.openNext("the power readings", 5000);
		assertEquals(com.garbenor.waiqing.ui.locus.LocusPowerActivity.class, power.getClass());
		Screens.waitUntil("the readings", 20000, () -> Screens.texts(power).containsAll(java.util.List.of("时间", "电量", "位置", "77%", "66%", place)));
		android.widget.TextView cell = (android.widget.TextView) Screens.shownText(power.getWindow().getDecorView(), place);
		assertTrue("the place's lines are cut", cell.getTop() + cell.getCompoundPaddingTop() + cell.getLayout().getHeight() <= ((View) cell.getParent()).getHeight());
		View tab = StartTest.find(locus.findViewById(R.id.hlv), locus.getString(R.string.locus_power));
		while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
		Screens.tapView(tab, "the 电量 tab");
		assertEquals(com.garbenor.waiqing.ui.locus.LocusPowerActivity.class, Screens.openNext("the 电量 tab's readings", 5000).getClass());
	}

	/** 轨迹状态 of yesterday: the staff sorted by their tracks (正常, 轨迹不完整, 轨迹为空); 李四, whose fix failed between two points, under 轨迹不完整
	 * with his track's length and the time without it; his phone mark dials him, his row opens his track of that day. */
	@Test
	public void trackAnalysisSortsTheStaffByTheirTracksOfYesterday() {
		Screens.loginToMain("lisi");
		long t = System.currentTimeMillis() / 1000 - 86400; // this time yesterday
		point("103", 31.2450, 121.4700, "昨日测试路" + t, t - 6, "");
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=103&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"63\",\"time\":\"" + (t - 5)
				+ "\"},{\"error_code\":\"1\",\"time\":\"" + (t - 3) + "\"}]", java.nio.charset.StandardCharsets.UTF_8));
		point("103", 31.2460, 121.4700, "昨日测试路" + t, t - 2, "");
		Activity analysis = manageLink("mileage");
		StartTest.clickText(analysis, analysis.getString(R.string.locus_track_analysis_status));
		Screens.waitUntil("the status page", 20000, () -> ((UserTrackAnalysisTabActivity) analysis).getActivity(1) != null);
		Activity page = ((UserTrackAnalysisTabActivity) analysis).getActivity(1);
		String incomplete = analysis.getString(R.string.history_guiji_incomplete);
		Screens.waitUntil("the circles", 20000, () -> Screens.texts(page).containsAll(java.util.List.of(analysis.getString(R.string.locus_normal), incomplete, "轨迹为空")));
		Screens.tapShown(page, incomplete);
		String[] row = new String[1];
		Screens.waitUntil("李四's row", 20000, () -> (row[0] = Screens.texts(page).stream().filter(x -> x.startsWith("李四")).findFirst().orElse(null)) != null
				&& Screens.texts(page).stream().anyMatch(x -> x.matches("轨迹长度[\\d.]+公里,离线:\\d+分钟")));
		Screens.tapInRow(page, row[0], R.id.ivPhone, "his phone mark");
		tapMenu(page.getString(R.string.common_phone_cellphone, "13800000103"));
		assertEquals("tel:13800000103", String.valueOf(Screens.nextStarted().getData()));
		Activity his = Screens.tapAndOpen(page, row[0], 5000);
		String md = java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日"));
		Screens.waitUntil("his track of yesterday", 20000, () -> shows(his, "李四(" + md + ")") && shows(his, "总里程"));
	}

	/** The shown picture made from the drawable, or null. */
	static View picture(View v, int drawable) {
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = picture(((ViewGroup) v).getChildAt(i), drawable);
			if (f != null) return f;
		}
		return v.getVisibility() == View.VISIBLE && v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null
				&& shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == drawable ? v : null;
	}

	/** Whether a view drawn after it, with a background, lies over the whole of it on the screen. */
	static boolean covered(View v) {
		android.graphics.Rect at = bounds(v);
		for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
			ViewGroup p = (ViewGroup) c.getParent();
			for (int i = p.indexOfChild(c) + 1; i < p.getChildCount(); i++) {
				View o = p.getChildAt(i);
				if (o.getVisibility() == View.VISIBLE && o.getBackground() != null && bounds(o).contains(at)) return true;
			}
		}
		return false;
	}

	static android.graphics.Rect bounds(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** The view of the id where it is shown (a screen may hold hidden cards with the same ids). */
	static View shown(View v, int id) {
		for (int i = 0; v.getVisibility() == View.VISIBLE && v.getId() != id && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) return f;
		}
		return v.getVisibility() == View.VISIBLE && v.getId() == id ? v : null;
	}

	public static View mapIn(View v) {
		for (int i = 0; !(v instanceof com.garbenor.map.XMapView) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View m = mapIn(((android.view.ViewGroup) v).getChildAt(i));
			if (m != null) return m;
		}
		return v instanceof com.garbenor.map.XMapView ? v : null;
	}

	/** The staff distribution's search button opens the subordinate picker; the pages then show the picked staff. */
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
