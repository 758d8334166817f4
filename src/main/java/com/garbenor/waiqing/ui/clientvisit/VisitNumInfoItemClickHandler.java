/*
 * Handles taps on an info item by opening the visit records of the client held in the item's
 * DataContext, under the function id given at construction.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class VisitNumInfoItemClickHandler implements FieldsBaseActivity.InfoItemClickHandler{
	
	private String mFunId;
	
	public VisitNumInfoItemClickHandler(String funId){
		mFunId = funId;
	}

	@Override
	public void onHandleInfoItemClicked(InfoItemAdapter.InfoItem item, int position, View view) {
		DataContext dataContext = item.mDataContext;
		// Nothing is launched when the DataContext is missing or cli_id is empty; cli_name is
		// passed as found. The view's context is cast to Activity for the launch.
		if(dataContext!=null){
			String cliId = (String)dataContext.getValue("cli_id");
			if(!TextUtils.isEmpty(cliId)){
				String cliName = (String)dataContext.getValue("cli_name");
				ClientVisitUtils.launchClientVisitRecordActivity((Activity)view.getContext(), mFunId, cliId, cliName);
			}
		}
	}

}
