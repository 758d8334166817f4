/*
 * Activity plugin that handles XHttpException for one event code by showing the exception's
 * message in the activity's yes/no dialog. Returning true tells the activity the exception was
 * handled; other events or exception types return false. The dialog's click listener finishes the
 * activity when mFinishActivity is set, and mCancelable decides whether the dialog can be
 * cancelled; both default to true.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ShowXHttpExceptionDialogActivityPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnHandleXExceptionPlugin{
	
	private String mEventCode;
	private boolean mFinishActivity = true;
	private boolean mCancelable = true;
	
	public ShowXHttpExceptionDialogActivityPlugin(String eventCode){
		mEventCode = eventCode;
	}
	
	public ShowXHttpExceptionDialogActivityPlugin setFinishActivity(boolean finish){
		mFinishActivity = finish;
		return this;
	}
	
	public ShowXHttpExceptionDialogActivityPlugin setCancelable(boolean cancelable){
		mCancelable = cancelable;
		return this;
	}

	public String getEventCode() {
		return mEventCode;
	}

	@Override
	public boolean onHandleXException(Event event, XException e) {
		// Both conditions must hold: the event code matches and the exception is an
		// XHttpException.
		if(event.isEventCode(mEventCode)&&e instanceof XHttpException){
			mActivity.showYesNoDialog(WUtils.getString(R.string.ok), 
					null, 
					e.getMessage(), 
					0, 
					null, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(mFinishActivity){
								mActivity.finish();
							}
						}
					}).setCancelable(mCancelable);
			return true;
		}
		return false;
	}

}
