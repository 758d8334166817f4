package com.garbenor.waiqing.approvals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.garbenor.waiqing_core.R;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.ui.daka.DakaActivity;

import com.garbenor.waiqing.StartTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendance: clock in, the user's month and day records, an explanation, a correction, and the team's day. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

	/** A clock-in with a photo: 考勤记录 (the user's month) has it today; its day shows the photo (1/1), which opens it. */
	@Test
	public void clockInThenSeeItInMyMonthRecords() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		DakaActivity daka = Screens.tapAndOpen(Screens.loginToMain("lisi"), "打卡", 20000);
		clockIn(daka, "公司楼下", true);
		Activity day = today(Screens.tapAndOpen(daka, daka.getString(R.string.check_work_record), 20000));
		ApprovalJobsTest.see(day, "the photo", t -> t.contains("1/1"));
		org.junit.Assert.assertEquals(com.garbenor.waiqing.activity.LookPhotosActivity2.class, Screens.tapAndOpen(day, "1/1", 20000).getClass());
	}

	/** Clocks in where the screen locates the user, once it shows the day's clock-ins (the button's label), with a photo taken in the
	 * dialog (its add-photo button) if asked; the screen then shows the clock-in's time (hh:mm) under the button. */
	static void clockIn(DakaActivity daka, String where, boolean photo) {
		Screens.waitUntil("the address and the day", 20000, () -> Screens.texts(daka).contains(where) && ((android.widget.TextView) daka.findViewById(R.id.tvWork)).length() > 0);
		daka.findViewById(R.id.btnWork).performClick();
		Dialog[] d = new Dialog[1];
		ApprovalJobsTest.see(daka, "the clock-in dialog, ok enabled", t -> (d[0] = Screens.latestDialog()) != null && d[0].findViewById(R.id.btnOK) != null && d[0].findViewById(R.id.btnOK).isEnabled());
		if (photo) {
			android.view.View add = drawn(d[0].getWindow().getDecorView(), R.drawable.default_add_photo);
			while (!add.hasOnClickListeners()) add = (android.view.View) add.getParent();
			Screens.tapView(add, "the add-photo button");
			Screens.cameraReturns(daka, Screens.nextStarted(), null);
		}
		d[0].findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("clocked in", 20000, () -> Screens.texts(daka).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d .*")));
	}

	/** The image view under v that shows the drawable, or null. */
	static android.view.View drawn(android.view.View v, int drawable) {
		if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == drawable) return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View f = drawn(((android.view.ViewGroup) v).getChildAt(i), drawable);
			if (f != null) return f;
		}
		return null;
	}

	/** Opens today's day from the user's month (its last cell with a clock-in time). */
	static Activity today(Activity month) {
		String[] cell = new String[1];
		ApprovalJobsTest.see(month, "today's clock-in", t -> (cell[0] = t.stream().filter(x -> x.matches("(?s)\\d?\\d:\\d\\d.*")).reduce((a, b) -> b).orElse(null)) != null);
		return Screens.tapAndOpen(month, cell[0], 20000);
	}

	@Test
	public void explainAClockInFromTheDayRecord() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		DakaActivity daka = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "打卡", 20000);
		clockIn(daka, "公司楼下", false);
		Activity month = Screens.tapAndOpen(daka, daka.getString(R.string.check_work_record), 20000), day = today(month);
		ApprovalJobsTest.see(day, "the day's clock-in", t -> day.findViewById(R.id.tvRemark) != null && day.findViewById(R.id.tvRemark).getTag() != null);
		day.findViewById(R.id.tvRemark).performClick();
		Activity explain = Screens.openNext("explanation", 20000);
		String why = "路上堵车" + System.nanoTime() % 100000;
		((android.widget.EditText) explain.findViewById(R.id.et)).setText(why);
		StartTest.clickText(explain, explain.getString(R.string.submit));
		Screens.waitUntil("sent", 20000, explain::isFinishing);
		Activity again = today(month);
		Screens.waitUntil("the explanation", 20000, () -> Screens.texts(again).contains(why));
	}

	/** zhaoliu clocks in and opens his day; the leader's table shows the time (H:mm) in his row's cell, as wide as its words, and the row opens
	 * his day with the clock-in, whichever user's day screen (other functions: other lists of leave, travel ...) came before. */
	@Test
	public void leaderSeesTeamAttendanceOfToday() {
		System.setProperty("waiqing.location", "31.2405,121.4838,10,仓库门口");
		DakaActivity daka = Screens.tapAndOpen(Screens.loginToMain("zhaoliu"), "打卡", 20000);
		clockIn(daka, "仓库门口", false);
		today(Screens.tapAndOpen(daka, daka.getString(R.string.check_work_record), 20000));
		Activity team = teamAttendance();
		ApprovalJobsTest.see(team, "his day", t -> t.contains("赵六"));
		android.view.View row = StartTest.find(team.getWindow().getDecorView(), "赵六");
		while (!(row.getParent() instanceof android.widget.AdapterView)) row = (android.view.View) row.getParent();
		String time = Screens.texts(row).stream().filter(x -> x.matches("(?s)\\d?\\d:\\d\\d.*")).findFirst().orElse("");
		android.widget.TextView cell = (android.widget.TextView) StartTest.find(row, time);
		org.junit.Assert.assertTrue(time + " in " + cell, !time.isEmpty() && cell.getWidth() >= cell.getPaint().measureText(time.split("\n")[0]));
		Activity his = Screens.tapAndOpen(team, "赵六", 20000);
		ApprovalJobsTest.see(his, "his clock-in", t -> t.contains("仓库门口"));
	}

	/** 打卡's 申请 (王五, granted several applications): its popup lists the applications, 请假 first, each in the 50dp the popup is sized for,
	 * and not the 取消 row (which did nothing); 请假 opens the leave form and closes the popup. */
	@Test
	public void applyPopupOffersTheApplications() {
		Activity main = Screens.loginToMain("wangwu");
		ApprovalJobsTest.scrollTo(main, "打卡"); // 王五 may keep a favourite on his workbench
		DakaActivity daka = Screens.tapAndOpen(main, "打卡", 20000);
		ApprovalJobsTest.see(daka, "申请", t -> t.contains("申请"));
		StartTest.clickText(daka, "申请");
		android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView items = (android.widget.ListView) pop.getContentView();
		Screens.waitUntil("the popup drawn", 20000, () -> pop.isShowing() && items.getChildCount() > 0);
		List<String> shown = new java.util.ArrayList<>();
		android.view.View cancel = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			if (Screens.texts(items.getChildAt(i)).contains("取消")) cancel = items.getChildAt(i);
			else shown.addAll(Screens.texts(items.getChildAt(i)));
		}
		assertTrue(shown.toString(), shown.size() > 1 && shown.get(0).equals("请假"));
		assertTrue("the popup shows its items alone, not 取消", cancel == null);
		items.performItemClick(items.getChildAt(0), 0, 0);
		Screens.openNext("the leave form", 20000);
		assertTrue(!pop.isShowing());
	}

	/** zhaoliu's leave of today (sent to 王五) shows on his day as boss opens it from the team's day: 请假, its type and explanation, without a
	 * clock-in's 考勤异常; the row opens the leave. */
	@Test
	public void leaveOfTheDayShowsOnTheDayRecord() {
		String why = "看牙" + System.nanoTime() % 100000;
		long day = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		ApprovalJobsTest.apply("zhaoliu", "王五", "请假", "申请请假", f -> {
			ApprovalJobsTest.choose(f, "请假类型", "事假");
			f.setDataContextFromChoose("leave_time", new com.garbenor.waiqing.DataContext("", "").setStartAndEndTime(day + 9 * 3600, day + 18 * 3600));
			Screens.typeInRow(f, "请假说明", why);
		});
		Activity team = teamAttendance();
		ApprovalJobsTest.see(team, "his day", t -> t.contains("赵六"));
		Activity his = Screens.tapAndOpen(team, "赵六", 20000);
		ApprovalJobsTest.see(his, "the leave", t -> t.contains("请假(事假)") && t.contains(why) && !t.contains("考勤异常")); // a leave's row offers no correction
		Activity leave = Screens.tapAndOpen(his, why, 20000);
		ApprovalJobsTest.see(leave, "the leave's detail", t -> t.contains(why));
	}

	/** The team's month summary: its first-use tip lies below the header row; a tapped user's row opens his month (his page, this month's days); 王五 clocks in in no test, so
	 * each day of the month so far is one without a clock-in. The selected tile's white count and word are drawn on its fill (the
	 * code's blue, #3795DD: 3.2:1, which the 26sp count reads at as large text). */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void leaderOpensAUsersMonthFromTheMonthSummary() {
		android.app.ActivityGroup team = (android.app.ActivityGroup) teamAttendance();
		Screens.waitUntil("tabs", 20000, () -> Screens.texts(team).contains("月度汇总"));
		Screens.tapShown(team, "月度汇总");
		Activity[] month = new Activity[1];
		Screens.waitUntil("the summary", 20000, () -> (month[0] = team.getCurrentActivity()) instanceof com.garbenor.waiqing.ui.daka.CheckInRecordMonthSummaryActivity
				&& Screens.texts(month[0]).contains("王五"));
		int[] tip = new int[2], head = new int[2]; // the header's words (迟到 ...) show whole above the tip
		month[0].findViewById(R.id.tvTip).getLocationInWindow(tip);
		android.view.View late = StartTest.find(month[0].getWindow().getDecorView(), "迟到");
		late.getLocationInWindow(head);
		org.junit.Assert.assertTrue(tip[1] + " under " + head[1], month[0].findViewById(R.id.tvTip).isShown() && tip[1] >= head[1] + late.getHeight());
		Screens.tapShown(month[0], "王五");
		android.app.ActivityGroup user = Screens.openNext("his month", 20000);
		java.time.LocalDate today = java.time.LocalDate.now();
		ApprovalJobsTest.see(user, "his days", t -> user.getCurrentActivity() != null && Screens.texts(user.getCurrentActivity()).contains(today.toString()));
		List<String> page = Screens.texts(user.getCurrentActivity());
		org.junit.Assert.assertTrue(page.toString(), page.contains("未打卡(" + today.getDayOfMonth() + user.getString(R.string.ci) + ")") && page.contains("王五") && !page.contains("赵六"));
		android.view.View avatar = user.getCurrentActivity().findViewById(R.id.ivAvatar); // a day row's avatar: 40dp at the row's left
		org.junit.Assert.assertTrue(avatar.getLeft() == 0 && avatar.getWidth() == Math.round(40 * user.getResources().getDisplayMetrics().density));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		android.view.View root = user.getWindow().getDecorView(), name = StartTest.find(root, "未打卡");
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
		Screens.layout(root, 720, 1280);
		root.draw(new android.graphics.Canvas(shot));
		for (android.widget.TextView t : List.of((android.widget.TextView) name, ((android.view.View) name.getParent()).findViewById(R.id.tvNum))) {
			int[] at = new int[2];
			t.getLocationInWindow(at);
			org.junit.Assert.assertTrue(Screens.contrast(t.getCurrentTextColor(), shot.getPixel(at[0] + 2, at[1] + t.getHeight() - 2)) > 3);
		}
	}

	/** The team's day narrowed in its 查找 to a department (员工's 选择: the department ticked in the picker, shown under 员工; 确定): boss's 今日详情 keeps
	 * 市场部's 赵六 and leaves out 销售部's 李四. */
	@Test
	public void teamDayNarrowsToTheDepartmentChosen() {
		android.app.ActivityGroup team = (android.app.ActivityGroup) teamAttendance();
		Activity[] day = new Activity[1];
		Screens.waitUntil("the team's day", 20000, () -> (day[0] = team.getCurrentActivity()) != null && Screens.texts(day[0]).containsAll(List.of("李四", "赵六")));
		Screens.tapShown(day[0], day[0].getString(R.string.find));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the filters slide in over the page a moment after
		Activity find = team.getLocalActivityManager().getCurrentActivity();
		String staff = find.getString(R.string.employee); // the filter's name, over its options
		Screens.tapUnder(find, staff, find.getString(R.string.select));
		Activity org = Screens.openNext("the people and departments", 20000);
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(org).contains("市场部"));
		Screens.tapInRow(org, "市场部", R.id.viewForClick, "市场部's tick box");
		Screens.tapShown(org, "确定(1)");
		Screens.waitUntil("chosen", 20000, org::isFinishing);
		Screens.returnResult(find, org);
		Screens.waitUntil("市场部 under " + staff, 20000, () -> {
			List<String> t = Screens.texts(find);
			return t.subList(t.indexOf(staff), t.indexOf(find.getString(R.string.status))).contains("市场部");
		});
		StartTest.clickText(find, "确定");
		Screens.waitUntil("李四 left out", 20000, () -> Screens.texts(day[0]).contains("赵六") && !Screens.texts(day[0]).contains("李四"));
	}

	@Test
	public void correctionOfAnOutOfRangeClockInIsApproved() {
		System.setProperty("waiqing.location", "31.3305,121.5738,10,客户门店");
		DakaActivity daka = Screens.tapAndOpen(Screens.loginToMain("lisi"), "打卡", 20000);
		clockIn(daka, "客户门店", false);
		Activity day = today(Screens.tapAndOpen(daka, daka.getString(R.string.check_work_record), 20000));
		// the day's row of this clock-in (its place shows) has the badge that asks for a correction (earlier ones may be asked already)
		android.view.View[] badge = new android.view.View[1];
		ApprovalJobsTest.see(day, "the correction badge", t -> {
			List<android.view.View> hits = new java.util.ArrayList<>();
			ApprovalJobsTest.collect(day.getWindow().getDecorView(), "客户门店", hits);
			badge[0] = null;
			for (android.view.View v : hits) {
				while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
				android.view.View b = v == null ? null : v.findViewById(R.id.daka_day_detail_item_tv_abnormal);
				if (b != null && b.getVisibility() == android.view.View.VISIBLE && b.getBackground() != null
						&& shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.daka_shape_abnormal_bg_four) badge[0] = b;
			}
			return badge[0] != null;
		});
		org.junit.Assert.assertEquals("考勤异常", ((android.widget.TextView) badge[0]).getText().toString()); // the button says what it opens
		Screens.tapView(badge[0], "考勤异常");
		com.garbenor.waiqing.activity.fun.FillActivity f = Screens.openNext("correction form", 20000);
		// the form describes the clock-in and asks for the corrected place
		ApprovalJobsTest.see(f, "the clock-in described", t -> t.contains("客户门店") && t.contains("地点异常") && t.contains("补签地点"));
		// lisi, back at the office, chooses the place by the 补签地点 row's map icon and sends it to 张三, who approves it
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		Screens.tapInRow(f, "补签地点", R.id.viewIcon, "补签地点's map icon");
		Activity choose = Screens.openNext("the location chooser", 20000);
		Screens.waitUntil("the device's place", 20000, () -> Screens.texts(choose).contains("公司楼下"));
		Screens.tapShown(choose, choose.getString(R.string.ok));
		Screens.returnResult(f, choose);
		ApprovalJobsTest.see(f, "the chosen place", t -> t.contains("公司楼下"));
		if (f.getFieldsItem("correct_time") != null) // a clock-in after on-duty time is also late: the form asks for the corrected time too
			f.setDataContextFromChoose("correct_time", ((com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider) f.getInfoItemLaunchInfo("correct_time").mProvider)
					.buildDataContext(java.time.LocalDate.now().atTime(8, 55).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()));
		if (!Screens.texts(f).contains("张三")) ApprovalJobsTest.choose(f, ApprovalJobsTest.addApprover(f), "张三");
		ApprovalJobsTest.submit(f);
		ApprovalJobsTest.pass(ApprovalJobsTest.openNewest("zhangsan", "考勤异常", "待审批"));
	}

	/**
	 * The clock-in screen (no title bar) as 王五 uses it: the day's times fail to load once, its 重试 loads them (and goes); the refresh arrow by the
	 * address locates him again, on the screen and in the clock-in dialog, whose cross closes it; the back arrow leaves the screen.
	 */
	@Test
	public void clockInScreenRetriesRelocatesAndGoesBack() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		Activity main = Screens.loginToMain("wangwu");
		ApprovalJobsTest.scrollTo(main, "打卡"); // 王五 may keep a favourite on his workbench
		com.garbenor.core.http.HttpInterceptHandler down = (runner, event, url, params) -> { // the network drops while the day's times load
			if (url.endsWith("/attendance/timeparam")) throw new java.io.IOException("no network");
			return null;
		};
		com.garbenor.core.XApplication.addManager(down);
		DakaActivity daka;
		try {
			daka = Screens.tapAndOpen(main, "打卡", 20000);
			Screens.waitUntil("重试", 20000, () -> Screens.texts(daka).contains(daka.getString(R.string.retry)));
		} finally {
			com.garbenor.core.XApplication.removeManager(down);
		}
		Screens.tapShown(daka, daka.getString(R.string.retry));
		Screens.waitUntil("the day's clock-ins", 20000, () -> ((android.widget.TextView) daka.findViewById(R.id.tvWork)).length() > 0);
		assertTrue("重试 leaves once the times came", !Screens.texts(daka).contains(daka.getString(R.string.retry)));
		Screens.waitUntil("located", 20000, () -> Screens.texts(daka).contains("公司楼下"));
		Screens.tapView(daka.findViewById(R.id.ivRefresh), "the refresh arrow");
		assertTrue(!Screens.texts(daka).contains("公司楼下"));
		Screens.waitUntil("located again", 20000, () -> Screens.texts(daka).contains("公司楼下"));
		daka.findViewById(R.id.btnWork).performClick();
		Dialog d = Screens.latestDialog();
		Screens.waitUntil("the dialog, located", 20000, () -> d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("公司楼下"));
		Screens.tapView(d.findViewById(R.id.ivRefresh), "the dialog's refresh arrow");
		Screens.waitUntil("the dialog located again", 20000, () -> Screens.texts(d.getWindow().getDecorView()).contains("公司楼下"));
		Screens.tapView(d.findViewById(R.id.ivClose), "the dialog's cross");
		assertTrue(!d.isShowing());
		Screens.tapView(daka.findViewById(R.id.ivBack), "the back arrow");
		assertTrue(daka.isFinishing());
	}

	/** 考勤异常's filters: 异常类型 lists the company's types, and a type picked keeps only its corrections in the list (an out-of-range clock-in's is a 地点异常, not a 迟到). */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' words are measured as drawn
	public void abnormalListIsFilteredByItsType() {
		Activity main = Screens.loginToMain("lisi");
		String clock = com.garbenor.waiqing.shell.WebJobsTest.post("/attendance/clockin", "user=103&type=1&is_rang_normal=0&location=" + android.net.Uri.encode("城西仓库"));
		com.garbenor.waiqing.shell.WebJobsTest.post("/approve/abnormal/edit", "user=103&approval_id=102&presence_id=" + clock.replaceAll(".*\"presence_id\":\"?(\\d+).*", "$1"));
		Activity list = Screens.tapAndOpen(main, "考勤异常", 20000);
		ApprovalJobsTest.see(list, "the out-of-range correction", t -> t.stream().anyMatch(x -> x.endsWith("地点异常")));
		ApprovalJobsTest.image(list, R.drawable.nav2_btn_filter).performClick();
		Activity filters = Screens.openNext("the filters", 20000);
		Activity types = ApprovalJobsTest.openTile(filters, "异常类型");
		ApprovalJobsTest.see(types, "the types", t -> t.containsAll(List.of("迟到", "早退", "未打卡", "地点异常")));
		android.view.View row = StartTest.find(types.getWindow().getDecorView(), "迟到"); // a type's row takes a finger's tap
		while (!(row.getParent() instanceof android.widget.ListView)) row = (android.view.View) row.getParent();
		assertTrue(row.getHeight() + " px", row.getHeight() >= 40 * types.getResources().getDisplayMetrics().density);
		StartTest.clickText(types, "迟到");
		Screens.waitUntil("picked", 5000, types::isFinishing);
		Screens.returnResult(filters, types);
		ApprovalJobsTest.see(filters, "迟到 chosen", t -> t.get(t.lastIndexOf("异常类型") + 1).equals("迟到"));
		StartTest.clickText(filters, "确定");
		ApprovalJobsTest.see(list, "the late ones alone", t -> t.stream().noneMatch(x -> x.endsWith("地点异常")));
	}

	@Test
	public void signingInSchedulesTheClockInReminders() {
		Screens.loginToMain("zhangsan");
		android.app.AlarmManager am = (android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
		for (String receiver : new String[] {"AlarmDakaUpReceiver", "AlarmDakaReceiver"}) // before going on and off duty
			Screens.waitUntil(receiver, 20000, () -> shadowOf(am).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
					&& ("com.garbenor.waiqing.ui.daka." + receiver).equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
	}

	/** boss's Manage tab: its team attendance link opens the team's attendance. */
	static Activity teamAttendance() {
		Activity main = Screens.loginToMain("boss");
		StartTest.clickText(main, main.getString(R.string.offline_manage));
		Activity manage = ((android.app.ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		android.webkit.WebView wv = manage.findViewById(R.id.wb);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.attendance_detail");
		return Screens.openNext("team attendance", 20000);
	}
}
