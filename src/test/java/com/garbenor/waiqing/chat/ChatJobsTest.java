package com.garbenor.waiqing.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.dynamic.NoticeDynamicActivity;
import com.garbenor.waiqing.dynamic.NoticeDynamicDetailActivity;
import com.garbenor.waiqing.im.ui.activity.CreateGroupTabActivity;
import com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity;
import com.garbenor.waiqing_core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** §13 chat and notices: recent chats, chats, groups, notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	static Activity messagesTab(String account) {
		Activity main = Screens.loginToMain(account);
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.message));
		Screens.waitUntil("messages tab", 5000, () -> ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity() instanceof WQRecentChatActivity);
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the "+" menu of recent chats and taps its row at the position. */
	static Activity plusMenu(Activity recent, int position) {
		((BaseActivity) recent).getBaseScreen().getViewTitleRight().performClick();
		PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView();
		lv.performItemClick(null, position, position);
		return Screens.openNext("menu " + position, 5000);
	}

	@Test
	public void newsFeedFromRecentChatsOpensItsDetail() {
		Activity recent = messagesTab("boss");
		Activity feed = Screens.tapAndOpen(recent, recent.getString(R.string.notice_dynamic), 5000);
		assertEquals(NoticeDynamicActivity.class, feed.getClass());
		Screens.waitUntil("news", 20000, () -> Screens.texts(feed).contains("公司新闻"));
		Activity detail = Screens.tapAndOpen(feed, "公司新闻", 5000);
		assertEquals(NoticeDynamicDetailActivity.class, detail.getClass());
	}

	@Test
	public void plusMenuStartsAGroupChat() {
		Activity recent = messagesTab("lisi");
		assertEquals(CreateGroupTabActivity.class, plusMenu(recent, 0).getClass());
	}
}
