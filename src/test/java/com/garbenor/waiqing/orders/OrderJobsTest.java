package com.garbenor.waiqing.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Orders, goods and sales reports (jobs §8) as a user does them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** Tile 12 opens the order list; its add button opens the order form; goods ask for the client first. */
	@Test
	public void orderFormAsksForClientBeforeGoods() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity list = Screens.tapAndOpen(main, "订单", 20000);
		Screens.waitUntil("order list", 20000, () -> Screens.texts(list).contains("添加订单"));
		Activity fill = Screens.tapAndOpen(list, "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("上报添加商品"));
		assertTrue(Screens.texts(fill).contains("客户"));
		StartTest.clickText(fill, "上报添加商品");
		Screens.waitUntil("choose-client dialog", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		Dialog d = Screens.latestDialog();
		assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("选择客户？"));
		assertNull(Screens.nextStarted());
		StartTest.find(d.getWindow().getDecorView(), "选择客户").performClick();
		Intent pick = Screens.nextStarted();
		assertEquals(CompanyChooseTabActivity.class.getName(), pick.getComponent().getClassName());
	}

	/** Tile 30 opens the goods catalogue by category. */
	@Test
	public void goodsCatalogueByCategory() {
		Activity main = Screens.loginToMain("lisi");
		Activity goods = Screens.tapAndOpen(main, "商品", 20000);
		Screens.waitUntil("goods categories", 20000, () -> Screens.texts(goods).contains("饮料 "));
		StartTest.clickText(goods, "饮料 ");
		Screens.waitUntil("goods of a category", 20000, () -> Screens.texts(goods).contains("矿泉水 550ml"));
		assertTrue(!Screens.texts(goods).contains("薯片 70g"));
	}

	/** Tile 16: the arrival list's add button opens the arrival form; submitting it adds an arrival record. */
	@Test
	public void arrivalAddedFromTile() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "到货", 20000);
		Screens.waitUntil("arrival list", 20000, () -> Screens.texts(list).contains("上报到货添加"));
		Activity fill = Screens.tapAndOpen(list, "上报到货添加", 20000);
		Screens.waitUntil("arrival form", 20000, () -> Screens.texts(fill).contains("上报添加商品"));
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fill.isFinishing());
	}

	/** Tile 18: a photo report is added from the photo list's form and the list gains a row. */
	@Test
	public void photoReportAddedShowsInList() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "拍照", 20000);
		Screens.waitUntil("photo list", 20000, () -> Screens.texts(list).contains("添加拍照"));
		Activity fill = Screens.tapAndOpen(list, "添加拍照", 20000);
		Screens.waitUntil("photo form", 20000, () -> Screens.texts(fill).contains("照片备注"));
		int rows = rows(list);
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("photo in list", 20000, () -> rows(list) > rows);
	}

	/** Tile 22: a display report is added from the display list's form and the list gains a row. */
	@Test
	public void displayReportAdded() {
		reportAdded("陈列", "添加陈列");
	}

	/** Tile 23: a competitor report is added from the competitor list's form and the list gains a row. */
	@Test
	public void competitorReportAdded() {
		reportAdded("竞品", "添加竞品");
	}

	static void reportAdded(String tile, String add) {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, tile, 20000);
		Screens.waitUntil(tile + " list", 20000, () -> Screens.texts(list).contains(add));
		int rows = rows(list);
		Activity fill = Screens.tapAndOpen(list, add, 20000);
		Screens.waitUntil(tile + " form", 20000, () -> Screens.texts(fill).contains("提交"));
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil(tile + " in list", 20000, () -> rows(list) > rows);
	}

	/** Tile 38: the promotion list's add button opens the promotion form (name, time, budget, person in charge). */
	@Test
	public void promotionFormFromTile() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "促销", 20000);
		Screens.waitUntil("promotion list", 20000, () -> Screens.texts(list).contains("添加促销"));
		Activity fill = Screens.tapAndOpen(list, "添加促销", 20000);
		Screens.waitUntil("promotion form", 20000, () -> Screens.texts(fill).contains("促销名称"));
		assertTrue(Screens.texts(fill).containsAll(java.util.List.of("开始时间", "结束时间", "促销预算", "促销负责人", "李四")));
	}

	/** The rows of the first list the screen shows. */
	static int rows(Activity a) {
		Screens.texts(a);
		android.widget.AbsListView l = list(a.getWindow().getDecorView());
		return l == null ? 0 : l.getAdapter().getCount();
	}

	static android.widget.AbsListView list(View v) {
		if (v instanceof android.widget.AbsListView && v.getVisibility() == View.VISIBLE) {
			return (android.widget.AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.AbsListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
