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
import com.garbenor.waiqing.approvals.ApprovalJobsTest;
import com.garbenor.waiqing.shell.WebJobsTest;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.report.order.OrderDeliveryApplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Orders, goods and sales reports as a user does them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** The phone has a location fix: the order and report forms wait for it before they can be sent. */
	@Before
	public void located() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
	}

	@After
	public void unlocated() {
		System.clearProperty("waiqing.location");
		System.clearProperty(com.garbenor.waiqing.ui.report.scan.camera.CameraManager.Property_Image);
	}

	/** Tile 12 opens the order list; its add button opens the order form; goods ask for the client first. */
	@Test
	public void orderFormAsksForClientBeforeGoods() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity list = orderList(main);
		Activity fill = Screens.tapAndOpen(list, "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		assertTrue(Screens.texts(fill).contains("客户"));
		StartTest.clickText(fill, "添加商品");
		Screens.waitUntil("choose-client dialog", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		Dialog d = Screens.latestDialog();
		assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("尚未选择客户，是否现在选择？"));
		assertNull(Screens.nextStarted());
		StartTest.find(d.getWindow().getDecorView(), "选择客户").performClick();
		Intent pick = Screens.nextStarted();
		assertEquals(CompanyChooseTabActivity.class.getName(), pick.getComponent().getClassName());
	}

	/** 扫码添加 on the order form: the camera reads a seeded good's barcode (/report/scan); scanning waits while its count is given (no crash, no second look-up); it is added and comes into the form. */
	@Test
	public void scannedGoodAddedToTheOrder() throws Exception {
		Activity fill = Screens.tapAndOpen(orderList(Screens.loginToMain("lisi")), "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		Activity scan = scanner(fill, "6900000000028");
		Screens.waitUntil("the count dialog", 20000, () -> Screens.latestDialog() instanceof com.garbenor.waiqing.ui.report.FillGoodsNumDialog && Screens.latestDialog().isShowing());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4900)); // the user takes a while over the count: scanning waits 5 s
		long second = System.currentTimeMillis() + 1000;
		Screens.waitUntil("a second", 2000, () -> System.currentTimeMillis() > second);
		assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.garbenor.waiqing.ui.report.FillGoodsNumDialog).count());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // then it restarts
		Dialog count = Screens.latestDialog();
		android.widget.EditText typed = (android.widget.EditText) count.findViewById(com.garbenor.waiqing.R.id.tvInfo);
		typed.setText("99999.5"); // over the most a count takes (99999), with as many whole digits: held at it
		assertEquals("99999", typed.getText().toString());
		typed.setText("1");
		Screens.tapView(count.findViewById(com.garbenor.waiqing.R.id.btnPlus), "+");
		Screens.tap(count, "确定");
		Screens.waitUntil("one good added", 20000, () -> Screens.texts(scan).contains("已添加1种商品"));
		StartTest.clickText(scan, "确定(1)");
		Screens.returnResult(fill, scan);
		Screens.waitUntil("the good in the form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("橙汁  1L", "价格:¥11.00")));
	}

	/** Tile 30 opens the goods catalogue by category, its rows without an amount's -/+; a goods row opens its detail with its figures. */
	@Test
	public void goodsCatalogueByCategory() {
		Activity goods = drinksOfTheCatalogue(Screens.loginToMain("lisi"));
		assertTrue("no -/+ on the catalogue's rows", java.util.Collections.disjoint(Screens.texts(goods), java.util.List.of("-", "+")));
		Activity detail = Screens.tapAndOpen(goods, "橙汁 1L", 20000);
		Screens.waitUntil("the goods detail", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("橙汁", "1L", "6900000000028", "5.50")));
		// a price row shows its label and its value side by side, not drawn over each other
		View value = StartTest.find(detail.getWindow().getDecorView(), "5.50"), label = ((ViewGroup) value.getParent()).getChildAt(0);
		assertTrue(label.getRight() + " > " + value.getLeft(), label != value && label.getRight() <= value.getLeft());
	}

	/** 扫码添加 with 橙汁 1L in the order form, and its code also that of a second goods: both are offered, 橙汁 1L checked; unchecked and the other checked, only the other is added. */
	@Test
	public void goodsUncheckedAmongTheScannedCodesGoodsLeavesTheOrder() throws Exception {
		Activity fill = Screens.tapAndOpen(orderList(Screens.loginToMain("lisi")), "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		pickGoods(fill, "饮料 ", "橙汁 1L", 1);
		java.util.regex.Matcher added = java.util.regex.Pattern.compile("\"id\":\"?(\\d+)").matcher(WebJobsTest.post("/report_goods/add", "user=103&name=橙汁&standard=2L&type_id=1&price=9.00&barcode=6900000000028"));
		assertTrue(added.find());
		try {
			Activity scan = scanner(fill, "6900000000028");
			Screens.waitUntil("the code's goods", 20000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("橙汁  2L"));
			Dialog both = Screens.latestDialog();
			Screens.tap(both, "橙汁  1L");
			Screens.tap(both, "橙汁  2L");
			Screens.tap(both, "确定");
			Screens.waitUntil("one good chosen", 20000, () -> Screens.texts(scan).contains("已添加1种商品"));
			StartTest.clickText(scan, "确定(1)");
			Screens.returnResult(fill, scan);
			Screens.waitUntil("the other good in the form", 20000, () -> Screens.texts(fill).contains("橙汁  2L"));
			assertTrue(!Screens.texts(fill).contains("橙汁  1L"));
		} finally {
			WebJobsTest.post("/report_goods/del", "user=103&id=" + added.group(1));
		}
	}

	/** 扫码添加 on the form, its camera's preview showing the barcode of the code, on a phone on silent (no beep). */
	static Activity scanner(Activity fill, String barcode) throws Exception {
		java.io.File picture = java.io.File.createTempFile("barcode", ".png");
		com.google.zxing.common.BitMatrix code = new com.google.zxing.MultiFormatWriter().encode(barcode, com.google.zxing.BarcodeFormat.CODE_128, 500, 200);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(code.getWidth(), code.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < code.getWidth(); x++) for (int y = 0; y < code.getHeight(); y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
		javax.imageio.ImageIO.write(image, "png", picture);
		System.setProperty(com.garbenor.waiqing.ui.report.scan.camera.CameraManager.Property_Image, picture.getPath());
		((android.media.AudioManager) fill.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
		Activity scan = Screens.tapAndOpen(fill, "扫码添加", 20000);
		((android.view.SurfaceHolder.Callback) scan).surfaceCreated(((android.view.SurfaceView) scan.findViewById(com.garbenor.waiqing.R.id.preview_view)).getHolder()); // the camera's preview comes up
		return scan;
	}

	/** Tile 商品 → category 饮料: its goods only. */
	static Activity drinksOfTheCatalogue(Activity main) {
		Activity goods = Screens.tapAndOpen(main, "商品", 20000);
		Screens.waitUntil("goods categories", 20000, () -> Screens.texts(goods).contains("饮料 "));
		StartTest.clickText(goods, "饮料 ");
		Screens.waitUntil("goods of a category", 20000, () -> Screens.texts(goods).contains("矿泉水 550ml"));
		assertTrue(!Screens.texts(goods).contains("薯片 70g"));
		return goods;
	}

	/** Tile 16: the arrival list's add button opens the arrival form; 橙汁 8 picked, made 9 by the amount row's + + − , arrived at the client today (the form's default), with a photo (a must field), is added and shows in the records list and its detail. */
	@Test
	public void arrivalAddedFromTile() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "到货", 20000);
		// report setting "3" puts the orders to deliver first; the records are the second tab
		Screens.waitUntil("arrival tabs", 20000, () -> Screens.texts(list).contains("到货记录"));
		StartTest.clickText(list, "到货记录");
		Screens.waitUntil("arrival list", 20000, () -> Screens.texts(list).contains("新增到货"));
		int records = java.util.Collections.frequency(Screens.texts(list), "李四便利店");
		Activity fill = Screens.tapAndOpen(list, "新增到货", 20000);
		Screens.waitUntil("arrival form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		pickGoods(fill, "饮料 ", "橙汁 1L", 8);
		for (int id : new int[] {com.garbenor.waiqing.R.id.btnPlus, com.garbenor.waiqing.R.id.btnPlus, com.garbenor.waiqing.R.id.btnMinus}) {
			Screens.tapInRow(fill, "到货数量", id, "the amount row's + or −");
		}
		Screens.waitUntil("9 arrived", 20000, () -> Screens.texts(fill).get(Screens.texts(fill).indexOf("到货数量") + 1).equals("9"));
		String today = java.time.LocalDate.now().toString();
		assertEquals(today, Screens.texts(fill).get(Screens.texts(fill).indexOf("到货时间") + 1));
		takePhoto(fill);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fill.isFinishing());
		// the records list (its newest row first) shows the client and one goods line; the detail the goods, the amount arrived and when
		Screens.waitUntil("the record in the list", 20000, () -> Screens.texts(list).contains("商品数量：1") && java.util.Collections.frequency(Screens.texts(list), "李四便利店") > records);
		Activity detail = Screens.tapAndOpen(list, "商品数量：1", 20000);
		Screens.waitUntil("the goods arrived", 20000, () -> Screens.texts(detail).contains("橙汁  1L") && Screens.texts(detail).stream().anyMatch(t -> t.endsWith(": 9.0")));
		assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("到货时间: " + today));
	}

	/** 到货 → 到货记录 (as 王总, who sees all): the title's filter picture opens the records' filters; 下单人 张三 narrows the tab's list to his records. */
	@Test
	public void arrivalRecordsNarrowToTheReporterChosen() {
		Screens.loginToMain("zhangsan");
		Activity main = Screens.loginToMain("boss");
		String his = arrivalAt("102"), mine = arrivalAt("101");
		Activity list = Screens.tapAndOpen(main, "到货", 20000);
		Screens.waitUntil("arrival tabs", 20000, () -> Screens.texts(list).contains("到货记录"));
		StartTest.clickText(list, "到货记录");
		reporterChosen(list, his, mine);
	}

	/** An arrival recorded by the user (by id, signed in) at a new client of 王总's (signed in); returns the client's name. */
	public static String arrivalAt(String user) {
		String client = "到货客户" + System.nanoTime() % 100000;
		String id = WebJobsTest.post("/client/clientele/add", "user=101&name=" + android.net.Uri.encode(client)).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/reportups/arrivaladd", "user=" + user + "&cli_id=" + id);
		return client;
	}

	/** A tab host's arrival records, 张三's at one client and another's at the other: the filter picture opens, in the host's side menu, the records' filters,
	 * where 下单人 张三 and 确定 leave the other's record out of the list. */
	public static void reporterChosen(Activity host, String his, String other) {
		Screens.waitUntil("the records", 20000, () -> Screens.texts(host).containsAll(java.util.List.of(his, other)));
		Screens.tapView(ApprovalJobsTest.image(host, com.garbenor.waiqing.R.drawable.nav2_btn_filter), "the filter picture");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the menu slides open
		Activity find = ((android.app.ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
		assertTrue(Screens.texts(find).toString(), Screens.texts(find).containsAll(java.util.List.of("查看范围", "时间", "客户", "商品", "下单人")));
		ApprovalJobsTest.pickPeople(find, "下单人", "选择", "张三");
		StartTest.clickText(find, "确定");
		Screens.waitUntil("his record alone", 20000, () -> Screens.texts(host).contains(his) && !Screens.texts(host).contains(other));
	}

	/** 到货 → 待到货 (as 王总, who sees all): the filter picture's choices narrow the orders on their way: 查看范围 下级员工 to those 李四 delivers, 我的
	 * to his own, a 上报时间 from last year to last month (its row reading both days) to none, and 客户 (全部 again) to the client picked. */
	@Test
	public void arrivalWaitNarrowsToTheFilterChosen() {
		Activity main = Screens.loginToMain("boss");
		String his = waitingAt("101", "103", ""), mine = waitingAt("101", "101", "");
		Activity host = Screens.tapAndOpen(main, "到货", 20000);
		Screens.waitUntil("both on their way", 20000, () -> Screens.texts(host).containsAll(java.util.List.of(his, mine)));
		java.util.function.BiConsumer<String, String> narrowed = (shown, gone) ->
				Screens.waitUntil(shown + " alone", 20000, () -> Screens.texts(host).contains(shown) && !Screens.texts(host).contains(gone));
		filtered(host, find -> Screens.tapUnder(find, "查看范围", "下级员工"));
		narrowed.accept(his, mine);
		filtered(host, find -> Screens.tapUnder(find, "查看范围", "我的"));
		narrowed.accept(mine, his);
		filtered(host, find -> {
			Screens.tapUnder(find, "上报时间", "选择");
			Activity picker = Screens.openNext("the range picker", 5000);
			com.garbenor.waiqing.shell.PickerRulesTest.date(picker, "开始时间", 0, -1);
			com.garbenor.waiqing.shell.PickerRulesTest.date(picker, "结束时间", 1, -1);
			picker.finish(); // back, which hands the range back (Robolectric's back press passes by the screen's own finish)
			Screens.returnResult(find, picker);
			String range = Screens.texts(find).stream().filter(t -> t.matches("\\d{4}年\\d+月\\d+日\n\\d{4}年\\d+月\\d+日")).findFirst().get(); // the 选择 row reads both days, a line each
			android.text.Layout shown = ((android.widget.TextView) StartTest.find(find.getWindow().getDecorView(), range)).getLayout();
			assertTrue(range, shown.getLineCount() == 2 && shown.getEllipsisCount(1) == 0);
		});
		narrowed.accept("暂无待到货订单", mine);
		filtered(host, find -> {
			Screens.tapUnder(find, "查看范围", "全部");
			Screens.tapUnder(find, "上报时间", "全部");
			pickClient(find, "全部客户", his);
		});
		narrowed.accept(his, mine);
	}

	/** An order of the user's (by id, signed in) at a new client of his (at the place given), on its way with the delivery man (by id); returns the client's name. */
	static String waitingAt(String user, String man, String place) {
		String client = "待到货客户" + System.nanoTime() % 100000, id = ".*\"id\":\"(\\d+)\".*";
		String cli = WebJobsTest.post("/client/clientele/add", "user=" + user + place + "&name=" + android.net.Uri.encode(client)).replaceAll(id, "$1");
		String order = WebJobsTest.post("/reportups/orderadd", "user=" + user + "&total_price=8&cli_id=" + cli).replaceAll(id, "$1");
		WebJobsTest.post("/distribution/deliveryup/deliverygoods", "user=" + user + "&uid=" + man + "&order_id=" + order);
		return client;
	}

	/** The tab host's filter picture: the filter screen in its side menu, where the choices are made, and 确定. */
	static void filtered(Activity host, java.util.function.Consumer<Activity> choices) {
		Screens.tapView(ApprovalJobsTest.image(host, com.garbenor.waiqing.R.drawable.nav2_btn_filter), "the filter picture");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the menu slides open
		Activity find = ((android.app.ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
		choices.accept(find);
		StartTest.clickText(find, "确定");
	}

	/** The filter screen's 客户 选择: the client picker's tab of the clients the user sees (全部客户, or 我的客户 for one who sees his own), where the client is chosen. */
	static void pickClient(Activity find, String tab, String client) {
		Screens.tapUnder(find, "客户", "选择");
		Activity clients = Screens.openNext("the client picker", 5000);
		// its tabs, and their pages (from a filter they attach once the user's view type is back, as the progress closes)
		Screens.waitUntil("its tabs", 20000, () -> Screens.texts(clients).contains(tab) && ((android.app.ActivityGroup) clients).getLocalActivityManager().getCurrentActivity() != null);
		Screens.tapShown(clients, tab);
		Screens.waitUntil("the client", 20000, () -> Screens.texts(clients).contains(client));
		StartTest.clickText(clients, client);
		Screens.returnResult(find, clients);
	}

	/** 到货 → 待到货: 地图, the page's own bottom button, opens the map of the orders on their way to the delivery man; its filter's 客户 leaves the client picked
	 * alone on it, and its total line lists it, by name and address; a client picked there goes back to the map. */
	@Test
	public void arrivalWaitMapListsTheClientsOfTheOrdersOnTheirWay() {
		Activity lisi = Screens.loginToMain("lisi");
		String name = waitingAt("103", "103", "&lat=30.2745&lng=120.1556&address=" + android.net.Uri.encode("文三路8号")), other = waitingAt("103", "103", "&lat=30.2747&lng=120.1558");
		Activity list = Screens.tapAndOpen(lisi, "到货", 20000);
		Screens.waitUntil("待到货's map button", 20000, () -> Screens.texts(list).contains("地图"));
		Activity map = Screens.tapAndOpen(list, "地图", 20000);
		// a second after the map settles on the user's place it asks for the clients in sight (its clock runs)
		Screens.waitUntil("the clients' total", 20000, () -> {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return Screens.texts(map).stream().anyMatch(t -> t.matches("共([2-9]|\\d\\d+)家客户"));
		});
		assertTrue("no client's card before one is picked", !Screens.texts(map).contains("导航"));
		filtered(map, find -> pickClient(find, "我的客户", name));
		Screens.waitUntil("its client alone", 20000, () -> Screens.texts(map).contains("共1家客户"));
		Activity clients = Screens.tapAndOpen(map, "共1家客户", 5000);
		Screens.waitUntil("the order's client", 20000, () -> Screens.texts(clients).containsAll(java.util.List.of(name, "文三路8号")) && !Screens.texts(clients).contains(other));
		StartTest.clickText(clients, name);
		assertTrue(clients.isFinishing());
		map.finish(); // back from the map (a live one, its client picked, asks for that client's deliveries again when another test's arrival is confirmed)
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(map);
	}

	/** Tile 18: a photo report is added from the photo list's form, and its row opens the detail with its remark. */
	@Test
	public void photoReportAddedAndOpened() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "拍照", 20000);
		Screens.waitUntil("photo list", 20000, () -> Screens.texts(list).contains("添加拍照"));
		Activity fill = Screens.tapAndOpen(list, "添加拍照", 20000);
		Screens.waitUntil("photo form", 20000, () -> Screens.texts(fill).contains("照片备注"));
		String remark = "货架" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "照片备注", remark);
		assertTrue("no photo yet: 提交 refuses", !Screens.enabled(fill, "提交"));
		takePhoto(fill);
		int rows = rows(list);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("photo in list", 20000, () -> rows(list) > rows);
		Activity detail = Screens.tapAndOpen(list, "李四", 20000);
		Screens.waitUntil("the detail", 20000, () -> Screens.texts(detail).contains(remark));
	}

	/** Tile 22: a display report for 李四便利店 is added from the display list's form; the list gains a row naming the client. */
	@Test
	public void displayReportAdded() {
		reportAdded("陈列", "添加陈列", "备注");
	}

	/** Tile 23: a competitor report for 李四便利店 is added from the competitor list's form; the list gains a row naming the client. */
	@Test
	public void competitorReportAdded() {
		reportAdded("竞品", "添加竞品", "备注");
	}

	/** Tile 22: a display report's detail edits it (修改: the form with its values, a new remark, 提交) and deletes it (删除, 是); the list follows both. */
	@Test
	public void displayReportEditedAndDeletedFromItsDetail() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "陈列", 20000);
		Screens.waitUntil("display list", 20000, () -> Screens.texts(list).contains("添加陈列"));
		Activity fill = Screens.tapAndOpen(list, "添加陈列", 20000);
		Screens.waitUntil("display form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("提交", "备注")));
		String remark = "改陈列" + System.nanoTime() % 100000, changed = remark + "改";
		Screens.typeInRow(fill, "备注", remark);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("in the list", 20000, () -> Screens.texts(list).contains(remark));
		Activity detail = Screens.tapAndOpen(list, remark, 20000);
		Screens.waitUntil("the detail with its tabs", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of(remark, "修改", "删除")));
		Activity edit = Screens.tapAndOpen(detail, "修改", 20000);
		Screens.waitUntil("the form with its values", 20000, () -> Screens.texts(edit).contains(remark));
		Screens.typeInRow(edit, "备注", changed);
		Screens.tapEnabled(edit, "提交");
		Screens.waitUntil("modified", 20000, () -> edit.isFinishing());
		Screens.returnResult(detail, edit);
		Screens.waitUntil("changed in the list", 20000, () -> Screens.texts(list).contains(changed) && detail.isFinishing());
		Activity again = Screens.tapAndOpen(list, changed, 20000);
		Screens.waitUntil("the changed detail", 20000, () -> Screens.texts(again).containsAll(java.util.List.of(changed, "删除")));
		StartTest.clickText(again, "删除");
		Screens.waitUntil("asked", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("deleted", 20000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && again.isFinishing());
		Screens.waitUntil("gone from the list", 20000, () -> !Screens.texts(list).contains(changed));
	}

	/** A report for 李四便利店 with a remark typed in the row `remarkRow` (a display report needs more than the client). */
	static void reportAdded(String tile, String add, String remarkRow) {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, tile, 20000);
		Screens.waitUntil(tile + " list", 20000, () -> Screens.texts(list).contains(add));
		int rows = rows(list);
		Activity fill = Screens.tapAndOpen(list, add, 20000);
		Screens.waitUntil(tile + " form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("提交", "客户", remarkRow)));
		chooseClient(fill);
		Screens.typeInRow(fill, remarkRow, tile + System.nanoTime() % 100000);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil(tile + " in list", 20000, () -> rows(list) > rows);
		// its row names the client chosen
		Screens.waitUntil("the client on the row", 20000, () -> Screens.texts(list).stream().anyMatch(t -> t.trim().equals("李四便利店")));
	}

	/**
	 * Tile 38: a promotion (name, budget, dates, a photo) is added; its row shows the dates, the budget, the photo count, who is in charge and who made it.
	 * 填写总结 tells it has not ended; 修改 opens it with its values and a new budget shows on the row. The inspection list
	 * (tile 39) offers it, and its 添加 opens the inspection form for it; the inspection sent (client, sales, its three photos)
	 * is counted on the row and listed in its records with the client.
	 */
	@Test
	public void promotionAddedShowsForInspection() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "促销", 20000);
		Screens.waitUntil("promotion list", 20000, () -> Screens.texts(list).contains("添加促销"));
		Activity fill = Screens.tapAndOpen(list, "添加促销", 20000);
		Screens.waitUntil("promotion form", 20000, () -> Screens.texts(fill).contains("活动名称"));
		assertTrue(Screens.texts(fill).containsAll(java.util.List.of("开始时间", "结束时间", "促销预算", "负责人", "李四")));
		String name = "促销" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "活动名称", name);
		Screens.typeInRow(fill, "促销预算", "275");
		com.garbenor.waiqing.shell.PickerRulesTest.date(fill, "开始时间", 0, 0); // today
		com.garbenor.waiqing.shell.PickerRulesTest.date(fill, "结束时间", 0, 1); // a year on
		java.util.List<String> f = Screens.texts(fill);
		String range = (f.get(f.indexOf("开始时间") + 1) + "~" + f.get(f.indexOf("结束时间") + 1)).replace('-', '.');
		takePhoto(fill);
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && fill.isFinishing());
		// its row: the dates, the budget, the photos, who is in charge and who made it
		Screens.waitUntil("promotion in list", 20000, () -> promotionRow(list, name).equals(java.util.List.of(range, "预算：275", "共1张", "负责人：李四", "创建人：李四")));
		View pic = row(list, "# " + name).findViewById(com.garbenor.waiqing.R.id.ivPhoto); // a thumbnail, not a strip
		assertTrue(pic.getWidth() + "x" + pic.getHeight(), pic.getWidth() >= 60 && pic.getHeight() >= 60);
		row(list, "# " + name).findViewById(com.garbenor.waiqing.R.id.tvFillSummary).performClick(); // not ended yet: no summary
		Screens.waitUntil("told", 5000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("活动结束后才能填写总结"));
		Screens.tap(Screens.latestDialog(), "确定");
		row(list, "# " + name).findViewById(com.garbenor.waiqing.R.id.tvModifyPromotion).performClick();
		Activity edit = Screens.openNext("the promotion's form", 20000);
		Screens.waitUntil("its values", 20000, () -> Screens.texts(edit).contains(name));
		Screens.typeInRow(edit, "促销预算", "310");
		Screens.tapEnabled(edit, "提交");
		Screens.waitUntil("modified", 20000, () -> edit.isFinishing() && promotionRow(list, name).contains("预算：310"));
		Activity inspection = Screens.tapAndOpen(main, "促销检查", 20000);
		Screens.waitUntil("promotion to inspect", 20000, () -> Screens.texts(inspection).stream().anyMatch(t -> t.endsWith(name)));
		row(inspection, "# " + name).findViewById(com.garbenor.waiqing.R.id.tvAdd).performClick();
		Activity check = Screens.openNext("the inspection form", 20000);
		Screens.waitUntil("the promotion to inspect", 20000, () -> Screens.texts(check).contains(name));
		chooseClient(check);
		String sale = "试饮" + System.nanoTime() % 100000;
		Screens.typeInRow(check, "销售情况", sale);
		for (String photo : new String[] {"活动照片", "排面照片", "端架照片"}) { // must fields
			StartTest.clickText(check, photo);
			Screens.cameraReturns(check, Screens.nextStarted(), null);
		}
		Screens.tapEnabled(check, "提交");
		Screens.waitUntil("inspected", 20000, check::isFinishing);
		// reopened, its row counts the inspection; its records show the client and what was seen
		Activity again = Screens.tapAndOpen(main, "促销检查", 20000);
		Screens.waitUntil("inspected once", 20000, () -> promotionRow(again, name).contains("已检查1次"));
		Activity records = Screens.tapAndOpen(again, "# " + name, 20000);
		Screens.waitUntil("the inspection", 20000, () -> Screens.texts(records).containsAll(java.util.List.of(name, "李四便利店"))
				&& Screens.texts(records).stream().anyMatch(t -> t.endsWith(": " + sale)));
		View record = row(records, "李四便利店");
		assertEquals(textLeft(record, com.garbenor.waiqing.R.id.tvName), textLeft(record, com.garbenor.waiqing.R.id.tvSalesSituation));
	}

	/** Tile 38: the seeded ended promotion 中秋团购 shows its summary; 修改 opens the summary with its values, and a new sales total shows on the row. */
	@Test
	public void endedPromotionSummaryModified() {
		Activity list = Screens.tapAndOpen(Screens.loginToMain("lisi"), "促销", 20000);
		Screens.waitUntil("its summary", 20000, () -> Screens.texts(list).stream().anyMatch(t -> t.endsWith(": 团购带动门店客流")));
		View sum = row(list, "# 中秋团购"); // its lines start where the lines beside them do
		assertEquals(textLeft(sum, com.garbenor.waiqing.R.id.tvTotalSales), textLeft(sum, com.garbenor.waiqing.R.id.tvSalesSituation));
		row(list, "# 中秋团购").findViewById(com.garbenor.waiqing.R.id.tvModifySummary).performClick();
		Activity edit = Screens.openNext("the summary's form", 20000);
		Screens.waitUntil("its values", 20000, () -> Screens.texts(edit).containsAll(java.util.List.of("月饼礼盒售出九十盒", "¥760.00")));
		String total = String.valueOf(1000 + System.nanoTime() % 9000);
		Screens.typeInRow(edit, "销售总额", total);
		takePhoto(edit); // a must field
		Screens.tapEnabled(edit, "提交");
		Screens.waitUntil("modified", 20000, () -> edit.isFinishing() && Screens.texts(list).contains("¥" + total));
	}

	/** Where the text of the row's view (a text, or an expandable text) starts in the window. */
	static int textLeft(View row, int id) {
		View v = row.findViewById(id);
		android.widget.TextView t = v instanceof com.garbenor.waiqing.view.ExpandableTextView ? ((com.garbenor.waiqing.view.ExpandableTextView) v).getTextView() : (android.widget.TextView) v;
		int[] at = new int[2];
		t.getLocationInWindow(at);
		return at[0] + t.getTotalPaddingLeft();
	}

	/** The five texts under a promotion's name in its list row. */
	static java.util.List<String> promotionRow(Activity list, String name) {
		java.util.List<String> t = Screens.texts(list);
		int i = t.indexOf("# " + name);
		return i < 0 ? java.util.List.of() : t.subList(i + 1, i + 6);
	}

	/** Tile 12: an order for the user's client with goods picked at the client's price; confirmed (with its receipt), it is sent and listed. */
	@Test
	public void orderPlacedWithClientGoodsAndConfirm() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = orderList(main);
		int rows = rows(list);
		Activity fill = placeOrder(list, 2);
		// the goods row: the client's price of 矿泉水 (2.00) times the amount
		assertTrue(Screens.texts(fill).toString(), Screens.texts(fill).containsAll(java.util.List.of("单价:¥2.00", "价格:¥4.00")));
		Activity confirm = confirmOrder(fill);
		// payable: the goods' sum; no discount yet, so all of it is to pay
		java.util.List<String> c = Screens.texts(confirm);
		assertEquals(c.toString(), java.util.List.of("4.00", "¥0.00", "¥4.00"), java.util.List.of(c.get(c.indexOf("应付金额") + 1),
				c.get(c.indexOf("优惠金额") + 1), c.get(c.indexOf("实付金额") + 1)));
		assertTrue("the 赠品 label reads on its row", Screens.contrast((android.widget.TextView) StartTest.find(confirm.getWindow().getDecorView(), "赠品")) >= 4.5);
		assertTrue("李四便利店's prices stay as they are: no 折扣", c.stream().noneMatch(x -> x.endsWith("折扣")));
		// the receipt (收货信息: its own form's 收货人, 联系电话, 收货地址) and 快递单号, filled here, show in the detail
		Activity receipt = Screens.tapAndOpen(confirm, "收货信息", 20000);
		Screens.waitUntil("the receipt form", 20000, () -> Screens.texts(receipt).contains("收货地址"));
		Screens.typeInRow(receipt, "收货人", "王小明");
		Screens.typeInRow(receipt, "联系电话", "13900001111");
		Screens.typeInRow(receipt, "收货地址", "滨江区江南大道8号");
		StartTest.clickText(receipt, "确定");
		Screens.returnResult(confirm, receipt);
		Screens.typeInRow(confirm, "快递单号", "SF1002003");
		StartTest.clickText(confirm, "提交");
		Screens.waitUntil("sent, the form closes", 20000, fill::isFinishing);
		Screens.waitUntil("order in list", 20000, () -> rows(list) > rows);
		// the newest order (first row) shows its goods count and the total of amounts times prices; its detail opens from the row
		Screens.waitUntil("total in list", 20000, () -> Screens.texts(list).contains("商品1种，合计¥4.00"));
		Activity detail = Screens.tapAndOpen(list, "商品1种，合计¥4.00", 20000);
		Screens.waitUntil("order detail", 20000, () -> Screens.texts(detail).contains("矿泉水  550ml"));
		assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).containsAll(java.util.List.of("应付金额:  ¥4.00", "实付金额:  ¥4.00", "优惠金额:  ¥0.00", "王小明,13900001111,滨江区江南大道8号", "SF1002003")));
		View id = StartTest.find(detail.getWindow().getDecorView(), Screens.texts(detail).stream().filter(t -> t.startsWith("订单编号: ")).findFirst().get());
		android.graphics.drawable.Drawable under = id.getBackground().getCurrent();
		assertTrue("the copyable 订单编号 line has no fill until pressed", under instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) under).getColor() >>> 24 == 0);
	}

	/** The order form's goods taken off again by the remove mark at its name (是 when asked). */
	@Test
	public void goodsTakenOffTheOrderByItsRemoveMark() {
		Activity fill = placeOrder(orderList(Screens.loginToMain("lisi")), 3);
		Screens.tapInRow(fill, "矿泉水  550ml", com.garbenor.waiqing.R.id.ivRemove, "the remove mark");
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("the goods gone", 20000, () -> !Screens.texts(fill).contains("矿泉水  550ml") && Screens.texts(fill).contains("添加商品"));
	}

	/** An order saved as a draft (保存草稿, 确定) is listed as a draft beside the sent orders, and opens its form with its client and goods. */
	@Test
	public void orderDraftListedAndOpened() {
		Activity list = orderList(Screens.loginToMain("lisi"));
		sendOrder(list, 1);
		Activity fill = placeOrder(list, 3);
		Screens.tapEnabled(fill, "保存草稿");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("the draft and the sent order listed", 20000, () -> Screens.texts(list).containsAll(java.util.List.of("[草稿] 商品1种，合计¥6.00", "商品1种，合计¥2.00")));
		Activity draft = Screens.tapAndOpen(list, "[草稿] 商品1种，合计¥6.00", 20000);
		Screens.waitUntil("the draft's form", 20000, () -> Screens.texts(draft).containsAll(java.util.List.of("李四便利店", "矿泉水  550ml", "价格:¥6.00")));
	}

	/** The phone's photo album (the media store), holding one picture. */
	public static class Album extends android.content.ContentProvider {
		static String picture;
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
			c.addRow(new Object[] {picture, new java.io.File(picture).length()});
			return c;
		}
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
	}

	/**
	 * 王总 (a manager) opens a goods of 李四便利店's purchase records and adds a picture from the album (添加图片 in the title); the detail
	 * is then headed by the picture with back and 添加图片 over it, its rows under it: 添加图片 opens the album again, back leaves the detail.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the album's 确定(1) is as wide as its words
	public void managersGoodsPictureHeadsTheDetail() throws Exception {
		java.io.File photo = java.io.File.createTempFile("album", ".jpg");
		android.graphics.Bitmap green = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		green.eraseColor(android.graphics.Color.GREEN);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			green.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		Album.picture = photo.getPath();
		org.robolectric.Robolectric.buildContentProvider(Album.class).create("media");
		sendOrder(orderList(Screens.loginToMain("lisi")), 1);
		Activity clients = Screens.tapAndOpen(orderList(Screens.loginToMain("boss")), "进货记录", 20000);
		Screens.waitUntil("clients with orders", 20000, () -> Screens.texts(clients).contains("李四便利店"));
		Activity record = Screens.tapAndOpen(clients, "李四便利店", 20000);
		Screens.waitUntil("goods ordered", 20000, () -> Screens.texts(record).contains("矿泉水 550ml"));
		Screens.tapShown(record, "矿泉水 550ml");
		Activity detail = Screens.openNext("the goods detail", 20000);
		Screens.waitUntil("添加图片", 20000, () -> Screens.texts(detail).contains("添加图片"));
		Activity album = Screens.tapAndOpen(detail, "添加图片", 20000);
		android.widget.GridView grid = (android.widget.GridView) OrderJobsTest.list(album.getWindow().getDecorView());
		Screens.waitUntil("the album's picture", 20000, () -> Screens.texts(album).size() > 0 && grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		StartTest.clickText(album, "确定(1)");
		boolean[] added = new boolean[1];
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener("/report/goods/edit", e -> added[0] = e.isSuccess());
		Screens.returnResult(detail, album);
		View back = detail.findViewById(com.garbenor.waiqing.R.id.ivBackT), add = detail.findViewById(com.garbenor.waiqing.R.id.tvAddPic);
		Screens.waitUntil("the picture added, heading the detail", 20000, () -> added[0] && Screens.texts(detail).size() > 0 && back.isShown() && add.isShown());
		// under the picture, not below the screen, the goods' rows
		View head = (View) back.getParent();
		int[] headAt = new int[2], rowAt = new int[2];
		Screens.waitUntil("the goods' rows under the picture", 20000, () -> {
			View name = Screens.texts(detail).contains("名称") ? Screens.shownText(detail.getWindow().getDecorView(), "名称") : null;
			if (name == null) return false;
			head.getLocationInWindow(headAt);
			name.getLocationInWindow(rowAt);
			return rowAt[1] >= headAt[1] + head.getHeight() && rowAt[1] + name.getHeight() <= detail.getWindow().getDecorView().getHeight();
		});
		Screens.tapView(add, "添加图片 over the picture");
		assertEquals(com.garbenor.waiqing.activity.choose.ChoosePhotoActivity.class, Screens.openNext("the album again", 20000).getClass());
		Screens.tapView(back, "back over the picture");
		assertTrue(detail.isFinishing());
	}

	/**
	 * 海港贸易公司's prices may be changed (/report/goodscliprice's is_edit): 张三's order for it offers 折扣 on the confirm screen, whose 90% (计算)
	 * takes a tenth off the paid amount. The goods picker's 取消选择 reads on its fill, 40dp high.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the words are measured as drawn
	public void discountOfferedWhereTheClientsPricesMayChange() {
		Activity fill = Screens.tapAndOpen(orderList(Screens.loginToMain("zhangsan")), "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill, "海港贸易公司");
		Activity goods = Screens.tapAndOpen(fill, "添加商品", 20000);
		Screens.waitUntil("goods categories", 20000, () -> StartTest.find(goods.getWindow().getDecorView(), "饮料 ") != null);
		StartTest.clickText(goods, "饮料 ");
		Screens.waitUntil("goods", 20000, () -> Screens.texts(goods).contains("橙汁 1L"));
		android.widget.TextView unchoose = (android.widget.TextView) StartTest.find(goods.getWindow().getDecorView(), "取消选择");
		int under = ((android.graphics.drawable.GradientDrawable) unchoose.getBackground().getCurrent()).getColor().getDefaultColor();
		assertTrue(unchoose.isEnabled() && Screens.contrast(unchoose.getCurrentTextColor(), under) >= 4.5);
		assertTrue("取消选择 is " + unchoose.getHeight() + " px high", unchoose.getHeight() >= 40 * unchoose.getResources().getDisplayMetrics().density);
		Screens.tapView(row(goods, "橙汁 1L").findViewById(com.garbenor.waiqing.ui.common_module.R.id.ivCheck), "橙汁's check");
		Screens.tapView(row(goods, "橙汁 1L").findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnPlus), "橙汁's +");
		Screens.tapView(goods.findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnOK), "确定");
		Screens.returnResult(fill, goods);
		Screens.waitUntil("the goods in the form", 20000, () -> Screens.texts(fill).contains("价格:¥5.50"));
		Screens.tapEnabled(fill, "下一步");
		Activity confirm = Screens.openNext("confirm", 20000);
		Screens.waitUntil("折扣 offered", 20000, () -> Screens.texts(confirm).stream().anyMatch(t -> t.endsWith("折扣")));
		android.widget.TextView rate = (android.widget.TextView) StartTest.find(confirm.getWindow().getDecorView(), Screens.texts(confirm).stream().filter(t -> t.endsWith("折扣")).findFirst().get());
		assertTrue(Screens.contrast(rate.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) rate.getBackground()).getColor().getDefaultColor()) >= 4.5);
		Screens.tapView(rate, "折扣");
		Dialog d = Screens.latestDialog();
		View box = (View) d.findViewById(com.garbenor.waiqing.R.id.et).getParent(); // the rate's box shows its edge
		Screens.layout(d.getWindow().getDecorView(), 720, 1280);
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(box.getWidth(), box.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		box.draw(new android.graphics.Canvas(drawn));
		assertTrue(Screens.contrast(drawn.getPixel(0, box.getHeight() / 2), drawn.getPixel(box.getWidth() / 2, box.getHeight() / 2)) >= 3);
		((android.widget.EditText) d.findViewById(com.garbenor.waiqing.R.id.et)).setText("90");
		Screens.tap(d, "计算");
		Screens.waitUntil("a tenth off", 20000, () -> Screens.texts(confirm).containsAll(java.util.List.of("¥0.55", "¥4.95")));
	}

	/**
	 * An order sent to 张三 for approval: he opens it from his order list and passes it from the detail. Approved, it waits for
	 * delivery (report setting "3"): he assigns the delivery man 李四, who finds it among the orders waiting for him and on their map
	 * (whose client card lists it with a second order to deliver there), and confirms its arrival from the order's detail.
	 */
	@Test
	public void orderApprovedDeliveredAndArrivalConfirmed() throws Exception {
		Activity main = Screens.loginToMain("lisi");
		Activity list = orderList(main);
		Activity fill = placeOrder(list, 3);
		toZhangsan(confirmOrder(fill));
		Screens.waitUntil("sent", 20000, fill::isFinishing);
		Activity orders = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "订单", 20000);
		Screens.waitUntil("the order to approve", 20000, () -> Screens.texts(orders).contains("商品1种，合计¥6.00"));
		Activity detail = Screens.tapAndOpen(orders, "商品1种，合计¥6.00", 20000);
		Screens.waitUntil("pass button", 20000, () -> Screens.texts(detail).contains("通过"));
		String sent = Screens.texts(detail).get(Screens.texts(detail).indexOf("李四  提交申请") + 1); // when it was sent
		StartTest.clickText(detail, "通过");
		Screens.tap(Screens.latestDialog(), "审批结束");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("passed", 20000, () -> Screens.texts(detail).contains("您  已同意") && !Screens.texts(detail).contains("通过"));
		// delivery: 张三 picks the delivery man (the orderer is marked) in the chooser the detail's 配送 button opens
		Screens.waitUntil("deliver button", 20000, () -> Screens.texts(detail).contains("配送"));
		Activity choose = Screens.tapAndOpen(detail, "配送", 20000);
		Screens.waitUntil("delivery men", 20000, () -> Screens.texts(choose).contains("李四(下单人)"));
		StartTest.clickText(choose, "李四(下单人)");
		choose.findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnOK).performClick();
		Screens.waitUntil("assigned", 20000, () -> "已安排配送".equals(ShadowToast.getTextOfLatestToast()) && choose.isFinishing());
		Screens.waitUntil("no longer to assign", 20000, () -> !Screens.texts(detail).contains("配送"));
		// 李四, the delivery man, finds it among the orders waiting for him (tile 到货, tab 待配送: ArrivalWaitActivity) and confirms the arrival from the order's detail
		Activity lisi = Screens.loginToMain("lisi"), waiting = Screens.tapAndOpen(lisi, "到货", 20000);
		Screens.waitUntil("waiting for its delivery man", 20000, () -> Screens.texts(waiting).contains("商品数量：1, 配送人：李四"));
		// a waiting row's 确认到货 opens its arrival form; the waiting orders' map (地图) counts their clients in its region, its count opens
		// their list, and a client picked there shows on the map's card
		Screens.tapInRow(waiting, "商品数量：1, 配送人：李四", com.garbenor.waiqing.R.id.btnOk, "确认到货");
		assertEquals(com.garbenor.waiqing.ui.report.arrival.ArrivalOkActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下"); // by the clients
		Activity tab = Screens.tapAndOpen(waiting, "地图", 20000);
		Screens.waitUntil("the map, once the function's grant is read", 20000, () -> ((android.app.ActivityGroup) tab).getCurrentActivity() != null);
		Activity map = ((android.app.ActivityGroup) tab).getCurrentActivity();
		String[] count = new String[1];
		Screens.waitUntil("the clients counted", 20000, () -> {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the map asks a second after the camera settles
			return (count[0] = Screens.texts(map).stream().filter(t -> t.matches("共[1-9]\\d*家客户")).findFirst().orElse(null)) != null;
		});
		Activity clients = Screens.tapAndOpen(map, count[0], 20000);
		Screens.waitUntil("the client in the list", 20000, () -> Screens.texts(clients).contains("李四便利店"));
		StartTest.clickText(clients, "李四便利店");
		Screens.returnResult(map, clients);
		Screens.waitUntil("its card", 20000, () -> Screens.texts(map).containsAll(java.util.List.of("李四便利店", "演示路1号")));
		// a second order of the client, sent from another phone, passed by 张三 and delivered by 李四: the card's 确认到货 lists both in a
		// dialog under the client's name; a row's 确认到货 opens the arrival form of its order, and the close mark closes the dialog
		org.json.JSONObject second = new org.json.JSONObject(com.garbenor.waiqing.shell.WebJobsTest.post("/reportups/orderadd", "user=103&cli_id=1&approval_id=102&data="
				+ java.net.URLEncoder.encode("[{\"mer_id\":\"1\",\"merchandise\":\"矿泉水\",\"amount\":\"7\",\"sin_price\":\"2.00\"}]", java.nio.charset.StandardCharsets.UTF_8)));
		String id = second.getString("id"), code = second.getString("code");
		com.garbenor.waiqing.shell.WebJobsTest.post("/report/approveorder", "user=102&type=1&id=" + id);
		com.garbenor.waiqing.shell.WebJobsTest.post("/distribution/deliveryup/deliverygoods", "user=102&uid=103&order_id=" + id);
		Screens.tapShown(map, "确认到货");
		Screens.waitUntil("the orders to deliver", 20000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing()
				&& Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(code));
		Dialog deliveries = Screens.latestDialog();
		View box = deliveries.getWindow().getDecorView();
		Screens.layout(box, 720, 1280);
		assertEquals("李四便利店", Screens.texts(box).get(0));
		assertTrue(Screens.texts(box).toString(), java.util.Collections.frequency(Screens.texts(box), "配送人: 李四") >= 2 && Screens.texts(box).contains("数量：1"));
		View row = Screens.shownText(box, code);
		while (row.findViewById(com.garbenor.waiqing.R.id.tvDelive) == null) row = (View) row.getParent();
		Screens.tapView(row.findViewById(com.garbenor.waiqing.R.id.tvDelive), "the row's 确认到货");
		Intent form = Screens.nextStarted();
		assertEquals(com.garbenor.waiqing.ui.report.arrival.ArrivalOkActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(id, form.getStringExtra("arrival_id"));
		Screens.tapView(deliveries.findViewById(com.garbenor.waiqing.R.id.ivClose), "the close mark");
		assertTrue(!deliveries.isShowing());
		com.garbenor.waiqing.shell.WebJobsTest.post("/distribution/deliveryup/arrivalsureadd", "user=103&order_id=" + id); // it leaves the waiting orders with the test
		tab.finish(); // back from the map, which is gone (a live one would open the next arrival of the client once this one is confirmed)
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tab);
		located();
		Activity mine = orderList(lisi);
		Screens.waitUntil("the order", 20000, () -> Screens.texts(mine).contains("商品1种，合计¥6.00"));
		Activity order = Screens.tapAndOpen(mine, "商品1种，合计¥6.00", 20000);
		Screens.waitUntil("arrival button", 20000, () -> Screens.texts(order).contains("到货确认"));
		Activity arrival = Screens.tapAndOpen(order, "到货确认", 20000);
		Screens.waitUntil("arrival form, located", 20000, () -> Screens.texts(arrival).containsAll(java.util.List.of("确认到货", "杭州市西湖区")));
		StartTest.clickText(arrival, "确定");
		Screens.waitUntil("confirmed", 20000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("提交成功"));
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("arrived", 20000, () -> arrival.isFinishing() && !Screens.texts(order).contains("到货确认"));
		assertEquals("sent at the time it was sent", sent, Screens.texts(order).get(Screens.texts(order).indexOf("您  提交申请") + 1));
	}

	/** 张三 rejects an order of 李四's; its detail offers 李四 修改: the form with its goods, one more, sent again to 张三, waits for him with the new total. */
	@Test
	public void rejectedOrderModifiedBySubmitter() {
		Activity fill = placeOrder(orderList(Screens.loginToMain("lisi")), 6);
		toZhangsan(confirmOrder(fill));
		Screens.waitUntil("sent", 20000, fill::isFinishing);
		Activity orders = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "订单", 20000);
		Screens.waitUntil("the order to approve", 20000, () -> Screens.texts(orders).contains("商品1种，合计¥12.00"));
		com.garbenor.waiqing.approvals.ApprovalJobsTest.reject(Screens.tapAndOpen(orders, "商品1种，合计¥12.00", 20000), "少了一箱");
		Activity mine = orderList(Screens.loginToMain("lisi"));
		Screens.waitUntil("the order", 20000, () -> Screens.texts(mine).contains("商品1种，合计¥12.00"));
		Activity detail = Screens.tapAndOpen(mine, "商品1种，合计¥12.00", 20000);
		Screens.waitUntil("rejected, to modify", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("已拒绝", "少了一箱", "修改")));
		Activity edit = Screens.tapAndOpen(detail, "修改", 20000);
		Screens.waitUntil("the order in its form", 20000, () -> Screens.texts(edit).containsAll(java.util.List.of("修改订单", "矿泉水  550ml", "价格:¥12.00")));
		StartTest.clickText(edit, "+");
		toZhangsan(confirmOrder(edit));
		Screens.waitUntil("sent again", 20000, edit::isFinishing);
		Screens.waitUntil("waiting for 张三 with the new total", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("待审批", "实付金额:  ¥14.00")));
	}

	/** On the confirm screen: 张三 is the approver (added from the approver chooser unless the form offers him), and the order is sent. */
	static void toZhangsan(Activity confirm) {
		if (!Screens.texts(confirm).contains("张三")) {
			String add = Screens.texts(confirm).stream().filter(t -> t.startsWith("添加")).findFirst().orElse("添加审批人");
			Activity chooser = Screens.tapAndOpen(confirm, add, 20000);
			Screens.waitUntil("approvers", 20000, () -> Screens.texts(chooser).contains("张三"));
			StartTest.clickText(chooser, "张三");
			Screens.returnResult(confirm, chooser);
		}
		Screens.waitUntil("approver chosen", 20000, () -> Screens.texts(confirm).contains("张三"));
		StartTest.clickText(confirm, "提交");
	}

	/**
	 * An unpaid order's detail shows its client's place and offers repayment: the payment form comes with the client, and the sent payment shows in
	 * the detail; the payment's row (回款 → 回款记录) opens its detail with the client.
	 */
	@Test
	public void repaymentFromOrderDetail() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = orderList(main);
		sendOrder(list, 4);
		Screens.waitUntil("order in list", 20000, () -> Screens.texts(list).contains("商品1种，合计¥8.00"));
		Activity detail = Screens.tapAndOpen(list, "商品1种，合计¥8.00", 20000);
		Screens.waitUntil("repayment button", 20000, () -> Screens.texts(detail).contains("回款"));
		assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("演示路1号")); // 李四便利店's address, beside the order's own place
		Screens.barButtonShown(detail, "回款");
		Activity pay = Screens.tapAndOpen(detail, "回款", 20000);
		Screens.waitUntil("payment form", 20000, () -> Screens.texts(pay).contains("李四便利店"));
		Screens.typeInRow(pay, "回款金额", "3");
		Screens.tapEnabled(pay, "提交");
		Screens.waitUntil("paid", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && pay.isFinishing());
		// the detail refreshes: paid ¥3.00, still owed ¥5.00
		Screens.waitUntil("paid in the detail", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("¥3.00", "¥5.00")));
		Activity payments = Screens.tapAndOpen(main, "回款", 20000);
		Screens.waitUntil("the records' tab", 20000, () -> Screens.texts(payments).contains("回款记录"));
		StartTest.clickText(payments, "回款记录");
		Screens.waitUntil("the payment records", 20000, () -> Screens.texts(payments).contains("￥3.00"));
		Activity record = Screens.tapAndOpen(payments, "￥3.00", 20000);
		Screens.waitUntil("the payment's client", 20000, () -> Screens.texts(record).containsAll(java.util.List.of("客户", "李四便利店", "￥3.00")));
	}

	/**
	 * 李四, the delivery man of an order (approved and given him by 张三), applies from its detail to hand it on, with his reason and two photos: his
	 * apply is kept with the order, whose delivery status shows it waiting (申请配送 no longer offered); its row opens the apply with the reason, where
	 * a tap on the second photo opens the viewer at it.
	 */
	@Test
	public void deliveryManAppliesToHandTheOrderOn() {
		WebJobsTest.post("/index/login", "com_id=1001&account=zhangsan&pwd=e10adc3949ba59abbe56e057f20f883e"); // 张三 on his phone
		Activity main = Screens.loginToMain("lisi");
		int amount = 100 + (int) (System.nanoTime() % 900);
		String order = WebJobsTest.post("/reportups/orderadd", "user=103&cli_id=1&approval_id=102&data=" + android.net.Uri.encode(
				"[{\"id\":\"2\",\"mer_id\":\"2\",\"merchandise\":\"橙汁\",\"mer_standard\":\"1L\",\"sin_price\":\"1.00\",\"amount\":\"" + amount + "\"}]"));
		String id = order.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/report/approveorder", "user=102&type=1&id=" + id);
		WebJobsTest.post("/distribution/deliveryup/deliverygoods", "user=102&uid=103&order_id=" + id);
		Activity list = orderList(main);
		String row = "商品1种，合计¥" + amount + ".00";
		Screens.waitUntil("the order", 20000, () -> Screens.texts(list).contains(row));
		Activity detail = Screens.tapAndOpen(list, row, 20000);
		Screens.waitUntil("申请配送 offered", 20000, () -> Screens.texts(detail).contains("申请配送"));
		Activity apply = Screens.tapAndOpen(detail, "申请配送", 20000);
		String why = "车辆故障" + System.nanoTime() % 100000;
		Screens.typeInRow(apply, "备注", why);
		takePhoto(apply);
		takePhoto(apply);
		StartTest.clickText(apply, "确定");
		Screens.waitUntil("applied", 20000, () -> "申请配送成功".equals(ShadowToast.getTextOfLatestToast()) && apply.isFinishing());
		Screens.waitUntil("the apply waiting", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("您  申请配送  待审核", why)) && !Screens.texts(detail).contains("申请配送"));
		Activity shown = Screens.tapAndOpen(detail, why, 20000);
		assertEquals(OrderDeliveryApplyActivity.class, shown.getClass());
		assertTrue(Screens.texts(shown).contains(why));
		// its second photo opens the viewer at that photo
		ViewGroup cells = (ViewGroup) ((ViewGroup) shown.findViewById(com.garbenor.waiqing.ui.common_module.R.id.llvPhotos)).getChildAt(0);
		Screens.tapView(cells.getChildAt(1), "the second photo");
		Activity viewer = Screens.openNext("the photo viewer", 20000);
		assertTrue(Screens.texts(viewer).toString(), Screens.texts(viewer).contains("2/2"));
	}

	/** A manager (boss, whom 商品 lets edit goods) adds a picture to a goods from its detail: 添加图片 opens the photo picker; the picture chosen is kept and heads the detail, over its rows. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.LEGACY) // the app reads the picture file with BitmapFactory.decodeFile, which the native graphics cannot under Java 17
	public void goodsPictureAddedByAManager() throws Exception {
		Activity detail = Screens.tapAndOpen(drinksOfTheCatalogue(Screens.loginToMain("boss")), "矿泉水 550ml", 20000);
		Screens.waitUntil("添加图片 offered", 20000, () -> Screens.texts(detail).contains("添加图片"));
		boolean[] again = new boolean[1];
		com.garbenor.core.AndroidEventManager.getInstance().addEventListenerOnce("/report/goodsinfo", e -> again[0] = e.isSuccess());
		((com.garbenor.common.pulltorefresh.PullToRefreshActivity) detail).startRefresh(); // pulled down: the goods loads again
		Screens.waitUntil("the goods reloaded", 20000, () -> again[0]);
		assertEquals(Screens.texts(detail).toString(), 1, java.util.Collections.frequency(Screens.texts(detail), "添加图片"));
		Activity choose = Screens.tapAndOpen(detail, "添加图片", 20000);
		assertEquals(com.garbenor.waiqing.activity.choose.ChoosePhotoActivity.class, choose.getClass());
		java.io.File picture = java.io.File.createTempFile("goods", ".jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		java.util.ArrayList<com.garbenor.core.NameObject> chosen = new java.util.ArrayList<>();
		chosen.add(new com.garbenor.core.NameObject(picture.getPath(), picture.getPath()));
		choose.setResult(Activity.RESULT_OK, new Intent().putExtra("pics", chosen)); // the picker hands back the picture the user chose
		choose.finish();
		Screens.returnResult(detail, choose);
		Screens.waitUntil("kept", 20000, () -> "添加图片成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("the picture heading the goods' rows", 20000, () -> { // under it on the screen, not pushed off by it
			Screens.texts(detail);
			View size = Screens.shownText(detail.getWindow().getDecorView(), "550ml");
			int[] at = new int[2];
			if (size != null) size.getLocationInWindow(at);
			return detail.findViewById(com.garbenor.waiqing.R.id.vp).isShown() && size != null && at[1] + size.getHeight() <= 1280;
		});
		String goods = WebJobsTest.post("/report/goodsinfo", "user=101&id=1");
		java.util.regex.Matcher url = java.util.regex.Pattern.compile("\"(http[^\"]*" + picture.getName().replace(".jpg", "") + "[^\"]*)\"").matcher(goods);
		assertTrue(goods, url.find());
		WebJobsTest.post("/report/goods/edit", "user=101&id=1&del_pics=" + android.net.Uri.encode("[\"" + url.group(1) + "\"]")); // the seeded goods as it was
	}

	/**
	 * After an order, the order list's purchase-record button lists the client; its record shows the goods ordered, with a readable
	 * tip; the goods checked by its 再次, the bottom bar's 全部确认 opens the order form (tile 12's) with them.
	 */
	@Test
	public void purchaseRecordShowsOrderedGoods() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = orderList(main);
		sendOrder(list, 1);
		Activity clients = Screens.tapAndOpen(list, "进货记录", 20000);
		Screens.waitUntil("clients with orders", 20000, () -> Screens.texts(clients).contains("李四便利店"));
		Activity record = Screens.tapAndOpen(clients, "李四便利店", 20000);
		// the goods row, with today's entry of the order just placed (1 at ¥2.00)
		Screens.waitUntil("goods ordered", 20000, () -> Screens.texts(record).contains("矿泉水 550ml"));
		String today = "今日进货 " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertTrue(Screens.texts(record).toString(), Screens.texts(record).contains(today) && Screens.texts(record).contains("单价￥ 2.00,数量 1.0"));
		Screens.waitUntil("the tip", 20000, () -> Screens.texts(record).contains("可点击下方“添加商品”直接添加其他商品"));
		assertTrue(Screens.contrast((android.widget.TextView) StartTest.find(record.getWindow().getDecorView(), "可点击下方“添加商品”直接添加其他商品")) >= 4.5);
		int unchecked = checkFill(record);
		Screens.tapInRow(record, "矿泉水 550ml", com.garbenor.waiqing.R.id.tvAgain, "再次");
		// checked, the box is filled apart from an unchecked one, and the amount editor shows its − and + (no 确定) in place of 再次 (other goods of the client keep theirs)
		assertTrue(Screens.contrast(checkFill(record), unchecked) >= 3);
		java.util.List<String> checked = Screens.texts(row(record, "矿泉水 550ml"));
		assertTrue(checked.toString(), checked.containsAll(java.util.List.of("-", "+")) && !checked.contains("确定") && !checked.contains("再次"));
		Screens.tapEnabled(record, "全部确认(1)");
		Activity fill = Screens.openNext("the order form", 20000);
		Screens.waitUntil("the goods in the form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("填写订单", "李四便利店", "矿泉水  550ml", "价格:¥2.00")));
	}

	/**
	 * 进货记录 → 历史进货客户 lists the clients of the user's orders, each with how many goods its records hold (/report/clistock); the client opens
	 * its records under its name and that count. 按类别 (the title) lists the goods' categories first (rows a finger can take), a category its goods; the search box finds
	 * the goods by a word of its name, not the client's other goods.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' words are measured as drawn
	public void purchaseRecordsByClientCategoryAndSearch() {
		Activity list = orderList(Screens.loginToMain("lisi"));
		Activity fill = Screens.tapAndOpen(list, "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		pickGoods(fill, "饮料 ", "矿泉水 550ml", 1, "饮料 ", "橙汁 1L", 1);
		StartTest.clickText(confirmOrder(fill), "提交");
		Screens.waitUntil("sent", 20000, fill::isFinishing);
		Activity nearby = Screens.tapAndOpen(list, "进货记录", 20000);
		Activity clients = Screens.tapAndOpen(nearby, "历史进货客户", 20000);
		String[] count = new String[1];
		Screens.waitUntil("the client and its goods count", 20000, () -> {
			java.util.List<String> t = Screens.texts(clients);
			int i = t.indexOf("李四便利店");
			return i >= 0 && i + 1 < t.size() && (count[0] = t.get(i + 1)).matches("数量：([2-9]|\\d\\d+)");
		});
		Activity record = Screens.tapAndOpen(clients, "李四便利店", 20000);
		Screens.waitUntil("its records under its name and count", 20000, () -> Screens.texts(record).containsAll(java.util.List.of("李四便利店", "共" + count[0].substring(3) + "种商品", "矿泉水 550ml", "橙汁 1L")));
		StartTest.clickText(record, "进货记录（按商品）");
		Screens.waitUntil("the categories", 20000, () -> Screens.texts(record).contains("饮料") && !Screens.texts(record).contains("矿泉水 550ml"));
		assertTrue("the category's row is " + row(record, "饮料").getHeight() + " px high", row(record, "饮料").getHeight() >= 40 * record.getResources().getDisplayMetrics().density);
		Screens.tapShown(record, "饮料");
		Screens.waitUntil("the category's goods", 20000, () -> Screens.texts(record).containsAll(java.util.List.of("矿泉水 550ml", "橙汁 1L")));
		StartTest.clickText(record, "进货记录（按类别）");
		Screens.tapView(ApprovalJobsTest.image(record, com.garbenor.waiqing.ui.common_module.R.drawable.nav2_btn_search), "the title's search");
		android.widget.EditText box = record.findViewById(com.garbenor.waiqing.ui.common_module.R.id.etSearch);
		box.setText("橙");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
		View found = record.findViewById(com.garbenor.waiqing.ui.common_module.R.id.viewSearch);
		Screens.waitUntil("the goods found", 20000, () -> { Screens.texts(record); return Screens.texts(found).contains("橙汁 1L") && !Screens.texts(found).contains("矿泉水 550ml"); });
	}

	/** The fill of the purchase records' 矿泉水 row's check as it shows now. */
	static int checkFill(Activity record) {
		return ((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) row(record, "矿泉水 550ml").findViewById(com.garbenor.waiqing.ui.common_module.R.id.ivCheck)).getDrawable().getCurrent()).getColor().getDefaultColor();
	}

	/**
	 * Tile 100: a client with an unpaid order (5 矿泉水, ¥10.00) shows in the payment list with what it owes; tapped, its records show
	 * the client's name and address, the same unpaid count and sum, and the order with what it owes and what is paid; the order's 回款 opens
	 * the payment form.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' words are measured as drawn
	public void unpaidOrderShowsInPaymentCollection() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = orderList(main);
		sendOrder(list, 5);
		Activity pay = Screens.tapAndOpen(main, "回款", 20000);
		Screens.waitUntil("client owing", 20000, () -> Screens.texts(pay).contains("李四便利店"));
		String owes = Screens.texts(pay).get(Screens.texts(pay).indexOf("李四便利店") + 1); // its unpaid orders and their sum
		Activity client = Screens.tapAndOpen(pay, "李四便利店", 20000);
		Screens.waitUntil("the client's records", 20000, () -> Screens.texts(client).containsAll(java.util.List.of("李四便利店", "演示路1号", owes, "订单金额：¥10.00", "未回款¥10.00，已回款¥0.00")));
		// the summary's words stand on the list's own background: past the blue band behind the list's top, or on their own fill
		android.widget.TextView summary = (android.widget.TextView) StartTest.find(client.getWindow().getDecorView(), owes);
		View band = client.findViewById(com.garbenor.waiqing.ui.common_module.R.id.blueMask);
		int[] at = new int[2], under = new int[2];
		summary.getLocationInWindow(at);
		band.getLocationInWindow(under);
		assertTrue(at[1] >= under[1] + band.getHeight() || summary.getBackground() instanceof android.graphics.drawable.ColorDrawable && summary.getBackground().getAlpha() == 255);
		String code = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		String number = Screens.texts(client).stream().filter(t -> t.matches(code + "\\d{4} #")).findFirst().orElseThrow(); // the order by its number
		// its 回款 opens the payment form for that order, with its client
		Screens.tapInRow(client, number, com.garbenor.waiqing.R.id.tvAdd, "回款");
		Activity form = Screens.openNext("the payment form", 20000);
		Screens.waitUntil("the payment form with the client", 20000, () -> Screens.texts(form).containsAll(java.util.List.of("李四便利店", "回款金额")));
	}

	/** The workbench's terminal page (养殖户, after the folders) holds tile 103: its order list asks for terminal orders only. */
	@Test
	public void terminalOrdersOnTheTerminalPage() {
		Activity main = Screens.loginToMain("lisi");
		sendOrder(orderList(main), 1);
		android.widget.AbsListView bench = list(main.getWindow().getDecorView());
		bench.setSelection(bench.getCount() - 1);
		Screens.waitUntil("terminal page", 20000, () -> Screens.texts(main).containsAll(java.util.List.of("养殖户", "终端订单")));
		Activity orders = Screens.tapAndOpen(main, "终端订单", 20000);
		// lisi's ordinary order (function 12) is not a terminal order; terminal orders are placed from a terminal, not here
		Screens.waitUntil("terminal orders", 20000, () -> Screens.texts(orders).contains("暂无终端订单数据"));
		assertTrue(!Screens.texts(orders).contains("李四便利店") && !Screens.texts(orders).contains("添加订单"));
	}

	/** Tile 12's order list, loaded. */
	static Activity orderList(Activity main) {
		Activity list = Screens.tapAndOpen(main, "订单", 20000);
		Screens.waitUntil("order list", 20000, () -> Screens.texts(list).contains("添加订单"));
		return list;
	}

	/** The order form's next step: the confirm screen, with the client. */
	static Activity confirmOrder(Activity fill) {
		Screens.tapEnabled(fill, "下一步");
		Activity confirm = Screens.openNext("confirm", 20000);
		Screens.waitUntil("confirm", 20000, () -> Screens.texts(confirm).contains("李四便利店"));
		return confirm;
	}

	/** An order of `amount` 矿泉水 for 李四便利店, placed, confirmed and sent from the list. */
	static void sendOrder(Activity list, int amount) {
		Activity fill = placeOrder(list, amount);
		StartTest.clickText(confirmOrder(fill), "提交");
		Screens.waitUntil("sent", 20000, fill::isFinishing);
	}

	/** The order form of the list: client 李四便利店 and `amount` of 矿泉水 chosen through the client and goods pickers. */
	static Activity placeOrder(Activity list, int amount) {
		Activity fill = Screens.tapAndOpen(list, "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		Activity goods = Screens.tapAndOpen(fill, "添加商品", 20000);
		Screens.waitUntil("goods categories", 20000, () -> StartTest.find(goods.getWindow().getDecorView(), "饮料 ") != null);
		StartTest.clickText(goods, "饮料 ");
		Screens.waitUntil("goods at the client's price", 20000, () -> Screens.texts(goods).contains("¥2.00"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the goods slide in
		android.graphics.Rect onScreen = new android.graphics.Rect();
		assertTrue("the goods on screen", row(goods, "矿泉水 550ml").getGlobalVisibleRect(onScreen) && onScreen.width() > 0);
		row(goods, "矿泉水 550ml").findViewById(com.garbenor.waiqing.ui.common_module.R.id.ivCheck).performClick();
		for (int i = 0; i < amount; i++) {
			row(goods, "矿泉水 550ml").findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnPlus).performClick();
		}
		goods.findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnOK).performClick();
		assertTrue(goods.isFinishing());
		Screens.returnResult(fill, goods);
		Screens.waitUntil("goods in the form", 20000, () -> Screens.texts(fill).contains("矿泉水  550ml"));
		return fill;
	}

	/** The form's 客户 row: the client picker, where lisi's client 李四便利店 is chosen. */
	static void chooseClient(Activity fill) {
		Activity clients = Screens.tapAndOpen(fill, "客户", 20000);
		Screens.waitUntil("the user's client", 20000, () -> Screens.texts(clients).contains("李四便利店"));
		StartTest.clickText(clients, "李四便利店");
		Screens.returnResult(fill, clients);
		Screens.waitUntil("client chosen", 20000, () -> Screens.texts(fill).contains("李四便利店"));
	}

	/** The form's 客户 row: the client picker's tab of all the user's clients, where the client is chosen. */
	static void chooseClient(Activity fill, String client) {
		Activity clients = Screens.tapAndOpen(fill, "客户", 20000);
		Screens.waitUntil("the picker's tabs", 20000, () -> Screens.texts(clients).contains("选择客户"));
		Screens.tapShown(clients, "选择客户");
		Screens.waitUntil("the user's client", 20000, () -> Screens.texts(clients).contains(client));
		StartTest.clickText(clients, client);
		Screens.returnResult(fill, clients);
		Screens.waitUntil("client chosen", 20000, () -> Screens.texts(fill).contains(client));
	}

	/** The form's 照片 row: the camera takes a picture, which comes back into the row. */
	static void takePhoto(Activity fill) {
		StartTest.clickText(fill, "照片");
		Screens.cameraReturns(fill, Screens.nextStarted(), null);
	}

	/**
	 * The form's goods picker: in each category (category, goods, amount, ...) the goods is checked and its amount set with +;
	 * 返回上一级 leads back to the categories between them. The picked goods come back into the form.
	 */
	static void pickGoods(Activity fill, Object... picks) {
		Activity goods = Screens.tapAndOpen(fill, "添加商品", 20000);
		for (int p = 0; p < picks.length; p += 3) {
			String category = (String) picks[p], name = (String) picks[p + 1];
			if (p > 0) {
				Screens.tapShown(goods, "返回上一级");
			}
			Screens.waitUntil("the categories", 20000, () -> !Screens.texts(goods).contains("返回上一级") && Screens.texts(goods).contains(category));
			Screens.tapShown(goods, category);
			Screens.waitUntil("the goods of " + category, 20000, () -> Screens.texts(goods).contains(name));
			row(goods, name).findViewById(com.garbenor.waiqing.ui.common_module.R.id.ivCheck).performClick();
			for (int i = 0; i < (int) picks[p + 2]; i++) {
				row(goods, name).findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnPlus).performClick();
			}
		}
		goods.findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnOK).performClick();
		Screens.returnResult(fill, goods);
		Screens.waitUntil("the goods in the form", 20000, () -> Screens.texts(fill).contains(((String) picks[picks.length - 2]).replace(" ", "  ")));
	}

	/** The list row (of the first list that shows it) holding the visible text. */
	static View row(Activity a, String text) {
		Screens.texts(a);
		for (View v = visible(a.getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static View visible(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = visible(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Tile 13: a stock report of goods from two categories (橙汁 4, then back a level, 薯片 9): its row counts 2 goods, its detail shows both with their amounts. */
	@Test
	public void stockReportAdded() {
		goodsReportAdded("库存", "添加库存", "饮料 ", "橙汁 1L", 4, "零食 ", "薯片 70g", 9);
	}

	/** Tile 14: a sales-volume report (矿泉水 6). */
	@Test
	public void salesReportAdded() {
		goodsReportAdded("销量", "添加销量", "饮料 ", "矿泉水 550ml", 6);
	}

	/** Tile 15: a returns report (薯片 2). */
	@Test
	public void returnsReportAdded() {
		goodsReportAdded("退货", "添加退货", "零食 ", "薯片 70g", 2);
	}

	/** Tile 17: a shelf-life report (薯片 6). */
	@Test
	public void shelfLifeReportAdded() {
		goodsReportAdded("临期", "添加临期", "零食 ", "薯片 70g", 6);
	}

	/**
	 * A goods report for 李四便利店 with the picks (category, goods, amount, ...): the list's newest row names the client and counts the goods; its detail shows each goods with its amount
	 * (and, where the form asks a production date, the date picked: a year back).
	 */
	static void goodsReportAdded(String tile, String add, Object... picks) {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, tile, 20000);
		Screens.waitUntil(tile + " list", 20000, () -> Screens.texts(list).contains(add));
		int rows = rows(list);
		Activity fill = Screens.tapAndOpen(list, add, 20000);
		Screens.waitUntil(tile + " form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		chooseClient(fill);
		pickGoods(fill, picks);
		String date = "";
		if (Screens.texts(fill).contains("生产日期")) {
			com.garbenor.waiqing.shell.PickerRulesTest.date(fill, "生产日期", 0, -1);
			date = Screens.texts(fill).get(Screens.texts(fill).indexOf("生产日期") + 1);
			assertTrue(date, date.startsWith(java.time.Year.now().minusYears(1) + "-"));
		}
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("added", 20000, () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("the new row", 20000, () -> rows(list) > rows);
		String count = "商品数量：" + picks.length / 3;
		java.util.List<String> t = Screens.texts(list);
		int first = t.indexOf("李四便利店  ");
		assertEquals(t.toString(), count, t.get(first + 1));
		Activity detail = Screens.tapAndOpen(list, count, 20000);
		Screens.waitUntil("the goods of the detail", 20000, () -> Screens.texts(detail).contains("李四便利店"));
		java.util.List<String> d = Screens.texts(detail);
		for (int p = 0; p < picks.length; p += 3) {
			String line = ((String) picks[p + 1]).replace(" ", "  ");
			assertTrue(d.toString(), d.contains(line) && d.get(d.indexOf(line) + 1).matches(".*:\\s+" + picks[p + 2] + "(\\s.*)?") && d.get(d.indexOf(line) + 1).endsWith(date));
		}
	}

	/** Tile 29: a visit summary is added. */
	@Test
	public void visitSummaryAdded() {
		reportAdded("拜访小结", "添加拜访小结", "小结内容");
	}

	/** A visit summary saved as a draft stays on the phone (XDB) and the list shows it as a draft. */
	@Test
	public void visitSummaryDraftSavedLocally() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "拜访小结", 20000);
		Screens.waitUntil("list", 20000, () -> Screens.texts(list).contains("添加拜访小结"));
		android.widget.TextView add = (android.widget.TextView) StartTest.find(list.getWindow().getDecorView(), "添加拜访小结"); // the bar's add button has room for its words on one line (a glyph an em wide)
		assertTrue(add.getWidth() - add.getTotalPaddingLeft() - add.getTotalPaddingRight() >= 6 * add.getTextSize());
		assertTrue(!Screens.texts(list).contains("[草稿] "));
		Activity fill = Screens.tapAndOpen(list, "添加拜访小结", 20000);
		Screens.waitUntil("form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("保存草稿", "小结内容")));
		String summary = "小结" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "小结内容", summary);
		Screens.tapEnabled(fill, "保存草稿");
		Screens.waitUntil("saved", 20000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("草稿已保存"));
		Screens.waitUntil("draft in list", 20000, () -> Screens.texts(list).contains("[草稿] " + summary));
	}

	/** Two display reports saved as drafts are both kept; the list's 全部上传 uploads both and they show as real records. */
	@Test
	public void displayDraftUploadedByBatchButton() {
		Activity main = Screens.loginToMain("lisi");
		Activity list = Screens.tapAndOpen(main, "陈列", 20000);
		Screens.waitUntil("display list", 20000, () -> Screens.texts(list).contains("添加陈列"));
		String remark = "草稿陈列" + System.nanoTime() % 100000, second = remark + "乙";
		for (String r : java.util.List.of(remark, second)) { // two drafts, each kept (a draft is named by the second it is saved in, as a user saves them)
			long saved = System.currentTimeMillis() / 1000;
			Screens.waitUntil("the next second", 2000, () -> System.currentTimeMillis() / 1000 > saved);
			Activity fill = Screens.tapAndOpen(list, "添加陈列", 20000);
			Screens.waitUntil("display form", 20000, () -> Screens.texts(fill).containsAll(java.util.List.of("保存草稿", "备注")));
			Screens.typeInRow(fill, "备注", r);
			Screens.tapEnabled(fill, "保存草稿");
			Screens.waitUntil("draft in list", 20000, () -> Screens.texts(list).containsAll(java.util.List.of("[草稿] " + r, "全部上传")));
			assertTrue(!Screens.texts(list).contains("暂无陈列数据")); // the list's no-result text stays off the drafts
		}
		assertTrue(Screens.texts(list).contains("[草稿] " + remark));
		StartTest.clickText(list, "全部上传");
		Screens.waitUntil("asked", 20000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("当前不是WiFi网络，全部上传约消耗")));
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("uploaded", 20000, () -> "草稿上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil("real records", 20000, () -> !Screens.texts(list).contains("[草稿] " + remark) && !Screens.texts(list).contains("[草稿] " + second)
				&& Screens.texts(list).stream().anyMatch(t -> t.endsWith(remark)) && Screens.texts(list).stream().anyMatch(t -> t.endsWith(second)));
	}

	/** Tile 33: 下载 under the data rows offers the data kinds to download, all chosen; the dialog's 下载 downloads them, each row then tells when. */
	@Test
	public void offlineDataDownloadedTogether() {
		Activity off = Screens.tapAndOpen(Screens.loginToMain("lisi"), "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(off).contains("我的门店"));
		Screens.tapView(off.findViewById(com.garbenor.waiqing.R.id.btDownLoad), "下载 under the rows");
		Dialog d = Screens.latestDialog();
		assertTrue(Screens.texts(d.getWindow().getDecorView()).containsAll(java.util.List.of("客户数据", "商品数据", "我的门店")));
		Screens.tap(d, "下载");
		String year = "最近更新：" + java.time.Year.now();
		Screens.waitUntil("all downloaded", 20000, () -> java.util.stream.Stream.of("客户数据", "商品数据", "我的门店")
				.allMatch(data -> Screens.texts(off).get(Screens.texts(off).indexOf(data) + 2).startsWith(year)));
	}

	/** Tile 33: the user's clients are downloaded for offline work; the row then tells when. */
	@Test
	public void offlineClientDataDownloaded() {
		Activity main = Screens.loginToMain("lisi");
		Activity off = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(off).contains("客户数据"));
		assertEquals("未下载", Screens.texts(off).get(Screens.texts(off).indexOf("客户数据") + 2));
		downloadOffline(off, "客户数据");
	}

	/** On the offline data screen, the data's row downloads it (its 下载) and then tells when (the row's third text). */
	static void downloadOffline(Activity off, String data) {
		View row = StartTest.find(off.getWindow().getDecorView(), data);
		while (row.findViewById(com.garbenor.waiqing_core.R.id.viewUpdate) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(com.garbenor.waiqing_core.R.id.viewUpdate).performClick();
		String year = "最近更新：" + java.time.Year.now();
		Screens.waitUntil("downloaded " + data, 20000, () -> Screens.texts(off).get(Screens.texts(off).indexOf(data) + 2).startsWith(year));
	}

	/** Tile 33: 进货记录's download asks for clients first; the chosen client's records are downloaded (/offline/downclientorder), and 管理 shows them kept on the phone. */
	@Test
	public void offlinePurchaseRecordsOfTheChosenClient() {
		Activity main = Screens.loginToMain("lisi");
		sendOrder(orderList(main), 2);
		Activity off = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(off).contains("进货记录"));
		View row = StartTest.find(off.getWindow().getDecorView(), "进货记录");
		while (row.findViewById(com.garbenor.waiqing_core.R.id.viewUpdate) == null) {
			row = (View) row.getParent();
		}
		View download = row.findViewById(com.garbenor.waiqing_core.R.id.viewUpdate); // a button at the row's right, its word padded
		assertTrue(download.getWidth() < row.getWidth() / 4 && download.getLeft() > row.getWidth() / 2 && download.findViewById(com.garbenor.waiqing_core.R.id.tvUpdate).getPaddingLeft() > 0);
		download.performClick();
		Activity pick = Screens.openNext("the client chooser", 20000);
		Screens.waitUntil("the user's client", 20000, () -> Screens.texts(pick).contains("李四便利店"));
		StartTest.clickText(pick, "李四便利店");
		pick.findViewById(com.garbenor.waiqing.ui.common_module.R.id.btnOK).performClick();
		Screens.returnResult(off, pick);
		String year = "最近更新：" + java.time.Year.now();
		Screens.waitUntil("downloaded", 20000, () -> Screens.texts(off).get(Screens.texts(off).indexOf("进货记录") + 2).startsWith(year) && Screens.texts(off).contains("已选1个客户"));
		Activity kept = Screens.tapAndOpen(off, "管理", 20000);
		Screens.waitUntil("the kept records", 20000, () -> Screens.texts(kept).containsAll(java.util.List.of("已下载1个客户的进货记录", "李四便利店")));
	}

	/** Tile 33: the goods are downloaded for offline work; without a network (the server out of reach) the catalogue (tile 30) answers from them. */
	@Test
	public void offlineGoodsAnswerTheCatalogue() {
		Activity main = Screens.loginToMain("lisi");
		Activity off = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(off).contains("商品数据"));
		downloadOffline(off, "商品数据");
		org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) off.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		com.garbenor.waiqing.model.ServerInfo server = com.garbenor.waiqing.WQApplication.requestGetServerInfo();
		String url = server.url;
		server.url = "http://127.0.0.1:9/xz"; // nor can the server be reached
		try {
			drinksOfTheCatalogue(main); // from the local data
		} finally {
			server.url = url;
		}
	}

	/** Tile 32, 订单(离线): with the goods downloaded, the form's goods picker prices 橙汁 1L as the form charges it (¥5.50). */
	@Test
	public void offlineOrderPickerShowsThePrice() {
		Activity main = Screens.loginToMain("lisi");
		Activity off = Screens.tapAndOpen(main, "离线数据", 20000);
		Screens.waitUntil("offline data", 20000, () -> Screens.texts(off).contains("商品数据"));
		downloadOffline(off, "商品数据");
		downloadOffline(off, "客户数据");
		Activity fun = Screens.tapAndOpen(main, "离线功能", 20000);
		Activity pending = Screens.tapAndOpen(fun, "订单(离线)", 20000);
		Activity fill = Screens.tapAndOpen(pending, "添加订单", 20000);
		Screens.waitUntil("order form", 20000, () -> Screens.texts(fill).contains("添加商品"));
		Activity clients = Screens.tapAndOpen(fill, "客户", 20000);
		Screens.tapShown(clients, "选择客户");
		Screens.waitUntil("the downloaded clients", 20000, () -> Screens.texts(clients).contains("李四便利店"));
		StartTest.clickText(clients, "李四便利店");
		Screens.returnResult(fill, clients);
		Activity goods = Screens.tapAndOpen(fill, "添加商品", 20000);
		Screens.waitUntil("the categories", 20000, () -> Screens.texts(goods).contains("饮料 "));
		Screens.tapShown(goods, "饮料 ");
		Screens.waitUntil("the price of 橙汁 1L", 20000, () -> Screens.texts(goods).contains("橙汁 1L") && Screens.texts(row(goods, "橙汁 1L")).contains("¥5.50"));
	}

	/**
	 * Tile 32: the functions that keep offline uploads; a function (拍照) opens its list of pending uploads, whose add button makes a
	 * photo report kept on the phone (保存) with where it was made; 全部上传 sends it, and the photo list (tile 18) shows it with its remark.
	 */
	@Test
	public void pendingOfflineUploadsPerFunction() {
		System.clearProperty("waiqing.location"); // no fix: the offline form keeps its placeholder
		Activity main = Screens.loginToMain("lisi");
		Activity fun = Screens.tapAndOpen(main, "离线功能", 20000);
		Screens.waitUntil("functions", 20000, () -> Screens.texts(fun).containsAll(java.util.List.of("订单(离线)", "拍照(离线)", "到货(离线)")));
		Activity pending = Screens.tapAndOpen(fun, "拍照(离线)", 20000);
		Screens.waitUntil("pending photos", 20000, () -> Screens.texts(pending).containsAll(java.util.List.of("拍照(离线)", "全部上传", "添加拍照")));
		Activity fill = Screens.tapAndOpen(pending, "添加拍照", 20000);
		Screens.waitUntil("photo form", 20000, () -> Screens.texts(fill).contains("照片备注"));
		String remark = "离线" + System.nanoTime() % 100000;
		ApprovalJobsTest.choose(fill, "类型", "门头"); // without the function's field list (none kept offline) type and photo are must fields
		takePhoto(fill);
		Screens.typeInRow(fill, "照片备注", remark);
		Screens.tapEnabled(fill, "保存");
		Screens.waitUntil("kept to upload", 20000, () -> Screens.texts(pending).containsAll(java.util.List.of("离线状态，未获取位置", "类型: 门头")));
		StartTest.clickText(pending, "全部上传");
		Screens.waitUntil("uploaded", 20000, () -> !Screens.texts(pending).contains("类型: 门头"));
		Activity photos = Screens.tapAndOpen(main, "拍照", 20000);
		Screens.waitUntil("photo list", 20000, () -> Screens.texts(photos).contains("李四"));
		Activity detail = Screens.tapAndOpen(photos, "李四", 20000);
		Screens.waitUntil("the uploaded remark", 20000, () -> Screens.texts(detail).contains(remark));
	}

	/** The rows of the first list the screen shows. */
	static int rows(Activity a) {
		Screens.texts(a);
		android.widget.AbsListView l = list(a.getWindow().getDecorView());
		return l == null ? 0 : l.getCount() - (l instanceof android.widget.ListView ? ((android.widget.ListView) l).getHeaderViewsCount() : 0);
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
