/*
 * Shows the task list: items load through the "/task/list" runner, TaskAdapter renders each Task,
 * and a tap opens TaskDetailTabActivity by id. A plugin callback receives the permission value and
 * decides whether the add button appears. Add and delete events update the same adapter. A tab
 * button opens TaskMessageActivity, and its unread badge is tracked under the "new_msg" key. The
 * "/task/list" string must stay identical in the runner registration and in onGetLoadEventCode.
 */
package com.garbenor.waiqing.ui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonUnreadActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TextImageSpan;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class TaskActivity extends ListItemActivity<Task>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerPlugin(new SimpleListActivityPlugin(){
			
			@Override
			public void onAuthGetted(Auth auth, int authType) {
				int actualAuth = auth.mPropertys.getIntValue("task_auth");
				// an unset task_auth falls back to 3 for the list
				super.onAuthGetted(auth, actualAuth == 0 ? 3 : actualAuth);
				// canAdd receives the raw value, so a zero task_auth reaches it as 0 even though
				// the list was given 3.
				TaskActivity.this.getAddHideable().setIsShow(TaskFunctionConfiguration.canAdd(actualAuth));
			}});
		
		// The button starts hidden so it only shows once onAuthGetted has checked permission.
		getAddHideable().setIsShow(false);
		// The key must equal onGetLoadEventCode's return value, or loads would find no runner.
		mEventManager.registerEventRunner("/task/list", new SimpleGetListRunner("/task/list", Task.class));
		registerActivityEventHandlerEx("/task/add", new AddOrModifyActivityEventHandler(mSetAdapter, Task.class));
		registerActivityEventHandlerEx("/task/del", new DeleteItemActivityEventHandler(mSetAdapter));
		
		getTabButtonAdapter().addItem(
				new TabButtonAdapter.TabButtonInfo("new_msg", getString(R.string.new_comment), R.drawable.tab_btn_chat)
				.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(TaskActivity.this, TaskMessageActivity.class);
			}
		}));
		// Uses the same "new_msg" key as the tab item above, so the badge attaches to that button.
		registerPlugin(new TabButtonUnreadActivityPlugin(getTabButtonAdapter(), "new_msg"));
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Added after the base values so it is sent with every list request built here.
		values.put("view_sub_lead", "1");
	}
	
	@Override
	protected SetBaseAdapter<Task> onCreateSetAdapter() {
		return new TaskAdapter();
	}
	
	@Override
	protected void launchDetailActivity(Task item) {
		SystemUtils.launchIDActivity(this, TaskDetailTabActivity.class, item.getId());
	}
	
	/**
	 * Only "3" and "2" get their own look; any other value, including "1", "0" or null, shows the
	 * not-seen text in orange.
	 */
	static void setStatus(TextView tv,String status){
		if(Task.Status_Completed.equals(status)){
			tv.setText(R.string.completed);
			tv.setBackgroundResource(R.drawable.status_shape_bg_green);
		}else if(Task.Status_ToBeCompleted.equals(status)){
			tv.setText(R.string.task_tobe_completed);
			tv.setBackgroundResource(R.drawable.status_shape_bg_blue);
		}else{
			tv.setText(R.string.task_not_see);
			tv.setBackgroundResource(R.drawable.status_shape_bg_orange);
		}
	}
	
	private static class MyImageSpan extends TextImageSpan{

		public MyImageSpan(Context c, String text) {
			// Draws the task_assign_to_me drawable together with the given text at size 12, in
			// blue.
			super(c, R.drawable.task_assign_to_me, text, 12);
			getTextPaint().setColor(WUtils.getColor(R.color.blue));
		}
		
	}
	
	protected class TaskAdapter extends SetBaseAdapter<Task>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row, so every field below must be set each
			// time to overwrite stale data.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			Task item = (Task) getItem(position);
			
			holder.setImage(R.id.ivAvatar, item.assign_avatar, R.drawable.avatar_user);
			holder.setText(R.id.tvName, item.assign_uname);
			holder.setText(R.id.tvTime, DateFormatUtils.formatBarsYMdHm(item.create_time));
			holder.setText(R.id.tvContent, item.content);
			holder.setText(R.id.tvEndTime, getString(R.string.task_finish_time, 
					DateFormatUtils.formatMdHm(item.end_time)));
			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(WUtils.getString(R.string.task_worker)).append(": ");
			ssb.append(item.uname);
			// Only a count above 3 adds the "more" suffix; for example "5" appends it and "3" does
			// not.
			if(SystemUtils.safeParseInt(item.person_num) > 3){
				ssb.append(WUtils.getString(R.string.task_worker_more, item.person_num));
			}
			// The assigned-to-me badge only appears in the all and sub-leader look modes, and only
			// for type 1.
			if(mLookType instanceof LookType.AllLookType
					|| mLookType instanceof TaskFunctionConfiguration.SubLeaderLookType){
				String extra = null;
				if(item.type == 1){
					extra = getString(R.string.task_assigned_me);
				}
				if(!TextUtils.isEmpty(extra)){
					ssb.append("  ");
					// The "*" is a placeholder the image span covers; with length 10 the span
					// covers 10 to 11. Exclusive bounds keep later appends out of the span.
					int length = ssb.length();
					ssb.append("*");
					ssb.setSpan(new MyImageSpan(parent.getContext(),extra).setYOffset(WUtils.dipToPixel(3)), 
							length, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}
			holder.setText(R.id.tvExecutor, ssb);
			
			setStatus((TextView) holder.findView(R.id.tvStatus), item.status);
			return convertView;
		}
		
	}
	
	/**
	 * Must match the "/task/list" runner key registered in onCreate.
	 */
	@Override
	public String onGetLoadEventCode() {
		return "/task/list";
	}
}
