package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * 各项之间加灰色间隔
 */
public class GraySeperatorAdapterWrapper extends AdapterWrapper{
	
	private boolean mHandleContentView = true;
	private boolean mTopGray;

	public GraySeperatorAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	/**
	 * 是否把内容View的背景设为白色
	 */
	public GraySeperatorAdapterWrapper setHandleContentView(boolean handle){
		mHandleContentView = handle;
		return this;
	}
	
	/**
	 * 第一项上方是否也有间隔
	 */
	public GraySeperatorAdapterWrapper setTopGray(boolean topGray){
		mTopGray = topGray;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		View child;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			View gray = new View(parent.getContext());
			gray.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
			ll.addView(gray, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
			child = super.getView(position, null, ll);
			ll.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			ll = (LinearLayout) convertView;
			View old = ll.getChildAt(1);
			child = super.getView(position, old, ll);
			if(child != old){
				ll.removeViewAt(1);
				ll.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		if(mHandleContentView){
			child.setBackgroundColor(0xffffffff);
		}
		ll.getChildAt(0).setVisibility(position > 0 || mTopGray ? View.VISIBLE : View.GONE);
		return ll;
	}
}
