/*
 * Turns the order form's submit into a two-step flow: submitting opens OrderConfirmActivity with
 * the entered values, and a successful order add or edit event closes the form with RESULT_OK. The
 * constructor registers the executor on the FillActivity, reserves a request code and relabels the
 * submit button as the next step. The map returned by the confirm screen is merged back into the
 * form in onActivityResult.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class OrderConfirmSubmitExecutor extends ActivityPlugin<FillActivity> implements FillActivity.SubmitExecutor{
	
	/**
	 * Request code reserved from the activity, used to recognise the confirm screen's result.
	 */
	private int mRequestCodeConfirm;
	
	public OrderConfirmSubmitExecutor(FillActivity activity){
		activity.registerPlugin(this);
		mRequestCodeConfirm = activity.generateRequestCode();
		activity.getFillSubmitButtonInterface().setText(R.string.next_step);
		// One handler serves both the add and the edit event codes: on success it sets RESULT_OK
		// and finishes the form, and on failure the form stays open.
		BaseActivity.ActivityEventHandler handler = new BaseActivity.ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event,BaseActivity activity){
				if(event.isSuccess()){
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			}
		};
		activity.registerActivityEventHandlerEx("/reportups/orderadd",handler);
		activity.registerActivityEventHandlerEx("/reportedit/ordercfyedit",handler);
	}
	
	@Override
	public boolean onExecuteSubmit(FillActivity activity) {
		// Custom fields are left out of the offline values, so only the standard form values
		// become the OrderCfy.
		activity.setIsBuildOfflineCustomFields(false);
		HashMap<String, String> map = activity.buildOfflineHttpValues();
		Propertys propertys = new Propertys(map);
		try{
			// The form values pass through Propertys into JSON and are parsed into an OrderCfy,
			// then packed as a detail bundle; any parse or launch failure is only printed.
			OrderCfy item = JsonParseUtils.buildObject(OrderCfy.class, propertys.getJSONObject());
			Bundle bundle = WUtils.buildDetailBundle((BaseItem)item);
			bundle.putBoolean("is_modify", activity.isModify());
			SystemUtils.launchActivityForResult(activity,OrderConfirmActivity.class, bundle, mRequestCodeConfirm);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns true in every case, including after an exception.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == mRequestCodeConfirm && resultCode == Activity.RESULT_OK){
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>)data.getSerializableExtra("result");
			// The confirm screen returns its values as a serializable HashMap under "result"; they
			// are saved as other info and, if the form has an error_info field, shown there too.
			CommonUtils.updateSaveOtherInfo(mActivity,map);
			
			FieldsItem fieldsItem = mActivity.getFieldsItem("error_info");
			if(fieldsItem != null){
				fieldsItem.updateFieldsItemValue(mActivity, new Propertys(map));
			}
		}
	}
	
}
