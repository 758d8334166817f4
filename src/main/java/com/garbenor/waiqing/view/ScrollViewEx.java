package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener every scroll change.
 */
public class ScrollViewEx extends ScrollView{

	public static interface OnScrollListener{
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener mOnScrollListener;

	public ScrollViewEx(Context context) {
		super(context);
	}

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener){
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mOnScrollListener != null){
			mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
