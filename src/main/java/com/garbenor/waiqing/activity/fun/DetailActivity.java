/*
 * Base screen that shows one BaseItem as field rows, keeps it current from refresh and update
 * events, and opens a fill screen to edit it. A refresh event's BaseItem, or the result of an
 * ItemUpdater bound to an event code, goes through updateBaseItem. That method attaches separately
 * fetched custom fields, then onUpdateBaseItem stores the item, updates the edit and delete
 * buttons, loads custom fields, sets field values and notifies UpdateUIActivityPlugin plugins. The
 * modify tab button launches the fill screen with the item serialized under "data".
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.ItemUpdater;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class DetailActivity extends FieldsBaseActivity implements GridAdapterWrapper.OnGridItemClickListener{
	
	/**
	 * Maps an event code string to the updater that builds the new item. The map is created on the
	 * first bind.
	 */
	private HashMap<String, ItemUpdater<BaseItem>> 	mUpdateEventCode;
	private BaseItem	mItem;
	/**
	 * Once a custom-fields fetch succeeds, this list replaces ext_field on every later item passed
	 * to updateBaseItem.
	 */
	private List<CustomFields> mGetCustomFields;
	/**
	 * An explicitly set id wins. Otherwise the "detail_get_fun_id" configuration value is used,
	 * and if that is empty no custom fields are fetched.
	 */
	private String		mGetCustomFieldsFunId;
	
	public static interface UpdateUIActivityPlugin<T> extends ActivityBasePlugin{
		public void onUpdateUI(T item);
	}
	
	public static interface SetCustomFieldsPlugin extends ActivityBasePlugin{
		public void onHandleSetCustomFields(List<CustomFields> customFields, SectionAdapter sectionAdapter);
	}
	
	/**
	 * Modify is added but hidden until a loaded item shows it through updateEditTabButton.
	 */
	protected void initDefaultTabButton(){
		addEditTabButton();
		mTabButtonAdapter.hideItem(R.string.modify);
    }
	
	public void addEditTabButton(){
		mTabButtonAdapter.addItem(R.string.modify,R.drawable.tab_btn_edit);
	}
	
	public void removeEditTabButton(){
		mTabButtonAdapter.removeItemById(getString(R.string.modify));
	}
	
	public final void setGetCustomFieldsFunId(String funId){
		mGetCustomFieldsFunId = funId;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// setGetCustomFieldsFunId only takes effect if it is called before this runs.
		if(TextUtils.isEmpty(mGetCustomFieldsFunId)){
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
			mGetCustomFieldsFunId = (String)fc.getValues().getValue("detail_get_fun_id");
		}
		if(!TextUtils.isEmpty(mGetCustomFieldsFunId)){
			registerPlugin(new CustomFieldsPullToRefreshPlugin(new EventManager.OnEventListener() {
				
				@Override
				public void onEventRunEnd(Event event) {
					if(event.isSuccess()){
						CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
						mGetCustomFields = group.mCustomFields;
					}
				}
			}));
		}
	}

	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo info) {
		super.onTabButtonClicked(info);
		if(info.getId().equals(getString(R.string.modify))){
			launchFillActivity();
		}
	}
	
	public void bindUpdateEventCode(int eventCode){
		// Codes are stored as strings because onEventRunEnd matches them through
		// event.getStringCode().
		bindUpdateEventCode(String.valueOf(eventCode));
	}
	
	public void bindUpdateEventCode(String code){
		bindUpdateEventCode(code, new ItemUpdater<BaseItem>() {
			
			@Override
			public BaseItem onUpdateItem(BaseItem current, Event event) {
				// The default ignores the current item and takes the event's BaseItem. If there is
				// none, updateBaseItem receives null and does nothing.
				return event.findReturnParam(BaseItem.class);
			}
		});
	}
	
	public void bindUpdateEventCode(String code,ItemUpdater<BaseItem> itemUpdater){
		if(mUpdateEventCode == null){
			mUpdateEventCode = new HashMap<String, ItemUpdater<BaseItem>>();
		}
		mUpdateEventCode.put(code, itemUpdater);
		addAndManageEventListener(code);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			BaseItem item = event.findReturnParam(BaseItem.class);
			updateBaseItem(item);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isSuccess()){
			// Bound update events are ignored until a first item has been loaded.
			if(mUpdateEventCode != null
					&& mItem != null){
				ItemUpdater<BaseItem> updater = mUpdateEventCode.get(event.getStringCode());
				if(updater != null){
					BaseItem current = updater.onUpdateItem(mItem, event);
					updateBaseItem(current);
				}
			}
		}
	}
	
	public final void updateBaseItem(BaseItem item){
		if(item != null){
			if(mGetCustomFields != null){ // 获取自定义字段接口，拉到则添加
				// Wrapped read-only, so the stored list cannot be changed through any item that
				// shares it.
				item.ext_field = Collections.unmodifiableList(mGetCustomFields);
			}
			onUpdateBaseItem(item);
		}
	}
	
	protected void onUpdateBaseItem(BaseItem item){
		mItem = item;
		// The delete and modify buttons change only for items that use edit mode.
		if(item.useEditMode()){
			updateEditTabButton(item);
		}
		if(isUseCustomFields()){
			// An empty custom-field list skips loading and the handlers, but the endless adapter
			// is still made visible.
			if(!WUtils.isCollectionEmpty(item.ext_field)){
				loadCustomFields(item.ext_field);
				setCustomFieldsValue(item.ext_field);
				notifySetCustomFieldsHandler(item.ext_field,getInfoItemSectionAdapter());
			}
			mPullToRefreshPlugin.getEndlessAdapter().setVisible(true);
		}else{
			loadCustomFields(null);
		}
		setFieldsItemValues(item);
		for(UpdateUIActivityPlugin plugin : getPlugins(UpdateUIActivityPlugin.class)){
			plugin.onUpdateUI(item);
		}
		invalidateViews();
	}
	
	public void updateEditTabButton(BaseItem item){
		mTabButtonAdapter.showItem(R.string.delete,item.is_del);
		mTabButtonAdapter.showItem(R.string.modify,item.canEdit());
	}
	
	public BaseItem getItem(){
		return mItem;
	}
	
	/**
	 * A cell of a grid in the detail (e.g. a user of a task) is clicked like a list item.
	 */
	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position) {
		// The cell's adapter item is passed to onItemClick with no list view.
		onItemClick(null, wrapper.getWrappedAdapter().getItem(position), view);
	}

	@Override
	public void updateItem(String itemId, DataContext dc) {
		notifyInfoItemChanged(itemId, dc);
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.Detail;
	}

	@Override
	public void onBuildFieldsItem(FieldsItem fieldsItem, InfoItemAdapter infoItemAdapter) {
		fieldsItem.buildDetailItems(this, infoItemAdapter);
	}

	public void launchFillActivity(){
		// Nothing happens without a loaded item or a resolved fill class. Plugins may add to the
		// bundle before the launch.
		if(mItem != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mItem);
			Class<?> clazz = getFillActivityClass(bundle);
			if(clazz != null){
				for(LaunchFillActivityBundlePlugin plugin : getPlugins(LaunchFillActivityBundlePlugin.class)){
					plugin.onHandleLaunchFillActivityBundle(bundle);
				}
				SystemUtils.launchActivityForResult(this, clazz, bundle,
						getLaunchFillActivityRequestCode());
			}
		}
	}
	
	protected Class<?> getFillActivityClass(Bundle bundle){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		return fc.getFillActivityLaunchProvider().getLaunchActivity(this,bundle);
	}
	
	public void setUseCustomFields(){
		setUseCustomFields(new CustomFieldsBuilder(this, getInfoItemSectionAdapter()));
	}
	
	@Override
	public void setUseCustomFields(FieldsBuildHandler.FieldsBuilder builder){
    	super.setUseCustomFields(builder);
    	// With custom fields, the view stays hidden on first load until the data arrives.
    	setIsHideViewFirstLoad(true);
    }
	
	protected int getLaunchFillActivityRequestCode(){
		// Subclasses override this to choose the request code for the fill screen launch.
		return -1;
	}
	
	public void notifySetCustomFieldsHandler(List<CustomFields> customFields, SectionAdapter sectionAdapter){
		// Called from onUpdateBaseItem only when the item has custom fields.
		for(SetCustomFieldsPlugin plugin : getPlugins(SetCustomFieldsPlugin.class)){
			plugin.onHandleSetCustomFields(customFields, sectionAdapter);
		}
	}
}
