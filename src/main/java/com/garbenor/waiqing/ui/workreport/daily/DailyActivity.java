/*
 * Daily-report screen that binds the generic work-report activity to the Daily item type.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.content.Intent;

import com.garbenor.waiqing.ui.workreport.WorkReportActivity;

public class DailyActivity extends WorkReportActivity<Daily>{
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
	}
}
