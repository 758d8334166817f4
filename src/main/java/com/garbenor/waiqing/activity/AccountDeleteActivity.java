/*
 * Dialog shown after an account is removed. It logs out as soon as it is created, and confirming
 * opens the login screen. launch adds NEW_TASK, so a non-activity context can start it.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

public class AccountDeleteActivity extends DialogActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WQApplication.logout();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SystemUtils.launchActivity(this, WQApplication.getLoginClass());
		super.onClick(dialog, which);
	}

	public static void launch(Context context) {
		Intent it = new Intent(context, AccountDeleteActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("content", context.getString(R.string.account_delete_dialog_msg));
		it.putExtra("yes", context.getString(R.string.ok));
		
		context.startActivity(it);
	}
}
