/*
 * Builds the task add/edit form and sends it to the server. onCreate registers AddRunner for the
 * "/task/add" event, and pushAddEvent and pushModifyEvent both push that same event with the
 * values gathered from the field providers. AddRunner tells the two cases apart by whether an "id"
 * param is present. It then adds Task and TaskDetail objects, parsed from the server reply, as
 * return params of the event. WorkersAdapter lays out the executor grid, and the helper classes
 * format and check the deadline, which is held in seconds.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.TimeDescProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class TaskFillActivity extends FillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Adding and editing share this runner, so any change to AddRunner affects both.
		mEventManager.registerEventRunner("/task/add", new AddRunner());
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
	}
	@Override
	public void onAddFieldsItem() {
		setUseCustomFields();
		
		new MultiLineEditFieldsItem("content", R.string.task_describe)
			.setSimpleValuesDataContextCreator()
			.setSimpleHttpValueProvider()
			.addToBuild(this);
		
		// The deadline is picked with a time chooser and stored in seconds. TimeEmptyChecker
		// treats a missing or zero time as unfilled, and TaskTimeDataContextCreator turns it into
		// display text.
		new SimpleFieldsItem("end_time", R.string.task_last_date)
			.setFillInfoBuilder(new FillInfoBuilder()
				.launchProvider(new ChooseTimeInfoItemLaunchProvider(new TaskTimeDataContextCreator("end_time"), true))
				.httpProvider(new SimpleFillDataContextHttpValueProvider("end_time"))
				.idPlugin(new TimeEmptyChecker()))
			.setValuesDataContextCreator(buildEndTimeValuesDataContextCreator())
			.addToBuild(this);
		
		new WorkerFieldsItem("uid")
			.setName(R.string.task_worker)
			.addToBuild(this);
	}
	
	/**
	 * Returns a new creator on each call, so callers never share one instance.
	 */
	static ValuesDataContextCreator buildEndTimeValuesDataContextCreator(){
		return new TaskTimeDataContextCreator("end_time");
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	@Override
	protected void pushAddEvent() {
		super.pushAddEvent();
		// Pushes the same event with the same arguments as pushModifyEvent, so add and edit reach
		// the server through one endpoint.
		pushEventSuccessFinish("/task/add", 
				R.string.toast_fill_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		super.pushModifyEvent();
		pushEventSuccessFinish("/task/add", R.string.toast_fill_success, 
				buildHttpValuesByFillProvider());
	}
	
	private static class AddRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// The event must carry a HashMap of form values; it becomes the POST body, with
			// send_im=1 added on top.
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("send_im", "1");
			JSONObject json = doPost(event, "/task/add", params);
			// A non-empty id means an existing task is being edited. The reply is patched with
			// that id so the objects built below carry it.
			String id = params.getUrlParams("id");
			if(!TextUtils.isEmpty(id)){
				json.put("id", id);
			}
			// Client clock in seconds, not server time. For example, 1700000000123 ms becomes
			// 1700000000.
			// Set only when adding; a modified task keeps its original creation time.
			if(TextUtils.isEmpty(id)){
				json.put("create_time", System.currentTimeMillis()/1000);
			}
			// Both return params are parsed from the same patched JSON, so they agree on id and
			// create_time.
			event.addReturnParam(JsonParseUtils.buildObject(Task.class, json));
			event.addReturnParam(JsonParseUtils.buildObject(TaskDetailActivity.TaskDetail.class, json));
			event.setSuccess(true);
		}

	}
	
	/**
	 * Grid of task executors. With mIsAdd set, users fill positions 0 to count-1, an add cell sits
	 * at count, and a remove/finish toggle sits at count+1; with no users only the add cell
	 * appears. For example, 3 users give getCount 5: positions 0-2 are users, 3 is add and 4 is
	 * remove. With mIsAdd off, only user cells are counted.
	 */
	static class WorkersAdapter extends SetBaseAdapter<BaseUser> implements View.OnClickListener{
		
		public boolean mIsAdd,mIsEdit;
		
		public void setIsAdd(boolean add){
			mIsAdd = add;
		}
		
		private OnChildViewClickListener mOnChildViewClickListener;
		
		public void setOnChildViewClickListener(
				OnChildViewClickListener onChildViewClickListener) {
			mOnChildViewClickListener = onChildViewClickListener;
		}
		public void setIsEdit(boolean b){
			mIsEdit = b;
			// Redraws so that each user cell shows or hides its delete icon and the toggle cell
			// swaps between remove and finish.
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			if(mIsAdd){
				int count = super.getCount();
				if(count>0){
					count += 2;
				}else{
					count += 1;
				}
				return count;
			}else{
				return super.getCount();
			}
		}
		@Override
		protected void notifyItemObservers() {
			super.notifyItemObservers();
			// Leaves edit mode once the last user is gone, so users added later start with delete
			// icons hidden.
			if(getRealCount()==0){
				mIsEdit = false;
			}
		}

		public int getRealCount(){
			return super.getCount();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null){
				v = SystemUtils.inflate(parent.getContext(), R.layout.task_adapter_executor);
			}
			
			ImageView ivAvatar = (ImageView)v.findViewById(R.id.ivAvatar);
			TextView tv = (TextView)v.findViewById(R.id.tvName);
			View ivDel = v.findViewById(R.id.ivDel);
			// Every cell wires its delete icon, but only user cells tag it with their BaseUser,
			// which onClick passes on.
			ivDel.setOnClickListener(this);
			
			int count = super.getCount();
			int visiable = View.GONE;
			// With no users, position 0 is the add cell.
			if(count == 0){
				
				if(position == count){
					tv.setText(R.string.task_add2);
					ivDel.setVisibility(View.GONE);
					XApplication.setBitmap(ivAvatar, null, R.drawable.gen2_btn_add_executor);
				}
				
			}else{
				if(position == count+1){
					if(mIsEdit){
						tv.setText(R.string.finish);
						XApplication.setBitmap(ivAvatar, null, R.drawable.gen2_btn_complete);
					}else{
						tv.setText(R.string.remove);
						XApplication.setBitmap(ivAvatar, null, R.drawable.gen2_btn_remove_executor);
					}
					ivDel.setVisibility(View.GONE);
				}else{
					if(position == count){
						tv.setText(R.string.task_add2);
						XApplication.setBitmap(ivAvatar, null, R.drawable.gen2_btn_add_executor);
						ivDel.setVisibility(View.GONE);
					}else{
						BaseUser user = (BaseUser)getItem(position);
						ivDel.setTag(user);
						if(user.isDept()){
							XApplication.setBitmap(ivAvatar, null, R.drawable.default2_avatar_group_80);
						}else{
							XApplication.setBitmap(ivAvatar, user.avatar, R.drawable.avatar_user);
						}
						tv.setText(user.getName());
						// The delete icon shows only in edit mode.
						ivDel.setVisibility(mIsEdit?View.VISIBLE:visiable);
					}
					
				}
			}
			
			return v;
		}
		@Override
		public void onClick(View v) {
			// Forwards the clicked view's tag (the user, for a delete icon) and its view id;
			// without a listener the click is ignored.
			if(mOnChildViewClickListener != null){
				mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
			}
		}
	}
	
	static class TaskTimeDataContextCreator extends TimeValuesDataContextCreator implements TimeDescProvider{
		
		public TaskTimeDataContextCreator(String name){
			super(name);
			setTimeDescProvider(this);
		}

		@Override
		public String buildTimeDesc(long time) {
			// Times are in seconds, so 1700000000 becomes 1700000000000 ms before formatting.
			return DateFormatUtils.getBarsYMdHm().format(new Date(time*1000));
		}
		
	}
	
	private static class TimeEmptyChecker implements DataContextEmptyChecker{

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			// A null context or a time of 0 counts as empty.
			return dc == null?true:ChooseTimeInfoItemLaunchProvider.getTimeByDataContext(dc) == 0;
		}
		
	}
	
}
