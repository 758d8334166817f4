package com.garbenor.waiqing.ui.a.fieldsitem.location;

import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * A location field: adding locates at once, a click locates again; the value is the description, the item the coordinates
 */
public class LocationFieldsItem extends SimpleFieldsItem{

	public LocationFieldsItem(String id) {
		this(id, R.string.location);
	}
	
	public LocationFieldsItem(String id,int nameResId) {
		super(id, nameResId);
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// a location that can't be chosen is still located (ArrivalOkActivity checks it before sending)
		FillActivityPlugin plugin = new FillActivityPlugin();
		if(isCanFill()){
			getFillInfoBuilder().launchProvider(plugin);
		}
		getFillInfoBuilder().idPlugin(plugin);
		super.onBuildFillItem(activity, adapter);
	}
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements 
			FillActivity.GetLocationPlugin,
			FillActivity.DelayUploadWhenLocationEmptyPlugin,
			FillActivity.InfoItemLaunchProvider,
			DataContextEmptyChecker{
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			if(!activity.isModify()){
				activity.requestLocate();
			}
		}

		@Override
		public void onRequestLocate() {
			InfoItem item = mActivity.findInfoItem(getId());
			if(item != null){
				item.setRefresh(WUtils.getString(R.string.info_item_locating));
				mActivity.notifyInfoItemChanged(getId());
			}
		}

		@Override
		public void onGetLocationFinished(XLocation location, boolean success) {
			if(success){
				String desc = XLocationManager.getLocationDesc(location);
				DataContext dc = new DataContext(desc, desc);
				dc.setItem(new SerializableLatLng(location.getLatitude(), location.getLongitude(), desc));
				mActivity.setDataContextUpdateUI(getId(), dc);
			}else if(WUtils.isOfflineMode(mActivity)){
				// offline, a failed fix is kept as the placeholder that the offline save sends
				String desc = WUtils.getString(R.string.offline_no_location);
				mActivity.setDataContextUpdateUI(getId(), new DataContext(desc, desc));
			}else{
				InfoItem item = mActivity.findInfoItem(getId());
				if(item != null){
					item.isRefresh(false);
					if(TextUtils.isEmpty(item.mInfo)){
						item.info(WUtils.getString(R.string.location_get_fail));
					}
					mActivity.notifyInfoItemChanged(getId());
				}
			}
		}

		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItem infoItem, View childView,
				FillActivity activity) {
			if(!activity.isModify()){
				activity.requestLocate();
			}
		}

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			if(mActivity.isModify()){
				return false;
			}
			return dc == null || TextUtils.isEmpty(dc.showString);
		}
	}
}
