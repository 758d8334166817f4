/*
 * An AlertDialog-like dialog built from the xdialog layout, with a title, a message and two text
 * buttons. Setters return the dialog so calls can be chained. A button click dismisses the dialog,
 * then calls the listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. show() hides parts whose text
 * is empty, so texts must be set before show().
 */
package com.garbenor.waiqing.baseui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

/**
 * 仿AlertDialog
 * 
 */
public class XDialog extends Dialog{
	
	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	
	public XDialog(Context context) {
		// The layout is inflated and its views looked up here so the setters work right after
		// construction; touches outside the dialog do not cancel it.
		super(context,R.style.dialog);
		this.setContentView(R.layout.xdialog);
		mTextViewTitle = (TextView)findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView)findViewById(R.id.tvMessage);
		mBtnPositive = (TextView)findViewById(R.id.btnOK);
		mBtnNegative = (TextView)findViewById(R.id.btnCancel);
		setCanceledOnTouchOutside(false);
	}

	public XDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	public XDialog setMessage(int resId){
		mTextViewMessage.setText(resId);
		return this;
	}
	public XDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed even when the listener is null, so a button with no
				// listener just closes it.
				XDialog.this.dismiss();
				if(listener != null){
					listener.onClick(XDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	
	public XDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XDialog.this.dismiss();
				if(listener != null){
					listener.onClick(XDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// A button with empty text is hidden, and the other is stretched across the row with
		// weight 0 and MATCH_PARENT. Only one branch runs, so if both texts are empty only the
		// negative button is hidden.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			lp.weight = 0;
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
		}else if(TextUtils.isEmpty(mBtnPositive.getText())){
			mBtnPositive.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
			lp.weight = 0;
			lp.width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
		}
		// An empty title is hidden; when a title is shown, the message text is set to 16sp.
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		super.show();
	}
}
