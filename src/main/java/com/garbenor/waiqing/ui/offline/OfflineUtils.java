/*
 * Static helpers that show two offline dialogs on a BaseActivity: one says a function has not been
 * downloaded, the other confirms a successful offline save.
 */
package com.garbenor.waiqing.ui.offline;

import android.content.DialogInterface;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing_core.R;

public class OfflineUtils {

	public static void showNoDownloadDialog(BaseActivity ba,String function){
		showNoDownloadDialog(ba, function, true);
	}
	
	/**
	 * A click closes the activity only when bFinish is true. The two-argument overload always
	 * passes true.
	 */
	public static void showNoDownloadDialog(final BaseActivity ba,String function,final boolean bFinish){
		ba.showYesNoDialog(R.string.ok, 0, ba.getString(R.string.offline_dialog_no_download, function), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(bFinish){
					ba.finish();
				}
			}
		});
	}
	
	public static void showSaveOfflineSuccessDialog(BaseActivity ba,DialogInterface.OnClickListener listener){
		// setCancelable(false) keeps the dialog up until a button is pressed, so the listener
		// always gets its click.
		ba.showYesNoDialog(R.string.ok, 0, R.string.offline_dialog_save_success_content, R.string.offline_dialog_save_success_title, listener)
	    .setCancelable(false);
	}
	
}
