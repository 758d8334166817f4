package com.garbenor.common;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * Puts the fail and no-result views into a frame layout, made when first shown.
 */
public class SimpleFrameLayoutContentStatusViewProvider extends ContentStatusViewProvider{

	private FrameLayout mFrameLayout;
	private View mViewFail;
	private View mViewNoResult;
	
	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout frameLayout){
		mFrameLayout = frameLayout;
		setFailText(frameLayout.getContext().getString(R.string.toast_disconnect));
	}
	
	@Override
	public void addContentView(View view, FrameLayout.LayoutParams params) {
		mFrameLayout.addView(view, params);
	}
	
	private static FrameLayout.LayoutParams createParams(){
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void showFailView() {
		hideNoResultView();
		if(mViewFail == null){
			mViewFail = SystemUtils.inflate(mFrameLayout.getContext(), R.layout.xlibrary_view_fail);
			addContentView(mViewFail, createParams());
		}
		setText(mViewFail, R.id.tvFail, getFailText());
		mViewFail.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFailView() {
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isFailViewVisible() {
		return mViewFail != null && mViewFail.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showNoResultView() {
		hideFailView();
		if(mViewNoResult == null){
			mViewNoResult = getNoResultViewProvider().createNoResultView(mFrameLayout.getContext());
			addContentView(mViewNoResult, createParams());
		}
		setText(mViewNoResult, R.id.tv, getNoResultText());
		mViewNoResult.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNoResultView() {
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mViewNoResult != null && mViewNoResult.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void setFailText(CharSequence text) {
		super.setFailText(text);
		if(mViewFail != null){
			setText(mViewFail, R.id.tvFail, text);
		}
	}

	@Override
	public void setNoResultText(CharSequence text) {
		super.setNoResultText(text);
		if(mViewNoResult != null){
			setText(mViewNoResult, R.id.tv, text);
		}
	}
	
	private static void setText(View parent, int id, CharSequence text){
		View v = parent.findViewById(id);
		if(v instanceof TextView && text != null){
			((TextView)v).setText(text);
		}
	}
}
