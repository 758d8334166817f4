package com.garbenor.waiqing.ui;

import android.view.View;

import com.garbenor.adapter.Hideable;

/**
 * Shows and hides a view by its visibility
 */
public class ViewHideable implements Hideable{
	
	private View mView;
	
	public ViewHideable(View view){
		mView = view;
	}

	@Override
	public void setIsShow(boolean isShow) {
		mView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isShow() {
		return mView.getVisibility() == View.VISIBLE;
	}
}
