/*
 * Connects order messages to chat under type 37 and body type "orderlink".
 * OrderMessageTypeProcessor parses incoming JSON into a MessageApplyItem stored on the message;
 * the left and right view providers share one delegate that renders its status, and opening a
 * message launches the detail screen for the item's id. The "/reportdetail/ordercfydet" runner
 * fetches an OrderCfy, and any event returning one is turned into an apply item the same way.
 * Recent-chat text is the order tag as prefix and the item's content as suffix, falling back to
 * the superclass suffix when no item is attached.
 */
package com.garbenor.waiqing.ui.report.order;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.MessageTypeJsonProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewHolder;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class OrderMessagePluginConfig extends FunMessagePluginConfig implements ContentProvider
,ApplyViewLeftProvider.ApplyEventHandler{

	public OrderMessagePluginConfig(String packet) {
		super(37, packet);
		setBodyType("orderlink");
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new OrderMessageTypeProcessor();
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// Registered here, so the detail runner exists once chat message views are being set up.
		AndroidEventManager.getInstance().registerEventRunner("/reportdetail/ordercfydet",
				new SimpleGetDetailRunner("/reportdetail/ordercfydet", OrderCfy.class));
		
		// The cast requires the adapter's context to be a ChatActivity; the delegate routes
		// approve events back to this object and detail events to a DetailApplyEventHandler.
		ApplyViewLeftProvider.ApplyViewUIDelegate delegate = 
				new OrderApplyViewUIDelegate((ChatActivity)adapter.getContext(), mFunId)
		.setDetailEventCode("/reportdetail/ordercfydet")
		.addApplyEventHandler("/report/approveorder", this)
		.addApplyEventHandler("/reportdetail/ordercfydet", new ApplyViewLeftProvider.DetailApplyEventHandler(this));
		// Both directions share one delegate, so status and title render the same for sent and
		// received messages.
		adapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType, delegate));
		adapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType, delegate));
	}
	
	@Override
	public String isDelete(Event event, BaseActivity sourceActivity) {
		return null;
	}
	
	@Override
	public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity sourceActivity) {
		OrderCfy orderCfy = event.findReturnParam(OrderCfy.class);
		// Events that carry no OrderCfy return param yield no apply item.
		if(orderCfy != null){
			return orderCfyToMessageApplyItem(orderCfy);
		}
		return null;
	}
	
	private MessageApplyItem orderCfyToMessageApplyItem(OrderCfy orderCfy){
		// The fourth argument is always an empty string; the summary comes from getBriefInfo.
		MessageApplyItem mai = new MessageApplyItem(orderCfy.getId(), 
				orderCfy.status, orderCfy.is_verify, "", orderCfy.name, orderCfy.getBriefInfo());
		mai.mMeApproved = orderCfy.isMeApproved();
		return mai;
	}
	
	@Override
	public void onOpenMessage(XMessage msg, ChatActivity activity) {
		MessageApplyItem mai = WQMessageUtils.getMessageApplyItem(msg);
		if(mai != null){
			launchDetailActivity(activity, mai.getId());
		}
	}
	
	@Override
	public String getContentPrefix() {
		return WUtils.getString(R.string.report_tag_order);
	}

	@Override
	public String getContentSuffix(XMessage msg) {
		MessageApplyItem mai = WQMessageUtils.getMessageApplyItem(msg);
		// Messages with no attached apply item fall back to the superclass suffix.
		if(mai == null)
			return super.getContentSuffix(msg);
			
		return mai.mContent;
	}
	
	private static class OrderApplyViewUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate{
		
		public OrderApplyViewUIDelegate(ChatActivity activity, String funId) {
			super(activity, funId);
		}
		
		@Override
		public void onSetStatus(ApplyViewHolder holder, MessageApplyItem mai) {
			// The third status argument is always null here.
			OrderUtils.setOrderStatus(new OrderActivity.MessageOrderStatusUIProvider(), holder.mTextViewStatus, 
					mai.mStatus,mai.mVerify,null,mai.mMeApproved);
		}
		
		@Override
		public String getTitle() {
			return WUtils.getString(R.string.report_tag_order);
		}
	}
	
	private static class OrderMessageTypeProcessor extends MessageTypeJsonProcessor{
		@Override
		public void onHandleJson(JSONObject json, XMessage msg, Message smackMsg) {
			// The content line formats report_order_total with total_num and total_price, both
			// taken from the JSON as strings.
			MessageApplyItem mai = new MessageApplyItem(WUtils.safeGetString(json, "id"), 
					WUtils.safeGetString(json, "status"), WUtils.safeGetString(json, "is_verify"), 
					"", WUtils.safeGetString(json, "client_name"), 
					XApplication.getApplication().getString(R.string.report_order_total, 
							WUtils.safeGetString(json, "total_num"), 
							WUtils.safeGetString(json, "total_price")));
			WQMessageUtils.setMessageApplyItem(msg, mai);
		}
	}
}
