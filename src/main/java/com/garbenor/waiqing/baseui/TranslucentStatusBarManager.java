/*
 * Makes the status bar translucent on API 21 and later and paints a colored strip behind it,
 * keeping one manager per activity in a static map that getInstance reads. A top-level activity's
 * manager wraps its window callback: once content is set, it applies the default color and pads
 * the content view by the system insets. Child activities embedded in a parent draw on their root
 * activity's window instead, and record their choice as a ChildActivityStatusBarInfo. Lifecycle
 * callbacks, registered when the first manager is built, replay that recorded choice on resume and
 * drop the activity's map entries on destroy.
 */
package com.garbenor.waiqing.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class TranslucentStatusBarManager implements TranslucentStatusBarInterface{
	
	/**
	 * Registry read by getInstance; it is created only on first construction at API 21 or later,
	 * so below that every lookup yields the no-op interface.
	 */
	private static HashMap<Activity, TranslucentStatusBarManager> mapActivityToManager;
	/**
	 * Last status-bar choice of each child activity, replayed when that child resumes; a null
	 * color means the bar was cleared.
	 */
	private static HashMap<Activity, ChildActivityStatusBarInfo> mapChildActivityToStatusBarInfo;
	/**
	 * Used as a set of root activities under which some child recorded a choice; children under
	 * them that have no record of their own get the default color on resume.
	 */
	private static HashMap<Activity, Activity> mapNeedManageChildTopActivitys;
	
	/**
	 * Applied from onContentChanged and on resume, and only while the manager has had no explicit
	 * color or clear call.
	 */
	private static int defaultColor = 0xfffafafa;
	
	private Activity mActivity;
	private boolean mFitsSystemWindow = true;
	
	/**
	 * Set once the window reports content, so setFitsSystemWindow(false) on a top-level activity
	 * waits for the content view before applying insets.
	 */
	private boolean mContentSetted;
	/**
	 * Set by setStatusBarColor and clearStatusBar, so later default-color passes through
	 * setStatusBarColorCheck leave an explicit choice alone.
	 */
	private boolean mColorSetted;
	
	private static EmptyInterface emptyInterface = new EmptyInterface();
	
	/**
	 * Never returns null: a missing registry or an unregistered activity gets the shared no-op
	 * implementation, so callers need no API-level or registration check.
	 */
	public static TranslucentStatusBarInterface getInstance(Activity activity){
		if(mapActivityToManager == null){
			return emptyInterface;
		}
		TranslucentStatusBarInterface instance = mapActivityToManager.get(activity);
		if(instance == null){
			instance = emptyInterface;
		}
		return instance;
	}
	
	public static boolean supportTranslucentStatusBar(){
		return Build.VERSION.SDK_INT >= 21;
	}
	
	public static void setDefaultColor(int color){
		defaultColor = color;
	}
	
	public static int getDefaultColor(){
		return defaultColor;
	}
	
	/**
	 * Unlike getInstance, returns null when nothing is registered, for callers that need the
	 * concrete manager.
	 */
	private static TranslucentStatusBarManager getManager(Activity activity){
		if(mapActivityToManager == null){
			return null;
		}
		return mapActivityToManager.get(activity);
	}
	
	@SuppressLint("NewApi")
	public TranslucentStatusBarManager(Activity activity){
		
		// Below API 21 nothing is registered and mActivity stays null, so getInstance hands out
		// the no-op interface for this activity.
		if(supportTranslucentStatusBar()){
			mActivity = activity;
			if(mapActivityToManager == null){
				mapActivityToManager = new HashMap<Activity, TranslucentStatusBarManager>();
				// Registering the callbacks together with the map means the destroy callback
				// always finds the registry non-null.
				XApplication.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
			}
			mapActivityToManager.put(activity, this);
			
			// Only a root activity changes its own window flags and callback; children draw
			// through their root's window.
			if(activity.getParent() == null){
				activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				if(mFitsSystemWindow){
					// Activity implements Window.Callback, so the wrapper forwards everything to
					// it and only adds work after onContentChanged.
					activity.getWindow().setCallback(new WindowCallbackWrapper(activity){
						@Override
						public void onContentChanged() {
							super.onContentChanged();
							mContentSetted = true;
							// A full-screen window has no status bar to fit under, so fitting is
							// turned off before any default color is applied.
							if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
								mFitsSystemWindow = false;
							}
							if(mFitsSystemWindow){
								setStatusBarColorCheck(defaultColor);
								doFitsSystemWindow(true);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Records the child's choice and marks its root activity in the same step, so the resume
	 * handler can find siblings that need the default color.
	 */
	private static void addStatusBarInfo(Activity activity,ChildActivityStatusBarInfo info){
		if(mapChildActivityToStatusBarInfo == null){
			mapChildActivityToStatusBarInfo = new HashMap<Activity, ChildActivityStatusBarInfo>();
		}
		mapChildActivityToStatusBarInfo.put(activity, info);
		if(mapNeedManageChildTopActivitys == null){
			mapNeedManageChildTopActivitys = new HashMap<Activity, Activity>();
		}
		Activity topActivity = TranslucentStatusBarUtils.getTopActivity(activity);
		mapNeedManageChildTopActivitys.put(topActivity, topActivity);
	}
	
	/**
	 * Default-color path: skipped once a color or clear was set explicitly, so a later content
	 * change or resume cannot overwrite the caller's choice.
	 */
	private void setStatusBarColorCheck(int color){
		if(mColorSetted == false){
			setStatusBarColor(color);
		}
	}
	
	@Override
	public void setStatusBarColor(int color){
		// A colored bar implies content sits below it, so fitting is switched back on.
		mFitsSystemWindow = true;
		mColorSetted = true;
		if(mActivity.getParent() == null){
			TranslucentStatusBarUtils.setStatusBarColor(mActivity, color);
		}else{
			// A child has no window of its own to decorate, so the strip and insets go to the root
			// activity and the color is stored for replay on resume.
			TranslucentStatusBarUtils.setStatusBarColor(TranslucentStatusBarUtils.getTopActivity(mActivity), color);
			doFitsSystemWindow();
			addStatusBarInfo(mActivity, new ChildActivityStatusBarInfo().setColor(color));
		}
	}
	
	@Override
	public void clearStatusBar(){
		mFitsSystemWindow = false;
		mColorSetted = true;
		if(mActivity.getParent() == null){
			doFitsSystemWindow();
			TranslucentStatusBarUtils.hideStatusBarView(mActivity);
		}else{
			Activity topActivity = TranslucentStatusBarUtils.getTopActivity(mActivity);
			// If the root has its own manager, that manager clears the bar so the root's flags
			// stay consistent; otherwise this manager applies the no-fit insets and hides the
			// root's strip itself.
			if(mapActivityToManager != null && mapActivityToManager.containsKey(topActivity)){
				getInstance(topActivity).clearStatusBar();
				addStatusBarInfo(mActivity, new ChildActivityStatusBarInfo());
			}else{
				doFitsSystemWindow();
				TranslucentStatusBarUtils.hideStatusBarView(topActivity);
				addStatusBarInfo(mActivity, new ChildActivityStatusBarInfo());
			}
		}
	}
	
	@Override
	public void setFitsSystemWindow(boolean fit){
		mFitsSystemWindow = fit;
		// Passing true only stores the flag; it takes effect at the next color call or content
		// change.
		if(fit == false){
			if(mActivity.getParent() == null){
				// Before content exists, onContentChanged later sees the false flag and skips the
				// fitting pass.
				if(mContentSetted){
					doFitsSystemWindow();
				}
			}else{
				doFitsSystemWindow();
				addStatusBarInfo(mActivity, new ChildActivityStatusBarInfo());
			}
		}
	}
	
	@Override
	public boolean isFitsSystemWindow(){
		Activity topActivity = TranslucentStatusBarUtils.getTopActivity(mActivity);
		// A child reports its root's setting, which is false when the root has no manager.
		if(topActivity != mActivity){
			return getInstance(topActivity).isFitsSystemWindow();
		}
		return mFitsSystemWindow;
	}
	
	private void doFitsSystemWindow(){
		doFitsSystemWindow(false);
	}
	
	@SuppressLint("NewApi")
	private void doFitsSystemWindow(boolean invokeNow){
		// Always works on the root activity's content view, whichever activity this manager
		// belongs to.
		final ViewGroup vg = (ViewGroup) TranslucentStatusBarUtils.getTopActivity(mActivity).findViewById(android.R.id.content);
		if(mFitsSystemWindow){
			vg.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				
				@Override
				public WindowInsets onApplyWindowInsets(View v,
						WindowInsets insets) {
					// Padding by every system inset keeps content below the status bar and above
					// the navigation bar; consuming the insets stops views further down from
					// applying them again.
					v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), 
							insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
					return insets.consumeSystemWindowInsets();
				}
			});
			vg.requestApplyInsets();
		}else{
			vg.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				
				@Override
				public WindowInsets onApplyWindowInsets(View v,
						WindowInsets insets) {
					// Top padding is zero so content draws beneath the translucent bar; the insets
					// are passed on unconsumed.
					v.setPadding(insets.getSystemWindowInsetLeft(), 0, 
							insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
					return insets;
				}
			});
			// Runs until the content view is first visible on screen, then removes itself;
			// returning true lets every draw go ahead.
			vg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					Rect r = new Rect();
					if(vg.getGlobalVisibleRect(r)){
						// A positive top means some ancestor still pushes the content down: an
						// ancestor padded by a 72-pixel bar leaves r.top at 72, so each ancestor's
						// top padding is set to zero.
						if(r.top > 0){
							ViewParent vp = vg.getParent();
							while(vp != null && (vp instanceof View) ){
								View vptemp = (View) vp;
								if(vptemp.getPaddingTop() > 0){
									WUtils.setPaddingTop(vptemp, 0);
								}
								vp = vp.getParent();
							}
						}
						vg.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					return true;
				}
			});
			vg.requestApplyInsets();
		}
	}
	@SuppressLint("NewApi")
	private void setFitsSystemWindowsFalse(View v){
		v.setFitsSystemWindows(false);
		Object tag = v.getTag(R.id.viewTitle);
		if(tag != null && tag instanceof Integer){
			WUtils.setPaddingTop(v, (Integer)tag);
		}
	}
	
	@SuppressLint("NewApi")
	private static class WindowCallbackWrapper implements Window.Callback{
		
		private Window.Callback mWrapper;
		
		WindowCallbackWrapper(Window.Callback callback){
			mWrapper = callback;
		}

		@SuppressLint("NewApi")
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
			return mWrapper.onWindowStartingActionMode(callback);
		}

		public void onWindowFocusChanged(boolean hasFocus) {
			mWrapper.onWindowFocusChanged(hasFocus);
		}

		public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
			mWrapper.onWindowAttributesChanged(attrs);
		}

		public boolean onSearchRequested() {
			return mWrapper.onSearchRequested();
		}

		public boolean onPreparePanel(int featureId, View view, Menu menu) {
			return mWrapper.onPreparePanel(featureId, view, menu);
		}

		public void onPanelClosed(int featureId, Menu menu) {
			mWrapper.onPanelClosed(featureId, menu);
		}

		public boolean onMenuOpened(int featureId, Menu menu) {
			return mWrapper.onMenuOpened(featureId, menu);
		}

		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			return mWrapper.onMenuItemSelected(featureId, item);
		}

		@SuppressLint("MissingSuperCall")
		public void onDetachedFromWindow() {
			mWrapper.onDetachedFromWindow();
		}

		public View onCreatePanelView(int featureId) {
			return mWrapper.onCreatePanelView(featureId);
		}

		public boolean onCreatePanelMenu(int featureId, Menu menu) {
			return mWrapper.onCreatePanelMenu(featureId, menu);
		}

		@SuppressLint("NewApi")
		public void onContentChanged() {
			mWrapper.onContentChanged();
		}

		public void onAttachedToWindow() {
			mWrapper.onAttachedToWindow();
		}

		@SuppressLint("NewApi")
		public void onActionModeStarted(ActionMode mode) {
			mWrapper.onActionModeStarted(mode);
		}

		@SuppressLint("NewApi")
		public void onActionModeFinished(ActionMode mode) {
			mWrapper.onActionModeFinished(mode);
		}

		public boolean dispatchTrackballEvent(MotionEvent event) {
			return mWrapper.dispatchTrackballEvent(event);
		}

		public boolean dispatchTouchEvent(MotionEvent event) {
			return mWrapper.dispatchTouchEvent(event);
		}

		public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
			return mWrapper.dispatchPopulateAccessibilityEvent(event);
		}

		@SuppressLint("NewApi")
		public boolean dispatchKeyShortcutEvent(KeyEvent event) {
			return mWrapper.dispatchKeyShortcutEvent(event);
		}

		public boolean dispatchKeyEvent(KeyEvent event) {
			return mWrapper.dispatchKeyEvent(event);
		}

		public boolean dispatchGenericMotionEvent(MotionEvent event) {
			return mWrapper.dispatchGenericMotionEvent(event);
		}
		
		@Override
		public void onPointerCaptureChanged(boolean hasCapture) {
		}

		@Override
		public void onProvideKeyboardShortcuts(
				List<KeyboardShortcutGroup> data, @Nullable Menu menu,
				int deviceId) {
		}

		@Override
		public boolean onSearchRequested(SearchEvent searchEvent) {
			return mWrapper.onSearchRequested(searchEvent);
		}

		@Nullable
		@Override
		public ActionMode onWindowStartingActionMode(
				android.view.ActionMode.Callback callback, int type) {
			return mWrapper.onWindowStartingActionMode(callback, type);
		}
	}
	
	/**
	 * A null color records a cleared bar; setColor returns this so it can be chained onto
	 * construction.
	 */
	private static class ChildActivityStatusBarInfo{
		Integer color;
		
		public ChildActivityStatusBarInfo setColor(int color){
			this.color = color;
			return this;
		}
	}

	/**
	 * Returned for activities without a manager: every setter is ignored and isFitsSystemWindow
	 * reports false.
	 */
	private static class EmptyInterface implements TranslucentStatusBarInterface{

		@Override
		public void setStatusBarColor(int color) {}

		@Override
		public void clearStatusBar() {}

		@Override
		public void setFitsSystemWindow(boolean fit) {}

		@Override
		public boolean isFitsSystemWindow() {
			return false;
		}
		
	}
	
	@SuppressLint("NewApi")
	private static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
		
		@Override
		public void onActivityStopped(Activity activity) {
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			// The top-activity map is created alongside this one in addStatusBarInfo, so it is
			// non-null whenever this branch runs.
			if(mapChildActivityToStatusBarInfo != null){
				ChildActivityStatusBarInfo info = mapChildActivityToStatusBarInfo.get(activity);
				if(info != null ){
					// Replays the child's recorded choice onto the shared root window, which a
					// sibling child may have changed while this one was in the background.
					if(info.color == null){
						getInstance(activity).clearStatusBar();
					}else{
						getInstance(activity).setStatusBarColor(info.color);
					}
				}else{
					// A child with no record, under a root where some sibling did record, gets the
					// default color unless its own manager already set one.
					Activity topActivity = TranslucentStatusBarUtils.getTopActivity(activity);
					if(mapNeedManageChildTopActivitys.containsKey(topActivity)){
						TranslucentStatusBarManager manager = getManager(activity);
						if(manager != null){
							manager.setStatusBarColorCheck(defaultColor);
						}
					}
				}
			}
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			// Removing the activity from all three maps keeps destroyed activities from being held
			// or replayed.
			mapActivityToManager.remove(activity);
			if(mapChildActivityToStatusBarInfo != null){
				mapChildActivityToStatusBarInfo.remove(activity);
			}
			if(mapNeedManageChildTopActivitys != null){
				mapNeedManageChildTopActivitys.remove(activity);
			}
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
	}
}
