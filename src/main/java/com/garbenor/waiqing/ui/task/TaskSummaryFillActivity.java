/*
 * A form to add or modify a task summary (text and photos) for the task id taken from the intent.
 * Add and modify both push "/task/addsummarize", with send_im set to 1 and task_id set by plugins;
 * modify mode means a "data" extra is present. A new summary can be prefilled from a saved draft
 * keyed by the task id. After a successful add inside an XViewPagerActivityGroup, the form is
 * swapped for TaskSummaryDetailActivity showing the new summary instead of finishing.
 */
package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.draft.DraftSimpleHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;

public class TaskSummaryFillActivity extends FillActivity implements DraftManager.DraftFillInterface{
	
	private String mTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The runner parses the result into TaskSummary, whose id onSuccessFinishEventEnd reads
		// after an add.
		mEventManager.registerEventRunner("/task/addsummarize", 
				new SimpleAddRunner("/task/addsummarize", TaskSummaryListActivity.TaskSummary.class) 
				.addParam("send_im", "1"));
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin().setJustUseDetail(true));
		
		mTaskId = getIntent().getStringExtra("taskid");
		// Without a task id the screen closes, and the return skips the task_id plugin and the
		// draft lookup.
		if(TextUtils.isEmpty(mTaskId)){
			this.finish();
			return;
		}
		registerPlugin(new SimpleHttpParamActivityPlugin(
				"task_id", mTaskId));
		
		// Drafts are read only for new summaries, keyed by the task id (the same value
		// getOfflineDataId returns), and placed in the intent as "draft".
		if(!isModify()){
			TaskSummaryListActivity.TaskSummary summa = (TaskSummaryListActivity.TaskSummary) DraftSimpleHandler.readDraft(getDraftClass(), mTaskId);
			if(summa != null){
				getIntent().putExtra("draft", summa);
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		if(isModify()){
			baseAttribute.mTitleText = getString(R.string.modify)+getString(R.string.task_summary);
		}else{
			baseAttribute.mTitleTextStringId = R.string.task_summary;
		}
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;//表单样式
	}

	@Override
	public void onAddFieldsItem() {
		setCustomFieldsFunId("60");
		setUseCustomFields();
		
		addWifiTipAdapter(mSectionAdapter);
		
		//定义文本字段
		new MultiLineEditFieldsItem("summarize", R.string.task_summary)
		.setSimpleValuesDataContextCreator()//自动识别字段数据
		.setSimpleHttpValueProvider()//自动产生字段网络请求数据
		.addToBuild(this);
		//定义图片字段
		new PhotoFieldsItem("pics")
		.setSimplePhotoValuesDataContextCreator()//识别图片数据
		.setUIParam(false)
		.addToBuild(this);
	}
	
	@Override
	public boolean isModify() {
		// The "data" extra alone decides modify mode; a draft does not.
		return getIntent().hasExtra("data");
	}
	
	@Override
	public String getWaterMaskType() {
		return getString(R.string.task_summary);
	}
	
	@Override
	public String getOfflineDataId() {
		return mTaskId;
	}

	@Override
	public boolean hasDraft() {
		return true;
	}

	@Override
	public Class<?> getDraftClass() {
		return TaskSummaryListActivity.TaskSummary.class;
	}
	
	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish("/task/addsummarize",
				R.string.toast_add_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		// Modify uses the same endpoint as add; only the success toast and the built values
		// differ.
		pushEventSuccessFinish("/task/addsummarize", 
				R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void onSuccessFinishEventEnd(Event event) {
		if(event.isSuccess()){
			// Modify and every failed event use the base handling.
			if(isModify()){
				super.onSuccessFinishEventEnd(event);
			}else{
				Activity parent = this.getParent();
				if(parent != null && parent instanceof XViewPagerActivityGroup){
					// The submit button is hidden so the summary already added cannot be sent
					// again.
					this.getFillSubmitButtonInterface().setIsShow(false);
					mToastManager.show(R.string.toast_add_success);
					XViewPagerActivityGroup groupActivity = (XViewPagerActivityGroup) parent;
					Intent intent = new Intent(this, TaskSummaryDetailActivity.class);
					intent.putExtra("taskid", mTaskId);
					// The add result must contain a TaskSummary, otherwise summary.getId() throws
					// NullPointerException.
					TaskSummaryListActivity.TaskSummary summary = event.findReturnParam(TaskSummaryListActivity.TaskSummary.class);
					intent.putExtra("summaid", summary.getId());
					// The detail activity replaces this page in the group under the task summary
					// title.
					groupActivity.replaceActivity(getString(R.string.task_summary), intent);
				}else{
					super.onSuccessFinishEventEnd(event);
				}
			}
		}else{
			super.onSuccessFinishEventEnd(event);
		}
	}
}
