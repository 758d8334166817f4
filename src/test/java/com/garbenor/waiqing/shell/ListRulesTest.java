package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.ui.clientmanage.ClientAddressBooksActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework's list, selection and menu rules through the app's screens that use them: paging, refresh
 * and letter sections of a pull-to-refresh list, a multi-choose picker, a menu dialog. Letter sections of the colleague
 * contacts: chat/AddressBookJobsTest#contactsAreSortedUnderTheirInitialLetters.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
	static final long T = 20000;

	/** What the list holds, in order: section letters and contact names (the rows before any layout asks for more). */
	static List<String> rows(PullToRefreshActivity list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof String || o instanceof ClientAddressBooksActivity.Adb) {
				out.add(o instanceof String ? (String) o : ((ClientAddressBooksActivity.Adb) o).getName());
			}
		}
		return out;
	}

	/** Posts to the server's path as the signed-in user, through the app's runner (registered for this call only). */
	static void post(String path, HttpMapValueBuilder params) {
		SimpleRunner runner = new SimpleRunner(path);
		AndroidEventManager.getInstance().registerEventRunner(path, runner);
		try {
			assertTrue(AndroidEventManager.getInstance().runEvent(path, params.build()).isSuccess());
		} finally {
			AndroidEventManager.getInstance().removeEventRunner(path, runner);
		}
	}

	static void addContact(String name) {
		post("/message/contactadd", new HttpMapValueBuilder().put("name", name).put("company", "列表公司"));
	}

	/** Me tab → address book → its client tab, once it lists the contact. */
	static PullToRefreshActivity clientAddressBook(Activity main, String contact) {
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.wode));
		Activity me = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		Activity adb = Screens.tapAndOpen(me, me.getString(R.string.addressbooks), T);
		StartTest.clickText(adb, "客户");
		Screens.waitUntil("client contacts", T, () -> ((ActivityGroup) adb).getLocalActivityManager().getCurrentActivity() instanceof ClientAddressBooksActivity
				&& rows((PullToRefreshActivity) ((ActivityGroup) adb).getLocalActivityManager().getCurrentActivity()).contains(contact));
		return (PullToRefreshActivity) ((ActivityGroup) adb).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The client address book (a pull-to-refresh list of 20 a page, letter-sorted): the first page comes through the
	 * list's runner, the end of the list loads the next page into its letter section, a refresh reloads the first page.
	 */
	@Test
	public void clientAddressBookPagesSortsByLetterAndRefreshes() {
		Activity main = Screens.loginToMain("zhaoliu");
		String tag = String.valueOf(System.nanoTime() % 1000000);
		addContact("Amy" + tag); // the oldest: on the second page (newest first)
		for (int i = 0; i < 20; i++) {
			addContact((i % 2 == 0 ? "Zoe" : "Mia") + tag + "-" + i);
		}
		PullToRefreshActivity list = clientAddressBook(main, "Zoe" + tag + "-18");
		List<String> first = rows(list);
		assertFalse(first.toString(), first.contains("Amy" + tag));
		assertTrue(first.indexOf("M") < first.indexOf("Mia" + tag + "-19") && first.indexOf("Mia" + tag + "-19") < first.indexOf("Z")
				&& first.indexOf("Z") < first.indexOf("Zoe" + tag + "-0"));
		assertTrue(list.getEndlessAdapter().hasMore());

		// the user scrolls to the end: the next page joins the list under its letter
		Screens.texts(list);
		Screens.waitUntil("next page", T, () -> rows(list).contains("Amy" + tag));
		List<String> more = rows(list);
		assertTrue(more.toString(), more.indexOf("A") < more.indexOf("Amy" + tag) && more.indexOf("Amy" + tag) < more.indexOf("M"));

		// the letter bar: a touch at its foot shows the last letter and brings its section to the top of the list
		android.view.View bar = list.findViewById(R.id.si);
		android.widget.TextView prompt = list.findViewById(R.id.tvLetter);
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
		assertEquals("Z", prompt.getText().toString());
		assertEquals(android.view.View.VISIBLE, prompt.getVisibility());
		Screens.layout(list.getWindow().getDecorView(), 720, 800);
		List<String> shown = Screens.texts(list.getListView());
		assertTrue(shown.toString(), shown.contains("Z") && !shown.contains("Amy" + tag));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, bar.getHeight() - 1, 0));
		assertEquals(android.view.View.GONE, prompt.getVisibility());

		// a new contact, and the user pulls down: the first page is loaded again, with it
		addContact("Bob" + tag);
		list.startRefresh();
		final List<?>[] now = new List<?>[1]; // the list as the refresh left it (a layout may then ask for the next page again)
		Screens.waitUntil("refreshed", T, () -> (now[0] = rows(list)).contains("Bob" + tag));
		assertFalse(now[0].toString(), now[0].contains("Amy" + tag));
		assertEquals(now[0].indexOf("B") + 1, now[0].indexOf("Bob" + tag));
	}

	/** A colleague's card (from the address book's list) offers call / text on the mobile row; the chosen item is carried out. */
	@Test
	public void phoneMenuShowsItsItemsAndReportsTheClick() {
		Activity main = Screens.loginToMain("wangwu");
		post("/message/colleagueadd", new HttpMapValueBuilder().put("id", "103"));
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.wode));
		Activity me = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		Activity adb = ((ActivityGroup) Screens.tapAndOpen(me, me.getString(R.string.addressbooks), T)).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("colleagues", T, () -> Screens.texts(adb).contains("李四"));
		Activity card = Screens.tapAndOpen(adb, "李四", T);
		String phone = "13800000103";
		Screens.waitUntil("card", T, () -> Screens.texts(card).contains(phone));
		// the "more" icon at the end of the mobile row
		android.view.View row = StartTest.find(card.getWindow().getDecorView(), phone);
		while (row.findViewById(R.id.ivCheck) == null) {
			row = (android.view.View) row.getParent();
		}
		row.findViewById(R.id.ivCheck).performClick();
		android.app.Dialog menu = Screens.latestDialog();
		Screens.layout(menu.getWindow().getDecorView(), 720, 1280);
		assertEquals(List.of(card.getString(R.string.common_phone_cellphone, phone), card.getString(R.string.common_sendmessage_cellphone, phone),
				card.getString(R.string.cancel)), Screens.texts(menu.getWindow().getDecorView()));
		android.view.View item = StartTest.find(menu.getWindow().getDecorView(), card.getString(R.string.common_sendmessage_cellphone, phone));
		while (!(item.getParent() instanceof android.widget.ListView)) {
			item = (android.view.View) item.getParent();
		}
		android.widget.ListView lv = (android.widget.ListView) item.getParent();
		lv.performItemClick(item, lv.getPositionForView(item), 0);
		assertFalse(menu.isShowing());
		android.content.Intent sms = Screens.nextStarted();
		assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + phone, sms.getDataString());
	}

	/**
	 * The visit plan's client picker (multi-choose): each tap toggles a client and the selection's observers follow
	 * (the OK button counts the chosen); a chosen row shows its marks (the chosen check, which unchooses it, and the
	 * important star, told apart once marked); OK hands the chosen clients back to the plan form.
	 */
	@Test
	public void planClientPickerTogglesAndReturnsTheChosen() {
		Activity home = Screens.tapAndOpen(Screens.loginToMain("zhangsan"), "拜访", T);
		Screens.waitUntil("plan list", T, () -> Screens.texts(home).contains("添加计划"));
		Activity add = Screens.tapAndOpen(((ActivityGroup) home).getCurrentActivity(), "添加计划", T);
		Screens.waitUntil("plan form", T, () -> Screens.texts(add).contains("添加客户"));
		com.garbenor.waiqing.visits.PlanJobsTest.choosePerson(add, "拜访人", "张三"); // the leader's plan is for whom he picks: himself
		Activity templates = Screens.tapAndOpen(add, "添加客户", T);
		Screens.waitUntil("template chosen", T, templates::isFinishing);
		Screens.returnResult(add, templates);
		Activity pick = Screens.openNext("client picker", T);
		Screens.waitUntil("clients", T, () -> Screens.texts(pick).containsAll(List.of("李四便利店", "海港贸易公司")));
		StartTest.clickText(pick, "海港贸易公司");
		StartTest.clickText(pick, "李四便利店");
		assertTrue(Screens.texts(pick).contains("确定(2)"));
		Screens.tapView(rowOf(pick, "海港贸易公司").findViewById(R.id.ivDel), "the chosen check");
		assertTrue(Screens.texts(pick).contains("确定(1)"));
		android.widget.ImageView star = (android.widget.ImageView) rowOf(pick, "李四便利店").findViewById(R.id.ivImportant);
		android.graphics.drawable.Drawable plain = star.getDrawable().getCurrent();
		Screens.tapView(star, "the important star");
		star = (android.widget.ImageView) rowOf(pick, "李四便利店").findViewById(R.id.ivImportant);
		assertTrue(star.isSelected() && star.getDrawable().getCurrent() != plain);
		StartTest.clickText(pick, "确定(1)");
		Screens.returnResult(add, pick);
		List<String> form = Screens.texts(add);
		assertTrue(form.toString(), form.contains("李四便利店") && !form.contains("海港贸易公司"));
	}

	/** The list row of the picker that shows the words. */
	static android.view.View rowOf(Activity a, String words) {
		Screens.texts(a);
		android.view.View row = Screens.shownText(a.getWindow().getDecorView(), words);
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (android.view.View) row.getParent();
		}
		return row;
	}
}
