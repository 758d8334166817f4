package com.garbenor.waiqing.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMDataStatistic;
import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.StartTest;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing_core.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Debug tools: a debug build makes TestManager, whose switches on the new-message settings act on the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugToolsJobsTest.DebugApp.class)
public class DebugToolsJobsTest {

	/** The app as a debug build: debuggable before its onCreate, as the installed debug package is. */
	public static class DebugApp extends WQApplication {
		@Override
		public void onCreate() {
			getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
			super.onCreate();
		}
	}

	/** Managers and config observers are static: the next test of this JVM must not keep the debug tools. */
	@After
	public void dropTheDebugTools() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		for (Object m : XApplication.getManagers(Object.class)) {
			if (m.getClass().getName().startsWith("com.garbenor.waiqing.test.TestManager") || m == IMDataStatistic.getInstance()) {
				XApplication.removeManager(m);
			}
		}
		java.lang.reflect.Field f = IMConfigManager.class.getDeclaredField("mObservers");
		f.setAccessible(true);
		List<?> observers = (List<?>) f.get(IMConfigManager.getInstance());
		synchronized (observers) {
			observers.removeIf(o -> o.getClass().getName().startsWith("com.garbenor.waiqing.test.TestManager"));
		}
	}

	@Test
	public void mockTrackSwitchLetsTheTrackScreenSaveAndPlayASampleDay() {
		// the debug build still talks to this machine's server (server type 0 = waiqing.server)
		assertEquals(0, URLUtils.getServerType());
		Activity main = Screens.loginToMain("zhangsan");
		Activity me = MainShellJobsTest.tab(main, main.getString(R.string.wode));
		Activity notify = Screens.tapAndOpen(me, me.getString(R.string.setting_new_message_notify), 5000);
		Screens.texts(notify);
		StartTest.clickText(notify, "模拟轨迹(正式包不会有)");
		assertTrue(IMConfigManager.getInstance().isNotify("mock_locus", false));
		notify.finish();

		// the track screen now carries the save label; its day still comes from the server
		MainShellJobsTest.tab(main, main.getString(R.string.home_common_my_workbench));
		Activity locus = Screens.tapAndOpen(main, "我的轨迹", 20000);
		assertEquals(LocusActivity.class, locus.getClass());
		Screens.waitUntil("the day's track", 20000, () -> Screens.texts(locus).toString().contains("总里程"));
		View label = StartTest.find(locus.getWindow().getDecorView(), "存到模拟轨迹");
		assertNotNull(Screens.texts(locus).toString(), label);

		// a tap keeps the day shown as a mock track; a long press lists the kept ones after the two built-in ones
		label.performClick();
		label.performLongClick();
		Screens.waitUntil("the track choice", 10000, () -> Screens.latestDialog() != null
				&& StartTest.find(Screens.latestDialog().getWindow().getDecorView(), "假1") != null);
		View choice = Screens.latestDialog().getWindow().getDecorView();
		Screens.layout(choice, 720, 2560);
		View row = StartTest.find(choice, "假1");
		assertTrue(Screens.texts(choice).toString(), Screens.texts(choice).toString().contains("张三-"));
		// "假1" answers the track request with the sample day in place of the server
		ListView list = (ListView) row.getParent().getParent();
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, list.getItemIdAtPosition(at));
		Screens.waitUntil("the choice shown", 10000, () -> StartTest.find(locus.getWindow().getDecorView(), "存到模拟轨迹\n假1") != null);
		// the list button (the title's last right button) lists the day's places: the sample's 成都
		android.view.ViewGroup right = (android.view.ViewGroup) locus.findViewById(R.id.viewRightBtn);
		right.getChildAt(right.getChildCount() - 1).performClick();
		Screens.waitUntil("the sample day", 10000, () -> Screens.texts(locus).toString().contains("成都"));
	}
}
