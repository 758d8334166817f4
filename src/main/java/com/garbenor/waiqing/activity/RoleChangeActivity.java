/*
 * Dialog telling the user that their role has changed. Pressing any button logs out, restarts the
 * login screen class from WQApplication with CLEAR_TOP, and then hands the click to
 * DialogActivity. launch() fills the message and button text and starts the dialog in a new task.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

public class RoleChangeActivity extends DialogActivity{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Logging out comes first, so the login screen starts after the session has ended.
		XApplication.logout();
		Class<?> cls = WQApplication.getLoginClass();
		// If no login class is set, only the logout and the base handling happen.
		if(cls != null){
			try {
				Intent intent = new Intent(this,cls);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onClick(dialog, which);
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context,RoleChangeActivity.class);
		// NEW_TASK is required when the given context is not an Activity, such as a service or the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("content", context.getString(R.string.rolechange_dialog_msg));
		intent.putExtra("yes", context.getString(R.string.ok));
		
		context.startActivity(intent);
	}
}
