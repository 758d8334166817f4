package com.garbenor.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * Puts the fail and no-result views over the activity's content, made when first shown.
 */
public class SimpleContentStatusViewProvider extends ContentStatusViewProvider {

	protected final Activity mActivity;
	private final Context mContext;
	protected View mViewFail;
	protected View mViewNoResult;

	public SimpleContentStatusViewProvider(Activity activity) {
		this(activity, activity);
	}

	/** For subclasses that put the views elsewhere (see addContentView): context makes the views. */
	protected SimpleContentStatusViewProvider(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
		setFailText(context.getString(R.string.toast_disconnect));
	}

	@Override
	public void addContentView(View view, FrameLayout.LayoutParams params) {
		if (mActivity instanceof BaseActivity
				&& ((BaseActivity) mActivity).getBaseScreen() instanceof ActivityScreen) {
			((ActivityScreen) ((BaseActivity) mActivity).getBaseScreen()).addContentStatusView(view, params);
		} else {
			mActivity.addContentView(view, params);
		}
	}

	private FrameLayout.LayoutParams createParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void showFailView() {
		hideNoResultView();
		if (mViewFail == null) {
			mViewFail = SystemUtils.inflate(mContext, R.layout.xlibrary_view_fail);
			addContentView(mViewFail, createParams());
		}
		setText(mViewFail, R.id.tvFail, getFailText());
		mViewFail.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFailView() {
		if (mViewFail != null) {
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
		if (mViewNoResult == null) {
			mViewNoResult = getNoResultViewProvider().createNoResultView(mContext);
			addContentView(mViewNoResult, createParams());
		}
		setText(mViewNoResult, R.id.tv, getNoResultText());
		mViewNoResult.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNoResultView() {
		if (mViewNoResult != null) {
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
		if (mViewFail != null) {
			setText(mViewFail, R.id.tvFail, text);
		}
	}

	@Override
	public void setNoResultText(CharSequence text) {
		super.setNoResultText(text);
		if (mViewNoResult != null) {
			setText(mViewNoResult, R.id.tv, text);
		}
	}

	private static void setText(View parent, int id, CharSequence text) {
		View v = parent.findViewById(id);
		if (v instanceof TextView && text != null) {
			((TextView) v).setText(text);
		}
	}
}
