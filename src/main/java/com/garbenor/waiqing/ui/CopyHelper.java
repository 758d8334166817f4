/*
 * Makes a text view copyable by long press. It sets a background and a listener that opens a copy
 * dialog on the current activity.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class CopyHelper {

	public static void setCopyable(final TextView tv){
		tv.setBackgroundResource(R.drawable.selector_longclick_comment);
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String text = null;
				Object tag = tv.getTag();
				// A CharSequence tag takes priority over the shown text, so callers can copy a
				// value other than the one displayed.
				if(tag != null && tag instanceof CharSequence){
					text = ((CharSequence)tag).toString();
				}else{
					text = String.valueOf(tv.getText());
				}
				Context activity = ActivityLaunchManager.getInstance().getCurrentActivity();
				if(activity instanceof BaseActivity){
					activity = ((BaseActivity)activity).getDialogContext();
				}
				WUtils.showLongClickCopyDialog(activity, text);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}
}
