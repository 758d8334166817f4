package com.garbenor.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * Wraps a list adapter and adds a bottom row that loads the next page: shown while there is more,
 * it asks the listener to load when it comes into view (or, with click loading, when tapped), and
 * shows the loading, fail and no-more states.
 */
public class XEndlessAdapter extends BaseAdapter {

	public interface OnLoadMoreListener {
		public void onStartLoadMore(XEndlessAdapter adapter);
	}

	protected final ListAdapter mWrapped;
	protected final LinearLayout mPendingView;
	protected final TextView mTextView;
	protected final ProgressBar mProgressBar;

	private OnLoadMoreListener mOnLoadMoreListener;
	private AnimatableAdapter mAnimatableAdapter;
	private boolean mHasMore;
	private boolean mIsLoading;
	private boolean mIsLoadFail;
	private boolean mClickLoadEnable;
	private boolean mUseLoadMore = true;
	private boolean mShowBottom = true;
	private boolean mShowBottomEx = true;
	private boolean mVisible = true;
	private String mText;
	private int mLoadMoreResId = R.string.bottom_load_loadmore;

	public XEndlessAdapter(Context context, ListAdapter wrapped) {
		mWrapped = wrapped;
		mPendingView = new LinearLayout(context);
		mPendingView.setGravity(Gravity.CENTER);
		int p = SystemUtils.dipToPixel(context, 10);
		mPendingView.setPadding(p, p, p, p);
		mProgressBar = new ProgressBar(context);
		int size = SystemUtils.dipToPixel(context, 20);
		mPendingView.addView(mProgressBar, new LinearLayout.LayoutParams(size, size));
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.GRAY);
		mTextView.setPadding(p, 0, 0, 0);
		mPendingView.addView(mTextView);
		mPendingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((mClickLoadEnable || mIsLoadFail) && mHasMore && !mIsLoading) {
					startLoad();
				}
			}
		});
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	public void setAnimatableAdapter(AnimatableAdapter adapter) {
		mAnimatableAdapter = adapter;
	}

	public AnimatableAdapter getAnimatableAdapter() {
		return mAnimatableAdapter;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		mIsLoadFail = false;
		updatePendingView();
		notifyDataSetChanged();
	}

	public boolean hasMore() {
		return mHasMore;
	}

	/** The page request has returned. */
	public void endLoad() {
		mIsLoading = false;
		updatePendingView();
		notifyDataSetChanged();
	}

	/** The page request failed: the row offers a retry by tapping it. */
	public void setLoadFail() {
		mIsLoading = false;
		mIsLoadFail = true;
		updatePendingView();
		notifyDataSetChanged();
	}

	public void setClickLoadEnable(boolean enable) {
		mClickLoadEnable = enable;
		updatePendingView();
	}

	public XEndlessAdapter setLoadMoreResId(int resId) {
		mLoadMoreResId = resId;
		updatePendingView();
		return this;
	}

	/** Without auto loading the next page loads when the row is tapped. */
	public XEndlessAdapter setIsAutoLoad(boolean auto) {
		setClickLoadEnable(!auto);
		return this;
	}

	/** A fixed text for the row, shown instead of the state texts. */
	public void setText(String text) {
		mText = text;
		updatePendingView();
	}

	/** Without load-more the row never shows. */
	public void setUseLoadMore(boolean use) {
		mUseLoadMore = use;
		notifyDataSetChanged();
	}

	public void showBottomView() {
		mShowBottom = true;
		notifyDataSetChanged();
	}

	public void hideBottomView() {
		mShowBottom = false;
		notifyDataSetChanged();
	}

	/** Shows the row again after hideBottomViewEx; independent of show/hideBottomView. */
	public void showBottomViewEx() {
		mShowBottomEx = true;
		notifyDataSetChanged();
	}

	public void hideBottomViewEx() {
		mShowBottomEx = false;
		notifyDataSetChanged();
	}

	/** An invisible adapter shows nothing at all. */
	public void setVisible(boolean visible) {
		mVisible = visible;
		notifyDataSetChanged();
	}

	public boolean isVisible() {
		return mVisible;
	}

	private boolean isBottomShown() {
		return mUseLoadMore && mShowBottom && mShowBottomEx && (mHasMore || mText != null);
	}

	private void startLoad() {
		mIsLoading = true;
		mIsLoadFail = false;
		updatePendingView();
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onStartLoadMore(this);
		}
	}

	private void updatePendingView() {
		boolean waitClick = (mClickLoadEnable || mIsLoadFail) && !mIsLoading;
		mProgressBar.setVisibility(mText == null && !waitClick && mHasMore ? View.VISIBLE : View.GONE);
		if (mText != null) {
			mTextView.setText(mText);
		} else if (!mHasMore) {
			mTextView.setText(R.string.bottom_load_nomore);
		} else if (mIsLoadFail) {
			mTextView.setText(R.string.bottom_load_fail);
		} else if (waitClick) {
			mTextView.setText(mLoadMoreResId);
		} else {
			mTextView.setText(R.string.bottom_load_loading);
		}
	}

	@Override
	public int getCount() {
		if (!mVisible) {
			return 0;
		}
		return mWrapped.getCount() + (isBottomShown() ? 1 : 0);
	}

	private boolean isPendingPosition(int position) {
		return position == mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingPosition(position) ? null : mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingPosition(position) ? -1 : mWrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isPendingPosition(position) ? false : mWrapped.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isPendingPosition(position)) {
			updatePendingView();
			if (mHasMore && !mIsLoading && !mIsLoadFail && !mClickLoadEnable && mText == null) {
				startLoad();
			}
			return mPendingView;
		}
		return mWrapped.getView(position, convertView, parent);
	}
}
