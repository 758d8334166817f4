/*
 * Models one order report parsed from JSON and exposes its approval timeline to the approval and
 * client-work screens. The constructor fills the public fields by reflection-style parsing, then
 * builds OrderApprovalProcessDetail from the same object. That detail extends the parsed process
 * list with synthetic entries for verification, delivery assignment and arrival. These entries are
 * marked by the "verify_" and "delivery_" status prefixes so the static checks can tell them
 * apart. setStatus keeps the order and its detail in step.
 */
package com.garbenor.waiqing.ui.report.order;

import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.approval.ApprovalInfo;
import com.garbenor.waiqing.ui.approval.ApprovalItemBase;
import com.garbenor.waiqing.ui.approval.ApprovalProcessDetail;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCfy extends Report implements ApprovalItemBase,ClientWorkListItemHeadUpdater.ClientBusinessItemProtocol{
	
	private static final long serialVersionUID = 1L;

	public String order_code;
	public boolean is_deliver_goods;
	public boolean is_have_barcode_all;
	public String total_num;
	public String total_price;
	public String status;
	public String delivery_status;
	public String cli_location;
	public String cli_name;
	public String cli_major_cellphone;
	public String is_verify;
	public String bind_name;
	public String u_tel;
	public String pay_status;
	public String payment_status;
	public String pay_money;
	public String approval_id;
	public String approval_name;
	
	public String delivery_id;
	public String delivery_name;
	public String delivery_time;
	
	public boolean self_is_approved;
	public boolean is_show_payment;
	
	public int is_shipment;

	public OrderApprovalProcessDetail apd;
	
	public OrderCfy(String id) {
		super(id);
	}

	public OrderCfy(JSONObject jsonObject)throws JSONException{
		// The id is read from "id", falling back to "data_group". If neither key exists, getString
		// throws a JSONException.
		super(jsonObject.getString(jsonObject.has("id") ? "id" : "data_group"));
		JsonParseUtils.parseAll(jsonObject, this);
	    // The client name overwrites any parsed name, so lists show the client.
	    name = cli_name; 
		try {
			// If building the detail fails, the error is only printed. The order still exists with
			// apd null, and getProcessDetail then returns null.
			apd = JsonParseUtils.buildObject(OrderApprovalProcessDetail.class, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBriefInfo() {
		return XApplication.getApplication().getString(R.string.report_order_total,total_num,WUtils.formatPrice(total_price));	
	}
	
	@Override
	public ApprovalProcessDetail getProcessDetail() {
		return apd;
	}
	
	/**
	 * The order's own flag wins. Otherwise the detail decides, and a missing detail counts as not
	 * approved.
	 */
	public boolean isMeApproved(){
		if(self_is_approved)
			return true;
		return apd != null ? apd.isSelfApproved() : false;
	}
	
	@Override
	public void setStatus(String status) {
		this.status = status;
		// The detail's status mirrors the order's, so both views agree after a change.
		if(apd != null)
			apd.status = status;
	}
	
	@Override
	public String getUserAvatar() {
		return avatar;
	}

	@Override
	public String getUserId() {
		return uid;
	}

	@Override
	public CharSequence getUserName() {
		return uname;
	}

	@Override
	public String getBusinessNum() {
		return client_work_num;
	}

	@Override
	public long getBusinessTime() {
		return time;
	}
	
	public static String fixVerifyStatus(String status){
		return "verify_" + status;
	}
	
	public static boolean isVerify(ApprovalInfo info){
		return info.status.startsWith("verify_");
	}
	
	public static String fixDeliveryStatus(String status){
		return "delivery_" + status;
	}
	public static boolean isDeliveryStatus(ApprovalInfo info){
		return info.status.startsWith("delivery_");
	}
	
	/**
	 * This is true only when the order is in delivery state "3" and the assigned delivery person
	 * is the local user.
	 */
	public boolean isSelfDelivery(){
		return "3".equals(delivery_status) && IMKernel.isLocalUser(delivery_id);
	}
	public double getUnpayMoney(){
		// The unpaid amount is total minus paid. For example, total "100.00" and paid "30" give
		// 70.0.
		return WUtils.safeParseDouble(total_price) - WUtils.safeParseDouble(pay_money);
	}

	/**
	 * Holds one delivery assignment. When new_name is non-empty, new_uid and new_name describe the
	 * replacement person shown after the modify label.
	 */
	static class DeliveryItem implements Serializable{ //配送人
		private static final long serialVersionUID = 1L;
		public String uid;
		public String name;
		public String tel;
		public String time;
		public String new_uid;
		public String new_name;
		@JsonAnnotation(jsonKey = "apply_list",listItem=DeliveryApplyItem.class)
		public DeliveryApplyItem mDeliveryApplyItem ;
	}
	
	static class DeliveryApplyItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@JsonAnnotation(jsonKey = "apply_pic",listItem=String.class)
		public List<String> apply_pic = new ArrayList<String>();
		public String apply_remark;
		public String status;
		public String approve_name;
		public String time;
		public String apply_name;
	}
	
	static class OrderApprovalProcessDetail extends ApprovalProcessDetail{
		
		private static final long serialVersionUID = 1L;
		public String delivery_id;//配送人id
		public String delivery_name;
		public String arrival_time;
		public String delivery_status;
		public String delivery_tel;
		public String delivery_time;
		
		@JsonAnnotation(jsonKey = "delivery_list",listItem=DeliveryItem.class)
		public List<DeliveryItem> mDeliveryItem = new ArrayList<DeliveryItem>();
		
		@Override
		public void onParseProcessList(JSONObject jsonItem)
				throws JSONException {
			super.onParseProcessList(jsonItem);
			// A timeline entry is added only when is_verify is non-empty. Its status is the value
			// prefixed by "verify_", for example "2" becomes "verify_2".
			String verifyStatus = WUtils.safeGetString(jsonItem, "is_verify");
			if(!TextUtils.isEmpty(verifyStatus)){
				JSONObject json = new JSONObject();
				json.put("time", WUtils.safeGetString(jsonItem, "verify_time"));
				json.put("status", fixVerifyStatus(verifyStatus));
				json.put("remark", WUtils.safeGetString(jsonItem, "verify_remark"));
				ApprovalInfo info = new ApprovalInfo(json);
				process_list.add(info);
			}
			
			verifyStatus = WUtils.safeGetString(jsonItem, "delivery_status"); //1=已安装，3=已派单，3->1
			// State "3" adds delivery entries only. State "1" adds delivery entries followed by
			// the arrival entry. Any other value adds nothing.
			if("3".equals(verifyStatus)){
				buildDeliveryStatus();
			}else if("1".equals(verifyStatus)){
				buildDeliveryStatus();
				buildArrivalStatus();
			}
		}
		/**
		 * Every entry built here shares one JSON with delivery_time and status "delivery_3". Each
		 * delivery item yields one entry. An item with an application also gets a second entry
		 * when the application was approved (2) or rejected (3).
		 */
		public void buildDeliveryStatus() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("time", delivery_time);
			json.put("status", fixDeliveryStatus("3"));
			if(!WUtils.isCollectionEmpty(mDeliveryItem)){
				int count = mDeliveryItem.size();
				for(int i = 0 ;i < count;i++){
					DeliveryItem item = mDeliveryItem.get(i);
					ApprovalInfo info = new ApprovalInfo(json);
					// bindUser is still empty when the first user is created. For the application
					// entry, the name is set only for statuses 1 to 3, so any other status leaves
					// it empty.
					StringBuilder bindUser = new StringBuilder();
					
					IdAndName user;
					// The replacement person's id is used whenever a new name is present.
					if(!TextUtils.isEmpty(item.new_name)){
						user = new IdAndName(item.new_uid,bindUser.toString());
					}else{
						user = new IdAndName(item.uid,bindUser.toString());
					}
					if(item.mDeliveryApplyItem != null){
						user.mPropertys.put("pics", getJSONArrayByList(item.mDeliveryApplyItem.apply_pic));
						user.mPropertys.put("remark", item.mDeliveryApplyItem.apply_remark);
						
						if(TextUtils.equals(item.mDeliveryApplyItem.status, "1")){ //status 申请状态（1：待审批，2：通过，3：拒绝）
							// The name reads as applicant, apply label, then result. Approved and
							// rejected results also include the approver's name.
							user.setName(fixWoString(item.name,item.uid) + "  " +WUtils.getString(R.string.report_apply_delivery_apply)
									+"  "+WUtils.getString(R.string.report_order_verify_wait));
						}else if(TextUtils.equals(item.mDeliveryApplyItem.status, "2")){
							user.setName(fixWoString(item.name,item.uid) + "  " + WUtils.getString(R.string.report_apply_delivery_apply)
									+"  "+item.mDeliveryApplyItem.approve_name+ "  "
									+WUtils.getString(R.string.report_order_verify_pass));
						}else if(TextUtils.equals(item.mDeliveryApplyItem.status, "3")){
							user.setName(fixWoString(item.name,item.uid) + "  " + WUtils.getString(R.string.report_apply_delivery_apply) +"    "
									+item.mDeliveryApplyItem.approve_name+ "  "
								+WUtils.getString(R.string.report_order_verify_no_pass));
						}
						info.user.add(user);
						process_list.add(info);
						
						if(TextUtils.equals(item.mDeliveryApplyItem.status, "2")){
							info = new ApprovalInfo(json);
							// For an approved or rejected application, this entry is attributed to
							// delivery_id. It names the original person plus the modify label and
							// new person when reassigned. A rejection without a new person appends
							// the status-3 label instead.
							bindUser.append(fixWoString(item.name,item.uid) + "  ");
							if(!TextUtils.isEmpty(item.new_name)){
								bindUser.append(WUtils.getString(R.string.report_apply_delivery_modify)+"  "+ fixWoString(item.new_name,item.new_uid))
								.append("  ");
							}
							user = new IdAndName(delivery_id,bindUser.toString());
							info.user.add(user);
							process_list.add(info);
						}else if(TextUtils.equals(item.mDeliveryApplyItem.status, "3")){
							info = new ApprovalInfo(json);
							bindUser.append(fixWoString(item.name,item.uid) + "  ");
							if(!TextUtils.isEmpty(item.new_name)){
								bindUser.append(WUtils.getString(R.string.report_apply_delivery_modify)+"  "+ fixWoString(item.new_name,item.new_uid))
								.append("  ");
							}else{
								bindUser.append(WUtils.getString(R.string.report_order_delivery_status_3));
							}
							user = new IdAndName(delivery_id,bindUser.toString());
							info.user.add(user);
							process_list.add(info);
						}
					}else{
						// Without an application, a single assignment entry is built the same way
						// as after a rejection.
						bindUser.append(fixWoString(item.name,item.uid) + "  ");
						if(!TextUtils.isEmpty(item.new_name)){
							bindUser.append(WUtils.getString(R.string.report_apply_delivery_modify)+"  "+ fixWoString(item.new_name,item.new_uid))
							.append("  ");
						}else{
							bindUser.append(WUtils.getString(R.string.report_order_delivery_status_3));
						}
						user = new IdAndName(delivery_id,bindUser.toString());
						
						info.user.add(user);
						process_list.add(info);
					}
					
					// The last entry carries the delivery person's phone number
					if(i == count -1 ){
						
						// The phone is attached only to the user of the last entry built.
						// delivery_tel is used first; otherwise the cached user detail's phone is
						// used. Nothing is attached when neither is available.
						if(TextUtils.isEmpty(delivery_tel)){
							
							UserDetail detail = (UserDetail) VCardProvider.getInstance().getCache(user.getId());
							if(detail != null)
								user.mPropertys.put("tel", detail.phone);
						}else
							user.mPropertys.put("tel", delivery_tel);
					}
				}
			}
		}
		
		/**
		 * An empty name gives "". For the local user, the R.string.ning text replaces the name;
		 * for anyone else, the name is returned unchanged.
		 */
		static String fixWoString(String name,String uid){
			if(TextUtils.isEmpty(name))
				return "";
			return IMKernel.isLocalUser(uid) ? WUtils.getString(R.string.ning) : name;
		}
		/**
		 * A null or empty list yields an empty array, so callers always get a non-null value.
		 */
		static JSONArray getJSONArrayByList(List<?> list){
			JSONArray json = new JSONArray();
			if(list == null || list.isEmpty())
				return json;
			for(Object o : list)
				json.put(o);
			return json;
		}
		
		/**
		 * Adds one arrival entry with status "delivery_1" and arrival_time. It is attributed to
		 * the delivery person together with their phone.
		 */
		public void buildArrivalStatus() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("time", arrival_time);
			json.put("status", fixDeliveryStatus("1"));
			ApprovalInfo info = new ApprovalInfo(json);
			IdAndName userClient = new IdAndName(delivery_id,delivery_name);
			userClient.mPropertys.put("tel", delivery_tel);
			info.user.add(userClient);
			process_list.add(info);
		}
		
		@Override
		public boolean canModifyNextApprover() {
			return editmode == 2;
		}
	}
}
