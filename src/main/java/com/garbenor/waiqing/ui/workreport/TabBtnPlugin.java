package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonUnreadActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

/**
 * The bottom buttons of a work report list (time or group view): the latest reviews and the
 * statistics of the function; the screen adds its own write button.
 */
public class TabBtnPlugin<T extends BaseActivity> extends ActivityPlugin<T>{

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TabButtonAdapter adapter = WUtils.initBottomTabUI(mActivity);
		if(adapter == null){
			return;
		}
		final String funId = WUtils.getFunId(mActivity);
		adapter.addItem(new TabButtonAdapter.TabButtonInfo(mActivity.getString(R.string.latest_comments), 
				R.drawable.tab_btn_chat).setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.launchIDActivity(mActivity, NewMessageActivity.class, WorkReportUtils.funIdToHttpType(funId));
			}
		}));
		adapter.addItem(new TabButtonAdapter.TabButtonInfo(WorkReportUtils.getStatisticTitle(funId), R.drawable.tab_btn_visit)
				.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("fun_id", funId);
				bundle.putString("templateId", WUtils.getTemplateId(mActivity));
				SystemUtils.launchActivity(mActivity, WorkReportStatisticTabActivity2.class, bundle);
			}
		}));
		// The unread badge is matched to the reviews button through the same label.
		mActivity.registerPlugin(new TabButtonUnreadActivityPlugin(adapter, mActivity.getString(R.string.latest_comments)));
	}
}
