package com.garbenor.waiqing.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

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

/** §14 address book and organisation (the server's data starts fresh each run: the colleague is added once). */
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
		row(add, "李四").findViewById(R.id.viewForClick).performClick();
		add.findViewById(R.id.btnOK).performClick();
		Screens.waitUntil("added", 20000, add::isFinishing);

		Activity adb = ChatJobsTest.plusMenu(recent, 1);
		assertEquals(WQAddressBooksActivity.class, adb.getClass());
		Activity internal = ((android.app.ActivityGroup) adb).getLocalActivityManager().getCurrentActivity();
		Screens.waitUntil("contact", 20000, () -> Screens.texts(internal).contains("李四"));

		// the profile card of the contact, and a chat with him from it
		Activity card = Screens.tapAndOpen(internal, "李四", 5000);
		assertEquals(UserDetailActivity.class, card.getClass());
		Screens.waitUntil("card", 20000, () -> Screens.texts(card).contains("13800000103"));
		card.findViewById(R.id.btn).performClick();
		Activity chat = Screens.openNext("chat", 5000);
		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("103", chat.getIntent().getStringExtra("id"));
	}
}
