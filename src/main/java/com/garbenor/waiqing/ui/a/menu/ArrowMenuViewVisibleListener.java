/*
 * Swaps the right-hand arrow of a title text view to show whether its menu is open: pointing down
 * from construction and whenever hidden, up while visible.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class ArrowMenuViewVisibleListener implements TitleMenuViewShower.MenuViewVisibleListener{
	
	private TextView mTextView;

	public ArrowMenuViewVisibleListener(TextView tv){
		mTextView = tv;
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
	}
	
	@Override
	public void onMenuViewVisibleChanged(boolean visible) {
		if(visible){
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_up, 0);
		}else{
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
		}
	}

}
