/*
 * Shows one task summary: the author row, the summary text, photos and a comment section, loaded
 * from "/task/finishdet" by task id and summary id. Both ids come from the intent. Editing opens
 * TaskSummaryFillActivity with the task id added to its bundle. A "/task/addsummarize" result then
 * updates the shown values through UpdateValuesItemUpdater. Comments are added and deleted through
 * a CommentHandler that a plugin and a bottom CommentFieldsItem share.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.LaunchFillActivityBundlePlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.HttpParamPropertysProvider;
import com.garbenor.waiqing.ui.a.comment.CommentHandler;
import com.garbenor.waiqing.ui.a.comment.SimpleCommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.dialog.ShowXHttpExceptionDialogActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.CommentFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ui.updater.UpdateValuesItemUpdater;

import java.util.HashMap;

public class TaskSummaryDetailActivity extends DetailActivity{

	private String mTaskId;
	private String mSummaId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so they are already set for any hook the base runs
		// during creation; onAddFieldsItem uses mSummaId.
		mSummaId = getIntent().getStringExtra("summaid");
		mTaskId = getIntent().getStringExtra("taskid");
		super.onCreate(savedInstanceState);
		initDefaultTabButton();
		// Errors of the detail load are shown in a dialog.
		registerPlugin(new ShowXHttpExceptionDialogActivityPlugin("/task/finishdet"));
		
		registerPlugin(new LaunchFillActivityBundlePlugin() {
			
			@Override
			public void onHandleLaunchFillActivityBundle(Bundle bundle) {
				// The fill screen finishes immediately when taskid is empty, so it must be passed
				// on here.
				bundle.putString("taskid", mTaskId);
			}
		});
		// After a save in the fill screen, the displayed fields are updated by an updater set to
		// useInputParams.
		bindUpdateEventCode("/task/addsummarize",
				new UpdateValuesItemUpdater().useInputParams());
		// The runner is registered on this activity's event manager and parses the response into
		// TaskSummary.
		mEventManager.registerEventRunner("/task/finishdet", 
				new SimpleGetDetailRunner("/task/finishdet", TaskSummaryListActivity.TaskSummary.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The title naming the author is set only when the activity runs on its own with no
		// parent.
		if(getParent() == null){
			baseAttribute.mTitleText = getString(R.string.task_summary_whose, 
					getIntent().getStringExtra("uname"));
		}
	}

	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		setUseCustomFields();
		new SimpleFieldsItem("uname", "")
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("uname") {
			@Override
			public DataContext createDataContext(Propertys propertys) {
				DataContext dataContext = super.createDataContext(propertys);
				dataContext.setValue("avatar", propertys.getStringValue("avatar"));
				dataContext.setValue("time", propertys.getLongValue("time"));
				return dataContext;
			}
		}).setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			@Override
			public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem infoItem, DataContext dataContext) {
				infoItem.setExtras(dataContext.getValues());
				infoItem.name(dataContext.showString);
				return true;
			}
		}).setInfoItemViewProvider(new UserInfoViewProvider()).addToBuild(this);
		
		this.topWaitFieldsItem();
		
		new MultiLineEditFieldsItem("summarize", R.string.task_summary)//定义文本字段
		.setSimpleValuesDataContextCreator()//自动识别字段数据
		.addToBuild(this);
		//定义图片字段
		new PhotoFieldsItem("pics")//定义图片字段
		.setSimplePhotoValuesDataContextCreator()//识别图片数据
		.addToBuild(this);
		
		// Both add and delete identify the summary by "summa_id". Delete also sends "comm_id" and
		// a "del_uniqid" read from the comment's own properties.
		CommentHandler commHandler = new CommentHandler(this, 
				"/task/addsummacomm", "/task/delsummacomm")
		.setAddDataIdKey("summa_id")
		.setDelDataIdKey("summa_id")
		.setDelCommentIdKey("comm_id")
		.setDelParamProvider2(new HttpParamPropertysProvider() {
			@Override
			public void onAddHttpParam(HashMap<String, String> map, Propertys p) {
				map.put("del_uniqid", 
						p.getStringValue("del_uniqid"));
			}
		});
		SimpleCommentEditActivityPlugin commPlugin = new SimpleCommentEditActivityPlugin(commHandler);
		registerPlugin(commPlugin);
		// The comment count comes from "comm_num", and the section is tied to this summary id and
		// the detail event so it can reload.
		CommentFieldsItem commentFieldsItem = new CommentFieldsItem("comm_num", 
						mSummaId, "/task/finishdet",commHandler,commPlugin);
		commentFieldsItem.addToBuildBottom(this);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;//表单样式
	}
	
	@Override
	public void onPullDownToRefresh() {
		// A pull refresh sends both the task id and the summary id, the latter as "id".
		pushEventRefresh("/task/finishdet", 
				new HttpMapValueBuilder()
				.put("task_id", mTaskId)
				.put("id", mSummaId)
				.build());
	}
	
	@Override
	protected Class<?> getFillActivityClass(Bundle bundleData) {
		return TaskSummaryFillActivity.class;
	}
}
