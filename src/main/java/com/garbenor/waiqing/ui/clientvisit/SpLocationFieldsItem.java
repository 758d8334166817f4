/*
 * Form field that captures the device location. On a fill screen it requests location permission
 * and attaches a private plugin. The plugin starts locating on new forms and shows a locating text
 * meanwhile. It stores the location description plus a SerializableLatLng in the field's
 * DataContext, and tapping the child view locates again. On detail screens the stored text shows
 * in gray, or a no-location notice in orange. The field may be empty, and its id is passed to
 * addIgoneDraftId.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SpLocationFieldsItem extends FieldsItem {

    public SpLocationFieldsItem(String id) {
        super(id, WUtils.getString(R.string.location));
        // Both constructors mark the field as optional; onCheckEmpty then decides when it actually
        // counts as empty.
        setCanEmpty(true);
    }
    
    public SpLocationFieldsItem(String id,int titleResId) {
        super(id, WUtils.getString(titleResId));
        setCanEmpty(true);
    }

    public SpLocationFieldsItem setSimpleValuesDataContextCreator(){
    	// The field's own id becomes the key for SimpleValuesDataContextCreator.
    	setValuesDataContextCreator(new SimpleValuesDataContextCreator(getId()));
    	return this;
    }

    @Override
    public void onBuildFillItem(FillActivity activity,
    		InfoItemAdapter adapter) {
    	PermissionManager.getInstance().checkAndRequestLocation(activity);
    	
    	InfoItemAdapter.InfoItem infoitem = buildFillInfoItem(activity.getItemUIType());
    	// A single plugin instance acts as updater, displayer and id plugin, so all three roles
    	// share its mLocation and mInfoItem state.
    	FillActivityPlugin plugin = new FillActivityPlugin(infoitem);
    	
    	// The refresh icon depends on the UI type: FillVersion2 gets tab2_btn_refresh, and any
    	// other type gets tab_btn_refresh.
    	new FillActivity.FillItemBuilder(
    			infoitem.arrowResId(activity.getItemUIType() == ItemUIType.FillVersion2 ? R.drawable.tab2_btn_refresh : R.drawable.tab_btn_refresh)
    			.infoItemUpdater(plugin)
    			.displayer(plugin), 
    			this.getFillInfoBuilder())
    			.idPlugin(plugin)
    			.build(adapter, activity);
    	
    	activity.addIgoneDraftId(getId());
    }

    @Override
    protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType itemUIType) {
    	if(itemUIType.isDetail()){
    		InfoItemAdapter.InfoItem item = super.onBuildInfoItem(itemUIType);
    		// An updater is installed only when the base item has none, so an updater configured
    		// elsewhere takes precedence.
    		if(item.mInfoItemUpdater == null){
    			item.infoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
					
					@Override
					public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dataContext) {
						String id = dataContext.getId();
						if(TextUtils.isEmpty(id)){
							item.info(WUtils.getString(R.string.no_location))
								.infoColorResId(R.color.orange);
						}else{
							item.info(id)
								.infoColorResId(R.color.gray);
						}
						return true;
					}
				});
    		}
    		return item;
    	}
    	return super.onBuildInfoItem(itemUIType);
    }


	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements 
    	FillActivity.GetLocationPlugin,
		FillActivity.DelayUploadWhenLocationEmptyPlugin,
		FieldsBaseActivity.InfoItemChildViewClickHandler,
		DataContextEmptyChecker,
		InfoItemAdapter.InfoItemDisplayer,
		InfoItemAdapter.InfoItemUpdater{
		
	    /**
	     * Last successful location. It stays null until the first success, which is how
	     * onGetLocationFinished detects the first fix.
	     */
	    private XLocation mLocation;
	    private InfoItemAdapter.InfoItem mInfoItem;

	    public FillActivityPlugin(InfoItemAdapter.InfoItem infoItem){
	    	mInfoItem = infoItem;
	    }
	    
	    @Override
	    protected void onAttachActivity(FillActivity activity) {
	    	super.onAttachActivity(activity);
	    	// New forms start locating at once; in modify mode no request is made.
	    	if(!mActivity.isModify()){
	    		mActivity.requestLocate();
	    	}
	    }

		@Override
		public void onGetLocationFinished(XLocation location,boolean success) {
			// Results are ignored while the arrow is hidden, which onUpdateInfoItem does in modify
			// mode.
			if(mInfoItem.mShowArrow){
				if(success){
					// Read before overwriting, so the empty check reruns only on the first fix.
					// For example, the first success with mLocation null re-checks, and later
					// refreshes do not.
					boolean bNoLocation = mLocation == null;
					mLocation = location;
					
					String desc = XLocationManager.getLocationDesc(mLocation);
		            DataContext data = new DataContext(desc, desc);
		            data.setItem(new SerializableLatLng(mLocation.getLatitude(), mLocation.getLongitude(),mLocation.getAddress()));
		            mActivity.setDataContextUpdateUI(mInfoItem.getId(), data,false);
		            
		            if(bNoLocation){
		            	mActivity.checkInfoItemEmpty();
		            }
				}else{
					// A failed fix writes a placeholder only in offline mode; online failures
					// leave the field's data unchanged.
					if(WUtils.isOfflineMode(mActivity)){
						String desc = mActivity.getString(R.string.offline_no_location);
			            DataContext data = new DataContext(desc, desc);
			            mActivity.setDataContextUpdateUI(mInfoItem.getId(), data);
			            if(mLocation == null){
			            	mActivity.checkInfoItemEmpty();
			            }
					}
				}
			}
		}
		
		@Override
		public boolean displayInfo(TextView tvInfo, CharSequence info,
				InfoItemAdapter.InfoItem infoItem) {
			// Once a location exists, its text comes from getLocationDescCheckMock instead of the
			// given info. Returning false leaves display to the caller.
			if(mLocation!=null){
				tvInfo.setText(WUtils.getLocationDescCheckMock(mLocation));
				return true;
			}
			return false;
		}

		@Override
		public void onRequestLocate() {
			if(mInfoItem.mShowArrow){
				// The locating text is shown only while the arrow is visible, matching the guard
				// in onGetLocationFinished.
				mInfoItem.setRefresh(WUtils.getString(R.string.info_item_locating));
				mActivity.notifyInfoItemChanged(SpLocationFieldsItem.this.getId());
			}
		}

		@Override
		public void onHandleChildViewClicked(InfoItemAdapter.InfoItem infoItem, int mode,
				View view) {
			mActivity.requestLocate();
		}

		@Override
		public boolean onCheckEmpty(DataContext dataContext) {
			// Checks run in order. Modify mode is never empty. Next, non-empty show text or a
			// non-empty activity location description counts as filled. Only then does a null
			// current location make the field empty.
			if(mActivity.isModify()){
				return false;
			}
			
			if(dataContext!=null && !TextUtils.isEmpty(dataContext.showString)){
				return false;
			}
			if(!TextUtils.isEmpty(mActivity.getLocationDesc())){
	    		return false;
	    	}
	    	return mActivity.getCurrentLocation() == null;
		}

		@Override
		public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dataContext) {
			item.info(dataContext.showString);
			// Modify mode hides the arrow, which also disables the locate handlers. Opening from a
			// "draft" extra shows it. Otherwise the arrow is left as it was.
			if(mActivity.isModify()){
				item.showArrow(false);
			}else if(mActivity.getIntent().hasExtra("draft")){
				item.showArrow(true);
			}
			return true;
		}
    }

}
