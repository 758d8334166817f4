/*
 * Configures the task function (fun id "21") and hooks it into the app. The static block registers
 * an instance with the application when the class loads. The constructor sets up search,
 * reflection and the chat message types. onLoad adds the unread comment notice handler, two
 * function-card buttons and the add text, then registers itself as an app plugin that supplies the
 * chat send plugin. Adding a task first fetches the user's op auth and opens the form only when
 * its plan type allows it. onCreateFilterItems picks list filters from the screen's view type, and
 * the nested configs choose which detail page a chat message opens.
 */
package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.PerspectiveTab3Activity;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.function.AddFunctionUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.im.ui.ModifyViewHolder;
import com.garbenor.waiqing.im.ui.ModifyViewLeftProvider;
import com.garbenor.waiqing.im.ui.NotifyMessagePluginConfig;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class TaskFunctionConfiguration extends FunctionConfiguration implements AddChatSendPlugin{
	
	static{
		// Runs once, when the class is first loaded, creating the instance with
		// PerspectiveTab3Activity as its main screen.
		WQApplication.registerFunctionInfo(R.string.fun_task, 
				R.drawable.main2_icon_21,
				R.drawable.main_floder_2, 
				new TaskFunctionConfiguration("21",PerspectiveTab3Activity.class));
	}

	/**
	 * IM notice key for task comments; onLoad registers an AddFunctionUnreadIMNoticeProvider for
	 * it.
	 */
	public static final String Notice_TaskComment = "task_summa_comm";
	public TaskFunctionConfiguration(String funid, Class<?> activity) {
		super(funid, activity);
		setFindActivityClass(Find2Activity.class)
			.setReflectPrefix(Task.class.getName())
			.setUseSimpleRemoteUI(true, 0);
		// The MessagePlugin objects are not kept here. Each config shown below passes its own
		// numeric message type (33 to 36) and returns its own body type.
		new MessagePlugin(new TaskMessagePluginConfig(funid));
		new MessagePlugin(new TaskModifyMessagePluginConfig(funid));
		new MessagePlugin(new TaskSummaryModifyMessagePluginConfig(funid));
		new MessagePlugin(new TaskFinishMessagePluginConfig(funid));
		new MessagePlugin(new TaskNotifyMessagePluginConfig(funid));
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		final String funid = getFunId();
		FunctionManager.getInstance().registerFunIMNoticeHandler(Notice_TaskComment, new AddFunctionUnreadIMNoticeProvider(funid));
		manageFunIdPlugin(funid, new FunctionCardProvider() {
			
			@Override
			public String getFunName() {
				return null;
			}
			
			@Override
			public void onCreateFunctionCardButtonInfo(final String funid,final BaseActivity activity, List<FunctionCardButtonInfo> list) {
				// The add button does not open the form directly; it goes through the op auth
				// check first.
				list.add(new FunctionCardButtonInfo(TaskFunctionConfiguration.this.getFillText(true), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fetches the user's op auth for this function. On failure nothing
						// happens; on success the plan type decides whether the form opens.
						activity.pushEvent(WQEventCode.HTTP_GetOpauth, funid)
								.addEventListener(new EventManager.OnEventListener() {
									
									@Override
									public void onEventRunEnd(Event event) {
										if(event.isSuccess()){
											Auth auth = event.findReturnParam(Auth.class);
											checkAddAuthAddLaunchFill(activity, funid, auth);
										}
									}
								});
					}
				}));
				list.add(new FunctionCardButtonInfo(WUtils.getString(R.string.taks_summary_fill), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The second card button skips the auth check and opens the function's
						// main screen.
						FunUtils.launchFunctionActivity(activity, funid);
					}
				}));
			}
		});
		setFillTextCreator(new StringIdAddTextCreator(R.string.task_add));
		
		manageAppPlugin(this);
	}
	
	/**
	 * Plan types 0 and 3 show the no-assign toast; any other value opens the fill form with it
	 * passed as view_type. For example, plan type 1 opens the form with view_type 1.
	 */
	static void checkAddAuthAddLaunchFill(Activity activity, String funid, Auth auth){
		int viewType = auth.mPlanType;
		if(canAdd(viewType)){
			Bundle b = new Bundle();
			b.putInt("view_type", viewType);
			FunUtils.launchFillActivity(activity, funid, b);
		}else{
			ToastManager.getInstance(activity).show(R.string.task_no_assign_auth);
		}
	}

	static boolean canAdd(int plantype){
		// Only 0 and 3 block adding; negative and unknown values are allowed.
		return plantype != 0 && plantype != 3;
	}
	
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		return new TaskSendPlugin(getFunId()).setSortKey(30);
	}
	
	
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		int viewType = WUtils.getViewType(activity);
		// View type 3 narrows the list: it offers only the assigned-to-me range and leaves out the
		// staff filter.
		boolean b = viewType == 3;
		if(b){
			list.add(new LookRangeFilterItem().addLookType(new AssignToMeLookType()));
		}else{
			LookRangeFilterItem item = new LookRangeFilterItem();
			// Http values sent for the look range are all 3, assigned by me 1, assigned to me 2
			// and subordinates 4. The subordinate option is added only for leaders.
			list.add(item.addLookType(new LookType.AllLookType().setHttpValue("3").setName(WUtils.getString(R.string.all)))
				.addLookType(new MyAssignLookType())
				.addLookType(new AssignToMeLookType()));
			if(WQApplication.isLeader()){
				item.addLookType(new SubLeaderLookType());
			}
		}
		list.add(
			new MultiItemFilterItem("status", R.string.status)
				.addInfoItem(Task.Status_NotSee, R.string.task_not_see)
				.addInfoItem(Task.Status_ToBeCompleted, R.string.task_tobe_completed)
				.addInfoItem(Task.Status_Completed, R.string.completed));
		// Filters on the deadline; its data loader looks up the end_time custom field, and
		// max_time 0 is passed in the bundle.
		list.add(new TimeFilterItem("time")
				.setBundle(new BundleBuilder().putLong("max_time", 0).build())
				.setName(R.string.task_last_date)
				.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity).setFieldsId("end_time")));
		if(!b){
			// Starts with built-in labels for assigner and executor. Each is replaced by the alias
			// of the "user" or "uid" custom field once the custom fields load.
			list.add(new TaskStaffFilterItem()
				.setAssignName(WUtils.getString(R.string.task_people_zhipai))
				.setExecutorName(WUtils.getString(R.string.task_worker))
				.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity){
					
					@Override
					public void onEventRunEnd(Event event) {
						super.onEventRunEnd(event);
						// Other events that reach this listener are ignored; only a successful
						// custom fields load updates the labels.
						if(event.getEventCode() == CustomFieldsManager.getEventCode()){
							if(event.isSuccess()){
								CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
								CustomFields field = CustomFieldsManager.findCustomFieldsByName(
										group.mCustomFields, "user");
								// A field missing from the group keeps its default label.
								if(field != null){
									((TaskStaffFilterItem)mFilterItem).setAssignName(field.getAlias());
								}
								field = CustomFieldsManager.findCustomFieldsByName(group.mCustomFields, "uid");
								if(field != null){
									((TaskStaffFilterItem)mFilterItem).setExecutorName(field.getAlias());
								}
							}
						}
					}
				}));
		}
	}
	
	/**
	 * The first argument is the look type key; the value set by setHttpValue is what the request
	 * sends.
	 */
	static class MyAssignLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public MyAssignLookType(){
			super("look_type_my_assign", WUtils.getString(R.string.task_i_assigned));
			setHttpValue("1");
		}
	}
	
	static class AssignToMeLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public AssignToMeLookType(){
			super("look_type_assign_to_me", WUtils.getString(R.string.task_assigned_to_me));
			setHttpValue("2");
		}
	}
	
	static class SubLeaderLookType extends LookType{
		private static final long serialVersionUID = 1L;
		public SubLeaderLookType(){
			super("look_type_sub_leader", WUtils.getString(R.string.task_subordinate_assigned));
			setHttpValue("4");
		}
	}
	
	/**
	 * Type 35 opens the task detail tab on its default page for the task id in the message; a
	 * message without an id does nothing.
	 */
	private static class TaskModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public TaskModifyMessagePluginConfig(String funid) {
			super(35, funid);
		}
		@Override
		public void onOpenMessage(XMessage message, ChatActivity activity) {
			String task_id = WQMessageUtils.getModifyId(message);
			if(!TextUtils.isEmpty(task_id)){
				FunUtils.launchActivity(activity, mFunId, TaskDetailTabActivity.class, 
						new BundleBuilder()
						.putString("id", task_id)
						.build());
			}
		}
		@Override
		public String getBodyType() {
			return "taskmodifylink";
		}
	}
	
	/**
	 * Type 33 opens the detail tab at page 1 and is drawn in green with the agree icon.
	 */
	private static class TaskFinishMessagePluginConfig extends ModifyMessagePluginConfig{

		public TaskFinishMessagePluginConfig(String funid) {
			super(33, funid);
		}
		
		@Override
		public void onOpenMessage(XMessage message, ChatActivity activity) {
			String task_id = WQMessageUtils.getModifyId(message);
			if(!TextUtils.isEmpty(task_id)){
				FunUtils.launchActivity(activity, mFunId, TaskDetailTabActivity.class, 
						new BundleBuilder()
						.putString("id", task_id)
						.putInt("page", 1)
						.build());
			}
		}
		
		@Override
		public String getContentSuffix(XMessage message) {
			// Names the sender, or uses the R.string.ni text when the current user sent the
			// message.
			return WUtils.getString(R.string.task_message_finish,
					message.isFromSelf()?WUtils.getString(R.string.ni):message.getUserName());
		}
		
		@Override
		public CommonModifyUIDelegate onCreateModifyUIDelegate() {
			return new CommonModifyUIDelegate(){
				@Override
				public void onUpdateContent(ModifyViewLeftProvider provider,
						ModifyViewHolder holder, XMessage message) {
					SystemUtils.setTextColorResId(holder.mTextViewType, R.color.green);
					holder.mContentView.setBackgroundResource(provider.getTaskFinishBackgroundResId());
					holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chat_form_agree_icon, 0, 0, 0);
					holder.mTextViewContent.setText(R.string.message_look_summary);
				}
			};
		}
		@Override
		public String getBodyType() {
			return "taskfinishlink";
		}
	}
	
	/**
	 * Type 34 opens the detail tab at its default page and shows its own look-detail text.
	 */
	private static class TaskNotifyMessagePluginConfig extends NotifyMessagePluginConfig{

		public TaskNotifyMessagePluginConfig(String funid) {
			super(34, funid);
		}
		
		@Override
		public void onOpenMessage(XMessage message, ChatActivity activity) {
			String task_id = WQMessageUtils.getModifyId(message);
			if(!TextUtils.isEmpty(task_id)){
				FunUtils.launchActivity(activity, mFunId, TaskDetailTabActivity.class, 
						new BundleBuilder()
						.putString("id", task_id)
						.build());
			}
		}
		
		@Override
		public CommonModifyUIDelegate onCreateModifyUIDelegate() {
			return new CommonNotifyUIDelegate(){
				@Override
				public void onUpdateLook(ModifyViewHolder holder, XMessage message) {
					holder.mTextViewContent.setText(R.string.task_message_look_detail);
				}
			};
		}
		@Override
		public String getBodyType() {
			return "tasknotifylink";
		}
	}
	
	/**
	 * Type 36 adds the task summary suffix and, like finish messages, opens the detail tab at page
	 * 1.
	 */
	private static class TaskSummaryModifyMessagePluginConfig extends ModifyMessagePluginConfig{
		public TaskSummaryModifyMessagePluginConfig(String funid){
			super(36, funid);
		}
		@Override
		public String getSuffixName() {
			return WUtils.getString(R.string.task_summary);
		}
		@Override
		public void onOpenMessage(XMessage message, ChatActivity activity) {
			String task_id = WQMessageUtils.getModifyId(message);
			if(!TextUtils.isEmpty(task_id)){
				FunUtils.launchActivity(activity, mFunId, TaskDetailTabActivity.class, 
						new BundleBuilder()
						.putString("id", task_id)
						.putInt("page", 1)
						.build());
			}
		}
		
		@Override
		public CommonModifyUIDelegate onCreateModifyUIDelegate() {
			return new CommonModifyUIDelegate(){
				@Override
				public void onSetContent(ModifyViewHolder holder, XMessage message) {
					holder.mTextViewContent.setText(R.string.message_look_summary);
				}
			};
		}
		
		@Override
		public String getBodyType() {
			return "tasksummarymodifylink";
		}
	}
}
