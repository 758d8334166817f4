/*
 * Places the parallax header in the activity's XScreenView head slot instead of the list, and
 * gives the list a blank top row sized so the list's content starts at the header's bottom.
 * Touches on that blank row are shifted and handed to the header, so the header still reacts even
 * though the list lies over it. Header height changes, whether from the pull-down plugin or from
 * the header's own layout, resize the blank row. An optional background color is painted on the
 * refresh view everywhere except over the blank row.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.adapter.wrapper.HeadViewAdapterWrapper;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.TouchMoveOrientionDetector;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ParallaxXScreenViewParentProvider implements ParallaxPullDownActivityPlugin.ParallaxViewParentProvider 
	,PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefreshInitedPlugin
	,ParallaxPullDownActivityPlugin.ParallaxHeightListener{

	private boolean				mInitShow = true;
	private View 				mParallaxView;
	private BlankAdapterWrapper mBlankAdapter;
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private Drawable			mBgDrawable;
	private Rect				mBgRectTemp = new Rect();
	/**
	 * Screen distance from the header's top to the list's top, cached once it can be measured.
	 */
	private Integer 			mListRelativeParallaxViewHeight;
	
	@Override
	public void onAddView(ParallaxPullDownActivityPlugin plugin,BaseActivity activity, View parallaxView) {
		((XScreenView) activity.findViewById(R.id.xscreen_view)).setHeadView(parallaxView,
				new XScreenView.XScreenLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPullToRefreshPlugin = plugin.getPullToRefreshPlugin();
		plugin.addParallaxHeightListener(this);
		mParallaxView = parallaxView;
		// The head grows and shrinks with what it shows (a contact added under the photos): the
		// blank header keeps its height, or the list covers the head's foot.
		parallaxView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if(b - t != ob - ot) {
					onParallaxHeightChanged(b - t);
				}
			}
		});
		// Registering as a plugin brings the onWrapAdapter and inited callbacks.
		activity.registerPlugin(this);
	}
	
	@Override
	public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin) {
		// The color from setBgColor is applied once the refresh view exists.
		if(mBgDrawable != null) {
			WUtils.setViewBackground(mPullToRefreshPlugin.getRefreshView(), mBgDrawable);
		}
	}
	
	public ParallaxXScreenViewParentProvider setBgColor(int color) {
		Paint bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(color);
		mBgDrawable = new Drawable() {
			
			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}
			
			@Override
			public void setAlpha(int alpha) {
				
			}
			
			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}
			
			@Override
			public void draw(Canvas canvas) {
				// Fills the bounds except mBgRectTemp, the area over the blank row, so the header
				// behind shows through; the pre-draw listener keeps that rect current.
				canvas.save();
				canvas.clipRect(getBounds());
				canvas.clipRect(mBgRectTemp, Region.Op.DIFFERENCE);
				canvas.drawRect(getBounds(), bgPaint);
				canvas.restore();
			}
		};
		return this;
	}
	
	@Override
	public void setIsShow(boolean show) {
		// Before the adapter is wrapped only the state is stored; the blank wrapper's constructor
		// applies it.
		if(mBlankAdapter == null) {
			mInitShow = show;
		}else {
			showParallaxView(show);
			mBlankAdapter.setIsShow(show);
		}
	}

	@Override
	public boolean isShow() {
		return mBlankAdapter == null?mInitShow:mBlankAdapter.isShow();
	}
	
	private void showParallaxView(boolean show) {
		mParallaxView.setVisibility(show?View.VISIBLE:View.GONE);
	}

	@SuppressLint("NewApi")
	@Override
	public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,ListAdapter adapter) {
		plugin.getListView().setFadingEdgeLength(0);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			plugin.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mBlankAdapter = new BlankAdapterWrapper(adapter);
		return mBlankAdapter;
	}
	
	private int getParallaxHeight() {
		int height = mParallaxView.getMeasuredHeight();
		// Not yet laid out: measures at screen width with free height to get a height for the
		// first blank row.
		if(height == 0) {
			mParallaxView.measure(View.MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = mParallaxView.getMeasuredHeight();
		}
		return height;
	}
	
	@Override
	public void onParallaxHeightChanged(int height) {
		if(mBlankAdapter != null) {
			View blankView = mBlankAdapter.mBlankView;
			if(blankView != null) {
				// Keeps the blank row's bottom on the header's bottom: a header height of 600 with
				// the list top 150 px below the header top gives 450.
				blankView.setMinimumHeight(
						height - getListRelativeParallaxViewHeight());
				
			}
		}
	}
	
	private int getListRelativeParallaxViewHeight() {
		if(mListRelativeParallaxViewHeight == null) {
			Rect rect = new Rect();
			View targetView = mPullToRefreshPlugin.getRefreshView();
			// Cached only when the refresh view is visible; until then the title height dimension
			// is returned, and measuring is tried again on the next call.
			if(targetView.getGlobalVisibleRect(rect)) {
				int listTop = rect.top;
				mParallaxView.getGlobalVisibleRect(rect);
				mListRelativeParallaxViewHeight = listTop - rect.top;
			}
		}
		if(mListRelativeParallaxViewHeight == null) {
			return XApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.title_height);
		}
		return mListRelativeParallaxViewHeight;
	}
	
	private class BlankAdapterWrapper extends HeadViewAdapterWrapper{

		private View mBlankView;
		private TouchMoveOrientionDetector mTouchMoveDetector;
		
		public BlankAdapterWrapper(ListAdapter adapter) {
			super(adapter);
			// isShow and setIsShow are the wrapper's own; the saved state also sets the header's
			// visibility.
			if(mInitShow != isShow()) {
				setIsShow(mInitShow);
				showParallaxView(mInitShow);
			}
			mTouchMoveDetector = new TouchMoveOrientionDetector(mParallaxView.getContext());
		}

		@Override
		public View getTopView(View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = new View(parent.getContext());
				convertView.setMinimumHeight(getParallaxHeight() - getListRelativeParallaxViewHeight());
				convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
						// A horizontal drag stops the list's parent from intercepting, so the
						// header can handle the sideways move.
						if(mTouchMoveDetector.onTouchEvent(event)) {
							if(mTouchMoveDetector.isDetectFinish()) {
								TouchMoveOrientionDetector.Direction dir = mTouchMoveDetector.getDetectDirection();
								if(dir != null) {
									if(dir == TouchMoveOrientionDetector.Direction.Left
										|| dir == TouchMoveOrientionDetector.Direction.Right) {//屏蔽反向的事件
										v.getParent().requestDisallowInterceptTouchEvent(true);
									}
								}
							}
						}
						// Maps the event into header coordinates, since the blank row's top sits
						// that far below the header's top, then shifts it back because the list
						// still owns the event.
						int ofsetY = getListRelativeParallaxViewHeight();
						event.offsetLocation(0, ofsetY);
						boolean handle = mParallaxView.dispatchTouchEvent(event);
						event.offsetLocation(0, -ofsetY);
						return handle;
					}
				});
				convertView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// Tracks where the blank row ends on each frame: its bottom, clamped at 0
						// when scrolled off, or 0 when the row isn't in the list (a failing
						// getPositionForView leaves pos at -1). The refresh view is redrawn only
						// when the rect changes.
						if(mBgDrawable != null) {
							int right = mPullToRefreshPlugin.getRefreshView().getWidth();
							int bottom = 0;
							int pos = -1;
							try {
								pos = mPullToRefreshPlugin.getListView().getPositionForView(mBlankView);
							}catch(Exception e) {
								e.printStackTrace();
							}
							if(pos != -1) {
								bottom = mBlankView.getBottom();
								if(bottom < 0) {
									bottom = 0;
								}
							}
							if(right != mBgRectTemp.right || bottom != mBgRectTemp.bottom){
								mBgRectTemp.set(0, 0, right, bottom);
								mPullToRefreshPlugin.getRefreshView().invalidate();
							}
						}
						return true;
					}
				});
				mBlankView = convertView;
			}
			return convertView;
		}
		
	}
	
}
