/*
 * Week range chooser for work reports. It opens with no range selected and enables the finish
 * button only when both ends are set and fall in the same calendar year.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.os.Bundle;

import com.garbenor.waiqing.activity.choose.ChooseStartAndEndWeekActivity;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;

public class WorkReportChooseStartAndEndWeekActivity extends ChooseStartAndEndWeekActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getEndlessAdapter().setText(WUtils.getString(R.string.choose_time_tip));
		getEndlessAdapter().showBottomView();
	}

	@Override
	protected void onInitInfoItem() {
		// Does not call the parent and clears both ends, so the screen always opens without a
		// preselected range.
		if (mStartTime != 0) {
			mStartTime = 0;
		}
		if (mEndTime != 0) {
			mEndTime = 0;
		}
	}

	@Override
	protected void updateFinishView() {
		// Finish stays disabled while either end is still 0.
		if (mStartTime > 0 && mEndTime > 0 && isSameYear()) {
			WUtils.setViewEnable(mViewFinish, true);
		} else {
			WUtils.setViewEnable(mViewFinish, false);
		}
	}

	private boolean isSameYear() {
		if (mStartTime > 0 && mEndTime > 0) {
			Calendar calendar = Calendar.getInstance();
			// mStartTime and mEndTime are seconds and are scaled to milliseconds; a
			// last-week-of-year start with a first-week end spans two years, so finish stays
			// disabled.
			calendar.setTimeInMillis(mStartTime * 1000);
			int startYear = calendar.get(Calendar.YEAR);
			calendar.setTimeInMillis(mEndTime * 1000);
			int endYear = calendar.get(Calendar.YEAR);
			return startYear == endYear;
		}
		return false;
	}

}
