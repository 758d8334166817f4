/*
 * Lets the user reorder ListView rows by long-press drag, wrapping an adapter whose items can be
 * swapped. A long press, optionally only on a handle view, hides the row and lays a
 * half-transparent bitmap copy over the activity content. Later move events move that copy and
 * swap items one step at a time as the finger crosses row midpoints. getView keeps a map from row
 * view to position, keeps the dragged row hidden and plays slide animations for rows that were
 * shifted. Near the top or bottom edge a posted runnable keeps scrolling and swapping, and
 * add/remove animation calls go on to a registered AnimatableAdapter.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SortableAdapterWrapper extends AdapterWrapper implements OnTouchListener,AnimatableAdapter{
	
	/**
	 * swapItem exchanges two items; the wrapper also casts the adapter to BaseAdapter to call
	 * notifyDataSetChanged, so implementations must extend BaseAdapter.
	 */
	public interface Swapable extends ListAdapter{
		public void swapItem(int pos1, int pos2);
	}
	private static class AnimateInfo{
		/**
		 * Multiple of the row height the row starts from before sliding to 0: 1 starts one row
		 * lower, -1 one row higher.
		 */
		int startY;
		public AnimateInfo(int startY) {
			super();
			this.startY = startY;
		}
	}
	/**
	 * Adapter position of the dragged item, -1 when no drag is active; moved along with every run
	 * of swaps.
	 */
	private int mDragPos = -1;
	private ImageView mImageViewDrag;
	private Swapable mSwapable;
	private GestureDetector mGestureDetector;
	private float mDownX;
	private float mDownY;
	private int mDragViewStartX;
	private int mDragViewStartY;
	/**
	 * Keyed by a row view's hashCode, holding the position last bound to that view in getView;
	 * lets touch code map a visible child back to a position.
	 */
	private SparseIntArray mMapViewIdToPos = new SparseIntArray();
	/**
	 * Pending slide per position, consumed by the next getView for that position.
	 */
	private SparseArray<AnimateInfo> mMapPosToAnimateInfo = new SparseArray<AnimateInfo>();
	private ListView mListView;
	private AnimatableAdapter mAnimatableAdapter;
	/**
	 * 0 means a long press anywhere on the row starts a drag.
	 */
	private int mSortViewId;
	public SortableAdapterWrapper(Swapable adapter,ListView listView){
		super(adapter);
		mSwapable = adapter;
		mListView = listView;
		// The list's touch listener becomes this wrapper, and onTouch passes every event to the
		// gesture detector.
		mListView.setOnTouchListener(this);
		
		mGestureDetector = new GestureDetector(listView.getContext(),new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
				// The child index is the adapter position minus the first visible position.
				int position = mListView.pointToPosition((int)e.getX(), (int)e.getY());
				if(position >= 0){
					View convertView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
					if(convertView != null){
						if(mSortViewId == 0){
							startDrag(convertView);
						}else{
							View sortView = convertView.findViewById(mSortViewId);
							if(sortView != null && WUtils.isViewInMotionEvent(sortView, e)){
								startDrag(convertView);
							}
						}
					}
				}
			}
		});
	}
	
	public SortableAdapterWrapper setSortViewId(int sortViewId) {
		mSortViewId = sortViewId;
		return this;
	}

	public void playAddAnimation(int pos,BaseAdapter adapter){
		if(mAnimatableAdapter != null){
			// The outer animator gets this wrapper as the adapter, not the argument.
			mAnimatableAdapter.playAddAnimation(pos, this);
		}
	}
	@Override
	public void playRemoveAnimation(int pos, BaseAdapter adapter) {
		if(mAnimatableAdapter != null){
			mAnimatableAdapter.playRemoveAnimation(pos, this);
		}
	}
	
	@Override
	public void setAnimatableAdapter(AnimatableAdapter animatableAdapter) {
		mAnimatableAdapter = animatableAdapter;
		// Registers this wrapper as the wrapped adapter's receiver, so its requests pass through
		// here to the outer one.
		if(mWrappedAdapter instanceof AnimatableAdapter){
			((AnimatableAdapter)mWrappedAdapter).setAnimatableAdapter(this);
		}
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = super.getView(position, null, parent);
		}else{
			convertView = super.getView(position, convertView, parent);
		}
        // A recycled view is keyed again, so its entry always holds the position it was bound to
        // last.
        mMapViewIdToPos.put(convertView.hashCode(), position);
		// startDrag reads this tag back to learn the pressed row's position.
		convertView.setTag(R.id.tv, position);
		// The dragged item's row stays hidden after every rebind, wherever swaps have moved it,
		// while the floating copy stands in for it.
		if(position == mDragPos){
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}
		
		// After a drag from 2 down to 4, positions 2 and 3 hold startY 1, so on rebind they begin
		// one row height lower and slide up over 200 ms.
		AnimateInfo animateInfo = mMapPosToAnimateInfo.get(position);
		if(animateInfo != null){
			mMapPosToAnimateInfo.remove(position);
			ObjectAnimator.ofFloat(convertView, "translationY",
					convertView.getHeight() * animateInfo.startY, 0)
					.setDuration(200).start();
		}
		// Restores the transcript mode saved in startDrag on the first bind after endDrag, posted
		// so it runs after the current layout pass.
		if(mNeedRestoreTranscriptMode){
			mNeedRestoreTranscriptMode = false;
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setTranscriptMode(mSaveTranscriptMode);
				}
			});
		}
		return convertView;
	}
	
	private int mSaveTranscriptMode;
	private boolean mNeedRestoreTranscriptMode;
	private void startDrag(View v){
		mDragPos = (Integer) v.getTag(R.id.tv);
		// Zero marks the origin as unset, so the first ACTION_MOVE records it instead of moving
		// the copy.
		mDownX = 0;
		mDownY = 0;
		v.setVisibility(View.INVISIBLE);
		
		// The context must be an Activity, since the copy is added to its content frame.
		Activity a = (Activity) v.getContext();
		mImageViewDrag = new ImageView(v.getContext());
		Bitmap b = getBitmapFromView(v);
		if(b == null){
			mImageViewDrag.setBackgroundColor(Color.BLACK);
		}else{
			mImageViewDrag.setImageBitmap(b);
		}
		// Swaps call notifyDataSetChanged, so a mode other than NORMAL is replaced for the drag
		// and restored afterwards.
		mSaveTranscriptMode = mListView.getTranscriptMode();
		if(mSaveTranscriptMode != ListView.TRANSCRIPT_MODE_NORMAL){
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
		mImageViewDrag.setImageBitmap(getBitmapFromView(v));
		ViewHelper.setAlpha(mImageViewDrag, 0.5f);
		a.addContentView(mImageViewDrag, new FrameLayout.LayoutParams(v.getMeasuredWidth(),v.getMeasuredHeight()));
		
		// The copy is placed in its parent's coordinates; e.g. a list 100 px below the content
		// frame and a row top of 40 give Y 140.
		View parent = (View) mImageViewDrag.getParent();
		Rect r1 = new Rect();
		parent.getGlobalVisibleRect(r1);
		Rect r2 = new Rect();
		mListView.getGlobalVisibleRect(r2);
		
		mDragViewStartY = v.getTop() + (r2.top - r1.top);
		ViewHelper.setY(mImageViewDrag, mDragViewStartY);
		
		mDragViewStartX = r2.left - r1.left;
		ViewHelper.setX(mImageViewDrag, mDragViewStartX);
	}
	
	private void endDrag(){
		if(mImageViewDrag != null){
			// Clearing the position before invalidateViews lets the rebound row become visible
			// again.
			mDragPos = -1;
			WUtils.removeViewFromParent(mImageViewDrag);
			mListView.invalidateViews();
			mImageViewDrag = null;
			if(mSaveTranscriptMode != ListView.TRANSCRIPT_MODE_NORMAL){
				mNeedRestoreTranscriptMode = true;
			}
			if(mContinueScrollRunnable != null){
				mContinueScrollRunnable.stop();
			}
		}
	}
	
	/**
	 * Renders the view at its measured size; returns null if the bitmap cannot be allocated.
	 */
	Bitmap getBitmapFromView(View v) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			v.draw(c);
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private ContinueScrollRunnable mContinueScrollRunnable;
	/**
	 * The list's offset inside the content frame is computed on the first drag move and then
	 * cached.
	 */
	private boolean mListViewPosGetted;
	private int mListViewTop;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// The detector sees every event first, so a long press is found even when this listener
		// consumes the events.
		mGestureDetector.onTouchEvent(event);
		if(action == MotionEvent.ACTION_DOWN){
			mDownX = x;
			mDownY = y;
		}else if(action == MotionEvent.ACTION_MOVE){
			if(mDragPos >= 0){
				// first move after a drag started only records the origin
				if(mDownX == 0){
					mDownX = x;
					mDownY = y;
					return true;
				}
				// The copy follows the finger's offset from the recorded origin.
				float ty = mDragViewStartY + (y - mDownY);
				float tx = mDragViewStartX + (x - mDownX);
				ViewHelper.setX(mImageViewDrag, tx);
				ViewHelper.setY(mImageViewDrag, ty);
				int position = mListView.pointToPosition((int)x, (int)y);
				if(position != ListView.INVALID_POSITION){
					View convertView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
					if(convertView != null){
						// Maps the row under the finger to its position, or -1 if the view was
						// never bound.
						int targetPos = mMapViewIdToPos.get(convertView.hashCode(), -1);
						if(targetPos != mDragPos && targetPos >= 0){
							// Moving down, the row counts only once the finger passes its middle:
							// dragging from 2 onto row 4 above its middle gives 3, so only
							// swap(2,3) runs.
							if(targetPos > mDragPos){
								if(y < convertView.getTop() + convertView.getHeight() / 2){
									targetPos --;
								}
								if(targetPos != mDragPos){
									for(int i = mDragPos;i < targetPos;){
										mSwapable.swapItem(i, i + 1);
										mMapPosToAnimateInfo.put(i, new AnimateInfo(1));
										i++;
									}
									mDragPos = targetPos;
									((BaseAdapter)mSwapable).notifyDataSetChanged();
								}
							}else{
								// Moving up, a point below the row's middle steps the target one
								// back toward the dragged item.
								if(y > convertView.getTop() + convertView.getHeight() / 2){
									targetPos ++;
								}
								if(targetPos != mDragPos){
									for(int i = mDragPos;i > targetPos;){
										mSwapable.swapItem(i, i - 1);
										mMapPosToAnimateInfo.put(i, new AnimateInfo(-1));
										i--;
									}
									mDragPos = targetPos;
									((BaseAdapter)mSwapable).notifyDataSetChanged();
								}
							}
						}
						
						// Gives the list's top in the same content-frame coordinates as ty.
						if(!mListViewPosGetted){
							mListViewPosGetted = true;
							Rect rect = new Rect();
							Activity p = (Activity) mListView.getContext();
							p.findViewById(android.R.id.content).getGlobalVisibleRect(rect);
							int contentTop = rect.top;
							mListView.getGlobalVisibleRect(rect);
							mListViewTop = rect.top - contentTop;
						}
						
						View lastView = mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
						if(lastView != null){
							// When the copy's bottom passes the top of the last visible row, an
							// upward scroller is stopped and a downward one starts if items remain
							// below.
							if(ty + mImageViewDrag.getHeight() > lastView.getTop() + mListViewTop){
								if(mContinueScrollRunnable != null && mContinueScrollRunnable.mUp){
									mContinueScrollRunnable.stop();
								}
								if(mListView.getCount() - 1 > mListView.getLastVisiblePosition()){
									if(mContinueScrollRunnable == null){
										mContinueScrollRunnable = new ContinueScrollRunnable(false, position);
									}
								}
							}else{
								if(mContinueScrollRunnable != null && !mContinueScrollRunnable.mUp){
									mContinueScrollRunnable.stop();
								}
								View firstView = mListView.getChildAt(0);
								if(firstView != null){
									// Near the first visible row, scrolling up starts unless the
									// list is already at item 0; between the two edge zones any
									// scroller stops.
									if(ty <  firstView.getBottom() + mListViewTop){
										if(mListView.getFirstVisiblePosition() > 0){
											if(mContinueScrollRunnable == null){
												mContinueScrollRunnable = new ContinueScrollRunnable(true, position);
											}
										}
									}else{
										if(mContinueScrollRunnable != null){
											mContinueScrollRunnable.stop();
										}
									}
								}
							}
						}
					}
				}
				return true;
			}
		}else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
			if(mImageViewDrag != null){
				endDrag();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scrolls one row at a time while the drag stays near an edge. Each run waits, polling every
	 * 100 ms, until the scroll reaches mTargetPos, then swaps the dragged item up to the edge row
	 * and schedules the next step 200 ms later. It ends at the first or last item, or when stop
	 * removes the callback and clears the field.
	 */
	private class ContinueScrollRunnable implements Runnable{
		
		private int mTargetPos;
		private int mCurPos;
		private boolean mUp;
		public ContinueScrollRunnable(boolean up,int curPos){
			mUp = up;
			mCurPos = curPos;
			if(mUp){
				mListView.smoothScrollToPosition(mTargetPos = mCurPos - 1);
			}else{
				mListView.smoothScrollToPosition(mTargetPos = mCurPos + 1);
			}
			mListView.postDelayed(this, 200);
		}
		
		public void stop(){
			mListView.removeCallbacks(this);
			mContinueScrollRunnable = null;
		}

		@Override
		public void run() {
			if(mUp){
				if(mListView.getFirstVisiblePosition() <= mTargetPos){
					mCurPos = mListView.getFirstVisiblePosition();
					View convertView = mListView.getChildAt(mCurPos - mListView.getFirstVisiblePosition());
					// SparseIntArray.get without a default returns 0 for a view that has no entry.
					int targetPos = mMapViewIdToPos.get(convertView.hashCode());
					if(targetPos != mDragPos && targetPos >= 0){
						for(int i = mDragPos;i > targetPos;i--){
							mSwapable.swapItem(i, i - 1);
							mMapPosToAnimateInfo.put(i, new AnimateInfo(-1));
						}
						mDragPos = targetPos;
						((BaseAdapter)mSwapable).notifyDataSetChanged();
					}
					if(mCurPos > 0){
						mListView.smoothScrollToPosition(mTargetPos = mCurPos - 1);
						mListView.postDelayed(this, 200);
					}else{
						mContinueScrollRunnable = null;
					}
				}else{
					mListView.postDelayed(this, 100);
				}
			}else{
				if(mListView.getLastVisiblePosition() >= mTargetPos){
					mCurPos = mListView.getLastVisiblePosition();
					View convertView = mListView.getChildAt(mCurPos - mListView.getFirstVisiblePosition());
					int targetPos = mMapViewIdToPos.get(convertView.hashCode());
					if(targetPos != mDragPos && targetPos >= 0){
						// Only swaps toward a row further down are applied on the downward scroll.
						if(targetPos > mDragPos){
							for(int i = mDragPos;i < targetPos;){
								mSwapable.swapItem(i, i + 1);
								mMapPosToAnimateInfo.put(i, new AnimateInfo(1));
								i++;
							}
							mDragPos = targetPos;
							((BaseAdapter)mSwapable).notifyDataSetChanged();
						}
					}
					// Keeps stepping while items remain past the last visible one.
					if(mCurPos < mListView.getCount() - 1){
						mListView.smoothScrollToPosition(mTargetPos = mCurPos + 1);
						mListView.postDelayed(this, 200);
					}else{
						mContinueScrollRunnable = null;
					}
				}else{
					mListView.postDelayed(this, 100);
				}
			}
		}
		
	}
}
