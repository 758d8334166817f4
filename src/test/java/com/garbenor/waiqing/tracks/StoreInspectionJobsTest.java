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
import com.garbenor.waiqing.shell.WebJobsTest;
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

/** Store inspection: from the store inspection tile and card of the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StoreInspectionJobsTest {

	/** The records tab takes over the launches of the plan search (a hook it drops when destroyed); those of earlier tests' tabs, never destroyed here as on a phone, are dropped. */
	@org.junit.Before
	public void dropEarlierRecordTabsHooks() {
		java.util.List<?> hooks = org.robolectric.util.ReflectionHelpers.getField(com.garbenor.core.ActivityLaunchManager.getInstance(), "mIntercepters2");
		hooks.removeIf(h -> h.getClass().getName().startsWith(com.garbenor.waiqing.ui.shopinspection.ShopInspectionRecordActivity.class.getName()));
	}

	/** A place left set lets the next test's visit look up nearby clients; an answer after that test ends opened its popup on a gone window in the following test's setup (NPE in ShadowPopupWindow). */
	@org.junit.After
	public void leaveTheClient() {
		System.clearProperty("waiqing.location");
	}

	@Test
	public void inspectionTileShowsPlanAndRecordTabs() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		assertEquals(ShopInspectionTabActivity.class, home.getClass());
		Screens.waitUntil("plan and record tabs", 20000,
				() -> Screens.texts(home).contains("巡店计划") && Screens.texts(home).contains("巡店记录"));
	}

	@Test
	public void addInspectionCardOpensTheVisitWithTheCompanysModules() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = Screens.tapAndOpen(main, "添加巡店", 20000);
		assertEquals(ShopInspectionFillActivity.class, fill.getClass());
		// the modules come from /patrol/modules (seed: order, display, competitor, photos, payment)
		Screens.waitUntil("client row and modules", 20000, () -> Screens.texts(fill).contains("选择客户")
				&& Screens.texts(fill).contains("订单") && Screens.texts(fill).contains("拍照上传"));
		int words = ((android.widget.TextView) StartTest.find(fill.getWindow().getDecorView(), "选择客户")).getCurrentTextColor(); // the client header, on the list's blue band
		assertTrue(words >>> 24 == 0xff && Screens.contrast(words, fill.getResources().getColor(R.color.plan_blue)) >= 4.5);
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

	/** Taps the visit's sign-in (签到) or sign-out (签退) button and confirms on the sign screen; the visit shows the time. */
	static void sign(Activity fill, int word, int timeView) {
		Screens.tapShown(fill, fill.getString(word));
		String ok = fill.getString(R.string.ok) + fill.getString(word);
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
		// 签到 and, before the arrival, 签退 read in white on fills of their own
		int in = fillOf(fill, R.string.store_sign), out = fillOf(fill, R.string.store_signout);
		assertTrue(in != out && Screens.contrast(android.graphics.Color.WHITE, in) >= 4.5 && Screens.contrast(android.graphics.Color.WHITE, out) >= 4.5);
		sign(fill, R.string.store_sign, R.id.tvArrivalTime);
		// the arrival's info opens its detail: the client and its place, when and where it was signed, how far from the client
		Screens.tapView(fill.findViewById(R.id.viewArrivalInfo), "the arrival's info");
		Activity detail = Screens.openNext("the sign's detail", 5000);
		Screens.waitUntil("the sign's details", 20000, () -> Screens.texts(detail).containsAll(List.of(CLIENT, "客户位置", "到店时间", "到店位置", "演示路2号"))
				&& Screens.texts(detail).stream().anyMatch(t -> t.matches("\\d+米")));
		sign(fill, R.string.store_signout, R.id.tvLeaveTime);
		// and the leave's info its own, its offset in metres
		Screens.tapView(fill.findViewById(R.id.viewLeaveInfo), "the leave's info");
		Activity left = Screens.openNext("the sign-out's detail", 5000);
		Screens.waitUntil("the sign-out's details", 20000, () -> Screens.texts(left).containsAll(List.of(CLIENT, "离店时间", "离店位置", "演示路2号"))
				&& Screens.texts(left).get(Screens.texts(left).indexOf("离店偏差") + 1).matches("\\d+米"));
	}

	/** The store's header on the visit of a plan (its row): its icon opens the client; its location icon the client's map, whose 导航 offers the map apps. */
	@Test
	public void storesHeaderOnThePlansVisitOpensTheClientAndItsMap() {
		System.setProperty("waiqing.location", "31.2304,121.4737,20,演示路1号");
		Activity home = planForToday(Screens.loginToMain("lisi"), "李四便利店");
		Screens.waitUntil("the plan in the list", 20000, () -> Screens.texts(home).contains("李四便利店"));
		Screens.tapShown(home, "李四便利店");
		Activity fill = Screens.openNext("the store's visit", 5000);
		Screens.waitUntil("the store on the visit", 20000, () -> Screens.texts(fill).contains("李四便利店"));
		Screens.nextStarted(); // the sign screen, which a visit not yet made may ask for
		Screens.tapInRow(fill, "李四便利店", R.id.ivIcon, "the store's icon");
		assertEquals(com.garbenor.waiqing.ui.clientmanage.ClientManageDetailActivity.class, Screens.openNext("the store's detail", 20000).getClass());
		Screens.tapInRow(fill, "李四便利店", R.id.ivLocation, "the store's location icon");
		Activity map = Screens.openNext("the store's map", 20000);
		Screens.show(30, map);
		Screens.tapShown(map, "导航");
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(map.getString(R.string.map_baidu)));
	}

	static int fillOf(Activity fill, int word) {
		View button = (View) Screens.shownText(fill.getWindow().getDecorView(), fill.getString(word)).getParent();
		return ((android.graphics.drawable.GradientDrawable) button.getBackground()).getColor().getDefaultColor();
	}

	/** After signing in at the client, the visit's module 陈列上报 opens its form; submitted (/reportups/exhibitadd), the visit shows it done (1条). */
	@Test
	public void moduleFilledAtTheVisitShowsOnTheVisit() {
		Activity fill = newVisit(atTheClient());
		chooseClient(fill);
		sign(fill, R.string.store_sign, R.id.tvArrivalTime);
		Activity display = Screens.tapAndOpen(fill, "陈列上报", 20000);
		assertEquals(DisplayFillActivity.class, display.getClass());
		// the display form of the visit's client
		Screens.waitUntil("the display form", 20000, () -> Screens.texts(display).containsAll(List.of("填写陈列上报", CLIENT)));
		Screens.typeInRow(display, "备注", "巡店陈列" + System.nanoTime() % 100000);
		StartTest.clickText(display, "提交");
		Screens.waitUntil("submitted", 20000, display::isFinishing);
		Screens.waitUntil("the module done on the visit", 20000, () -> {
			List<String> t = Screens.texts(fill);
			int i = t.indexOf("陈列上报");
			return i >= 0 && i + 1 < t.size() && "1条".equals(t.get(i + 1));
		});
	}

	/** Signing out needs a client and then a sign-in first: each time a dialog tells so and offers that step on its button, and no sign screen opens. */
	@Test
	public void signOutNeedsAClientAndASignInFirst() {
		Activity fill = newVisit(atTheClient());
		Screens.tapShown(fill, fill.getString(R.string.store_signout));
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).containsAll(List.of(fill.getString(R.string.store_dialog_msg_choose_client), fill.getString(R.string.clientmanage_choose_client))));
		Screens.latestDialog().dismiss();
		chooseClient(fill);
		Screens.tapShown(fill, fill.getString(R.string.store_signout));
		assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).containsAll(List.of(fill.getString(R.string.store_dialog_msg_sign), fill.getString(R.string.store_arrival_sign))));
		assertNull(Screens.nextStarted());
	}

	/** From the inspection tile's plan tab (添加计划): a plan for today holding the client; the form saves it (/Patrol/AddPlan). */
	static Activity planForToday(Activity main, String client) {
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		Screens.waitUntil("the plan tab", 20000, () -> Screens.texts(home).contains("添加计划"));
		addPlan(home, client);
		return home;
	}

	/** The plan tab's form: a plan for today holding the client, saved; where the day has a plan (another test's) the server refuses it (10001) and the form's merge dialog is confirmed. True when it offered the merge. */
	static boolean addPlan(Activity home, String client) {
		return addPlan(home, client, "张三");
	}

	static boolean addPlan(Activity home, String client, String who) {
		Activity add = Screens.tapAndOpen(((ActivityGroup) home).getCurrentActivity(), "添加计划", 20000);
		Screens.waitUntil("the plan form", 20000, () -> Screens.texts(add).contains("添加客户"));
		if (Screens.texts(add).contains("执行人") && !Screens.texts(add).contains(who)) { // a leader's form (zhangsan's) asks whom the plan is for: himself
			com.garbenor.waiqing.visits.PlanJobsTest.choosePerson(add, "执行人", who);
		}
		com.garbenor.waiqing.visits.PlanJobsTest.chooseClient(add, client);
		StartTest.clickText(add, "保存");
		String merge = add.getString(R.string.visit_plan_add_plan_exists_dialog_msg);
		boolean[] offered = new boolean[1];
		Screens.waitUntil("saved (/Patrol/AddPlan)", 20000, () -> {
			if (!offered[0] && Screens.latestDialog() != null && Screens.latestDialog().isShowing() && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(merge)) {
				offered[0] = true;
				Screens.tap(Screens.latestDialog(), add.getString(R.string.ok));
			}
			return add.isFinishing();
		});
		return offered[0];
	}

	/**
	 * boss's own plan for today (销售部 → 王总 → 添加计划, holding 海港贸易公司) counts a new store that he visited today outside it (计划外完成N家);
	 * its maker edits it: 更多 → 编辑巡店计划 opens the plan, where he adds that store; saved, the plan holds it, and the plan's store
	 * that he visited (which the form leaves out) stays in it with its count.
	 */
	@Test
	public void planCountsTheStoresVisitedOutsideItAndItsMakerEditsIt() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下"); // the plan list asks with the phone's place
		Activity main = Screens.loginToMain("boss");
		String store = "计划外店" + System.nanoTime() % 100000;
		String id = WebJobsTest.post("/client/clientele/add", "user=101&name=" + java.net.URLEncoder.encode(store, java.nio.charset.StandardCharsets.UTF_8)).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/Patrol/Sign", "user=101&type=1&cli_id=" + id); // his visit there
		WebJobsTest.post("/Patrol/Sign", "user=101&type=1&cli_id=2"); // and at the plan's store (海港贸易公司)
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		for (String t : List.of("销售部", "王总")) {
			Screens.waitUntil(t, 20000, () -> Screens.texts(home).contains(t));
			StartTest.clickText(home, t);
		}
		addPlan(home, CLIENT, "王总");
		Screens.waitUntil("the plan with its count outside it", 20000, () -> Screens.texts(home).contains(CLIENT) && Screens.texts(home).stream().anyMatch(t -> t.matches(".*, 计划外完成[1-9]\\d*家")));
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		View[] menu = new View[1];
		Screens.waitUntil("更多 offering 编辑巡店计划 (the plan's is_edit)", 20000, () -> { // its menu holds what the plan's last load enabled: tapped again until it offers it
			if (menu[0] != null) Screens.latestDialog().dismiss();
			Screens.tapShown(plans, plans.getString(R.string.more));
			Screens.layout(menu[0] = Screens.latestDialog().getWindow().getDecorView(), 720, 1280);
			return StartTest.find(menu[0], "编辑巡店计划") != null;
		});
		View edit = StartTest.find(menu[0], "编辑巡店计划"); // a row of the menu
		while (!(edit.getParent() instanceof android.widget.AdapterView)) {
			edit = (View) edit.getParent();
		}
		((android.widget.AdapterView<?>) edit.getParent()).performItemClick(edit, ((android.widget.AdapterView<?>) edit.getParent()).getPositionForView(edit), 0);
		Activity form = Screens.openNext("the plan's form", 20000);
		Screens.waitUntil("the form", 20000, () -> Screens.texts(form).contains("添加客户"));
		com.garbenor.waiqing.visits.PlanJobsTest.chooseClient(form, store);
		Screens.waitUntil("the store chosen", 20000, () -> Screens.texts(form).contains(store));
		StartTest.clickText(form, "保存");
		Screens.waitUntil("saved (/Patrol/EditPlan)", 20000, form::isFinishing);
		Screens.waitUntil("both stores in the plan, all visited", 20000, () -> Screens.texts(home).containsAll(List.of(CLIENT, store))
				&& Screens.texts(home).stream().anyMatch(t -> t.matches("计划巡店(\\d+)家，已完成\\1家")));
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
	 * zhangsan's plan of today holds two of the stores: opened on his plan (销售部 → 张三), the month marks today (/Patrol/HasPlan), and
	 * 地图模式 draws the day's stores on the map (/patrol/planuser), each a marker one sees (no bare pixel), joined by a line.
	 */
	@Test
	public void planDayIsMarkedAndItsStoresDrawnOnTheMap() {
		Activity home = planForToday(atTheClient(), CLIENT);
		addPlan(home, "李四便利店");
		Activity plan = ((ActivityGroup) home).getCurrentActivity();
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(home).contains("销售部"));
		StartTest.clickText(home, "销售部");
		Screens.waitUntil("the staff", 20000, () -> Screens.texts(home).contains("张三"));
		StartTest.clickText(home, "张三");
		Screens.waitUntil("his plan", 20000, () -> Screens.texts(home).containsAll(List.of(CLIENT, "李四便利店")));
		Screens.waitUntil("today marked", 20000, () -> { Screens.texts(home); return today(plan.getWindow().getDecorView()).findViewById(R.id.ivDot).isShown(); });
		StartTest.clickText(plan, plan.getString(R.string.more)); // the bar's menu holds 地图模式
		Screens.layout(Screens.latestDialog().getWindow().getDecorView(), 720, 1280);
		Screens.tap(Screens.latestDialog(), plan.getString(R.string.map_mode));
		Activity map = Screens.openNext("the plan's map", 20000);
		View stores = TrackJobsTest.mapIn(map.getWindow().getDecorView());
		Screens.waitUntil("the stores and their line", 20000, () -> String.valueOf(stores.getContentDescription()).matches(".*: ([2-9]|\\d\\d+) markers, [1-9]\\d* lines.*"));
		for (Object m : org.robolectric.util.ReflectionHelpers.<List<?>>getField(stores, "mOverlays")) // each store's marker shows, not a pixel
			if (m instanceof com.garbenor.map.XMarker) assertTrue(((com.garbenor.map.XMarker) m).getIcons().get(0).getWidth() >= 20 * map.getResources().getDisplayMetrics().density);
	}

	/** The month's cell of today. */
	static View today(View v) {
		Object day = v.getTag(R.id.tvDay);
		if (day != null && java.time.Instant.ofEpochMilli(org.robolectric.util.ReflectionHelpers.<Long>getField(day, "mTime")).atZone(java.time.ZoneId.systemDefault()).toLocalDate().equals(java.time.LocalDate.now())) return v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View f = today(((android.view.ViewGroup) v).getChildAt(i));
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * A second plan for a day that has one: the server refuses it (10001), the form offers to merge, and once confirmed the
	 * day's plan holds both clients: their leader (boss: 销售部, then 张三) sees both in 张三's plan.
	 */
	@Test
	public void secondPlanOfTheDayIsMergedIntoIt() {
		Activity home = planForToday(atTheClient(), CLIENT);
		assertTrue("the merge offered", addPlan(home, "李四便利店"));
		Activity boss = Screens.tapAndOpen(Screens.loginToMain("boss"), "巡店", 20000);
		Screens.waitUntil("the departments", 20000, () -> Screens.texts(boss).contains("销售部"));
		StartTest.clickText(boss, "销售部");
		Screens.waitUntil("the staff", 20000, () -> Screens.texts(boss).contains("张三"));
		StartTest.clickText(boss, "张三");
		Screens.waitUntil("both clients in his plan", 20000, () -> Screens.texts(boss).containsAll(List.of(CLIENT, "李四便利店")));
	}

	/**
	 * lisi (who sees only his own plans) plans today's visit of his store: the plan tab lists it (/Patrol/PlanList), and its
	 * 签到 opens the store's visit with the store chosen (/patrol/det) on the way to the sign screen. Tile 离线数据
	 * downloads his inspection plans (/offline/downpatrol); tile 离线功能 → 巡店(离线) then lists today's plan with the store. There he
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
		// its row's 签到 opens the store's visit by the row's pat_cli_id (/patrol/det) with the store as its client, and goes on to the sign screen
		Screens.tapShown(home, home.getString(R.string.store_sign));
		Activity visitOfPlan = Screens.openNext("the store's visit", 5000);
		assertEquals(ShopInspectionFillActivity.class, visitOfPlan.getClass());
		android.content.Intent[] next = new android.content.Intent[1];
		Screens.waitUntil("the store on the visit, the sign screen asked for", 20000, () -> Screens.texts(visitOfPlan).contains("李四便利店") && (next[0] = Screens.nextStarted()) != null);
		assertEquals(StoreSignActivity.class.getName(), next[0].getComponent().getClassName());
		visitOfPlan.finish();
		home.finish();
		Activity data = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(data).contains("我的门店"));
		View row = StartTest.find(data.getWindow().getDecorView(), "我的门店");
		while (row.findViewById(R.id.viewUpdate) == null) {
			row = (View) row.getParent();
		}
		Screens.tapView(row.findViewById(R.id.viewUpdate), "下载");
		View patrolRow = row;
		Screens.waitUntil("downloaded", 20000, () -> Screens.texts(patrolRow).toString().contains("最近更新"));
		data.finish();
		Activity functions = Screens.tapAndOpen(main, "离线功能", 20000);
		Activity offline = Screens.tapAndOpen(functions, "巡店(离线)", 20000);
		assertEquals(OfflineStorePlanActivity.class, offline.getClass());
		Screens.waitUntil("today's plan", 20000, () -> Screens.texts(offline).toString().contains("今天, 李四便利店"));
		// offline, sign in at the store from the plan's row and confirm; the sign is kept on the phone, and the visit opens
		Screens.tapShown(offline, offline.getString(R.string.store_sign));
		Activity sign = Screens.openNext("the sign screen", 5000);
		assertEquals(StoreSignActivity.class, sign.getClass());
		confirmOffline(sign, sign.getString(R.string.ok) + sign.getString(R.string.store_sign));
		Activity visit = Screens.openNext("the visit", 5000);
		assertEquals(ShopInspectionFillActivity.class, visit.getClass());
		Screens.waitUntil("the arrival on the visit", 5000, () -> !Screens.texts(visit).isEmpty() && visit.findViewById(R.id.tvArrivalTime).isShown());
		// sign out on the visit, kept on the phone too
		Screens.tapShown(visit, visit.getString(R.string.store_signout));
		Activity out = Screens.openNext("the sign-out screen", 5000);
		confirmOffline(out, out.getString(R.string.ok) + out.getString(R.string.store_signout));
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

	/**
	 * Offline, the sign screen's confirm button once the screen is ready, then the dialog telling the sign is kept on the
	 * phone. The screen loads its fields (custom fields, on the app's background runners) behind a progress dialog and
	 * refuses a tap until then; a tap at once failed when the runners were slow ("no button 确定 in []": that empty dialog).
	 */
	static void confirmOffline(Activity sign, String ok) {
		Screens.waitUntil("the sign screen ready", 5000, () -> !((com.garbenor.core.BaseActivity) sign).isXProgressDialogShowing()
				&& StartTest.find(sign.getWindow().getDecorView(), ok).isEnabled());
		if (Screens.shownText(sign.getWindow().getDecorView(), ok) != null) { // near the store, the screen signs by itself
			StartTest.clickText(sign, ok);
		}
		Screens.tap(Screens.latestDialog(), sign.getString(R.string.ok));
	}

	/** zhangsan's inspection home (tile 巡店) on the records tab. */
	static Activity records(Activity main) {
		Activity home = Screens.tapAndOpen(main, "巡店", 20000);
		Screens.waitUntil("the tabs", 20000, () -> Screens.texts(home).contains("巡店记录"));
		StartTest.clickText(home, "巡店记录");
		Screens.waitUntil("the records tab", 20000, () -> Screens.texts(home).contains("新增巡店"));
		return home;
	}

	/** A visit signed in at the client today is listed on the records tab. */
	@Test
	public void recordsTabListsTheVisitOfToday() {
		Activity main = atTheClient();
		Activity fill = newVisit(main);
		chooseClient(fill);
		sign(fill, R.string.store_sign, R.id.tvArrivalTime);
		Activity home = records(main);
		Screens.waitUntil("the visit in the records", 20000, () -> Screens.texts(home).contains(CLIENT)
				&& Screens.texts(home).toString().contains("张三-销售部"));
	}

	/** 李四's 巡店记录: a visit of his today at a new store, with his order there (123.45), adds one to the head's count of today and the amount to its sum;
	 * the title's filter picture opens the filters in the home's side menu, where 时间 昨天 and 确定 leave none (the head still reads today, with today's figures). */
	@Test
	public void recordsHeadCountsTheDayAndTheFilterNarrows() {
		Activity main = Screens.loginToMain("lisi");
		String shop = "巡店新店" + System.nanoTime() % 100000, id = com.garbenor.waiqing.shell.WebJobsTest.post("/client/clientele/add", "user=103&name=" + android.net.Uri.encode(shop)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
		Activity first = records(main);
		Screens.waitUntil("the head of today", 20000, () -> Screens.texts(first).containsAll(List.of("今天", java.time.LocalDate.now().toString())));
		Activity page = ((ActivityGroup) first).getCurrentActivity();
		int n = Integer.parseInt(((android.widget.TextView) page.findViewById(R.id.tvNum)).getText().toString());
		double sum = Double.parseDouble(((android.widget.TextView) page.findViewById(R.id.tvMoney)).getText().toString().replace("元", ""));
		first.finish();
		com.garbenor.waiqing.shell.WebJobsTest.post("/Patrol/Sign", "user=103&type=1&cli_id=" + id);
		com.garbenor.waiqing.shell.WebJobsTest.post("/reportups/orderadd", "user=103&cli_id=" + id + "&total_price=123.45");
		Activity home = records(main);
		Screens.waitUntil("the head with the visit", 20000, () -> Screens.texts(home).containsAll(List.of(shop, String.format("%.2f元", sum + 123.45)))
				&& ((android.widget.TextView) ((ActivityGroup) home).getCurrentActivity().findViewById(R.id.tvNum)).getText().toString().equals(String.valueOf(n + 1)));
		Activity find = com.garbenor.waiqing.visits.VisitJobsTest.filters(home);
		Screens.tapUnder(find, "时间", "昨天");
		StartTest.clickText(find, "确定");
		Screens.waitUntil("none of yesterday, under the head of today", 20000, () -> !Screens.texts(home).contains(shop) && Screens.texts(home).containsAll(List.of("今天", java.time.LocalDate.now().toString(), String.format("%.2f元", sum + 123.45)))
				&& ((android.widget.TextView) ((ActivityGroup) home).getCurrentActivity().findViewById(R.id.tvNum)).getText().toString().equals(String.valueOf(n + 1))); // the head's figures are today's, as its words
	}

	/**
	 * The charts' link to a person's progress (patrol_user_progress_list, /patrol/Patrol/ClientList): his planned client,
	 * visited today, counts done and is listed; its row opens the client's inspection history (/patrol/Patrol/NewRecordList
	 * with cli_id): the client's name, its visit count and the visits with their times.
	 */
	@Test
	public void progressOpensTheVisitedClientsHistory() {
		Activity main = atTheClient();
		planForToday(main, CLIENT).finish();
		Activity fill = newVisit(main);
		chooseClient(fill);
		sign(fill, R.string.store_sign, R.id.tvArrivalTime);
		Activity charts = Screens.tapAndOpen(records(main), "数据分析", 20000);
		long day = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		assertTrue(Screens.follow(charts, "xbwq://navigate.native.patrol_user_progress_list?params=" + java.net.URLEncoder.encode("{\"uid\":\"102\",\"name\":\"张三\",\"time_start\":"
				+ day + ",\"time_end\":" + (day + 86399) + "}", java.nio.charset.StandardCharsets.UTF_8)));
		Activity progress = Screens.openNext("the progress", 20000);
		String done = progress.getString(R.string.completed) + "(";
		Screens.waitUntil("the client done", 20000, () -> Screens.texts(progress).contains(CLIENT)
				&& Screens.texts(progress).stream().anyMatch(t -> t.startsWith(done) && !t.equals(done + "0)")));
		Activity history = Screens.tapAndOpen(progress, CLIENT, 20000);
		String count = history.getString(R.string.shopinsepction_history_num, "\\E\\d+\\Q"), arrived = history.getString(R.string.shopinspection_arrive_store);
		Screens.waitUntil("its history", 20000, () -> Screens.texts(history).contains(CLIENT) && Screens.texts(history).stream().anyMatch(t -> t.matches("\\Q" + count + "\\E"))
				&& Screens.texts(history).stream().anyMatch(t -> t.startsWith(arrived)));
	}

	/** The records' search (/Patrol/SearchList, reached from the plan tab's search button once the records tab is open): its staff list finds 李四 by part of his name; he opens his inspection records. */
	@Test
	public void recordsSearchFindsAPersonAndOpensHisRecords() {
		Activity home = Screens.tapAndOpen(atTheClient(), "巡店", 20000);
		Screens.waitUntil("the plan tab", 20000, () -> Screens.texts(home).contains("销售部"));
		Activity plans = ((ActivityGroup) home).getCurrentActivity();
		StartTest.clickText(home, "巡店记录");
		Screens.waitUntil("the records tab", 20000, () -> Screens.texts(home).contains("新增巡店"));
		StartTest.clickText(home, "巡店计划");
		Screens.waitUntil("the plan tab again", 5000, () -> ((ActivityGroup) home).getCurrentActivity() == plans);
		((com.garbenor.core.BaseActivity) plans).getBaseScreen().getViewTitleRight().performClick();
		Activity search = Screens.openNext("the search", 5000);
		((android.widget.EditText) search.findViewById(R.id.etSearch)).setText("李");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // it searches half a second after the typing
		Screens.waitUntil("李四 among the staff", 20000, () -> Screens.texts(search).containsAll(List.of(search.getString(R.string.employee), "李四")));
		Activity his = Screens.tapAndOpen(search, "李四", 20000);
		Screens.waitUntil("his records", 20000, () -> Screens.texts(his).contains("李四" + his.getString(R.string.shopinsepction_history)));
	}

	/** The records tab's analysis button opens the server's inspection charts (/web/chart/patrol): a visit signed in today counts at its store; the page's 巡店覆盖 lists the store among today's inspected clients. */
	@Test
	public void analysisButtonOpensTheInspectionCharts() {
		List<String[]> pages = com.garbenor.waiqing.shell.WebJobsTest.pages();
		Activity main = atTheClient();
		Activity charts = Screens.tapAndOpen(records(main), "数据分析", 20000);
		assertEquals(ShopInspectionAnalysisActivity.class, charts.getClass());
		assertTrue(Screens.texts(charts).contains("巡店数据分析"));
		String today = "<p>" + CLIENT + " (\\d+) 次</p>";
		int before = com.garbenor.waiqing.visits.VisitJobsTest.count(com.garbenor.waiqing.shell.WebJobsTest.html(pages, "/web/chart/patrol"), today);
		Activity fill = newVisit(main);
		chooseClient(fill);
		sign(fill, R.string.store_sign, R.id.tvArrivalTime);
		String html = com.garbenor.waiqing.shell.WebJobsTest.html(pages, "/web/chart/patrol");
		assertEquals(before + 1, com.garbenor.waiqing.visits.VisitJobsTest.count(html, today));
		assertTrue(Screens.follow(charts, com.garbenor.waiqing.shell.WebJobsTest.link(html, "巡店覆盖")));
		Activity cover = Screens.openNext("the inspection cover", 20000);
		Screens.waitUntil("its tabs", 20000, () -> Screens.texts(cover).containsAll(List.of("今日巡店覆盖", "未巡店", "已巡店")));
		StartTest.clickText(cover, "已巡店");
		Screens.waitUntil("the store inspected", 20000, () -> Screens.texts(cover).contains(CLIENT));
	}

	/** The store report detail tile (26, the seed gives it to boss): the reports of the company's inspection modules (/patrol/modules), switched in the title: 到货's tabs,
	 * whose records the title's filter narrows to 张三's. */
	@Test
	public void storeReportDetailTileShowsTheModulesReports() {
		Screens.loginToMain("zhangsan");
		Activity main = Screens.loginToMain("boss");
		String his = com.garbenor.waiqing.orders.OrderJobsTest.arrivalAt("102"), mine = com.garbenor.waiqing.orders.OrderJobsTest.arrivalAt("101");
		Activity detail = Screens.tapAndOpen(main, "上报详情", 20000);
		assertEquals(StorePlanReportDetailTabActivity.class, detail.getClass());
		// the first module (order) opens with its reports; the title names it
		Screens.waitUntil("the first module's reports", 20000, () -> Screens.texts(detail).contains("上报详情(订单)")
				&& Screens.texts(detail).contains("添加订单"));
		StartTest.clickText(detail, "上报详情(订单)");
		Screens.texts(detail); // the title's menu of the modules
		StartTest.clickText(detail, "到货");
		Screens.waitUntil("the arrivals' tabs", 20000, () -> Screens.texts(detail).containsAll(List.of("上报详情(到货)", "待到货", "到货记录")));
		StartTest.clickText(detail, "到货记录");
		com.garbenor.waiqing.orders.OrderJobsTest.reporterChosen(detail, his, mine);
	}

	/** A company whose inspection modules are all unknown to this app (newer ones): 上报详情 opens on no module, and shows no filter picture, whose filters are a module's. */
	@Test
	public void storeReportDetailShowsNoFilterWithoutAModule() {
		Activity main = Screens.loginToMain("boss");
		boolean[] asked = {false};
		com.garbenor.core.http.HttpInterceptHandler newer = (runner, event, url, params) -> url.endsWith("/patrol/modules") && (asked[0] = true) ? new org.json.JSONObject("{\"list\":[\"13\"]}") : null;
		com.garbenor.core.XApplication.addManager(newer);
		try {
			Activity detail = Screens.tapAndOpen(main, "上报详情", 20000);
			Screens.waitUntil("the modules", 20000, () -> asked[0]);
			long t = System.currentTimeMillis();
			Screens.waitUntil("their reply shown", 5000, () -> System.currentTimeMillis() > t + 1000);
			assertNull("a filter picture", com.garbenor.waiqing.approvals.ApprovalJobsTest.image(detail, com.garbenor.waiqing.R.drawable.nav2_btn_filter));
		} finally {
			com.garbenor.core.XApplication.removeManager(newer);
		}
	}
}
