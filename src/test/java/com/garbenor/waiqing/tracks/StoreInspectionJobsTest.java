package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionFillActivity;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Store inspection (jobs §11): from the store inspection tile and card of the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StoreInspectionJobsTest {

	@Test
	public void inspectionTileShowsPlanAndRecordTabs() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		assertEquals(ShopInspectionTabActivity.class, home.getClass());
		Screens.waitUntil("plan and record tabs", 20000,
				() -> Screens.texts(home).contains("巡店计划") && Screens.texts(home).contains("记录"));
	}

	@Test
	public void addInspectionCardOpensTheVisitWithTheCompanysModules() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = Screens.tapAndOpen(main, "添加巡店", 20000);
		assertEquals(ShopInspectionFillActivity.class, fill.getClass());
		// the modules come from /patrol/modules (seed: order, display, competitor, photos, payment)
		Screens.waitUntil("client row and modules", 20000, () -> Screens.texts(fill).contains("选择客户")
				&& Screens.texts(fill).contains("订单") && Screens.texts(fill).contains("拍照上传"));
	}
}
