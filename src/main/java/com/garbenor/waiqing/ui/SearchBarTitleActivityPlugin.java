/*
 * Sets up a search title bar when the plugin is attached. The cancel button finishes the activity.
 * The keyboard's search action hides the keyboard and clicks the btnSearch view. The search field
 * receives focus and gets a clear-button helper.
 */
package com.garbenor.waiqing.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SearchBarTitleActivityPlugin extends ActivityPlugin<BaseActivity>
					implements View.OnClickListener{
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.findViewById(R.id.btnCancel).setOnClickListener(this);
		
		EditText et = (EditText)activity.findViewById(R.id.etSearch);
		SystemUtils.filterEnterKey(et);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action is consumed even when there is no btnSearch view; any other
				// action returns false so default handling still applies.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					View viewSearch = mActivity.findViewById(R.id.btnSearch);
					if(viewSearch != null){
						WUtils.hideInputSoft(mActivity);
						viewSearch.performClick();
					}
					return true;
				}
				return false;
			}
		});
		
		// The keyboard setup runs before requestFocus, so the focused field comes up with the
		// keyboard configured.
		WUtils.setSoftInputVisibleAndResize(activity);
		
		et.requestFocus();
		
		new EditTextClearHelper(et, activity.findViewById(R.id.ivClear));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnCancel){
			mActivity.finish();
		}
	}
}
