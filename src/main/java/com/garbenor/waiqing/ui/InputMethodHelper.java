/*
 * Detects the soft keyboard opening and closing by laying a full-size FrameLayout over an
 * activity's content and watching its height changes. On devices where translucent status bars are
 * supported, it also watches the bottom padding of the first content child. startListen keeps one
 * watcher per BaseActivity, stored as an id tag under this class's name, so every listener shares
 * a single overlay; any other activity gets a fresh watcher and overlay on each call.
 * Notifications are posted through View.post, so listeners run on the UI thread after the current
 * layout or draw pass finishes.
 */
package com.garbenor.waiqing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;

import java.util.ArrayList;
import java.util.List;

public class InputMethodHelper {
	
	public void startListen(Activity activity,OnInputMethodListener listener){
		if(activity instanceof BaseActivity){
			BaseActivity ba = (BaseActivity)activity;
			// The tag key is this helper's class name, so any InputMethodHelper instance finds the
			// same watcher for a given activity.
			InputMethodWatcher iw = (InputMethodWatcher)ba.getIdTag(getClass().getName());
			if(iw == null){
				iw = new InputMethodWatcher();
				ba.setIdTag(getClass().getName(), iw);
				// watch runs only when the watcher is first created, so later calls just add a
				// listener and never stack a second overlay.
				iw.watch(activity);
			}
			iw.addListener(listener);
		}else{
			// Without a BaseActivity there is nowhere to store the watcher, so each call adds
			// another overlay that notifies only this listener.
			new InputMethodWatcher().addListener(listener).watch(activity);
		}
	}
	
	private static class InputMethodWatcher{
		List<OnInputMethodListener> mListeners = new ArrayList<OnInputMethodListener>();
		
		private int mInitHeight;
		boolean mIsWatch;
		
		/**
		 * Stays null unless translucent status bars are supported and the first content child is
		 * not the overlay; null disables the padding check in dispatchDraw.
		 */
		private Integer mLastPaddingBottom;
		
		public InputMethodWatcher addListener(OnInputMethodListener l){
			mListeners.add(l);
			return this;
		}
		
		public void watch(final Activity activity){
			if(!mIsWatch){
				mIsWatch = true;
		        FrameLayout fl = new FrameLayout(activity){

					@Override
					protected void onSizeChanged(int w, int h, int oldw,
							int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						// The first measured height becomes the closed-keyboard baseline. For
						// example, with a baseline of 1800, a shrink to 1100 reports opened and a
						// return to 1800 reports closed.
						if(mInitHeight == 0){
							mInitHeight = h;
							
							if(TranslucentStatusBarManager.supportTranslucentStatusBar()){
								ViewGroup content = (ViewGroup)getParent();
								View vContent = content.getChildAt(0);
								if(vContent != this){
									mLastPaddingBottom = vContent.getPaddingBottom();
								}
							}
						}
						// oldh of 0 is the first layout pass, which only sets the baseline and
						// must not notify.
						if(oldh != 0){
							if(h == mInitHeight){
								notifyInputClosed();
							}else if(h < mInitHeight){
								notifyInputOpened();
							}
						}
						
					}
					
					@SuppressLint("NewApi")
					@Override
					protected void dispatchDraw(Canvas canvas) {
					
						super.dispatchDraw(canvas);
						
						if(!TranslucentStatusBarManager.supportTranslucentStatusBar()){
							return;
						}
						if(mLastPaddingBottom != null){
							ViewGroup content = (ViewGroup)getParent();
							View vContent = content.getChildAt(0);
							// Padding is only meaningful when the content view fits system
							// windows, because the keyboard inset then shows up as bottom padding.
							if(vContent == this || !vContent.getFitsSystemWindows()){
								return;
							}
							if(vContent.getPaddingBottom() == mLastPaddingBottom){
								return;
							}
							
							// For example, padding rising from 0 to 700 reports opened, and
							// falling back to 0 reports closed.
							if(vContent.getPaddingBottom() > mLastPaddingBottom){
								// open
								notifyInputOpened();
							}else{
								// closed
								notifyInputClosed();
							}
							// The new padding is saved so that each change notifies only once,
							// even though dispatchDraw runs on every frame.
							mLastPaddingBottom = vContent.getPaddingBottom();
						}
					}

					private void notifyInputOpened(){
						post(new Runnable() {
							
							@Override
							public void run() {
								for(OnInputMethodListener l : mListeners){
									l.onInputMethodOpend();
								}
							}
						});
					}
					
					private void notifyInputClosed(){
						post(new Runnable() {
							
							@Override
							public void run() {
								for(OnInputMethodListener l : mListeners){
									l.onInputMethodClosed();
								}
							}
						});
					}
		        };
		        
		        // MATCH_PARENT makes the overlay resize with the window, which is what produces
		        // the height changes.
		        activity.addContentView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	        }
		}
	}
	
	public interface OnInputMethodListener{
		public void onInputMethodOpend();
		public void onInputMethodClosed();
	}
}
