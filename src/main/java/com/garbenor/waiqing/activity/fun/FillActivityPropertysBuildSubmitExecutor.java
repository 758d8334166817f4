/*
 * Handles a fill screen's submit by packing its offline HTTP values into a Propertys, returning it
 * as the "result" extra with RESULT_OK, and finishing the activity.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.waiqing.Propertys;

import java.util.HashMap;

public class FillActivityPropertysBuildSubmitExecutor implements FillActivity.SubmitExecutor{

	@Override
	public boolean onExecuteSubmit(FillActivity activity) {
		activity.setSubmitSaveMode(true);
		HashMap<String, String> map = activity.buildOfflineHttpValues();
		
		Intent intent = new Intent();
		Propertys p = new Propertys(map);
		
		intent.putExtra("result", p);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		
		return true;
	}

}
