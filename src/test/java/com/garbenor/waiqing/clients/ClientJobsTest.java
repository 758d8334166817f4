package com.garbenor.waiqing.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.shell.WebJobsTest;
import com.garbenor.waiqing.ui.a.fieldsitem.location.ChooseLocationActivity;
import com.garbenor.waiqing.ui.clientmanage.AddClientAddressBooksActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageCheckRepeatActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDetailActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDetailDoWorkActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDistributionActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageFillActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageLookLocationActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageLookPhotosActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageMultiLevelActivity;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseAllActivity;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseRecentActivity;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientManageAnalysisActivity;
import com.garbenor.waiqing.ui.clientmanage.scan.ScanRecMatchActivity;
import com.garbenor.waiqing.ui.clientmanage.scan.ScanSelectInfoActivity;
import com.garbenor.waiqing.ui.clientterminal.GoodsSearchActivity;
import com.garbenor.waiqing.ui.clientterminal.TerminalGoodsListActivity;
import com.garbenor.waiqing.ui.farmerpig.FarmerpigDetailActivity;
import com.garbenor.waiqing.ui.farmerpig.FarmerpigListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Client management (functions 9, 47, 101, 52) as a user reaches it from the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
	/** A client of zhangsan's in the seed (stubs/server/seed.json), located at 31.2310,121.4740. */
	private static final String SEEDED = "海港贸易公司";

	/** The tile opens the client list on the look range 全部 (a leader's: his and 李四's) with its total and rows, newest first, the terminals (101) not among them; sorting by distance (at 李四便利店's door) reloads it nearest first; 下属 leaves his own out. */
	@Test
	public void clientListFromTileSortsByDistance() {
		System.setProperty("waiqing.location", "31.2304,121.4737,10,李四便利店门口");
		Activity list = clientList("zhangsan");
		assertTrue(Screens.texts(list).stream().anyMatch(t -> t.matches("共\\d+个客户")));
		Screens.waitUntil("李四's client too", 20000, () -> scrollTo(list, "李四便利店"));
		assertTrue(row(list, SEEDED) < row(list, "李四便利店"));
		StartTest.clickText(list, list.getString(R.string.newest));
		Screens.texts(list);
		assertTrue(Screens.contrast((TextView) StartTest.find(list.getWindow().getDecorView(), list.getString(R.string.clientmanage_sort_distance))) >= 4.5); // the sort menu's items on their own white
		StartTest.clickText(list, list.getString(R.string.clientmanage_sort_distance));
		Screens.waitUntil("sorted by distance", 20000, () -> Screens.texts(list).contains(list.getString(R.string.distance))
				&& row(list, "李四便利店") >= 0 && row(list, "李四便利店") < row(list, SEEDED));
		Screens.show(1, list);
		// 拜访次数从高到低: the rows tell their visits (N次拜访), most first
		com.garbenor.waiqing.shell.WebJobsTest.post("/visit/add", "user=102&cli_id=1");
		StartTest.clickText(list, list.getString(R.string.distance));
		StartTest.clickText(list, list.getString(R.string.visitenumbertolow));
		Screens.waitUntil("sorted by visits", 20000, () -> {
			((ClientManageActivity) list).getListView().setSelection(0);
			java.util.List<Integer> counts = Screens.texts(list).stream().filter(t -> t.matches("\\d+次拜访.*")).map(t -> Integer.parseInt(t.replaceAll("次.*", ""))).collect(java.util.stream.Collectors.toList());
			return !counts.isEmpty() && counts.get(0) > 0 && java.util.stream.IntStream.range(1, counts.size()).allMatch(i -> counts.get(i) <= counts.get(i - 1));
		});
		assertFalse("his terminal is no client", scrollTo(list, "西湖终端店"));
		((BaseActivity) list).getBaseScreen().getViewTitleRight().performClick();
		Activity find = Screens.openNext("filter", 20000);
		Screens.texts(find);
		StartTest.clickText(find, find.getString(R.string.subordinate));
		StartTest.clickText(find, find.getString(R.string.sure));
		Screens.waitUntil("李四's clients alone", 20000, () -> scrollTo(list, "李四便利店") && !scrollTo(list, SEEDED));
	}

	/** The list's filter: 搜索客户 finds a client by part of its name; 确定 narrows the list to it. */
	@Test
	public void clientListFilteredBySearch() {
		Activity list = clientList("zhangsan");
		((BaseActivity) list).getBaseScreen().getViewTitleRight().performClick();
		Activity find = Screens.openNext("filter", 20000);
		assertEquals(Find2Activity.class, find.getClass());
		Screens.texts(find);
		StartTest.clickText(find, "全部");
		Activity search = Screens.openNext("search", 20000);
		((EditText) search.findViewById(R.id.etSearch)).setText("海港贸易");
		search.findViewById(R.id.btnSearch).performClick();
		Screens.waitUntil("found", 20000, () -> Screens.texts(search).contains(SEEDED));
		StartTest.clickText(search, SEEDED);
		Screens.waitUntil("picked", 20000, search::isFinishing);
		Screens.returnResult(find, search);
		StartTest.clickText(find, find.getString(R.string.sure));
		Screens.waitUntil("the list narrowed to it", 20000, () -> Screens.texts(list).contains("共1个客户") && Screens.texts(list).contains(SEEDED));
	}

	/** 类型 (cli_type) is the client's 客户类型, the look range (type) stays the look range: 王五's new 零售店 shows under 全部, and choosing
	 * 零售店 leaves out his new client of no type. */
	@Test
	public void clientListNarrowsToTheTypeChosen() {
		Activity main = Screens.loginToMain("wangwu");
		String shop = "零售客户" + System.nanoTime() % 100000, plain = shop.replace("零售", "普通");
		WebJobsTest.post("/client/clientele/add", "user=104&name=" + Uri.encode(plain));
		WebJobsTest.post("/client/clientele/add", "user=104&type=2&name=" + Uri.encode(shop));
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Screens.waitUntil("both under 全部", 20000, () -> scrollTo(list, shop) && scrollTo(list, plain));
		Activity find = filters(list);
		Screens.tapUnder(find, "类型", "全部");
		Activity picker = Screens.openNext("the types", 20000);
		Screens.waitUntil("the types", 20000, () -> Screens.texts(picker).contains("零售店"));
		StartTest.clickText(picker, "零售店");
		picker.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("chosen", 20000, picker::isFinishing);
		Screens.returnResult(find, picker);
		StartTest.clickText(find, find.getString(R.string.sure));
		Screens.waitUntil("the 零售店 alone", 20000, () -> scrollTo(list, shop) && row(list, plain) < 0);
	}

	/** 拜访 → 未拜访 (visit_status 2) leaves out the client that has a visit; 重置, then 巡店 → 已巡店 (plan_visit_status 1) leaves out the one
	 * with no store visit, and the one signed at reads its store visit (1次巡店). */
	@Test
	public void clientListNarrowsToTheUnvisitedAndThePatrolled() throws Exception {
		Activity main = Screens.loginToMain("zhangsan");
		String seen = "已访客户" + System.nanoTime() % 100000, unseen = seen.replace("已", "未");
		String seenId = new org.json.JSONObject(WebJobsTest.post("/client/clientele/add", "user=102&name=" + Uri.encode(seen))).getString("id");
		WebJobsTest.post("/visit/add", "user=102&cli_id=" + seenId);
		WebJobsTest.post("/Patrol/Sign", "user=102&type=1&cli_id=" + seenId);
		WebJobsTest.post("/client/clientele/add", "user=102&name=" + Uri.encode(unseen));
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Screens.waitUntil("both", 20000, () -> scrollTo(list, seen) && scrollTo(list, unseen));
		Activity find = filters(list);
		Screens.tapUnder(find, "拜访", "未拜访");
		StartTest.clickText(find, find.getString(R.string.sure));
		Screens.waitUntil("the unvisited alone", 20000, () -> scrollTo(list, unseen) && row(list, seen) < 0);
		Activity again = filters(list);
		Screens.tapShown(again, "重置");
		Screens.tapUnder(again, "巡店", "已巡店");
		StartTest.clickText(again, again.getString(R.string.sure));
		Screens.waitUntil("the patrolled alone, its visit counted", 20000, () -> scrollTo(list, seen) && row(list, unseen) < 0 && Screens.texts(list)
				.subList(Screens.texts(list).indexOf(seen), Screens.texts(list).size()).stream().limit(5).anyMatch(t -> t.startsWith("1次巡店")));
	}

	/** The list's filters, from its title bar's filter button. */
	private static Activity filters(Activity list) {
		((BaseActivity) list).getBaseScreen().getViewTitleRight().performClick();
		return Screens.openNext("filter", 20000);
	}

	/** The card "add client": the only template is taken, the form is filled and sent; the list shows the new client. */
	@Test
	public void clientAddedThroughTheFormShowsInTheList() {
		Activity main = Screens.loginToMain("zhangsan");
		String name = "新客户" + System.nanoTime() % 100000;
		addClient(main, name);
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Screens.waitUntil("the new client in the list", 20000, () -> Screens.texts(list).contains(name));
	}

	/** The required name (its label readable) left empty keeps 提交 disabled; a name taken by another client is refused (11001) with a way to look at that client. */
	@Test
	public void formNeedsANameNotTakenByAnotherClient() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = openForm(main);
		assertTrue(Screens.contrast((TextView) StartTest.find(fill.getWindow().getDecorView(), "客户名称")) >= 4.5);
		assertFalse(StartTest.find(fill.getWindow().getDecorView(), "提交").isEnabled());
		Screens.typeInRow(fill, "客户名称", SEEDED);
		Screens.tapEnabled(fill, "提交");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("refused", 20000, () -> Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("客户名称已存在"));
		assertFalse(fill.isFinishing());
		Screens.tap(Screens.latestDialog(), fill.getString(R.string.clientmanage_client_look_the_customer));
		assertEquals(ClientManageDetailActivity.class, Screens.openNext("the existing client", 5000).getClass());
	}

	/** Attribute picker: the form's area row opens the multi-level picker of areas; the chosen one fills the row. */
	@Test
	public void areaChosenInTheAttributePicker() {
		Activity fill = openForm(Screens.loginToMain("zhangsan"));
		Activity picker = Screens.tapAndOpen(fill, "区域", 20000);
		assertEquals(ClientManageMultiLevelActivity.class, picker.getClass());
		Screens.waitUntil("areas", 20000, () -> Screens.texts(picker).contains("华南"));
		StartTest.clickText(picker, "华南");
		Screens.waitUntil("its sub areas", 20000, () -> Screens.texts(picker).contains("广州"));
		StartTest.clickText(picker, "广州");
		picker.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("chosen", 20000, picker::isFinishing);
		Screens.returnResult(fill, picker);
		Screens.waitUntil("the area on the form", 20000, () -> Screens.texts(fill).toString().contains("广州"));
	}

	/** Detail → modify: the form comes filled; the changed name is saved and shown on the detail. */
	@Test
	public void clientEditedFromItsDetail() {
		Activity main = Screens.loginToMain("zhangsan");
		String name = "改前" + System.nanoTime() % 100000, renamed = name.replace("改前", "改后");
		addClient(main, name);
		Activity detail = detail(Ui.tapTileAndOpen(main, "客户"), name);
		Activity fill = Screens.tapAndOpen(detail, detail.getString(R.string.modify), 20000);
		assertEquals(ClientManageFillActivity.class, fill.getClass());
		Screens.waitUntil("the form with the name", 20000, () -> Screens.texts(fill).contains(name));
		Screens.typeInRow(fill, "客户名称", renamed);
		submit(fill);
		// reloaded, the detail still offers what its maker may do (auth): a photo for a client without one
		Screens.waitUntil("the renamed client", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of(renamed, detail.getString(R.string.clientmanage_add_photo))));
	}

	/** Detail → delete, confirmed: the client leaves the list. */
	@Test
	public void deletedClientLeavesTheList() {
		Activity main = Screens.loginToMain("zhangsan");
		String name = "删除" + System.nanoTime() % 100000;
		addClient(main, name);
		Activity detail = detail(Ui.tapTileAndOpen(main, "客户"), name);
		StartTest.clickText(detail, detail.getString(R.string.delete));
		Screens.tap(Screens.latestDialog(), detail.getString(R.string.ok));
		Screens.waitUntil("deleted", 20000, detail::isFinishing);
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Screens.waitUntil("the list without it", 20000, () -> scrollTo(list, SEEDED) && !scrollTo(list, name));
	}

	/** "Check duplicates" finds a client by part of its name and shows its follow-up people; a short text is refused. */
	@Test
	public void duplicateCheckFindsTheClient() {
		Activity list = clientList("zhangsan");
		Activity templates = Screens.tapAndOpen(list, list.getString(R.string.clientmanage_check_repeat), 20000);
		Screens.waitUntil("the only template is taken", 20000, templates::isFinishing);
		Screens.returnResult(list, templates);
		Activity check = Screens.openNext("check", 20000);
		assertEquals(ClientManageCheckRepeatActivity.class, check.getClass());
		EditText box = check.findViewById(R.id.etSearch);
		box.setText("海港");
		check.findViewById(R.id.btnSearch).performClick();
		assertEquals(check.getString(R.string.clientmanage_check_repeat_tip), ShadowToast.getTextOfLatestToast());
		box.setText("海港贸易");
		check.findViewById(R.id.btnSearch).performClick();
		Screens.waitUntil("the duplicate", 20000, () -> Screens.texts(check).contains(SEEDED));
		Screens.show(4, check);
	}

	/** A list row opens the client's detail: back, the name (readable) and the location mark over the photos, the contacts right under them at their own height, the work buttons and the tabs next; its "client work" button opens the grid of work for the client, whose 导航, on a phone without a map app, offers the map apps to get. */
	@Test
	public void detailOpensTheClientsWorkGrid() {
		Activity detail = detail(clientList("zhangsan"), SEEDED);
		assertTrue(Screens.texts(detail).contains("演示路2号"));
		View photos = detail.findViewById(R.id.vp);
		TextView name = detail.findViewById(R.id.tvName);
		assertTrue(over(detail.findViewById(R.id.ivBack), photos) && over(name, photos) && over(detail.findViewById(R.id.ivLocation), photos));
		assertTrue(Screens.contrast(name) >= 4.5);
		android.view.ViewGroup contacts = detail.findViewById(R.id.hlvContact);
		assertEquals(top(photos) + photos.getHeight(), top(contacts));
		assertEquals(java.util.stream.IntStream.range(0, contacts.getChildCount()).map(i -> contacts.getChildAt(i).getHeight()).max().getAsInt(), contacts.getHeight());
		View buttons = detail.findViewById(R.id.hlv), tabs = StartTest.find(detail.getWindow().getDecorView(), detail.getString(R.string.clientmanage_business_statistic));
		assertEquals(top(buttons) + buttons.getHeight(), top(tabs), 3);
		Screens.barButtonShown(detail, detail.getString(R.string.clientmanage_client_do_work));
		Activity work = Screens.tapAndOpen(detail, detail.getString(R.string.clientmanage_client_do_work), 20000);
		assertEquals(ClientManageDetailDoWorkActivity.class, work.getClass());
		Screens.waitUntil("work grid", 20000, () -> Screens.texts(work).size() > 2);
		Screens.show(5, work);
		Screens.tapShown(work, "导航");
		android.app.Dialog apps = Screens.latestDialog();
		assertTrue(Screens.texts(apps.getWindow().getDecorView()).contains(work.getString(R.string.map_baidu)));
		Screens.tap(apps, work.getString(R.string.map_amap));
		assertEquals("http://mobile.amap.com/", Screens.nextStarted().getDataString());
	}

	/** Detail → add contact: the contact is saved and listed on the client's detail; its row opens its detail with its name and mobile. */
	@Test
	public void contactAddedToTheClient() {
		Activity contact = addContact(detail(clientList("zhangsan"), SEEDED), "联系人" + System.nanoTime() % 100000, "13900000001");
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(contact); // back: the screen closes
	}

	/** Detail → add contact: the contact form filled and sent; the contact's row on the detail opens its detail with its name and mobile. */
	private static Activity addContact(Activity detail, String who, String mobile) {
		Activity add = Screens.tapAndOpen(detail, detail.getString(R.string.clientmanage_client_add_contacts), 20000);
		assertEquals(AddClientAddressBooksActivity.class, add.getClass());
		Screens.waitUntil("contact form", 20000, () -> Screens.texts(add).contains(add.getString(R.string.user_info_name)));
		Screens.typeInRow(add, add.getString(R.string.user_info_name), who);
		Screens.typeInRow(add, add.getString(R.string.mobile), mobile);
		submit(add);
		Screens.waitUntil("the contact on the detail", 20000, () -> Screens.texts(detail).toString().contains(who));
		// the head grew by the contacts strip: the list under it starts below it (its tabs under the work buttons), not over the strip's phone icon
		View buttons = detail.findViewById(R.id.hlv), tabs = StartTest.find(detail.getWindow().getDecorView(), detail.getString(R.string.clientmanage_business_statistic));
		Screens.waitUntil("the tabs under the head", 5000, () -> { Screens.texts(detail); return top(buttons) + buttons.getHeight() <= top(tabs); });
		Screens.tapInRow(detail, who, R.id.ivPhone, "the contact's phone icon");
		assertEquals("tel:" + mobile, Screens.nextStarted().getDataString());
		Activity contact = Screens.tapAndOpen(detail, who, 20000);
		Screens.waitUntil("the contact's name and mobile", 20000, () -> Screens.texts(contact).containsAll(java.util.List.of(who, mobile)));
		return contact;
	}

	/** A new client's contact set as its main contact on the contact's detail (设为主要联系人: the client has none, so it asks nothing);
	 * the client's work page, opened again, dials it (打电话 offers its mobile). */
	@Test
	public void mainContactIsDialledFromTheWorkPage() {
		Activity main = Screens.loginToMain("zhangsan");
		String name = "主联系" + System.nanoTime() % 100000, who = "钟离" + System.nanoTime() % 100000;
		addClient(main, name);
		Activity contact = addContact(detail(Ui.tapTileAndOpen(main, "客户"), name), who, "13858879911");
		Screens.tapShown(contact, contact.getString(R.string.clientmanage_client_set_contacts));
		Screens.waitUntil("set as main", 20000, () -> Screens.texts(contact).contains(contact.getString(R.string.clientmanage_client_cancel_contacts)));
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(contact);
		Activity again = detail(Ui.tapTileAndOpen(main, "客户"), name);
		Activity work = Screens.tapAndOpen(again, again.getString(R.string.clientmanage_client_do_work), 20000);
		Screens.waitUntil("work grid", 20000, () -> Screens.texts(work).size() > 2);
		Screens.tapShown(work, work.getString(R.string.phone_communication));
		Screens.waitUntil("its mobile offered", 5000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains("拨打13858879911"));
	}

	/** The address book's client tab lists the contacts of the clients (a seeded contact of the seeded client). */
	@Test
	public void clientAddressBookListsClientContacts() {
		Activity main = Screens.loginToMain("zhangsan");
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.wode));
		Activity me = tab(main);
		Activity adb = Screens.tapAndOpen(me, me.getString(R.string.addressbooks), 20000);
		assertEquals(WQAddressBooksActivity.class, adb.getClass());
		Screens.titleTabsShown(adb, adb.getString(R.string.internal_addressbooks), "客户");
		StartTest.clickText(adb, "客户");
		Screens.waitUntil("client contacts", 20000, () -> tab(adb) != null && Screens.texts(tab(adb)).contains("海港刘经理"));
		View index = tab(adb).findViewById(R.id.si); // the letter index bar stands at the list's right edge, not across it
		assertTrue(index.getWidth() > 0 && index.getLeft() > ((View) index.getParent()).getWidth() * 3 / 4);
	}

	/** The card "client distribution": the map counts the clients in view once the camera settles; its type switch (function 46) opens the types of the client form's fields (客户类别). */
	@Test
	public void distributionCountsTheClientsInView() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		Activity main = Screens.loginToMain("zhangsan");
		Activity map = Screens.tapAndOpen(main, "客户分布", 20000);
		assertEquals(ClientManageDistributionActivity.class, map.getClass());
		Screens.waitUntil("the count", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the map refreshes a second after the camera settles
			return Screens.texts(map).stream().anyMatch(t -> t.matches("附近客户共[1-9]\\d*个"));
		});
		Screens.show(6, map);
		Screens.tapView(map.findViewById(R.id.ivSwitch), "the type switch");
		Screens.waitUntil("the type panel", 20000, () -> Screens.shownText(map.getWindow().getDecorView(), "类别") != null);
	}

	/** The client list's 客户分析 tab (function 45) opens the client analysis. */
	@Test
	public void analysisTabOfTheClientList() {
		Activity list = clientList("zhangsan");
		Activity analysis = Screens.tapAndOpen(list, list.getString(R.string.clientmanage_analysis), 20000);
		assertEquals(ClientManageAnalysisActivity.class, analysis.getClass());
	}

	/**
	 * The company's clients have 客户类别, 客户来源 and 客户进展 (the login's senior_client_manage): the form offers them with their values
	 * (and 客户等级 its levels, 类型 and 渠道 theirs), the detail's company info and its 修改 form show those chosen; 修改 changes 客户进展, 类型 and 区域 through their pickers,
	 * and the detail shows the new ones; the list's filters 客户分类 and 客户进度 leave out the clients of others.
	 */
	@Test
	public void seniorClientFieldsChosenShownAndFiltered() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = openForm(main);
		assertTrue(Screens.texts(fill).containsAll(java.util.List.of("客户类别", "客户来源", "客户进展", "类型", "渠道")));
		String name = "重点" + System.nanoTime() % 100000, other = name.replace("重点", "普通");
		Screens.typeInRow(fill, "客户名称", name);
		pick(fill, "客户等级", "C");
		pick(fill, "客户类别", "重点");
		pick(fill, "客户进展", "初次接触");
		pick(fill, "类型", "经销商");
		pick(fill, "渠道", "商超");
		submit(fill);
		WebJobsTest.post("/client/clientele/add", "user=102&cli_classify_id=2&cli_progress_ids=3&name=" + Uri.encode(other)); // another phone's client: 普通, 成交
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Activity detail = detail(list, name);
		StartTest.clickText(detail, detail.getString(R.string.clientmanage_company_info));
		Screens.waitUntil("its company info", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("C", "重点", "初次接触", "经销商", "商超")));
		Activity edit = Screens.tapAndOpen(detail, "修改", 20000); // its form, to change it, shows them as they are
		Screens.waitUntil("the level on the form", 20000, () -> Screens.texts(edit).containsAll(java.util.List.of("重点", "初次接触", "经销商", "商超"))
				&& "C".equals(Screens.texts(edit).get(Screens.texts(edit).indexOf("客户等级") + 1)));
		for (String[] c : new String[][] {{"客户进展", "意向", "初次接触"}, {"类型", "零售店", "经销商"}}) { // changed there: its picker holds the one chosen
			Activity picker = Screens.tapAndOpen(edit, c[0], 20000);
			Screens.waitUntil(c[0] + "'s values", 20000, () -> Screens.texts(picker).contains(c[1]));
			StartTest.clickText(picker, c[1]);
			StartTest.clickText(picker, c[2]);
			StartTest.clickText(picker, "确定(1)");
			Screens.returnResult(edit, picker);
		}
		pickArea(edit, "华东", "杭州");
		submit(edit);
		Screens.waitUntil("the new progress, type and area", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("意向", "零售店", "区域", "杭州")) && !Screens.texts(detail).contains("初次接触") && !Screens.texts(detail).contains("经销商"));
		filter(list, "客户分类", "重点");
		Screens.waitUntil("the other class left out", 20000, () -> Screens.texts(list).contains(name) && !Screens.texts(list).contains(other));
		filter(list, "客户进度", "成交");
		Screens.waitUntil("the other progress left out", 20000, () -> !Screens.texts(list).contains(name));
		for (String c : new String[] {name, other}) { // the list as it was (its first page holds the seeded clients)
			String id = WebJobsTest.post("/clientele/list", "user=102&search=" + Uri.encode(c)).replaceAll("(?s).*\"name\":\"" + c + "\"[^{}]*?\"id\":\"(\\d+)\".*", "$1");
			WebJobsTest.post("/client/clientele/del", "user=102&id=" + id);
		}
	}

	/** Picks the value on the picker that the form's row opens (a list of several takes 确定). */
	private static void pick(Activity fill, String row, String value) {
		Activity picker = Screens.tapAndOpen(fill, row, 20000);
		Screens.waitUntil(row + "'s values", 20000, () -> Screens.texts(picker).contains(value));
		StartTest.clickText(picker, value);
		if (!picker.isFinishing()) {
			StartTest.clickText(picker, "确定(1)");
		}
		Screens.waitUntil("chosen", 20000, picker::isFinishing);
		Screens.returnResult(fill, picker);
		Screens.waitUntil(value + " on the form", 20000, () -> Screens.texts(fill).contains(value));
	}

	/** The list's filter screen: 自定义 under the filter's name picks the value; 确定 reloads the list. */
	private static void filter(Activity list, String name, String value) {
		((BaseActivity) list).getBaseScreen().getViewTitleRight().performClick();
		Activity find = Screens.openNext("filter", 20000);
		Screens.tapUnder(find, name, find.getString(R.string.custom));
		Activity picker = Screens.openNext(name, 20000);
		Screens.waitUntil(name + "'s values", 20000, () -> Screens.texts(picker).contains(value));
		StartTest.clickText(picker, value);
		Screens.waitUntil("chosen", 20000, picker::isFinishing);
		Screens.returnResult(find, picker);
		StartTest.clickText(find, find.getString(R.string.sure));
	}

	/**
	 * boss's client map in 杭州 (two clients of his in 西湖区), on a small window: its legend holds the clients' type (their template, 普通),
	 * whose chip counts the clients of the type in view (附近普通客户共N个); 热力 is at hand beside the open type panel; in the district mode
	 * (热力, then zoomed in) a marker stands for 西湖区 with its two clients, seen on the map.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void distributionShowsTypesAndDistrictCounts() {
		String n = String.valueOf(System.nanoTime() % 100000);
		System.setProperty("waiqing.location", "30.2741,120.1551,10,杭州市西湖区");
		Activity main = Screens.loginToMain("boss");
		String[] ids = new String[2];
		for (int i = 1; i <= 2; i++) ids[i - 1] = WebJobsTest.post("/client/clientele/add", "user=101&name=" + Uri.encode("西湖客户" + n + i) + "&location=" + Uri.encode("杭州市西湖区文三路" + i + "号") + "&lat=30.27" + i + "&lng=120.15" + i).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		Activity map = Screens.tapAndOpen(main, "客户分布", 20000);
		String[] all = new String[1];
		Screens.waitUntil("the count and the legend", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the map refreshes a second after the camera settles
			return (all[0] = Screens.texts(map).stream().filter(t -> t.matches("附近客户共([2-9]|[1-9]\\d+)个")).findFirst().orElse(null)) != null && Screens.texts(map).contains("普通");
		});
		it.sephiroth.android.library.widget.HListView legend = map.findViewById(R.id.hlvType);
		View chip = Screens.shownText(legend, "普通");
		while (chip.getParent() != legend) chip = (View) chip.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		float x = chip.getLeft() + chip.getWidth() / 2f - legend.getScrollX(), y = chip.getTop() + chip.getHeight() / 2f;
		legend.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		legend.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
		Screens.waitUntil("the type's count, 客户 once", 5000, () -> Screens.texts(map).contains(all[0].replace("附近", "附近普通")));
		Screens.tapView(map.findViewById(R.id.ivSwitch), "the type switch");
		Screens.waitUntil("the type panel", 20000, () -> map.findViewById(R.id.viewSwitch).isShown());
		View hot = map.findViewById(R.id.ivHotSelect);
		assertTrue("热力 is seen", seen(map, hot));
		Screens.tapView(hot, "热力");
		Screens.tapView(map.findViewById(R.id.ivClose), "the panel's close");
		Screens.tapView(com.garbenor.waiqing.approvals.ApprovalJobsTest.image(map, R.drawable.track_btn_zoomin), "zoom in");
		com.garbenor.map.XMapView mv = map.findViewById(R.id.map);
		com.garbenor.map.XMarker[] district = new com.garbenor.map.XMarker[1];
		Screens.waitUntil("西湖区 and its clients", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return (district[0] = marker(mv, c -> "杭州市西湖区".equals(org.robolectric.util.ReflectionHelpers.getField(c, "location"))
					&& org.robolectric.util.ReflectionHelpers.<Integer>getField(c, "group_count") >= 2)) != null;
		});
		onMap(map, district[0], false);
		for (String id : ids) WebJobsTest.post("/client/clientele/del", "user=101&id=" + id); // boss's clients leave with the test
	}

	/** A contact added to a new client of wangwu's from its detail (opened from the client list) shows on the client's row in the list (/clientele/getlistcontact);
	 * changed (修改 on the contact's detail) the row shows the new mobile, and deleted (删除) the row shows it no more. */
	@Test
	public void contactAddedShowsOnTheClientsRow() {
		Activity main = Screens.loginToMain("wangwu");
		String name = "联系客户" + System.nanoTime() % 100000, who = "钱" + System.nanoTime() % 10000;
		addClient(main, name);
		Activity list = Ui.tapTileAndOpen(main, "客户");
		Activity detail = detail(list, name);
		Activity add = Screens.tapAndOpen(detail, detail.getString(R.string.clientmanage_client_add_contacts), 20000);
		Screens.waitUntil("contact form", 20000, () -> Screens.texts(add).contains(add.getString(R.string.user_info_name)));
		Screens.typeInRow(add, add.getString(R.string.user_info_name), who);
		Screens.typeInRow(add, add.getString(R.string.mobile), "13700000007");
		submit(add);
		Screens.waitUntil("the contact on the client's row", 20000, () -> Screens.texts(list).contains(who + "  13700000007"));
		Screens.waitUntil("the contact on the detail", 20000, () -> Screens.texts(detail).toString().contains(who));
		Activity contact = Screens.tapAndOpen(detail, who, 20000);
		Screens.waitUntil("its 修改 and 删除", 20000, () -> Screens.texts(contact).containsAll(java.util.List.of("修改", "删除"))); // the contact's edit and delete allow them
		Activity edit = Screens.tapAndOpen(contact, "修改", 20000);
		Screens.waitUntil("its form", 20000, () -> Screens.texts(edit).contains("13700000007"));
		Screens.typeInRow(edit, edit.getString(R.string.mobile), "13700000008");
		submit(edit);
		Screens.waitUntil("the changed mobile on the row", 20000, () -> Screens.texts(list).contains(who + "  13700000008"));
		Screens.tapShown(contact, "删除");
		Screens.tap(Screens.latestDialog(), "确定");
		Screens.waitUntil("the row without it", 20000, () -> Screens.texts(list).contains(name) && !Screens.texts(list).toString().contains(who));
	}

	/** The pig farm list's head: today's date, the list's records added today (新增) and the excellent ones of them (优秀). zhangsan's list opens on his staff's
	 * records (下属): a new record of 李四's, marked, adds one to each; a new one of his own, outside that look, adds none. */
	@Test
	public void pigFarmListHeadCountsToday() {
		Screens.loginToMain("lisi"); // her session, under which her record is posted
		Activity main = Screens.loginToMain("zhangsan");
		int[] before = pigHead(Ui.tapTileAndOpen(main, "养殖"));
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) ids[i] = WebJobsTest.post("/farmerpig/pig/add", "user=10" + (2 + i) + "&cli_id=2&content=" + Uri.encode("今日存栏" + System.nanoTime() % 100000)).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/farmerpig/pig/setExcellent", "user=102&id=" + ids[1]);
		int[] after = pigHead(Ui.tapTileAndOpen(main, "养殖"));
		for (int i = 0; i < 2; i++) WebJobsTest.post("/farmerpig/pig/del", "user=10" + (2 + i) + "&id=" + ids[i]); // the records leave with the test
		assertEquals("新增", before[0] + 1, after[0]);
		assertEquals("优秀", before[1] + 1, after[1]);
	}

	/** The head's 新增 and 优秀 counts, under 今天 and today's date. */
	private static int[] pigHead(Activity list) {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		int[] counts = new int[2];
		Screens.waitUntil("the head", 20000, () -> {
			java.util.List<String> h = Screens.texts(list);
			int i = h.indexOf("今天");
			if (!(i >= 0 && i + 5 < h.size() && h.get(i + 1).equals(today) && h.get(i + 2).equals("新增") && h.get(i + 3).matches("\\d+") && h.get(i + 4).equals("优秀") && h.get(i + 5).matches("\\d+"))) return false;
			counts[0] = Integer.parseInt(h.get(i + 3));
			counts[1] = Integer.parseInt(h.get(i + 5));
			return true;
		});
		return counts;
	}

	/** On the distribution map (a small window) a client's marker, tapped where it shows, shows its card (导航, 打电话, 详情 under its name), whose 打电话 offers its contact's mobile and 详情 opens the client; the district switch turns on and off, the filter icon opens the find page (重置, 确定) and the back arrow closes the map. */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void distributionCardFilterAndDistrictSwitch() {
		System.setProperty("waiqing.location", "31.2310,121.4740,10,演示路2号");
		Activity map = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "客户分布", 20000);
		com.garbenor.map.XMapView view = map.findViewById(R.id.map);
		java.util.function.Predicate<Object> seeded = c -> c instanceof com.garbenor.waiqing.ui.clientmanage.Company && SEEDED.equals(((com.garbenor.waiqing.ui.clientmanage.Company) c).getName());
		Screens.waitUntil("the seeded client's marker", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return marker(view, seeded) != null;
		});
		assertFalse("no card before a client is picked", Screens.texts(map).contains("导航"));
		onMap(map, marker(view, seeded), true);
		Screens.waitUntil("the client's card", 5000, () -> Screens.texts(map).containsAll(java.util.List.of(SEEDED, "导航", map.getString(R.string.phone_communication))));
		Screens.show(7, map);
		Screens.tapShown(map, map.getString(R.string.phone_communication)); // the seed's contact 海港刘经理, or the newer one that contactAddedToTheClient adds
		Screens.waitUntil("its contact's mobile offered", 5000, () -> Screens.latestDialog() != null && Screens.texts(Screens.latestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.matches("拨打1390000000[12]")));
		Screens.latestDialog().dismiss();
		Screens.tapView(Screens.shownText(map.getWindow().getDecorView(), map.getString(R.string.detail)), "详情");
		Activity client = Screens.openNext("the client's detail", 20000);
		assertEquals(ClientManageDetailActivity.class, client.getClass());
		View hot = map.findViewById(R.id.ivHotSelect);
		Screens.tapView(hot, "the district switch");
		assertTrue(hot.isSelected());
		Screens.tapView(hot, "the district switch");
		assertFalse(hot.isSelected());
		Screens.tapView(map.findViewById(R.id.ivFind), "the filter icon");
		Activity find = Screens.openNext("the find page", 20000);
		Screens.waitUntil("the find page's buttons", 20000, () -> Screens.texts(find).containsAll(java.util.List.of("重置", find.getString(R.string.sure))));
		Screens.show(8, find);
		Screens.tapShown(find, "重置");
		Screens.tapView(map.findViewById(R.id.ivBack), "the back arrow");
		assertTrue(map.isFinishing());
	}

	/** A client whose contact has no name, only a position and a mobile: its card on the map (a small window) joins those two alone, with no dash before them. */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void distributionCardJoinsOnlyTheContactPartsGiven() {
		double lat = 25 + Math.random() * 10, lng = 100 + Math.random() * 10;
		System.setProperty("waiqing.location", lat + "," + lng + ",10,江边");
		Activity main = Screens.loginToMain("wangwu");
		String name = "无名联系人客户" + System.nanoTime() % 100000;
		String id = WebJobsTest.post("/client/clientele/add", "user=104&name=" + Uri.encode(name) + "&lat=" + lat + "&lng=" + lng).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/message/contactadd", "user=104&cli_id=" + id + "&position=" + Uri.encode("经理") + "&cellphone=13900000009");
		Activity map = Screens.tapAndOpen(main, "客户分布", 20000);
		com.garbenor.map.XMapView view = map.findViewById(R.id.map);
		com.garbenor.map.XMarker[] client = new com.garbenor.map.XMarker[1];
		Screens.waitUntil("the client's marker", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return (client[0] = marker(view, c -> c instanceof com.garbenor.waiqing.ui.clientmanage.Company && name.equals(((com.garbenor.waiqing.ui.clientmanage.Company) c).getName()))) != null;
		});
		onMap(map, client[0], true);
		Screens.waitUntil("the card's contact line", 5000, () -> Screens.texts(map).contains("经理 - 13900000009"));
		WebJobsTest.post("/client/clientele/del", "user=104&id=" + id);
	}

	/** The marker on the map of the item (a client, a district) that passes the check, or null. */
	private static com.garbenor.map.XMarker marker(com.garbenor.map.XMapView view, java.util.function.Predicate<Object> item) {
		for (Object o : org.robolectric.util.ReflectionHelpers.<java.util.List<?>>getField(view, "mOverlays")) {
			if (o instanceof com.garbenor.map.XMarker && ((com.garbenor.map.XMarker) o).getObject() != null && item.test(((com.garbenor.map.XMarker) o).getObject())) {
				return (com.garbenor.map.XMarker) o;
			}
		}
		return null;
	}

	/** The window (320x470) laid out as it shows. */
	private static View window(Activity a) {
		View root = a.getWindow().getDecorView();
		Screens.layout(root, 320, 470);
		return root;
	}

	/** What the window shows at (x, y): the last drawn of the shown views there that paint something (a background, words, a picture, the map). */
	private static View seenAt(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
		View seen = v.getBackground() != null || v instanceof com.garbenor.map.XMapView || v instanceof TextView && ((TextView) v).length() > 0
				|| v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null ? v : null;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View s = seenAt(((android.view.ViewGroup) v).getChildAt(i), x, y);
			seen = s != null ? s : seen;
		}
		return seen;
	}

	/** The view shows, whole, on the window: its middle is seen there. */
	private static boolean seen(Activity a, View v) {
		View root = window(a);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return seenAt(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2) == v;
	}

	/** The marker shows on the window's map, under no control, and is tapped there as a finger does when asked. */
	private static void onMap(Activity a, com.garbenor.map.XMarker m, boolean tap) {
		View root = window(a), view = a.findViewById(R.id.map);
		android.graphics.Point p = org.robolectric.util.ReflectionHelpers.callInstanceMethod(view, "toScreenLocation",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.garbenor.map.XLatLng.class, m.getPosition()));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int x = at[0] + p.x, y = at[1] + p.y - 1; // the icon stands on its point
		assertTrue("the marker at " + x + "," + y + " is seen on the map, not under " + seenAt(root, x, y), seenAt(root, x, y) == view);
		for (int action : tap ? new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP} : new int[0]) {
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	/** The map asks for all the clients in view (is_page 0), not a page of 20: 21 clients in a place of their own are 21 markers, with the user's own place 22. */
	@Test
	public void distributionShowsAllTheClientsInView() {
		double lat = 25 + Math.random() * 10, lng = 100 + Math.random() * 10;
		System.setProperty("waiqing.location", lat + "," + lng + ",10,江边");
		Activity main = Screens.loginToMain("wangwu");
		for (int i = 0; i < 21; i++) WebJobsTest.post("/client/clientele/add", "user=104&name=" + Uri.encode("江边客户" + System.nanoTime()) + "&lat=" + (lat + i * 0.002) + "&lng=" + lng);
		Activity map = Screens.tapAndOpen(main, "客户分布", 20000);
		View view = map.findViewById(R.id.map);
		Screens.waitUntil("22 markers", 20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the map refreshes a second after the camera settles
			Screens.texts(map); // laid out as the user sees it (with the type switch of 46 shown)
			java.util.regex.Matcher m = java.util.regex.Pattern.compile(": (\\d+) markers").matcher(String.valueOf(view.getContentDescription()));
			return m.find() && Integer.parseInt(m.group(1)) >= 22;
		});
	}

	/** The client picker of a visit form: nearby clients (the located ones, nearest first, each with its distance), all clients, and after a pick the recent ones. */
	@Test
	public void pickerOffersNearbyAllAndRecentClients() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		Activity main = Screens.loginToMain("zhangsan");
		String unplaced = "未定位客户" + System.nanoTime();
		WebJobsTest.post("/client/clientele/add", "user=102&name=" + Uri.encode(unplaced)); // added with no position, as the app adds one
		Activity fill = Screens.tapAndOpen(main, "添加拜访", 20000);
		Screens.waitUntil("visit form", 20000, () -> Screens.texts(fill).contains("拜访客户"));
		Activity pick = Screens.tapAndOpen(fill, "拜访客户", 20000);
		assertEquals(CompanyChooseTabActivity.class, pick.getClass());
		Screens.waitUntil("nearby", 20000, () -> Screens.texts(tab(pick)).contains(SEEDED));
		java.util.List<String> near = Screens.texts(tab(pick)); // each row its distance, then its name: the located clients alone, nearest first (李四便利店 15 m away, then this one 60 m)
		double[] m = near.stream().filter(t -> t.matches("[\\d.]+(米|公里)以内")).mapToDouble(t -> Double.parseDouble(t.replaceAll("\\D+$", "")) * (t.contains("公里") ? 1000 : 1)).toArray();
		assertTrue(near.toString(), m.length * 2 == near.size() && !near.contains(unplaced) && near.contains("李四便利店") && near.indexOf("李四便利店") < near.indexOf(SEEDED)
				&& java.util.stream.IntStream.range(1, m.length).allMatch(i -> m[i] >= m[i - 1]));
		Screens.titleTabsShown(pick, pick.getString(R.string.clientmanage_nearby_client), pick.getString(R.string.clientmanage_recentselect), pick.getString(R.string.clientmanage_choose_client));
		StartTest.clickText(pick, pick.getString(R.string.clientmanage_choose_client));
		Screens.waitUntil("all", 20000, () -> tab(pick) instanceof CompanyChooseAllActivity && Screens.texts(tab(pick)).contains(SEEDED));
		StartTest.clickText(tab(pick), SEEDED);
		Screens.waitUntil("picked", 20000, pick::isFinishing);
		Screens.returnResult(fill, pick);
		Screens.waitUntil("the client on the form", 20000, () -> Screens.texts(fill).contains(SEEDED));
		Activity again = Screens.tapAndOpen(fill, SEEDED, 20000);
		StartTest.clickText(again, "最近选择");
		Screens.waitUntil("recent", 20000, () -> tab(again) instanceof CompanyChooseRecentActivity && Screens.texts(tab(again)).contains(SEEDED));
	}

	/** The followed records' total on a client analysis page (跟进客户 · 共 N 个). */
	private static final String[] FOLLOWED = {"<h4>跟进\\S+ · 共 (\\d+) 个</h4>"};

	/**
	 * Client analysis: the analysis page's link opens the client analysis, whose page (/web/tab/clianalyzee) links a follower's clients; each list that the
	 * clients' page and the terminals' page (/web/tab/terAnalyzee) open holds its own kind: his new clients, the terminals' sales, and his terminals without an order
	 * (the terminals' 未下单 opens their no-sale rank, whose row opens his own; so do the rows of 新增终端排行 and of 经销商终端排行, a dealer's).
	 */
	@Test
	public void analysisListsAPersonsClients() {
		java.util.List<String[]> pages = WebJobsTest.pages();
		Activity main = Screens.loginToMain("boss");
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.business_analysis));
		Screens.waitUntil("analysis tab", 20000, () -> tab(main) != null && tab(main).findViewById(R.id.wb) != null);
		assertTrue(Screens.follow(tab(main), "xbwq://navigate.native.cli_analyzee"));
		Activity analysis = Screens.openNext("client analysis", 20000);
		assertEquals(ClientManageAnalysisActivity.class, analysis.getClass());
		String page = WebJobsTest.html(pages, "/web/tab/clianalyzee");
		// a new terminal counts on the terminals' page, not on the clients'
		Runnable terminal = () -> WebJobsTest.post("/client/clientele/add", "user=101&fun_id=101&name=" + Uri.encode("终端" + System.nanoTime()));
		WebJobsTest.countsRise(pages, "/web/tab/clianalyzee", terminal, FOLLOWED, 0);
		WebJobsTest.post("/index/login", "com_id=1001&account=sunqi&pwd=e10adc3949ba59abbe56e057f20f883e"); // 孙七 on his phone
		String[] mine = new String[4]; // his terminal and client with an order, and a terminal and a client without
		for (int i = 0; i < 4; i++) {
			mine[i] = (i % 2 == 0 ? "终端" : "客户") + (i < 2 ? "已订" : "未订") + System.nanoTime() % 1000000;
			String id = WebJobsTest.post("/client/clientele/add", "user=106&name=" + Uri.encode(mine[i]) + (i % 2 == 0 ? "&fun_id=101" : "")).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
			if (i < 2) WebJobsTest.post("/reportups/orderadd", "user=106&cli_id=" + id + "&total_price=98765.4" + i);
		}
		opens(analysis, WebJobsTest.html(pages, "/web/tab/clianalyzee"), "cli_new_list", "孙七 \\d+", mine[1], mine[0], mine[2]).finish();
		java.util.regex.Matcher follower = java.util.regex.Pattern.compile("<a href=\"([^\"]*cli_follow_list[^\"]*)\">张三 [1-9]\\d*</a>").matcher(page);
		assertTrue(page, follower.find());
		assertTrue(Screens.follow(analysis, follower.group(1).replace("&amp;", "&")));
		Activity list = Screens.openNext("follow list", 20000);
		assertEquals(ClientAnalyzeeListActivity.class, list.getClass());
		Screens.waitUntil("his clients", 20000, () -> Screens.texts(list).toString().contains(SEEDED));
		Screens.show(7, list);
		// the terminals' page ranks dealers by their terminals: terminals without a dealer (the seeded ones) make no row
		assertTrue(Screens.follow(tab(main), "xbwq://navigate.native.ter_analyzee"));
		Activity terminals = Screens.openNext("terminal analysis", 20000);
		String ter = WebJobsTest.html(pages, "/web/tab/terAnalyzee");
		assertFalse(ter, ter.contains("cli_follow_list")); // a follower's terminals: no list of the terminals' side to link
		opens(terminals, ter, "dealer_sale_list", "终端销售", mine[0], mine[1]);
		rowOpensItsOwn(opens(terminals, ter, "terminal_nosale", "未下单终端 \\d+", "孙七"), "孙七", mine[2], mine[0], mine[3]); // his terminal without an order
		// a terminal of his under a dealer (his client): 新增终端排行's 孙七 row and 经销商终端排行's dealer row each open as many of their own terminals as they count
		String dealer = "经销商" + System.nanoTime() % 1000000, held = "下属终端" + System.nanoTime() % 1000000;
		String id = WebJobsTest.post("/client/clientele/add", "user=106&name=" + Uri.encode(dealer)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1");
		WebJobsTest.post("/client/clientele/add", "user=106&fun_id=101&superior_id=" + id + "&superior_name=" + Uri.encode(dealer) + "&name=" + Uri.encode(held));
		WebJobsTest.countsRise(pages, "/web/tab/terAnalyzee", terminal, FOLLOWED, 1);
		rowOpensItsOwn(opens(terminals, WebJobsTest.html(pages, "/web/tab/terAnalyzee"), "new_terminal_count", "新增终端排行", "孙七"), "孙七", held, mine[1], mine[3]); // his new terminals, not his clients
		assertTrue(Screens.follow(terminals, WebJobsTest.link(WebJobsTest.html(pages, "/web/tab/terAnalyzee"), "经销商终端排行")));
		Activity dealers = Screens.openNext("dealer rank", 20000);
		Screens.waitUntil("the dealer's row", 20000, () -> Screens.texts(dealers).contains(dealer));
		rowOpensItsOwn(dealers, dealer, held, mine[0], mine[2]); // its own terminal, not his others
	}

	/** A rank's row: its count (N个), and the list it opens totals as many (共N个), holds the terminal and none of the others. */
	private static void rowOpensItsOwn(Activity rank, String row, String shown, String... not) {
		String n = Screens.texts(rank).get(Screens.texts(rank).indexOf(row) + 1);
		Activity his = Screens.tapAndOpen(rank, row, 20000);
		Screens.waitUntil(shown, 20000, () -> Screens.texts(his).contains(shown));
		assertTrue(Screens.texts(his).toString(), Screens.texts(his).contains("共" + n) && java.util.Arrays.stream(not).noneMatch(Screens.texts(his)::contains));
	}

	/** Follows the analysis page's link (its route and text) and waits for the list it opens to show the name, without the others. */
	private static Activity opens(Activity analysis, String page, String route, String text, String shown, String... not) {
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=\"(xbwq://navigate.native." + route + "[^\"]*)\">" + text + "</a>").matcher(page);
		assertTrue(page, link.find());
		assertTrue(Screens.follow(analysis, link.group(1).replace("&amp;", "&")));
		Activity list = Screens.openNext(route, 20000);
		Screens.waitUntil(shown, 20000, () -> Screens.texts(list).contains(shown));
		for (String n : not) assertFalse(n + " in " + Screens.texts(list), Screens.texts(list).contains(n));
		return list;
	}

	/** Farmers (47): the tile opens the farmer list with the seeded farmer; its 业务统计 counts its own records, not the order of the client of its id (李四便利店, 1). */
	@Test
	public void farmerListFromTile() {
		java.util.List<String[]> pages = WebJobsTest.pages();
		Activity main = Screens.loginToMain("boss");
		WebJobsTest.post("/reportups/orderadd", "user=101&cli_id=1&total_price=6");
		Activity list = Screens.tapAndOpen(main, "养殖户", 20000);
		assertEquals(ClientManageActivity.class, list.getClass());
		Screens.waitUntil("the farmer", 20000, () -> Screens.texts(list).contains("王家养殖场"));
		Activity detail = Screens.tapAndOpen(list, "王家养殖场", 20000);
		String page = WebJobsTest.html(pages, "/web/chart/agencyBusiness");
		assertTrue(page, page.contains("<h4>订单</h4><p>本月 0 · ¥0.00 · 累计 0 · ¥0.00</p>"));
		Screens.show(9, detail);
	}

	/** Picks the form's 区域 in its picker: the region, then its city. */
	static void pickArea(Activity form, String region, String city) {
		Activity area = Screens.tapAndOpen(form, "区域", 20000);
		Screens.waitUntil("the areas", 20000, () -> Screens.texts(area).contains(region));
		StartTest.clickText(area, region);
		Screens.waitUntil("its sub areas", 20000, () -> Screens.texts(area).contains(city));
		StartTest.clickText(area, city);
		StartTest.clickText(area, "确定(1)");
		Screens.returnResult(form, area);
	}

	/** Farmers (47): the card 添加养殖户 opens the form; its name, contact and 区域 filled, sent (/farmer/clientele/add) and confirmed, it closes and the farmer list shows the new farmer, whose 公司信息 shows them, and its 修改 the 区域. */
	@Test
	public void farmerAddedThroughTheForm() {
		Activity main = Screens.loginToMain("boss");
		String name = "养殖场" + System.nanoTime() % 100000;
		Activity fill = Screens.tapAndOpen(main, "添加养殖户", 20000);
		Screens.waitUntil("form", 20000, () -> Screens.texts(fill).contains("客户名称"));
		Screens.typeInRow(fill, "客户名称", name);
		Screens.typeInRow(fill, fill.getString(R.string.clientmanage_client_contact), "王场长"); // a must field of the farmers' field list
		pickArea(fill, "华南", "广州");
		submit(fill);
		Activity list = Screens.tapAndOpen(main, "养殖户", 20000);
		Screens.waitUntil("the new farmer", 20000, () -> Screens.texts(list).contains(name));
		Activity detail = Screens.tapAndOpen(list, name, 20000);
		Screens.waitUntil("its detail", 20000, () -> Screens.texts(detail).contains(detail.getString(R.string.clientmanage_company_info)));
		StartTest.clickText(detail, detail.getString(R.string.clientmanage_company_info));
		Screens.waitUntil("its company info", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("客户名称", name, "联系人", "王场长", "区域", "广州")));
		Activity edit = Screens.tapAndOpen(detail, "修改", 20000);
		Screens.waitUntil("its area on 修改", 20000, () -> Screens.texts(edit).indexOf("广州") == Screens.texts(edit).indexOf("区域") + 1);
	}

	/** Terminals (101): the card "look terminals" opens the terminal client list with its total: the seeded terminal, not the clients; its distribution map (their distribution function is bought) opens and closes the type panel. */
	@Test
	public void terminalListFromCard() {
		Activity main = Screens.loginToMain("boss");
		com.garbenor.waiqing.approvals.ApprovalJobsTest.scrollTo(main, "查看终端"); // the last page of the workbench
		Activity list = Screens.tapAndOpen(main, "查看终端", 20000);
		Screens.waitUntil("the total and the terminal", 20000, () -> Screens.texts(list).stream().anyMatch(t -> t.matches("共[1-9]\\d*个客户")) && Screens.texts(list).contains("西湖终端店"));
		assertTrue(Screens.texts(list).toString(), !Screens.texts(list).contains(SEEDED) && !Screens.texts(list).contains("李四便利店"));
		Screens.show(8, list);
		Activity map = Screens.tapAndOpen(list, list.getString(R.string.clientmanage_distribution), 20000);
		View panel = map.findViewById(R.id.viewSwitch);
		Screens.texts(map);
		Screens.tapView(map.findViewById(R.id.ivSwitch), "the type switch");
		Screens.waitUntil("the type panel", 20000, () -> { Screens.texts(map); return panel.isShown(); });
		Screens.tapView(map.findViewById(R.id.ivClose), "the panel's close");
		assertFalse(panel.isShown());
	}

	/** Pig farm (52): the tile opens the pig records with the seeded one. */
	@Test
	public void pigFarmRecordsFromTile() {
		Activity main = Screens.loginToMain("boss");
		Activity list = Ui.tapTileAndOpen(main, "养殖");
		assertEquals(FarmerpigListActivity.class, list.getClass());
		Screens.waitUntil("the record", 20000, () -> Screens.texts(list).toString().contains("李四便利店"));
		Screens.show(9, list);
		// the record names a client (function 9, as the form's picker offers): its name opens that client's records, under its name
		Activity client = Screens.tapAndOpen(list, "李四便利店", 20000);
		Screens.waitUntil("the client's records", 20000, () -> Screens.texts(client).stream().anyMatch(t -> t.matches("共\\d+条养殖记录")));
		assertTrue(Screens.texts(client).toString(), Screens.texts(client).containsAll(java.util.List.of("李四便利店", "王总")) && !Screens.texts(client).contains("王家养殖场"));
	}

	/** Detail → add remark: the remark is saved and listed under the detail's company info; its edit button changes it; its delete button, confirmed, removes it. */
	@Test
	public void remarkAddedEditedAndDeletedOnTheDetail() {
		Activity detail = detail(clientList("zhangsan"), SEEDED);
		Activity fill = Screens.tapAndOpen(detail, detail.getString(R.string.clientmanage_client_add_remark), 20000);
		String remark = "备注" + System.nanoTime() % 100000;
		((EditText) fill.findViewById(R.id.et)).setText(remark);
		StartTest.clickText(fill, fill.getString(R.string.submit));
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Screens.texts(detail);
		StartTest.clickText(detail, detail.getString(R.string.clientmanage_company_info));
		Screens.waitUntil("the remark on the detail", 20000, () -> Screens.texts(detail).contains(remark));
		View row = Screens.inRow(detail, remark, R.id.ivEdit);
		while (row.findViewById(R.id.tvRemark) == null) row = (View) row.getParent();
		assertTrue("the remark row names its writer: " + Screens.texts(row), Screens.texts(row).contains("张三"));
		Screens.tapInRow(detail, remark, R.id.ivEdit, "the remark's edit icon");
		Activity edit = Screens.openNext("the remark editor", 20000);
		assertEquals(remark, ((EditText) edit.findViewById(R.id.et)).getText().toString());
		String changed = remark + "改";
		((EditText) edit.findViewById(R.id.et)).setText(changed);
		StartTest.clickText(edit, edit.getString(R.string.submit));
		Screens.waitUntil("the changed remark", 20000, () -> Screens.texts(detail).contains(changed));
		Screens.tapInRow(detail, changed, R.id.ivDelete, "the remark's delete icon");
		Screens.tap(Screens.latestDialog(), detail.getString(R.string.yes));
		Screens.waitUntil("the remark gone", 20000, () -> !Screens.texts(detail).contains(changed));
	}

	/**
	 * Pig farm (52): a list row opens the record's detail with its farmer and initial figures (rows from the function's fields);
	 * the leader marks it excellent (/farmerpig/pig/setExcellent), its detail opened again offers to take it back (/farmerpig/pig/cancelExcellent).
	 */
	@Test
	public void pigFarmRecordDetailFromTheList() {
		Activity list = Ui.tapTileAndOpen(Screens.loginToMain("boss"), "养殖");
		Activity detail = pigDetail(list);
		Screens.waitUntil("detail", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("养殖户", "李四便利店", "初始体重"))
				&& (Screens.texts(detail).contains("设为优秀") || Screens.texts(detail).contains("取消优秀")));
		View label = (View) StartTest.find(detail.getWindow().getDecorView(), "初始体重").getParent();
		assertTrue(((View) label.getParent()).getHeight() < 2 * label.getHeight()); // a row is as high as what it shows (and its line)
		String[] mark = Screens.texts(detail).contains("设为优秀") ? new String[] {"设为优秀", "取消优秀"} : new String[] {"取消优秀", "设为优秀"}; // (left marked by an earlier run)
		StartTest.clickText(detail, mark[0]);
		Screens.waitUntil("marked", 20000, () -> Screens.texts(detail).contains(mark[1]) && "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = pigDetail(list);
		Screens.waitUntil("kept", 20000, () -> Screens.texts(again).contains(mark[1]));
		StartTest.clickText(again, mark[1]);
		Screens.waitUntil("taken back", 20000, () -> Screens.texts(again).contains(mark[0]));
		Activity last = pigDetail(list);
		Screens.waitUntil("taken back on the server", 20000, () -> Screens.texts(last).contains(mark[0]));
	}

	/** Pig farm (52): 最新评论 lists others' comments on the user's records (boss's on 张三's), with who said it and the record's client; a comment opens its record. */
	@Test
	public void pigFarmNewestCommentsOfOthers() {
		Activity main = Screens.loginToMain("zhangsan");
		WebJobsTest.post("/index/login", "com_id=1001&account=boss&pwd=e10adc3949ba59abbe56e057f20f883e"); // boss on his phone
		String record = WebJobsTest.post("/farmerpig/pig/add", "user=102&cli_id=1&pig_breeds=" + Uri.encode("长白猪")).replaceAll(".*\"id\":\"(\\d+)\".*", "$1"); // 张三's record, from his other phone
		String said = "长势不错" + System.nanoTime() % 100000;
		WebJobsTest.post("/farmerpig/pigComm/addcomm", "user=101&content=" + Uri.encode(said) + "&id=" + record);
		Activity list = Ui.tapTileAndOpen(main, "养殖");
		Activity comments = Screens.tapAndOpen(list, list.getString(R.string.latest_comments), 20000);
		Screens.waitUntil("boss's comment", 20000, () -> Screens.texts(comments).containsAll(java.util.List.of("王总", said, "李四便利店")));
		assertEquals(FarmerpigDetailActivity.class, Screens.tapAndOpen(comments, said, 20000).getClass());
		WebJobsTest.post("/farmerpig/pig/del", "user=102&id=" + record); // boss's records as they were (the seeded ones on his first screen)
	}

	private static Activity pigDetail(Activity list) {
		Screens.waitUntil("the record", 20000, () -> Screens.texts(list).toString().contains("李四便利店"));
		View row = StartTest.find(list.getWindow().getDecorView(), "李四便利店"); // the client's name opens its records, the row the detail
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> rows = (android.widget.AdapterView<?>) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Activity detail = Screens.openNext("the record's detail", 20000);
		assertEquals(FarmerpigDetailActivity.class, detail.getClass());
		return detail;
	}

	/** A client without a location: the detail's location mark opens the chooser at the device's fix; OK saves it, and the client's map shows the new address; there 更改 moves it to the device's next fix and 导航 offers the map apps. */
	@Test
	public void locationChangedFromTheDetail() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		try {
			Activity main = Screens.loginToMain("zhangsan");
			String name = "定位客户" + System.nanoTime() % 100000;
			addClient(main, name);
			Activity list = Ui.tapTileAndOpen(main, "客户");
			Activity detail = detail(list, name);
			Screens.tapView(detail.findViewById(R.id.ivLocation), "the location mark");
			Activity choose = Screens.openNext("the location chooser", 20000);
			assertEquals(ChooseLocationActivity.class, choose.getClass());
			Screens.waitUntil("the device's fix", 20000, () -> Screens.texts(choose).toString().contains("杭州市西湖区"));
			Screens.tapShown(choose, choose.getString(R.string.ok)); // its title bar's 确定
			Screens.returnResult(detail, choose);
			Screens.texts(detail);
			Activity again = detail(list, name);
			Screens.tapView(again.findViewById(R.id.ivLocation), "the location mark");
			Activity look = Screens.openNext("the client's map", 20000);
			assertEquals(ClientManageLookLocationActivity.class, look.getClass());
			Screens.waitUntil("the new address", 20000, () -> Screens.texts(look).toString().contains("杭州市西湖区"));
			// the client moves: the map's 更改 opens the chooser at the device's new fix, 确定 saves it and the map shows it; 导航 offers the map apps
			System.setProperty("waiqing.location", "30.2592,120.2190,20,杭州市上城区");
			Screens.tapView(look.findViewById(R.id.btnLocate), "the locate button");
			Screens.tapShown(look, "更改");
			Activity move = Screens.openNext("the location chooser", 20000);
			Screens.waitUntil("the device's new fix", 20000, () -> Screens.texts(move).toString().contains("杭州市上城区"));
			Screens.tapShown(move, move.getString(R.string.ok));
			Screens.returnResult(look, move);
			Screens.waitUntil("the changed address", 20000, () -> Screens.texts(look).toString().contains("杭州市上城区"));
			Screens.tapShown(look, "导航");
			assertTrue(Screens.texts(Screens.latestDialog().getWindow().getDecorView()).contains(look.getString(R.string.map_amap)));
		} finally {
			System.clearProperty("waiqing.location");
		}
	}

	/** A client without photos: the detail's 添加照片 takes one with the camera; it is uploaded, set on the client, and opens in the photo viewer. */
	@Test
	public void photoTakenOnTheDetailOpensInTheViewer() throws Exception {
		Activity main = Screens.loginToMain("zhangsan");
		String name = "照片客户" + System.nanoTime() % 100000;
		addClient(main, name);
		Activity detail = detail(Ui.tapTileAndOpen(main, "客户"), name);
		View add = detail.findViewById(R.id.tvAdd);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Screens.cameraReturns(detail, Screens.nextStarted(), null);
		android.view.ViewGroup pager = detail.findViewById(R.id.vp);
		Screens.waitUntil("the photo on the detail", 20000, () -> { Screens.texts(detail); return pager.getChildCount() > 0; });
		pager.getChildAt(0).performClick();
		Activity photos = Screens.openNext("the photo viewer", 20000);
		assertEquals(ClientManageLookPhotosActivity.class, photos.getClass());
	}

	/** Terminal goods (101): the business page's dealer-goods link opens the client's goods list under its name and count; its search finds a good by part of its name. */
	@Test
	public void terminalGoodsListAndSearchFromTheBusinessPage() {
		Activity main = Screens.loginToMain("boss");
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.business_analysis));
		Screens.waitUntil("analysis tab", 20000, () -> tab(main) != null && tab(main).findViewById(R.id.wb) != null);
		assertTrue(Screens.follow(tab(main), "xbwq://navigate.native.dealer_goods?cli_id=2&cli_name=" + Uri.encode(SEEDED)));
		Activity goods = Screens.openNext("the goods list", 20000);
		assertEquals(TerminalGoodsListActivity.class, goods.getClass());
		Screens.waitUntil("goods", 20000, () -> Screens.texts(goods).containsAll(java.util.List.of(SEEDED, "商品数量: 3", "矿泉水")));
		Screens.tapInRow(goods, SEEDED, R.id.ivIcon, "the client's icon over its goods");
		assertEquals(ClientManageDetailActivity.class, Screens.openNext("the client's detail", 20000).getClass());
		((BaseActivity) goods).getBaseScreen().getViewTitleRight().performClick();
		Activity search = Screens.openNext("the goods search", 20000);
		assertEquals(GoodsSearchActivity.class, search.getClass());
		((EditText) search.findViewById(R.id.etSearch)).setText("矿泉");
		search.findViewById(R.id.btnSearch).performClick();
		Screens.waitUntil("found", 20000, () -> Screens.texts(search).contains("矿泉水"));
	}

	/** Verification on (clientele setting is_verify): lisi's new clients wait for his leader; zhangsan passes one and fails another on their details, and the list shows each state in a readable tag. */
	@Test
	public void leaderVerifiesANewClientPassOrFail() {
		String pass = "待审甲" + System.nanoTime() % 100000, fail = pass.replace("甲", "乙");
		Activity lisi = Screens.loginToMain("lisi");
		addClient(lisi, pass);
		addClient(lisi, fail);
		Activity list = Ui.tapTileAndOpen(Screens.loginToMain("zhangsan"), "客户"); // his own clients; the filter's look range brings his subordinates'
		Screens.waitUntil("the list", 20000, () -> Screens.texts(list).stream().anyMatch(t -> t.matches("共\\d+个客户")));
		((BaseActivity) list).getBaseScreen().getViewTitleRight().performClick();
		Activity find = Screens.openNext("filter", 20000);
		Screens.texts(find);
		StartTest.clickText(find, find.getString(R.string.subordinate));
		StartTest.clickText(find, find.getString(R.string.sure));
		for (String name : new String[] {pass, fail}) {
			Screens.waitUntil("the client in the list", 20000, () -> Screens.texts(list).contains(name));
			tagReads(list, name); // 待审核
			Activity detail = Screens.tapAndOpen(list, name, 20000);
			String button = detail.getString(name.equals(pass) ? R.string.report_order_verify_pass : R.string.report_order_verify_no_pass);
			Screens.waitUntil("the verify buttons", 20000, () -> Screens.texts(detail).contains(button));
			StartTest.clickText(detail, button);
			Screens.latestDialog().findViewById(R.id.btnOK).performClick();
			Screens.waitUntil("verified", 20000, () -> !Screens.texts(detail).contains(button));
		}
		Screens.waitUntil("the states in the list", 20000, () -> {
			java.util.List<String> t = Screens.texts(list);
			return t.get(t.indexOf(pass) + 1).equals(list.getString(R.string.approval_passed))
					&& t.get(t.indexOf(fail) + 1).equals(list.getString(R.string.report_order_verify_dis));
		});
		tagReads(list, pass);
		tagReads(list, fail);
	}

	/** The client's status in its list row is a tag as wide as its word, the word readable on the tag's fill. */
	private static void tagReads(Activity list, String name) {
		Screens.texts(list);
		View row = StartTest.find(list.getWindow().getDecorView(), name);
		while (row.findViewById(R.id.tvStatus) == null) row = (View) row.getParent();
		TextView tag = row.findViewById(R.id.tvStatus);
		assertEquals(tag.getText() + "'s width", tag.getTotalPaddingLeft() + tag.getTotalPaddingRight() + tag.getPaint().measureText(tag.getText().toString()), tag.getWidth(), 1);
		assertTrue(tag.getText() + " reads", tag.getBackground() instanceof android.graphics.drawable.GradientDrawable
				&& Screens.contrast(tag.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) tag.getBackground()).getColor().getDefaultColor()) >= 4.5);
	}

	/** Pig farm (52): an ended record's row, already commented on 21 times, takes a comment (its comment bar, the input bar's send); its count then opens the comments a page at a time, 点击加载更多 bringing the rest, the new one among them. */
	@Test
	public void commentOnAnEndedPigFarmRecord() {
		Activity main = Screens.loginToMain("boss");
		for (int i = 0; i < 21; i++) WebJobsTest.post("/farmerpig/pigComm/addcomm", "user=101&id=2&content=" + Uri.encode("早先点评" + i));
		Activity list = Ui.tapTileAndOpen(main, "养殖");
		Screens.waitUntil("the ended record's comment bar", 20000, () -> { Screens.texts(list); return shown(list.getWindow().getDecorView(), R.id.tvComment) != null; });
		String before = count(list);
		Screens.tapView(shown(list.getWindow().getDecorView(), R.id.tvComment), "the comment bar");
		String text = "长势好" + System.nanoTime() % 100000;
		((EditText) list.findViewById(R.id.etTalk)).setText(text);
		Screens.tapShown(list, "发送");
		Screens.waitUntil("counted", 20000, () -> !count(list).equals(before));
		android.widget.ListView rows = ((com.garbenor.common.pulltorefresh.PullToRefreshActivity) list).getListView();
		int heads = rows.getCount();
		Screens.tapView(shown(list.getWindow().getDecorView(), R.id.tvCommentNum), count(list));
		Screens.waitUntil("the first page of comments", 20000, () -> rows.getCount() >= heads + 20);
		while (!commentShown(list, rows, text)) { // the newest is on a later page: the page's end, its 点击加载更多
			int n = rows.getCount();
			rows.setSelection(n - 1);
			Screens.tapShown(list, list.getString(R.string.bottom_load_loadmore));
			Screens.waitUntil("the next page", 20000, () -> rows.getCount() > n);
		}
		Screens.tapInRow(list, text, R.id.tvDelete, "the comment's 删除");
		Screens.tap(Screens.latestDialog(), list.getString(R.string.yes));
		Screens.waitUntil("the comment deleted", 20000, () -> !Screens.texts(list).toString().contains(text));
	}

	/** Scrolls the list to the loaded comment with the text; true when it shows. */
	private static boolean commentShown(Activity list, android.widget.ListView rows, String text) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) instanceof com.garbenor.waiqing.ui.a.comment.Comment && text.equals(((com.garbenor.waiqing.ui.a.comment.Comment) rows.getItemAtPosition(i)).content)) {
				rows.setSelection(i);
				return Screens.texts(list).toString().contains(text);
			}
		}
		return false;
	}

	private static String count(Activity list) {
		Screens.texts(list);
		return ((android.widget.TextView) shown(list.getWindow().getDecorView(), R.id.tvCommentNum)).getText().toString();
	}

	/** The view with the id that the user sees (rows keep hidden ones too). */
	private static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = shown(((android.view.ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Pig farm (52): a record not yet ended shows its maker 添加结束信息 in its row, which opens the form for its end figures (出栏信息); filled and sent, that record ends. */
	@Test
	public void pigFarmRecordEndAddedFromItsRow() throws Exception {
		Activity main = Screens.loginToMain("boss");
		String farm = "出栏养殖场" + System.nanoTime() % 100000;
		String cli = new org.json.JSONObject(WebJobsTest.post("/client/clientele/add", "user=101&name=" + Uri.encode(farm))).getString("id");
		String id = new org.json.JSONObject(WebJobsTest.post("/farmerpig/pig/add", "user=101&initial_num=40&initial_weight=18&package_weight=40&initial_material=" + Uri.encode("玉米料") + "&cli_id=" + cli + "&initial_time=" + (System.currentTimeMillis() / 1000 - 86400 * 90))).getString("id");
		Activity list = Ui.tapTileAndOpen(main, "养殖");
		Screens.waitUntil("the open record", 20000, () -> shows(list, farm));
		Screens.tapInRow(list, farm, R.id.btnAddEnd, "添加结束信息");
		Activity fill = Screens.openNext("the end form", 20000);
		try { Screens.waitUntil("the end figures", 20000, () -> Screens.texts(fill).contains("出栏重量")); } finally { Screens.show(9, fill); }
		Screens.typeInRow(fill, "出栏重量", "112");
		StartTest.clickText(fill, "出栏时间");
		((android.app.AlertDialog) Screens.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.typeInRow(fill, "说明", "全部出栏");
		Screens.tapEnabled(fill, "提交");
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Activity again = Ui.tapTileAndOpen(main, "养殖");
		Screens.waitUntil("the record", 20000, () -> shows(again, farm));
		java.util.List<String> seen = Screens.texts(again);
		int addEnd = Screens.inRow(again, farm, R.id.btnAddEnd).getVisibility();
		WebJobsTest.post("/farmerpig/pig/del", "user=101&id=" + id); // the record leaves with the test
		assertEquals(seen.toString(), 1, java.util.Collections.frequency(seen, farm));
		assertEquals(View.GONE, addEnd);
	}

	/** Pig farm (52): the list's add button opens the form; client, initial figures and date filled, it is sent, the list shows it and its detail the figures. */
	@Test
	public void pigFarmRecordAddedFromTheList() {
		Activity list = Ui.tapTileAndOpen(Screens.loginToMain("boss"), "养殖");
		Screens.waitUntil("the list", 20000, () -> Screens.texts(list).toString().contains("李四便利店"));
		Activity fill = Screens.tapAndOpen(list, list.getString(R.string.farmerpig_add), 20000);
		Screens.waitUntil("the form", 20000, () -> Screens.texts(fill).contains("初始体重"));
		Screens.typeInRow(fill, "头数", "50");
		Screens.typeInRow(fill, "初始体重", "15");
		String feed = "饲料" + System.nanoTime() % 100000;
		Screens.typeInRow(fill, "饲料类型", feed);
		Screens.typeInRow(fill, "每包重量", "40");
		StartTest.clickText(fill, "初始时间");
		((android.app.AlertDialog) Screens.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Activity pick = Screens.tapAndOpen(fill, "养殖户", 20000); // the pig farm's client is a client (function 9)
		Screens.waitUntil("nearby clients", 20000, () -> Screens.texts(tab(pick)).contains(SEEDED));
		StartTest.clickText(tab(pick), SEEDED);
		Screens.waitUntil("picked", 20000, pick::isFinishing);
		Screens.returnResult(fill, pick);
		submit(fill);
		Screens.waitUntil("the new record", 20000, () -> Screens.texts(list).contains(SEEDED));
		Activity detail = Screens.tapAndOpen(list, "王总", 20000); // the newest row's person
		Screens.waitUntil("its detail", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of(SEEDED, feed)));
	}

	/** 初始时间 (initial_time_start, _end) over the record's own start: boss's record begun today stays, when the days picked are today;
	 * the seeded 李四便利店 ones (one with no start, one begun before) leave. */
	@Test
	public void pigFarmRecordsNarrowToTheStartChosen() throws Exception {
		Activity main = Screens.loginToMain("boss");
		String farm = "进栏养殖场" + System.nanoTime() % 100000;
		String cli = new org.json.JSONObject(WebJobsTest.post("/client/clientele/add", "user=101&name=" + Uri.encode(farm))).getString("id");
		WebJobsTest.post("/farmerpig/pig/add", "user=101&initial_num=30&cli_id=" + cli + "&initial_time=" + System.currentTimeMillis() / 1000);
		Activity list = Ui.tapTileAndOpen(main, "养殖");
		Screens.waitUntil("both", 20000, () -> shows(list, farm) && shows(list, "李四便利店"));
		Activity find = filters(list);
		for (int picked = 1; picked <= 2; picked++) { // the date pickers open on today
			Screens.tapUnder(find, "初始时间", picked == 1 ? "开始时间" : "结束时间");
			((android.app.AlertDialog) Screens.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			long n = picked;
			Screens.waitUntil("the day picked", 20000, () -> Screens.texts(find).stream().filter(java.time.LocalDate.now().toString()::equals).count() == n);
		}
		StartTest.clickText(find, find.getString(R.string.sure));
		Screens.waitUntil("that record alone", 20000, () -> shows(list, farm) && !shows(list, "李四便利店"));
	}

	/** The list, scrolled through, shows the words. */
	private static boolean shows(Activity list, String words) {
		android.widget.ListView rows = ((com.garbenor.common.pulltorefresh.PullToRefreshActivity) list).getListView();
		for (int i = 0; i < rows.getCount(); i++) {
			rows.setSelection(i);
			if (Screens.texts(list).contains(words)) return true;
		}
		return false;
	}

	/** Phone import on the client form: the phone's contact picker (a contacts provider holding one contact) returns a contact; its company fills the client name. */
	@Test
	public void phoneContactImportedIntoTheClientForm() {
		Contacts.company = "通讯录公司" + System.nanoTime() % 100000;
		org.robolectric.Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity fill = openForm(Screens.loginToMain("zhangsan"));
		Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		android.content.pm.ResolveInfo contactsApp = new android.content.pm.ResolveInfo();
		contactsApp.activityInfo = new android.content.pm.ActivityInfo();
		contactsApp.activityInfo.packageName = "com.android.contacts";
		contactsApp.activityInfo.name = "com.android.contacts.Picker";
		shadowOf(fill.getPackageManager()).addResolveInfoForIntent(pickContact, contactsApp);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		StartTest.clickText(fill, fill.getString(R.string.clientmanage_adb_import));
		Intent asked = Screens.nextStarted();
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(fill).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		Screens.waitUntil("the contact's company as the client name", 5000, () -> Screens.texts(fill).contains(Contacts.company));
	}

	/** Card scan on the client form: a photo of a card → upload → the backend reads its lines (Debian's tesseract) → the lines to keep → the match screen fills the address (its "Add:" line) → back on the form the user types the name, which is not recognised, and adds the client; its detail shows the address. */
	@Test
	public void cardScannedIntoTheClientForm() throws Exception {
		String name = "名片客户" + System.nanoTime() % 100000, mobile = "13912345678";
		Activity main = Screens.loginToMain("zhangsan");
		Activity fill = openForm(main);
		StartTest.clickText(fill, fill.getString(R.string.clientmanage_scan_vcard));
		java.awt.image.BufferedImage card = new java.awt.image.BufferedImage(900, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = card.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 900, 400);
		g.setColor(java.awt.Color.BLACK);
		g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 48));
		g.drawString("Li Ming", 60, 120);
		g.drawString("Mob:" + mobile, 60, 220);
		g.drawString("Add:No.8 Binjiang Road", 60, 320);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(card, "png", png);
		Screens.cameraReturns(fill, Screens.nextStarted(), png.toByteArray());
		Activity lines = Screens.openNext("the recognised lines", 30000);
		assertEquals(ScanSelectInfoActivity.class, lines.getClass());
		Screens.waitUntil("the card's lines", 5000, () -> Screens.texts(lines).stream().anyMatch(t -> t.startsWith("Mob:") && t.contains(mobile)));
		((BaseActivity) lines).getBaseScreen().getViewTitleRight().performClick();
		Activity match = Screens.openNext("the match screen", 20000);
		assertEquals(ScanRecMatchActivity.class, match.getClass());
		Screens.waitUntil("the address matched", 5000, () -> Screens.texts(match).stream().anyMatch(t -> t.contains("Binjiang Road")));
		// the name row's icon offers the card's lines: the one chosen, 确定 puts it in the row
		Screens.tapInRow(match, match.getString(R.string.clientmanage_client_name), match.getResources().getIdentifier("viewIcon", "id", match.getPackageName()), "the name's lines");
		Activity choose = Screens.openNext("the card's lines", 20000);
		String line = Screens.texts(choose).stream().filter(t -> t.startsWith("Mob:")).findFirst().get(), address = Screens.texts(choose).stream().filter(t -> t.startsWith("Add:")).findFirst().get();
		View mob = Screens.shownText(choose.getWindow().getDecorView(), line), add = Screens.shownText(choose.getWindow().getDecorView(), address);
		assertTrue("the lines read one under the other", left(mob) == left(add) && top(mob) != top(add)); // side by side, a card's lines ran off the screen
		Screens.tapShown(choose, line);
		Screens.tapView(Screens.shownText(choose.getWindow().getDecorView(), choose.getString(R.string.ok)), "确定");
		Screens.returnResult(match, choose);
		Screens.waitUntil("the line in the name", 5000, () -> Screens.texts(match).contains(line));
		match.findViewById(R.id.tvNext).performClick();
		Screens.returnResult(lines, match);
		Screens.returnResult(fill, lines);
		assertTrue(Screens.texts(fill).contains("No.8 Binjiang Road"));
		Screens.typeInRow(fill, "客户名称", name);
		submit(fill);
		Activity detail = detail(Ui.tapTileAndOpen(main, "客户"), name);
		assertTrue(Screens.texts(detail).stream().anyMatch(t -> t.contains("No.8 Binjiang Road")));
	}

	/** The phone's contacts: one contact (刘经理, a mobile, a company). */
	public static class Contacts extends android.content.ContentProvider {
		static String company;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c;
			if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
				c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
				c.addRow(new Object[] {"1", "刘经理", 1});
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				c = new MatrixCursor(new String[] {"data1"});
				c.addRow(new Object[] {"139-0000 1111"});
			} else {
				c = new MatrixCursor(new String[] {ContactsContract.Data.MIMETYPE, "data1"});
				c.addRow(new Object[] {ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The screen shown in a tab host (the main screen's tab, a picker's tab). */
	private static Activity tab(Activity host) {
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** The view is shown within the height of the other, over it. */
	private static boolean over(View v, View under) {
		return v.getWidth() > 0 && v.getHeight() > 0 && top(v) >= top(under) && top(v) + v.getHeight() <= top(under) + under.getHeight();
	}

	private static int top(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[1];
	}

	private static int left(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[0];
	}

	private static Activity clientList(String account) {
		Activity list = Ui.tapTileAndOpen(Screens.loginToMain(account), "客户");
		assertEquals(ClientManageActivity.class, list.getClass());
		Screens.waitUntil("the seeded client", 20000, () -> Screens.texts(list).contains(SEEDED) || scrollTo(list, SEEDED));
		return list;
	}

	/** Scrolls the list to the loaded row of the client (newer clients may fill the first screen); true when it shows. */
	private static boolean scrollTo(Activity list, String name) {
		int i = row(list, name);
		if (i >= 0) {
			((ClientManageActivity) list).getListView().setSelection(i);
			return Screens.texts(list).contains(name);
		}
		return false;
	}

	/** The loaded row of the client in the list, or -1. */
	private static int row(Activity list, String name) {
		android.widget.ListView rows = ((ClientManageActivity) list).getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof com.garbenor.waiqing.ui.clientmanage.ClientManage && name.equals(((com.garbenor.waiqing.ui.clientmanage.ClientManage) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	private static Activity detail(Activity list, String name) {
		Screens.waitUntil("the client in the list", 20000, () -> Screens.texts(list).contains(name));
		Activity detail = Screens.tapAndOpen(list, name, 20000);
		assertEquals(ClientManageDetailActivity.class, detail.getClass());
		Screens.waitUntil("detail", 20000, () -> Screens.texts(detail).contains(detail.getString(R.string.clientmanage_client_do_work)));
		return detail;
	}

	private static Activity openForm(Activity main) {
		Activity templates = Screens.tapAndOpen(main, "添加客户", 20000);
		Screens.waitUntil("the only template is taken", 20000, templates::isFinishing);
		Screens.returnResult(tab(main), templates);
		Activity fill = Screens.openNext("fill", 20000);
		assertEquals(ClientManageFillActivity.class, fill.getClass());
		Screens.waitUntil("form", 20000, () -> Screens.texts(fill).contains("客户名称"));
		return fill;
	}

	private static void addClient(Activity main, String name) {
		Activity fill = openForm(main);
		Screens.typeInRow(fill, "客户名称", name);
		submit(fill);
	}

	/** Taps 提交 (or 保存) once the form has checked its required fields, confirms the dialog when one asks, and waits for the form to close. */
	private static void submit(Activity fill) {
		String button = Screens.texts(fill).contains("提交") ? "提交" : "保存";
		Screens.tapEnabled(fill, button);
		if (Screens.latestDialog() != null && Screens.latestDialog().isShowing() && StartTest.find(Screens.latestDialog().getWindow().getDecorView(), "确定") != null) {
			Screens.tap(Screens.latestDialog(), "确定");
		}
		Screens.waitUntil("saved", 20000, fill::isFinishing);
	}
}
