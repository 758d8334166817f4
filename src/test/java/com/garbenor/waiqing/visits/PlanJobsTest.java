package com.garbenor.waiqing.visits;

import static com.garbenor.waiqing.visits.VisitJobsTest.CLIENT;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.a.plan.PlanListMultiLevelActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanMapActivityPlugin;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** §5 visit plans and routes (function 8), and §4's plan remark and reminder, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanJobsTest {

	/** The plan tab's add button: a plan for today with a client; the plan list shows the client to visit. */
	@Test
	public void addPlanForTodayAndSeeItsClient() {
		Activity home = planToday();
		assertTrue(Screens.texts(home).contains("拜访计划未拜访：1"));
	}

	/** A plan's client gets a remark and a reminder from the buttons of its row. */
	@Test
	public void planClientGetsRemarkAndReminder() {
		Activity home = planToday();
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		Activity remark = Screens.tapAndOpen(plans, "拜访填写备注", 20000);
		String text = "带样品" + System.nanoTime() % 100000;
		VisitJobsTest.edit(remark.getWindow().getDecorView()).setText(text);
		try { StartTest.clickText(remark, "确定"); } finally { Screens.show(6, remark); }
		Screens.waitUntil("remark saved", 20000, remark::isFinishing);
		Screens.returnResult(plans, remark);
		pullDown(plans);
		Screens.waitUntil("the remark in the plan", 20000, () -> Screens.texts(home).contains("备注: " + text));
		Activity remind = Screens.tapAndOpen(plans, "提醒", 20000);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		try { StartTest.clickText(remind, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))); } finally { Screens.show(7, remind); }
		StartTest.clickText(remind, "完成");
		Screens.waitUntil("reminder chosen", 5000, remind::isFinishing);
		Screens.returnResult(plans, remind);
		pullDown(plans);
		String day = String.format("%02d-%02d", tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
		try { Screens.waitUntil("the reminder in the plan", 20000, () -> Screens.texts(home).contains(day)); } finally { Screens.show(8, home); }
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

	/** The user pulls the plan list down: it reloads from the server. */
	static void pullDown(Activity plans) {
		((BaseActivity) plans).getPlugins(PlanListMultiLevelActivityPlugin.PlanListPullToRefreshPlugin.class).get(0).startRefresh();
	}

	/** lisi opens the visit home and adds a plan for today holding only the client; returns the visit home showing it. */
	static Activity planToday() {
		Activity home = VisitJobsTest.openHome("lisi");
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("拜访计划添加"));
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		Activity add = Screens.tapAndOpen(plans, "拜访计划添加", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		Activity templates = Screens.tapAndOpen(add, "添加客户", 20000);
		Screens.waitUntil("template chosen", 20000, templates::isFinishing);
		Screens.returnResult(add, templates);
		Activity pick = Screens.openNext("client picker", 20000);
		Screens.waitUntil("clients", 20000, () -> Screens.texts(pick).contains(CLIENT));
		StartTest.clickText(pick, CLIENT);
		StartTest.clickText(pick, "确定：1");
		Screens.returnResult(add, pick);
		Screens.show(4, add);
		StartTest.clickText(add, "保存");
		Screens.waitUntil("saved", 20000, add::isFinishing);
		try { Screens.waitUntil("client in plan", 20000, () -> Screens.texts(home).contains(CLIENT)); } finally { Screens.show(5, home); }
		return home;
	}
}
