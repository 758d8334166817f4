package com.garbenor.waiqing.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.tab.TabViewPagerActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyListTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Work reports (daily, weekly, monthly) as a user reaches them from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	/** The daily tile lists the reports per daily template; add asks for a daily template, today's summary is typed and sent. */
	@Test
	public void dailyTileListsPerTemplateAndAddOpensTemplatesFillScreen() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity list = Screens.tapAndOpen(main, "日报", 20000);
		assertEquals(DailyListTabActivity.class, list.getClass());
		Screens.waitUntil("list of the template", 20000, () -> Screens.texts(list).contains("写工作上报日报"));
		// only the templates of daily reports make tabs, not those of approvals or clients
		assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains("物品申领"));

		Activity pick = Screens.tapAndOpen(list, "写工作上报日报", 20000);
		assertEquals(TempletListActivity2.class, pick.getClass());
		Screens.waitUntil("templates", 20000, () -> Screens.texts(pick).contains("标准日报"));
		assertFalse(Screens.texts(pick).contains("普通客户"));
		StartTest.clickText(pick, "标准日报");
		assertTrue(pick.isFinishing());
		// the pick goes back to the list page that asked for it
		shadowOf(((TabViewPagerActivity) list).getCurrentActivity()).receiveResult(pick.getIntent(),
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Activity fill = Screens.openNext("fill screen", 20000);
		assertEquals(DailyFillActivity.class, fill.getClass());
		Screens.waitUntil("fill screen of the template", 20000, () -> Screens.texts(fill).contains("今日总结"));
		String summary = "今日总结" + System.nanoTime() % 100000;
		type(fill, "今日总结", summary);
		StartTest.clickText(fill, "提交");
		// the app asks to go on with the submit
		StartTest.find(Screens.latestDialog().getWindow().getDecorView(),
				fill.getString(com.garbenor.waiqing.ui.workreport.R.string.workreport_continue_submit)).performClick();
		Screens.waitUntil("sent", 20000, fill::isFinishing); // the form closes once the server took the report
	}

	private static void type(Activity fill, String label, String text) {
		StartTest.clickText(fill, label);
		Screens.texts(fill);
		EditText box = null;
		for (View v = StartTest.find(fill.getWindow().getDecorView(), label); box == null && v != null; v = (View) v.getParent()) {
			box = visibleEdit(v);
		}
		assertNotNull(label + " edit box", box);
		box.setText(text);
	}

	private static EditText visibleEdit(View v) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = visibleEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}
}
