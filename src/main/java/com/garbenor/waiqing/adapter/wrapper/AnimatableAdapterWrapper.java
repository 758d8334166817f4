package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

import java.util.HashSet;

/**
 * Items that newly appear fade in
 */
public class AnimatableAdapterWrapper extends AdapterWrapper{
	
	private HashSet<Object> mShownItems = new HashSet<Object>();

	public AnimatableAdapterWrapper(ListAdapter adapter) {
		super(adapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		Object item = getItem(position);
		if(item != null && mShownItems.add(item)){
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(300);
			v.startAnimation(anim);
		}
		return v;
	}
}
