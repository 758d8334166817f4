package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Adds gray gaps between the items
 */
public class GraySeperatorAdapterWrapper extends AdapterWrapper{
	
	private boolean mHandleContentView = true;
	private boolean mTopGray;

	public GraySeperatorAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}
	
	/**
	 * Whether the item views get a white background
	 */
	public GraySeperatorAdapterWrapper setHandleContentView(boolean handle){
		mHandleContentView = handle;
		return this;
	}
	
	/**
	 * Whether there is a gap above the first item too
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
			child = detach(super.getView(position, null, ll));
			ll.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			ll = (LinearLayout) convertView;
			View old = ll.getChildAt(1);
			child = super.getView(position, old, ll);
			if(child != old){
				ll.removeViewAt(1);
				ll.addView(detach(child), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		if(mHandleContentView){
			child.setBackgroundColor(Color.WHITE);
		}
		ll.getChildAt(0).setVisibility(position > 0 || mTopGray ? View.VISIBLE : View.GONE);
		return ll;
	}
	
	/** An adapter that hands out one fixed view (a head) may give it while another gap row still holds it. */
	private static View detach(View child){
		if(child.getParent() instanceof ViewGroup){
			((ViewGroup)child.getParent()).removeView(child);
		}
		return child;
	}
}
