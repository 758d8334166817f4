package com.garbenor.waiqing.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinDetailActivity;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.ui.clientmanage.ClientAddressBooksActivity;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.addressbooks.AddContactFromOrgActivity;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.im.ui.activity.WQSingleChatActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address book and organisation (the server's data starts fresh each run: the colleague is added once). */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

	/** The row view (inside a list) whose name shows the text. */
	static View row(Activity a, String name) {
		View v = StartTest.find(a.getWindow().getDecorView(), name);
		while (v != null && !(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void addColleagueFromOrgThenChatFromTheCard() {
		Activity recent = ChatJobsTest.messagesTab("zhangsan");
		Activity add = ChatJobsTest.plusMenu(recent, 2);
		assertEquals(AddContactFromOrgActivity.class, add.getClass());
		Screens.waitUntil("departments", 20000, () -> Screens.texts(add).contains("销售部"));
		StartTest.clickText(add, "销售部");
		Screens.waitUntil("people", 20000, () -> Screens.texts(add).contains("李四"));
		Screens.tapView(check(add, "李四"), "李四's check");
		StartTest.clickText(add, "确定(1)");
		Screens.waitUntil("added", 20000, add::isFinishing);

		Activity adb = ChatJobsTest.plusMenu(recent, 1);
		assertEquals(WQAddressBooksActivity.class, adb.getClass());
		Activity internal = ((android.app.ActivityGroup) adb).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("contact", 20000, () -> Screens.texts(internal).contains("李四"));
		// his row reads his avatar and his name beside it
		android.graphics.Rect avatar = in(row(internal, "李四"), R.id.ivAvatar), words = in(row(internal, "李四"), R.id.tvName);
		assertTrue(avatar + " " + words, avatar.width() > 0 && avatar.right <= words.left && words.top < avatar.bottom && avatar.top < words.bottom);

		// the profile card of the contact, and a chat with him from it
		Activity card = Screens.tapAndOpen(internal, "李四", 5000);
		assertEquals(UserDetailActivity.class, card.getClass());
		Screens.waitUntil("card", 20000, () -> Screens.texts(card).contains("13800000103"));
		// he is a contact: the switch shows on; a tap removes him and turns it off
		assertEquals(R.drawable.gen_switch_on, contactSwitch(card));
		AddressBookJobsTest.row(card, card.getString(R.string.user_detail_add_adb)).findViewById(R.id.ivCheck).performClick();
		Screens.waitUntil("removed", 20000, () -> contactSwitch(card) == R.drawable.gen_switch_off);
		assertEquals(card.getString(R.string.toast_delete_adb_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.btn).performClick();
		Activity chat = Screens.openNext("chat", 5000);
		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("103", chat.getIntent().getStringExtra("id"));
	}

	/** The tap area of the check of the picker's row that shows the name: the row reads check, avatar and name side by side. */
	static View check(Activity picker, String name) {
		Screens.texts(picker);
		View row = row(picker, name);
		android.graphics.Rect check = in(row, R.id.ivCheck), avatar = in(row, R.id.ivAvatar), words = in(row, R.id.tvName);
		assertTrue(check + " " + avatar + " " + words, check.right <= avatar.left && avatar.right <= words.left
				&& check.top < avatar.bottom && avatar.top < check.bottom && words.top < avatar.bottom && avatar.top < words.bottom);
		return row.findViewById(R.id.viewForClick);
	}

	/** Where the row's view of the id stands in the row. */
	static android.graphics.Rect in(View row, int id) {
		View v = row.findViewById(id);
		android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
		((android.view.ViewGroup) row).offsetDescendantRectToMyCoords(v, r);
		return r;
	}

	/** Long-presses the list's row that shows the text, as a finger does. */
	public static void longPress(Activity list, String text) {
		Screens.texts(list);
		View row = row(list, text);
		ListView lv = (ListView) row.getParent();
		int pos = lv.getPositionForView(row);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
	}

	/** Taps the words in the popup shown last (a long-press menu), laid out at its size. */
	public static void tapPopup(String words) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		Screens.layout(content, popup.getWidth(), popup.getHeight());
		for (View v = StartTest.find(content, words); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				Screens.tapView(v, words);
				return;
			}
		}
		throw new AssertionError("nothing takes a tap on " + words + " in " + Screens.texts(content));
	}

	/** The drawing of the card's add-to-contacts switch. */
	static int contactSwitch(Activity card) {
		Screens.texts(card);
		View sw = row(card, card.getString(R.string.user_detail_add_adb)).findViewById(R.id.ivCheck);
		return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) sw).getDrawable()).getCreatedFromResId();
	}

	/** The address book of the user, from the Messages "+" menu (its own list: the tab host's current page). */
	static Activity addressBook(String account) {
		Activity adb = ChatJobsTest.plusMenu(ChatJobsTest.messagesTab(account), 1);
		return ((android.app.ActivityGroup) adb).getLocalActivityManager().getCurrentActivity();
	}

	/** A client contact's long-press menu (the address book's 客户 tab) deletes it from the list and the server. */
	@Test
	public void clientContactIsDeletedFromItsLongPressMenu() {
		Activity recent = ChatJobsTest.messagesTab("lisi");
		String who = "客户联系人" + System.nanoTime() % 100000;
		String path = "/message/contactadd";
		SimpleRunner add = new SimpleRunner(path);
		AndroidEventManager.getInstance().registerEventRunner(path, add);
		assertTrue(AndroidEventManager.getInstance().runEvent(path, new HttpMapValueBuilder().put("name", who).put("company", "通讯录公司").build()).isSuccess());
		AndroidEventManager.getInstance().removeEventRunner(path, add);
		android.app.ActivityGroup adb = (android.app.ActivityGroup) ChatJobsTest.plusMenu(recent, 1);
		StartTest.clickText(adb, "客户");
		Screens.waitUntil("the contact", 20000, () -> adb.getLocalActivityManager().getCurrentActivity() instanceof ClientAddressBooksActivity
				&& Screens.texts(adb.getLocalActivityManager().getCurrentActivity()).contains(who));
		Activity clients = adb.getLocalActivityManager().getCurrentActivity();
		boolean[] deleted = new boolean[1];
		AndroidEventManager.getInstance().addEventListener("/message/contactdel", e -> deleted[0] = e.isSuccess());
		longPress(clients, who);
		tapPopup(clients.getString(R.string.delete));
		Screens.waitUntil("deleted", 20000, () -> deleted[0] && !Screens.texts(clients).contains(who));
	}

	@Test
	public void orgTreeListsDepartmentsPeopleAndFindsByName() {
		Activity adb = addressBook("wangwu");
		Activity org = Screens.tapAndOpen(adb, adb.getString(R.string.org), 5000);
		assertEquals(OrgActivity.class, org.getClass());
		Screens.waitUntil("departments", 20000, () -> Screens.texts(org).containsAll(Arrays.asList("销售部", "市场部")));
		StartTest.clickText(org, "销售部");
		Screens.waitUntil("people", 20000, () -> Screens.texts(org).containsAll(Arrays.asList("王总", "张三", "李四")));
		Activity chat = Screens.tapAndOpen(org, "张三", 5000);
		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("102", chat.getIntent().getStringExtra("id"));

		EditText search = org.findViewById(R.id.etSearch);
		search.setText("赵");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Screens.waitUntil("found", 20000, () -> Screens.texts(org).contains("赵六"));
		assertFalse(Screens.texts(org).contains("王五"));
	}

	@Test
	public void noticeBulletinFromTheAddressBookOpensItsDetail() {
		Activity adb = addressBook("zhaoliu");
		Activity list = Screens.tapAndOpen(adb, adb.getString(R.string.notice_bulletin), 5000);
		assertEquals(NoticeBulletinActivity.class, list.getClass());
		Screens.waitUntil("bulletins", 20000, () -> Screens.texts(list).contains("欢迎使用"));
		Activity detail = Screens.tapAndOpen(list, "欢迎使用", 5000);
		assertEquals(NoticeBulletinDetailActivity.class, detail.getClass());
		Screens.waitUntil("content", 20000, () -> Screens.texts(detail).contains("请按时打卡、提交日报。"));
		// the time it was published (seed: 1765000000 s)
		assertTrue(Screens.texts(detail).contains(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1765000000000L))));
	}

	@Test
	public void contactsAreSortedUnderTheirInitialLetters() {
		Activity recent = ChatJobsTest.messagesTab("zhaoliu");
		Activity add = ChatJobsTest.plusMenu(recent, 2);
		Screens.waitUntil("departments", 20000, () -> Screens.texts(add).contains("销售部"));
		StartTest.clickText(add, "销售部");
		Screens.waitUntil("people", 20000, () -> Screens.texts(add).contains("李四"));
		for (String name : new String[] {"张三", "王总", "李四"}) {
			Screens.tapView(check(add, name), name + "'s check");
		}
		StartTest.clickText(add, "确定(3)");
		Screens.waitUntil("added", 20000, add::isFinishing);
		Activity adb = ((android.app.ActivityGroup) ChatJobsTest.plusMenu(recent, 1)).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("contacts", 20000, () -> Screens.texts(adb).contains("张三"));
		List<String> t = Screens.texts(adb);
		int l = t.indexOf("L"), w = t.indexOf("W"), z = t.indexOf("Z");
		assertTrue(t.toString(), 0 <= l && l < t.indexOf("李四") && t.indexOf("李四") < w && w < t.indexOf("王总")
				&& t.indexOf("王总") < z && z < t.indexOf("张三"));
	}
}
