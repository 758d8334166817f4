package com.garbenor.waiqing.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garbenor.waiqing.Screens;
import com.garbenor.waiqing.ui.locus.HistoryLocusActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracks and locations (jobs §12): from the track card of the workbench, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

	static boolean shows(Activity a, String part) {
		for (String t : Screens.texts(a)) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void myTrackCardShowsTheUsersTrackOfTheDay() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity locus = Screens.tapAndOpen(main, "轨迹我的线", 20000);
		assertEquals(LocusActivity.class, locus.getClass());
		Screens.waitUntil("the day's track", 20000, () -> shows(locus, "轨迹合计长度"));
		assertTrue(Screens.texts(locus).toString(), shows(locus, "张三("));

		// the history tab button lists the days of the month with their length, today first
		Activity history = Screens.tapAndOpen(locus, "历史轨迹", 20000);
		assertEquals(HistoryLocusActivity.class, history.getClass());
		Screens.waitUntil("the month's days", 20000, () -> shows(history, "历史轨迹(") && shows(history, "公里"));
	}

	@Test
	public void staffDistributionCardShowsOnlineAndOfflineStaff() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity tabs = Screens.tapAndOpen(main, "轨迹员工分布", 20000);
		assertEquals(SubordinateDistributeLocusTabActivity.class, tabs.getClass());
		Screens.waitUntil("the staff pages", 20000, () -> shows(tabs, "离线") && shows(tabs, "轨迹下属分布"));
	}

	@Test
	public void locateNowButtonAsksTheServerAndShowsTheLocatingBar() {
		Activity main = Screens.loginToMain("zhangsan");
		Activity locus = Screens.tapAndOpen(main, "轨迹我的线", 20000);
		Screens.waitUntil("the day's track", 20000, () -> shows(locus, "轨迹合计长度"));
		com.garbenor.waiqing.StartTest.clickText(locus, locus.getString(com.garbenor.waiqing_core.R.string.locus_ta_location));
		String bar = locus.getString(com.garbenor.waiqing_core.R.string.locus_locating_bar);
		// the reply of /loc/locus/onlinelocate has no fix: the bar stays until the user's phone answers
		Screens.waitUntil("the locating bar", 5000, () -> shows(locus, bar));
	}
}
