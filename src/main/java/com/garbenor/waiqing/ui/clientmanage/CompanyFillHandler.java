/*
 * Fills the client field of a fill form and prepares the client picker it opens. onInitValue
 * prefills the client from intent extras and locks the field when editing online or when
 * modification is disallowed. Before the picker launches, the intercept adds view type and fun
 * ids, and in offline mode it blocks the launch and shows a dialog if client data has not been
 * downloaded.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUtils;
import com.garbenor.waiqing.utils.WUtils;

public class CompanyFillHandler extends ActivityPlugin<FillActivity> implements FillActivity.LaunchActivityInfoItemIntercepter, FillActivity.InitValuePlugin{

	public static final String Client_Id = "cli_id";

	public static final String Extra_CanModify = "can_modify"; 
	
	private int mViewType;
	private String mInputNameKey ;
	
	public CompanyFillHandler(){
		// Defaults until the setters are called; both setters return this for chaining.
		mViewType = 3;
		mInputNameKey = "cli_name";
	}
	
	public CompanyFillHandler setViewType(int type){
		mViewType = type;
		return this;
	}
	
	public CompanyFillHandler setInputNameKey(String key){
		mInputNameKey = key;
		return this;
	}
	
	public void onInitValue() {
		Intent intent = mActivity.getIntent();
		String clientId = intent.getStringExtra(Client_Id);
		boolean canModify = false;
		// Modification is allowed unless both a client id and name arrive, in which case it comes
		// from can_modify, defaulting to false; e.g. an id and name with no can_modify extra lock
		// the field.
		if(TextUtils.isEmpty(clientId) == false) {
			String clientName = intent.getStringExtra(mInputNameKey);
			if(TextUtils.isEmpty(clientName) == false) {
				canModify = intent.getBooleanExtra(Extra_CanModify, false);
				SerializableLatLng ll = (SerializableLatLng) intent.getSerializableExtra("cli_ll");
				mActivity.setDataContextUpdateUI(Client_Id, 
						new DataContext(clientId, clientName, ll));
				mActivity.addIgoneDraftId(Client_Id);
			} else {
				canModify = true;
			}
		}else{
			canModify = true;
		}
		// The field is locked when editing online even if modification was allowed, and only if it
		// exists as a fill item.
		if((mActivity.isModify() && WUtils.isOfflineMode(mActivity) == false) || canModify == false) {
			InfoItemAdapter.InfoItem item = mActivity.findInfoItem(Client_Id);
			if(item != null && item.isFillItem()){
				mActivity.getFieldsItem(Client_Id).setCanFill(false);
			}
		}
	}

	public boolean onInterceptLaunchActivityInfoItem(Intent intent, FillActivity.InfoItemLaunchInfo info,
			InfoItemAdapter.InfoItem item) {
		// The picker gets its fun_id from the associated client function, with this form's fun id
		// as parent, matching how CompanyChooseTabActivity resolves its URLs.
		intent.putExtra("view_type", mViewType);
		String funId = WUtils.getFunId(mActivity);
		intent.putExtra("parent_fun_id", funId);
		intent.putExtra("fun_id", ClientManageUtils.getAssociatedClientFunId(funId));
		if(WUtils.isOfflineMode(mActivity)){
			if(OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downclient") == false){
				OfflineUtils.showNoDownloadDialog(mActivity, WUtils.getString(R.string.offline_clientlist_data), false);
				// Returning true stops the picker from launching; false lets it proceed.
				return true;
			}
		}
		return false;
	}

}
