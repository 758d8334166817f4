package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

/**
 * Handles the given button only
 */
public abstract class SimpleDialogClickListener implements DialogInterface.OnClickListener{
	
	private int mWhich;
	
	public SimpleDialogClickListener(int which){
		mWhich = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == mWhich){
			onBtnClicked(dialog);
		}
	}
	
	public abstract void onBtnClicked(DialogInterface dialog);
}
