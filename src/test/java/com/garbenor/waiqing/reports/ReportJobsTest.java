package com.garbenor.waiqing.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.EditText;

import com.garbenor.tab.TabViewPagerActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.ui.workreport.NewMessageActivity;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.SetupGroupPeopleActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUnSubmitTabActivity;
import com.garbenor.waiqing.ui.workreport.daily.GroupDailyActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportDetailViewPagerActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportStatisticTabActivity2;
import com.garbenor.waiqing.ui.workreport.WorkReportUserAllTabActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyListTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Work reports (daily, weekly, monthly) as a user reaches them from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
	static final long T = 20000;

	/** The daily tile lists the reports per daily template; add asks for a daily template, the report is written and listed. */
	@Test
	public void dailyTileListsPerTemplateAndWrittenReportShowsInIt() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity list = Screens.tapAndOpen(main, "日报", T);
		assertEquals(DailyListTabActivity.class, list.getClass());
		Screens.waitUntil("list of the template", T, () -> Screens.texts(list).contains("写工作上报日报"));
		// only the templates of daily reports make tabs, not those of approvals or clients
		assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains("物品申领"));

		String plan = "明日计划" + System.nanoTime() % 100000;
		write(list, plan); // the row shows the summary
		assertTrue(Screens.texts(list).contains(plan)); // and tomorrow's plan
	}

	/** A list row opens the report; a review published there shows under it. */
	@Test
	public void reportDetailTakesAReview() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		String summary = write(list, null);
		Activity page = detail(list, summary);
		review(page);
		close(page.getParent());
	}

	/** The detail's title button lists all reports of the writer. */
	@Test
	public void detailOpensAllReportsOfTheWriter() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		String summary = write(list, null);
		Activity page = detail(list, summary);
		Activity all = Screens.tapAndOpen(page.getParent(), "全部工作汇报", T);
		assertEquals(WorkReportUserAllTabActivity.class, all.getClass());
		Screens.waitUntil("the report among the writer's", T, () -> Screens.texts(all).contains(summary));
		assertTrue(Screens.texts(all).contains("张三的日报"));
		close(page.getParent());
	}

	/** The leader's review on a subordinate's report shows in the subordinate's latest reviews. */
	@Test
	public void leadersReviewShowsInTheWritersLatestReviews() {
		String summary = write(Screens.tapAndOpen(Screens.loginToMain("lisi"), "日报", T), null);
		Activity page = detail(Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T), summary);
		String review = review(page);
		close(page.getParent());
		Activity list = Screens.tapAndOpen(Screens.loginToMain("lisi"), "日报", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("最新评论"));
		Activity news = Screens.tapAndOpen(list, "最新评论", T);
		assertEquals(NewMessageActivity.class, news.getClass());
		Screens.waitUntil("the review", T, () -> Screens.texts(news).contains(review));
		assertTrue(Screens.texts(news).contains("张三"));
	}

	/** The statistics button shows this month's table: a row a user (the caller and subordinates) with the days written. */
	@Test
	public void statisticsTableShowsEachUsersMonth() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("工作上报日报统计"));
		Activity stat = Screens.tapAndOpen(list, "工作上报日报统计", T);
		assertEquals(WorkReportStatisticTabActivity2.class, stat.getClass());
		Screens.waitUntil("the table", T, () -> Screens.texts(stat).contains("李四"));
		assertTrue(Screens.texts(stat).contains("张三"));
		assertFalse(Screens.texts(stat).contains("王五")); // not in zhangsan's department tree
	}

	/** The group view's count bar opens who has not written today's report: a subordinate who wrote none, not the writer; the remind button sends a notice. */
	@Test
	public void groupViewOpensUnsubmittedUsersWhoGetReminded() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("boss"), "日报", T);
		write(list, null);
		Activity group = groupView(list);
		group.findViewById(R.id.viewUnFinish).performClick();
		Activity un = Screens.openNext("unsubmitted users", T);
		assertEquals(WorkReportUnSubmitTabActivity.class, un.getClass());
		Screens.waitUntil("the subordinate", T, () -> Screens.texts(un).contains("王五")); // these tests write no report as wangwu
		assertFalse(Screens.texts(un).contains("王总"));
		StartTest.clickText(un, "工作汇报提醒");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("reminded", T, () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The group view's setup lists the departments to pick from; the department picked there is what the group view then lists. */
	@Test
	public void groupSetupPicksTheDepartmentTheGroupViewLists() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("写工作上报日报"));
		Activity group = groupView(list);
		Activity setup = Screens.tapAndOpen(list, "# 工作汇报设置", T); // the setup row (the tip's 设置 shows only while nobody is set)
		assertEquals(SetupGroupPeopleActivity.class, setup.getClass());
		Screens.waitUntil("departments", T, () -> Screens.texts(setup).contains("销售部"));
		StartTest.clickText(setup, "销售部");
		Screens.waitUntil("its users", T, () -> Screens.texts(setup).contains("李四"));
		if (!Screens.texts(setup).toString().contains("确定(")) { // not yet set (a run on the same server preselects it)
			StartTest.clickText(setup, "李四"); // the only one of the level: the department is chosen
		}
		setup.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("saved", T, () -> setup.isFinishing() && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(group).receiveResult(setup.getIntent(), shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
		Screens.waitUntil("the department's users in the group view", T, () -> Screens.texts(list).contains("李四") && Screens.texts(list).contains("王总"));
		assertFalse(Screens.texts(list).contains("王五")); // of another department
	}

	/** 今日总结 is a must field of the template's field list: 提交 stays disabled (a tap does nothing) while it is empty. */
	@Test
	public void submitStaysDisabledWhileTheMustSummaryIsEmpty() {
		Activity fill = openFill(Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T));
		View submit = StartTest.find(fill.getWindow().getDecorView(), "提交");
		Screens.waitUntil("submit disabled", T, () -> !submit.isEnabled());
		Screens.typeInRow(fill, "今日总结", "x");
		Screens.waitUntil("submit enabled once filled", T, submit::isEnabled);
		Screens.typeInRow(fill, "今日总结", "");
		Screens.waitUntil("submit disabled again", T, () -> !submit.isEnabled());
		close(fill);
	}

	/** Switches the list to the group view with the title's view button and returns the group page. */
	static Activity groupView(Activity list) {
		((View) ReflectionHelpers.getField(list, "mIvChangeView")).performClick();
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		Screens.waitUntil("group view", T, () -> ((TabViewPagerActivity) list).getCurrentActivity() instanceof GroupDailyActivity
				&& Screens.texts(list).contains(today)); // its count bar of today
		return ((TabViewPagerActivity) list).getCurrentActivity();
	}

	/** Opens the fill screen from the list's add button (template 标准日报). */
	static Activity openFill(Activity list) {
		Screens.waitUntil("add button", T, () -> Screens.texts(list).contains("写工作上报日报"));
		Activity pick = Screens.tapAndOpen(list, "写工作上报日报", T);
		assertEquals(TempletListActivity2.class, pick.getClass());
		Screens.waitUntil("templates", T, () -> Screens.texts(pick).contains("标准日报"));
		assertFalse(Screens.texts(pick).contains("普通客户"));
		StartTest.clickText(pick, "标准日报");
		assertTrue(pick.isFinishing());
		// the pick goes back to the list page that asked for it
		shadowOf(((TabViewPagerActivity) list).getCurrentActivity()).receiveResult(pick.getIntent(),
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Activity fill = Screens.openNext("fill screen", T);
		assertEquals(DailyFillActivity.class, fill.getClass());
		Screens.waitUntil("fill screen of the template", T, () -> Screens.texts(fill).contains("今日总结"));
		return fill;
	}

	/** Writes a daily report from the list's add button (template 标准日报) and returns its unique summary. */
	static String write(Activity list, String plan) {
		Activity fill = openFill(list);
		String summary = "今日总结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "今日总结", summary);
		if (plan != null) {
			Screens.waitUntil("the plan row", T, () -> Screens.texts(fill).contains("明日计划"));
			Screens.typeInRow(fill, "明日计划", plan);
		}
		View submit = StartTest.find(fill.getWindow().getDecorView(), "提交");
		Screens.waitUntil("submit enabled", T, submit::isEnabled); // the must fields are filled
		StartTest.clickText(fill, "提交");
		// the app asks to go on with the submit
		Screens.tap(Screens.latestDialog(), fill.getString(R.string.workreport_continue_submit));
		Screens.waitUntil("sent", T, fill::isFinishing); // the form closes once the server took the report
		Screens.waitUntil("the report in the list", T, () -> Screens.texts(list).contains(summary));
		return summary;
	}

	/** Publishes a unique review on the detail page (its review bar) and waits until it shows; returns it. */
	static String review(Activity page) {
		StartTest.clickText(page, "点评发布");
		String review = "点评" + System.nanoTime() % 100000;
		((EditText) page.findViewById(com.garbenor.waiqing_core.R.id.etTalk)).setText(review);
		page.findViewById(com.garbenor.waiqing_core.R.id.btnSend).performClick();
		Screens.waitUntil("the review", T, () -> Screens.texts(page).contains(review));
		return review;
	}

	/** The user leaves the screen: it goes, and stops hearing the app's events (a later report would refresh it). */
	static void close(Activity a) {
		a.finish();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
	}

	/** Taps the report's row and returns the shown page of the detail. */
	static Activity detail(Activity list, String summary) {
		Screens.waitUntil("the report in the list", T, () -> Screens.texts(list).contains(summary));
		Activity pager = Screens.tapAndOpen(list, summary, T);
		assertEquals(WorkReportDetailViewPagerActivity.class, pager.getClass());
		Screens.waitUntil("the page", T, () -> ((ActivityGroup) pager).getCurrentActivity() != null);
		Activity page = ((ActivityGroup) pager).getCurrentActivity();
		Screens.waitUntil("the report", T, () -> Screens.texts(page).contains(summary));
		return page;
	}
}
