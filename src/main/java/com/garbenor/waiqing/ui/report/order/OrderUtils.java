package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;

/**
 * Helpers of the order screens: amounts, the order status label, and the screens opened from
 * outside the order list.
 */
public class OrderUtils {
	
	/**
	 * An empty or bad number gives 0.
	 */
	public static BigDecimal createBigDecimal(String value){
		if(TextUtils.isEmpty(value)){
			return BigDecimal.ZERO;
		}
		try{
			return new BigDecimal(value.trim());
		}catch(NumberFormatException e){
			return BigDecimal.ZERO;
		}
	}
	
	public static String formatPrice(String price){
		return WUtils.formatPrice(price);
	}
	
	/**
	 * Whether the order list said the user approves orders (the list's "is_approve").
	 */
	public static boolean isApproval(Activity activity){
		return activity.getIntent().getBooleanExtra("is_approve", false);
	}
	
	public static void launchOrderClientRecordActivity(Activity activity,String cliId,String cliName){
		launchOrderClientRecordActivity(activity, cliId, cliName, null);
	}
	
	/**
	 * The order list of one client (OrderActivity with "cli_id" shows the client's records).
	 */
	public static void launchOrderClientRecordActivity(Activity activity,String cliId,String cliName,Bundle bundle){
		launchOrderClientRecordActivity(activity, cliId, cliName, null, bundle);
	}
	
	/**
	 * The same under the given order function (funId null: the bundle's "fun_id", else 12).
	 */
	public static void launchOrderClientRecordActivity(Activity activity,String cliId,String cliName,String funId,Bundle bundle){
		Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
		if(funId != null){
			b.putString("fun_id", funId);
		}else if(!b.containsKey("fun_id")){
			b.putString("fun_id", "12");
		}
		b.putString("cli_id", cliId);
		b.putString("cli_name", cliName);
		SystemUtils.launchActivity(activity, OrderActivity.class, b);
	}
	
	/**
	 * Picks the deliverer of an order; up_uid is the orderer.
	 */
	public static void launchOrderDeliverActivity(Activity activity,String orderId,String upUid){
		Bundle b = new Bundle();
		b.putString("fun_id", WUtils.getFunId(activity));
		b.putString("order_id", orderId);
		b.putString("up_uid", upUid);
		// OrderDeliverActivityPlugin posts the chosen deliverer on OK
		com.garbenor.waiqing.ActivityValueTransfer.addPluginClassName(b, OrderDeliverActivityPlugin.class);
		SystemUtils.launchActivity(activity, OrderDeliverChooseActivity.class, b);
	}
	
	/**
	 * The status of an order: approval, then (once approved) its verify state, then its delivery
	 * state ("1" delivered, "3" delivering) on top.
	 */
	public static <V extends View> void setOrderStatus(BaseOrderStatusUIProvider<V> provider,V v,OrderCfy order){
		if(order == null){
			provider.onSetEmpty(v);
			return;
		}
		setOrderStatus(provider, v, order.status, order.is_verify, order.delivery_status, order.isMeApproved());
	}
	
	/**
	 * The status of an order: approval, then (once approved) its verify state ("0" waiting, "1"
	 * passed, "2" not passed), then its delivery state ("1" delivered, "3" delivering) on top.
	 */
	public static <V extends View> void setOrderStatus(BaseOrderStatusUIProvider<V> provider,V v,
			String status,String verifyStatus,String deliveryStatus,boolean bApprovedByMe){
		provider.onSetEmpty(v);
		provider.onSetApproveStatus(v, status, bApprovedByMe);
		if("1".equals(status) && !TextUtils.isEmpty(verifyStatus)){
			if("0".equals(verifyStatus)){
				provider.onSetVerifyWait(v, verifyStatus);
			}else if("1".equals(verifyStatus)){
				provider.onSetVerifyPass(v, verifyStatus);
			}else if("2".equals(verifyStatus)){
				provider.onSetVerifyNoPass(v, verifyStatus);
			}
		}
		if(!TextUtils.isEmpty(deliveryStatus)){
			provider.onSetDeliveryStatus(v, deliveryStatus);
		}
	}
	
	public static abstract class BaseOrderStatusUIProvider<V extends View>{
		public abstract void onSetEmpty(V v);
		
		public abstract void onSetApproveStatus(V v,String status,boolean bApprovedByMe);
		
		protected abstract void onSetVerifyWait(V v,String status);
		
		protected abstract void onSetVerifyPass(V v,String status);
		
		protected abstract void onSetVerifyNoPass(V v,String status);
		
		public abstract void onSetDeliveryStatus(V v,String status);
	}
}
