package com.garbenor.waiqing.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.approvals.ApprovalJobsTest;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.TaskDetailActivity;
import com.garbenor.waiqing.ui.task.TaskDetailTabActivity;
import com.garbenor.waiqing.ui.task.TaskFillActivity;
import com.garbenor.waiqing.ui.task.TaskMessageActivity;
import com.garbenor.waiqing.ui.task.TaskSummaryDetailActivity;
import com.garbenor.waiqing.ui.task.TaskSummaryFillActivity;
import com.garbenor.waiqing.ui.task.TaskSummaryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tasks (function 21) as a user reaches them from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
	static final long T = 20000;

	/** The card's add button opens the task form (after /index/opauth); the sent task shows in the tile's task list, and its row opens the detail. */
	@Test
	public void cardAddSendsTaskThatListAndDetailShow() {
		Activity main = Screens.loginToMain("zhangsan");
		String content = add(main, "李四");
		Activity list = Screens.tapAndOpen(main, "任务", T);
		assertEquals("PerspectiveTab3Activity", list.getClass().getSimpleName());
		// the list opens on "all" (type 3), which holds the tasks the user assigned; the row shows its end date
		Screens.waitUntil("the new task in the list", T, () -> Screens.texts(list).contains(content));
		assertTrue(Screens.texts(list).toString(), Screens.texts(list).stream().anyMatch(t -> t.endsWith(due().format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日 HH:mm")))));
		Activity detail = Screens.tapAndOpen(list, content, T);
		assertEquals(TaskDetailTabActivity.class, detail.getClass());
		Screens.waitUntil("task detail", T, () -> Screens.texts(detail).contains(content));
		Screens.titleTabsShown(detail, "任务详情", "任务总结");
	}

	/** The two people who make up a whole department (the chooser sends 销售部 for 王总's 张三 and 李四) are the task's workers. */
	@Test
	public void taskForAWholeDepartmentGoesToItsPeople() {
		Activity main = Screens.loginToMain("boss");
		String content = add(main, "张三", "李四");
		Activity page = ((ActivityGroup) open(main, content)).getCurrentActivity();
		Screens.waitUntil("its workers", T, () -> Screens.texts(page).contains("张三\n未查看") && Screens.texts(page).contains("李四\n未查看"));
	}

	/** The lead sees the worker who has not seen the task yet, reminds him, then deletes the task. */
	@Test
	public void leadRemindsWorkerAndDeletesTask() {
		Activity main = Screens.loginToMain("zhangsan");
		String kept = add(main, "李四");
		String content = add(main, "李四");
		Activity detail = open(main, content);
		Activity page = ((ActivityGroup) detail).getCurrentActivity();
		assertEquals(TaskDetailActivity.class, page.getClass());
		Screens.waitUntil("the worker who has not seen it", T, () -> Screens.texts(page).contains("李四\n未查看"));
		Screens.barButtonShown(page, "删除");
		StartTest.clickText(page, "提醒");
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("reminded", T, () -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));

		StartTest.clickText(page, "删除");
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("deleted", T, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity list = Screens.tapAndOpen(main, "任务", T);
		Screens.waitUntil("the list", T, () -> Screens.texts(list).contains(kept));
		assertFalse(Screens.texts(list).contains(content));
	}

	/** The lead changes a task's text from its detail (修改): the list shows the one task with the new text. */
	@Test
	public void leadEditsTaskThatTheListShowsOnce() {
		Activity main = Screens.loginToMain("zhangsan");
		String content = add(main, "李四"), changed = "改后" + content;
		Activity page = ((ActivityGroup) open(main, content)).getCurrentActivity();
		StartTest.clickText(page, "修改");
		Activity fill = Screens.openNext("task form", T);
		Screens.waitUntil("its text", T, () -> Screens.texts(fill).contains(content));
		firstEdit(fill.getWindow().getDecorView()).setText(changed);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("sent", T, fill::isFinishing);
		Activity list = Screens.tapAndOpen(main, "任务", T);
		Screens.waitUntil("the changed task", T, () -> Screens.texts(list).contains(changed));
		assertEquals(1, Screens.texts(list).stream().filter(t -> t.endsWith(content)).count());
	}

	/** A task given to the user: its summary tab is the summary form; the sent summary shows there and takes a review. */
	@Test
	public void workerWritesSummaryThatTakesAReview() {
		String content = add(Screens.loginToMain("boss"), "张三");
		Activity detail = open(Screens.loginToMain("zhangsan"), content);
		summarize(detail);
		ReportJobsTest.review(((ActivityGroup) detail).getCurrentActivity());
	}

	/** 李四 has the task open when its lead gives it to 王五 instead (from another device): his pull reloads the detail, which names 王五. */
	@Test
	public void workerTakenOffTheTaskPullsTheNewWorker() {
		String content = add(Screens.loginToMain("zhangsan"), "李四");
		Activity detail = open(Screens.loginToMain("lisi"), content);
		com.garbenor.waiqing.shell.WebJobsTest.post("/task/add", "user=102&uid=104&id=" + detail.getIntent().getStringExtra("id"));
		com.garbenor.common.pulltorefresh.PullToRefreshActivity page = (com.garbenor.common.pulltorefresh.PullToRefreshActivity) ((ActivityGroup) detail).getCurrentActivity();
		page.startRefresh();
		Screens.waitUntil("王五 as its worker", T, () -> Screens.texts(page).contains("王五") && !Screens.texts(page).contains("李四"));
	}

	/** The worker's summary shows in the lead's summary list; the lead's review on it shows in the worker's new replies, and once in his summary, where 回复 answers it. */
	@Test
	public void workersSummaryInLeadsListAndReviewInWorkersReplies() {
		String content = add(Screens.loginToMain("zhangsan"), "李四");
		Activity detail = open(Screens.loginToMain("lisi"), content);
		String summary = summarize(detail);

		Activity lead = open(Screens.loginToMain("zhangsan"), content);
		StartTest.clickText(lead, "任务总结");
		Screens.waitUntil("the summary list", T, () -> ((ActivityGroup) lead).getCurrentActivity() instanceof TaskSummaryListActivity
				&& Screens.texts(((ActivityGroup) lead).getCurrentActivity()).contains(summary));
		Screens.waitUntil("its tab counting the worker who finished", T, () -> Screens.texts(lead).contains("已有1人完成"));
		Activity page = Screens.tapAndOpen(((ActivityGroup) lead).getCurrentActivity(), summary, T);
		assertEquals(TaskSummaryDetailActivity.class, page.getClass());
		Screens.waitUntil("the summary", T, () -> Screens.texts(page).contains(summary));
		String review = ReportJobsTest.review(page);

		Activity list = Screens.tapAndOpen(Screens.loginToMain("lisi"), "任务", T);
		Screens.waitUntil("list", T, () -> Screens.texts(list).contains("新评论"));
		Activity replies = Screens.tapAndOpen(list, "新评论", T);
		assertEquals(TaskMessageActivity.class, replies.getClass());
		Screens.waitUntil("the review", T, () -> Screens.texts(replies).contains(review));
		// in the task's summary the review shows once (its page asked its comments twice and showed them twice); its 回复 answers it
		Activity mine = open(Screens.loginToMain("lisi"), content);
		com.garbenor.core.http.HttpInterceptHandler slow = (runner, event, url, params) -> { // the comments take a while to come, while the page shows
			if (url.endsWith("/task/finishdet")) Thread.sleep(500);
			return null;
		};
		com.garbenor.core.XApplication.addManager(slow);
		try {
			StartTest.clickText(mine, "任务总结");
			Screens.waitUntil("the review under the summary", T, () -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return Screens.texts(((ActivityGroup) mine).getCurrentActivity()).contains(review);
			});
			long later = System.currentTimeMillis() + 1500;
			Screens.waitUntil("a moment", 3000, () -> System.currentTimeMillis() > later);
		} finally {
			com.garbenor.core.XApplication.removeManager(slow);
		}
		Activity own = ((ActivityGroup) mine).getCurrentActivity();
		assertEquals("the review shows once", 1, java.util.Collections.frequency(Screens.texts(own), review));
		Screens.tapInRow(own, review, com.garbenor.waiqing.R.id.tvReply, "回复");
		((EditText) own.findViewById(com.garbenor.waiqing_core.R.id.etTalk)).setText("收到" + review);
		own.findViewById(com.garbenor.waiqing_core.R.id.btnSend).performClick();
		Screens.waitUntil("the answer", T, () -> Screens.texts(own).stream().anyMatch(t -> t.contains("收到" + review)));
	}

	/** A task's state in the lead's list follows its worker: not seen, then to be completed once he opened it, then completed once he
	 * summed it up. Deleted, it takes its summary along: the lead's next task is not seen yet. */
	@Test
	public void taskStateFollowsTheWorker() {
		String content = add(Screens.loginToMain("zhangsan"), "李四");
		leadSees(content, "未查看");
		open(Screens.loginToMain("lisi"), content); // the worker opens it
		leadSees(content, "待完成");
		summarize(open(Screens.loginToMain("lisi"), content));
		leadSees(content, "已完成");
		Activity main = Screens.loginToMain("zhangsan"), page = ((ActivityGroup) open(main, content)).getCurrentActivity();
		StartTest.clickText(page, "删除");
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("deleted", T, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		leadSees(add(main, "李四"), "未查看");
	}

	/** The list's filters, from the filter button in the tile screen's title (the list shows none of its own), each under its name: 状态 待完成
	 * (checked) with 执行人 李四 (picked in the chooser its 选择 opens, shown under 执行人) leaves out the task its worker has not seen yet and keeps
	 * the one he opened. */
	@Test
	public void listNarrowsToTheStatusChosenInItsFilters() {
		Activity main = Screens.loginToMain("zhangsan");
		String opened = add(main, "李四"), unseen = add(main, "李四");
		open(Screens.loginToMain("lisi"), opened);
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "任务", T);
		Screens.waitUntil("both tasks", T, () -> Screens.texts(list).containsAll(java.util.List.of(opened, unseen)));
		Screens.waitUntil("the filter button", T, () -> ApprovalJobsTest.image(list, com.garbenor.waiqing_core.R.drawable.nav2_btn_filter) != null);
		Screens.tapView(ApprovalJobsTest.image(list, com.garbenor.waiqing_core.R.drawable.nav2_btn_filter), "the filter button");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the filters slide in over the list a moment after
		Activity find = ((ActivityGroup) list).getLocalActivityManager().getCurrentActivity();
		// each filter under its name; the staff filter is named after the look range the list opens on (全部: its 执行人)
		Screens.waitUntil("the filters", T, () -> Screens.texts(find).containsAll(java.util.List.of("查看范围", "状态", "截止时间", "执行人")));
		Screens.tapUnder(find, "状态", "待完成");
		assertEquals("待完成 is checked", View.VISIBLE, Screens.inRow(find, "待完成", com.garbenor.waiqing_core.R.id.ivCheck).getVisibility());
		// 执行人's 选择 opens the chooser before any look range is tapped; the picked worker shows under 执行人
		Screens.tapUnder(find, "执行人", "选择");
		Activity org = Screens.openNext("the people to pick from", T);
		Screens.waitUntil("the departments", T, () -> Screens.texts(org).contains("销售部"));
		Screens.tapShown(org, "销售部");
		Screens.waitUntil("its people", T, () -> Screens.texts(org).contains("李四"));
		StartTest.clickText(org, "李四");
		StartTest.clickText(org, "确定(1)");
		Screens.waitUntil("picked", T, org::isFinishing);
		Screens.returnResult(find, org);
		Screens.waitUntil("李四 under 执行人", T, () -> Screens.texts(find).subList(Screens.texts(find).indexOf("执行人"), Screens.texts(find).size()).contains("李四"));
		StartTest.clickText(find, "确定");
		Screens.waitUntil("the unseen task left out", T, () -> Screens.texts(list).contains(opened) && !Screens.texts(list).contains(unseen));
	}

	/** zhangsan's task list shows the state on the task's row (state, lead, time, content). */
	static void leadSees(String content, String state) {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "任务", T);
		Screens.waitUntil(state, T, () -> {
			java.util.List<String> t = Screens.texts(list);
			return t.contains(content) && state.equals(t.get(t.indexOf(content) - 3));
		});
	}

	/** On the detail's summary tab (the form, for a worker without a summary) types and sends a unique summary; returns it once its detail shows it. */
	static String summarize(Activity detail) {
		StartTest.clickText(detail, "任务总结");
		Screens.waitUntil("summary tab", T, () -> ((ActivityGroup) detail).getCurrentActivity() instanceof TaskSummaryFillActivity
				&& Screens.texts(((ActivityGroup) detail).getCurrentActivity()).contains("总结内容")); // its field list is loaded
		String summary = "汇总" + System.nanoTime() % 100000;
		Screens.typeInRow(((ActivityGroup) detail).getCurrentActivity(), "总结内容", summary);
		Screens.tapEnabled(detail, "提交");
		Screens.waitUntil("the summary", T, () -> ((ActivityGroup) detail).getCurrentActivity() instanceof TaskSummaryDetailActivity
				&& Screens.texts(((ActivityGroup) detail).getCurrentActivity()).contains(summary));
		return summary;
	}

	/** Sends a task from the card's add button (with the workers picked on the org chooser: a must field) and returns its text. */
	static String add(Activity main, String... workers) {
		return addTo(main, "销售部", workers);
	}

	/** Sends a task to workers of the department. */
	static String addTo(Activity main, String dept, String... workers) {
		Activity fill = Screens.tapAndOpen(main, "新建任务", T);
		assertEquals(TaskFillActivity.class, fill.getClass());
		Screens.waitUntil("task form", T, () -> Screens.texts(fill).contains("任务描述") && Screens.texts(fill).contains("执行人"));
		TextView submit = (TextView) StartTest.find(fill.getWindow().getDecorView(), "提交");
		int disabled = fillOf(submit);
		assertTrue("a disabled 提交 reads on its fill", !submit.isEnabled() && Screens.contrast(submit.getCurrentTextColor(), disabled) >= 4.5);
		String content = "巡检任务" + System.nanoTime();
		firstEdit(fill.getWindow().getDecorView()).setText(content);
		// the end date picker's pick (a must field)
		((TaskFillActivity) fill).setDataContextFromChoose("end_time", ((com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider)
				((TaskFillActivity) fill).getInfoItemLaunchInfo("end_time").mProvider).buildDataContext(due().toEpochSecond()));
		pickWorkers(fill, dept, workers);
		Screens.waitUntil("提交 enabled", T, submit::isEnabled);
		assertNotEquals("an enabled 提交 looks apart from a disabled one", disabled, fillOf(submit));
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("sent", T, fill::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		return content;
	}

	/** The worker grid's add cell opens the org chooser, where the workers of the department are picked. */
	static void pickWorkers(Activity fill, String dept, String... workers) {
		ListView grid = fill.findViewById(R.id.lvWorker);
		View cell = StartTest.find(grid.getAdapter().getView(0, null, grid), "添加");
		while (!cell.hasOnClickListeners()) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		Activity org = Screens.openNext("org chooser", T);
		Screens.waitUntil("departments", T, () -> Screens.texts(org).contains(dept));
		StartTest.clickText(org, dept);
		for (String worker : workers) {
			Screens.waitUntil(worker, T, () -> Screens.texts(org).contains(worker));
			StartTest.clickText(org, worker);
		}
		org.findViewById(com.garbenor.waiqing_core.R.id.btnOK).performClick(); // the choose bar's OK
		Screens.waitUntil("picked", T, org::isFinishing);
		shadowOf(fill).receiveResult(org.getIntent(), shadowOf(org).getResultCode(), shadowOf(org).getResultIntent());
	}

	/**
	 * The task form: 任务描述's 语音 puts what the phone's speech recognizer heard into the text; in 移除 mode the worker's remove mark
	 * takes him off the form.
	 */
	@Test
	public void spokenDescriptionAndAWorkerTakenOffTheForm() {
		android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo(); // the phone has a speech recognizer
		recognizer.serviceInfo = new android.content.pm.ServiceInfo();
		recognizer.serviceInfo.packageName = recognizer.serviceInfo.name = "speech";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.speech.RecognitionService.SERVICE_INTERFACE), recognizer);
		Activity main = Screens.loginToMain("wangwu");
		ApprovalJobsTest.scrollTo(main, "新建任务"); // 王五 may keep a favourite on his workbench
		Activity fill = Screens.tapAndOpen(main, "新建任务", T);
		Screens.waitUntil("task form", T, () -> Screens.texts(fill).containsAll(java.util.List.of("任务描述", "语音", "执行人")));
		Screens.tapShown(fill, "语音");
		android.os.Bundle heard = new android.os.Bundle();
		heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("盘点市场部的库存")));
		shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		Screens.waitUntil("the words in 任务描述", T, () -> "盘点市场部的库存".equals(firstEdit(fill.getWindow().getDecorView()).getText().toString()));
		pickWorkers(fill, "市场部", "孙七");
		Screens.waitUntil("the worker", T, () -> Screens.texts(fill).containsAll(java.util.List.of("孙七", "添加", "移除")));
		Screens.tapShown(fill, "移除");
		Screens.tapInRow(fill, "孙七", R.id.ivDel, "孙七's remove mark");
		Screens.waitUntil("孙七 taken off", T, () -> !Screens.texts(fill).contains("孙七") && Screens.texts(fill).contains("添加"));
	}

	/**
	 * 王五's worker 孙七 has not seen the task: his row's 聊天 opens their chat; the chat sent is in 王五's recent chats, whose long-press
	 * menu sets its remark (备注: the row shows its mark, 备注 shows the remark again) and deletes it (删除).
	 */
	@Test
	public void leadChatsWithAWorkerWhoHasNotSeenTheTask() {
		Activity main = Screens.loginToMain("wangwu");
		ApprovalJobsTest.scrollTo(main, "新建任务"); // 王五 may keep a favourite on his workbench
		Activity page = ((ActivityGroup) open(main, addTo(main, "市场部", "孙七"))).getCurrentActivity();
		Screens.waitUntil("the worker who has not seen it", T, () -> Screens.texts(page).contains("孙七\n未查看"));
		Screens.tapInRow(page, "孙七\n未查看", R.id.tvChat, "聊天");
		Activity chat = Screens.openNext("the chat", T);
		assertEquals("106", chat.getIntent().getStringExtra("id"));
		String hello = "任务看一下" + System.nanoTime() % 100000;
		((EditText) chat.findViewById(com.garbenor.waiqing_core.R.id.etTalk)).setText(hello);
		Screens.texts(chat);
		Screens.tapView(chat.findViewById(com.garbenor.waiqing_core.R.id.btnSend), "发送");
		Screens.texts(main);
		StartTest.clickText(main, main.getString(com.garbenor.waiqing_core.R.string.message));
		Screens.waitUntil("messages tab", T, () -> ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity() instanceof com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity);
		Activity recent = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("the chat with 孙七", T, () -> Screens.texts(recent).containsAll(java.util.List.of("孙七", hello)));
		com.garbenor.waiqing.chat.AddressBookJobsTest.longPress(recent, "孙七");
		com.garbenor.waiqing.chat.AddressBookJobsTest.tapPopup("备注");
		Activity remark = Screens.openNext("the remark", T);
		assertEquals(com.garbenor.waiqing.im.ui.activity.RemarkActivity.class, remark.getClass());
		String name = "孙七市场" + System.nanoTime() % 1000;
		firstEdit(remark.getWindow().getDecorView()).setText(name);
		Screens.tapEnabled(remark, "提交");
		Screens.waitUntil("the chat's remark mark", T, () -> Screens.inRow(recent, "孙七", com.garbenor.waiqing_core.R.id.ivRemark).isShown());
		com.garbenor.waiqing.chat.AddressBookJobsTest.longPress(recent, "孙七");
		com.garbenor.waiqing.chat.AddressBookJobsTest.tapPopup("备注");
		Activity again = Screens.openNext("the remark again", T);
		assertEquals(name, firstEdit(again.getWindow().getDecorView()).getText().toString());
		again.finish();
		com.garbenor.waiqing.chat.AddressBookJobsTest.longPress(recent, "孙七");
		com.garbenor.waiqing.chat.AddressBookJobsTest.tapPopup("删除");
		Screens.waitUntil("the chat deleted", T, () -> !Screens.texts(recent).contains("孙七") && !Screens.texts(recent).contains(hello));
	}

	/** The fill a title button (its background wraps a state list of shapes) shows in its current state. */
	static int fillOf(View button) {
		return ((android.graphics.drawable.GradientDrawable) ((com.garbenor.waiqing.view.drawable.DrawableWrapper) button.getBackground()).getWrappedDrawable().getCurrent()).getColor().getDefaultColor();
	}

	/** The end date the tests' tasks are given: three days on, 18:00. */
	static java.time.ZonedDateTime due() {
		return java.time.LocalDate.now().plusDays(3).atTime(18, 0).atZone(java.time.ZoneId.systemDefault());
	}

	/** Opens the task's detail from the tile's list. */
	static Activity open(Activity main, String content) {
		ApprovalJobsTest.scrollTo(main, "任务"); // the workbench, refreshed meanwhile, may show 王五's favourites alone again
		Activity list = Screens.tapAndOpen(main, "任务", T);
		Screens.waitUntil("the task in the list", T, () -> Screens.texts(list).contains(content));
		Activity detail = Screens.tapAndOpen(list, content, T);
		Screens.waitUntil("task detail", T, () -> Screens.texts(detail).contains(content));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the detail page shows its buttons a moment after it is built
		return detail;
	}

	static EditText firstEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
