package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

/**
 * The icon at the right of a location item, shown from the start, chooses the location on a map; the result comes back with the item's request code
 */
public class ChooseLocationFillHandler extends ActivityPlugin<FillActivity> implements IdPluginCallback,
		FieldsBaseActivity.InfoItemChildViewClickHandler{
	
	private String mId;

	@Override
	public void pluginRegistered(String id) {
		mId = id;
		InfoItem item = mActivity.findInfoItem(id);
		if(item != null){
			item.arrowResId(R.drawable.tab2_btn_map_b);
		}
	}

	@Override
	public void onHandleChildViewClicked(InfoItem infoItem, int viewId, View view) {
		Bundle b = new Bundle();
		DataContext dc = mActivity.getDataContext(mId);
		if(dc != null){
			b.putSerializable("data", dc);
		}
		SystemUtils.launchActivityForResult(mActivity, ChooseLocationActivity.class, b, 
				mActivity.getInfoItemLaunchInfoRequestCode(mId));
	}
}
