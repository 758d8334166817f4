package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

/**
 * Handles the OK button only
 */
public abstract class PositveButtonDialogClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			onPositiveButtonClicked(dialog);
		}
	}
	
	public abstract void onPositiveButtonClicked(DialogInterface dialog);
}
