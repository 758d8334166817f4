/*
 * Keeps EditTexts inside scrolling lists non-focusable until tapped, so only the tapped field
 * takes focus and the soft keyboard. A click makes the field focusable, focuses it and opens the
 * keyboard. When InputMethodHelper reports the keyboard closed, the field becomes non-focusable
 * again. Registered Hideables are hidden while the keyboard is open and shown when it closes, and
 * a touch listener lets tall fields scroll their own text.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.ViewHideable;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewHideable;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class EditTextInListViewHelper implements InputMethodHelper.OnInputMethodListener{
	
	/**
	 * The managed field that currently holds focus; cleared when the keyboard closes.
	 */
	private EditText mLastFocus;
	/**
	 * Created on the first add; null means there is nothing to hide or show.
	 */
	private List<Hideable> mViewsHideWhenSoftInputOpen;
	
	public EditTextInListViewHelper(BaseActivity ac){
		InputMethodHelper imh = new InputMethodHelper();
		imh.startListen(ac, this);
	}
	
	public EditTextInListViewHelper setTabButtonListView(HListView listView){
		if(listView != null){
			addHideableWhenSoftInputOpen(new TabButtonViewHideable(listView));
		}
		return this;
	}
	
	public EditTextInListViewHelper addViewHideWhenSoftInputOpen(View view){
		if(view != null){
			addHideableWhenSoftInputOpen(new ViewHideable(view));
		}
		return this;
	}
	
	public EditTextInListViewHelper addHideableWhenSoftInputOpen(Hideable hideable){
		if(hideable != null){
			if(mViewsHideWhenSoftInputOpen == null){
				mViewsHideWhenSoftInputOpen = new ArrayList<Hideable>();
			}
			mViewsHideWhenSoftInputOpen.add(hideable);
		}
		return this;
	}
	
	/**
	 * Focusability starts off and is switched on only in the click handler, so a tap is the only
	 * way into editing.
	 */
	public void manageEditText(EditText editText){
		editText.setFocusableInTouchMode(false);
		editText.setFocusable(false);
		editText.setOnTouchListener(new HandleScrollTouchListener(editText));
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one managed field stays focusable in touch mode at a time; the previous one
				// gives up focus first.
				if(mLastFocus != null && mLastFocus != v){
					mLastFocus.setFocusableInTouchMode(false);
					mLastFocus.clearFocus();
				}
				final EditText et = (EditText)v;
				boolean first = mLastFocus != et;
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager)XApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
				mLastFocus = et;
				
				// Only on the first click of a field does a posted task toggle the cursor and move
				// the caret to the end. Repeat clicks leave the selection alone.
				if(first){
					et.post(new Runnable() {
						
						@Override
						public void run() {
							et.setCursorVisible(false);
							et.setCursorVisible(true);
							et.setSelection(et.length());
						}
					});
				}
			}
		});
	}

	@Override
	public void onInputMethodOpend() {
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable hideable : mViewsHideWhenSoftInputOpen){
				hideable.setIsShow(false);					
			}
		}
	}

	@Override
	public void onInputMethodClosed() {
		// Resetting every focus flag returns the field to the state manageEditText left it in.
		if(mLastFocus != null){
			mLastFocus.clearFocus();
			mLastFocus.setFocusableInTouchMode(false);
			mLastFocus.setFocusable(false);
			mLastFocus.setCursorVisible(false);
			mLastFocus = null;
		}
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable hideable : mViewsHideWhenSoftInputOpen){
				hideable.setIsShow(true);					
			}
		}
	}

	private static class HandleScrollTouchListener implements View.OnTouchListener {

		EditText et;

		public HandleScrollTouchListener(EditText et) {
			this.et = et;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On touch down, the parent is asked not to intercept if the last line's bottom lies
			// below the view height, e.g. 340 px of text in a 200 px box. The drag then scrolls
			// the text instead of the list. Returning false keeps normal touch handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Rect bounds = new Rect();
				et.getLineBounds(et.getLineCount() - 1, bounds);
				if (bounds.bottom > et.getHeight()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			return false;
		}
	}
}
