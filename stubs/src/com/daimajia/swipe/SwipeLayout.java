// Stand-in for the SwipeLayout library (the published AAR needs its own R): the last child is the
// surface, the others lie under its right edge, hidden while the surface rests closed over them (so
// they neither show nor take a touch). Dragging the surface left (when
// swiping is enabled) past half of the widest under view opens it; a tap on an open surface closes it,
// on a closed one it is the enclosing list's item click.
package com.daimajia.swipe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private final int mTouchSlop;
	private boolean mSwipeEnabled = true;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX, mDownY;
	private int mDragOffset;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {
		return mSwipeEnabled;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void addSwipeListener(SwipeListener listener) {
		mSwipeListeners.add(listener);
	}

	public void close() {
		setOpen(false, true);
	}

	/** Sets the state; listeners hear of a change only when notify is set. */
	public void setOpen(boolean open, boolean notify) {
		boolean changed = open != mOpen;
		mOpen = open;
		mDragOffset = 0;
		placeSurface();
		if (changed && notify) {
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				if (open) {
					l.onOpen(this);
				} else {
					l.onClose(this);
				}
			}
		}
	}

	private View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private int underWidth() {
		int w = 0;
		for (int i = 0; i < getChildCount() - 1; i++) {
			w = Math.max(w, getChildAt(i).getMeasuredWidth());
		}
		return w;
	}

	private void placeSurface() {
		View surface = getSurfaceView();
		if (surface != null) {
			int x = mOpen ? -underWidth() : 0;
			surface.setTranslationX(Math.max(-underWidth(), Math.min(0, x + mDragOffset)));
			for (int i = 0; i < getChildCount() - 1; i++) {
				getChildAt(i).setVisibility(surface.getTranslationX() == 0 ? INVISIBLE : VISIBLE);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		for (int i = 0; i < getChildCount() - 1; i++) {
			View under = getChildAt(i);
			under.layout(w - under.getMeasuredWidth(), under.getTop(), w, under.getTop() + under.getMeasuredHeight());
		}
		placeSurface();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mDragOffset = 0;
			// A touch on the open surface belongs to this layout (it closes it).
			return mOpen && ev.getX() < getWidth() - underWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mSwipeEnabled && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mSwipeEnabled || mOpen;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && mSwipeEnabled && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				mDragOffset = (int) dx;
				placeSurface();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				View surface = getSurfaceView();
				boolean open = surface != null && -surface.getTranslationX() > underWidth() / 2f;
				setOpen(open, true);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (mOpen) {
					close();
				} else {
					performItemClick();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A tap on a closed row is the list's item click, as the row itself took the touch. */
	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}
}
