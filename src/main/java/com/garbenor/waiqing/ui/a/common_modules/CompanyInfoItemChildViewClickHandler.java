/*
 * Opens the detail screen of the client linked to an info list item when one of its child views is
 * clicked. The hosting Activity comes from the view's context, and the current screen's function
 * id is mapped to its associated client function id. The item's DataContext supplies the id and
 * the display string.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.app.Activity;
import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.utils.WUtils;

public class CompanyInfoItemChildViewClickHandler implements FieldsBaseActivity.InfoItemChildViewClickHandler{

	@Override
	public void onHandleChildViewClicked(InfoItemAdapter.InfoItem item, int pos, View view) {
		// The view's context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) view.getContext();
		DataContext dataContext = item.mDataContext;
		// An item without a DataContext makes the click do nothing.
		if(dataContext != null){
			ClientManageUtils.launchDetailActivity(activity, 
					ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity)), 
					dataContext.getId(), 
					dataContext.showString);
		}
	}

}
