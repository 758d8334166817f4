/*
 * Base detail screen for one application, with subclasses supplying the detail, delete, modify and
 * approve event codes. Creation keeps only the application id and adds a status label to the title
 * bar; pull-down refresh pushes the detail event for that id. Loaded or approved data comes back
 * through onUpdateUI, which stores the item and sets the status text and stamp image. Fields
 * listed with addCheckEmptyHideId are hidden whenever their data is empty.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.tools.ListViewScrollViewPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ApprovalRefreshListView;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;

public abstract class ApprovalDetailActivity extends DetailActivity implements View.OnClickListener,ApprovalFieldsDetailActivityPlugin.ApprovalInterface,DetailActivity.UpdateUIActivityPlugin<ApplyItem>{

	protected ApplyItem mApplyItem;
	protected TextView mTextViewStatus; 
	private ImageView mIvStatus;
	protected MoneyInfoItemDisplayer mMoneyDisplayer = new MoneyInfoItemDisplayer();
	
	protected String mId;
	
	protected ArrayList<String> mCheckEmptyHideIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that mId is already set when the base creation runs.
		onInitApplyItem();
		super.onCreate(savedInstanceState);
		registerPlugin(this);
		
		// The modify event is optional and is bound only when a subclass returns a non-empty code.
		if(TextUtils.isEmpty(getModifyEventCode()) == false)
			bindUpdateEventCode(getModifyEventCode());
		addAndManageEventListener(getApproveEventCode());
		
		updateBaseItem(mApplyItem);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, WUtils.dipToPixel(10), 0);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv = new TextView(this);
		mRelativeLayoutTitle.addView(tv,lp);
		mTextViewStatus = tv;
		// The title status label starts hidden.
		mTextViewStatus.setVisibility(View.GONE);
		
		mIvStatus = (ImageView) findViewById(R.id.activity_simple_pulltorefresh_with_status_iv_status);
		// The status image exists only in layouts that declare it; when present, it scrolls with
		// the list and is handed to an ApprovalRefreshListView.
		if (mIvStatus != null) {
			ListViewScrollViewPlugin plugin = new ListViewScrollViewPlugin();
			plugin.addScrollView(mIvStatus);
			registerPlugin(plugin);
			
			if (mPullToRefreshPlugin.getRefreshView() instanceof ApprovalRefreshListView) {
				((ApprovalRefreshListView)mPullToRefreshPlugin.getRefreshView()).setIvApproval(mIvStatus);
			}
		}
		
		// scroll the list to the approval status section
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// After a 200 ms delay, the rows of each section up to and including the approval
				// status section are added up and the list scrolls there; sections of 3 and 5 rows
				// followed by a 2-row status section give position 10.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						int count = 0;
						for (BaseAdapter ba : getInfoItemSectionAdapter().getAllSectionAdapter()) {
							if (ba instanceof ApprovalStatusAdapter) {
								count += ((ApprovalStatusAdapter)ba).getCount();
								break;
							}
							count += ba.getCount();
						}
						getPullToRefreshPlugin().smoothSetSelection(count);
					}
				}, 200);
			}
		});
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = FunUtils.getDetailTitle(this);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_with_status;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	protected void onInitApplyItem(){
		// An item passed under "data" only supplies its id; otherwise the "id" extra is used.
		mApplyItem = (ApplyItem) getIntent().getSerializableExtra("data");
		if (mApplyItem == null) {
			mId = getIntent().getStringExtra("id");
		}else{
			mId = mApplyItem.getId();
		}
		setIsHideViewFirstLoad(true);
		// The passed item is dropped, so every view is filled from the detail event's result
		// rather than from the intent.
		mApplyItem = null;
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}

	@Override
	public void onPullDownToRefresh() {
		// Refresh always reloads by mId, with request values built from the registered plugins.
		pushEventRefresh(getDetailEventCode(), mId,WUtils.buildHttpValuesByPlugin(this));
	}

	protected void addCommonAdapter() {
		// Adds the shared picture field and the approval field, with this activity as the approval
		// interface.
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().addToBuild(this);
		new ApprovalFieldsItem("approval_id").setDetailApprovalInterface(this).addToBuild(this);
	}

	@Override
	public ApprovalItemBase getApprovalItem() {
		// Null until onUpdateUI has run, since onInitApplyItem clears the item.
		return mApplyItem;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful approve event updates the screen, using the ApplyItem it returns.
		if (event.isEventCode(getApproveEventCode())) {
			if (event.isSuccess()) {
				onUpdateUI(event.findReturnParam(ApplyItem.class));
			}
		}
	}

	@Override
	public void onUpdateUI(ApplyItem addItem) {
		mApplyItem = addItem;
		ApprovalSetAdapter.setStatusForDetail(mTextViewStatus, addItem.status);
		mIvStatus.setVisibility(View.VISIBLE);
		// Status "1", "3" and "2" each choose a stamp image, and any other status hides it.
		if ("1".equals(addItem.status)) {
			mIvStatus.setImageResource(R.drawable.attendance_yitongguo);
		}else if("3".equals(addItem.status)) {
			mIvStatus.setImageResource(R.drawable.attendance_weitongguo);
		}else if("2".equals(addItem.status)) {
			mIvStatus.setImageResource(R.drawable.attendance_daishenpi);
		}else{
			mIvStatus.setVisibility(View.GONE);
		}
		mPullToRefreshPlugin.getListView().invalidate();
	}
	
	public abstract String getDetailEventCode();
	@Override
	public abstract String getDeleteEventCode();
	public abstract String getModifyEventCode();
	@Override
	public abstract String getApproveEventCode();
	
	public void addCheckEmptyHideId(String id){
		// The list is created on the first call.
		if (mCheckEmptyHideIds == null) {
			mCheckEmptyHideIds = new ArrayList<String>();
		}
		mCheckEmptyHideIds.add(id);
	}
	
	@Override
	public void updateItem(String id, DataContext dc) {
		super.updateItem(id, dc);
		// Only registered ids are toggled, and visibility is recomputed on each update, so a field
		// shows again once its data is no longer empty.
		if (mCheckEmptyHideIds != null && mCheckEmptyHideIds.contains(id)) {
			FieldsItem fi = getFieldsItem(id);
			if (fi != null) {
				if (WUtils.isEmptyDataContext(dc)) {
					fi.setIsShow(false);
				}else{
					fi.setIsShow(true);
				}
			}
		}
	}

}
