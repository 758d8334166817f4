package com.garbenor.waiqing.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.garbenor.tab.TabViewPagerActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.im.WQIMSystem;
import com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportChatActivity;
import com.garbenor.waiqing.ui.workreport.NewMessageActivity;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.SetupGroupPeopleActivity;
import com.garbenor.waiqing.ui.workreport.SetupWorkReportPeopleActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUnSubmitTabActivity;
import com.garbenor.waiqing.ui.workreport.daily.GroupDailyActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportDetailViewPagerActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportStatisticTabActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportStatisticTabActivity2;
import com.garbenor.waiqing.ui.workreport.WorkReportUserAllTabActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyListTabActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyFillActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyListTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
		Screens.waitUntil("list of the template", T, () -> Screens.texts(list).contains("填写日报"));
		// only the templates of daily reports make tabs, not those of approvals or clients
		assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains("物品申领"));

		write(list, "明日计划" + System.nanoTime() % 100000);
		String plan = "去仓库" + System.nanoTime() % 100000;
		write(list, plan); // the row shows the summary (typed below the previous plan's row, which the last one's plan shows)
		assertTrue(Screens.texts(list).contains(plan)); // and tomorrow's plan
		assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains(list.getString(R.string.no_result_prefix) + "日报")); // no "no result" under the rows
	}

	/** A list row opens the report; a review published there shows under it, and counts in its header when the report is opened again.
	 * The writer's 修改 there opens the report in its template's form (its plan rows, no photo row, which the template lacks); the plan
	 * typed there shows in the list and the detail. */
	@Test
	public void reportDetailTakesAReview() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		String summary = write(list, null);
		Activity page = detail(list, summary);
		String review = review(page);
		close(page.getParent());
		Activity again = detail(list, summary);
		String count = again.getString(R.string.dianping) + " (1" + again.getString(R.string.tiao) + ")";
		Screens.waitUntil("the review and its count", T, () -> Screens.texts(again).contains(review) && Screens.texts(again).contains(count));
		String modify = again.getString(com.garbenor.waiqing_core.R.string.modify);
		Activity edit = Screens.tapAndOpen(again.getParent(), modify, T);
		Screens.waitUntil("the report in its form", T, () -> Screens.texts(edit).containsAll(List.of(modify + "标准日报", summary, "明日计划")));
		assertFalse(Screens.texts(edit).contains("照片"));
		String plan = "复查货架" + System.nanoTime() % 100000;
		Screens.typeInRow(edit, "明日计划", plan);
		submit(edit, list, plan);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Screens.waitUntil("the plan in the detail", T, () -> Screens.texts(again).contains(plan));
		close(again.getParent());
	}

	/** 保存草稿 then 确定 on the form that 未提交's 填写日报 opens: the unsubmitted stay listed, and the list under them shows the draft at once,
	 * marked 草稿 with its summary (王五 writes no report in these tests). */
	@Test
	public void savedDraftIsListedAtOnceWithItsText() {
		Activity main = Screens.loginToMain("wangwu");
		com.garbenor.waiqing.approvals.ApprovalJobsTest.scrollTo(main, "日报");
		Activity list = Screens.tapAndOpen(main, "日报", T);
		Screens.waitUntil("the count bar", T, () -> Screens.texts(list).contains(list.getString(R.string.workreport_unfinished)));
		Activity un = Screens.tapAndOpen(list, list.getString(R.string.workreport_unfinished), T);
		Screens.waitUntil("the unsubmitted", T, () -> Screens.texts(un).contains("王五"));
		Activity fill = Screens.tapAndOpen(un, "填写日报", T);
		Screens.waitUntil("the form", T, () -> Screens.texts(fill).contains("明日计划") && edits(fill.getWindow().getDecorView()) >= 2);
		String summary = "草稿总结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "今日总结", summary);
		Screens.tapEnabled(fill, fill.getString(com.garbenor.waiqing_core.R.string.draft_save));
		Screens.tap(Screens.latestDialog(), "确定");
		assertTrue(fill.isFinishing());
		Screens.waitUntil("the draft in the list", T, () -> Screens.texts(list).containsAll(List.of(summary, list.getString(R.string.draft))));
		assertFalse(Screens.texts(list).contains(list.getString(R.string.no_result_prefix) + "日报"));
		assertTrue(Screens.texts(un).contains("王五"));
	}

	/** The detail's title button lists all reports of the writer. */
	@Test
	public void detailOpensAllReportsOfTheWriter() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		String summary = write(list, null);
		Activity page = detail(list, summary);
		// one title bar, the writer's (the page in the pager shows none of its own)
		assertEquals(1, Screens.texts(page.getParent()).stream().filter(t -> t.startsWith("张三 ") || t.startsWith("null ")).count());
		Activity all = Screens.tapAndOpen(page.getParent(), "全部工作汇报", T);
		assertEquals(WorkReportUserAllTabActivity.class, all.getClass());
		Screens.waitUntil("the report among the writer's", T, () -> Screens.texts(all).contains(summary));
		assertTrue(Screens.texts(all).contains("张三的日报"));
		close(page.getParent());
	}

	/** The leader's review on a subordinate's report shows in the subordinate's latest reviews; in the report its 回复 answers it. */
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
		Activity mine = detail(list, summary);
		Screens.waitUntil("the review in the report", T, () -> Screens.texts(mine).contains(review));
		Screens.tapInRow(mine, review, com.garbenor.waiqing.R.id.tvReply, "回复");
		String answer = "收到" + review;
		((EditText) mine.findViewById(com.garbenor.waiqing_core.R.id.etTalk)).setText(answer);
		mine.findViewById(com.garbenor.waiqing_core.R.id.btnSend).performClick();
		Screens.waitUntil("the answer", T, () -> Screens.texts(mine).stream().anyMatch(t -> t.contains(answer)));
		close(mine.getParent());
	}

	/** The statistics button shows this month's table: a row a user (the caller and subordinates) with the days written, in the window
	 * (the table takes the screen, the paging footer only its own height). */
	@Test
	public void statisticsTableShowsEachUsersMonth() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("日报统计"));
		Activity stat = Screens.tapAndOpen(list, "日报统计", T);
		assertEquals(WorkReportStatisticTabActivity2.class, stat.getClass());
		Screens.waitUntil("the table", T, () -> Screens.texts(stat).contains("李四"));
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(StartTest.find(stat.getWindow().getDecorView(), "李四").getGlobalVisibleRect(shown) && shown.height() > 0);
		assertTrue(Screens.texts(stat).contains("张三"));
		assertFalse(Screens.texts(stat).contains("王五")); // not in zhangsan's department tree
	}

	/** The group view's count bar (n 已提交, n 未提交; over it, while nobody is set, the setup tip, whose 设置 sets 孙七) opens who has not
	 * written today's report: a subordinate who wrote none, not the writer; the remind button of a row sends a notice, which reaches him as the
	 * work reports' system reminder chat (WorkReportChatActivity). A row reads avatar and name side by side. */
	@Test
	public void groupViewOpensUnsubmittedUsersWhoGetReminded() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("boss"), "日报", T);
		write(list, null);
		// the reports' own page has the count bar too: its 未提交 opens the unsubmitted of this period
		Screens.waitUntil("the count bar", T, () -> Screens.texts(list).contains(list.getString(R.string.workreport_unfinished)));
		Activity unsubmitted = Screens.tapAndOpen(list, list.getString(R.string.workreport_unfinished), T);
		assertEquals(WorkReportUnSubmitTabActivity.class, unsubmitted.getClass());
		unsubmitted.finish();
		Activity group = groupView(list);
		ViewGroup page = group.findViewById(R.id.xscreen_view); // the rows reach down to the bottom bar: a long list scrolls above it, not pushing it off the page
		Screens.texts(list);
		assertEquals(page.getChildAt(page.getChildCount() - 1).getTop(), group.findViewById(R.id.viewContent).getBottom());
		View tip = group.findViewById(R.id.btnSetup) == null ? null : (View) group.findViewById(R.id.btnSetup).getParent();
		if (tip != null && tip.isShown()) { // boss set nobody (a run on the same server has set 孙七): the tip names the template, on a page of its own over the rows
			assertTrue(Screens.texts(tip).contains(group.getString(R.string.workreport_setup_tip2, "标准日报")) && tip.getBackground() != null && tip.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
			setGroup(list, group, "设置", "市场部", "孙七");
		}
		Screens.waitUntil("the count bar and 孙七's row", T, () -> Screens.texts(list).containsAll(List.of(group.getString(R.string.workreport_finished), "孙七")));
		View name = StartTest.find(group.getWindow().getDecorView(), "孙七"), avatar = ((View) name.getParent()).findViewById(R.id.ivAvatar);
		assertTrue(avatar.getRight() <= name.getLeft() && avatar.getTop() < name.getBottom() && name.getTop() < avatar.getBottom());
		View groupRow = name; // 孙七 wrote none: his row says 未提交 and offers 提醒
		while (groupRow.findViewById(R.id.tvRemind) == null) {
			groupRow = (View) groupRow.getParent();
		}
		assertTrue(Screens.texts(groupRow).containsAll(List.of(group.getString(R.string.workreport_unfinished), group.getString(R.string.workreport_remind))));
		Activity un = Screens.tapAndOpen(group, group.getString(R.string.workreport_unfinished), T);
		assertEquals(WorkReportUnSubmitTabActivity.class, un.getClass());
		Screens.waitUntil("the subordinate", T, () -> Screens.texts(un).contains("王五")); // these tests write no report as wangwu
		assertFalse(Screens.texts(un).contains("王总"));
		assertTrue(Screens.texts(un).contains("孙七"));
		Screens.tapInRow(un, "孙七", R.id.tvRemind, "提醒"); // his row's remind button (the others' chats are left alone)
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("reminded", T, () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
		// 孙七 (王五's subordinate; no chat test signs in as him) gets it in his messages as the work reports' system reminder,
		// whose chat opens the reminders' own screen
		Activity main = Screens.loginToMain("sunqi");
		Screens.texts(main);
		StartTest.clickText(main, main.getString(com.garbenor.waiqing_core.R.string.message));
		Screens.waitUntil("messages tab", T, () -> ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity() instanceof WQRecentChatActivity);
		Activity recent = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the chat service that the login starts
		} while (!WQIMSystem.class.getName().equals(started.getComponent().getClassName()));
		ServiceController<WQIMSystem> im = Robolectric.buildService(WQIMSystem.class, started).create().startCommand(0, 1);
		try {
			Screens.waitUntil("the reminders' chat", T, () -> Screens.texts(recent).contains("汇报提醒"));
			Activity chat = Screens.tapAndOpen(recent, "汇报提醒", T);
			assertEquals(WorkReportChatActivity.class, chat.getClass());
			Screens.waitUntil("the reminder", T, () -> Screens.texts(chat).contains(chat.getString(R.string.new_message_workreport_notify, "标准日报",
					new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())))); // 请提交<today>的标准日报
		} finally {
			im.destroy();
		}
	}

	/** The reports' own page of a leader who set nobody in the group view (王五, who writes none in these tests): its count bar counts him and his
	 * two staff, as many 未提交 as its 未提交 opens. */
	@Test
	public void ownPageCountBarCountsThePeopleItsListsHold() {
		Activity main = Screens.loginToMain("wangwu");
		com.garbenor.waiqing.approvals.ApprovalJobsTest.scrollTo(main, "日报"); // his favourites (the workbench test's) may hide it
		Activity list = Screens.tapAndOpen(main, "日报", T);
		String unfinished = list.getString(R.string.workreport_unfinished);
		Screens.waitUntil("the count bar", T, () -> Screens.texts(list).contains(unfinished) && !((TextView) Screens.inRow(list, unfinished, R.id.tvUnFinished)).getText().toString().isEmpty());
		TextView no = (TextView) Screens.inRow(list, unfinished, R.id.tvUnFinished), yes = ((View) no.getParent().getParent()).findViewById(R.id.tvFinished);
		int n = Integer.parseInt(no.getText().toString());
		assertEquals(3, n + Integer.parseInt(yes.getText().toString()));
		Activity un = Screens.tapAndOpen(list, unfinished, T);
		Screens.waitUntil("the unsubmitted", T, () -> Screens.texts(un).contains("王五"));
		assertEquals(n, List.of("王五", "赵六", "孙七").stream().filter(Screens.texts(un)::contains).count());
	}

	/** The group view's setup lists the departments to pick from; the department picked there is what the group view then lists, while its count bar's 未提交
	 * opens as many people as it reads; a department's row there opens its people (with two departments set, its own alone), its ring counting those of
	 * them who wrote today's report. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the setup's 全选 is as wide as its words
	public void groupSetupPicksTheDepartmentTheGroupViewLists() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("填写日报"));
		setGroup(list, groupView(list), "# 设置查看人员", "销售部", "李四"); // the setup row (the tip's 设置 shows only while nobody is set)
		Screens.waitUntil("the department's users in the group view", T, () -> Screens.texts(list).contains("李四") && Screens.texts(list).contains("王总"));
		assertFalse(Screens.texts(list).contains("王五")); // of another department
		// the count bar's 未提交 figure opens as many people as it reads (张三 and his staff, as the list asks for the period alone; 王总, set, is none of them)
		TextView no = (TextView) Screens.inRow(list, "未提交", R.id.tvUnFinished);
		Screens.tapInRow(list, "未提交", R.id.viewUnFinish, "未提交 " + no.getText());
		Activity un = Screens.openNext("the unsubmitted", T);
		java.util.function.Supplier<Long> unsubmitted = () -> Screens.texts(un).stream().filter(s -> s.matches("\\d+-\\d+-\\d+\\(.+\\)")).count(); // each row names the day it lacks
		Screens.waitUntil("the unsubmitted", T, () -> unsubmitted.get() > 0 || Screens.texts(un).contains(un.getString(R.string.no_submit_user)));
		assertEquals(no.getText().toString(), String.valueOf(unsubmitted.get()));
		un.finish();
		// the setup opened again and left by its back arrow: the group view, hearing the setup's load, shows its department, whose row opens its users
		Activity setup = Screens.tapAndOpen(list, "# 设置查看人员", T);
		Screens.waitUntil("departments", T, () -> Screens.texts(setup).contains("销售部"));
		Screens.tapView(((com.garbenor.core.BaseActivity) setup).getButtonBack(), "the back arrow");
		Screens.waitUntil("the department's row", T, () -> Screens.texts(list).contains("销售部"));
		StartTest.clickText(list, "销售部");
		Screens.waitUntil("its users", T, () -> Screens.texts(list).containsAll(List.of("返回上一级", "李四")));
		// boss sets both departments (全选): a department's row opens its own people alone, its ring counting those of them who wrote today's
		Activity boss = Screens.tapAndOpen(Screens.loginToMain("boss"), "日报", T);
		write(boss, null);
		Activity group = groupView(boss), all = Screens.tapAndOpen(boss, "# 设置查看人员", T);
		Screens.waitUntil("departments", T, () -> Screens.texts(all).contains("市场部"));
		if (Screens.texts(all).contains("全选")) { // not yet set (a run on the same server has set them)
			Screens.tapShown(all, "全选");
		}
		all.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("saved", T, all::isFinishing);
		shadowOf(group).receiveResult(all.getIntent(), shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		Screens.waitUntil("both departments' people", T, () -> Screens.texts(boss).containsAll(List.of("李四", "孙七")));
		Activity again = Screens.tapAndOpen(boss, "# 设置查看人员", T);
		Screens.waitUntil("departments", T, () -> Screens.texts(again).contains("市场部"));
		Screens.tapView(((com.garbenor.core.BaseActivity) again).getButtonBack(), "the back arrow");
		Screens.waitUntil("the departments' rows", T, () -> Screens.texts(boss).contains("销售部") && !Screens.texts(boss).contains("李四"));
		String ring = ((TextView) Screens.inRow(boss, "销售部", R.id.tvFinishNum)).getText().toString();
		android.widget.ImageView circle = (android.widget.ImageView) Screens.inRow(boss, "销售部", R.id.ivInfo);
		assertTrue(circle.getWidth() > 20 && circle.getHeight() > 20); // the ring is drawn, not 1x1
		StartTest.clickText(boss, "销售部");
		Screens.waitUntil("its people alone", T, () -> Screens.texts(boss).containsAll(List.of("返回上一级", "王总", "张三", "李四")) && !Screens.texts(boss).contains("孙七"));
		View row = Screens.inRow(boss, "王总", R.id.viewAvatar);
		while (!(row.getParent() instanceof android.widget.AbsListView)) row = (View) row.getParent();
		ViewGroup rows = (ViewGroup) row.getParent();
		int people = 0; // the level's people (an account a run on the same server made may be one of them), each with his avatar
		for (int i = 0; i < rows.getChildCount(); i++) {
			View avatar = rows.getChildAt(i).findViewById(R.id.viewAvatar);
			people += avatar != null && avatar.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(String.valueOf(people - java.util.Collections.frequency(Screens.texts(boss), "未提交")), ring); // 王总 wrote his
	}

	/** The group's setup, opened with the words given, picks the department's user (the only one of the level: the department is chosen),
	 * unless a run on the same server has set him, and saves; the group view hears it. */
	static void setGroup(Activity list, Activity group, String open, String dept, String user) {
		Activity setup = Screens.tapAndOpen(list, open, T);
		assertEquals(SetupGroupPeopleActivity.class, setup.getClass());
		Screens.waitUntil("departments", T, () -> Screens.texts(setup).contains(dept));
		StartTest.clickText(setup, dept);
		Screens.waitUntil("its users", T, () -> Screens.texts(setup).contains(user));
		if (!Screens.texts(setup).toString().contains("确定(")) {
			StartTest.clickText(setup, user);
		}
		setup.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("saved", T, () -> setup.isFinishing() && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(group).receiveResult(setup.getIntent(), shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
	}

	/** The manager's Manage page link (user_stats_setting) opens who the daily reports count: the user picked there is saved and comes back chosen. */
	@Test
	public void manageLinkSetsThePeopleTheReportsCount() {
		Activity setup = peopleSetup();
		if (!Screens.texts(setup).toString().contains("确定(")) { // not yet set (a run on the same server preselects him)
			StartTest.clickText(setup, "李四");
		}
		assertTrue(Screens.texts(setup).contains("确定(1)"));
		setup.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("saved", T, () -> setup.isFinishing() && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = peopleSetup();
		assertTrue(Screens.texts(again).contains("确定(1)"));
	}

	/** The Manage page's statistics link (report_stat, type 1: daily) opens the table of each user's days with a written report this
	 * month: boss, who has just written one, counts at least 1; 王五, who writes none in these tests, 0. */
	@Test
	public void manageLinkOpensEachUsersCountOfWrittenReports() {
		write(Screens.tapAndOpen(Screens.loginToMain("boss"), "日报", T), null);
		Activity stat = manageLink("report_stat", "{\"type\":\"1\"}");
		assertEquals(WorkReportStatisticTabActivity.class, stat.getClass());
		Screens.waitUntil("the table", T, () -> Screens.texts(stat).contains("王五"));
		assertTrue(Integer.parseInt(countOf(stat, "王总")) >= 1);
		assertEquals("0", countOf(stat, "王五"));
	}

	/** The table's count cell in the user's row: its first cell after the name (the table opens scrolled to the latest days). */
	static String countOf(Activity stat, String name) {
		View root = stat.getWindow().getDecorView(), nameCell = StartTest.find(root, name);
		int[] at = new int[2], c = new int[2];
		nameCell.getLocationInWindow(at);
		List<TextView> cells = new ArrayList<>();
		textViews(root, cells);
		String count = null;
		int x = Integer.MAX_VALUE;
		for (TextView tv : cells) {
			tv.getLocationInWindow(c);
			if (tv != nameCell && c[1] == at[1] && c[0] < x) {
				x = c[0];
				count = tv.getText().toString();
			}
		}
		return count;
	}

	static void textViews(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			textViews(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** boss's Manage tab follows the xbwq link with the params, as its web page hands it to the app; returns the screen it opens. */
	static Activity manageLink(String link, String params) {
		Activity main = Screens.loginToMain("boss");
		String tab = main.getString(com.garbenor.waiqing_core.R.string.offline_manage);
		Screens.waitUntil("the manage tab", T, () -> Screens.texts(main).contains(tab));
		StartTest.clickText(main, tab);
		assertTrue(Screens.follow(((ActivityGroup) main).getLocalActivityManager().getCurrentActivity(),
				"xbwq://navigate.native." + link + "?params=" + android.net.Uri.encode(params)));
		return Screens.openNext(link, T);
	}

	/** boss's Manage tab follows the link to the daily reports' people setup; returns it showing the users of 销售部. */
	static Activity peopleSetup() {
		Activity setup = manageLink("user_stats_setting", "{\"fun_id\":\"35\"}");
		assertEquals(SetupWorkReportPeopleActivity.class, setup.getClass());
		Screens.waitUntil("departments", T, () -> Screens.texts(setup).contains("销售部"));
		StartTest.clickText(setup, "销售部");
		Screens.waitUntil("its users", T, () -> Screens.texts(setup).contains("李四"));
		return setup;
	}

	/** 今日总结 is a must field of the template's field list: 提交 stays disabled (a tap does nothing) while it is empty. */
	@Test
	public void submitStaysDisabledWhileTheMustSummaryIsEmpty() {
		Activity fill = openFill(Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T));
		View row = (View) StartTest.find(fill.getWindow().getDecorView(), "日期").getParent(); // the tappable row's background holds its words: white, grey while pressed
		assertEquals(((View) row.getParent()).getHeight(), row.getHeight());
		assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) row.getBackground().getCurrent()).getColor());
		row.setPressed(true);
		assertTrue(((android.graphics.drawable.ColorDrawable) row.getBackground().getCurrent()).getColor() != android.graphics.Color.WHITE);
		View submit = StartTest.find(fill.getWindow().getDecorView(), "提交");
		Screens.waitUntil("submit disabled", T, () -> !submit.isEnabled());
		// its words read on its fill, which stands apart from the title bar's
		int bg = TaskJobsTest.fillOf(submit);
		assertTrue(Screens.contrast(((TextView) submit).getCurrentTextColor(), bg) >= 4.5 && Screens.contrast(bg, ((android.graphics.drawable.ColorDrawable) ((View) submit.getParent()).getBackground()).getColor()) >= 2);
		Screens.typeInRow(fill, "今日总结", "x");
		Screens.waitUntil("submit enabled once filled", T, submit::isEnabled);
		Screens.typeInRow(fill, "今日总结", "");
		Screens.waitUntil("submit disabled again", T, () -> !submit.isEnabled());
		close(fill);
	}

	/** The list's filter button opens the find screen (Find2Activity, the function's filters); a word typed in 搜索汇报内容 narrows the list to the report holding it. */
	@Test
	public void searchFindsTheReportWithItsWord() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "日报", T);
		String other = write(list, null), summary = write(list, null);
		((View) ReflectionHelpers.getField(list, "mIvSearchView")).performClick();
		Activity find = Screens.openNext("find screen", T);
		assertEquals(Find2Activity.class, find.getClass());
		Screens.typeInRow(find, "搜索汇报内容", summary);
		StartTest.clickText(find, "确定");
		assertTrue(find.isFinishing());
		Screens.waitUntil("the list narrowed to the report", T, () -> Screens.texts(list).contains(summary) && !Screens.texts(list).contains(other));
	}

	/** 日期 (time_start, _end) takes the reports by their own day, not by when they were sent: 昨天 keeps the report zhangsan sent today for
	 * yesterday, marked 补交, and leaves out today's. The list starts on 本月 (a report of 40 days ago is not in it), and its filter opens on it, marked. */
	@Test
	public void dateFilterTakesTheReportsOfTheirDay() {
		Activity main = Screens.loginToMain("zhangsan");
		long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		String late = "补写总结" + System.nanoTime() % 100000, now = late.replace("补写", "今日"), old = late.replace("补写", "早前");
		com.garbenor.waiqing.shell.WebJobsTest.post("/workreport/daily/edit", "user=102&templet_id=1&today_date=" + (today - 40 * 86400) + "&today_summary=" + android.net.Uri.encode(old));
		com.garbenor.waiqing.shell.WebJobsTest.post("/workreport/daily/edit", "user=102&templet_id=1&today_date=" + (today - 86400) + "&today_summary=" + android.net.Uri.encode(late));
		com.garbenor.waiqing.shell.WebJobsTest.post("/workreport/daily/edit", "user=102&templet_id=1&today_date=" + today + "&today_summary=" + android.net.Uri.encode(now));
		Activity list = Screens.tapAndOpen(main, "日报", T);
		Screens.waitUntil("today's", T, () -> Screens.texts(list).contains(now)); // yesterday's too, but on a month's first day: the list starts on 本月
		assertFalse(Screens.texts(list).contains(old));
		((View) ReflectionHelpers.getField(list, "mIvSearchView")).performClick();
		Activity find = Screens.openNext("find screen", T);
		Screens.texts(find);
		TextView month = (TextView) Screens.shownText(find.getWindow().getDecorView(), "本月"); // 日期's option that the list applies, marked from the first opening
		assertEquals(find.getColor(com.garbenor.waiqing.R.color.blue), month.getCurrentTextColor());
		Screens.tapUnder(find, "日期", "昨天");
		StartTest.clickText(find, "确定");
		Screens.waitUntil("yesterday's alone", T, () -> Screens.texts(list).containsAll(List.of(late, list.getString(R.string.is_make_up))) && !Screens.texts(list).contains(now));
	}

	/** The report's 数据汇总, on the form and on the detail, counts the writer's records of its period: an order (12.5) and a client that he
	 * adds meanwhile raise 订单数 and 新增客户 by 1 and 订单金额 by 12.50 (zhaoliu writes no report and adds no record in other tests). */
	@Test
	public void reportFiguresCountTheWritersRecords() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhaoliu"), "日报", T);
		Activity fill = openFill(list);
		Screens.waitUntil("the figures", T, () -> Screens.texts(fill).containsAll(List.of("订单数", "订单金额", "拜访客户", "新增客户", "计划内巡店", "计划外巡店")));
		List<Double> before = figures(fill);
		com.garbenor.waiqing.shell.WebJobsTest.post("/reportups/orderadd", "user=105&cli_id=1&total_price=12.5");
		com.garbenor.waiqing.shell.WebJobsTest.post("/client/clientele/add", "user=105&name=" + android.net.Uri.encode("汇总客户" + System.nanoTime() % 100000));
		String summary = "今日总结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "今日总结", summary);
		submit(fill, list, summary);
		assertEquals(List.of(before.get(0) + 1, before.get(1) + 12.5, before.get(2) + 1), figures(detail(list, summary)));
	}

	/** 订单数, 订单金额 and 新增客户: the figures shown over these names in the 数据汇总 grid (three a row: 新增客户 begins the second, under 订单数). */
	static List<Double> figures(Activity a) {
		List<Double> l = new ArrayList<>();
		Screens.texts(a);
		int[] at = new int[2], first = new int[2];
		for (String name : List.of("订单数", "订单金额", "新增客户")) {
			TextView tv = (TextView) StartTest.find(a.getWindow().getDecorView(), name);
			tv.getLocationInWindow(l.isEmpty() ? first : at);
			l.add(Double.parseDouble(((TextView) ((View) tv.getParent()).findViewById(R.id.tvNum)).getText().toString()));
		}
		assertTrue(at[0] == first[0] && at[1] > first[1]);
		return l;
	}

	/** The weekly tile: the weekly fill dates its report by this week (its own week row and values) and the list shows it. */
	@Test
	public void weeklyReportIsWrittenForThisWeekAndListed() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "周报", T);
		assertEquals(WeeklyListTabActivity.class, list.getClass());
		Activity fill = openFill(list, "填写周报", "标准周报", "下周计划");
		assertEquals(WeeklyFillActivity.class, fill.getClass());
		assertTrue(Screens.texts(fill).contains(WorkReportUtils.getWeekTimeFormat(System.currentTimeMillis())));
		String summary = "本周总结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "本周总结", summary);
		submit(fill, list, summary);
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
		return openFill(list, "填写日报", "标准日报", "明日计划");
	}

	/** Opens the fill screen from the list's add button and the template; it is loaded once the next period's plan row (the template's) and its edit box show. */
	static Activity openFill(Activity list, String add, String template, String nextPlan) {
		Screens.waitUntil("add button", T, () -> Screens.texts(list).contains(add));
		Activity pick = Screens.tapAndOpen(list, add, T);
		assertEquals(TempletListActivity2.class, pick.getClass());
		Screens.waitUntil("templates", T, () -> Screens.texts(pick).contains(template));
		assertFalse(Screens.texts(pick).contains("普通")); // the clients' template
		StartTest.clickText(pick, template);
		assertTrue(pick.isFinishing());
		// the pick goes back to the list page that asked for it
		shadowOf(((TabViewPagerActivity) list).getCurrentActivity()).receiveResult(pick.getIntent(),
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Activity fill = Screens.openNext("fill screen", T);
		// typing before the plan row is there would go to rows rebuilt after
		Screens.waitUntil("fill screen of the template", T, () -> Screens.texts(fill).contains(nextPlan) && edits(fill.getWindow().getDecorView()) >= 2);
		return fill;
	}

	/** Sends the filled form (提交, then go on in the app's dialog) and waits until the list shows the text. */
	static void submit(Activity fill, Activity list, String text) {
		Screens.tapEnabled(fill, "提交"); // the must fields are filled
		Screens.tap(Screens.latestDialog(), fill.getString(R.string.workreport_continue_submit));
		Screens.waitUntil("sent", T, fill::isFinishing); // the form closes once the server took the report
		Screens.waitUntil("the report in the list", T, () -> Screens.texts(list).contains(text));
	}

	/** Writes a daily report from the list's add button (template 标准日报) and returns its unique summary. */
	static String write(Activity list, String plan) {
		Activity fill = openFill(list);
		assertEquals(DailyFillActivity.class, fill.getClass());
		String summary = "今日总结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "今日总结", summary);
		if (plan != null) {
			Screens.typeInRow(fill, "明日计划", plan);
		}
		submit(fill, list, summary);
		return summary;
	}

	/** The edit boxes shown under the view. */
	static int edits(View v) {
		int n = v instanceof EditText && v.isShown() ? 1 : 0;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) n += edits(((android.view.ViewGroup) v).getChildAt(i));
		return n;
	}

	/** Publishes a unique review on the detail page (its review bar) and waits until it shows; returns it. */
	static String review(Activity page) {
		StartTest.clickText(page, "发表点评");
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
