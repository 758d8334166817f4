package com.garbenor.waiqing.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.shell.WebJobsTest;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Visits (function 8) as a user does them, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitJobsTest {
	static final String CLIENT = "李四便利店";

	@Test
	public void visitHomeShowsPlanAndRecordTabs() {
		Activity home = openHome("zhangsan");
		Screens.show(1, home);
		assertTrue(Screens.texts(home).contains("拜访计划"));
		assertTrue(Screens.texts(home).contains("拜访记录"));
		Screens.titleTabsShown(home, "拜访计划", "拜访记录");
	}

	/** Add a visit for a client at the fix with a custom field; the records list it and its detail shows where it was made. */
	@Test
	public void addVisitForAClientAndOpenItsDetail() {
		Activity home = openRecords("lisi");
		String summary = addVisit(home);
		assertTrue(Screens.texts(home).toString().contains(CLIENT));
		Activity detail = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the visit's detail", 20000, () -> Screens.texts(detail).contains(summary));
		Screens.show(5, detail);
		assertTrue(Screens.texts(detail).contains("杭州市西湖区"));
		assertTrue(Screens.texts(detail).contains("回款"));
	}

	/** The photo field takes a photo with the camera (and its preview); the photo is uploaded with the visit and its detail shows it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the app reads the photo file with BitmapFactory.decodeFile, which the native graphics cannot under Java 17 without opening java.io
	public void photoTakenOnTheFormIsUploadedAndShownInTheDetail() {
		Activity home = openRecords("lisi");
		String summary = addVisit(home, fill -> takePhoto(fill, "现场照片"));
		Activity detail = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		try { Screens.waitUntil("the visit's detail with its photo", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of(summary, "现场照片"))); } finally { Screens.show(26, detail); }
	}

	/** On the visit form: taps the photo field, the camera app saves a photo where the app asked, and the user keeps it in the preview. */
	static void takePhoto(Activity fill, String field) {
		StartTest.clickText(fill, field);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked;
		do { // the camera request (earlier requests of the form are passed over)
			asked = shadowOf(fill).getNextStartedActivityForResult();
		} while (asked != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()));
		assertTrue("the camera is asked for", asked != null);
		while (Screens.nextStarted() != null) { } // the camera app is not one of the app's screens
		Screens.cameraReturns(fill, asked.intent, null);
	}

	/** The farmer visit (function 51) takes its own paths (/farmer/visit/*) and the farmers as its clients: a visit to a farmer is listed, the records' 客户 filter offers the farmers and narrows to it, and its detail shows its fields (no field setup: the form's own names). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the form asks for a photo: see photoTakenOnTheFormIsUploadedAndShownInTheDetail
	public void farmerVisitAddedAndListed() {
		Activity home = openRecords("boss", "养殖户拜访");
		String other = "赵家猪场拜访" + System.nanoTime() % 100000, farmer = "赵家猪场" + System.nanoTime() % 100000; // another farmer's visit, listed with the one added
		WebJobsTest.post("/farmer/visit/add", "user=101&summary=" + other + "&cli_id=" + WebJobsTest.post("/farmer/clientele/add", "user=101&lat=30.2750&lng=120.1560&name=" + Uri.encode(farmer)).replaceAll("(?s)^.*?\"id\":\"?(\\d+).*", "$1"));
		String summary = summaryVisit(home, "王家养殖场", "养殖户拜访");
		Screens.show(34, home);
		assertTrue(Screens.texts(home).toString().contains("王家养殖场") && Screens.texts(home).contains("拜访总结:" + other));
		Activity find = filters(home);
		Screens.tapUnder(find, "客户", "全部"); // 客户 offers the farmers near by (the one added stands near the fix) and narrows the records to the one chosen
		Activity pick = Screens.openNext("the farmers to choose", 20000);
		Screens.waitUntil("the farmers", 20000, () -> Screens.texts(pick).containsAll(java.util.List.of("王家养殖场", farmer)));
		StartTest.clickText(pick, "王家养殖场");
		Screens.returnResult(find, pick);
		StartTest.clickText(find, "确定");
		Screens.waitUntil("王家养殖场's visits alone", 20000, () -> Screens.texts(home).contains("拜访总结:" + summary) && !Screens.texts(home).contains("拜访总结:" + other));
		Activity detail = Screens.tapAndOpen(home, "拜访总结:" + summary, 20000);
		try { Screens.waitUntil("the farmer visit's detail with its fields", 20000, () -> Screens.texts(detail).containsAll(java.util.List.of("王家养殖场", summary, "下次拜访时间"))); } finally { Screens.show(35, detail); }
	}

	/** The client's icon in a visit's detail opens the client; the visit link of its business statistics page opens the client's visits. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // as ClientJobsTest: under native graphics the client detail's title scroll plugin casts the list's adapter to HeaderViewListAdapter, which the pull-to-refresh stand-in's list lacks (no loading header/footer)
	public void clientsVisitsFromTheClientDetail() {
		Activity home = openRecords("lisi");
		String summary = addVisit(home);
		Activity detail = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the visit's detail", 20000, () -> Screens.texts(detail).contains(summary));
		int icon = detail.getResources().getIdentifier("viewIcon", "id", detail.getPackageName());
		View row = StartTest.find(detail.getWindow().getDecorView(), CLIENT);
		while (row.findViewById(icon) == null || !row.findViewById(icon).hasOnClickListeners()) row = (View) row.getParent();
		Screens.tapView(row.findViewById(icon), "the client's icon");
		Activity client = Screens.openNext("the client's detail", 20000);
		Screens.waitUntil("the client's statistics page", 20000, () -> Screens.texts(client).contains("业务统计") && webView(client.getWindow().getDecorView()) != null);
		WebView page = webView(client.getWindow().getDecorView());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xbwq://navigate.native.client_visit_record_list?params=" + Uri.encode("{\"cli_id\":\"" + client.getIntent().getStringExtra("id") + "\"}")));
		Activity records = Screens.openNext("the client's visits", 20000);
		try { Screens.waitUntil("the client's visits", 20000, () -> Screens.texts(records).contains("拜访内容:" + summary)); } finally { Screens.show(28, records); }
	}

	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** Edit from the detail: the form opens with the visit's values and the detail shows the change. */
	@Test
	public void editVisitFromItsDetail() {
		Activity home = openRecords("lisi");
		String summary = addVisit(home);
		Activity detail = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the visit's detail", 20000, () -> Screens.texts(detail).contains(summary));
		Activity edit = Screens.tapAndOpen(detail, "修改", 20000);
		Screens.waitUntil("edit form", 20000, () -> Screens.texts(edit).contains(summary));
		typeInRow(edit, "拜访内容", "改" + summary);
		StartTest.clickText(edit, "提交");
		Screens.waitUntil("saved", 20000, edit::isFinishing);
		Screens.waitUntil("the change in the records", 20000, () -> Screens.texts(home).contains("拜访内容:改" + summary));
	}

	/** A visit saved as a draft stays on the record tab and is sent from there later. */
	@Test
	public void draftIsKeptAndSentLater() {
		Activity home = openRecords("lisi");
		Activity fill = openFill(home);
		String summary = "草稿小结" + System.nanoTime() % 100000;
		typeInRow(fill, "拜访内容", summary);
		Screens.tapEnabled(fill, "保存草稿");
		Screens.waitUntil("saved dialog", 5000, () -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
		StartTest.find(Screens.latestDialog().getWindow().getDecorView(), "确定").performClick();
		Screens.waitUntil("form closed", 5000, fill::isFinishing);
		// the draft's row names its maker (the user) above its summary
		Screens.waitUntil("the draft in the records", 20000, () -> {
			java.util.List<String> t = Screens.texts(home);
			int i = t.indexOf("拜访内容:" + summary);
			return i > 0 && t.get(i - 1).startsWith("李四, ");
		});
		Screens.show(6, home);
		Activity again = Screens.tapAndOpen(home, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the draft's form", 20000, () -> Screens.texts(again).contains(summary));
		Screens.tapEnabled(again, "提交");
		Screens.waitUntil("sent", 20000, again::isFinishing);
		Screens.show(7, home);
	}

	/** The leader comments in a visit's detail; the visit's maker reads it among the new comments of the record tab. */
	@Test
	public void commentOnAVisitAndItsMakerReadsIt() {
		String summary = addVisit(openRecords("lisi"));
		Activity lead = openRecords("zhangsan");
		Screens.waitUntil("李四's visit in the records", 20000, () -> Screens.texts(lead).contains("拜访内容:" + summary));
		Activity detail = Screens.tapAndOpen(lead, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the visit's detail", 20000, () -> Screens.texts(detail).contains(summary));
		StartTest.clickText(detail, "发表点评");
		String comment = "点评" + summary;
		edit(detail.getWindow().getDecorView()).setText(comment);
		StartTest.clickText(detail, "发送");
		Screens.waitUntil("the comment in the detail", 20000, () -> Screens.texts(detail).toString().contains(comment));
		Screens.show(8, detail);
		Activity own = openRecords("lisi");
		Activity messages = Screens.tapAndOpen(own, "最新评论", 20000);
		Screens.waitUntil("the comment among the new ones", 20000, () -> Screens.texts(messages).contains(comment));
		Screens.show(9, messages);
		// the maker answers it with 回复 in his visit's detail; the leader deletes his own with 删除, confirmed
		Activity mine = Screens.tapAndOpen(own, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the comment in the maker's detail", 20000, () -> Screens.texts(mine).contains(comment));
		Screens.tapInRow(mine, comment, R.id.tvReply, "回复");
		String reply = "收到" + summary;
		edit(mine.getWindow().getDecorView()).setText(reply);
		StartTest.clickText(mine, "发送");
		Screens.waitUntil("the reply in the detail", 20000, () -> Screens.texts(mine).toString().contains(reply));
		Screens.show(10, mine);
		Activity leadAgain = openRecords("zhangsan");
		Screens.waitUntil("the visit in the records", 20000, () -> Screens.texts(leadAgain).contains("拜访内容:" + summary));
		Activity again = Screens.tapAndOpen(leadAgain, "拜访内容:" + summary, 20000);
		Screens.waitUntil("the comment in the leader's detail", 20000, () -> Screens.texts(again).contains(comment));
		Screens.tapInRow(again, comment, R.id.tvDelete, "删除");
		Screens.tap(Screens.latestDialog(), again.getString(R.string.yes));
		Screens.waitUntil("the comment deleted", 20000, () -> !Screens.texts(again).contains(comment));
	}

	/**
	 * The analysis button opens the visit statistics page (/analyzee/visit), and the client's detail its 业务统计 tab (/web/chart/cliBusiness):
	 * a new visit counts on both; the page's links list clients by visit count and set whom the statistics cover: boss choosing both
	 * people of 销售部 chooses the department, which 确定 saves and the setup then shows chosen.
	 */
	@Test
	public void visitStatisticsAndWhomTheyCover() {
		java.util.List<String[]> pages = WebJobsTest.pages();
		Activity home = openRecords("zhangsan");
		Activity page = Screens.tapAndOpen(home, "分析", 20000);
		String other = "客户" + System.nanoTime(); // visited once, CLIENT more often
		String id = WebJobsTest.post("/client/clientele/add", "user=102&name=" + Uri.encode(other)).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/visit/add", "user=102&cli_id=" + id + "&cli_name=" + Uri.encode(other));
		WebJobsTest.post("/visit/add", "user=102&cli_id=1&cli_name=" + Uri.encode(CLIENT));
		ClientManageUtils.launchDetailActivity(home, "9", "1", CLIENT);
		Screens.openNext("the client's detail", 20000);
		WebJobsTest.countsRise(pages, "/analyzee/visit", () -> addVisit(home), new String[] {CLIENT + " (\\d+) 次"}, 1);
		WebJobsTest.countsRise(pages, "/web/chart/cliBusiness", () -> addVisit(home), new String[] {"<h4>拜访</h4><p>本月 (\\d+)"}, 1);
		String html = WebJobsTest.html(pages, "/analyzee/visit");
		int now = count(html, CLIENT + " (\\d+) 次");
		Activity times = follow(page, html.replaceAll(".*<a href=\"([^\"]*)\">拜访" + now + "次 · .*", "$1")); // the page's link of CLIENT's visit count
		try { Screens.waitUntil("clients by visit count", 20000, () -> Screens.texts(times).containsAll(java.util.List.of("拜访" + now + "次的客户", CLIENT))); } finally { Screens.show(13, times); }
		assertFalse(Screens.texts(times).contains(other));
		Activity boss = openRecords("boss");
		WebJobsTest.post("/visit/setuser", "user=101&uids=&dept="); // nobody chosen yet
		Activity setup = whomTheyCover(boss);
		StartTest.clickText(setup, "销售部");
		try { Screens.waitUntil("staff to choose", 20000, () -> Screens.texts(setup).containsAll(java.util.List.of("李四", "张三"))); } finally { Screens.show(14, setup); }
		StartTest.clickText(setup, "李四");
		StartTest.clickText(setup, "张三");
		Screens.tapShown(setup, "确定(1)");
		Screens.waitUntil("saved", 20000, setup::isFinishing);
		Activity again = whomTheyCover(boss);
		Screens.waitUntil("the department chosen", 20000, () -> Screens.texts(again).contains("确定(1)"));
		StartTest.clickText(boss, "拜访记录");
		Screens.texts(boss);
		StartTest.clickText(boss, "按组织查看"); // lists it, its visit count a badge whose number reads on its fill
		Activity org = ((android.app.ActivityGroup) boss).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("the department in the org view", 20000, () -> Screens.texts(org).contains("销售部"));
		View row = StartTest.find(org.getWindow().getDecorView(), "销售部");
		while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
		android.widget.TextView count = row.findViewById(org.getResources().getIdentifier("tvFinishNum", "id", org.getPackageName()));
		int fill = ((android.graphics.drawable.BitmapDrawable) count.getBackground()).getBitmap().getPixel(0, 0);
		assertTrue(count.getWidth() < row.getWidth() / 2 && count.getCurrentTextColor() >>> 24 == 0xff && Screens.contrast(count.getCurrentTextColor(), fill) >= 4.5);
		assertTrue("张三's visits count in 销售部's badge", Integer.parseInt(count.getText().toString()) >= 2);
	}

	/** The visit statistics page's 拜访覆盖 link opens this month's clients the user has not visited and those visited: a client just visited among the latter,
	 * not his terminal (function 101) though visited too. */
	@Test
	public void visitCoverFromTheStatistics() {
		java.util.List<String[]> pages = WebJobsTest.pages();
		Activity page = Screens.tapAndOpen(openRecords("zhangsan"), "分析", 20000);
		String name = "覆盖" + System.nanoTime() % 100000;
		String id = WebJobsTest.post("/client/clientele/add", "user=102&name=" + Uri.encode(name)).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		WebJobsTest.post("/visit/add", "user=102&cli_id=" + id + "&cli_name=" + Uri.encode(name));
		WebJobsTest.post("/visit/add", "user=102&fun_id=102&cli_id=3&cli_name=" + Uri.encode("西湖终端店")); // a terminal visit
		Activity cover = follow(page, WebJobsTest.link(WebJobsTest.html(pages, "/analyzee/visit"), "拜访覆盖"));
		Screens.waitUntil("its tabs", 20000, () -> Screens.texts(cover).containsAll(java.util.List.of("本月拜访覆盖", "未拜访", "已拜访")));
		StartTest.clickText(cover, "已拜访");
		Screens.waitUntil("the client visited", 20000, () -> Screens.texts(cover).contains(name));
		assertFalse(Screens.texts(cover).contains("西湖终端店"));
		WebJobsTest.post("/client/clientele/del", "user=102&id=" + id); // his client list as it was
	}

	/** The analysis page's link to set whom the visit statistics cover opens the setup with its departments. */
	static Activity whomTheyCover(Activity home) {
		Activity setup = follow(Screens.tapAndOpen(home, "分析", 20000), "xbwq://navigate.native.user_stats_setting?params=" + Uri.encode("{\"fun_id\":\"8\"}"));
		Screens.waitUntil("departments to choose", 20000, () -> Screens.texts(setup).contains("销售部"));
		return setup;
	}

	/** The record tab's menu switches to the org view; its search button finds staff and clients. */
	@Test
	public void recordsByOrgAndSearchStaffAndClients() {
		Activity home = openRecords("zhangsan");
		StartTest.clickText(home, "拜访记录");
		Screens.texts(home);
		StartTest.clickText(home, "按组织查看");
		try { Screens.waitUntil("the org view", 20000, () -> Screens.texts(home).contains("设置")); } finally { Screens.show(15, home); }
		titleRight(home).performClick();
		Activity search = Screens.openNext("people and client search", 20000);
		edit(search.getWindow().getDecorView()).setText("李四");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the search starts after a pause in typing
		try { Screens.waitUntil("staff and clients found", 20000, () -> Screens.texts(search).containsAll(java.util.List.of("李四", CLIENT))); } finally { Screens.show(16, search); }
	}

	static View titleRight(Activity group) {
		try {
			java.lang.reflect.Field f = com.garbenor.waiqing.activity.XActivityGroup.class.getDeclaredField("mViewTitleRight");
			f.setAccessible(true);
			return (View) f.get(group);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The number that the pattern's group finds on the page, 0 where it finds none. */
	public static int count(String html, String pattern) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(html);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** Follows a link of a web page as its web view hands it to the app, and opens the screen it starts. */
	static Activity follow(Activity page, String url) {
		WebView wv = page.findViewById(com.garbenor.waiqing_core.R.id.wb);
		assertTrue(url, shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		return Screens.openNext(url, 20000);
	}

	/** A required field left empty keeps 提交 disabled; filling it enables it. */
	@Test
	public void requiredContentMustBeFilledBeforeSubmit() {
		Activity home = openRecords("lisi");
		Activity fill = openFill(home);
		assertFalse(submit(fill).isEnabled());
		typeInRow(fill, "拜访内容", "拜访小结");
		Screens.waitUntil("submit enabled", 5000, () -> submit(fill).isEnabled());
	}

	/** The terminal visit (function 102) shares the visit paths (/visit/*), told apart by fun_id: each list shows its own visits only; its picker offers terminals. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the form asks for a photo: see photoTakenOnTheFormIsUploadedAndShownInTheDetail
	public void terminalVisitsAreListedApartFromClientVisits() {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		Activity main = Screens.loginToMain("boss");
		String visit = addVisit(records(main, "拜访"));
		Activity terminals = records(main, "终端拜访");
		String summary = summaryVisit(terminals, "西湖终端店", "终端小结"); // its client picker offers the terminals (function 101), not the clients
		assertTrue(Screens.texts(terminals).stream().anyMatch(t -> t.startsWith("西湖终端店")));
		assertFalse(Screens.texts(terminals).contains("拜访内容:" + visit));
		Activity visits = records(main, "拜访");
		Screens.waitUntil("the client visits", 20000, () -> Screens.texts(visits).contains("拜访内容:" + visit));
		assertFalse(Screens.texts(visits).contains("拜访总结:" + summary));
	}

	/** 王总's 拜访记录, a visit of 张三's and one of 李四's: the title's filter picture opens the filters in the home's side menu; 拜访人 张三 and 确定 leave 李四's out. */
	@Test
	public void recordsFilterNarrowsToTheVisitorChosen() {
		Screens.loginToMain("zhangsan");
		Screens.loginToMain("lisi");
		String his = "张三拜访" + System.nanoTime() % 100000, other = "李四拜访" + System.nanoTime() % 100000;
		WebJobsTest.post("/visit/add", "user=102&cli_id=2&summary=" + his);
		WebJobsTest.post("/visit/add", "user=103&cli_id=1&summary=" + other);
		Activity home = openRecords("boss");
		Screens.waitUntil("both visits", 20000, () -> Screens.texts(home).containsAll(java.util.List.of("拜访内容:" + his, "拜访内容:" + other)));
		Activity find = filters(home);
		assertTrue(Screens.texts(find).toString(), Screens.texts(find).containsAll(java.util.List.of("时间", "客户模板", "拜访人", "重置")));
		com.garbenor.waiqing.approvals.ApprovalJobsTest.pickPeople(find, "拜访人", "全部", "张三");
		StartTest.clickText(find, "确定");
		Screens.waitUntil("his visit alone", 20000, () -> Screens.texts(home).contains("拜访内容:" + his) && !Screens.texts(home).contains("拜访内容:" + other));
	}

	/** 养殖户拜访's records: 拜访人 张三 chosen in the filters, the panel settles (it laid itself out again every frame) and its row shows him. */
	@Test
	public void panelSettlesOnTheVisitorChosen() {
		Activity find = filters(openRecords("boss", "养殖户拜访"));
		com.garbenor.waiqing.approvals.ApprovalJobsTest.pickPeople(find, "拜访人", "全部", "张三");
		org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
		for (int i = 0; i < 100 && !main.isIdle(); i++) main.runOneTask();
		assertTrue("the panel settles", main.isIdle());
		assertTrue(Screens.texts(find.getWindow().getDecorView()).contains("张三")); // as the panel laid itself out
	}

	/** On the record tab: the title's filter picture (put in once the function's settings are read) opens the filters in the home's side menu. */
	public static Activity filters(Activity home) {
		Screens.waitUntil("the filter picture", 20000, () -> com.garbenor.waiqing.approvals.ApprovalJobsTest.image(home, R.drawable.nav2_btn_filter_w) != null);
		Screens.tapView(com.garbenor.waiqing.approvals.ApprovalJobsTest.image(home, R.drawable.nav2_btn_filter_w), "the filter picture");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the menu slides open
		return ((android.app.ActivityGroup) home).getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the visit home from its workbench tile, with the phone's fix in 杭州市西湖区. */
	static Activity openHome(String account) {
		return openHome(account, "拜访");
	}

	static Activity openHome(String account, String tile) {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		return home(Screens.loginToMain(account), tile);
	}

	static Activity home(Activity main, String tile) {
		Activity home = Screens.tapAndOpen(main, tile, 20000);
		Screens.waitUntil("visit home", 20000, () -> Screens.texts(home).contains("拜访记录"));
		return home;
	}

	static Activity openRecords(String account) {
		return openRecords(account, "拜访");
	}

	static Activity openRecords(String account, String tile) {
		return records(openHome(account, tile));
	}

	/** The visit home of the tile on its record tab. */
	static Activity records(Activity main, String tile) {
		return records(home(main, tile));
	}

	static Activity records(Activity home) {
		StartTest.clickText(home, "拜访记录");
		Screens.waitUntil("record tab", 20000, () -> Screens.texts(home).contains("添加"));
		return home;
	}

	static Activity openFill(Activity home) {
		Activity fill = Screens.tapAndOpen(home, "添加", 20000);
		Screens.waitUntil("visit form", 20000, () -> Screens.texts(fill).contains("拜访目的"));
		return fill;
	}

	static String addVisit(Activity home) {
		return addVisit(home, fill -> { });
	}

	/** On the record tab: adds a visit to the client with a unique summary and the purpose 回款 (and what {@code more} fills in); returns the summary. */
	static String addVisit(Activity home, java.util.function.Consumer<Activity> more) {
		Activity fill = openFill(home);
		Activity pick = Screens.tapAndOpen(fill, "拜访客户", 20000);
		Screens.waitUntil("clients to choose", 20000, () -> Screens.texts(pick).contains(CLIENT));
		StartTest.clickText(pick, CLIENT);
		Screens.returnResult(fill, pick);
		String summary = "拜访小结" + System.nanoTime() % 100000;
		typeInRow(fill, "拜访内容", summary);
		Activity purpose = Screens.tapAndOpen(fill, "拜访目的", 20000);
		try { Screens.waitUntil("purposes", 10000, () -> Screens.texts(purpose).contains("回款")); } finally { Screens.show(31, purpose); }
		StartTest.clickText(purpose, "回款");
		Screens.waitUntil("purpose chosen", 5000, purpose::isFinishing);
		Screens.returnResult(fill, purpose);
		more.accept(fill);
		Screens.show(3, fill);
		assertTrue(Screens.texts(fill).contains("杭州市西湖区"));
		StartTest.clickText(fill, "提交");
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Screens.waitUntil("the new visit in the records", 20000, () -> Screens.texts(home).contains("拜访内容:" + summary));
		Screens.show(4, home);
		return summary;
	}

	static View submit(Activity fill) {
		Screens.texts(fill);
		return StartTest.find(fill.getWindow().getDecorView(), "提交");
	}

	/** Types into the edit box of the form row whose label shows the text. */
	static void typeInRow(Activity a, String label, String text) {
		Screens.texts(a);
		View v = StartTest.find(a.getWindow().getDecorView(), label);
		for (int up = 0; up < 3 && v != null; up++, v = (View) v.getParent()) {
			EditText e = edit(v);
			if (e != null) {
				e.setText(text);
				return;
			}
		}
		throw new AssertionError("no edit box in the row " + label);
	}

	static EditText edit(View v) {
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

	/** From a visit list whose form asks for a summary: 添加, the client picked, a unique summary typed, a photo taken and the next visit's time picked as offered (no field setup: both required), sent; the list shows it. Returns the summary. */
	static String summaryVisit(Activity list, String client, String prefix) {
		Activity fill = Screens.tapAndOpen(list, "添加", 20000);
		Screens.waitUntil("visit form", 20000, () -> Screens.texts(fill).contains("拜访总结"));
		Activity pick = Screens.tapAndOpen(fill, "客户", 20000);
		Screens.waitUntil("clients to choose", 20000, () -> Screens.texts(pick).contains(client));
		StartTest.clickText(pick, client);
		Screens.returnResult(fill, pick);
		String summary = prefix + System.nanoTime() % 100000;
		typeInRow(fill, "拜访总结", summary);
		takePhoto(fill, "照片");
		com.garbenor.waiqing.shell.PickerRulesTest.date(fill, "下次拜访时间", 0, 0);
		Screens.tap(Screens.latestDialog(), "OK"); // the time as offered
		Screens.tapEnabled(fill, "提交");
		Screens.waitUntil("saved", 20000, fill::isFinishing);
		Screens.waitUntil("the visit listed", 20000, () -> Screens.texts(list).contains("拜访总结:" + summary));
		return summary;
	}
}
