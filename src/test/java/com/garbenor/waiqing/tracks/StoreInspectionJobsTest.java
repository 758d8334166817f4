package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;

import java.util.List;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.report.display.DisplayFillActivity;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionAnalysisActivity;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.shopinspection.StoreSignActivity;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.shopinspection.offline.OfflineStorePlanActivity;
import com.garbenor.waiqing.ui.shopinspection.reportdetail.StorePlanReportDetailTabActivity;
import com.garbenor.waiqing_core.R;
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

	static final String CLIENT = "海港贸易公司";

	/** zhangsan logs in at his client's door. */
	static Activity atTheClient() {
		System.setProperty("waiqing.location", "31.2310,121.4740,20,演示路2号");
		return Screens.loginToMain("zhangsan");
	}

	/** A new store visit from the workbench card. */
	static Activity newVisit(Activity main) {
		Activity fill = Screens.tapAndOpen(main, "添加巡店", 20000);
		Screens.waitUntil("the client row", 20000, () -> Screens.texts(fill).contains("选择客户"));
		return fill;
	}

	static void chooseClient(Activity fill) {
		Activity pick = Screens.tapAndOpen(fill, "选择客户", 20000);
		// the chooser opens on the nearby clients; its last tab lists all of the user's clients
		StartTest.clickText(pick, "选择客户");
		Screens.waitUntil("clients to choose", 20000, () -> Screens.texts(pick).contains(CLIENT));
		StartTest.clickText(pick, CLIENT);
		Screens.returnResult(fill, pick);
		Screens.waitUntil("the client chosen", 20000, () -> Screens.texts(fill).contains(CLIENT));
	}

	/** Taps the sign-in (or sign-out) button of the visit and confirms on the sign screen; the visit shows the time. */
	static void sign(Activity fill, int button, int timeView, String ok) {
		Screens.texts(fill);
		fill.findViewById(button).performClick();
		Activity sign = Screens.openNext("the sign screen", 5000);
		assertEquals(StoreSignActivity.class, sign.getClass());
		// at the client's door (within 300 m) the sign goes off by itself; further away the user confirms it
		boolean[] confirmed = new boolean[1];
		Screens.waitUntil("signed (/Patrol/Sign)", 20000, () -> {
			if (!sign.isFinishing() && !confirmed[0] && Screens.texts(sign).contains(ok)) {
				confirmed[0] = true;
				StartTest.clickText(sign, ok);
			}
			return sign.isFinishing();
		});
		Screens.returnResult(fill, sign);
		Screens.waitUntil("the sign time on the visit", 20000, () -> !Screens.texts(fill).isEmpty() && fill.findViewById(timeView).isShown());
	}

	@Test
	public void storeVisitSignsInAndOutAtTheClient() {
		Activity fill = newVisit(atTheClient());
		chooseClient(fill);
		sign(fill, R.id.viewArrival, R.id.tvArrivalTime, fill.getString(R.string.ok) + fill.getString(R.string.store_sign));
		sign(fill, R.id.viewLeave, R.id.tvLeaveTime, fill.getString(R.string.ok) + fill.getString(R.string.store_signout));
	}

	/** After signing in at the client, the visit's module 陈列 opens its form; submitted (/reportups/exhibitadd), the visit shows it done (1条). */
	@Test
	public void moduleFilledAtTheVisitShowsOnTheVisit() {
		Activity fill = newVisit(atTheClient());
		chooseClient(fill);
		sign(fill, R.id.viewArrival, R.id.tvArrivalTime, fill.getString(R.string.ok) + fill.getString(R.string.store_sign));
		Activity display = Screens.tapAndOpen(fill, "陈列", 20000);
		assertEquals(DisplayFillActivity.class, display.getClass());
		// the display form of the visit's client
		Screens.waitUntil("the display form", 20000, () -> Screens.texts(display).containsAll(List.of("写陈列", CLIENT)));
		Screens.typeInRow(display, "备注", "巡店陈列" + System.nanoTime() % 100000);
		StartTest.clickText(display, "提交");
		Screens.waitUntil("submitted", 20000, display::isFinishing);
		Screens.waitUntil("the module done on the visit", 20000, () -> {
			List<String> t = Screens.texts(fill);
			int i = t.indexOf("陈列");
			return i >= 0 && i + 1 < t.size() && "1条".equals(t.get(i + 1));
		});
	}

	/** Signing out needs a client and then a sign-in first: each time a dialog offers that step, and no sign screen opens. */
	@Test
	public void signOutNeedsAClientAndASignInFirst() {
		Activity fill = newVisit(atTheClient());
		fill.findViewById(R.id.viewLeave).performClick();
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(fill.getString(R.string.store_dialog_msg_choose_client)));
		Screens.latestDialog().dismiss();
		chooseClient(fill);
		fill.findViewById(R.id.viewLeave).performClick();
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(fill.getString(R.string.store_dialog_msg_sign)));
		assertNull(Screens.nextStarted());
	}

	/** From the inspection tile's plan tab (拜访计划添加): a plan for today holding the client; the form saves it (/Patrol/AddPlan). */
	static Activity planForToday(Activity main, String client) {
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		Screens.waitUntil("the plan tab", 20000, () -> Screens.texts(home).contains("拜访计划添加"));
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		Activity add = Screens.tapAndOpen(plans, "拜访计划添加", 20000);
		Screens.waitUntil("the plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		com.garbenor.waiqing.visits.PlanJobsTest.chooseClient(add, client);
		StartTest.clickText(add, "保存");
		Screens.waitUntil("saved (/Patrol/AddPlan)", 20000, add::isFinishing);
		return home;
	}

	/** zhangsan adds a plan for today holding his client from the plan tab's add button; the form saves it (/Patrol/AddPlan). */
	@Test
	public void inspectionPlanForTodayIsSavedFromThePlanTab() {
		Activity home = planForToday(Screens.loginToMain("zhangsan"), CLIENT);
		// back on the plan tab (a leader's tab lists his department's plans)
		Screens.waitUntil("the plan tab again", 20000, () -> Screens.texts(home).contains("销售部"));
		// the department opens on its staff (/Patrol/Branch with its dept_id)
		StartTest.clickText(home, "销售部");
		Screens.waitUntil("the department's staff", 20000, () -> Screens.texts(home).contains("李四"));
	}

	/**
	 * lisi (who sees only his own plans) plans today's visit of his store: the plan tab lists it (/Patrol/PlanList). Tile 离线数据
	 * downloads his inspection plans (/offline/downpatrol); tile 离线功能 → 巡店离线 then lists today's plan with the store. There he
	 * signs in (the row's button) and out (the visit) offline, kept on the phone; 全部上传 sends the visit (/offline/uppatrol) and
	 * his inspection records show it.
	 */
	@Test
	public void planForTodayIsListedAndDownloadedForOfflineWork() {
		// the plan list asks with the phone's place (LocationHttpParamActivityPlugin): lisi is at his store
		System.setProperty("waiqing.location", "31.2304,121.4737,20,演示路1号");
		Activity main = Screens.loginToMain("lisi");
		Activity home = planForToday(main, "李四便利店");
		Screens.waitUntil("the plan in the list", 20000, () -> Screens.texts(home).contains("李四便利店"));
		home.finish();
		Activity data = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(data).contains("离线我的门店"));
		View row = StartTest.find(data.getWindow().getDecorView(), "离线我的门店");
		while (row.findViewById(R.id.viewUpdate) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.viewUpdate).performClick();
		View patrolRow = row;
		Screens.waitUntil("downloaded", 20000, () -> Screens.texts(patrolRow).toString().contains("离线最近更新时间"));
		data.finish();
		Activity functions = Screens.tapAndOpen(main, "离线功能", 20000);
		Activity offline = Screens.tapAndOpen(functions, "巡店离线", 20000);
		assertEquals(OfflineStorePlanActivity.class, offline.getClass());
		Screens.waitUntil("today's plan", 20000, () -> Screens.texts(offline).toString().contains("今天, 李四便利店"));
		// offline, sign in at the store from the plan's row and confirm; the sign is kept on the phone, and the visit opens
		shown(offline.getWindow().getDecorView(), R.id.btRegister).performClick();
		Activity sign = Screens.openNext("the sign screen", 5000);
		assertEquals(StoreSignActivity.class, sign.getClass());
		StartTest.clickText(sign, sign.getString(R.string.ok) + sign.getString(R.string.store_sign));
		Screens.tap(Screens.latestDialog(), sign.getString(R.string.ok));
		Activity visit = Screens.openNext("the visit", 5000);
		assertEquals(ShopInspectionFillActivity.class, visit.getClass());
		Screens.waitUntil("the arrival on the visit", 5000, () -> !Screens.texts(visit).isEmpty() && visit.findViewById(R.id.tvArrivalTime).isShown());
		// sign out on the visit, kept on the phone too
		visit.findViewById(R.id.viewLeave).performClick();
		Activity out = Screens.openNext("the sign-out screen", 5000);
		StartTest.clickText(out, out.getString(R.string.ok) + out.getString(R.string.store_signout));
		Screens.tap(Screens.latestDialog(), out.getString(R.string.ok));
		Screens.returnResult(visit, out);
		Screens.waitUntil("the leave on the visit", 5000, () -> visit.findViewById(R.id.tvLeaveTime).isShown());
		visit.finish();
		// the plan's row shows the visit waiting for upload; 全部上传 sends it (/offline/uppatrol), nothing is left pending
		String arrived = visit.getString(R.string.shopinspection_arrive_store);
		Screens.waitUntil("the signed visit in the list", 5000, () -> Screens.texts(offline).toString().contains(arrived));
		StartTest.clickText(offline, "全部上传");
		Screens.waitUntil("uploaded", 20000, () -> OfflineManager.getInstance().readOfflineUploadDatas("25").isEmpty());
		// online again, the visit is among lisi's inspection records
		Activity home2 = records(main);
		Screens.waitUntil("the visit in the records", 20000, () -> Screens.texts(home2).contains("李四便利店")
				&& Screens.texts(home2).toString().contains("李四-销售部"));
	}

	/** The first shown view with the id under root. */
	static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = shown(((android.view.ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** zhangsan's inspection home (tile 巡店) on the records tab. */
	static Activity records(Activity main) {
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		Screens.waitUntil("the tabs", 20000, () -> Screens.texts(home).contains("记录"));
		StartTest.clickText(home, "记录");
		Screens.waitUntil("the records tab", 20000, () -> Screens.texts(home).contains("记录添加"));
		return home;
	}

	/** A visit signed in at the client today is listed on the records tab. */
	@Test
	public void recordsTabListsTheVisitOfToday() {
		Activity main = atTheClient();
		Activity fill = newVisit(main);
		chooseClient(fill);
		sign(fill, R.id.viewArrival, R.id.tvArrivalTime, fill.getString(R.string.ok) + fill.getString(R.string.store_sign));
		Activity home = records(main);
		Screens.waitUntil("the visit in the records", 20000, () -> Screens.texts(home).contains(CLIENT)
				&& Screens.texts(home).toString().contains("张三-销售部"));
	}

	/** The records tab's analysis button opens the server's inspection charts (/web/chart/patrol). */
	@Test
	public void analysisButtonOpensTheInspectionCharts() {
		String[] page = new String[1];
		AndroidEventManager.getInstance().addEventListener(String.valueOf(WQEventCode.Http_GetWebViewUrl), e -> {
			if (e.isSuccess() && String.valueOf((Object) e.getParamAtIndex(0)).contains("/web/chart/patrol")) {
				page[0] = e.findReturnParam(String.class);
			}
		});
		Activity home = records(Screens.loginToMain("zhangsan"));
		Activity charts = Screens.tapAndOpen(home, "数据分析", 20000);
		assertEquals(ShopInspectionAnalysisActivity.class, charts.getClass());
		Screens.waitUntil("the charts page", 20000, () -> page[0] != null);
		assertTrue(page[0], page[0].startsWith("http://127.0.0.1:"));
		assertTrue(Screens.texts(charts).contains("数据分析"));
	}

	/** The store report detail tile (26, the seed gives it to boss): the reports of the company's inspection modules (/patrol/modules). */
	@Test
	public void storeReportDetailTileShowsTheModulesReports() {
		Activity main = Screens.loginToMain("boss");
		Activity detail = Screens.tapAndOpen(main, "上报详情", 20000);
		assertEquals(StorePlanReportDetailTabActivity.class, detail.getClass());
		// the first module (order) opens with its reports; the title names it
		Screens.waitUntil("the first module's reports", 20000, () -> Screens.texts(detail).contains("上报详情(订单)")
				&& Screens.texts(detail).contains("添加订单"));
	}
}
