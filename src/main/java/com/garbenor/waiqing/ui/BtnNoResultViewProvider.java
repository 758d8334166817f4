/*
 * Supplies an empty-result view whose text view can show an icon above its text and respond to
 * clicks. showBtn may be called before or after the view is built, and the stored flag takes
 * effect once the text view exists.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.waiqing_core.R;

public class BtnNoResultViewProvider extends ContentStatusViewProvider.SimpleNoResultViewProvider{

	private View.OnClickListener	mOnClickListener;
	private int						mIconId;
	private TextView				mTextView;
	private boolean					mShowBtn = true;
	
	public BtnNoResultViewProvider(int iconId,View.OnClickListener l){
		mIconId = iconId;
		mOnClickListener = l;
	}
	
	@Override
	public View createNoResultView(Context context) {
		View v = super.createNoResultView(context);
		// Kept so later showBtn calls can change this same view; a second createNoResultView call
		// replaces it.
		mTextView = (TextView)v.findViewById(R.id.tv);
		if(mShowBtn){
			setShowStatus();
		}
		return v;
	}
	
	public void showBtn(boolean showBtn){
		mShowBtn = showBtn;
		if(mTextView != null){
			if(mShowBtn){
				setShowStatus();
			}else{
				setHideStatus();
			}
		}
	}
	
	private void setShowStatus(){
		// The icon goes in the top slot only; zeros leave the other slots empty.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, mIconId, 0, 0);
		mTextView.setOnClickListener(mOnClickListener);
	}
	
	private void setHideStatus(){
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mTextView.setOnClickListener(null);
	}
}
