/*
 * Shows one custom approval record with approve and delete actions. onCreate binds the info and
 * approve endpoints, reloads the page after an add event, and adds the template name to the bundle
 * when the fill screen is launched from here. The title first comes from the ApprovalCommon passed
 * as the "data" extra and is replaced by the loaded item's template name in onUpdateBaseItem.
 * onAddFieldsItem declares the fields mapped from response keys such as content, explain,
 * cli_name, mer_id and pics.
 */
package com.garbenor.waiqing.ui.approval.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.LaunchFillActivityBundlePlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalDetailActivity;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class ApprovalCommonDetailActivity extends ApprovalDetailActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/approve/diyapprove/info", 
				createGetDetailRunner());
		// The approve code from getApproveEventCode is bound to an agree runner posting to that
		// same endpoint.
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/approve/diyapprove/approve"));
		// Edits saved in the fill screen fire the add code, so this detail reloads after them.
		registerActivityEventHandlerEx("/approve/diyapprove/add",new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerPlugin(new LaunchFillActivityBundlePlugin() {
			@Override
			public void onHandleLaunchFillActivityBundle(Bundle bundle) {
				// The fill screen reads a "template_name" extra for its title.
				ActivityValueTransfer.addContinueTransValue(bundle, "template_name", getTempletName());
			}
		});
	}
	
	/**
	 * Shared with the chat message plugin so both parse the info response into ApprovalCommon.
	 */
	static XHttpRunner createGetDetailRunner(){
		return new SimpleGetDetailRunner("/approve/diyapprove/info", ApprovalCommon.class);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute aBaseAttribute) {
		super.onInitAttribute(aBaseAttribute);
		// Cleared first, so a missing item or empty template name leaves no title until the loaded
		// item sets one.
		aBaseAttribute.mTitleText = null;
		ApprovalCommon ac = (ApprovalCommon)getIntent().getSerializableExtra("data");
		// Example: templet_name "Trip" gives "Trip" followed by the detail string.
		if(ac != null && !TextUtils.isEmpty(ac.templet_name)){
			aBaseAttribute.mTitleText = ac.templet_name+WUtils.getString(R.string.detail);
		}
	}
	
	public String getTempletName(){
		// Prefers the loaded item; before it loads, falls back to the "template_name" intent
		// extra.
		if(mApplyItem != null){
			return ((ApprovalCommon)mApplyItem).templet_name;
		}else{
			return getIntent().getStringExtra("template_name");
		}
	}
	
	@Override
	protected void onUpdateBaseItem(BaseItem item) {
		// The cast relies on items coming from the info runner, which produces ApprovalCommon.
		mTextViewTitle.setText(((ApprovalCommon)item).templet_name+WUtils.getString(R.string.detail));
		super.onUpdateBaseItem(item);
	}
	
	@Override
	protected void onAddFieldsItem() {
		setUseCustomFields();
		new SimpleFieldsItem("content", R.string.approval_common_apply_content)
		.setSimpleValuesDataContextCreator()
		.setUseEdit().setCanEmpty(true)
		.addToBuild(this);
		
		new MultiLineEditFieldsItem("explain", R.string.approval_common_apply_explain)
		.setSimpleValuesDataContextCreator().setUseEdit().setCanEmpty(true).addToBuild(this);
		
		// Client field built for this item UI type; the cli_id row is hidden when empty.
		ClientManageUtils.createClientDetailFieldsItem(getItemUIType(),"cli_name").addToBuild(this);
		addCheckEmptyHideId("cli_id");
		
		new SimpleFieldsItem("mer_id", R.string.goods)
		.setValuesDataContextCreator(new SimpleValuesDataContextCreator("mer_name")).setCanEmpty(true).addToBuild(this);
		new PhotoFieldsItem("pics").setSimplePhotoValuesDataContextCreator().setUIParam(false).addToBuild(this);
		
		addCommonAdapter();
	}

	@Override
	public String getApproveEventCode() {
		return "/approve/diyapprove/approve";
	}
	
	@Override
	public String getDeleteEventCode() {
		return "/approve/diyapprove/del";
	}
	
	@Override
	public String getDetailEventCode() {
		return "/approve/diyapprove/info";
	}
	
	@Override
	public String getModifyEventCode() {
		return null;
	}
}
