package com.garbenor.waiqing.approvals;

import android.app.Activity;
import android.app.Dialog;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.ui.daka.CheckInRecordUserMonthRecordActivity;
import com.garbenor.waiqing.ui.daka.DakaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** §7 attendance: clock in at the company's site, then the user's own records. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

	@Test
	public void clockInThenSeeItInMyMonthRecords() {
		System.setProperty("waiqing.location", "31.2305,121.4738,10,公司楼下");
		Activity main = Ui.login("lisi");
		DakaActivity daka = Ui.tapAndOpen(main, "打卡");
		Ui.waitUntil("the address", () -> Ui.texts(daka).contains("公司楼下"));
		daka.findViewById(R.id.btnWork).performClick();
		Dialog d = Ui.dialog();
		Ui.waitUntil("ok enabled", () -> d.findViewById(R.id.btnOK).isEnabled());
		d.findViewById(R.id.btnOK).performClick();
		// the screen shows the clock-in's time (hh:mm) under the button, and today's row of my month has it
		String[] at = new String[1];
		Ui.waitUntil("clocked in", () -> (at[0] = Ui.texts(daka).stream().filter(t -> t.matches("\\d\\d:\\d\\d .*")).findFirst().orElse(null)) != null);
		daka.findViewById(R.id.tvRecord).performClick();
		CheckInRecordUserMonthRecordActivity rec = Ui.openNext("my month");
		Ui.waitUntil("today's clock-in", () -> Ui.texts(rec).stream().anyMatch(t -> t.startsWith(at[0].substring(0, 5))));
	}
}
