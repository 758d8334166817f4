package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.tab.TabViewPagerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared pickers (activity.choose) as a user picks in them, and what the screen that opened them shows. */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

	/**
	 * The week and month range pickers of the work-report statistics (周报 36, 月报 37): the time button's 自定义日期 opens the
	 * picker; finishing needs both ends (完成 stays off after the start alone); the statistics then show the picked range.
	 */
	@Test
	public void weekAndMonthRangesPickedForTheWorkReportStatistics() {
		Activity main = Screens.loginToMain("zhangsan");
		Calendar today = Calendar.getInstance();
		// weeks: from the week of this month's 1st to this week
		Activity weekly = statistics(main, "周报", "本月");
		String weeks = pickCustomRange(weekly, "本月", 2, 1 - today.get(Calendar.DAY_OF_MONTH));
		Screens.waitUntil("the statistics show the picked weeks", 20000, () -> Screens.texts(weekly).contains(weeks));
		// months: from January to this month
		Activity monthly = statistics(main, "月报", "近三个月");
		String months = pickCustomRange(monthly, "近三个月", 1, -today.get(Calendar.MONTH));
		Screens.waitUntil("the statistics show the picked months", 20000, () -> Screens.texts(monthly).contains(months));
	}

	/**
	 * The visit plan form's 计划时间 row (today) opens the calendar range picker (ChooseCalendarStartAndEndTimeActivity): the
	 * end two years on (first: a start may not pass the end), then the start a year on; the end's date dialog then offers no
	 * year before the start's; back returns the range and the row shows it.
	 */
	@Test
	public void planTimeRangePickedOnThePlanForm() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		Activity home = Screens.tapAndOpen(Screens.loginToMain("lisi"), "拜访", 20000);
		Screens.waitUntil("plan list", 20000, () -> Screens.texts(home).contains("添加计划"));
		Activity form = Screens.tapAndOpen(((android.app.ActivityGroup) home).getCurrentActivity(), "添加计划", 20000);
		Screens.waitUntil("plan form", 20000, () -> Screens.texts(form).contains("计划时间"));
		Activity picker = Screens.tapAndOpen(form, "计划时间", 20000);
		Screens.waitUntil("the range picker", 5000, () -> Screens.texts(picker).contains("结束时间"));
		String end = dateTime(picker, "结束时间", 2);
		String start = dateTime(picker, "开始时间", 1);
		StartTest.clickText(picker, "结束时间");
		Dialog d = Screens.latestDialog();
		List<NumberPicker> s = new ArrayList<>();
		collect(d.getWindow().getDecorView(), s);
		assertTrue("no end before " + start, start.startsWith(s.get(0).getMinValue() + "年"));
		Screens.tap(d, "Cancel");
		picker.finish(); // back, as a phone's Activity.onBackPressed ends it (Robolectric's own back skips the screen's finish())
		Screens.waitUntil("picked", 5000, picker::isFinishing);
		Screens.returnResult(form, picker);
		String range = dots(start) + "~" + dots(end);
		Screens.waitUntil("the row shows " + range, 5000, () -> Screens.texts(form).contains(range));
	}

	/**
	 * The leave form's time rows (StartAndEndTimeFieldsItem with hours, for 事假): the start a year on; the end's date dialog then
	 * opens on the start's day and offers no year before it; the end a year later; each row shows its pick.
	 */
	@Test
	public void leaveTimeRowsPickedOnTheLeaveForm() {
		Activity main = Screens.loginToMain("lisi");
		com.garbenor.waiqing.approvals.ApprovalJobsTest.scrollTo(main, "请假");
		Activity form = Screens.tapAndOpen(Screens.tapAndOpen(main, "请假", 20000), "申请请假", 20000);
		com.garbenor.waiqing.approvals.ApprovalJobsTest.choose(form, "请假类型", "事假"); // a leave by hours (annual leave takes half days)
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String start = dateTime(form, "开始时间", 1);
		assertTrue(start, start.contains(String.valueOf(year + 1)));
		Screens.tapShown(form, "结束时间");
		Dialog d = Screens.latestDialog();
		List<NumberPicker> s = new ArrayList<>();
		collect(d.getWindow().getDecorView(), s);
		assertTrue("the end opens on the start, none before", s.get(0).getMinValue() == year + 1 && s.get(0).getValue() == year + 1);
		Screens.tap(d, "Cancel");
		String end = dateTime(form, "结束时间", 1);
		assertTrue(end, end.contains(String.valueOf(year + 2)));
		assertTrue(Screens.texts(form).contains(start));
	}

	/** Picks the row's date (its year turned by the steps) and the time as offered; returns what the row then shows. */
	private static String dateTime(Activity picker, String row, int years) {
		date(picker, row, 0, years);
		Dialog time = Screens.latestDialog();
		Screens.tap(time, "OK");
		Screens.waitUntil("the time dialog closes", 5000, () -> !time.isShowing());
		List<String> t = Screens.texts(picker);
		return t.get(t.indexOf(row) + 1);
	}

	/** "2027年01月02日 09:30" as the plan row writes the day: "2027.01.02". */
	private static String dots(String ymdHm) {
		return ymdHm.substring(0, 11).replaceAll("[年月]", ".").replace("日", "");
	}

	/** The statistics table (a page of WorkReportStatisticTabActivity2) of the tile's list, with its time button showing the default. */
	static Activity statistics(Activity main, String tile, String defaultTime) {
		Activity list = Screens.tapAndOpen(main, tile, 20000);
		String title = tile + "统计";
		Screens.waitUntil(tile + " list", 20000, () -> Screens.texts(list).contains(title));
		Activity tabs = Screens.tapAndOpen(list, title, 20000);
		Screens.waitUntil("the statistics page", 20000, () -> ((TabViewPagerActivity) tabs).getCurrentActivity() != null);
		Activity table = ((TabViewPagerActivity) tabs).getCurrentActivity();
		Screens.waitUntil("the time button", 20000, () -> Screens.texts(table).contains(defaultTime));
		return table;
	}

	/**
	 * Taps the time button, 自定义日期, then in the picker the start (its spinner turned by the steps) and the end (as offered),
	 * and 完成; returns the range as the picker showed it ("start ~ end").
	 */
	static String pickCustomRange(Activity table, String timeButton, int spinner, int steps) {
		StartTest.clickText(table, timeButton);
		Screens.waitUntil("the time menu", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		choose(Screens.latestDialog(), "自定义日期");
		Activity picker = Screens.openNext("the range picker", 5000);
		Screens.texts(picker);
		View finish = clickable(StartTest.find(picker.getWindow().getDecorView(), "完成"));
		date(picker, "开始时间", spinner, steps);
		assertFalse("完成 waits for the end", finish.isEnabled());
		date(picker, "结束时间", 0, 0);
		assertTrue(finish.isEnabled());
		List<String> t = Screens.texts(picker);
		String range = t.get(t.indexOf("开始时间") + 1) + " ~ " + t.get(t.indexOf("结束时间") + 1);
		finish.performClick();
		Screens.waitUntil("picked", 5000, picker::isFinishing);
		Screens.returnResult(table, picker);
		return range;
	}

	/** Taps the picker's row, turns the date dialog's spinner (0 year, 1 month, 2 day) by the steps, as a user flicks it, and taps OK. */
	public static void date(Activity picker, String row, int which, int steps) {
		Screens.tapShown(picker, row);
		Screens.waitUntil("the date dialog", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		Dialog d = Screens.latestDialog();
		List<NumberPicker> spinners = new ArrayList<>();
		collect(d.getWindow().getDecorView(), spinners);
		NumberPicker np = spinners.get(which);
		int old = np.getValue();
		np.setValue(old + steps);
		shadowOf(np).getOnValueChangeListener().onValueChange(np, old, np.getValue());
		Screens.tap(d, "OK");
		Screens.waitUntil("the dialog closes", 5000, () -> !d.isShowing()); // its OK is handled on the main looper
	}

	private static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the row of the dialog's list that shows the text. */
	public static void choose(Dialog d, String text) {
		for (View v = StartTest.find(d.getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void collect(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
