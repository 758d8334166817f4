// Stand-in for the LinearListView library (the published AAR lacks the long-click listener and
// changeNow()): a LinearLayout that holds one child per adapter item. A data change rebuilds the
// children on the next frame; changeNow() rebuilds them at once.
package com.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {
	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private boolean mChangePosted;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			postChange();
		}

		@Override
		public void onInvalidated() {
			postChange();
		}
	};

	private final Runnable mChangeRunnable = new Runnable() {
		@Override
		public void run() {
			changeNow();
		}
	};

	public LinearListView(Context context) {
		this(context, null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		changeNow();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		changeNow();
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		changeNow();
	}

	/** True while a data change waits for the next frame. */
	public boolean isChangeOnPost() {
		return mChangePosted;
	}

	/** The adapter's view type and item each child was made for: only a child made for the same item is reused. */
	private final java.util.Map<View, java.util.List<Object>> mTypes = new java.util.WeakHashMap<>();

	/** Rebuilds the children from the adapter now, reusing the current ones (made for the same item) as convert views. */
	public void changeNow() {
		removeCallbacks(mChangeRunnable);
		mChangePosted = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			java.util.List<Object> type = java.util.Arrays.asList(mAdapter.getItemViewType(i), mAdapter.getItem(i));
			View old = i < getChildCount() && type.equals(mTypes.get(getChildAt(i))) ? getChildAt(i) : null;
			if (old == null && i < getChildCount()) {
				removeViewAt(i);
			}
			View child = mAdapter.getView(i, old, this);
			mTypes.put(child, type);
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i, generateChildLayoutParams(child));
			}
			bindClicks(child, i);
		}
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	private LayoutParams generateChildLayoutParams(View child) {
		android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			return generateDefaultLayoutParams();
		}
		return lp instanceof LayoutParams ? (LayoutParams) lp : generateLayoutParams(lp);
	}

	private void bindClicks(final View child, final int position) {
		if (mOnItemClickListener != null && mAdapter.isEnabled(position)) {
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
				}
			});
		}
		if (mOnItemLongClickListener != null && mAdapter.isEnabled(position)) {
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnItemLongClickListener.onItemLongClick(LinearListView.this, v, position, mAdapter.getItemId(position));
					return true;
				}
			});
		}
	}

	private void postChange() {
		if (!mChangePosted) {
			mChangePosted = true;
			post(mChangeRunnable);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(LinearListView parent, View view, int position, long id);
	}
}
