/*
 * Shows a load-failure view and a no-result view as two stacked children of the empty view that an
 * EmptyViewAdapterWrapper displays in place of list content. setNoResultViewProvider must run
 * before that empty view is created, because it installs the creator that builds the FrameLayout
 * and keeps references to both children. Each show or hide call records which status is visible,
 * pushes the matching text through the wrapper's setEmptyText, and toggles the two children. The
 * mIsSettingFailText flag tells the creator's setEmptyText which child's TextView receives the
 * text.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing_core.R;

public class AdapterWrapperContentStatusViewProvider extends ContentStatusViewProvider{
	
	private EmptyViewAdapterWrapper mAdapterWrapper;
	private View mViewFail,mViewNoResult;
	private boolean mFailVisible;
	private boolean mNoResultVisible;
	/**
	 * Set just before each call to the wrapper's setEmptyText, so the creator puts the text into
	 * the fail view's tvFail when true, or into the empty view's tv when false.
	 */
	private boolean mIsSettingFailText;
	
	public AdapterWrapperContentStatusViewProvider(EmptyViewAdapterWrapper wrapper){
		mAdapterWrapper = wrapper;
	}
	
	@Override
	public void setNoResultViewProvider(
			NoResultViewProvider noResultViewProvider) {
		super.setNoResultViewProvider(noResultViewProvider);
		mAdapterWrapper.setEmptyViewCreator(new EmptyViewAdapterWrapper.EmptyViewCreator() {
			
			@Override
			public void setEmptyText(View emptyView, CharSequence text) {
				if(mIsSettingFailText){
					((TextView) AdapterWrapperContentStatusViewProvider.this.mViewFail.findViewById(R.id.tvFail))
					.setText(text);
				}else{
					TextView tv = (TextView) emptyView.findViewById(R.id.tv);
					// The no-result view comes from the provider and may have no R.id.tv, so a
					// missing TextView just leaves the text unset.
					if(tv != null){
						tv.setText(text);
					}
				}
			}
			
			@Override
			public View onCreateEmptyView(Context context) {
				FrameLayout fl = new FrameLayout(context);
				View viewFail = SystemUtils.inflate(context, R.layout.xlibrary_view_fail);
				fl.addView(viewFail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				View viewNoResult = getNoResultViewProvider().createNoResultView(context);
				fl.addView(viewNoResult, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
				// Only the fail view starts hidden, so a newly created empty view shows the
				// no-result view.
				viewFail.setVisibility(View.GONE);
				
				mViewFail = viewFail;
				mViewNoResult = viewNoResult;
				return fl;
			}
		});
	}

	@Override
	public void addContentView(View view, android.widget.FrameLayout.LayoutParams params) {
		
	}
	
	@Override
	public void showFailView() {
		mFailVisible = true;
		mIsSettingFailText = true;
		mAdapterWrapper.setEmptyText(getFailText());
		// When isAutoShowEmpty() is false the empty view is shown here; otherwise its visibility
		// is left to the wrapper.
		if(!mAdapterWrapper.isAutoShowEmpty()){
			mAdapterWrapper.showEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideFailView() {
		mFailVisible = false;
		// Both statuses share the one empty view, so it is hidden only when the no-result view is
		// not showing either.
		if(!mAdapterWrapper.isAutoShowEmpty() && !mNoResultVisible){
			mAdapterWrapper.hideEmptyView();
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isFailViewVisible() {
		return mFailVisible;
	}

	@Override
	public void setFailText(CharSequence text) {
		super.setFailText(text);
		// The text always goes to super. It reaches the screen now only while the fail view is
		// showing; otherwise showFailView reads getFailText() the next time it runs.
		if(mFailVisible){
			mIsSettingFailText = true;
			mAdapterWrapper.setEmptyText(text);
		}
	}

	@Override
	public void showNoResultView() {
		mNoResultVisible = true;
		mIsSettingFailText = false;
		mAdapterWrapper.setEmptyText(getNoResultText());
		if(!mAdapterWrapper.isAutoShowEmpty()){
			mAdapterWrapper.showEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.VISIBLE);
		}
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideNoResultView() {
		mNoResultVisible = false;
		if(!mAdapterWrapper.isAutoShowEmpty() && !mFailVisible){
			mAdapterWrapper.hideEmptyView();
		}
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mNoResultVisible;
	}

	@Override
	public void setNoResultText(CharSequence text) {
		super.setNoResultText(text);
		if(mNoResultVisible){
			mIsSettingFailText = false;
			mAdapterWrapper.setEmptyText(text);
		}
	}
}
