package com.garbenor.waiqing.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.approvals.ApprovalJobsTest;
import com.garbenor.waiqing.ui.approval.askleave.AskLeaveDetailActivity;
import com.garbenor.waiqing.activity.RoleChangeActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.dynamic.NoticeDynamicActivity;
import com.garbenor.waiqing.dynamic.NoticeDynamicDetailActivity;
import com.garbenor.waiqing.im.WQIMSystem;
import com.garbenor.waiqing.im.ui.activity.CreateGroupFromOrgActivity;
import com.garbenor.waiqing.im.ui.activity.CreateGroupTabActivity;
import com.garbenor.waiqing.im.ui.activity.EditGroupNameActivity;
import com.garbenor.waiqing.im.ui.activity.GroupChatInfoActivity;
import com.garbenor.waiqing.im.ui.activity.IMLookPhotosActivity2;
import com.garbenor.waiqing.im.ui.activity.LocationMessageActivity;
import com.garbenor.waiqing.im.ui.activity.SendMyLocationActivity;
import com.garbenor.waiqing.im.ui.activity.WQForwardActivity;
import com.garbenor.waiqing.im.ui.activity.WQGroupChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQRecentChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQSingleChatActivity;
import com.garbenor.waiqing.tracks.LocationJobsTest;
import com.garbenor.waiqing.tracks.TrackJobsTest;
import com.garbenor.waiqing.ui.locus.FenceWarningActivity;
import com.garbenor.waiqing.ui.task.TaskDetailTabActivity;
import com.garbenor.waiqing_core.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Chat and notices: recent chats, chats, groups, notices. The chat server is stubs/prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private ServiceController<WQIMSystem> im;
	private Intent imStart;
	private final java.util.List<XMPPConnection> peers = new java.util.ArrayList<>();

	/**
	 * The IM service closes its connection in the background: what it still gets, and the app's requests still running,
	 * must reach this test's screens, not the next test's start (or the next test's session of the same user).
	 */
	@After
	public void signOff() {
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
		signOffChat();
		java.util.concurrent.ThreadPoolExecutor requests = org.robolectric.util.ReflectionHelpers.getField(
				com.garbenor.core.AndroidEventManager.getInstance(), "mExecutor");
		Screens.waitUntil("requests ended", 20000, () -> requests.getActiveCount() == 0);
	}

	/** The IM service ends (the phone is off): its connection closed. */
	private void signOffChat() {
		if (im != null) {
			XMPPConnection c = im.get().getConnection();
			java.net.Socket s = c == null ? null : org.robolectric.util.ReflectionHelpers.getField(c, "socket");
			im.destroy();
			im = null;
			Screens.waitUntil("chat connection closed", 10000, () -> s == null || s.isClosed());
		}
	}

	static Activity messagesTab(String account) {
		Activity main = Screens.loginToMain(account);
		Screens.texts(main);
		boolean[] synced = new boolean[1];
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener("/message/sync", e -> synced[0] = true);
		StartTest.clickText(main, main.getString(R.string.message));
		Screens.waitUntil("messages tab", 5000, () -> ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity() instanceof WQRecentChatActivity);
		// the tab's sync replaces the recent chats with the server's: done before a test's messages arrive
		Screens.waitUntil("recent chats synced", 20000, () -> synced[0]);
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the "+" menu of recent chats and taps its row at the position. */
	static Activity plusMenu(Activity recent, int position) {
		((BaseActivity) recent).getBaseScreen().getViewTitleRight().performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView();
		lv.performItemClick(null, position, position);
		return Screens.openNext("menu " + position, 5000);
	}

	/** The IM service that the login started (the system creates it), once it is signed in to the chat server. */
	private WQIMSystem chatService() {
		Intent started = imStart;
		while (started == null || !WQIMSystem.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertTrue("the login starts the IM service", started != null);
		}
		imStart = started; // started again, as the system does when the phone is back
		im = Robolectric.buildService(WQIMSystem.class, started).create().startCommand(0, 1);
		Screens.waitUntil("chat server", 20000, () -> im.get().isConnected());
		return im.get();
	}

	/** Another user, signed in on his own device (a plain XMPP client). */
	private XMPPConnection peer(String uid) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(cc);
		peers.add(peer);
		peer.connect();
		peer.login(uid, "123456", "peer" + System.nanoTime());
		return peer;
	}

	/** A chat message as the app's clients send it. */
	static Message message(String to, String name, String text) {
		Message m = new Message(to, Message.Type.chat);
		m.setProperty("msg_id", XMessage.buildMessageId());
		m.setProperty("type", XMessage.TYPE_TEXT);
		m.setProperty("time", System.currentTimeMillis());
		m.setProperty("name", name);
		m.setBody(text);
		return m;
	}

	/** Runs the app while the other user's device waits for a message whose body passes the check. */
	static Message receive(PacketCollector inbox, String what, java.util.function.Predicate<Message> check) {
		Message[] got = new Message[1];
		Screens.waitUntil(what, 20000, () -> {
			for (Message m; (m = (Message) inbox.pollResult()) != null; ) {
				if (check.test(m)) {
					got[0] = m;
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** A server event (notice) as the chat server hands it to the user. */
	static Message notice(String to, String type, String subtype, String text) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(text);
		m.addExtension(new PacketExtension() {
			public String getElementName() { return "event"; }
			public String getNamespace() { return "xbim:event"; }
			public String toXML() {
				return "<event xmlns=\"xbim:event\" kind=\"notice\" type=\"" + type + "\" subtype=\"" + subtype + "\"/>";
			}
		});
		return m;
	}

	/** The peer writes to the app's user; the message shows in recent chats, whose row opens the chat. */
	static Activity chatWith(Activity recent, XMPPConnection peer, String to, String name, String text) {
		peer.sendPacket(message(to + "@im.example", name, text));
		Screens.waitUntil("recent chat", 20000, () -> Screens.texts(recent).contains(text));
		return Screens.tapAndOpen(recent, text, 5000);
	}

	/** Types the text in the chat's input bar and taps send. */
	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.etTalk)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void oneToOneChatBothWays() throws Exception {
		Activity recent = messagesTab("lisi");
		chatService();
		XMPPConnection sunqi = peer("106");
		PacketCollector inbox = sunqi.createPacketCollector(new PacketTypeFilter(Message.class));
		String hello = "你好" + System.nanoTime();
		Activity chat = chatWith(recent, sunqi, "103", "孙七", hello);
		Screens.show(1, recent);

		assertEquals(WQSingleChatActivity.class, chat.getClass());
		assertEquals("106", chat.getIntent().getStringExtra("id"));
		assertTrue(Screens.texts(chat).contains(hello));
		assertTrue("the input bar shows + and no ☺ (nothing opens expressions)", Screens.texts(chat).contains("+") && !Screens.texts(chat).contains("☺"));
		String reply = "收到" + System.nanoTime();
		send(chat, reply);
		assertTrue(Screens.texts(chat).contains(reply));
		// the own bubble carries the user's own name, 孙七's his
		Screens.waitUntil("own name on the own bubble", 20000, () -> Screens.texts(AddressBookJobsTest.row(chat, reply)).contains("李四"));
		assertTrue(Screens.texts(AddressBookJobsTest.row(chat, hello)).contains("孙七"));
		Message got = receive(inbox, "reply", m -> reply.equals(m.getBody()));
		assertEquals("103@im.example", got.getFrom().replaceAll("/.*", ""));
		// the chat's settings (its title button) clear its messages: the chat still open under them shows none
		((BaseActivity) chat).getBaseScreen().getViewTitleRight().performClick();
		Activity settings = Screens.openNext("the chat's settings", 5000);
		Screens.tapShown(settings, settings.getString(com.garbenor.library.R.string.delete_record));
		Screens.waitUntil("the chat emptied", 20000, () -> !Screens.texts(chat).contains(hello) && !Screens.texts(chat).contains(reply));
		java.io.File log = new java.io.File(com.garbenor.core.FileLogger.getFilePath("im", System.currentTimeMillis()));
		assertFalse("the chat's log on the phone keeps no message read in it", log.exists() && new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains(hello));
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the + panel's names are measured as drawn
	public void myLocationIsSentFromTheChatMenu() throws Exception {
		System.setProperty("waiqing.location", "30.2741,120.1551,20,杭州市西湖区");
		try {
			Activity recent = messagesTab("lisi");
			chatService();
			XMPPConnection sunqi = peer("106");
			PacketCollector inbox = sunqi.createPacketCollector(new PacketTypeFilter(Message.class));
			String hello = "你在哪" + System.nanoTime();
			Activity chat = chatWith(recent, sunqi, "103", "孙七", hello);
			chat.findViewById(R.id.btnAdd).performClick();
			// the + panel shows each name whole: its longest, 费用申请, on one line inside the panel
			Screens.texts(chat);
			View panel = chat.findViewById(R.id.viewMoreSet);
			TextView fees = (TextView) Screens.shownText(panel, chat.getString(R.string.fun_feesapply));
			int[] at = new int[2], box = new int[2];
			fees.getLocationInWindow(at);
			panel.getLocationInWindow(box);
			assertTrue(fees.getLineCount() == 1 && at[1] + fees.getHeight() <= box[1] + panel.getHeight());
			Activity where = Screens.tapAndOpen(chat, chat.getString(R.string.location), 5000);
			assertEquals(SendMyLocationActivity.class, where.getClass());
			Screens.waitUntil("address", 20000, () -> Screens.texts(where).contains("杭州市西湖区"));
			((BaseActivity) where).getBaseScreen().getViewTitleRight().performClick();
			assertTrue(where.isFinishing());
			shadowOf(chat).receiveResult(where.getIntent(), shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
			Message got = receive(inbox, "location", m -> "杭州市西湖区".equals(m.getBody()));
			assertEquals(XMessage.TYPE_LOCATION, ((Number) got.getProperty("type")).intValue());
			assertEquals(30.2741, ((Number) got.getProperty("lat")).doubleValue(), 1e-6);
			assertEquals(120.1551, ((Number) got.getProperty("lng")).doubleValue(), 1e-6);
		} finally {
			System.clearProperty("waiqing.location");
		}
	}

	@Test
	public void photoFromTheGalleryIsUploadedAndSent() throws Exception {
		Activity recent = messagesTab("wangwu");
		chatService();
		XMPPConnection boss = peer("101");
		PacketCollector inbox = boss.createPacketCollector(new PacketTypeFilter(Message.class));
		String hello = "发张照片" + System.nanoTime();
		Activity chat = chatWith(recent, boss, "104", "王总", hello);
		chat.findViewById(R.id.btnAdd).performClick();
		Screens.texts(chat);
		StartTest.clickText(chat, chat.getString(R.string.photo));
		Intent gallery = Screens.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// the user picks a picture in the gallery
		java.io.File png = java.io.File.createTempFile("chat", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		Message got = receive(inbox, "photo", m -> m.getProperty("type") != null && ((Number) m.getProperty("type")).intValue() == XMessage.TYPE_PHOTO);
		assertTrue(String.valueOf(got.getProperty("url")), String.valueOf(got.getProperty("url")).startsWith("http"));
	}

	@Test
	public void voiceRecordedInChatPlaysOnTheOtherSide() throws Exception {
		Activity recent = messagesTab("wangwu");
		chatService();
		XMPPConnection boss = peer("101");
		PacketCollector inbox = boss.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = chatWith(recent, boss, "104", "王总", "说两句" + System.nanoTime());
		// the user switches the input bar to voice and holds 按住说话 while he speaks (the microphone gives a few bytes)
		StartTest.clickText(chat, chat.getString(R.string.voice));
		View talk = chat.findViewById(R.id.btnPressTalk);
		assertTrue(Screens.texts(chat).contains(chat.getString(R.string.voice_press_talk)));
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		Object recorder = org.robolectric.util.ReflectionHelpers.getField(((com.garbenor.im.ui.XChatEditView) chat.findViewById(R.id.chatEditView)).getRecordViewHelper(), "mRecorder");
		Screens.waitUntil("recording", 5000, () -> ((com.garbenor.mediarecord.AsyncMediaRecorder) recorder).isRecording());
		byte[] sound = ("#!AMR\n" + System.nanoTime()).getBytes("UTF-8");
		java.nio.file.Files.write(java.nio.file.Paths.get((String) org.robolectric.util.ReflectionHelpers.getField(((com.garbenor.im.ui.XChatEditView) chat.findViewById(R.id.chatEditView)).getRecordViewHelper(), "mPath")), sound);
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		Message voice = receive(inbox, "voice", m -> m.getProperty("type") != null && ((Number) m.getProperty("type")).intValue() == XMessage.TYPE_VOICE);
		String url = String.valueOf(voice.getProperty("url"));
		// 王总's phone sends it on to him again: the bubble downloads the voice from the storage and plays it
		Message back = message("104@im.example", "王总", "");
		back.setProperty("type", XMessage.TYPE_VOICE);
		back.setProperty("url", url);
		back.setProperty("voice_seconds", 1);
		boss.sendPacket(back);
		String bubble = "[" + chat.getString(R.string.voice) + "]";
		Screens.waitUntil("two voice bubbles", 20000, () -> java.util.Collections.frequency(Screens.texts(chat), bubble) == 2);
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView list = chat.findViewById(R.id.lv);
		list.performItemClick(null, list.getCount() - 1, 0);
		String played = com.garbenor.core.FilePaths.getUrlFileCachePath(url);
		Screens.waitUntil("the voice plays", 20000, () -> com.garbenor.common.voice.VoicePlayer.getInstance().isPlaying(new com.garbenor.common.voice.VoicePlayer.SimpleVoicePath(played)));
		assertTrue(java.util.Arrays.equals(sound, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(played))));
	}

	@Test
	public void videoRecordedInChatPlaysWhenTapped() throws Exception {
		Activity recent = messagesTab("lisi");
		chatService();
		XMPPConnection sunqi = peer("106");
		PacketCollector inbox = sunqi.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = chatWith(recent, sunqi, "103", "孙七", "拍一段" + System.nanoTime());
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo(); // the phone's camera app records videos
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camera);
		chat.findViewById(R.id.btnAdd).performClick();
		Screens.texts(chat);
		StartTest.clickText(chat, chat.getString(R.string.video));
		java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
		byte[] film = ("ftypmp42" + System.nanoTime()).getBytes("UTF-8");
		java.nio.file.Files.write(clip.toPath(), film);
		shadowOf(chat).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(clip)));
		Message sent = receive(inbox, "video", m -> m.getProperty("type") != null && ((Number) m.getProperty("type")).intValue() == XMessage.TYPE_VIDEO);
		// the [视频] bubble tapped: the video downloads from the storage and the phone's video player plays it
		Screens.texts(chat);
		StartTest.clickText(chat, "[" + chat.getString(R.string.video) + "]");
		Intent[] play = new Intent[1];
		Screens.waitUntil("the video player", 20000, () -> (play[0] = Screens.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW + " video/*", play[0].getAction() + " " + play[0].getType());
		assertTrue(java.util.Arrays.equals(film, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(com.garbenor.core.FilePaths.getUrlFileCachePath(String.valueOf(sent.getProperty("url")))))));
	}

	@Test
	public void locationAndPhotoBubblesOpenTheirViewers() throws Exception {
		Activity recent = messagesTab("lisi");
		chatService();
		XMPPConnection sunqi = peer("106");
		String place = "西湖边" + System.nanoTime(), url = System.getProperty("waiqing.server") + "/files/" + System.nanoTime() + ".png";
		Message photo = message("103@im.example", "孙七", "");
		photo.setProperty("type", XMessage.TYPE_PHOTO);
		photo.setProperty("url", url);
		sunqi.sendPacket(photo);
		Message where = message("103@im.example", "孙七", place);
		where.setProperty("type", XMessage.TYPE_LOCATION);
		where.setProperty("lat", 30.2741);
		where.setProperty("lng", 120.1551);
		sunqi.sendPacket(where);
		String hello = "看这里" + System.nanoTime();
		Activity chat = chatWith(recent, sunqi, "103", "孙七", hello);
		Activity map = Screens.tapAndOpen(chat, "[" + chat.getString(R.string.location) + "]" + place, 5000);
		assertEquals(LocationMessageActivity.class, map.getClass());
		assertTrue(Screens.texts(map).contains(map.getString(R.string.location_msg_title, "孙七")));
		assertEquals(place, map.getIntent().getStringExtra("location"));
		Screens.waitUntil("the map on the place", 5000, () -> ((LocationMessageActivity) map).getMap() != null
				&& Math.abs(((LocationMessageActivity) map).getMap().getCameraPosition().target.getLng() - 120.1551) < 1e-6);
		Activity photos = Screens.tapAndOpen(chat, "[" + chat.getString(R.string.photo) + "]", 5000);
		assertEquals(IMLookPhotosActivity2.class, photos.getClass());
		assertEquals(url, ((IMGlobalSetting.IMPhotoInfo) ((java.util.List<?>) photos.getIntent().getSerializableExtra("photos")).get(0)).url);
		// the title bar (which picture, save, back) is drawn over the picture's black pager
		View bar = ((BaseActivity) photos).getViewTitle(), pager = photos.findViewById(R.id.vp);
		assertTrue(Screens.texts(bar).containsAll(java.util.List.of("1/1", photos.getString(R.string.goods_picture_save_to_local))) && bar.isShown());
		View over = bar;
		while (over.getParent() != pager.getParent()) over = (View) over.getParent();
		android.view.ViewGroup frame = (android.view.ViewGroup) pager.getParent();
		assertTrue(frame.indexOfChild(over) > frame.indexOfChild(pager));
	}

	@Test
	public void unreadCountsShowOnTheTabAndClearWhenTheChatOpens() throws Exception {
		Activity recent = messagesTab("boss");
		chatService();
		installBadgeLauncher();
		XMPPConnection zhaoliu = peer("105");
		String last = "第二条" + System.nanoTime();
		zhaoliu.sendPacket(message("101@im.example", "赵六", "第一条" + System.nanoTime()));
		zhaoliu.sendPacket(message("101@im.example", "赵六", last));
		Screens.waitUntil("two unread", 20000, () -> Screens.texts(recent).contains(last));
		assertEquals("2", unread(recent, last).getText().toString());
		Activity main = recent.getParent();
		assertTrue("the Messages tab shows the count", Screens.texts(main).contains(
				String.valueOf(RecentChatManager.getInstance().getUnreadMessageTotalCount())));
		// XApplication's managers are static: each earlier test's IMManager in this JVM adds its count too
		Screens.waitUntil("the launcher badge shows the unread messages", 5000,
				() -> badge() >= RecentChatManager.getInstance().getUnreadMessageTotalCount());
		Screens.tapAndOpen(recent, last, 5000);
		Screens.waitUntil("read", 5000, () -> unread(recent, last).getVisibility() != View.VISIBLE);
		Screens.waitUntil("the launcher badge clears", 5000,
				() -> RecentChatManager.getInstance().getUnreadMessageTotalCount() > 0 || badge() == 0);
	}

	/** A home screen that takes badge broadcasts (the emulated device has no launcher). */
	static void installBadgeLauncher() {
		android.content.pm.ResolveInfo home = new android.content.pm.ResolveInfo();
		home.activityInfo = new android.content.pm.ActivityInfo();
		home.activityInfo.packageName = "test.launcher";
		home.activityInfo.name = "test.launcher.Home";
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
	}

	/** The count of the last badge broadcast sent to the launcher. */
	static int badge() {
		int count = -1;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
				count = i.getIntExtra("badge_count", -1);
			}
		}
		return count;
	}

	/** The unread number on the recent chat whose last message is the text. */
	static TextView unread(Activity recent, String text) {
		Screens.texts(recent);
		return AddressBookJobsTest.row(recent, text).findViewById(com.garbenor.library.R.id.tvNumber);
	}

	@Test
	public void groupChatIsCreatedFromTheOrgAndTalksToItsMembers() throws Exception {
		Activity recent = messagesTab("wangwu");
		chatService();
		XMPPConnection zhaoliu = peer("105");
		PacketCollector inbox = zhaoliu.createPacketCollector(new PacketTypeFilter(Message.class));
		ActivityGroup tab = (ActivityGroup) plusMenu(recent, 0);
		Screens.waitUntil("address book", 20000, () -> Screens.texts(tab).contains(tab.getString(R.string.org)));
		StartTest.clickText(tab, tab.getString(R.string.org));
		Activity orgPage = tab.getLocalActivityManager().getCurrentActivity();
		assertTrue(orgPage instanceof CreateGroupFromOrgActivity);
		Screens.waitUntil("departments", 20000, () -> Screens.texts(tab).contains("市场部"));
		// it covers the address-book page under it: its page has an opaque background
		android.graphics.drawable.Drawable page = ((View) orgPage.findViewById(R.id.etSearch).getParent()).getBackground();
		assertTrue("the org page's background " + page, page != null && page.getOpacity() == android.graphics.PixelFormat.OPAQUE);
		StartTest.clickText(tab, "市场部");
		Screens.waitUntil("people", 20000, () -> Screens.texts(tab).contains("赵六"));
		Screens.tapView(AddressBookJobsTest.check(tab, "赵六"), "赵六's check");
		StartTest.clickText(tab, "确定(1)");
		Activity group = Screens.openNext("group chat", 20000);
		assertEquals(WQGroupChatActivity.class, group.getClass());
		String id = group.getIntent().getStringExtra("id");
		String room = id + "@group.im.example";
		receive(inbox, "invitation", m -> room.equals(m.getFrom()) && m.getExtension("x", "http://jabber.org/protocol/muc#user") != null);
		Presence enter = new Presence(Presence.Type.available);
		enter.setTo(room + "/105");
		enter.addExtension(new MUCInitialPresence());
		PacketCollector joined = zhaoliu.createPacketCollector(new PacketTypeFilter(Presence.class));
		zhaoliu.sendPacket(enter);
		Screens.waitUntil("赵六 in the room", 20000, () -> { // the room tells him he is in (his own presence), then talk
			for (org.jivesoftware.smack.packet.Packet p; (p = joined.pollResult()) != null; ) {
				if ((room + "/105").equals(p.getFrom())) {
					return true;
				}
			}
			return false;
		});
		String hello = "大家好" + System.nanoTime();
		send(group, hello);
		Message got = receive(inbox, "group message", m -> hello.equals(m.getBody()));
		assertEquals(room + "/104", got.getFrom());

		// its members, from the group's settings
		((BaseActivity) group).getBaseScreen().getViewTitleRight().performClick();
		Activity info = Screens.openNext("group info", 5000);
		assertEquals(GroupChatInfoActivity.class, info.getClass());
		Activity members = Screens.tapAndOpen(info, info.getString(com.garbenor.library.R.string.group_member), 5000);
		Screens.waitUntil("members", 20000, () -> Screens.texts(members).containsAll(java.util.Arrays.asList("王五", "赵六")));

		// its name, the row under the members: the rename screen's submit gives the room the new name, which its members get
		View membersRow = StartTest.find(info.getWindow().getDecorView(), info.getString(com.garbenor.library.R.string.group_member));
		((android.view.ViewGroup) membersRow.getParent()).getChildAt(((android.view.ViewGroup) membersRow.getParent()).indexOfChild(membersRow) + 1).performClick();
		Activity rename = Screens.openNext("rename", 5000);
		assertEquals(EditGroupNameActivity.class, rename.getClass());
		String name = "周会" + System.nanoTime() % 10000;
		((EditText) rename.findViewById(R.id.et)).setText(name);
		Screens.tapShown(rename, rename.getString(R.string.submit));
		Screens.waitUntil("renamed", 20000, rename::isFinishing);
		assertEquals(rename.getString(R.string.toast_modify_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		receive(inbox, "the new name", m -> name.equals(m.getSubject()));
		// the settings, the chat and its recent chat show it, and the chat's next message carries it to the members' recent chats
		Screens.waitUntil("the new name shown", 5000, () -> Screens.texts(info).contains(name) && Screens.texts(group).contains(name) && Screens.texts(recent).contains(name));
		String after = "改名后" + System.nanoTime();
		send(group, after);
		assertEquals(name, receive(inbox, "under the new name", m -> after.equals(m.getBody())).getProperty("group_name"));

		// its maker dissolves it from its long-press menu in the address book's 群组
		Activity adb = ((ActivityGroup) plusMenu(recent, 1)).getLocalActivityManager().getCurrentActivity();
		Activity groups = Screens.tapAndOpen(adb, adb.getString(com.garbenor.library.R.string.groups), 5000);
		Screens.waitUntil("the group", 5000, () -> Screens.texts(groups).contains(name));
		AddressBookJobsTest.longPress(groups, name);
		AddressBookJobsTest.tapPopup(groups.getString(R.string.delete_group));
		Screens.waitUntil("dissolved", 20000, () -> !Screens.texts(groups).contains(name) && !Screens.texts(recent).contains(name));
		// the room is gone for its members: 赵六, in it, hears it destroyed
		Screens.waitUntil("the room destroyed for 赵六", 20000, () -> {
			for (org.jivesoftware.smack.packet.Packet p; (p = joined.pollResult()) != null; ) {
				org.jivesoftware.smackx.packet.MUCUser x = (org.jivesoftware.smackx.packet.MUCUser) p.getExtension("x", "http://jabber.org/protocol/muc#user");
				if ((room + "/105").equals(p.getFrom()) && x != null && x.getDestroy() != null) {
					return true;
				}
			}
			return false;
		});
	}

	/** A group made on another phone (王五's, a peer) by its maker: the app's member 赵六 learns its new name, given while he was away, when back
	 * in its room (its recent chat follows it); one dissolved while he was away is gone when he is back, and one dissolved while he is in it at once. */
	@Test
	public void groupMemberFollowsTheRenameAndTheDissolutionOfItsMaker() throws Exception {
		Activity recent = messagesTab("zhaoliu");
		chatService();
		XMPPConnection wangwu = peer("104");
		String a = "g" + System.nanoTime(), b = a + "b", nameA = "早会" + a.substring(a.length() - 5), nameB = "晚会" + a.substring(a.length() - 5);
		for (String[] g : new String[][] {{a, nameA}, {b, nameB}}) {
			String room = g[0] + "@group.im.example";
			PacketCollector in = wangwu.createPacketCollector(new PacketTypeFilter(Presence.class));
			Presence enter = new Presence(Presence.Type.available); // its maker enters the room first (it is made so) and invites 赵六
			enter.setTo(room + "/104");
			enter.addExtension(new MUCInitialPresence());
			wangwu.sendPacket(enter);
			Screens.waitUntil("the room made", 20000, () -> { org.jivesoftware.smack.packet.Packet p = in.pollResult(); return p != null && (room + "/104").equals(p.getFrom()); });
			Message invite = new Message(room);
			org.jivesoftware.smackx.packet.MUCUser x = new org.jivesoftware.smackx.packet.MUCUser();
			org.jivesoftware.smackx.packet.MUCUser.Invite i = new org.jivesoftware.smackx.packet.MUCUser.Invite();
			i.setTo("105@im.example");
			i.setReason(g[1]);
			x.setInvite(i);
			invite.addExtension(x);
			wangwu.sendPacket(invite);
			Screens.waitUntil("赵六 in the room", 20000, () -> { org.jivesoftware.smack.packet.Packet p = in.pollResult(); return p != null && (room + "/105").equals(p.getFrom()); });
			in.cancel();
			Message hello = message(room, "王五", "欢迎" + g[1]);
			hello.setType(Message.Type.groupchat);
			hello.setProperty("group_name", g[1]);
			wangwu.sendPacket(hello);
			Screens.waitUntil("the group's recent chat", 20000, () -> Screens.texts(recent).contains(g[1]));
		}
		// 赵六's phone is off: 王五 renames the one and dissolves the other
		signOffChat();
		String renamed = "周会" + a.substring(a.length() - 5);
		Message subject = new Message(a + "@group.im.example", Message.Type.groupchat);
		subject.setSubject(renamed);
		wangwu.sendPacket(subject);
		destroy(wangwu, b + "@group.im.example");
		// back: the recent chats read the new name and no more the dissolved group
		chatService();
		Screens.waitUntil("the new name, the dissolved one gone", 20000, () -> Screens.texts(recent).contains(renamed) && !Screens.texts(recent).contains(nameA) && !Screens.texts(recent).contains(nameB));
		// dissolved while he is in it: gone at once, from the recent chats and from 群组
		destroy(wangwu, a + "@group.im.example");
		Screens.waitUntil("gone", 20000, () -> !Screens.texts(recent).contains(renamed));
		Activity adb = ((ActivityGroup) plusMenu(recent, 1)).getLocalActivityManager().getCurrentActivity();
		Activity groups = Screens.tapAndOpen(adb, adb.getString(com.garbenor.library.R.string.groups), 5000);
		Screens.waitUntil("the groups page", 5000, () -> Screens.texts(groups).size() > 0);
		assertTrue(Screens.texts(groups).toString(), java.util.Collections.disjoint(Screens.texts(groups), java.util.List.of(renamed, nameA, nameB)));
	}

	/** The room's owner destroys it, as the app's 解散群组 does. */
	static void destroy(XMPPConnection owner, String room) {
		org.jivesoftware.smackx.packet.MUCOwner iq = new org.jivesoftware.smackx.packet.MUCOwner();
		iq.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
		iq.setTo(room);
		iq.setDestroy(new org.jivesoftware.smackx.packet.MUCOwner.Destroy());
		PacketCollector reply = owner.createPacketCollector(new org.jivesoftware.smack.filter.PacketIDFilter(iq.getPacketID()));
		owner.sendPacket(iq);
		org.jivesoftware.smack.packet.IQ got = (org.jivesoftware.smack.packet.IQ) reply.nextResult(10000);
		reply.cancel();
		assertTrue("destroyed " + (got == null ? null : got.toXML()), got != null && got.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT);
	}

	@Test
	public void longPressForwardsAMessageToAnotherChat() throws Exception {
		Activity recent = messagesTab("zhaoliu");
		chatService();
		XMPPConnection wangwu = peer("104");
		PacketCollector inbox = wangwu.createPacketCollector(new PacketTypeFilter(Message.class));
		String first = "先说" + System.nanoTime(), news = "转给你" + System.nanoTime();
		wangwu.sendPacket(message("105@im.example", "王五", first));
		XMPPConnection boss = peer("101");
		boss.sendPacket(message("105@im.example", "王总", news));
		Screens.waitUntil("both chats", 20000, () -> Screens.texts(recent).containsAll(java.util.Arrays.asList(first, news)));
		Activity chat = Screens.tapAndOpen(recent, news, 5000);
		ListView lv = chat.findViewById(R.id.lv);
		Screens.texts(chat);
		View bubble = StartTest.find(lv, news);
		while (bubble.getParent() != lv) {
			bubble = (View) bubble.getParent();
		}
		int pos = lv.getPositionForView(bubble);
		lv.getOnItemLongClickListener().onItemLongClick(lv, bubble, pos, pos);
		Activity forward = Screens.openNext("forward", 5000);
		assertEquals(WQForwardActivity.class, forward.getClass());
		StartTest.clickText(forward, "王五");
		Message got = receive(inbox, "forwarded", m -> news.equals(m.getBody()));
		assertEquals("105@im.example", got.getFrom().replaceAll("/.*", ""));
	}

	@Test
	public void newVisitNoticeRaisesANotificationThatOpensTheApp() throws Exception {
		messagesTab("zhangsan");
		chatService();
		XMPPConnection boss = peer("101");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		boss.sendPacket(notice("102@im.example", "visit_add", "", "新拜访"));
		// the notice counts a new visit; the phone shows "new: visits" and a tap opens the main screen
		String text = RuntimeEnvironment.getApplication().getString(R.string.notify_add, com.garbenor.waiqing.function.FunUtils.getFunName("8"));
		Screens.waitUntil("notification", 20000, () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
				&& MainActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())));
	}

	@Test
	public void chatsOnTheDoNotDisturbListRaiseNoNotification() throws Exception {
		// 赵六 has muted 王五's chat (the server's list, seed.json)
		Activity recent = messagesTab("zhaoliu");
		chatService();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String muted = "静音" + System.nanoTime(), loud = "提醒" + System.nanoTime();
		peer("104").sendPacket(message("105@im.example", "王五", muted));
		Screens.waitUntil("muted chat", 20000, () -> Screens.texts(recent).contains(muted));
		assertTrue(shadowOf(nm).getAllNotifications().stream().noneMatch(n -> muted.equals(String.valueOf(n.tickerText))));
		peer("101").sendPacket(message("105@im.example", "王总", loud));
		Screens.waitUntil("notification", 20000, () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> loud.equals(String.valueOf(n.tickerText))));
	}

	@Test
	public void roleChangeNoticeAsksToSignInAgain() throws Exception {
		messagesTab("lisi");
		chatService();
		while (Screens.nextStarted() != null) {
		}
		XMPPConnection boss = peer("101");
		boss.sendPacket(notice("103@im.example", "rolechange", "leader", ""));
		Screens.waitUntil("leader", 20000, () -> com.garbenor.waiqing.WQApplication.isLeader());
		assertEquals(RoleChangeActivity.class, Screens.openNext("role change", 20000).getClass());
	}

	@Test
	public void taskCardInChatOpensTheTask() throws Exception {
		Activity recent = messagesTab("zhangsan");
		chatService();
		XMPPConnection boss = peer("101");
		String text = "任务" + System.nanoTime();
		Message card = message("102@im.example", "王总", text);
		card.setProperty("body.type", "tasklink");
		card.setProperty("body.id", "77");
		card.setProperty("body.applyinfo", "明天完成");
		boss.sendPacket(card);
		Screens.waitUntil("card", 20000, () -> Screens.texts(recent).stream().anyMatch(t -> t.contains("明天完成")));
		Activity chat = Screens.tapAndOpen(recent, "王总", 5000);
		// the task is gone from the server: the card says so
		Screens.waitUntil("deleted", 20000, () -> Screens.texts(chat).contains(chat.getString(R.string.message_apply_deleted)));
		Activity task = Screens.tapAndOpen(chat, "明天完成", 5000);
		assertEquals(TaskDetailTabActivity.class, task.getClass());
		assertEquals("77", task.getIntent().getStringExtra("id"));
	}

	/** The card in the chat row that shows the text, once it shows the other text too. */
	static void card(Activity chat, String text, String shows) {
		Screens.waitUntil(shows, 20000, () -> {
			Screens.texts(chat);
			View row = AddressBookJobsTest.row(chat, text);
			return row != null && Screens.texts(row).contains(shows);
		});
	}

	@Test
	public void leaveCardInTheApproversChatIsApprovedFromThere() {
		// 王五 applies for leave to 王总, his leader; the server hands 王总 the application as a card in their chat
		// (no chat with 赵六 opens here: an open chat's listener is app-wide and would read the unread test's messages)
		long day = ApprovalJobsTest.uniqueDay();
		String why = "家里有事" + System.nanoTime();
		ApprovalJobsTest.apply("wangwu", "王总", "请假", "申请请假", f -> {
			ApprovalJobsTest.choose(f, "请假类型", "事假");
			f.setDataContextFromChoose("leave_time", new DataContext("", "").setStartAndEndTime(day, day + 3600 * 4));
			f.setDataContextFromChoose("explain", new DataContext(why, why));
		});
		Activity recent = messagesTab("boss");
		chatService();
		Screens.waitUntil("the chat with 王五", 20000, () -> Screens.texts(recent).contains("王五"));
		Activity chat = Screens.tapAndOpen(recent, "王五", 5000);
		card(chat, why, chat.getString(R.string.approval_wait_approval));
		assertTrue(onItsCard(chat, why) >= 4.5); // the reason, in the cards' grey, reads on the card
		Activity detail = Screens.tapAndOpen(chat, why, 5000);
		assertEquals(AskLeaveDetailActivity.class, detail.getClass());
		ApprovalJobsTest.pass(detail);
		card(chat, why, chat.getString(R.string.approval_passed));
		assertTrue(onItsCard(chat, chat.getString(R.string.approval_passed)) >= 4.5); // the state word reads on the card's fill
		im.destroy();

		// 王五 gets the result card in his chat with 王总, and his list shows the leave passed
		Activity mine = messagesTab("wangwu");
		chatService();
		String agreed = mine.getString(R.string.message_agree, "王总", mine.getString(R.string.ni)) + com.garbenor.waiqing.function.FunUtils.getFunName("2", null);
		Screens.waitUntil("the result card", 20000, () -> Screens.texts(mine).stream().anyMatch(t -> t.contains(agreed)));
		Activity result = Screens.tapAndOpen(mine, "王总", 5000);
		Screens.waitUntil("agreed", 20000, () -> Screens.texts(result).contains(agreed));
		assertTrue(onItsCard(result, agreed) >= 4.5); // the result line, in its state colour, reads on the card's fill
		String d = new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date(day * 1000)); // and the card names the leave's type and days
		assertTrue(Screens.texts(result).toString(), Screens.texts(result).stream().anyMatch(t -> t.matches("事假  (\\d+年)?" + d + "~(\\d+年)?" + d)));
		Activity main = Screens.loginToMain("wangwu");
		ApprovalJobsTest.scrollTo(main, "请假");
		ApprovalJobsTest.openNewest(Screens.tapAndOpen(main, "请假", 20000), "王五", mine.getString(R.string.approval_passed));
	}

	@Test
	public void customApprovalCardOpensItsDetailAndItsResultCardShowsItsFields() {
		// 王五 sends 王总 an application of the template 物品申领 (no other test's applications go between them: 李四's, sent to 张三 side by side
		// with this one, would be his newest); 王总's chat row and the newest card name it, waiting, and the card opens it;
		// once 王总 passes it, 王五's result card names the template and its fields
		String what = "订书机" + System.nanoTime();
		ApprovalJobsTest.applyCustom("wangwu", what, "王总");
		Activity recent = messagesTab("boss");
		chatService();
		String waiting = recent.getString(R.string.approval_wait_approval);
		Screens.waitUntil("the row", 20000, () -> Screens.texts(recent).stream().anyMatch(t -> t.endsWith("物品申领" + waiting)));
		Activity chat = Screens.tapAndOpen(recent, "王五", 5000);
		ListView lv = chat.findViewById(R.id.lv);
		Screens.waitUntil("the card", 20000, () -> Screens.texts(chat).size() > 0 && Screens.texts(lv.getChildAt(lv.getChildCount() - 1)).containsAll(java.util.List.of("审批", "物品申领", waiting)));
		View card = lv.getChildAt(lv.getChildCount() - 1);
		lv.performItemClick(card, lv.getPositionForView(card), 0);
		Activity detail = Screens.openNext("the detail", 5000);
		Screens.waitUntil("its content", 20000, () -> Screens.texts(detail).contains(what));
		ApprovalJobsTest.pass(detail);
		im.destroy();
		Activity mine = messagesTab("wangwu");
		chatService();
		Screens.waitUntil("the chat with 王总", 20000, () -> Screens.texts(mine).contains("王总"));
		Activity result = Screens.tapAndOpen(mine, "王总", 5000);
		Screens.waitUntil("the result card", 20000, () -> Screens.texts(result).contains("物品申领  申请内容 : " + what));
	}

	/** The contrast of the text, in its colour, with the fill of the card it is on. */
	static double onItsCard(Activity a, String text) {
		TextView line = (TextView) StartTest.find(a.getWindow().getDecorView(), text);
		View card = line;
		while (card.getBackground() == null) card = (View) card.getParent();
		return Screens.contrast(line.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor());
	}

	/** The user's recent chats as the server keeps them: what another device of his gets (/message/sync from chat time 0). */
	static String serverRecentChats(String uid) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("waiqing.server") + "/message/sync").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("user=" + uid + "&chat_time=0&data=%7B%7D").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The view shows in its row, at least 10 px high: each of its parents up to the list's row clips it. */
	private static boolean showsInRow(View v) {
		android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
		for (View p = v; !(p.getParent() instanceof ListView); p = (View) p.getParent()) {
			r.offset(p.getLeft(), p.getTop());
			if (!r.intersect(0, 0, ((View) p.getParent()).getWidth(), ((View) p.getParent()).getHeight())) return false;
		}
		return r.height() >= 10;
	}

	/**
	 * A new chat's row is uploaded once the recent chats stay unchanged for a while; its 备注 (long press, 提交) flags the row, whose
	 * flag opens the remark with its time and 备注 to edit it. The 动态 row, made on the phone, stays beside the server's rows that
	 * the upload's answer put in place, and opens the news.
	 */
	@Test
	public void recentChatsAreUploadedAfterAQuietSpell() throws Exception {
		Activity recent = messagesTab("lisi");
		chatService();
		boolean[] replaced = new boolean[1];
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener("/message/sync", e -> replaced[0] |= e.findReturnParam(java.util.List.class) != null);
		String hello = "sync" + System.nanoTime();
		peer("105").sendPacket(message("103@im.example", "赵六", hello));
		Screens.waitUntil("recent chat", 20000, () -> Screens.texts(recent).contains(hello));
		// the app uploads its recent chats once they stay unchanged for five seconds: let the clock run
		Screens.waitUntil("uploaded", 20000, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			try {
				return serverRecentChats("103").contains(hello) && replaced[0];
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		String remark = "明天回电" + System.nanoTime() % 1000, time = recent.getString(R.string.remark_time) + " " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		AddressBookJobsTest.longPress(recent, hello);
		AddressBookJobsTest.tapPopup(recent.getString(R.string.remark));
		Activity edit = Screens.openNext("the remark", 5000);
		((EditText) edit.findViewById(R.id.et)).setText(remark);
		Screens.tapShown(edit, edit.getString(R.string.submit));
		Screens.waitUntil("the row's flag", 5000, () -> showsInRow(Screens.inRow(recent, hello, R.id.viewRemarkClick)));
		// the list drawn again after the upload's answer replaced it: 动态, made on the phone, still there, and it opens the news
		Activity feed = Screens.tapAndOpen(recent, recent.getString(R.string.notice_dynamic), 5000);
		assertEquals(NoticeDynamicActivity.class, feed.getClass());
		Screens.waitUntil("news", 20000, () -> Screens.texts(feed).contains("公司新闻"));
		Screens.tapInRow(recent, hello, R.id.viewRemarkClick, "the remark's flag");
		Screens.waitUntil("the remark open on the row", 5000, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			View panel = Screens.inRow(recent, hello, R.id.viewRemark), words = Screens.shownText(panel, remark);
			return words != null && panel.getHeight() >= ((View) words.getParent()).getBottom() && Screens.texts(panel).stream().anyMatch(t -> t.startsWith(time));
		});
		// the open strip's 备注 takes a finger's tap there (no mask lies over it) and opens the remark again (tapped again, as a user
		// does, should the strip have closed: a notice coming in from another test's work refreshes the list)
		View root = (View) recent.findViewById(R.id.prlv).getParent();
		Intent[] next = new Intent[1];
		Screens.waitUntil("the remark from the strip", 10000, () -> {
			View button = Screens.inRow(recent, hello, R.id.btnRemark);
			if (!showsInRow(button)) {
				Screens.tapInRow(recent, hello, R.id.viewRemarkClick, "the remark's flag");
			} else {
				int[] at = new int[2], from = new int[2];
				button.getLocationInWindow(at);
				root.getLocationInWindow(from);
				for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
					root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] - from[0] + button.getWidth() / 2, at[1] - from[1] + button.getHeight() / 2, 0));
				}
			}
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			return (next[0] = Screens.nextStarted()) != null;
		});
		assertEquals(remark, ((EditText) Screens.open(next[0]).findViewById(R.id.et)).getText().toString());
	}

	/**
	 * (Track notices: here, since all of the app's chat sessions run one after another in this class.) lisi's phone reports a
	 * point outside the company's fence (seed: 2 km around the demo road): the server keeps a fence warning and sends his
	 * leaders the fence_warning notice through the chat server. boss's 消息 entry opens the warnings with lisi's; 清空列表
	 * clears them.
	 */
	@Test
	public void fenceWarningNoticeOpensTheFenceWarnings() {
		System.setProperty("waiqing.location", "31.3310,121.4740,20,围栏外路1号");
		try {
			Screens.loginToMain("lisi");
			LocationJobsTest.trackAndUpload().destroy();
		} finally {
			System.clearProperty("waiqing.location");
		}
		Activity messages = messagesTab("boss");
		boolean[] warned = new boolean[1]; // lisi's warning (the entry shows the newest, which may be another's)
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener(com.garbenor.core.EventCode.IM_MessageNotice, e -> warned[0] |=
				"fence_warning".equals(((com.garbenor.im.IMNotice) e.getParamAtIndex(0)).mType) && ((com.garbenor.im.IMNotice) e.getParamAtIndex(0)).mContent.contains("李四"));
		chatService();
		Screens.waitUntil("lisi's fence warning", 20000, () -> warned[0]);
		Activity warnings = TrackJobsTest.openEntry(messages, messages.getString(R.string.fence_warning));
		assertEquals(FenceWarningActivity.class, warnings.getClass());
		// the list of staff who left their fence comes from /loc/locus/offdutynotification
		Screens.waitUntil("lisi's warning", 20000, () -> Screens.texts(warnings).contains("李四(销售部)"));
		StartTest.clickText(warnings, warnings.getString(R.string.clear_list));
		Screens.tap(Screens.latestDialog(), "是");
		Screens.waitUntil("cleared (/loc/locus/clearoffdutynotice)", 20000, () -> !Screens.texts(warnings).contains("李四(销售部)"));
	}

	/**
	 * lisi's phone has GPS off and gets no fix: its locating round (40 s) ends without a location and keeps the state, which the
	 * status upload (/locus/upstatus) sends; the server sends his leaders the track_lost_notice. zhangsan's 定位异常 entry lists
	 * it under lisi's name and department; the row opens lisi's track.
	 */
	@Test
	public void lostLocationNoticeOpensTheStaffMembersTrack() {
		Screens.loginToMain("lisi");
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		ServiceController<com.garbenor.waiqing.locate.LocateService> locate = Robolectric.buildService(com.garbenor.waiqing.locate.LocateService.class,
				LocationJobsTest.started(com.garbenor.waiqing.locate.LocateService.class)).create().startCommand(0, 1);
		Screens.waitUntil("locating", 20000, () -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(locate.get(), "mIsLocating"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(41));
		locate.destroy();
		boolean[] uploaded = LocationJobsTest.sent(com.garbenor.waiqing.URLUtils.UploadUnusual);
		ServiceController<com.garbenor.waiqing.locate.UnusualUploadService> states = Robolectric.buildService(com.garbenor.waiqing.locate.UnusualUploadService.class,
				LocationJobsTest.started(com.garbenor.waiqing.locate.UnusualUploadService.class)).create().startCommand(0, 1);
		Screens.waitUntil("the states uploaded", 20000, () -> uploaded[0]);
		states.destroy();
		// two earlier states of his, minutes apart within one 1000 s span: the newer is listed first
		long t = System.currentTimeMillis() / 1000000 * 1000 - 1000;
		com.garbenor.waiqing.shell.WebJobsTest.post("/locus/upstatus", "user=103&status=" + java.net.URLEncoder.encode("[{\"error_code\":\"61\",\"time\":\"" + (t + 100)
				+ "\"},{\"error_code\":\"63\",\"time\":\"" + (t + 500) + "\"}]", java.nio.charset.StandardCharsets.UTF_8));
		Activity messages = messagesTab("zhangsan");
		chatService();
		Activity reminds = TrackJobsTest.openEntry(messages, messages.getString(R.string.locus_notice_location_error));
		assertEquals(com.garbenor.waiqing.ui.locus.MissRemindActivity.class, reminds.getClass());
		Screens.waitUntil("lisi's reminder", 20000, () -> Screens.texts(reminds).contains("李四(销售部)"));
		java.time.format.DateTimeFormatter hm = java.time.format.DateTimeFormatter.ofPattern("HH:mm").withZone(java.time.ZoneId.systemDefault());
		String older = hm.format(java.time.Instant.ofEpochSecond(t + 100)) + ",GPS未开启", newer = hm.format(java.time.Instant.ofEpochSecond(t + 500)) + ",定位失败";
		Screens.waitUntil("his earlier states", 20000, () -> Screens.texts(reminds).stream().filter(s -> s.endsWith(older) || s.endsWith(newer)).count() == 2);
		assertTrue(Screens.texts(reminds).toString(), Screens.texts(reminds).stream().filter(s -> s.endsWith(older) || s.endsWith(newer)).findFirst().get().endsWith(newer));
		Activity track = Screens.tapAndOpen(reminds, "李四(销售部)", 20000);
		assertEquals(com.garbenor.waiqing.ui.locus.LocusActivity.class, track.getClass());
		Screens.waitUntil("lisi's day", 20000, () -> TrackJobsTest.shows(track, "李四("));
	}

	@Test
	public void locateNowButtonShowsTheFixTheUsersPhoneAnswers() {
		String place = "即时定位路" + System.nanoTime() % 100000 + "号";
		System.setProperty("waiqing.location", "30.2500,120.1600,25," + place);
		try {
			Activity main = Screens.loginToMain("zhangsan");
			chatService();
			Activity locus = Screens.tapAndOpen(main, "我的轨迹", 20000);
			Screens.waitUntil("the day's track", 20000, () -> TrackJobsTest.shows(locus, "总里程"));
			StartTest.clickText(locus, locus.getString(R.string.locus_ta_location));
			String bar = locus.getString(R.string.locus_locating_bar);
			// the reply of /loc/locus/onlinelocate has no fix: the bar stays until the user's phone answers
			Screens.waitUntil("the locating bar", 5000, () -> TrackJobsTest.shows(locus, bar));
			// the server asks the phone (a locate notice through the chat server), the phone answers with its fix, which
			// the server hands back (a locatereply notice): the screen shows where he is
			Screens.waitUntil("the fix", 20000, () -> TrackJobsTest.shows(locus, place) && !TrackJobsTest.shows(locus, bar));
		} finally {
			System.clearProperty("waiqing.location");
		}
	}

	@Test
	public void supportChatSendsToTheFeedbackDesk() {
		Activity main = Screens.loginToMain("zhaoliu");
		chatService();
		Screens.texts(main);
		StartTest.clickText(main, main.getString(R.string.wode));
		Activity me = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		Activity chat = Screens.tapAndOpen(me, me.getString(R.string.suggestion_feedback), 5000);
		String text = "建议" + System.nanoTime();
		send(chat, text);
		XMessage sent = (XMessage) ((ListView) chat.findViewById(R.id.lv)).getItemAtPosition(
				((ListView) chat.findViewById(R.id.lv)).getCount() - 1);
		assertEquals(text, sent.getContent());
		Screens.waitUntil("sent", 20000, () -> sent.getSendState() != XMessage.SendState_Sending);
		assertEquals(XMessage.SendState_Success, sent.getSendState());
	}

	@Test
	public void tappedPushNotificationOpensTheAppAndIsAcknowledged() {
		Screens.loginToMain("wangwu");
		while (Screens.nextStarted() != null) {
		}
		String[] acked = new String[1];
		com.garbenor.core.AndroidEventManager.getInstance().addEventListenerOnce("/loc/report/pushAck", e -> acked[0] = String.valueOf(e.findReturnParam(org.json.JSONObject.class)));
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.garbenor.waiqing")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"jpush_log_id\":\"7001\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		Intent[] start = new Intent[1];
		Screens.waitUntil("app opened", 5000, () -> (start[0] = Screens.nextStarted()) != null);
		assertEquals(com.garbenor.waiqing.activity.StartActivity.class.getName(), start[0].getComponent().getClassName());
		assertEquals("{\"jpush_log_id\":\"7001\"}", start[0].getStringExtra("cn.jpush.android.EXTRA"));
		// the server keeps the ack under the push's log id
		Screens.waitUntil("acknowledged", 20000, () -> acked[0] != null);
		assertTrue(acked[0], acked[0].contains("\"log_id\":\"7001\""));
	}

	@Test
	public void newsFeedFromRecentChatsOpensItsDetail() throws Exception {
		Activity recent = messagesTab("boss");
		// a bulletin notice gets a row of its own, named apart from the news row
		chatService();
		String bulletin = "放假通知" + System.nanoTime();
		peer("102").sendPacket(notice("101@im.example", "bulletin", "", bulletin));
		Screens.waitUntil("the bulletin row", 20000, () -> Screens.texts(recent).contains(bulletin));
		assertTrue(Screens.texts(AddressBookJobsTest.row(recent, bulletin)).contains(recent.getString(R.string.notice_bulletin)));
		assertTrue(!Screens.texts(AddressBookJobsTest.row(recent, recent.getString(R.string.notice_dynamic))).contains(recent.getString(R.string.notice_bulletin)));
		Activity feed = Screens.tapAndOpen(recent, recent.getString(R.string.notice_dynamic), 5000);
		assertEquals(NoticeDynamicActivity.class, feed.getClass());
		Screens.waitUntil("news", 20000, () -> Screens.texts(feed).contains("公司新闻"));
		// the item's date, above its title, reads on its fill
		TextView date = (TextView) StartTest.find(feed.getWindow().getDecorView(), Screens.texts(feed).get(Screens.texts(feed).indexOf("公司新闻") - 1));
		assertTrue(Screens.contrast(date.getCurrentTextColor(), ((android.graphics.drawable.GradientDrawable) date.getBackground()).getColor().getDefaultColor()) >= 4.5);
		Activity detail = Screens.tapAndOpen(feed, "公司新闻", 5000);
		assertEquals(NoticeDynamicDetailActivity.class, detail.getClass());
		// the item's page on the server, with its text
		android.webkit.WebView wv = detail.findViewById(R.id.wb);
		Screens.waitUntil("the news page", 20000, () -> shadowOf(wv).getLastLoadedUrl() != null);
		String page = com.garbenor.waiqing.shell.WebJobsTest.fetch(shadowOf(wv).getLastLoadedUrl(), null);
		assertTrue(page, page.contains("新款茶饮"));
	}

	@Test
	public void plusMenuStartsAGroupChat() {
		Activity recent = messagesTab("lisi");
		assertEquals(CreateGroupTabActivity.class, plusMenu(recent, 0).getClass());
	}
}
