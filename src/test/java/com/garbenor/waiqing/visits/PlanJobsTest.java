package com.garbenor.waiqing.visits;

import static com.garbenor.waiqing.visits.VisitJobsTest.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.template.TempletListActivity;
import com.garbenor.waiqing.shell.WebJobsTest;
import com.garbenor.waiqing.ui.a.plan.PlanClient;
import com.garbenor.waiqing.ui.a.plan.PlanMapActivityPlugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Visit plans and routes (function 8), and the visits' plan remark and reminder, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanJobsTest {

	/** The plan tab's add button: a plan for today with a client; the plan list shows the client to visit. */
	@Test
	public void addPlanForTodayAndSeeItsClient() {
		Activity home = planToday();
		assertTrue(Screens.texts(home).contains("未拜访(1)"));
		assertTrue(((ActivityGroup) home).getCurrentActivity().findViewById(com.garbenor.waiqing.R.id.ivFinishNum).getHeight() > 20); // the day's ring of visited to planned is drawn, not 1 px high
		// the first-use tip, the page's last view, is a dim cover over the calendar: its day numbers read through it
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		ViewGroup page = plans.findViewById(android.R.id.content);
		int cover = ((android.graphics.drawable.ColorDrawable) page.getChildAt(page.getChildCount() - 1).getBackground()).getColor(), black = plans.getColor(com.garbenor.waiqing.R.color.normal_black);
		List<TextView> days = new ArrayList<>();
		collectDays(page, days);
		assertTrue(days.stream().anyMatch(d -> d.getCurrentTextColor() == black));
		assertTrue(Screens.contrast(ColorUtils.compositeColors(cover, black), ColorUtils.compositeColors(cover, android.graphics.Color.WHITE)) >= 4.5);
	}

	/** The plan calendar's week row swiped a week on and a day of its month tapped: two more swipes show the week two weeks after the tapped day's. */
	@Test
	public void calendarSwipesWeekByWeekAfterADayIsTapped() {
		Activity home = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("添加计划"));
		ViewPager pager = ((ActivityGroup) home).getCurrentActivity().findViewById(com.garbenor.waiqing.R.id.mv);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 7); // the next week's page shows this day's week
		int month = day.get(Calendar.MONTH);
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // its Monday
		int cell = 0;
		for (; day.get(Calendar.MONTH) != month; cell++) day.add(Calendar.DAY_OF_MONTH, 1); // the Monday, or the month's first day
		swipe(pager, home);
		Screens.tapView((View) shownWeek(pager, home).get(cell).getParent(), "day " + day.get(Calendar.DAY_OF_MONTH));
		swipe(pager, home);
		swipe(pager, home);
		List<String> expected = new ArrayList<>();
		for (day.add(Calendar.DAY_OF_MONTH, 14 - cell); expected.size() < 7; day.add(Calendar.DAY_OF_MONTH, 1)) expected.add(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		assertEquals(expected, shownWeek(pager, home).stream().map(t -> t.getText().toString()).collect(java.util.stream.Collectors.toList()));
	}

	private static void swipe(ViewPager pager, Activity home) {
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Screens.texts(home);
	}

	/** The day numbers that the calendar's current page shows: a collapsed page's other weeks are slid out of sight. */
	private static List<TextView> shownWeek(ViewPager pager, Activity home) {
		Screens.texts(home);
		List<TextView> days = new ArrayList<>(), shown = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == pager.getCurrentItem()) collectDays(pager.getChildAt(i), days);
		}
		int[] at = new int[2], top = new int[2];
		pager.getLocationInWindow(top);
		for (TextView d : days) {
			d.getLocationInWindow(at);
			if (at[1] >= top[1] && at[1] < top[1] + pager.getHeight()) shown.add(d);
		}
		return shown;
	}

	/** The plan form's first-use guide, shown once a client is chosen, is a dim cover that the form shows through (its client clear); its 我知道了 reads on it and closes it. */
	@Test
	public void planFormGuideIsClosedByItsOk() {
		Activity home = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("添加计划"));
		Activity add = Screens.tapAndOpen(((ActivityGroup) home).getCurrentActivity(), "添加计划", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		chooseClient(add, CLIENT);
		String ok = add.getString(com.garbenor.waiqing.R.string.tip_ok);
		Screens.waitUntil("the guide", 5000, () -> Screens.texts(add).contains(ok));
		int cover = add.getColor(com.garbenor.waiqing.R.color.tip_bg), words = ((TextView) Screens.shownText(add.getWindow().getDecorView(), ok)).getCurrentTextColor();
		assertTrue(cover >>> 24 < 0xff && Screens.contrast(words, ColorUtils.compositeColors(cover, android.graphics.Color.WHITE)) >= 4.5);
		Screens.tapShown(add, ok);
		assertFalse(Screens.texts(add).contains(ok));
		assertTrue(Screens.texts(add).containsAll(List.of(CLIENT, "保存")));
	}

	/** A plan's client gets a remark (saved on the server: the screen closes only then) and a reminder time from the buttons of its row; the reminder cleared stays cleared. */
	@Test
	public void planClientGetsRemarkAndReminder() {
		Activity home = planToday();
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		swipeOpen(plans, CLIENT, "填写备注");
		Activity remark = Screens.tapAndOpen(plans, "填写备注", 20000);
		String text = "带样品" + System.nanoTime() % 100000;
		VisitJobsTest.edit(remark.getWindow().getDecorView()).setText(text);
		StartTest.clickText(remark, "确定");
		Screens.waitUntil("remark saved", 20000, remark::isFinishing);
		Screens.returnResult(plans, remark);
		Screens.waitUntil("the remark in the plan's row", 5000, () -> Screens.texts(plans).contains("备注: " + text));
		swipeOpen(plans, CLIENT, "提醒");
		Activity remind = Screens.tapAndOpen(plans, "提醒", 20000);
		tapTomorrow(remind);
		StartTest.clickText(remind, "完成");
		Screens.waitUntil("reminder chosen", 5000, remind::isFinishing);
		assertTrue(shadowOf(remind).getResultIntent().getLongExtra("result", 0) > System.currentTimeMillis());
		Screens.returnResult(plans, remind);
		// set, the reminder opens again with 清除提醒, which takes it off
		swipeOpen(plans, CLIENT, "提醒");
		Activity again = Screens.tapAndOpen(plans, "提醒", 20000);
		Screens.tapView(Screens.shownText(again.getWindow().getDecorView(), "清除提醒"), "清除提醒");
		assertTrue(again.isFinishing() && shadowOf(again).getResultIntent().getBooleanExtra("clear", false));
		Screens.returnResult(plans, again);
		// cleared on the server too: the plan opened anew offers no reminder to clear
		Activity home2 = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("the plan's client", 20000, () -> Screens.texts(home2).contains(CLIENT));
		swipeOpen(((ActivityGroup) home2).getCurrentActivity(), CLIENT, "提醒");
		Activity reopened = Screens.tapAndOpen(((ActivityGroup) home2).getCurrentActivity(), "提醒", 20000);
		assertFalse(Screens.texts(reopened).contains("清除提醒"));
	}

	/** The plan form's client picker: its sort tab reads whole; 全选 picks the clients listed, 取消全选 none; 筛选 opens the clients' filter; its map icon
	 * shows the clients on the map (its icon then the list's), the list icon the list again; its back arrow leaves it. */
	@Test
	public void clientPickerSwitchesToTheMapAndBack() {
		Activity home = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("添加计划"));
		Activity add = Screens.tapAndOpen(((ActivityGroup) home).getCurrentActivity(), "添加计划", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		Activity pick = picker(add, CLIENT);
		TextView sort = (TextView) Screens.shownText(pick.getWindow().getDecorView(), "综合排序");
		assertEquals("综合排序 reads whole", 0, sort.getLayout().getEllipsisCount(0));
		Screens.tapShown(pick, "全选");
		Screens.waitUntil("all picked", 20000, () -> !Screens.texts(pick).contains("确定(0)"));
		Screens.tapShown(pick, "取消全选");
		assertTrue(Screens.texts(pick).contains("确定(0)"));
		Screens.tapShown(pick, "筛选");
		assertEquals(com.garbenor.waiqing.activity.fun.Find2Activity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		View mode = pick.findViewById(com.garbenor.waiqing.R.id.selectMode), map = pick.findViewById(com.garbenor.waiqing.R.id.mapcontent);
		Screens.tapView(mode, "the map icon");
		assertEquals(View.VISIBLE, map.getVisibility());
		Screens.show(28, pick);
		Screens.tapView(mode, "the list icon");
		assertEquals(View.GONE, map.getVisibility());
		Screens.tapView(pick.findViewById(com.garbenor.waiqing.R.id.btnCancel), "the back arrow");
		assertTrue(pick.isFinishing());
	}

	/** A route's row swiped open shows 删除, which, confirmed, deletes the route from the route management. */
	@Test
	public void routeDeletedFromItsSwipedRow() {
		Activity routes = Screens.tapAndOpen(inspectionPlans(), "线路管理", 20000);
		String name = newRoute(routes, "李四", CLIENT);
		swipeOpen(routes, name, "删除");
		Screens.show(29, routes);
		Screens.tapInRow(routes, name, com.garbenor.waiqing.R.id.tvDelete, "删除");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("the route gone", 20000, () -> !Screens.texts(routes).contains(name));
	}

	/** 编辑 opens the day's plan in the same form: the client gets a remark there, and once saved the plan list shows it, with the reminder set before on its row. */
	@Test
	public void editThePlanAndSeeTheChange() {
		Activity home = planToday();
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		swipeOpen(plans, CLIENT, "提醒"); // a reminder for tomorrow on its row, kept through the edit
		Activity remind = Screens.tapAndOpen(plans, "提醒", 20000);
		tapTomorrow(remind);
		StartTest.clickText(remind, "完成");
		Screens.returnResult(plans, remind);
		String day = new java.text.SimpleDateFormat("MM-dd").format(System.currentTimeMillis() + 86400000L);
		Screens.waitUntil("the reminder on the row", 20000, () -> Screens.texts(plans).contains(day));
		Activity edit = Screens.tapAndOpen(plans, "编辑", 20000);
		try { Screens.waitUntil("the plan's client in the form", 20000, () -> Screens.texts(edit).containsAll(List.of("编辑计划", CLIENT))); } finally { Screens.show(24, edit); }
		Activity remark = Screens.tapAndOpen(edit, CLIENT, 20000);
		String text = "改计划" + System.nanoTime() % 100000;
		VisitJobsTest.edit(remark.getWindow().getDecorView()).setText(text);
		StartTest.clickText(remark, "确定");
		Screens.waitUntil("remark given", 20000, remark::isFinishing);
		Screens.returnResult(edit, remark);
		StartTest.clickText(edit, "保存");
		Screens.waitUntil("saved", 20000, edit::isFinishing);
		try { Screens.waitUntil("the change in the plan list, the reminder kept", 20000, () -> Screens.texts(home).containsAll(List.of("备注: " + text, day))); } finally { Screens.show(25, home); }
		// in the form the client's row has a star to mark it important and a mark that takes it off the plan
		Activity again = Screens.tapAndOpen(plans, "编辑", 20000);
		Screens.waitUntil("the plan's client in the form", 20000, () -> Screens.texts(again).contains(CLIENT));
		Screens.tapInRow(again, CLIENT, com.garbenor.waiqing.R.id.ivImportant, "the star");
		assertTrue(Screens.inRow(again, CLIENT, com.garbenor.waiqing.R.id.ivImportant).isSelected());
		Screens.tapInRow(again, CLIENT, com.garbenor.waiqing.R.id.ivDel, "the remove mark");
		assertFalse(Screens.texts(again).contains(CLIENT));
	}

	/** Tapping the planned client opens the visit form for it; once sent, the plan counts the client visited, and tapping it then lists the client's visits.
	 * A second plan for the day is refused (10001) and the form offers to merge it: merged, the day's plan keeps its visited client. */
	@Test
	public void visitFromThePlanMarksTheClientVisited() {
		Activity home = planToday();
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		Activity fill = Screens.tapAndOpen(plans, CLIENT, 20000);
		Screens.waitUntil("visit form", 20000, () -> Screens.texts(fill).contains("拜访内容"));
		String summary = "计划拜访" + System.nanoTime() % 100000;
		VisitJobsTest.typeInRow(fill, "拜访内容", summary);
		Screens.show(21, fill);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("sent", 20000, fill::isFinishing);
		try { Screens.waitUntil("the client visited", 20000, () -> Screens.texts(home).contains("已拜访(1)")); } finally { Screens.show(22, home); }
		Activity records = Screens.tapAndOpen(plans, CLIENT, 20000);
		try { Screens.waitUntil("the client's visits", 20000, () -> Screens.texts(records).contains("拜访内容:" + summary)); } finally { Screens.show(23, records); }
		assertTrue("the merge offered", addPlan(plans, CLIENT));
		Screens.waitUntil("the day's one plan, its client visited", 20000, () -> Screens.texts(home).contains("已拜访(1)") && !Screens.texts(home).contains("未拜访(1)"));
	}

	/** A leader's plan tab (zhangsan: 销售部, then 李四) lists his people with their week's plans (李四's count; 张三 has none: his row's
	 * 添加计划 opens the plan form for him) and opens his subordinate's plan for today (/visitplan/list with 李四's uid); 返回上一级 closes it. */
	@Test
	public void leaderOpensASubordinatesPlan() {
		planToday();
		Activity home = VisitJobsTest.openHome("zhangsan");
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(home).contains("销售部"));
		StartTest.clickText(home, "销售部");
		Screens.waitUntil("the staff", 20000, () -> Screens.texts(home).contains("李四"));
		assertTrue(Screens.texts(home).toString(), Screens.texts(home).stream().anyMatch(t -> t.matches("计划[1-9]\\d*个，已拜访\\d+个")));
		Screens.tapInRow(home, "张三", com.garbenor.waiqing.R.id.viewAdd, "添加计划");
		Activity add = Screens.openNext("the plan form", 20000);
		Screens.waitUntil("the plan form for him", 20000, () -> Screens.texts(add).containsAll(List.of("添加计划", "拜访人", "张三")));
		add.finish();
		StartTest.clickText(home, "李四");
		Screens.waitUntil("his plan's client", 20000, () -> Screens.texts(home).contains(CLIENT));
		Screens.tapShown(home, "返回上一级"); // his plan closes: the departments come back as the left column beside the staff
		assertTrue(Screens.texts(home).toString(), Screens.texts(home).containsAll(List.of("销售部", "李四")));
	}

	/** The plan tab's title search: part of the planned client's name finds it with its planner (/visitplan/search). */
	@Test
	public void titleSearchFindsThePlannedClient() {
		Activity home = planToday();
		ReflectionHelpers.<View>getField(home, "mViewTitleRight").performClick();
		Activity search = Screens.openNext("plan search", 20000);
		((android.widget.EditText) search.findViewById(com.garbenor.waiqing.R.id.etSearch)).setText(CLIENT.substring(2));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the search runs once typing pauses
		Screens.waitUntil("the planned client and its planner", 20000, () -> Screens.texts(search).containsAll(List.of(CLIENT, "李四")));
	}

	/** The route button opens the day's plan on a map: a marker for its client. */
	@Test
	public void routeMapOfTheDaysPlan() {
		Activity home = planToday();
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		Activity route = Screens.tapAndOpen(plans, "线路", 20000);
		PlanMapActivityPlugin map = ((BaseActivity) route).getPlugins(PlanMapActivityPlugin.class).get(0);
		Screens.waitUntil("the client's marker on the map", 20000, () -> !((Map<?, ?>) ReflectionHelpers.getField(map, "mMapIdToMarker")).isEmpty());
		Screens.show(10, route);
	}

	/** Patrol routes: the store-inspection plan's route button opens the route management, which loads the routes and opens the new-route form; the saved route (with a client) opens on its
	 * detail. Its row's 添加计划 (its executor 李四 is zhangsan's) puts it on a weekday (tomorrow's, checked in white on blue): tomorrow's plan of 李四 holds its client, and the route's
	 * days, opened again, show that weekday checked. */
	@Test
	public void patrolRouteManagementFromTheInspectionPlan() {
		Activity routes = Screens.tapAndOpen(inspectionPlans(), "线路管理", 20000);
		String name = newRoute(routes, "李四", CLIENT);
		// its detail (/Patrol/RouteInfo with route_id): the name and the route's client
		Activity detail = Screens.tapAndOpen(routes, name, 20000);
		Screens.waitUntil("the route's detail", 20000, () -> Screens.texts(detail).containsAll(List.of(name, CLIENT)));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String weekday = new java.text.DateFormatSymbols().getShortWeekdays()[tomorrow.get(Calendar.DAY_OF_WEEK)];
		Screens.tapInRow(routes, name, com.garbenor.waiqing.R.id.viewAdd, "添加计划");
		Activity days = Screens.openNext("the route's days", 20000);
		Screens.waitUntil("the route's days", 20000, () -> Screens.texts(days).containsAll(List.of("选择日期", name, weekday)) && Screens.shownText(days.getWindow().getDecorView(), name).getHeight() > 1);
		StartTest.clickText(days, weekday);
		TextView checked = (TextView) Screens.shownText(days.getWindow().getDecorView(), weekday);
		assertTrue(checked.isSelected() && Screens.contrast(checked) >= 4.5);
		Screens.show(26, days);
		StartTest.clickText(days, "确定");
		Screens.waitUntil("put on the days (/Patrol/AddToPlan)", 20000, days::isFinishing);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		long day = tomorrow.getTimeInMillis() / 1000;
		assertTrue(WebJobsTest.post("/Patrol/PlanList", "user=102&uid=103&start_time=" + day + "&end_time=" + (day + 86399)).contains(CLIENT));
		Screens.tapInRow(routes, name, com.garbenor.waiqing.R.id.viewAdd, "添加计划");
		Activity again = Screens.openNext("the route's days again", 20000);
		Screens.waitUntil("the weekday kept", 20000, () -> Screens.texts(again).contains(weekday) && Screens.shownText(again.getWindow().getDecorView(), weekday).isSelected());
	}

	/** 插入线路 on zhangsan's inspection plan form: the route's check box chooses it and 确定 puts it on the form, where its words open its detail and 移除 takes it off;
	 * inserted again beside a client picked, the plan saved holds the route's client too. */
	@Test
	public void routeInsertedIntoAnInspectionPlan() {
		Activity plans = inspectionPlans();
		Activity routes = Screens.tapAndOpen(plans, "线路管理", 20000);
		String store = "线路店" + System.nanoTime() % 100000; // in no plan but the route's
		WebJobsTest.post("/client/clientele/add", "user=102&lat=30.2742&lng=120.1552&name=" + java.net.URLEncoder.encode(store, java.nio.charset.StandardCharsets.UTF_8));
		String name = newRoute(routes, "张三", store);
		routes.finish();
		Activity form = Screens.tapAndOpen(plans, "添加计划", 20000);
		Screens.waitUntil("the plan form", 20000, () -> Screens.texts(form).contains("插入线路"));
		choosePerson(form, "执行人", "张三");
		insertRoute(form, name);
		Activity detail = Screens.tapAndOpen(form, name, 20000);
		Screens.waitUntil("the route's detail", 20000, () -> Screens.texts(detail).containsAll(List.of(name, store)));
		StartTest.clickText(form, "移除");
		Screens.waitUntil("taken off the form", 20000, () -> !Screens.texts(form).contains(name));
		insertRoute(form, name);
		chooseClient(form, CLIENT);
		save(form);
		for (String t : List.of("销售部", "张三")) {
			Screens.waitUntil(t, 20000, () -> Screens.texts(plans).contains(t));
			StartTest.clickText(plans, t);
		}
		Screens.waitUntil("his plan with the route's client", 20000, () -> Screens.texts(plans).containsAll(List.of(CLIENT, store)));
	}

	/** 插入线路 on a plan form: the route's check box chooses it and 确定 puts it on the form. */
	static void insertRoute(Activity form, String name) {
		Activity choose = Screens.tapAndOpen(form, "插入线路", 20000);
		Screens.waitUntil("his routes", 20000, () -> Screens.texts(choose).contains(name));
		Screens.tapInRow(choose, name, com.garbenor.waiqing.R.id.ivSelect, "the route's check box");
		StartTest.clickText(choose, "确定");
		Screens.returnResult(form, choose);
		try { Screens.waitUntil("the route on the form", 20000, () -> Screens.texts(form).containsAll(List.of(name, "移除"))); } finally { Screens.show(27, form); }
	}

	/** zhangsan's store-inspection plan tab. */
	static Activity inspectionPlans() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		Activity tab = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "巡店", 20000);
		Screens.waitUntil("inspection plan", 20000, () -> Screens.texts(tab).contains("线路管理"));
		return ((ActivityGroup) tab).getCurrentActivity();
	}

	/** On the route management: 添加线路, a route for the person (in 销售部) holding the client, saved; the list shows it. Returns its name. */
	static String newRoute(Activity routes, String person, String client) {
		Screens.waitUntil("routes", 20000, () -> Screens.texts(routes).contains("添加线路"));
		Activity add = Screens.tapAndOpen(routes, "添加线路", 20000);
		Screens.waitUntil("route form", 20000, () -> Screens.texts(add).containsAll(List.of("线路名称", "添加客户")));
		String name = "线路" + System.nanoTime() % 100000;
		Screens.typeInRow(add, "线路名称", name);
		choosePerson(add, "执行人", "销售部", person);
		chooseClient(add, client);
		Screens.show(20, add);
		StartTest.clickText(add, "保存");
		Screens.waitUntil("saved", 20000, add::isFinishing);
		Screens.waitUntil("the route in the list", 20000, () -> Screens.texts(routes).contains(name));
		return name;
	}

	/** On a leader's plan or route form: the person row (拜访人, 执行人) opens the people picker, where the taps (the person, or his
	 * department first) choose him; the form shows him. */
	public static void choosePerson(Activity form, String row, String... taps) {
		Activity pick = Screens.tapAndOpen(form, row, 20000);
		for (String t : taps) {
			Screens.waitUntil(t, 20000, () -> Screens.texts(pick).contains(t));
			StartTest.clickText(pick, t);
		}
		Screens.waitUntil("chosen", 20000, pick::isFinishing);
		Screens.returnResult(form, pick);
		Screens.waitUntil("the person on the form", 20000, () -> Screens.texts(form).contains(taps[taps.length - 1]));
	}

	/** On a plan form: 添加客户 (after the template step of the clients; the farmers have none) picks the client. */
	public static void chooseClient(Activity form, String client) {
		Activity pick = picker(form, client);
		StartTest.clickText(pick, client);
		StartTest.clickText(pick, Screens.texts(pick).stream().filter(t -> t.startsWith("确定(")).findFirst().get()); // 确定(n): with the plan's clients picked already
		Screens.returnResult(form, pick);
	}

	/** On a plan form: 添加客户 (after the template step) opens the client picker, once it lists the client. */
	static Activity picker(Activity form, String client) {
		Activity next = Screens.tapAndOpen(form, "添加客户", 20000);
		if (next instanceof TempletListActivity) {
			Screens.waitUntil("template chosen", 20000, next::isFinishing);
			Screens.returnResult(form, next);
		}
		Activity pick = next instanceof TempletListActivity ? Screens.openNext("client picker", 20000) : next;
		Screens.waitUntil("clients", 20000, () -> Screens.texts(pick).contains(client));
		return pick;
	}

	/** Farmer visit plans (51): the picker offers the farmers (47) and the plan holds the one picked. A plan whose farmer is gone by its saving
	 * is refused (客户不存在) and leaves no plan behind: the next one for the day is saved without a merge. */
	@Test
	public void farmerPlanHoldsAFarmerAndARefusedOneIsNotKept() {
		Activity home = VisitJobsTest.openHome("boss", "养殖户拜访");
		for (String t : List.of("销售部", "王总")) { // his own plans
			Screens.waitUntil(t, 20000, () -> Screens.texts(home).contains(t));
			StartTest.clickText(home, t);
		}
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		addPlan(plans, "王家养殖场");
		deletePlan(plans);
		String name = "养殖场" + System.nanoTime() % 100000;
		String id = WebJobsTest.post("/farmer/clientele/add", "user=101&name=" + java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8)).replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
		Activity add = Screens.tapAndOpen(plans, "添加计划", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		chooseClient(add, name);
		WebJobsTest.post("/farmer/clientele/del", "user=101&id=" + id);
		StartTest.clickText(add, "保存");
		try { Screens.waitUntil("refused", 20000, () -> "客户不存在".equals(ShadowToast.getTextOfLatestToast())); } finally { Screens.show(6, add); }
		add.finish();
		assertFalse("no plan left to merge with", addPlan(plans, "王家养殖场"));
		try { Screens.waitUntil("the plan's farmer", 20000, () -> planClientIds(plans).size() == 1 && Screens.texts(home).contains("王家养殖场")); } finally { Screens.show(7, home); }
	}

	/** lisi opens the visit home and adds a plan for today holding only the client; returns the visit home showing it. */
	static Activity planToday() {
		Activity home = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("添加计划"));
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		if (addPlan(plans, CLIENT)) { // the day had a plan (an earlier test's) that the client joined: deleted, the next is the day's only plan
			deletePlan(plans);
			addPlan(plans, CLIENT);
		}
		try { Screens.waitUntil("the new plan's client", 20000, () -> !planClientIds(plans).isEmpty()); } finally { Screens.show(5, home); }
		assertTrue(Screens.texts(home).contains(CLIENT));
		return home;
	}

	/** The day's plan deleted from its form (编辑, 删除计划): the plan list holds no client. */
	static void deletePlan(Activity plans) {
		Screens.waitUntil("the day's plan", 20000, () -> Screens.enabled(plans, "编辑"));
		Activity edit = Screens.tapAndOpen(plans, "编辑", 20000);
		Screens.waitUntil("the delete button", 20000, () -> Screens.texts(edit).contains("删除计划"));
		StartTest.clickText(edit, "删除计划");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("deleted", 20000, edit::isFinishing);
		Screens.waitUntil("no plan", 20000, () -> planClientIds(plans).isEmpty());
	}

	/** 添加计划: a plan for today holding the client, saved; where the day has a plan the server refuses it (10001) and the form's merge dialog is confirmed. True when it offered the merge. */
	static boolean addPlan(Activity plans, String client) {
		Activity add = Screens.tapAndOpen(plans, "添加计划", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		chooseClient(add, client);
		Screens.show(4, add);
		return save(add);
	}

	/** 保存 on a plan form; where the day has a plan the server refuses it (10001) and the form's merge dialog is confirmed. True when it offered the merge. */
	static boolean save(Activity add) {
		StartTest.clickText(add, "保存");
		String merge = add.getString(com.garbenor.waiqing.ui.common_module.R.string.visit_plan_add_plan_exists_dialog_msg);
		boolean[] offered = new boolean[1];
		Screens.waitUntil("saved", 20000, () -> {
			if (!offered[0] && Screens.latestDialog() != null && Screens.latestDialog().isShowing() && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(merge)) {
				offered[0] = true;
				Screens.tap(Screens.latestDialog(), "确定");
			}
			return add.isFinishing();
		});
		return offered[0];
	}

	/** Swipes open, as a finger does, the row showing the words, whose menu (with the word) shows only once swiped: halfway, the row still covers the menu's part under it (nothing see-through there). */
	static void swipeOpen(Activity a, String words, String menuWord) {
		assertFalse(Screens.texts(a).contains(menuWord));
		View row = Screens.inRow(a, words, com.garbenor.waiqing_core.R.id.sl), menu = ((ViewGroup) row).getChildAt(0);
		int y = row.getHeight() / 2, w = row.getWidth(), half = menu.getWidth() / 2;
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int t = 10; t <= 11; t++) row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t, android.view.MotionEvent.ACTION_MOVE, w - 10 - half, y, 0)); // (a button under the finger gives the touch up at the first)
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(w, row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		row.draw(new android.graphics.Canvas(shot));
		for (int x = w - 2 * half; x < w - half - 1; x++) for (int j = 0; j < row.getHeight(); j++) assertEquals("the menu shows through the row at " + x + "," + j, 0xff, shot.getPixel(x, j) >>> 24);
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, 10, y, 0));
		assertTrue(((com.daimajia.swipe.SwipeLayout) row).isOpen() && Screens.texts(a).contains(menuWord));
	}

	/** The ids of the plan clients in the plan list's rows. */
	static List<String> planClientIds(Activity plans) {
		Screens.texts(plans);
		android.widget.ListView list = plans.findViewById(android.R.id.list);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof DataGroupAdapter.PosInfo && ((DataGroupAdapter.PosInfo<?, ?>) list.getItemAtPosition(i)).item instanceof PlanClient) {
				ids.add(((PlanClient) ((DataGroupAdapter.PosInfo<?, ?>) list.getItemAtPosition(i)).item).getId());
			}
		}
		return ids;
	}

	/** Taps tomorrow on the calendar: on the next month's page when today is the month's last day; a page also shows days of the months beside it, so the cell is counted from the month's first day. */
	private static void tapTomorrow(Activity remind) {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		ViewPager pager = ReflectionHelpers.getField(remind, "mMonthView");
		if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") != pager.getCurrentItem()) continue;
			List<TextView> days = new ArrayList<>();
			collectDays(page, days);
			int first = 0;
			while (!"1".equals(days.get(first).getText().toString())) first++;
			for (View v = days.get(first + tomorrow.get(Calendar.DAY_OF_MONTH) - 1); v != null; v = (View) v.getParent()) {
				if (v.hasOnClickListeners()) { v.performClick(); return; }
			}
		}
		throw new AssertionError("tomorrow not on the calendar");
	}

	private static void collectDays(View v, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+")) out.add((TextView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectDays(((ViewGroup) v).getChildAt(i), out);
	}
}
