// Stand-in for the TableFixHeaders library (not on Maven Central): a table whose header row (row -1)
// stays on top and header column (column -1) stays at the left while the body scrolls both ways
// under them. Cell sizes come from the adapter's getWidth/getHeight; a data change rebuilds the cells.
package com.inqbarna.tablefixheaders;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends ViewGroup {
	private TableAdapter mAdapter;
	/** Row and column of each child, in child order. */
	private final List<int[]> mCellPositions = new ArrayList<int[]>();
	private int mScrollX, mScrollY;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TableAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(TableAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScrollX = mScrollY = 0;
		rebuild();
	}

	/** Scrolls the body; the headers follow it along their own axis. */
	@Override
	public void scrollTo(int x, int y) {
		mScrollX = Math.max(0, Math.min(x, totalWidth() - getWidth()));
		mScrollY = Math.max(0, Math.min(y, totalHeight() - getHeight()));
		requestLayout();
	}

	/** Body cells first, then the header row, the header column and the corner, so headers draw on top. */
	private void rebuild() {
		removeAllViews();
		mCellPositions.clear();
		if (mAdapter != null) {
			int rows = mAdapter.getRowCount(), cols = mAdapter.getColumnCount();
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					addCell(r, c);
				}
			}
			for (int c = 0; c < cols; c++) {
				addCell(-1, c);
			}
			for (int r = 0; r < rows; r++) {
				addCell(r, -1);
			}
			addCell(-1, -1);
		}
		requestLayout();
		invalidate();
	}

	private void addCell(int row, int column) {
		View v = mAdapter.getView(row, column, null, this);
		mCellPositions.add(new int[]{row, column});
		addView(v, new LayoutParams(mAdapter.getWidth(column), mAdapter.getHeight(row)));
	}

	private int totalWidth() {
		int w = 0;
		for (int c = -1; mAdapter != null && c < mAdapter.getColumnCount(); c++) {
			w += mAdapter.getWidth(c);
		}
		return w;
	}

	private int totalHeight() {
		int h = 0;
		for (int r = -1; mAdapter != null && r < mAdapter.getRowCount(); r++) {
			h += mAdapter.getHeight(r);
		}
		return h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(resolveSize(totalWidth(), widthMeasureSpec), resolveSize(totalHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			return;
		}
		int cols = mAdapter.getColumnCount(), rows = mAdapter.getRowCount();
		int[] xs = new int[cols + 1], ys = new int[rows + 1];
		for (int c = 0; c < cols; c++) {
			xs[c + 1] = xs[c] + mAdapter.getWidth(c - 1);
		}
		for (int row = 0; row < rows; row++) {
			ys[row + 1] = ys[row] + mAdapter.getHeight(row - 1);
		}
		mScrollX = Math.max(0, Math.min(mScrollX, totalWidth() - (r - l)));
		mScrollY = Math.max(0, Math.min(mScrollY, totalHeight() - (b - t)));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int[] pos = mCellPositions.get(i);
			int x = pos[1] == -1 ? 0 : xs[pos[1] + 1] - mScrollX;
			int y = pos[0] == -1 ? 0 : ys[pos[0] + 1] - mScrollY;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			scrollTo(mScrollX + (int) (mLastX - ev.getX()), mScrollY + (int) (mLastY - ev.getY()));
		}
		mLastX = ev.getX();
		mLastY = ev.getY();
		return true;
	}
}
