package com.garbenor.waiqing.visits;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Visits (function 8) as a user does them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitJobsTest {

	@Test
	public void visitHomeShowsPlanAndRecordTabs() {
		Activity home = openHome();
		Screens.show(1, home);
		assertTrue(Screens.texts(home).contains("拜访计划"));
		assertTrue(Screens.texts(home).contains("记录"));
	}

	@Test
	public void addVisitAtTheFixAndSeeItInRecords() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		Activity home = openRecords();
		Activity fill = openFill(home);
		assertTrue(Screens.texts(fill).contains("杭州市西湖区"));
		String summary = "拜访小结" + System.nanoTime() % 100000;
		typeInRow(fill, "拜访内容", summary);
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Screens.waitUntil("the new visit in the records", 20000, () -> Screens.texts(home).toString().contains(summary));
		Screens.show(4, home);
		Activity detail = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the visit's detail", 20000, () -> Screens.texts(detail).toString().contains(summary));
		Screens.show(5, detail);
	}

	private static Activity openHome() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity home = Screens.tapAndOpen(main, "拜访", 20000);
		Screens.waitUntil("visit home", 20000, () -> Screens.texts(home).contains("记录"));
		return home;
	}

	private static Activity openRecords() {
		Activity home = openHome();
		StartTest.clickText(home, "记录");
		Screens.waitUntil("record tab", 20000, () -> Screens.texts(home).contains("添加"));
		return home;
	}

	private static Activity openFill(Activity home) {
		Activity fill = Screens.tapAndOpen(home, "添加", 20000);
		Screens.waitUntil("visit form", 20000, () -> Screens.texts(fill).contains("拜访内容"));
		Screens.show(3, fill);
		return fill;
	}

	/** Types into the edit box of the form row whose label shows the text. */
	private static void typeInRow(Activity a, String label, String text) {
		Screens.texts(a);
		for (View v = StartTest.find(a.getWindow().getDecorView(), label); v != null; v = (View) v.getParent()) {
			EditText e = edit(v);
			if (e != null) {
				e.setText(text);
				return;
			}
		}
		throw new AssertionError("no edit box in the row " + label);
	}

	private static EditText edit(View v) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = edit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
