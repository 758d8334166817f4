/*
 * Tab host for work reports that picks the child screen by view type and gives each child a bottom
 * bar of action buttons. handleViewType chooses mTabClass for the user's own view and
 * WorkReportOrgActivity otherwise, and setChildTab tags each child intent with TabBtnPlugin. In
 * the child, that plugin builds the buttons after creation and reaches back to this host through
 * getParent for the report type that subclasses supply.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.PerspectiveTabActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonUnreadActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

public abstract class BaseTabActivity extends PerspectiveTabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDispatchBackPressed = true;
	}

	@Override
	public void handleViewType(int viewType) {
		// A view type that is not accepted leaves the current view type and child tab unchanged.
		if(checkViewType(viewType)){
			setViewType(viewType);
			if(ViewTypeUtils.isMe(viewType)){
				Intent intent = new Intent(this, mTabClass);
				setChildTab(intent);
			}else{
				Intent intent = new Intent(this,WorkReportOrgActivity.class);
				setChildTab(intent);
			}
		}
	}
	
	protected abstract String getType();

	@Override
	protected void setChildTab(Intent intent) {
		// Every child intent, from either branch above, carries TabBtnPlugin's class name before
		// the parent class loads it.
		SystemUtils.addPluginClassName(intent, TabBtnPlugin.class);
		super.setChildTab(intent);
	}
	
	/**
	 * Being static, this class holds no reference to the host; it reaches the host through the
	 * child activity's parent.
	 */
	private static class TabBtnPlugin extends ActivityPlugin<BaseActivity>{
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			TabButtonAdapter adapter = WUtils.initBottomTabUI(mActivity);
			// With no bottom tab adapter, no buttons and no unread plugin are added.
			if(adapter != null){
				final String funId = WUtils.getFunId(mActivity);
				adapter.addItem(new TabButtonAdapter.TabButtonInfo(mActivity.getString(R.string.latest_comments), 
						R.drawable.tab_btn_chat).setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This cast requires the child to be hosted by a BaseTabActivity.
						BaseTabActivity tab = (BaseTabActivity) mActivity.getParent();
						SystemUtils.launchIDActivity(mActivity, NewMessageActivity.class, tab.getType());
					}
				}));
				adapter.addItem(new TabButtonAdapter.TabButtonInfo(mActivity.getString(R.string.write)+FunUtils.getFunName(funId),R.drawable.tab_btn_plus)
					.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The function ID is read again at click time, and with no fill activity
						// configured the click does nothing.
						Class<?> clazz = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).getFillActivityClass();
						if(clazz != null){
							SystemUtils.launchActivity(mActivity, clazz);
						}
					}
				}));
				adapter.addItem(new TabButtonAdapter.TabButtonInfo(WorkReportUtils.getStatisticTitle(funId), R.drawable.tab_btn_visit)
				.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SystemUtils.launchActivity(mActivity, WorkReportStatisticTabActivity.class);
						
					}
				}));
				// The unread plugin receives the same latest-comments label used for the first
				// button.
				mActivity.registerPlugin(new TabButtonUnreadActivityPlugin(adapter, mActivity.getString(R.string.latest_comments)));
			}
		}
	}
}
