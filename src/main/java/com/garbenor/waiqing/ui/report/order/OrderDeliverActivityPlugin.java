/*
 * Sends the chosen deliverer for an order when the deliverer picker's OK button is pressed.
 * Attaching registers a global runner for the delivery event that sends the id under the order_id
 * key. onOKBtnClick reads order_id from the picker's intent and pushes that event with the first
 * chosen user's id as uid.
 */
package com.garbenor.waiqing.ui.report.order;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.common_module.R;

import java.util.Collection;
import java.util.HashMap;

public class OrderDeliverActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements OrderDeliverChooseActivity.ChooseOkActivityPlugin{

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		AndroidEventManager.getInstance().registerEventRunner("/distribution/deliveryup/deliverygoods", 
				new SimpleIdRunner("/distribution/deliveryup/deliverygoods").setIdHttpKey("order_id"));
	}


	@Override
	public void onOKBtnClick(BaseActivity aty, View view, Collection<BaseUser> collection) {
		String order_id = aty.getIntent().getStringExtra("order_id");
		String uid;
		HashMap<String,String> values = new HashMap<String, String>();
		// only the first chosen deliverer is sent
		for(BaseUser bu:collection){
			uid = bu.getId();
			values.put("uid", uid);
			break;
		}
		// With no chosen user the values map stays empty and the event is still pushed.
		aty.pushEventSuccessFinish("/distribution/deliveryup/deliverygoods", 
				R.string.report_deliver_success, order_id,values);
	}
}
