package com.garbenor.waiqing.ui.a.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK closes the screen
 */
public class FinishActivityPositiveButtonDialogClickListener extends PositveButtonDialogClickListener{
	
	private Activity mActivity;
	
	public FinishActivityPositiveButtonDialogClickListener(Activity activity){
		mActivity = activity;
	}

	@Override
	public void onPositiveButtonClicked(DialogInterface dialog) {
		mActivity.finish();
	}
}
