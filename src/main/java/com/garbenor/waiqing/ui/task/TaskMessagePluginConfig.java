/*
 * Configures how "tasklink" messages behave in the IM chat for one function id. The constructor
 * passes message type 32 and the id to the base. TaskMessageTypeProcessor turns an incoming
 * message into a MessageApplyItem carrying the body text. onAddMessageViewProvider registers left
 * and right view providers that share one TaskUIDelegate. The delegate wires the "/task/det",
 * "/task/del" and "/task/add" events, fetches task details, and rebuilds items from the returned
 * Task to set status and info text. Opening a message launches TaskDetailTabActivity for the
 * item's id.
 */
package com.garbenor.waiqing.ui.task;

import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ApplyMessageTypeProcessor;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewHolder;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import org.jivesoftware.smack.packet.Message;

public class TaskMessagePluginConfig extends FunMessagePluginConfig{
	
	public TaskMessagePluginConfig(String fun_id) {
		super(32, fun_id);
		
		setBodyType("tasklink");
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new TaskMessageTypeProcessor();
	}
	
	private static class TaskMessageTypeProcessor extends ApplyMessageTypeProcessor{
		
		@Override
		public MessageApplyItem onCreateMessageApplyItem(XMessage xmsg, Message msg, Message.Body body) {
			// The base builds the item, and only mTypeContent is overwritten with the raw body
			// text, which onSetInfo later shows as the info line.
			MessageApplyItem item = super.onCreateMessageApplyItem(xmsg, msg, body);
			item.mTypeContent = body.getMessage();
			return item;
		}
	}
	
	@Override
	public void onOpenMessage(XMessage xmsg, ChatActivity activity) {
		MessageApplyItem item = WQMessageUtils.getMessageApplyItem(xmsg);
		// A message that yields no apply item is ignored and nothing opens.
		if(item != null){
			FunUtils.launchActivity(activity, mFunId, TaskDetailTabActivity.class, 
									new BundleBuilder().putString("id", item.getId())
									.build());
		}
	}
	
	@Override
	public String getContentSuffix(XMessage xmsg) {
		return getSimpleContentSuffix(xmsg);
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// The adapter's context must be a ChatActivity, otherwise this cast throws
		// ClassCastException.
		TaskUIDelegate uiDelegate = new TaskUIDelegate((ChatActivity) adapter.getContext(),mFunId);
		// Both providers share one delegate, so status, info and event handling are identical on
		// both sides.
		adapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType, uiDelegate));
		adapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType, uiDelegate));
	}
	
	private static class TaskUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate
			implements ApplyViewLeftProvider.ApplyEventHandler{

		public TaskUIDelegate(ChatActivity activity, String function_id) {
			super(activity, function_id);
			setDetailEventCode("/task/det");
			// The "/task/det" runner is registered globally here so that the detail event pushed
			// by requestGetDetail has a runner; each new delegate registers it again.
			AndroidEventManager.getInstance().
				registerEventRunner("/task/det", new TaskDetailActivity.GetRunner());
			
			addApplyEventHandler("/task/det", new ApplyViewLeftProvider.DetailApplyEventHandler(this));
			addApplyEventHandler("/task/del", new ApplyViewLeftProvider.DeleteApplyEventHandler());
			// The delegate itself, as ApplyEventHandler, handles "/task/add" events through its
			// own onCreateMessageApplyItem.
			addApplyEventHandler("/task/add", this);
		}
		
		@Override
		public void onSetViewHolder(ApplyViewHolder holder) {
			super.onSetViewHolder(holder);
			holder.mTextViewApplyInfo.setMaxLines(2);
		}
		
		@Override
		public void onSetStatus(ApplyViewHolder holder, MessageApplyItem item) {
			String status = item.mStatus;
			TextView tv = holder.mTextViewStatus;
			// Constants sit on the left of equals, so a null status is safe and lands in the last
			// branch, together with every status other than completed or to be completed.
			if(Task.Status_Completed.equals(status)){
				tv.setText(R.string.completed);
				SystemUtils.setTextColorResId(tv, R.color.green);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_passed, 0, 0, 0);
			}else if(Task.Status_ToBeCompleted.equals(status)){
				tv.setText(R.string.task_tobe_completed);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_question, 0, 0, 0);
			}else{
				tv.setText(R.string.task_not_see);
				SystemUtils.setTextColorResId(tv, R.color.orange);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_unread, 0, 0, 0);
			}
		}

		@Override
		public void onSetInfo(ApplyViewHolder holder, MessageApplyItem item) {
			// The body text goes to the info view (capped at two lines in onSetViewHolder), and
			// mApplyInfo goes to the content view.
			holder.mTextViewApplyInfo.setText(item.mTypeContent);
			holder.mTextViewContent.setText(item.mApplyInfo);
		}

		@Override
		public void requestGetDetail(String eventCode, String id) {
			AndroidEventManager.getInstance().pushEventCheckRunning(eventCode,
					id,false);
		}

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event,
				BaseActivity activity) {
			// The event must carry a Task in its return params, otherwise reading task.status
			// throws NullPointerException.
			Task task = event.findReturnParam(Task.class);
			String status = task.status;
			// On a detail fetch, a not-seen task is shown as to be completed unless the event
			// carries a Boolean param. Example: status NotSee with no Boolean gives ToBeCompleted,
			// and NotSee with a Boolean stays NotSee; "/task/add" events keep the task's own
			// status.
			if(event.isEventCode("/task/det") && Task.Status_NotSee.equals(status)){
				Boolean is_read = event.findParam(Boolean.class);
				if(is_read == null){
					status = Task.Status_ToBeCompleted;
				}
			}
			
			// The date string is the end time, then a space, then the prev_finish text; the task
			// content is passed as well.
			MessageApplyItem item = new MessageApplyItem(task.getId(), status, null,
					DateFormatUtils.formatCharacterYMdHm(task.end_time)
					+" "+WUtils.getString(R.string.prev_finish), task.content, null);
			return item;
		}

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return null;
		}
		
	}
}
