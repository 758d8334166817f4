package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing_core.R;

/**
 * Confirm before submitting
 */
public class SureSubmitDialogSubmitIntercepter extends ActivityPlugin<FillActivity> implements FillActivity.SubmitIntercepter{

	@Override
	public boolean onInterceptSubmit() {
		mActivity.showYesNoDialog(R.string.ok, R.string.cancel, mActivity.isModify() ? R.string.dialog_modify_prompt : R.string.dialog_add_prompt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					mActivity.continueSubmit(SureSubmitDialogSubmitIntercepter.this);
				}
			}
		});
		return true;
	}
}
