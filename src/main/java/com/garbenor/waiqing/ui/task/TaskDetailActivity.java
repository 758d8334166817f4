/*
 * Shows one task's details: the description and deadline fields, grids of assigning users and
 * workers, and, for a viewer who is not one of the task users, a tabbed progress list of who has
 * not viewed, not finished or finished the task. The starting TaskDetail comes from the "detail"
 * intent extra and is rendered right away. A pull-down refresh pushes "/task/det", and GetRunner
 * parses the reply into a new TaskDetail that onUpdateBaseItem spreads into the adapters.
 * TabAdapter decides which user list and state code TaskProgressAdapter shows, and row taps come
 * back through onChildViewClicked to send a "/task/notice" reminder or open a chat.
 */
package com.garbenor.waiqing.ui.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class TaskDetailActivity extends DetailActivity{
	
	private String mId;
	
	private TextView mTextView;
	
	private TaskFillActivity.WorkersAdapter mLeadersAdapter;
	private TaskFillActivity.WorkersAdapter mWorkersAdapter;
	private TabAdapter mTabAdapter;
	private TaskProgressAdapter mTaskProgressAdapter;
	
	private TaskDetail mDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the content hidden during the first load; the delayed runnable at the end of
		// onCreate shows it again.
		setIsHideViewFirstLoad(true);
		mDetail = (TaskDetail) getIntent().getSerializableExtra("detail");
		boolean bTaskGone = false;
		// Without a "detail" extra, a TaskDetail holding a random UUID lets mId and the base setup
		// run on non-null values, and bTaskGone makes the screen finish after super.onCreate.
		if(mDetail == null){
			mDetail = new TaskDetail(UUID.randomUUID().toString());
			bTaskGone = true;
		}
		// The data already came in the extra, so no refresh is requested on create.
		setIsCreateRefresh(false);
		
		// mId must be set before super.onCreate; refresh and the remind event both read it.
		mId = mDetail.getId();
		super.onCreate(savedInstanceState);
		
		if(bTaskGone){
			finish();
		}
		
		// Only a viewer flagged is_lead gets the delete and modify buttons.
		if(mDetail.is_lead){
			mTabButtonAdapter.addItem(R.string.delete, R.drawable.tab2_btn_del, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDetail != null)
						showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									// 删除
									pushEventSuccessFinish("/task/del", 
											R.string.toast_delete_success, 
											new Object[]{mDetail.getId()});
								}
							}
						});
				}
			});
			
			mTabButtonAdapter.addItem(R.string.modify, R.drawable.tab_btn_edit, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchFillActivity();
				}
			});
		}
		
		// These runners must be registered in this activity's manager before any pushEvent for the
		// same codes.
		mEventManager.registerEventRunner("/task/det", new GetRunner());
		mEventManager.registerEventRunner("/task/del", new SimpleDeleteRunner("/task/del"));
		mEventManager.registerEventRunner("/task/notice", new TaskNotifyRunner());
		// With no parent activity group, a detached TextView lets onUpdateBaseItem call setText
		// without a null check. Inside a group, it takes the tv of the parent tab strip's second
		// child, the summary tab's label, which then shows the finish count.
		if(getParent() == null){
			mTextView = new TextView(this);
		}else{
			mTextView = (TextView) ((LinearLayout)getParent().findViewById(R.id.viewTab)).getChildAt(1).findViewById(R.id.tv);
		}
		
		// Renders the detail from the intent now, without waiting for a request.
		updateBaseItem(mDetail);
		// After a 10 ms delay, reveals the views and reports the first load as done to the
		// pull-to-refresh plugin.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setIsHideViewFirstLoad(false);
				mPullToRefreshPlugin.onFirstLoadSuccess();
			}
		}, 10);
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Only the task id is sent; GetRunner finds no Boolean param and passes null for is_view
		// to WUtils.booleanToHttpValue.
		pushEventRefresh("/task/det", mId);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		super.onAddFieldsItem();
		
		new MultiLineEditFieldsItem("content", R.string.task_describe)
		.setSimpleValuesDataContextCreator()
		.addToBuild(this);
		
		new SimpleFieldsItem("end_time", R.string.task_last_date)
		.setValuesDataContextCreator(TaskFillActivity.buildEndTimeValuesDataContextCreator())
		.addToBuild(this);
		
		// Detail-only field: a blank spacer, then a 5-column grid of assigning users in non-add
		// mode. mLeadersAdapter is assigned only here, and onUpdateBaseItem needs it.
		new FieldsItem("user"){
			
			@Override
			protected void onBuildDetailItems(DetailActivity activity,
					List<InfoItemAdapter.InfoItem> outItems) {
				new BlankFieldsItem().buildDetailItems(activity, getInfoItemAdapter());
				GridAdapterWrapper wrapper = new GridAdapterWrapper(mLeadersAdapter = new TaskFillActivity.WorkersAdapter(), 5);
				mLeadersAdapter.setIsAdd(false);
				wrapper.setOnGridItemClickListener(activity);
				activity.addAdapterToSection(new WorkerGroupAdapter(activity, wrapper, false,getName()));
			}
			
			@Override
			public void onBuildFillItem(FillActivity activity,
					InfoItemAdapter adapter) {
			}
		}.setName(R.string.task_people_zhipai).addToBuild(this);
		
		// The same grid layout for the workers; mWorkersAdapter is assigned only here.
		new FieldsItem("uid"){
			
			@Override
			protected void onBuildDetailItems(DetailActivity activity,
					List<InfoItemAdapter.InfoItem> outItems) {
				GridAdapterWrapper wrapper = new GridAdapterWrapper(mWorkersAdapter = new TaskFillActivity.WorkersAdapter(), 5);
				mWorkersAdapter.setIsAdd(false);
				wrapper.setOnGridItemClickListener(activity);
				activity.addAdapterToSection(new WorkerGroupAdapter(activity, wrapper, false,getName()));
			}
			
			@Override
			public void onBuildFillItem(FillActivity activity,
					InfoItemAdapter adapter) {
			}
		}.setName(R.string.task_worker).addToBuild(this);
		
		new FieldsItem("execute_info"){
			
			@Override
			protected void onBuildDetailItems(DetailActivity activity,
					List<InfoItemAdapter.InfoItem> outItems) {
				// The progress tabs and list exist only when the local user is not among the task
				// users. A refresh may take the user off the task later, so onUpdateBaseItem
				// checks mTabAdapter for null.
				if(!mDetail.isAssignToMe()){
					new DividerFieldsItem(getId()+"_progress").setName(R.string.task_progress)
					.buildDetailItems(activity, getInfoItemAdapter());
					
					activity.addAdapterToSection(mTabAdapter = new TabAdapter(activity));
					mTaskProgressAdapter = new TaskProgressAdapter(activity,mDetail.is_lead);
					activity.addAdapterToSection(mTaskProgressAdapter);
				}
			}
			
			@Override
			public void onBuildFillItem(FillActivity activity,
					InfoItemAdapter adapter) {}
		}.addToBuildBottom(this);
	}
	
	/**
	 * The fields are filled by FinalActivity.initInjectedView, which matches each idString against
	 * the views of the inflated row.
	 */
	protected static class ViewHolder{
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvRemind")
		public TextView mTextViewRemind;
		@ViewInject(idString="tvChat")
		public TextView mTextViewChat;
	}
	
	/**
	 * Progress rows for one user list. mStates is 1 for not viewed, 2 for not finished, and any
	 * other value means finished; TabAdapter uses 3 for that.
	 */
	protected static class TaskProgressAdapter extends SetBaseAdapter<BaseUser> implements View.OnClickListener{
		
		private OnChildViewClickListener mChildViewClickListener;
		private int mStates;
		
		private boolean mIsLeader;
		
		public TaskProgressAdapter(OnChildViewClickListener listener,boolean isLeader){
			mChildViewClickListener = listener;
			mIsLeader=isLeader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_completed_state_item);
				holer = new ViewHolder();
				FinalActivity.initInjectedView(holer, convertView);
				convertView.setTag(holer);
			}else{
				holer = (ViewHolder) convertView.getTag();
			}
			final BaseUser user = (BaseUser) getItem(position);
			// States 1 and 2 differ only in the status text: the name on the first line, then a
			// gray status line at 0.8 size, with the remind and chat buttons shown.
			if(mStates == 1){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(user.getName());
				builder.append("\n");
				int start = builder.length();
				builder.append(WUtils.getString(R.string.task_item_not_see));
				builder.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), 
						start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new RelativeSizeSpan(0.8f),start ,builder.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holer.mTextViewName.setText(builder);
				
				holer.mTextViewRemind.setVisibility(View.VISIBLE);
				holer.mTextViewChat.setVisibility(View.VISIBLE);
				
				holer.mTextViewRemind.setOnClickListener(this);
				holer.mTextViewChat.setOnClickListener(this);
				
				// The user goes into the tag so that onClick can pass it to the listener as data.
				holer.mTextViewRemind.setTag(user);
				holer.mTextViewChat.setTag(user);
				
			}else if(mStates == 2){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(user.getName());
				builder.append("\n");
				int start = builder.length();
				builder.append(WUtils.getString(R.string.task_item_not_finish));
				builder.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), 
						start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new RelativeSizeSpan(0.8f),start ,builder.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holer.mTextViewName.setText(builder);
				
				holer.mTextViewRemind.setVisibility(View.VISIBLE);
				holer.mTextViewChat.setVisibility(View.VISIBLE);
				
				holer.mTextViewRemind.setOnClickListener(this);
				holer.mTextViewChat.setOnClickListener(this);
				
				holer.mTextViewRemind.setTag(user);
				holer.mTextViewChat.setTag(user);
				
			}else{
				// Finished rows put the name into a formatted string and hide both buttons.
				holer.mTextViewName.setText(parent.getContext().getString(R.string.task_item_finish,user.getName()));
				
				holer.mTextViewRemind.setVisibility(View.GONE);
				holer.mTextViewChat.setVisibility(View.GONE);
			}
			// Runs after the state branches, so non-leaders never see the remind or chat buttons.
			if (!mIsLeader) {
				holer.mTextViewRemind.setVisibility(View.GONE);
				holer.mTextViewChat.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * mStates is set before the rows are replaced, so rows drawn for the new list use its
		 * state.
		 */
		public <T extends BaseUser>void replaceAll(Collection<T> collection, int states){
			mStates = states;
			replaceAll(collection);
		}

		@Override
		public void onClick(View v) {
			// Forwards the tagged BaseUser and the view id, tvRemind or tvChat, to the activity's
			// onChildViewClicked.
			mChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
	
	/**
	 * A three-tab strip with counts for not viewed, to be completed and completed. It picks the
	 * user list and state code for TaskProgressAdapter.
	 */
	protected class TabAdapter extends SimpleTabAdapter{
		
		public TaskDetail mTaskDetail;
		
		public TabAdapter(BaseActivity activity) {
			super(activity, R.layout.common_tab2_container);
			setTabUIProvider(new Tab2UIProvider());
			
			addTab(R.string.task_not_see_num);
			addTab(R.string.task_tobe_completed_num);
			addTab(R.string.task_completed_num);
			
			initTab();
		}
		
		public void setValue(TaskDetail detail){
			mTaskDetail = detail;
			
			if(mTaskDetail != null){
				// person_num "1" hides the tabs and shows the first non-empty list, in the order
				// not viewed, then will, then finished. Example: noViewUsers empty and willUsers
				// with one user gives that user with state 2. If all three lists are empty, the
				// empty finished list is used with state 3.
				if("1".equals(mTaskDetail.person_num)){
					setIsShow(false);
					if(mTaskDetail.noViewUsers.size() > 0){
						replaceAll(mTaskDetail.noViewUsers, 1);
					}else if(mTaskDetail.willUsers.size() > 0){
						replaceAll(mTaskDetail.willUsers, 2);
					}else{
						replaceAll(mTaskDetail.finishUsers, 3);
					}
				}else{
					// With the tabs shown, the counts are refreshed. If no tab is selected yet
					// (-1), tab 0 is chosen; otherwise the current tab's list is reloaded from the
					// new data.
					setIsShow(true);
					updateTabNumber();
					
					if(mCurrentTab == -1){
						changeTab(0);
					}else if(mCurrentTab == 0){
						replaceAll(mTaskDetail.noViewUsers, 1);
					}else if(mCurrentTab == 1){
						replaceAll(mTaskDetail.willUsers, 2);
					}else if(mCurrentTab == 2){
						replaceAll(mTaskDetail.finishUsers, 3);
					}
				}
			}
		}
		
		/**
		 * Each label formats its list's size into a string resource, using the application
		 * context.
		 */
		public void updateTabNumber(){
			Context context = XApplication.getApplication();
			setText(0,context.getString(R.string.task_not_see_num, mTaskDetail.noViewUsers.size()));
			setText(1,context.getString(R.string.task_tobe_completed_num, mTaskDetail.willUsers.size()));
			setText(2,context.getString(R.string.task_completed_num, mTaskDetail.finishUsers.size()));
		}
		
		@Override
		protected void onTabChanged(int index) {
			super.onTabChanged(index); 
			if(mTaskDetail != null){
				if(index == 0){
					replaceAll(mTaskDetail.noViewUsers, 1);
				}else if(index == 1){
					replaceAll(mTaskDetail.willUsers, 2);
				}else{
					replaceAll(mTaskDetail.finishUsers, 3);
				}
			}
		}
		
		/**
		 * mTaskProgressAdapter is created right after this adapter, and this guard covers the time
		 * before that.
		 */
		public void replaceAll(Collection<BaseUser> users, int status){
			if(mTaskProgressAdapter != null)
				mTaskProgressAdapter.replaceAll(users, status);
		}
	}
	
	/**
	 * Expects the task id at param 0 and the user id at param 1, the order used by
	 * pushEvent("/task/notice", mId, user.getId()).
	 */
	private static class TaskNotifyRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String taskId = (String) event.getParamAtIndex(0);
			String uid = (String) event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("task_id", taskId);
			params.add("uid", uid);
			doPost(event, "/task/notice", params);
			event.setSuccess(true);
		}
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object data,
			int viewId, View view) {
		// Only progress-row buttons tag their views with a BaseUser, so the base class handles
		// other clicks.
		super.onChildViewClicked(adapter, data, viewId, view);
		if(data != null && data instanceof BaseUser){
			final BaseUser user = (BaseUser) data;
			// A reminder is sent only after the user picks yes in the dialog.
			if(viewId == R.id.tvRemind){
				showYesNoDialog(R.string.yes, R.string.no, R.string.task_dialog_remind_msg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							pushEvent("/task/notice", mId, user.getId());
						}
					}
				});
			}else if(viewId == R.id.tvChat){
				ActivityType.launchChatActivity(this, 1, user.getId(), user.getName());
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The success toast is shown only for a successful "/task/notice"; the base class handles
		// other events.
		if(event.isEventCode("/task/notice") && event.isSuccess()){
			mToastManager.show(R.string.task_remind_success);
		}
	}

	@Override
	protected void onUpdateBaseItem(BaseItem item) {
		super.onUpdateBaseItem(item);
		
		if(item instanceof TaskDetail){
			// The refreshed detail replaces mDetail, so the delete handler and the is-assigned
			// checks use the new data.
			mDetail = (TaskDetail) item;
			TaskDetail detail = mDetail;
			mWorkersAdapter.replaceAll(detail.taskUsers);
			mLeadersAdapter.replaceAll(detail.leadUser);
			// Progress data and the summary count are updated only for viewers who are not task
			// users, the same rule that decides whether the progress section is built.
			if(!mDetail.isAssignToMe()){
				if(mTabAdapter != null)
					mTabAdapter.setValue(detail);
				// Example: person_num "4" puts finish_num into the summary tab's label; an empty
				// value or "1" leaves the label unchanged.
				if(!TextUtils.isEmpty(detail.person_num)
						&& !"1".equals(detail.person_num)){
					mTextView.setText(getString(R.string.task_summary_num,detail.finish_num));
				}
			}
		}
	}
	
	/**
	 * The lists are read from the JSON keys in their annotations. They start empty, so a detail
	 * built from just an id, like the placeholder in onCreate, has empty lists and not null ones.
	 */
	public static class TaskDetail extends Task{

		private static final long serialVersionUID = 1L;
		
		@JsonAnnotation(jsonKey="lead_user",listItem=BaseUser.class)
		List<BaseUser> leadUser = new ArrayList<BaseUser>();
		@JsonAnnotation(jsonKey="task_user",listItem=BaseUser.class)
		List<BaseUser> taskUsers = new ArrayList<BaseUser>();
		@JsonAnnotation(jsonKey="no_view",listItem=BaseUser.class)
		List<BaseUser> noViewUsers = new ArrayList<BaseUser>();
		@JsonAnnotation(jsonKey="will",listItem=BaseUser.class)
		List<BaseUser> willUsers = new ArrayList<BaseUser>();
		@JsonAnnotation(jsonKey="finish",listItem=BaseUser.class)
		List<BaseUser> finishUsers = new ArrayList<BaseUser>();
		
		public boolean is_lead;
		public String summa_id;
		public boolean is_sub_lead;
		
		public TaskDetail(String id){
			super(id);
		}
		
		/**
		 * Compares each task user's id with IMKernel.getLocalUser(). Assigning users are not
		 * checked, and an empty taskUsers list gives false.
		 */
		public boolean isAssignToMe(){
			String localUid = IMKernel.getLocalUser();
			for(BaseUser user : taskUsers){
				if(user.getId().equals(localUid)){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * TaskDetailTabActivity registers this runner too. It expects the task id at param 0, takes an
	 * optional Boolean for is_view, and always sends view_sub_lead as "1".
	 */
	static class GetRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			Boolean isView = event.findParam(Boolean.class);
			
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("is_view",WUtils.booleanToHttpValue(isView, true));
			params.add("view_sub_lead", "1");
			
			JSONObject jo = doPost(event, "/task/det", params);
			
			// Puts the requested id into the response object, so the parsed TaskDetail carries it.
			jo.put("id", id);
			TaskDetail detail = JsonParseUtils.buildObject(TaskDetail.class, jo);
			event.addReturnParam(detail);
			
			event.setSuccess(true);
		}
	}
}
