package com.garbenor.common;

import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.core.SimpleContentStatusViewProvider;

/**
 * Puts the fail and no-result views into a frame layout, made when first shown.
 */
public class SimpleFrameLayoutContentStatusViewProvider extends SimpleContentStatusViewProvider{

	private final FrameLayout mFrameLayout;
	
	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout frameLayout){
		super(null, frameLayout.getContext());
		mFrameLayout = frameLayout;
	}
	
	@Override
	public void addContentView(View view, FrameLayout.LayoutParams params) {
		mFrameLayout.addView(view, params);
	}
}
