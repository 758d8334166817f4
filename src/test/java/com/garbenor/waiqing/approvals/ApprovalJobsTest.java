package com.garbenor.waiqing.approvals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.shell.WebJobsTest;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Approvals: lisi applies through the type's form to the approver she picks (张三), who sees it waiting and approves or rejects it. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {
	static final long T = 20000;

	/** Taps the row, picks what shows the text on the choose screen the app opens, and hands the pick back. */
	public static void choose(Activity fill, String row, String pick) {
		Screens.waitUntil(row, T, () -> Screens.texts(fill).contains(row));
		Activity chooser = Screens.tapAndOpen(fill, row, T);
		Intent asked = chooser.getIntent();
		Screens.waitUntil(pick, T, () -> Screens.texts(chooser).contains(pick));
		StartTest.clickText(chooser, pick);
		Screens.waitUntil("picked", T, chooser::isFinishing);
		shadowOf(fill).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** 04:00 of a day 30 to 330 days ahead (midnight plus four hours), clear of other applications. */
	public static long uniqueDay() {
		long day = System.currentTimeMillis() / 1000 / 86400 * 86400 + 86400L * (30 + new Random().nextInt(300));
		return day + 4 * 3600;
	}

	/** Waits until what the screen shows passes the check; a timeout names what it showed. */
	static void see(Activity a, String what, Predicate<List<String>> check) {
		try {
			Screens.waitUntil(what, T, () -> check.test(Screens.texts(a)));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + Screens.texts(a));
		}
	}

	/** lisi opens the tile, taps the add button, fills the form, picks 张三 as approver and submits. */
	static void apply(String tile, String add, Consumer<FillActivity> fill) {
		apply("lisi", "张三", tile, add, fill);
	}

	/** The account opens the tile, taps the add button, fills the form, picks the approver and submits. */
	public static void apply(String account, String approver, String tile, String add, Consumer<FillActivity> fill) {
		Activity main = Screens.loginToMain(account);
		scrollTo(main, tile);
		Activity list = Screens.tapAndOpen(main, tile, T);
		FillActivity f = Screens.tapAndOpen(list, add, T);
		fill.accept(f);
		if (!Screens.texts(f).contains(approver)) choose(f, addApprover(f), approver); // the last approver may come preset
		Screens.waitUntil("the approver row", T, () -> Screens.texts(f).contains(approver));
		submit(f);
	}

	/** The user scrolls the screen's lists until the text shows (a list makes rows only for what fits, e.g. the workbench's last folder). */
	public static void scrollTo(Activity a, String text) {
		if (Screens.texts(a).contains(text)) return;
		List<android.widget.ListView> lists = new java.util.ArrayList<>();
		lists(a.getWindow().getDecorView(), lists);
		Activity bench = a instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : a;
		android.view.View all = bench.findViewById(R.id.viewSwitch); // a user with favourites sees only them until he switches to all
		for (int pass = 0; pass < 2 && !Screens.texts(a).contains(text); pass++) {
			if (pass == 1 && all != null) all.performClick();
			for (android.widget.ListView lv : lists) for (int i = 0; i < lv.getCount() && !Screens.texts(a).contains(text); i++) lv.setSelection(i);
		}
	}

	static void lists(android.view.View v, List<android.widget.ListView> out) {
		if (v instanceof android.widget.ListView) out.add((android.widget.ListView) v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) lists(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** Taps submit, confirms in the summary dialog when the form shows one, and waits until the form closes (sent). */
	static void submit(FillActivity f) {
		Screens.tapEnabled(f, "提交");
		android.app.Dialog d = Screens.latestDialog();
		if (d != null && d.isShowing() && StartTest.find(d.getWindow().getDecorView(), "提交") != null) Screens.tap(d, "提交");
		try {
			Screens.waitUntil("sent", T, f::isFinishing);
		} catch (AssertionError e) {
			d = Screens.latestDialog();
			throw new AssertionError(e.getMessage() + " progress " + f.isXProgressDialogShowing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog "
					+ (d == null ? null : d.isShowing() + " " + Screens.texts(d.getWindow().getDecorView())) + " form " + Screens.texts(f));
		}
	}

	/** The row that adds an approver ("添加" and the approver field's name), in the approval process (the title may start alike). */
	static String addApprover(Activity f) {
		List<String> t = Screens.texts(f);
		return t.subList(Math.max(0, t.indexOf("审批流程")), t.size()).stream().filter(x -> x.startsWith("添加")).findFirst().orElse("添加审批人");
	}

	/** The account opens the tile's list, waits until its newest application (from 李四, this test's own) shows the status, and opens it. */
	static Activity openNewest(String account, String tile, String status) {
		return openNewest(Screens.tapAndOpen(Screens.loginToMain(account), tile, T), "李四", status);
	}

	public static Activity openNewest(Activity list, String who, String status) {
		try {
			Screens.waitUntil(status, T, () -> {
				List<String> t = Screens.texts(list);
				int i = t.indexOf(who);
				return i >= 0 && t.subList(i, Math.min(t.size(), i + 4)).contains(status);
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + Screens.texts(list));
		}
		return Screens.tapAndOpen(list, who, T);
	}

	/** The approver taps pass, ends the process in the next-step dialog and confirms; the detail shows his step agreed ("you": 您). */
	public static void pass(Activity detail) {
		Screens.waitUntil("pass button", T, () -> Screens.texts(detail).contains("通过"));
		StartTest.clickText(detail, "通过");
		Screens.tap(Screens.latestDialog(), "审批结束");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.tap(Screens.latestDialog(), "确定");
		see(detail, "passed", t -> t.contains("您  已同意") && !t.contains("通过"));
	}

	/** The approver taps reject and gives the reason; the detail shows his step refused with it. */
	public static void reject(Activity detail, String why) {
		see(detail, "reject button", t -> t.contains("不通过"));
		StartTest.clickText(detail, "不通过");
		Dialog d = Screens.latestDialog();
		EditText reason = d.findViewById(R.id.approval_dialog_not_pass_etSuggestion);
		reason.setText("x");
		reason.setText(""); // typed and wiped: no reason is asked for, so 确定 stays on
		assertTrue("确定 greyed out", d.findViewById(R.id.approval_dialog_not_pass_btnOK).isEnabled());
		reason.setText(why);
		Screens.tap(d, "确定");
		see(detail, "rejected", t -> t.contains("您  不同意") && t.contains(why) && !t.contains("不通过"));
	}

	@Test
	public void leaveIsApprovedByThePickedApprover() {
		long day = uniqueDay();
		apply("请假", "申请请假", f -> {
			choose(f, "请假类型", "事假");
			// the rows wrap their content: the last one shows on a phone's screen under the first
			int[] at = new int[2];
			android.view.View last = StartTest.find(f.getWindow().getDecorView(), "请假说明");
			see(f, "the last row", t -> { last.getLocationInWindow(at); return last.getHeight() > 0 && at[1] + last.getHeight() < 1280; });
			// the time picker's pick: four hours that day
			f.setDataContextFromChoose("leave_time", new DataContext("", "").setStartAndEndTime(day, day + 3600 * 4));
			// an approver added by mistake is removed with his row's remove icon
			choose(f, addApprover(f), "王总");
			see(f, "王总 added", t -> t.contains("王总"));
			Screens.tapInRow(f, "王总", R.id.viewDel, "remove 王总");
			see(f, "王总 removed", t -> !t.contains("王总") && t.contains("添加审批人"));
		});
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "请假", T);
		Activity detail = openNewest(list, "李四", "待审批");
		org.junit.Assert.assertEquals("事假 " + days(day, day), Screens.texts(list).get(Screens.texts(list).indexOf("李四") - 2)); // its row's line: the type and the day
		see(detail, "the detail rows with the length asked", t -> t.contains("请假时间") && t.contains("李四，请事假") && t.get(t.indexOf("请假时长") + 1).equals("4小时"));
		pass(detail);
		// lisi sees it passed in her list
		openNewest("lisi", "请假", "已通过");
	}

	/** The days from one to the other as a row reads them (the year where they do not both lie in this year). */
	static String days(long from, long to) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy年MM月dd日");
		String a = f.format(new java.util.Date(from * 1000)), b = f.format(new java.util.Date(to * 1000)), year = java.time.Year.now() + "年";
		return a.startsWith(year) && b.startsWith(year) ? a.substring(5) + "~" + b.substring(5) : a + "~" + b;
	}

	/** The view showing the image (e.g. a title-bar button), laid out as a user sees it. */
	public static android.view.View image(Activity a, int drawable) {
		Screens.texts(a);
		List<android.view.View> out = new java.util.ArrayList<>();
		images(a.getWindow().getDecorView(), drawable, out);
		return out.isEmpty() ? null : out.get(0);
	}

	static void images(android.view.View v, int drawable, List<android.view.View> out) {
		if (v.getVisibility() != android.view.View.VISIBLE) return;
		if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null
				&& shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == drawable) out.add(v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) images(((android.view.ViewGroup) v).getChildAt(i), drawable, out);
	}

	@Test
	public void searchFindsAnApplicationByItsExplanation() {
		long day = uniqueDay();
		String word = "搜" + Long.toString(System.nanoTime(), 36);
		apply("请假", "申请请假", f -> {
			choose(f, "请假类型", "事假");
			f.setDataContextFromChoose("leave_time", new DataContext("", "").setStartAndEndTime(day, day + 3600 * 3));
			Screens.typeInRow(f, "请假说明", word);
		});
		// lisi's list: the title bar's filter button opens the filters, whose search row opens the search screen
		Activity list = Screens.tapAndOpen(Screens.loginToMain("lisi"), "请假", T);
		see(list, "the list's rows", t -> t.contains("李四")); // the user filters a list that has loaded
		Screens.waitUntil("the filter button", T, () -> image(list, R.drawable.nav2_btn_filter) != null);
		image(list, R.drawable.nav2_btn_filter).performClick();
		Activity filters = Screens.openNext("the filters", T);
		Activity search = openTile(filters, "搜索申请人、编号"); // the row's value (the name above shows the same text)
		((EditText) search.findViewById(R.id.etSearch)).setText(word);
		search.findViewById(R.id.btnSearch).performClick();
		String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
		see(search, "the found application with its number", t -> t.contains("李四") && t.stream().anyMatch(x -> x.matches(".*" + today + "\\d{4}")));
		// its grey words read on the search list's fill
		String number = Screens.texts(search).stream().filter(x -> x.matches(".*" + today + "\\d{4}")).findFirst().get();
		assertTrue(Screens.contrast((android.widget.TextView) StartTest.find(search.getWindow().getDecorView(), number)) >= 4.5);
		// the search of another kind's list (出差, where she has a trip) finds no leave
		WebJobsTest.post("/travel/add", "user=103&approval_id=102&type_id=1&explain=" + android.net.Uri.encode("出差拜访客户"));
		Activity trips = Screens.tapAndOpen(Screens.loginToMain("lisi"), "出差", T);
		see(trips, "the list's rows", t -> t.contains("李四"));
		Screens.waitUntil("the filter button", T, () -> image(trips, R.drawable.nav2_btn_filter) != null);
		image(trips, R.drawable.nav2_btn_filter).performClick();
		Activity other = openTile(Screens.openNext("the filters", T), "搜索申请人、编号");
		((EditText) other.findViewById(R.id.etSearch)).setText(word);
		other.findViewById(R.id.btnSearch).performClick();
		see(other, "no leave found", t -> t.contains(other.getString(R.string.no_result_find)));
	}

	/** The list's filters, from its title bar's filter button once its rows show the words. */
	static Activity filters(Activity list, String loaded) {
		see(list, "the list's rows", t -> t.contains(loaded));
		Screens.waitUntil("the filter button", T, () -> image(list, R.drawable.nav2_btn_filter) != null);
		image(list, R.drawable.nav2_btn_filter).performClick();
		return Screens.openNext("the filters", T);
	}

	/** 调休's look range (sent as view_range) and applicant (submit_id): 王总's 全部 holds his own application and 张三's, which he passed;
	 * 申请人 王总 (its picker opens before a look range is tapped) and 我的申请 leave 张三's out; on the filters opened again 我的申请 still hides 申请人 and 审批人,
	 * and 全部, or 重置, shows them again; 我审批的 holds 张三's, passed as it is, and not his own. */
	@Test
	public void restListNarrowsToTheLookRangeChosen() throws Exception {
		String day = "&start_time_type=1&end_time_type=1&day=0.5&start_time=" + uniqueDay() + "&end_time=" + uniqueDay();
		Screens.loginToMain("zhangsan");
		String his = new org.json.JSONObject(com.garbenor.waiqing.shell.WebJobsTest.post("/approve/otleave/edit", "user=102&approval_id=101" + day)).getString("id");
		Activity main = Screens.loginToMain("boss");
		com.garbenor.waiqing.shell.WebJobsTest.post("/approve/otleave/edit", "user=101&approval_id=102" + day);
		com.garbenor.waiqing.shell.WebJobsTest.post("/approve/otleave/approve", "user=101&type=1&id=" + his);
		scrollTo(main, "调休");
		Activity list = Screens.tapAndOpen(main, "调休", T);
		see(list, "his own", t -> t.contains("王总"));
		Activity find = filters(list, "张三");
		pickPeople(find, "申请人", "全部", "王总");
		Screens.tapUnder(find, "查看范围", "我的申请");
		StartTest.clickText(find, "确定");
		see(list, "his own alone", t -> t.contains("王总") && !t.contains("张三"));
		Activity again = filters(list, "王总");
		assertFalse(staffFilters(again));
		Screens.tapUnder(again, "查看范围", "全部");
		assertTrue(staffFilters(again));
		Screens.tapUnder(again, "查看范围", "我的申请");
		assertFalse(staffFilters(again));
		Screens.tapShown(again, "重置");
		assertTrue(staffFilters(again));
		Screens.tapUnder(again, "查看范围", "我审批的");
		StartTest.clickText(again, "确定");
		see(list, "张三's, passed", t -> t.contains("张三") && t.contains("已通过") && !t.contains("王总"));
	}

	/** Whether the filter screen, scrolled to its end, shows the staff filters 申请人 and 审批人. */
	static boolean staffFilters(Activity find) {
		scrollTo(find, "审批人");
		return Screens.texts(find).containsAll(List.of("申请人", "审批人"));
	}

	/** On the filter screen the staff filter's option (its row's value 全部, or 选择) opens the people to choose from, where the person (in 销售部) is chosen. */
	public static void pickPeople(Activity find, String filter, String option, String name) {
		Screens.tapUnder(find, filter, option);
		Activity org = Screens.openNext("the people to choose from", T);
		see(org, "the departments", x -> x.contains("销售部"));
		Screens.tapShown(org, "销售部");
		see(org, "its people", x -> x.contains(name));
		StartTest.clickText(org, name);
		StartTest.clickText(org, "确定(1)");
		Screens.waitUntil("chosen", T, org::isFinishing);
		Screens.returnResult(find, org);
	}

	/** 请假's 审批人 (approval_id_str): 王五's list holds 赵六's leave waiting for him and his own sent to 王总; 王总 as the approver leaves 赵六's out. */
	@Test
	public void leaveListNarrowsToTheApproverChosen() {
		String leave = "&type_id=1&hours=3600&start_time=" + uniqueDay() + "&end_time=" + (uniqueDay() + 3600);
		Screens.loginToMain("zhaoliu");
		com.garbenor.waiqing.shell.WebJobsTest.post("/leave/add", "user=105&approval_id=104" + leave);
		Activity main = Screens.loginToMain("wangwu");
		com.garbenor.waiqing.shell.WebJobsTest.post("/leave/add", "user=104&approval_id=101" + leave);
		scrollTo(main, "请假");
		Activity list = Screens.tapAndOpen(main, "请假", T);
		see(list, "his own", t -> t.contains("王五"));
		Activity find = filters(list, "赵六");
		pickPeople(find, "审批人", "全部", "王总");
		StartTest.clickText(find, "确定");
		see(list, "his own alone", t -> t.contains("王五") && !t.contains("赵六"));
	}

	@Test
	public void tripIsRejectedWithAReason() {
		long day = uniqueDay() - 4 * 3600;
		apply("出差", "申请出差", f -> {
			choose(f, "出差类型", "国内出差");
			// the date picker's pick: that morning to the next afternoon
			DataContext dc = new DataContext("", "").setStartAndEndTime(day, day + 86400);
			dc.setValue("start_type", "1");
			dc.setValue("end_type", "2");
			f.setDataContextFromChoose("tavel_time", dc);
		});
		Activity detail = openNewest("zhangsan", "出差", "待审批");
		reject(detail, "日期冲突");
		// refused, it offers her 修改: its type and reason changed there and sent again, it waits for 张三 anew
		Activity refused = openNewest("lisi", "出差", "已拒绝");
		see(refused, "修改", t -> t.contains("修改"));
		FillActivity f = Screens.tapAndOpen(refused, "修改", T);
		see(f, "the form with its type", t -> t.contains("国内出差"));
		choose(f, "出差类型", "国外出差");
		Screens.typeInRow(f, "出差说明", "改期再去");
		submit(f);
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "出差", T);
		see(openNewest(list, "李四", "待审批"), "the changed type and reason", t -> t.contains("李四，国外出差") && t.contains("改期再去") && t.contains("通过"));
		org.junit.Assert.assertEquals("国外出差 " + days(day, day + 86400), Screens.texts(list).get(Screens.texts(list).indexOf("李四") - 2)); // its row's line: the type and the days
	}

	@Test
	public void onlyThePickedApproverMayApprove() {
		long day = uniqueDay() - 4 * 3600;
		apply("请假", "申请请假", f -> {
			// 年假, by half days: the morning of one day to the afternoon of the next; the approver is picked after them
			choose(f, "请假类型", "年假");
			see(f, "the balance", t -> t.stream().anyMatch(x -> x.startsWith("剩余年假")));
			// one start row and one end row; a day picked (a year on, its morning) shows in the row tapped
			see(f, "one pair", t -> t.indexOf("开始时间") == t.lastIndexOf("开始时间") && t.indexOf("结束时间") == t.lastIndexOf("结束时间") && t.contains("结束时间"));
			com.garbenor.waiqing.shell.PickerRulesTest.date(f, "开始时间", 0, 1);
			com.garbenor.waiqing.shell.PickerRulesTest.choose(Screens.latestDialog(), "上午");
			String picked = (java.time.LocalDate.now().getYear() + 1) + java.time.LocalDate.now().toString().substring(4) + "上午";
			see(f, "the picked day in its row", t -> t.get(t.indexOf("开始时间") + 1).equals(picked));
			DataContext dc = new DataContext("", "").setStartAndEndTime(day, day + 2 * 86400 - 1);
			dc.setValue("start_type", "1");
			dc.setValue("end_type", "2");
			f.setDataContextFromChoose("temp_leave_time", dc);
			see(f, "the days", t -> t.stream().anyMatch(x -> x.startsWith("本次请假2.0天")));
		});
		// the applicant sees her application waiting, with its type and days, and no approve buttons
		Activity own = openNewest("lisi", "请假", "待审批");
		see(own, "the detail rows", t -> t.contains("审批状态") && t.contains("李四，请年假") && t.get(t.indexOf("请假时长") + 1).equals("2.0天"));
		assertFalse(Screens.texts(own).contains("通过"));
		// nor another leader (王总, above the approver), who may still open it
		Activity other = openNewest("boss", "请假", "待审批");
		Screens.waitUntil("the detail rows", T, () -> Screens.texts(other).contains("审批状态"));
		assertFalse(Screens.texts(other).contains("通过"));
	}

	@Test
	public void customFormCannotBeSubmittedWithoutItsContent() {
		Activity list = openTile(Screens.loginToMain("lisi"), "审批");
		choose(list, "发起申请", "用章申请");
		FillActivity f = Screens.openNext("the form", T);
		if (!Screens.texts(f).contains("张三")) choose(f, "添加审批人", "张三");
		Screens.waitUntil("checked", T, () -> !Screens.enabled(f, "提交"));
		Screens.typeInRow(f, "申请内容", "合同盖章");
		Screens.waitUntil("submit enabled", T, () -> Screens.enabled(f, "提交"));
	}

	/** The duration that the form works out shows in the approver's list and detail as the form showed it. Sent to 王总 and then 张三: 王总
	 * passes it on with a remark (the pass dialog's 确定), and 张三, the last, hands it to a next approver he chooses (王五). */
	@Test
	public void overtimeIsApproved() {
		long day = uniqueDay() + 14 * 3600 + 1800;
		apply("加班", "申请加班", f -> {
			// the time picker's pick: 18:30 to 23:00 (picked again while the form's fields load); the form works out the duration (required)
			see(f, "the duration", t -> {
				if (t.contains("4小时30分钟")) return true;
				f.setDataContextFromChoose("overtime", new DataContext("", "").setStartAndEndTime(day, day + 3600 * 4 + 1800));
				return false;
			});
			choose(f, addApprover(f), "王总");
		});
		Activity first = openNewest(Screens.tapAndOpen(Screens.loginToMain("boss"), "加班", T), "李四", "待审批");
		see(first, "pass button", t -> t.contains("通过"));
		StartTest.clickText(first, "通过");
		Dialog d = Screens.latestDialog();
		((EditText) d.findViewById(R.id.approval_dialog_pass_etSuggestion)).setText("请张三定");
		Screens.tap(d, "确定");
		see(first, "passed on", t -> t.contains("您  已同意") && t.contains("请张三定") && t.contains("等待  张三  审批") && !t.contains("通过"));
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "加班", T);
		Activity detail = openNewest(list, "李四", "待审批");
		List<String> t = Screens.texts(list);
		org.junit.Assert.assertTrue(t.toString(), t.get(t.indexOf("李四") + 1).endsWith("4小时30分钟"));
		java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = at.format(new java.util.Date(day * 1000)) + "~" + at.format(new java.util.Date((day + 3600 * 4 + 1800) * 1000));
		see(detail, "the duration, and the time from its start to its end", x -> x.contains("4小时30分钟") && x.contains("通过") && x.get(x.indexOf("加班时间") + 1).equals(time));
		StartTest.clickText(detail, "通过");
		Dialog next = Screens.latestDialog();
		Screens.tap(next, "选择下一位审批人");
		choosePerson(detail, "市场部", "王五");
		Screens.tap(next, "确定");
		see(detail, "handed on", x -> x.contains("等待  王五  审批") && !x.contains("通过"));
		// opened again, 张三 (who chose 王五) may change him there (修改: the next-step dialog): 王总 waits instead
		Activity again = openNewest(Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "加班", T), "李四", "我已通过");
		see(again, "修改", x -> x.contains("修改"));
		StartTest.clickText(again, "修改");
		Dialog change = Screens.latestDialog();
		Screens.tap(change, "王五");
		choosePerson(again, "销售部", "王总");
		Screens.tap(change, "确定");
		see(again, "changed", x -> x.contains("等待  王总  审批"));
		see(openNewest(Screens.tapAndOpen(Screens.loginToMain("boss"), "加班", T), "李四", "待审批"), "his to pass again", x -> x.contains("等待  您  审批") && x.contains("通过"));
	}

	/** In the people picker that the screen opened: the department, then the person in it; the pick goes back to the screen. */
	static void choosePerson(Activity screen, String dept, String name) {
		Activity org = Screens.openNext("the people to choose from", T);
		see(org, "the departments", x -> x.contains(dept));
		Screens.tapShown(org, dept);
		see(org, "its people", x -> x.contains(name));
		StartTest.clickText(org, name);
		Screens.waitUntil("chosen", T, org::isFinishing);
		Screens.returnResult(screen, org);
	}

	/** Opens the workbench tile that shows the text (the last view showing it: the section above is named alike). */
	static Activity openTile(Activity main, String tile) {
		List<android.view.View> hits = new java.util.ArrayList<>();
		Screens.waitUntil("the tile " + tile, T, () -> {
			Screens.layout(main.getWindow().getDecorView(), 720, 8000); // the workbench list makes rows only for what fits
			hits.clear();
			collect(main.getWindow().getDecorView(), tile, hits);
			return hits.size() > 1;
		});
		android.view.View v = hits.get(hits.size() - 1);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent();
		if (v.hasOnClickListeners()) v.performClick();
		else {
			android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) v.getParent();
			int pos = grid.getPositionForView(v);
			grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
		}
		try {
			return Screens.openNext(tile, T);
		} catch (AssertionError e) {
			StringBuilder sb = new StringBuilder();
			for (android.view.View x = hits.get(hits.size() - 1); x != null; x = x.getParent() instanceof android.view.View ? (android.view.View) x.getParent() : null)
				sb.append(x.getClass().getSimpleName()).append(x.hasOnClickListeners() ? "*" : "").append(' ');
			android.app.Dialog d = Screens.latestDialog();
			throw new AssertionError(e.getMessage() + " hits " + hits.size() + " path " + sb + " dialog " + (d == null ? null : d.isShowing() + " " + Screens.texts(d.getWindow().getDecorView())));
		}
	}

	static void collect(android.view.View v, String text, List<android.view.View> out) {
		if (v.getVisibility() != android.view.View.VISIBLE) return;
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) out.add(v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), text, out);
	}

	/** The applicant opens the custom approvals (tile 审批), picks the template 物品申领, writes the content and sends it to the approver. */
	public static void applyCustom(String account, String content, String approver) {
		applyCustom(account, content, approver, f -> { });
	}

	/** As above, with what {@code more} fills in besides. */
	static void applyCustom(String account, String content, String approver, Consumer<FillActivity> more) {
		Activity main = Screens.loginToMain(account);
		scrollTo(main, "审批");
		Activity list = openTile(main, "审批");
		choose(list, "发起申请", "物品申领");
		FillActivity f = Screens.openNext("the form", T);
		see(f, "the template's rows", t -> t.contains("申请内容")); // typed once its row shows
		Screens.typeInRow(f, "申请内容", content);
		more.accept(f);
		if (!Screens.texts(f).contains(approver)) choose(f, "添加审批人", approver);
		submit(f);
	}

	@Test
	public void customFormFromATemplateIsApproved() {
		applyCustom("lisi", "笔记本两本", "张三");
		Activity detail = openNewest(openTile(Screens.loginToMain("zhangsan"), "审批"), "李四-物品申领", "待审批");
		see(detail, "the detail rows", t -> t.contains("审批状态"));
		pass(detail);
	}

	/** The client picked on a custom form shows in its detail; refused, its 修改 opens with the client, and with no goods where none was picked. */
	@Test
	public void customFormReopensWithItsClientAfterARefusal() {
		applyCustom("lisi", "文件夹三个", "张三", f -> choose(f, "客户", "李四便利店"));
		Activity detail = openNewest(openTile(Screens.loginToMain("zhangsan"), "审批"), "李四-物品申领", "待审批");
		see(detail, "the client picked", t -> t.contains("李四便利店"));
		reject(detail, "写明数量");
		Activity refused = openNewest(openTile(Screens.loginToMain("lisi"), "审批"), "李四-物品申领", "已拒绝");
		see(refused, "修改", t -> t.contains("修改"));
		FillActivity f = Screens.tapAndOpen(refused, "修改", T);
		see(f, "the form with its client and no goods", t -> t.contains("李四便利店") && t.contains("商品") && !t.contains("null"));
	}

	/** The form's first detail group: its type picked from the list, its amount typed. */
	static void detailGroup(FillActivity f, String typeRow, String type, String amount) {
		assertFalse(Screens.texts(f).contains("添加approval_id")); // the approver row is named as an approver
		choose(f, typeRow, type);
		String cost = f.getFillItemIds().stream().filter(id -> id.endsWith("cost") && !id.startsWith("cost")).findFirst().get();
		f.setDataContextFromChoose(cost, new DataContext(amount, amount));
		see(f, "the total", t -> t.contains(amount));
	}

	/** The approver's list: the newest application's row shows its types and the day applied; its detail the type and the amount, and a 客户 row only with the client picked (李四便利店). */
	static Activity openDetailed(String tile, String row, String type, String amount) {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), tile, T);
		Activity detail = openNewest(list, "李四", "待审批");
		String day = new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date());
		List<String> t = Screens.texts(list);
		org.junit.Assert.assertEquals(t.toString(), row + day + "~" + day, t.get(t.indexOf("李四") - 2));
		see(detail, "the detail", d -> d.contains("审批状态") && d.contains(type) && d.contains(amount) && d.contains("客户") == d.contains("李四便利店")); // sent without a client: no 客户 row
		return detail;
	}

	@Test
	public void feeApplicationIsApproved() {
		apply("费用申请", "申请费用", f -> detailGroup(f, "费用类型", "招待费", "320"));
		pass(openDetailed("费用申请", "招待费  ", "招待费", "320.00"));
	}

	/** 李四's fee application with two lines of one type (办公费 215.60 and 87.25): 张三's list row names the type once. */
	@Test
	public void feeRowNamesATypeOnce() {
		Screens.loginToMain("lisi");
		com.garbenor.waiqing.shell.WebJobsTest.post("/approve/cost/adds", "user=103&approval_id=102&data=" + android.net.Uri.encode("[{\"type_id\":\"3\",\"cost\":\"215.6\"},{\"type_id\":\"3\",\"cost\":\"87.25\"}]"));
		openDetailed("费用申请", "办公费  ", "办公费", "87.25");
	}

	@Test
	public void reimbursementIsRejected() {
		apply("报销", "申请报销", f -> { detailGroup(f, "报销类型", "餐费", "86.5"); choose(f, "客户", "李四便利店"); });
		Activity detail = openDetailed("报销", "餐费,  ", "餐费", "86.50");
		see(detail, "the client picked", t -> t.contains("李四便利店"));
		reject(detail, "没有发票");
		// refused, 修改 (with its client) sends it again with its line changed (another type and amount): in 李四's list it waits anew, no longer refused; 张三's row and detail read its new type and total
		Activity main = Screens.loginToMain("lisi");
		scrollTo(main, "报销");
		Activity mine = Screens.tapAndOpen(main, "报销", T);
		Activity refused = openNewest(mine, "李四", "已拒绝");
		long before = Collections.frequency(Screens.texts(mine), "已拒绝");
		see(refused, "修改", t -> t.contains("修改"));
		FillActivity f = Screens.tapAndOpen(refused, "修改", T);
		see(f, "the form with its client", t -> t.contains("李四便利店"));
		detailGroup(f, "报销类型", "交通费", "47.3");
		submit(f);
		see(mine, "it waiting, one refused fewer", t -> t.get(t.indexOf("李四") + 1).equals("待审批") && Collections.frequency(t, "已拒绝") == before - 1);
		see(openDetailed("报销", "交通费,  ", "交通费", "47.30"), "its total (合计金额)", t -> t.contains("¥47.30"));
	}

	/** The time-off balance in minutes that the form's tip shows (the whole balance's hours and minutes), or null while it shows none. */
	static Long balance(Activity f) {
		String format = f.getString(R.string.attendance_format_rest_one);
		java.util.regex.Matcher places = java.util.regex.Pattern.compile("%(\\d)\\$[sd]").matcher(format);
		StringBuilder re = new StringBuilder();
		List<Integer> order = new java.util.ArrayList<>();
		int at = 0;
		for (; places.find(); at = places.end()) {
			re.append(java.util.regex.Pattern.quote(format.substring(at, places.start()))).append("(-?\\d+)");
			order.add(Integer.parseInt(places.group(1)));
		}
		java.util.regex.Pattern tip = java.util.regex.Pattern.compile(re + java.util.regex.Pattern.quote(format.substring(at)));
		for (String t : Screens.texts(f)) {
			java.util.regex.Matcher m = tip.matcher(t);
			if (m.matches()) return Long.parseLong(m.group(order.indexOf(1) + 1)) * 60 + Long.parseLong(m.group(order.indexOf(2) + 1));
		}
		return null;
	}

	/** The time-off form: once it shows the balance that the server answers, the date picker's pick (a morning and the morning the days
	 * later); the form works out the days. Returns the balance. */
	static long rest(FillActivity f, int days) {
		Long[] b = new Long[1];
		see(f, "the balance", t -> (b[0] = balance(f)) != null && !com.garbenor.core.AndroidEventManager.getInstance().isEventRunning("/vacation/manage/userInfo"));
		Screens.waitUntil("the last answer shown", T, () -> true);
		long day = uniqueDay() - 4 * 3600;
		DataContext dc = new DataContext("", "").setStartAndEndTime(day, day + days * 86400L + 3600 * 12);
		dc.setValue("start_type", "1");
		dc.setValue("end_type", "1");
		f.setDataContextFromChoose("start_time", dc);
		see(f, "the days", t -> t.stream().anyMatch(x -> x.startsWith(days + ".5天")));
		return b[0];
	}

	/** lisi's balance (the overtime passed less the time off asked) drops by the half day (4 of the day's 8 hours) she asks, which the approver's detail reads from start to end; time off
	 * beyond the balance is refused. */
	@Test
	public void timeOffInLieuIsApproved() {
		long[] before = new long[1];
		apply("调休", "申请调休", f -> before[0] = rest(f, 0));
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "调休", T);
		see(list, "李四's time off", t -> t.contains("李四") && t.contains("待审批"));
		Activity detail = Screens.tapAndOpen(list, "李四", T);
		see(detail, "the detail, its time from start to end", t -> t.contains("0.5天") && t.stream().anyMatch(x -> x.matches("\\d{4}-\\d\\d-\\d\\d上午~\\d{4}-\\d\\d-\\d\\d上午")));
		pass(detail);
		Activity main = Screens.loginToMain("lisi");
		scrollTo(main, "调休");
		FillActivity f = Screens.tapAndOpen(Screens.tapAndOpen(main, "调休", T), "申请调休", T);
		org.junit.Assert.assertEquals(before[0] - 4 * 60, rest(f, 300));
		see(f, "the balance used up", t -> t.contains(f.getString(R.string.attendance_format_rest_three)));
		if (!Screens.texts(f).contains("张三")) choose(f, addApprover(f), "张三"); // the approver (a must field), unless it comes preset
		Screens.tapEnabled(f, "提交");
		Screens.tap(Screens.latestDialog(), "提交");
		see(f, "refused", t -> f.getString(R.string.attendance_format_rest_three).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && !f.isFinishing());
	}
}
