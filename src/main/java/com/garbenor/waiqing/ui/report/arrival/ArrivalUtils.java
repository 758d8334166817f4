/*
 * Static helpers for the arrival screens: two read intent extras with defaults, and one hands a
 * chosen delivery company back to the calling screen.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ArrivalUtils {
	
	public static boolean isFromReportDetail(Activity activity){
		// A missing "from" extra defaults to 1, so this is true only when the extra is 2.
		return activity.getIntent().getIntExtra("from", 1) == 2;
	}
	
	public static int getArrivalViewType(Activity activity){
		// Returns 3 when the extra is absent.
		return activity.getIntent().getIntExtra("arrival_view_type", 3);
	}

	public static void returnDistributionCompany(final BaseActivity activity, final ArrivalDistribution dc) {
		// With valid coordinates the company goes back as "result" with RESULT_OK. Otherwise a
		// dialog appears, and only its negative button opens the customer detail via function "9";
		// the other button just closes it.
		if (WUtils.isLocationEffective(dc.lat, dc.lng)) {
			Intent data = new Intent();
			data.putExtra("result", dc);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}else{
			activity.showYesNoDialog(R.string.close, R.string.clientmanage_client_look_the_customer, R.string.clientmanage_no_location, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEGATIVE){
						Bundle bundle = new Bundle();
						bundle.putString("id", dc.getId());
						bundle.putString("name", dc.getName());
						FunUtils.launchDetailActivity(activity, "9", bundle);
					}
				}
			});
		}
	}

}
