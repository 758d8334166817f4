/*
 * A dialog with a title, a message and up to two buttons, inflated from its own layout and not
 * closed by touches outside it. The setters fill the texts and wire each button to a
 * DialogInterface.OnClickListener with BUTTON_POSITIVE or BUTTON_NEGATIVE. On show(), empty pieces
 * are hidden and a lone button is stretched across the row, so all texts must be set before
 * show().
 */
package com.garbenor.core.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.library.R;

public class UpdateInfoDialog extends Dialog{

	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	
	/**
	 * The layout is loaded in the constructor so the four views exist before any setter runs.
	 */
	public UpdateInfoDialog(Context context) {
		super(context, R.style.update_dialog);
		
		setContentView(R.layout.xlibrary_update_dialog);
		
		mTextViewTitle = (TextView)findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView)findViewById(R.id.tvMessage);
		mBtnPositive = (TextView)findViewById(R.id.btnOK);
		mBtnNegative = (TextView)findViewById(R.id.btnCancel);
		
		setCanceledOnTouchOutside(false);
	}

	public UpdateInfoDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	public UpdateInfoDialog setMessage(int resid){
		mTextViewMessage.setText(resid);
		return this;
	}
	
	public UpdateInfoDialog setPositiveButton(String text,
			final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		// A click does not dismiss the dialog; the listener must do that. With a null listener the
		// button does nothing.
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(UpdateInfoDialog.this,Dialog.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}

	public UpdateInfoDialog setNegativeButton(String text,
			final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(UpdateInfoDialog.this,Dialog.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	@Override
	public void setTitle(CharSequence title){
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// An empty negative text hides that button; weight 0 with MATCH_PARENT gives the positive
		// button the whole row. If both texts are empty, only the negative one is hidden.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
		}else if(TextUtils.isEmpty(mBtnPositive.getText())){
			mBtnPositive.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
		}
		// Without a title the title view is hidden; with one, the message is set to 16sp.
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		super.show();
	}
}
