/*
 * Weekly-typed work report screen; the result override only forwards to the parent, so
 * WorkReportActivity handles every returned result.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.content.Intent;

import com.garbenor.waiqing.ui.workreport.WorkReportActivity;

public class WeeklyActivity extends WorkReportActivity<Weekly>{
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
