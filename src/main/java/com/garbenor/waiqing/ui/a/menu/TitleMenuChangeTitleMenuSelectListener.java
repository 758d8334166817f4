/*
 * Writes the helper's current selection into its title view as the original title followed by
 * "(item)".
 */
package com.garbenor.waiqing.ui.a.menu;

import android.text.TextUtils;
import android.widget.TextView;

public class TitleMenuChangeTitleMenuSelectListener implements TitleMenuHelper.OnMenuSelectListener{
	
	private TextView mTextViewTitle;
	private CharSequence mOldTitle;
	
	public TitleMenuChangeTitleMenuSelectListener(TitleMenuHelper helper){
		mTextViewTitle = helper.getTextViewTitle();
		updateTitle(helper.getAdapter().getSelectItem());
	}

	@Override
	public void OnMenuSelected(String item) {
		updateTitle(item);
	}
	
	private void updateTitle(String item){
		if(!TextUtils.isEmpty(item)){
			// The original title is read once, so later selections replace the suffix, and an
			// empty item leaves the title as it is.
			if(mOldTitle == null){
				mOldTitle = mTextViewTitle.getText();
			}
			mTextViewTitle.setText(mOldTitle + "(" + item + ")");
		}
	}

}
