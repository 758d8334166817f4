package com.garbenor.waiqing.approvals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** §9 approvals: an application goes to the approver the user picks, who sees it waiting and opens it. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

	/** Taps the row, picks what shows the text on the choose screen the app opens, and hands the pick back. */
	static void choose(Activity fill, String row, String pick) {
		Ui.waitUntil(row, () -> Ui.texts(fill).contains(row));
		Activity chooser = Ui.tapAndOpen(fill, row);
		Intent asked = chooser.getIntent();
		Ui.waitUntil(pick, () -> Ui.texts(chooser).contains(pick));
		StartTest.clickText(chooser, pick);
		Ui.waitUntil("picked", chooser::isFinishing);
		shadowOf(fill).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void leaveGoesToThePickedApproverWaiting() {
		Activity main = Ui.login("lisi");
		Activity list = Ui.tapAndOpen(main, "请假");
		FillActivity fill = Ui.tapAndOpen(list, "考勤填写");
		choose(fill, "请请假类型", "事假");
		// the time picker's pick: from tomorrow now, four hours
		long day = System.currentTimeMillis() / 1000 + 86400;
		fill.setDataContextFromChoose("leave_time", new DataContext("", "").setStartAndEndTime(day, day + 3600 * 4));
		choose(fill, "添加审批人", "张三");
		Ui.waitUntil("the approver row", () -> Ui.texts(fill).contains("张三"));
		StartTest.clickText(fill, "提交");
		Dialog confirm = Ui.dialog();
		Ui.tap(confirm, "提交");
		Ui.waitUntil("sent", fill::isFinishing);
		// the approver finds it in their list, waiting for approval
		Activity main2 = Ui.login("zhangsan");
		Activity list2 = Ui.tapAndOpen(main2, "请假");
		Ui.waitUntil("the application", () -> {
			List<String> t = Ui.texts(list2);
			int i = t.indexOf("李四");
			return i >= 0 && i + 1 < t.size() && "审批等待审批".equals(t.get(i + 1));
		});
		// he opens it and sees its rows
		Activity detail = Ui.tapAndOpen(list2, "李四");
		Ui.waitUntil("the detail rows", () -> Ui.texts(detail).contains("请请假日期") && Ui.texts(detail).contains("审批状态"));
	}
}
