/*
 * Adds a header view that stretches when the user drags a pull-to-refresh list down from its top,
 * and springs back when the finger lifts. The plugin must attach before the PullToRefreshPlugin is
 * inited. Attaching installs it as the UI interceptor, builds the header and hands it to a parent
 * provider; the default provider puts the header at the head of the list adapter. The inited
 * callback then supplies the list, scroller and height limits that touch handling relies on.
 * Height changes go to the height view's layout params and to registered ParallaxHeightListener
 * objects, and a refresh starts once the activity is post-created.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.garbenor.adapter.Hideable;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.HeadViewAdapterWrapper;
import com.garbenor.waiqing.ui.HideableListener;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ParallaxPullDownActivityPlugin extends ActivityPlugin<BaseActivity> 
						implements PullToRefreshPlugin.PullToRefreshUIIntercepter,PullToRefreshPlugin.PullToRefreshInitedPlugin,
									PullToRefreshPlugin.PullToRefreshCompletePlugin,Runnable{

	/**
	 * Touch-down point and the last seen y, used to tell a downward drag from other moves and to
	 * size each step of the stretch.
	 */
	private float mTouchDownX,mTouchDownY;
	private float mTouchLastY;
	private float	mTouchSlot;
	
	/**
	 * Armed on a down while the list shows its first row; mIsStartPullDown is set once the drag
	 * proves vertical and downward, and from then on each move changes the height.
	 */
	private boolean mCanHandlePullDown;
	private boolean mIsStartPullDown;
	private View	mChangeHeightView;
	private View	mParallaxView;
	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private ParallaxUIProvider	mUIProvider;
	private Scroller 	mScroller;
	private ListView	mListView;
	private ParallaxViewParentProvider 		mParallaxViewParentProvider;
	private List<ParallaxHeightListener>	mHeightListeners;
	
	/**
	 * Show state asked for before a parent provider exists; onAttachActivity passes it on.
	 */
	private boolean				mInitShow = true;
	
	private boolean mPullToRefreshEnable = true;
	
	/**
	 * Height range of the stretch: the start height defaults to the screen width (plus the status
	 * bar when it is translucent), and the max is the start plus 60 dip, set on init.
	 */
	private int mPullDownMaxHeight;
	private int mPullDownStartHeight;
	
	private boolean mCheckTouchInParallaxView;
	
	public ParallaxPullDownActivityPlugin(PullToRefreshPlugin<?> plugin,ParallaxUIProvider uiProvider) {
		mPullToRefreshPlugin = plugin;
		mUIProvider = uiProvider;
	}
	
	public ParallaxPullDownActivityPlugin setIsPullToRefreshEnable(boolean enable){
		mPullToRefreshEnable = enable;
		return this;
	}
	
	public ParallaxPullDownActivityPlugin setCheckTouchInParallaxView(boolean check) {
		mCheckTouchInParallaxView = check;
		return this;
	}
	
	public ParallaxPullDownActivityPlugin setPullDownStartHeight(int height) {
		mPullDownStartHeight = height;
		return this;
	}
	
	public ParallaxPullDownActivityPlugin setParallaxViewParentProvider(ParallaxViewParentProvider provider) {
		mParallaxViewParentProvider = provider;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mPullToRefreshPlugin.setPullToRefreshUIIntercepter(this, mPullToRefreshEnable);
		
		// Zero means unset, so the header defaults to a square as wide as the screen.
		if(mPullDownStartHeight == 0) {
			mPullDownStartHeight = XApplication.getScreenWidth();
		}
		mParallaxView = mUIProvider.onCreateView();
		mChangeHeightView = mUIProvider.getChangeHeightView();
		// Walks up to the outermost parent activity, since that is where status bar translucency
		// is checked; when the bar is translucent, the header also covers it.
		Activity parent = mActivity.getParent();
		Activity root = mActivity;
		while(parent != null) {
			root = parent;
			parent = parent.getParent();
		}
		if(SystemUtils.isStatusBarTranslucent(root)) {
			mPullDownStartHeight += SystemUtils.getStatusBarHeight();
		}
		if(mChangeHeightView != null) {
			// When the height view is the whole header, it is wrapped in a FrameLayout; the
			// FrameLayout becomes the header given to the provider, and the child inside it
			// carries the changing height.
			if(mChangeHeightView == mParallaxView) {
				FrameLayout fl = new FrameLayout(mActivity);
				fl.addView(mParallaxView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPullDownStartHeight));
				mParallaxView = fl;
			}else {
				WUtils.setViewLayoutParamsHeight(mChangeHeightView, mPullDownStartHeight);
			}
		}
		if(mParallaxViewParentProvider == null) {
			mParallaxViewParentProvider = new AdapterWrapperParallaxViewParentProvider();
		}
		mParallaxViewParentProvider.onAddView(this, mActivity, mParallaxView);
		if(!mInitShow) {
			mParallaxViewParentProvider.setIsShow(false);
		}
		
		// onPullToRefreshPluginInited sets the list, scroller and max height, so attaching after
		// the pull-to-refresh plugin is already inited fails at once with this exception.
		if(mPullToRefreshPlugin.isInited()) {
			throw new IllegalArgumentException("请在PullToRefreshPlugin注册之前注册该插件(例如PullToRefreshActivity.onInitPullToRefreshPlugin)");
		}
	}
	
	public PullToRefreshPlugin<?> getPullToRefreshPlugin() {
		return mPullToRefreshPlugin;
	}
	
	public ParallaxPullDownActivityPlugin addParallaxHeightListener(ParallaxHeightListener l) {
		if(mHeightListeners == null) {
			mHeightListeners = new ArrayList<ParallaxPullDownActivityPlugin.ParallaxHeightListener>();
		}
		mHeightListeners.add(l);
		return this;
	}
	
	/**
	 * Before attach, stores the state for onAttachActivity; after attach, passes it to the
	 * provider. In both cases, once an activity is set, each HideableListener plugin is told, with
	 * the provider as the hideable.
	 */
	public void setShow(boolean show) {
		if(mParallaxViewParentProvider == null) {
			mInitShow = show;
		}else {
			mParallaxViewParentProvider.setIsShow(show);
		}
		if(mActivity == null) {
			return;
		}
		for(HideableListener l : mActivity.getPlugins(HideableListener.class)) {
			l.onHideableChanged(mParallaxViewParentProvider, show);
		}
	}
	
	@Override
	public boolean onInterceptPullToRefreshUI() {
		if(mPullToRefreshEnable) {
			mActivity.showXProgressDialog();
		}
		return true;
	}

	@Override
	public void onPullToRefreshCompleted(PullToRefreshPlugin<?> plugin) {
		mActivity.dismissXProgressDialog();
	}

	@Override
	public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin) {
		mListView = plugin.getListView();
		mScroller = new Scroller(mActivity);
		mTouchSlot = ViewConfiguration.get(mActivity).getScaledTouchSlop();
		// Allows 60 dip of stretch past the start height.
		mPullDownMaxHeight = mPullDownStartHeight+WUtils.dipToPixel(60);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mPullToRefreshPlugin.startRefresh();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a view whose height can change there is nothing to stretch.
		if(mChangeHeightView == null) {
			return false;
		}
		final int action = ev.getAction();
        final float y = ev.getY();
        
        switch(action){
        case MotionEvent.ACTION_DOWN:
        	// With the check on, a touch that starts outside the header passes straight through
        	// and doesn't arm a pull.
        	if(mCheckTouchInParallaxView) {
        		if(!WUtils.isViewInMotionEvent(mParallaxView, ev)) {
        			return super.dispatchTouchEvent(ev);
        		}
        	}
        	// Stops a spring-back in progress, both the scroller and its queued run() step, so the
        	// finger takes over from the current height.
        	mScroller.forceFinished(false);  
            mListView.removeCallbacks(this);
            // Arms only when the list's first row is visible, so the header is at the top.
            if(mListView.getFirstVisiblePosition() == 0 && !mCanHandlePullDown){
                mCanHandlePullDown = true;
                mTouchDownY = mTouchLastY = ev.getY();
                mTouchDownX = ev.getX();
            }
        	break;
        case MotionEvent.ACTION_MOVE:
        	if(mIsStartPullDown) {
        		// Halving damps the stretch: a 40 px finger move changes the height by 20 px.
        		// Growth stops once the height reaches the max and shrinking stops at the start
        		// height, though one step can pass either limit by up to its own size.
        		float addy = (y - mTouchLastY)/2;
        		mTouchLastY = y;  
                
                final int topMargin = getCurrentPullDownHeight();  
                int newTopMargin = (int)(topMargin + addy);  
                
                if(addy > 0){
                    if(topMargin < mPullDownMaxHeight){  
                        setPullDownHeight(newTopMargin);  
                    }  
                }else if(addy < 0){
                    if(topMargin > mPullDownStartHeight){  
                        setPullDownHeight(newTopMargin);  
                    }
                }
                // Consumed, so the list doesn't scroll while the header stretches.
                return true;
        	}else if(mCanHandlePullDown) {
        		float addy = y - mTouchDownY;
                float addx = ev.getX() - mTouchDownX;
                mTouchLastY = y;  
                
                final float absAddy = Math.abs(addy);
                final float absAddx = Math.abs(addx);
                // Decides once the move leaves the touch slop: a mostly vertical downward move
                // starts the pull; an upward or mostly horizontal move disarms until the next
                // down.
                if(absAddy > mTouchSlot || absAddx > mTouchSlot) {
                	if(absAddy > absAddx) {
                		if(addy > 0) {
                			mIsStartPullDown = true;
                			return true;
                		}else {
                			mCanHandlePullDown = false;
                		}
                	}else {
                		mCanHandlePullDown = false;
                	}
                }
        	}
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
    		// Ending a pull restores the start height, animated on up and at once on cancel or
    		// outside.
    		mCanHandlePullDown = false;
        	if(mIsStartPullDown) {
        		mIsStartPullDown = false;
        		if(action == MotionEvent.ACTION_UP) {
        			smoothSetPullDownHeight(mPullDownStartHeight);
        			// The up is delivered as a cancel so the list doesn't take the end of a pull
        			// as a tap on a row.
        			ev.setAction(MotionEvent.ACTION_CANCEL);
        		}else {
        			setPullDownHeight(mPullDownStartHeight);
        		}
        	}
        	break;
        }
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The Scroller's x value carries the height: going from 700 to 600 starts at 700 with dx -100,
	 * and run() applies each step.
	 */
	protected void smoothSetPullDownHeight(int height) {
		int h = getCurrentPullDownHeight();
		mScroller.startScroll(getCurrentPullDownHeight(), 0, height-h, 0);
		mListView.post(this);
	}
	
	protected void setPullDownHeight(int height) {
		WUtils.setViewLayoutParamsHeight(mChangeHeightView, height);
		if(mHeightListeners != null) {
			for(ParallaxHeightListener l : mHeightListeners) {
				// Listeners get the parallax view's new height right away: its last laid-out
				// height plus the change, since the new layout params only show up after the
				// next layout pass.
				l.onParallaxHeightChanged(mParallaxView.getHeight() + height - mChangeHeightView.getHeight());
			}
		}
	}

	@Override
	public void run() {
		if(mScroller.computeScrollOffset()) {
			setPullDownHeight(mScroller.getCurrX());
			mListView.post(this);
		}
	}
	
	/**
	 * Measured height, so it trails a new layout param until the next measure pass.
	 */
	protected int getCurrentPullDownHeight() {
		return mChangeHeightView.getMeasuredHeight();
	}
	
	public interface ParallaxUIProvider{
		public View onCreateView();
		public View getChangeHeightView();
	}
	
	public interface ParallaxHeightListener{
		public void onParallaxHeightChanged(int height);
	}
	
	public interface ParallaxViewParentProvider extends Hideable{
		public void onAddView(ParallaxPullDownActivityPlugin plugin,BaseActivity activity,View parallaxView);
	}
	
	/**
	 * Default provider: it registers itself as a plugin so the list adapter is wrapped with the
	 * header as its top view; the show state waits in mInitShow until the wrapper exists.
	 */
	private static class AdapterWrapperParallaxViewParentProvider 
							implements ParallaxViewParentProvider,PullToRefreshPlugin.AdapterCreatorPlugin{

		private View				mParallaxView;
		private ParallaxAdapterWrapper mParallaxAdapter;
		
		private boolean				mInitShow = true;
		
		@Override
		public void onAddView(ParallaxPullDownActivityPlugin plugin,BaseActivity activity,View parallaxView) {
			mParallaxView = parallaxView;
			activity.registerPlugin(this);
		}
		
		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,ListAdapter adapter) {
			mParallaxAdapter = new ParallaxAdapterWrapper(adapter);
			return mParallaxAdapter;
		}

		@Override
		public void setIsShow(boolean show) {
			if(mParallaxAdapter == null) {
				mInitShow = show;
			}else {
				mParallaxAdapter.setIsShow(show);
			}
		}

		@Override
		public boolean isShow() {
			return mParallaxAdapter == null?mInitShow:mParallaxAdapter.isShow();
		}
		
		private class ParallaxAdapterWrapper extends HeadViewAdapterWrapper{

			public ParallaxAdapterWrapper(ListAdapter adapter) {
				super(adapter);
				// isShow and setIsShow here are the wrapper's own, while mInitShow is the outer
				// field holding the state asked for before the wrapper existed.
				if(isShow() != mInitShow) {
					setIsShow(mInitShow);
				}
			}

			@Override
			public View getTopView(View convertView, ViewGroup parent) {
				return mParallaxView;
			}
			
		}
	}
}
