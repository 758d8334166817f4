/*
 * Message dialog with no OK button: the close view is wired as the cancel button and dismisses the
 * dialog, and setMessage fills the message text.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class MessageDialog extends BaseDialog {

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.common_dialog_message);
	}

	@Override
	protected View onCreateBtnOK() {
		return null;
	}

	@Override
	protected View onCreateBtnCancel() {
		return findViewById(R.id.btnClose);
	}

	@Override
	protected void onBtnCancleClicked(View view) {
		super.onBtnCancleClicked(view);
		dismiss();
	}
	
	public MessageDialog setMessage(int resId){
		return setMessage(getContext().getString(resId));
	}
	
	/**
	 * The content is set in the constructor, so the message view exists as soon as the dialog is
	 * built. Returns this for chaining.
	 */
	public MessageDialog setMessage(CharSequence msg){
		TextView tv = (TextView) findViewById(R.id.tvMessage);
		tv.setText(msg);
		return this;
	}
	
	

}
