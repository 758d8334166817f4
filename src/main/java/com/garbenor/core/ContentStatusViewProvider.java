package com.garbenor.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * Shows a content's fail and no-result states and keeps their texts.
 */
public abstract class ContentStatusViewProvider {

	public interface NoResultViewProvider {
		public View createNoResultView(Context context);
	}

	/**
	 * The library's no-result layout; its text view has the id tv.
	 */
	public static class SimpleNoResultViewProvider implements NoResultViewProvider {
		@Override
		public View createNoResultView(Context context) {
			return SystemUtils.inflate(context, R.layout.xlibrary_view_no_search_result);
		}
	}

	private CharSequence mFailText;
	private CharSequence mNoResultText;
	private NoResultViewProvider mNoResultViewProvider = new SimpleNoResultViewProvider();

	public abstract void addContentView(View view, FrameLayout.LayoutParams params);

	public abstract void showFailView();

	public abstract void hideFailView();

	public abstract boolean isFailViewVisible();

	public abstract void showNoResultView();

	public abstract void hideNoResultView();

	public abstract boolean isNoResultViewVisible();

	public void setNoResultViewProvider(NoResultViewProvider noResultViewProvider) {
		mNoResultViewProvider = noResultViewProvider;
	}

	public NoResultViewProvider getNoResultViewProvider() {
		return mNoResultViewProvider;
	}

	public void setFailText(CharSequence text) {
		mFailText = text;
	}

	public CharSequence getFailText() {
		return mFailText;
	}

	public void setNoResultText(CharSequence text) {
		mNoResultText = text;
	}

	public CharSequence getNoResultText() {
		return mNoResultText;
	}
}
