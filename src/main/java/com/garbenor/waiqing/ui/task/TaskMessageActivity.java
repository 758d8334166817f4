/*
 * Lists the newest replies on tasks using the generic message list screen. onInitAttribute gives
 * the base class the title, the "/task/newreply" code and URL, and the TaskMessage model class,
 * which it uses to load the rows. MessageAdapter draws each row, and tapping a row opens the
 * detail tabs of that reply's task. Only a successful refresh clears the unread state passed as
 * "21", so a failed load leaves it in place.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.AbsMessageActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class TaskMessageActivity extends AbsMessageActivity<TaskMessage>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Text shown when the loaded reply list is empty.
		setNoResultTextId(R.string.comment_no_result_task);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.comment_newest_comment;
		// Message code and list URL point at the same endpoint, and mModelClazz tells the base
		// which type each list entry is parsed into.
		mMessageCode = "/task/newreply";
		mGetListUrl = "/task/newreply";
		mModelClazz = TaskMessage.class;
	}
	
	@Override
	protected SetBaseAdapter<TaskMessage> onCreateDataAdapter() {
		return new MessageAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
    	// Only TaskMessage entries open a task; a null or any other item at that position does
    	// nothing beyond the base handling.
    	if(obj != null && obj instanceof TaskMessage){
    		TaskMessage message = (TaskMessage) obj;
    		TaskDetailTabActivity.launchActivity(this, message.task_id, 1);
    	}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Unread state is cleared only on success.
		if(event.isSuccess()){
			WQApplication.clearFunctionUnread("21");
		}
	}

	public class MessageAdapter extends SetBaseAdapter<TaskMessage>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when the list has no recycled view to reuse; otherwise
			// the existing row's views are refilled.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_comment_item);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			TaskMessage message = (TaskMessage) getItem(position);
			holder.setImage(R.id.ivAvatar, message.avatar, R.drawable.avatar_user);
			holder.setText(R.id.tvName, message.uname);
			holder.setText(R.id.tvTime, DateFormatUtils.formatMd(message.time));
			holder.setText(R.id.tvContent, message.content);
			
			return convertView;
		}
		
	}
	
}
