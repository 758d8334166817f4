/*
 * Client-picker field for a patrol form, stored under "cli_name" with separate latitude, longitude
 * and location keys, with an 8 dp blank row placed before it. Its plugin, registered under the
 * field id, locks the field whenever the PatrolParamsProvider holds a non-empty pat-cli id: the
 * picker launch is blocked and the arrow is hidden. Without that id, initialisation may install a
 * nearby-client loader, and opening the picker forwards the patrol data_type as an HTTP value.
 * Taps on the icon and location views open the client detail and the client map.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.BlankViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientLocationActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.PlanPatCliIdGeneratePlugin;
import com.garbenor.waiqing.utils.WUtils;

public class ShopInspectionClientFieldsItem extends ClientFieldsItem{

	private PatrolParamsProvider mPatrolParamsProvider;

	public ShopInspectionClientFieldsItem(PatrolParamsProvider patrolParamsProvider) {
		super("cli_name");
		setLocationKey("cli_lat", "cli_lng","cli_location");
		mPatrolParamsProvider = patrolParamsProvider;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		FillActivityPlugin plugin = new FillActivityPlugin();
		setInfoItemViewProvider(new ClientBlueViewProvider(activity));
		// The separator id is the field id plus "_seperator", and it is added before super builds
		// the field's own item, so it sits above the field.
		adapter.addItem(InfoItemAdapter.InfoItem.build(getId() + "_seperator").viewProvider(new BlankViewProvider(WUtils.dipToPixel(8))));
		super.onBuildFillItem(activity, adapter);
		
		activity.registerIdPlugin(getId(), plugin);
	}
	
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
		implements FillActivity.CheckShowCancelFillDialogPlugin,View.OnClickListener,
		FillActivity.LaunchInfoItemIntercepter,
		FillActivity.LaunchActivityInfoItemIntercepter,
		FillActivity.InitValuePlugin,PlanPatCliIdGeneratePlugin{

		@Override
		public boolean onCheckShowCancelFillDialog() {
			// This plugin never asks for the cancel-fill confirmation dialog.
			return false;
		}
		
		public boolean hasPatCliId(){
			return !TextUtils.isEmpty(getPatCliId());
		}
		
		private String getPatCliId(){
			return mPatrolParamsProvider.getPatCliId();
		}
		
		@Override
		public void onInitValue() {
			// With no pat-cli id, the emptiness check is posted so it runs after the current
			// initialisation, and the nearby-client loader is registered only if the field is
			// still empty then.
			if(TextUtils.isEmpty(getPatCliId())){
				mActivity.post(new Runnable() {
					@Override
					public void run() {
						if(mActivity.checkEmpty(getId())){
							LoadNearbyClientFillPlugin plugin = new LoadNearbyClientFillPlugin();
							setNearbyClientShower(plugin);
							mActivity.registerIdPlugin(getId(), plugin);
						}
					}
				});
			}
			updateInfoItem();
		}

		@Override
		public void onPlanPatCliIdGenerated(String patCliId) {
			updateInfoItem();
		}
		
		private void updateInfoItem(){
			// The arrow is shown only while there is no pat-cli id, that is, while the field can
			// still be tapped.
			mActivity.findInfoItem(getId()).mShowArrow = !hasPatCliId();
			mActivity.notifyInfoItemChanged(getId());
		}
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ivIcon){
				DataContext dataContext = mActivity.getDataContext(getId());
				ClientManageUtils.launchDetailActivity(
						mActivity, 
						ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(mActivity)), 
						dataContext.getId(), 
						dataContext.showString);
			}else if(v.getId() == R.id.ivLocation){
				// The field's data context is expected to hold a SerializableLatLng; note that
				// longitude is passed before latitude.
				SerializableLatLng latLng = mActivity.getDataContext(getId()).getItem(SerializableLatLng.class);
				SimpleClientLocationActivity.launch(mActivity, latLng.lng, latLng.lat, 
						WUtils.getString(R.string.client_location), latLng.getLocation());
			}else if(v.getId() == R.id.viewClient){
				// Tapping the client row opens the picker only when there is no pat-cli id.
				if(TextUtils.isEmpty(getPatCliId())){
					mActivity.requestLaunchInfoItem(getId(),null);
				}
			}
		}

		@Override
		public boolean onInterceptLaunchInfoItem(InfoItemAdapter.InfoItem infoItem, FillActivity.InfoItemLaunchProvider infoItemLaunchProvider) {
			// Returning true blocks the launch, which happens whenever a pat-cli id is present.
			return !TextUtils.isEmpty(getPatCliId());
		}

		@Override
		public boolean onInterceptLaunchActivityInfoItem(Intent intent, FillActivity.InfoItemLaunchInfo info, InfoItemAdapter.InfoItem infoItem) {
			if(!TextUtils.isEmpty(getPatCliId())){
				return true;
			}
			Bundle bundle = new Bundle();
			// When picking is allowed, the current patrol data_type is attached as an HTTP value,
			// InputHttpValueActivityPlugin is named as the plugin to use, and the bundle is added
			// to the intent; returning false lets the launch go ahead.
			ActivityValueTransfer.addHttpMapValue(bundle, "data_type", mPatrolParamsProvider.getPatrolParams().data_type);
			ActivityValueTransfer.addPluginClassName(bundle, InputHttpValueActivityPlugin.class);
			ActivityValueTransfer.addContinueTransValue(intent, bundle);
			return false;
		}
	}
}
