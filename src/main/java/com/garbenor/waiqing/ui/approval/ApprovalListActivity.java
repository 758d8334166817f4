/*
 * Base list screen for approval records: after the base onCreate it registers a delete handler,
 * gives the refresh view and list the same grey background, and adds SimpleListActivityPlugin. It
 * also registers add-or-modify handlers for the approval, modify and add event codes. Every
 * handler works on mSetAdapter, and subclasses supply the event codes and item class.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing_core.R;

public abstract class ApprovalListActivity<T> extends ListItemActivity<T>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerActivityEventHandlerEx(getDeleteEventCode(), new DeleteItemActivityEventHandler(mSetAdapter));
		int bgColor = getResources().getColor(R.color.bg_color_version2);
		getRefreshView().setBackgroundColor(bgColor);
		getListView().setBackgroundColor(bgColor);
		
		registerPlugin(new SimpleListActivityPlugin());
		// Approval, modify and add events are handled the same way, each by its own handler bound
		// to the item class.
		registerActivityEventHandlerEx(getApprovalEventCode(),new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
		registerActivityEventHandlerEx(getModifyEventCode(),new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
		registerActivityEventHandlerEx(getAddEventCode(),new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The base list adapter is wrapped with grey separators.
		return new GraySeperatorAutoTopAdapterWrapper(super.onCreateAdapter());
	}
	
	@Override
	public abstract Class<T> getItemClass();
	
	public abstract String getApprovalEventCode();
	
	public abstract String getModifyEventCode();
	
	public abstract String getDeleteEventCode();
	
	public abstract String getAddEventCode();
}
