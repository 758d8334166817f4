package com.garbenor.adapter.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.AnimatableAdapter;

/**
 * Rows swing in from the bottom the first time they are shown, and when they are added.
 */
public class XSwingBottomInAnimationAdapter extends AdapterWrapper implements AnimatableAdapter{

	private static final int Duration = 300;
	
	private AbsListView mAbsListView;
	private int mLastAnimatedPosition = -1;
	private int mAddPosition = -1;
	
	public XSwingBottomInAnimationAdapter(ListAdapter wrappedAdapter) {
		super(wrappedAdapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if(position > mLastAnimatedPosition || position == mAddPosition){
			mLastAnimatedPosition = Math.max(mLastAnimatedPosition, position);
			mAddPosition = -1;
			int height = mAbsListView == null ? parent.getHeight() : mAbsListView.getHeight();
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(0, 0, height > 0 ? height / 2 : 0, 0));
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
		// the following rows move up into place
		mLastAnimatedPosition = Math.min(mLastAnimatedPosition, pos - 1);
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
