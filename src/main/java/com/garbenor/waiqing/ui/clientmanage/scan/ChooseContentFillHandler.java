/*
 * Fill-form plugin that lets a field be filled by picking one string from a supplied list of
 * candidates. Clicking the item's child view, or the item itself when it is not in edit mode,
 * opens ScanRecSelectActivity. The launch passes the field's current find result, an optional
 * title and the candidate list, and uses the request code from the activity's launch info for that
 * item. onHandleFindResult stores a returned result into the fields item with the matching id.
 * setContentList must be called before any click, since the list field is passed on as it stands.
 */
package com.garbenor.waiqing.ui.clientmanage.scan;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.ArrayList;

public class ChooseContentFillHandler extends ActivityPlugin<FillActivity>
		implements FieldsBaseActivity.InfoItemChildViewClickHandler, FieldsBaseActivity.InfoItemClickHandler,
		IdPluginCallback, FillActivity.SetDataContextIdPlugin{
	
	private String mId;
	private int mTitleResId;
	
	private ArrayList<String> mMatchList;
	
	public void pluginRegistered(String id){
		mId = id;
	}
	
	public ChooseContentFillHandler setContentList(ArrayList<String> data){
		mMatchList = data;
		return this;
	}

	@Override
	public void onHandleFindResult(String currentSelectId,
			DataContext findResult) {
		// The result is written into the fields item whose id matches the current selection.
		mActivity.getFieldsItem(currentSelectId).setDataContext(findResult);
	}

	@Override
	public void onHandleChildViewClicked(InfoItemAdapter.InfoItem info, int position, View view) {
		launchChooseContentActivity(info);
	}

	@Override
	public void onHandleInfoItemClicked(InfoItemAdapter.InfoItem info, int position, View view) {
		// In edit mode a row click does nothing here; only the child view opens the chooser.
		if(!info.mUseEdit){
			launchChooseContentActivity(info);
		}
	}
	
	public void launchChooseContentActivity(InfoItemAdapter.InfoItem item){
		FillActivity.InfoItemLaunchInfo launchInfo = mActivity.getInfoItemLaunchInfo(item.getId());
		// Without launch info for the item id, nothing is launched.
		if(launchInfo != null){
			Bundle bundle = new Bundle();
			if(launchInfo.mFindResult != null){
				bundle.putSerializable("data", launchInfo.mFindResult);
			}
			// A zero title resource id means no title extra is sent.
			if(mTitleResId != 0){
				bundle.putString("title", mActivity.getString(mTitleResId));
			}
			bundle.putStringArrayList(ScanRecMatchActivity.CONSTANTS_DATA, mMatchList);
			SystemUtils.launchActivityForResult(mActivity, ScanRecSelectActivity.class, bundle, launchInfo.mRequestCode);
		}
	}
}
