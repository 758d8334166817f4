/*
 * Activity for grouped daily reports that relies entirely on the generic group view.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.content.Intent;

import com.garbenor.waiqing.ui.workreport.GroupViewActivity;

public class GroupDailyActivity extends GroupViewActivity{
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
