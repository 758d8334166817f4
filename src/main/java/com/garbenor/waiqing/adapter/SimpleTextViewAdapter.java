package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

/**
 * A single row of text that can be hidden
 */
public class SimpleTextViewAdapter extends HideableAdapter{
	
	private TextView mTextView;
	
	public SimpleTextViewAdapter(Context context){
		mTextView = new TextView(context);
	}
	
	public TextView getTextView(){
		return mTextView;
	}
	
	public SimpleTextViewAdapter setText(CharSequence text){
		mTextView.setText(text);
		return this;
	}
	
	/**
	 * in dp
	 */
	public SimpleTextViewAdapter setPadding(int left,int top,int right,int bottom){
		Context c = mTextView.getContext();
		mTextView.setPadding(SystemUtils.dipToPixel(c, left), SystemUtils.dipToPixel(c, top),
				SystemUtils.dipToPixel(c, right), SystemUtils.dipToPixel(c, bottom));
		return this;
	}
	
	public SimpleTextViewAdapter setColorResId(int colorResId){
		SystemUtils.setTextColorResId(mTextView, colorResId);
		return this;
	}
	
	/**
	 * in sp
	 */
	public SimpleTextViewAdapter setTextSize(float size){
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mTextView;
	}
}
