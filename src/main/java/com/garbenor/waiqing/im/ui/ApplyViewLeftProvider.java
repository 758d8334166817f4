/*
 * Renders apply-type chat messages from other users. Each card shows a title, a status and info
 * taken from the MessageApplyItem stored in the message. A shared ApplyViewUIDelegate caches
 * detail items and deleted ids that arrive through events. onUpdateView reads those caches, writes
 * any change back into the message and its database row, and requests details it lacks. When an
 * event ends, the delegate stores what it carried and redraws the chat, so onUpdateView runs again
 * against the filled cache. Per event code, an ApplyEventHandler decides whether a result means a
 * detail item or a deletion.
 */
package com.garbenor.waiqing.im.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class ApplyViewLeftProvider extends CommonViewProvider<ApplyViewHolder>{
	
	/**
	 * Status value that marks an apply item as deleted; it is both compared against and written
	 * into the stored item.
	 */
	private static final String Status_Delete = "100";
	
	/**
	 * Message type this provider claims; acceptHandle compares it with each message's type.
	 */
	private int mMsgType;
	
	private ApplyViewUIDelegate mUIDelegate;
	
	public ApplyViewLeftProvider(int msgType,ApplyViewUIDelegate uidelegate){
		mMsgType = msgType;
		mUIDelegate = uidelegate;
	}
	
	public int getMsgType(){
		return mMsgType;
	}
	
	@Override
	protected void onUpdateView(ApplyViewHolder viewholder,
			XMessage message) {
		// When the message carries no apply item, the views are left untouched.
		MessageApplyItem messageApplyItem = WQMessageUtils.getMessageApplyItem(message);
		if(messageApplyItem != null){
			setTitle(viewholder.mTextViewType);
			// The deletion was already persisted into the message on an earlier draw.
			if(Status_Delete.equals(messageApplyItem.mStatus)){
				setDeleteStatus(viewholder.mTextViewStatus);
			}else{
				// The deletion is known only from an event so far. The item is marked deleted and
				// written back to the database, so later draws take the branch above without
				// needing the map.
				if(mUIDelegate.mMapDeleteIds.containsKey(messageApplyItem.getId())){
					setDeleteStatus(viewholder.mTextViewStatus);
					messageApplyItem.mStatus = Status_Delete;
					WQMessageUtils.setMessageApplyItem(message,messageApplyItem);
					message.updateDB();
				}else{
					// Merges cached details or triggers a fetch; drawing the status is left to the
					// delegate subclass.
					messageApplyItem = handleMessageApplyItem(message, messageApplyItem);
					mUIDelegate.onSetStatus(viewholder,messageApplyItem);
				}
			}
			// Runs in every branch, using the item as it stands after any merge.
			mUIDelegate.onSetInfo(viewholder,messageApplyItem);
		}
	}
	
	/**
	 * Also clears any compound drawables, so a reused view shows no status icon from an earlier
	 * message.
	 */
	public void setDeleteStatus(TextView tvStatus){
		SystemUtils.setTextColorResId(tvStatus, R.color.gray);
		tvStatus.setText(R.string.message_apply_deleted);
		tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	public void setTitle(TextView tvType){
		tvType.setText(getTitle());
	}
	
	public String getTitle(){
		return mUIDelegate.getTitle();
	};
	
	/**
	 * On a cache miss, pushes a detail request (only if a detail event code was set) and returns
	 * the item unchanged. The reply later reaches onHandleEventEnd, which caches it and redraws.
	 * On a hit, the cached item is merged through setMessageApplyItem.
	 */
	public MessageApplyItem handleMessageApplyItem(XMessage message,MessageApplyItem messageApplyItem){
		MessageApplyItem messageApplyItemDetail = mUIDelegate.mMapIdTypeToMessageApplyItem.get(messageApplyItem.getId());
		if(messageApplyItemDetail == null){
			if(!TextUtils.isEmpty(mUIDelegate.mDetailEventCode)){
				mUIDelegate.requestGetDetail(mUIDelegate.mDetailEventCode, messageApplyItem.getId());
			}
		}else{
			messageApplyItem = setMessageApplyItem(message,messageApplyItem,mUIDelegate.mMapIdTypeToMessageApplyItem.get(messageApplyItem.getId()));
		}
		return messageApplyItem;
	}
	
	/**
	 * old.needUpdate decides whether to switch. If it does, newItem is stored in the message,
	 * persisted and returned; otherwise old is kept and nothing is written.
	 */
	public MessageApplyItem setMessageApplyItem(XMessage message,MessageApplyItem old,MessageApplyItem newItem){
		if(old.needUpdate(newItem)){
			WQMessageUtils.setMessageApplyItem(message,newItem);
			message.updateDB();
			return newItem;
		}
		return old;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// The left provider takes only messages not sent by the current user.
		return !message.isFromSelf() && message.getType() == mMsgType;
	}

	@Override
	protected ApplyViewHolder onCreateViewHolder() {
		return new ApplyViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, ApplyViewHolder viewholder,
			XMessage message) {
		super.onSetViewHolder(v, viewholder, message);
		View view = SystemUtils.inflate(v.getContext(), R.layout.message_askleave);
		// Binds the annotated holder fields to views in the inflated card; onUpdateView relies on
		// these fields.
		FinalActivity.initInjectedView(viewholder, view);
		setContentViewMatchParent(viewholder);
		// The card fills the content view's width and wraps its height.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		viewholder.mContentView.addView(view,flp);
	}
	
	@Override
	protected void onSetContentViewBackground(ApplyViewHolder viewholder,XMessage message) {
		viewholder.mContentView.setBackgroundResource(R.drawable.chat_form_green);
	}
	
	/**
	 * Interprets a finished event for one event code. onHandleEventEnd calls isDelete first and
	 * asks for an item only when isDelete returns an empty id.
	 */
	public static interface ApplyEventHandler{
		public MessageApplyItem onCreateMessageApplyItem(Event event,BaseActivity activity); 
		public String isDelete(Event event,BaseActivity activity);
	}
	
	/**
	 * On success, wraps the returned ApplyItem as a MessageApplyItem; it never reports a deletion.
	 */
	public static class SimpleMessageApplyItemDetailApplyEventHandler implements ApplyEventHandler{

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity activity) {
			if(event.isSuccess()){
				ApplyItem applyItem = event.findReturnParam(ApplyItem.class);
				return new MessageApplyItem(applyItem);
			}
			return null;
		}

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return null;
		}
		
	}
	
	/**
	 * Forwards item creation to the wrapped handler. It adds deletion detection: a failed event
	 * whose exception WUtils.isDeleteError accepts reports the event's String parameter as the
	 * deleted id.
	 */
	public static class DetailApplyEventHandler implements ApplyEventHandler{
		
		ApplyEventHandler mWrapper;
		
		public DetailApplyEventHandler(ApplyEventHandler wrapper){
			mWrapper = wrapper;
		}
		
		@Override
		public String isDelete(Event event, BaseActivity activity){
			if(!event.isSuccess()){
				Exception e = event.getFailException();
				if(WUtils.isDeleteError(e)){
					String id = event.findParam(String.class);
					return id;
				}
			}
			return null;
		}
		
		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event,
				BaseActivity activity) {
			return mWrapper.onCreateMessageApplyItem(event, activity);
		}
		
	}
	
	/**
	 * On success, reports the event's String parameter as a deleted id; it never yields an item.
	 */
	public static class DeleteApplyEventHandler implements ApplyEventHandler{

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity activity) {
			return null;
		}

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			if(event.isSuccess()){
				String id = event.findParam(String.class);
				return id;
			}
			return null;
		}
		
	}
	
	public static abstract class ApplyViewUIDelegate implements BaseActivity.ActivityEventHandler{
		
		/**
		 * Detail items keyed by apply id, filled by onHandleEventEnd and read by
		 * handleMessageApplyItem.
		 */
		private HashMap<String, MessageApplyItem> mMapIdTypeToMessageApplyItem = new HashMap<String, MessageApplyItem>();
		/**
		 * Ids known to be deleted; key and value are the same, so the map works as a set.
		 */
		private HashMap<String, String> mMapDeleteIds = new HashMap<String, String>();
		/**
		 * Handler per event code, looked up by the event's string code when the event ends.
		 */
		private HashMap<String, ApplyEventHandler> mMapCodeToApplyEventHandler = new HashMap<String, ApplyEventHandler>();
		
		private ChatActivity mChatActivity;
		private String mFunId;
		
		/**
		 * When empty or unset, handleMessageApplyItem sends no detail request.
		 */
		private String mDetailEventCode;
		
		public ApplyViewUIDelegate(ChatActivity activity,String funId){
			mFunId = funId;
			mChatActivity = activity;
		}
		
		public ApplyViewUIDelegate setDetailEventCode(String code){
			mDetailEventCode = code;
			return this;
		}
		
		/**
		 * Records the handler, makes the activity listen for the code and routes the code's
		 * finished events to this delegate; it returns this so calls can be chained.
		 */
		public ApplyViewUIDelegate addApplyEventHandler(String code,ApplyEventHandler eventHandler){
			mMapCodeToApplyEventHandler.put(code, eventHandler);
			mChatActivity.addAndManageEventListener(code, false);
			mChatActivity.registerActivityEventHandler(code, this);
			return this;
		}
		
		@Override
		public void onHandleEventEnd(Event event,BaseActivity activity){
			ApplyEventHandler applyEventHandler = mMapCodeToApplyEventHandler.get(event.getStringCode());
			// A non-empty deleted id takes precedence, and the item handler is then not consulted.
			String id = applyEventHandler.isDelete(event,activity);
			if(TextUtils.isEmpty(id)){
				MessageApplyItem messageApplyItemDetail = applyEventHandler.onCreateMessageApplyItem(event,activity);
				// A null item, for example from a failed detail request, changes nothing and
				// causes no redraw.
				if(messageApplyItemDetail != null){
					mMapIdTypeToMessageApplyItem.put(messageApplyItemDetail.getId(), messageApplyItemDetail);
					redraw(activity);
				}
			}else{
				mMapDeleteIds.put(id, id);
				redraw(activity);
			}
		}
		
		public void redraw(BaseActivity activity){
			// The cast requires the activity to be a ChatActivity.
			ChatActivity chatActivity = (ChatActivity) activity;
			chatActivity.redrawMessage(null);
		}
		
		public void onSetViewHolder(ApplyViewHolder viewholder){
			
		}
		
		public void onSetInfo(ApplyViewHolder viewholder,MessageApplyItem messageApplyItem){
			// Builds "typeContent   applyInfo" with the apply info in gray. For example, "Leave"
			// plus three spaces gives start 8, so "2 days" is colored over 8..14. A null type
			// content becomes empty, and an empty apply info adds neither the spaces nor the span.
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					messageApplyItem.mTypeContent == null ? "" : messageApplyItem.mTypeContent);
			if(!TextUtils.isEmpty(messageApplyItem.mApplyInfo)){
				ssb.append("   ");
				int start = ssb.length();
				ssb.append(messageApplyItem.mApplyInfo);
				ForegroundColorSpan fcs = new ForegroundColorSpan(viewholder.mTextViewApplyInfo.getResources().getColor(R.color.gray));
				ssb.setSpan(fcs, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewholder.mTextViewApplyInfo.setText(ssb);
			viewholder.mTextViewContent.setText(messageApplyItem.mContent);
		}
		
		public void requestGetDetail(String code,String id){
			// Pushes the request with the apply id as its only parameter.
			AndroidEventManager.getInstance().pushEventCheckRunning(code, new Object[]{id});
		}
		
		public abstract void onSetStatus(ApplyViewHolder viewholder,MessageApplyItem messageApplyItem);
		
		public String getTitle(){
			// The title defaults to the function name for mFunId.
			return FunUtils.getFunName(mFunId,null);
		}
		
	}

}
