/*
 * Manages two bottom tab buttons on an order detail screen and the reassignment flow one of them
 * starts. On each onUpdateUI the order's is_deliver_goods, delivery_status and delivery_id, plus
 * the is_apply_delivery property, decide whether the modify-delivery and apply-delivery buttons
 * are added, shown or hidden; buttons are added once and toggled afterwards. The modify button
 * opens OrderDeliverChooseActivity through launchOrderDeliverActivity, with
 * OrderDeliverModifyActivityPlugin attached by class name. That nested plugin registers the event
 * runner when it attaches and, when the user confirms, pushes the reassignment event with the
 * order id and the new and old delivery user ids.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class OrderDetailModifyDeliverPlugin extends ActivityPlugin<FieldsBaseActivity> implements 
	DetailActivity.UpdateUIActivityPlugin<BaseItem>{

	/**
	 * Refreshed on every onUpdateUI and read when the modify button is clicked, so a click uses
	 * the latest delivery id even though the listener was created on an earlier update.
	 */
	private String delivery_id;
	
	
	@Override
	protected void onAttachActivity(final FieldsBaseActivity activity) {
		super.onAttachActivity(activity);
	}
	
	@Override
	public void onUpdateUI(final BaseItem item) {
		
		OrderCfy orderCfy = (OrderCfy) item;
		TabButtonAdapter tabButtonAdapter = mActivity.getTabButtonAdapter();
		// Creates the bottom tab bar the first time the screen has none.
		if (tabButtonAdapter == null) {
			tabButtonAdapter = WUtils.initBottomTabUI(mActivity);
		}
		
		final String uid = orderCfy.uid;
		delivery_id = orderCfy.delivery_id;
		final String modify = WUtils.getString(R.string.report_modify_delivery);
		final String apply = WUtils.getString(R.string.report_apply_delivery);
		
	    // 订单是否配送
		if( orderCfy.is_deliver_goods ){
			// Once is_apply_delivery is true, both buttons are hidden whatever the delivery
			// status.
			if (!item.mPropertys.getBooleanValue("is_apply_delivery")) {
			    if("3".equals(orderCfy.delivery_status)){
					final TabButtonAdapter.TabButtonInfo tbi = new TabButtonAdapter.TabButtonInfo(modify, R.drawable.tab2_btn_deliver);
					// The listener is set only when the button is first added; later updates just
					// show the existing button, so the order id and uid the listener captured come
					// from that first update.
					if(tabButtonAdapter.findTabButtonInfo(modify)== null){
						tabButtonAdapter.addItem(tbi);
						tbi.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								launchOrderDeliverActivity(mActivity,item.getId(), uid, delivery_id);
							}
						});
						tabButtonAdapter.showItem(modify);
					}else{
						tabButtonAdapter.showItem(modify);
					}
				}else{
					tabButtonAdapter.hideItem(modify);
				}
			} else {
				tabButtonAdapter.hideItem(modify);
                tabButtonAdapter.hideItem(apply);
			}
		}
		
        // This check runs even for orders without goods delivery, and passes only when the local
        // user is the current delivery user and the status is "3". The apply button then launches
        // OrderApplyDeploymentActivity with the order id and "16".
        if (IMKernel.isLocalUser(orderCfy.delivery_id) && "3".equals(orderCfy.delivery_status)) {
            if (!item.mPropertys.getBooleanValue("is_apply_delivery")) {
                final TabButtonAdapter.TabButtonInfo tbi = new TabButtonAdapter.TabButtonInfo(apply, R.drawable.tab2_btn_note);
                if (tabButtonAdapter.findTabButtonInfo(apply) == null) {
                    tabButtonAdapter.addItem(tbi);
                    tbi.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    SystemUtils.launchActivity(mActivity, OrderApplyDeploymentActivity.class,
						    		OrderApplyDeploymentActivity.buildBundle(item.getId(), "16"));
						}
					});
                }
                tabButtonAdapter.showItem(apply);
            } else {
                tabButtonAdapter.hideItem(modify);
                tabButtonAdapter.hideItem(apply);
            }
        }else{
            // Hides only the apply button; the modify button keeps whatever state the block above
            // gave it.
            tabButtonAdapter.hideItem(apply);
        }
	}
	
    /**
     * Builds the chooser extras. order_id and delivery_id are the keys onOKBtnClick reads back,
     * up_uid is added only when a uid is known, and max_count 1 matches onOKBtnClick using a
     * single user.
     */
    static void launchOrderDeliverActivity(Activity activity,String orderId,String preSelectUid,String delivery_id){
        Bundle b = new BundleBuilder()
                .putString("order_id", orderId)
                .build();
        if (preSelectUid != null) {
            b.putString("up_uid", preSelectUid);
        }
        b.putBoolean("is_need_all", true);
        b.putInt("max_count", 1);
        b.putString("delivery_id", delivery_id);
        ActivityValueTransfer.addPluginClassName(b, OrderDeliverModifyActivityPlugin.class);
        SystemUtils.launchActivity(activity, OrderDeliverChooseActivity.class, b);
    }
    
    static class OrderDeliverModifyActivityPlugin extends ActivityPlugin<BaseActivity> implements OrderDeliverChooseActivity.ChooseOkActivityPlugin{
    	
    	@Override
    	protected void onAttachActivity(BaseActivity activity) {
    		super.onAttachActivity(activity);
    		// Registers the runner as the chooser attaches, before onOKBtnClick can push the same
    		// event code; the runner is given order_id as its id HTTP key.
    		AndroidEventManager.getInstance().registerEventRunner("/distribution/deliveryup/deliverygoods",
				new SimpleIdRunner("/distribution/deliveryup/deliverygoods").setIdHttpKey("order_id"));
    	}
        
		@Override
		public void onOKBtnClick(BaseActivity activity, View view, Collection<BaseUser> collection) {
			String order_id = activity.getIntent().getStringExtra("order_id");
			String old_uid = activity.getIntent().getStringExtra("delivery_id");
			HashMap<String,Object> map = new HashMap<String, Object>();
			// Only the first chosen user is used. With no selection the map stays empty and the
			// event is still pushed with the order id alone.
			if (!WUtils.isCollectionEmpty(collection)) {
				Iterator<BaseUser> iterator = collection.iterator();
				if (iterator.hasNext()) {
					map.put("uid", iterator.next().getId());
					map.put("old_uid", old_uid);
				}
			}
			activity.pushEventSuccessFinish("/distribution/deliveryup/deliverygoods", R.string.report_deliver_success,order_id,map);
		}
	}

}
