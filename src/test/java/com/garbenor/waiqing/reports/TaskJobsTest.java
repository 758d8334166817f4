package com.garbenor.waiqing.reports;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.ui.task.TaskDetailTabActivity;
import com.garbenor.waiqing.ui.task.TaskFillActivity;

import com.garbenor.waiqing.StartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tasks (function 21) as a user reaches them from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	/** The card's add button opens the task form (after /index/opauth); the sent task shows in the tile's task list, and its row opens the detail. */
	@Test
	public void cardAddSendsTaskThatListAndDetailShow() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = Screens.tapAndOpen(main, "任务添加", 20000);
		assertEquals(TaskFillActivity.class, fill.getClass());
		Screens.waitUntil("task form", 20000, () -> Screens.texts(fill).contains("任务描述") && Screens.texts(fill).contains("任务执行人"));
		String content = "巡检任务" + System.nanoTime();
		firstEdit(fill.getWindow().getDecorView()).setText(content);
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("sent", 20000, () -> fill.isFinishing());
		assertEquals("填写成功", ShadowToast.getTextOfLatestToast());

		Activity list = Screens.tapAndOpen(main, "任务", 20000);
		assertEquals("PerspectiveTab3Activity", list.getClass().getSimpleName());
		// the list opens on "all" (type 3), which holds the tasks the user assigned
		Screens.waitUntil("the new task in the list", 20000, () -> Screens.texts(list).contains(content));

		Activity detail = Screens.tapAndOpen(list, content, 20000);
		assertEquals(TaskDetailTabActivity.class, detail.getClass());
		Screens.waitUntil("task detail", 20000, () -> Screens.texts(detail).contains(content));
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
