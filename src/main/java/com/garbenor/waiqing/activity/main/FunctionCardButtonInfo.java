package com.garbenor.waiqing.activity.main;

import android.view.View;

/**
 * A button on a function's workbench card.
 */
public class FunctionCardButtonInfo{
	
	public CharSequence mText;
	public View.OnClickListener mOnClickListener;
	
	public FunctionCardButtonInfo(CharSequence text,View.OnClickListener listener){
		mText = text;
		mOnClickListener = listener;
	}
}
