package com.garbenor.adapter.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.AnimatableAdapter;

/**
 * For a horizontal list: an added item grows in from nothing at its place.
 */
public class HorizontalAnimationAdapter extends AdapterWrapper implements AnimatableAdapter{

	private static final int Duration = 300;
	
	private AbsListView mAbsListView;
	private int mAddPosition = -1;
	
	public HorizontalAnimationAdapter(ListAdapter wrappedAdapter) {
		super(wrappedAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if(position == mAddPosition){
			mAddPosition = -1;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, 
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(Duration);
			view.startAnimation(set);
		}
		return view;
	}
	
	@Override
	public void playAddAnimation(int pos, BaseAdapter adapter) {
		mAddPosition = pos;
	}

	@Override
	public void playRemoveAnimation(int pos, BaseAdapter adapter) {
		mAddPosition = -1;
	}

	@Override
	public void setAnimatableAdapter(AnimatableAdapter animatableAdapter) {
		if(mWrappedAdapter instanceof AnimatableAdapter){
			((AnimatableAdapter)mWrappedAdapter).setAnimatableAdapter(animatableAdapter);
		}
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		mAbsListView = absListView;
	}
}
