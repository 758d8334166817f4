/*
 * Builds a toggle row that marks a field as chosen. The row shows a checked icon when the field's
 * data context id equals the choose value (default "1") and an unchecked icon otherwise.
 * onBuildFillItem creates a new plugin on each build, installs it as the launch provider, allows
 * the field to be empty and registers the plugin under the item id. Row taps and child view clicks
 * both reach handleClick, which flips the id between the choose value and "0".
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class ChooseFieldsItem extends SimpleFieldsItem{
	
	private String mChooseValue = "1";
	
	public ChooseFieldsItem(String fieldName,int labelTextResId) {
		super(fieldName, labelTextResId);
	}
	
	public ChooseFieldsItem(String fieldName,String label) {
		super(fieldName, label);
	}
	
	public ChooseFieldsItem setChooseValue(String chooseValue){
		mChooseValue = chooseValue;
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		FillActivityPlugin plugin = new FillActivityPlugin();
		setLaunchProvider(plugin);
		setCanEmpty(true);
		super.onBuildFillItem(fillActivity, adapter);
		fillActivity.registerIdPlugin(getId(), plugin);
	}

	
	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItemAdapter.InfoItem item = super.onBuildInfoItem(itemUIType);
		item.arrowResId(com.garbenor.waiqing_core.R.drawable.gen_icon_check)
		.infoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			
			@Override
			public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dc) {
				item.arrowResId(mChooseValue.equals(dc.getId()) ? com.garbenor.waiqing_core.R.drawable.gen_icon_check_s
						: com.garbenor.waiqing_core.R.drawable.gen_icon_check);
				return true;
			}
		});
		return item;
	}



	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.InfoItemLaunchProvider,FieldsBaseActivity.InfoItemChildViewClickHandler {

		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItemAdapter.InfoItem infoItem, View view,FillActivity launcher) {
			handleClick(infoItem);
		}

		@Override
		public void onHandleChildViewClicked(InfoItemAdapter.InfoItem infoItem, int infoItemPosition, View childView) {
			handleClick(infoItem);
		}
		
		public void handleClick(InfoItemAdapter.InfoItem infoItem){
			DataContext dc = mActivity.getDataContext(infoItem.getId());
			// A missing context starts as "0", so the first click selects the choose value.
			if (dc == null) {
				dc = new DataContext("0");
			}
			// With the default value, id "1" becomes "0", and any other id, including "0", becomes
			// "1".
			if (mChooseValue.equals(dc.id)) {
				dc.id = "0";
			} else {
				dc.id = mChooseValue;
			}
			mActivity.setDataContextFromChoose(ChooseFieldsItem.this.getId(), dc);
		}
		
	}
}
