/*
 * Mirrors a menu entry's sub-name into a text view, first for the entry given at construction and
 * then for each selected entry.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.widget.TextView;

public class SubNameMenuInfoSelectListener implements OnMenuInfoSelectListener{
	
	private TextView mTextView;
	
	public SubNameMenuInfoSelectListener(TextView tv,MenuInfo info){
		mTextView = tv;
		mTextView.setText(info.getSubName());
	}

	@Override
	public void onMenuInfoSelected(MenuInfo menuInfo) {
		mTextView.setText(menuInfo.getSubName());
	}

}
