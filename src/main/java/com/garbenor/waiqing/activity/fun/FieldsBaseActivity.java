/*
 * Builds a sectioned list of form fields for a screen and sends item events to plugins registered
 * per item id. onCreateAdapter creates the SectionAdapter and runs the pre-add plugins. It then
 * decides from the function configuration whether a custom-fields builder is used, and lets the
 * subclass and the plugins queue fields. Without custom fields the fields are built at once; with
 * them, building waits until loadCustomFields supplies the list. Field items, info items and their
 * adapters sit in id-keyed maps that the lookup, notify and remove methods share. Id plugins are
 * cached per (id, interface) pair and can be swapped for wrapped objects by wrap callbacks active
 * when the plugin is registered.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XLocationManager.LocateParamBuilder;
import com.garbenor.map.XLocationManager.OnGetLocationListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.function.FieldsActivityCreatePlugin;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.InfoItemManageAddListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler.FieldsBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;

public abstract class FieldsBaseActivity extends PullToRefreshTabButtonActivity implements OnGetLocationListener{
	
	/**
	 * Info items and the adapters that show them, keyed by info item id; filled by
	 * manageInfoItemAdapter and read by the find, notify and remove methods.
	 */
	protected HashMap<String, InfoItem> mMapIdToInfoItem = new HashMap<String, InfoItem>();
	protected HashMap<String, InfoItemAdapter> mMapIdToInfoItemAdapter = new HashMap<String, InfoItemAdapter>();
	
	/**
	 * Stays the empty list until loadCustomFields stores the list it receives.
	 */
	private List<CustomFields> mListCustomFields = Collections.emptyList();
	/**
	 * Set only by setUseCustomFields; when true, building and the inited notification move from
	 * onCreateAdapter to loadCustomFields.
	 */
	private boolean mUseCustomFields = false;
	private FieldsBuildHandler mCustomFieldsHandler;
	/**
	 * Builder that places fields into mSectionAdapter: either the builder passed to
	 * setUseCustomFields or a BaseFieldsBuilder created on first need.
	 */
	private FieldsBuilder mDefaultFieldsBuilder;
	/**
	 * Makes loadCustomFields act only on its first call for this activity.
	 */
	private boolean mCustomFieldsLoaded;
	private HashMap<String, FieldsItem> mMapIdToFieldsItem = new HashMap<String, FieldsItem>();
	
	/**
	 * All plugins registered per id; several plugins may share an id, but the same (id, plugin)
	 * pair is stored once.
	 */
	private MultiValueMap<String,ActivityIdBasePlugin> mRegisteredMapIdToPlugins = new MultiValueMap<String, ActivityIdBasePlugin>();
	/**
	 * At most one wrapped plugin per (id, interface) pair; stays null until a wrap callback first
	 * returns a different object.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredWrapPlugins;
	
	/**
	 * getIdPlugins results per (id, requested class), including empty lists; the whole cache is
	 * cleared on each new registration.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredCacheIdPlugins = new MultiKeyMap<Object, Collection<?>>();
	
	/**
	 * Non-null only while at least one wrap callback is active between startWrapPlugin and
	 * stopWrapPlugin.
	 */
	private PluginWrapCallbackWrapper mPluginWrapCallbackWrapper;
	
	/**
	 * Override types displaced by interceptItemUIType; recoveryItemUIType restores only a type
	 * found here.
	 */
	private List<ItemUIType> mSaveItemUITypes;
	/**
	 * When null, getItemUIType falls back to the subclass's onGetItemUIType.
	 */
	private ItemUIType mItemUIType;
	
	protected SectionAdapter mSectionAdapter;
	
	/**
	 * Trailing blank section, created by notifyFieldsItemInited; null before that runs.
	 */
	private BlankAdapter mBottomBlankAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creation plugins run before the superclass onCreate, so an item UI type they set with
		// interceptItemUIType already applies to the background below.
		for(FieldsActivityCreatePlugin plugin : XApplication.getManagers(FieldsActivityCreatePlugin.class)){
			plugin.onFieldsItemActivityCreated(this);
		}
		super.onCreate(savedInstanceState);
		
		View v = findViewById(R.id.xscreen_view);
		if(v != null){
			v.setBackgroundColor(getItemUIType().getFormBackgroundColor());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location listener is cancelled because requestLocate registers this activity itself
		// as the listener.
		mRegisteredMapIdToPlugins.clear();
		mRegisteredCacheIdPlugins.clear();
		XLocationManager.cancelLocationListener(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Must be assigned before any plugin or builder runs, since the builders created below and
		// every lookup method use this field.
		mSectionAdapter = new SectionAdapter();
		
		//用于在添加字段之前，给予插件定制字段显示的权利
		for(AddFieldsItemPreActivityPlugin plugin : getPlugins(AddFieldsItemPreActivityPlugin.class)){
			plugin.onPreAddFieldsItem();
		}
		
		FunctionConfiguration funConfig = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		// Fill screens use custom fields only when this activity is the one the function would
		// launch for filling (a screen of no function, such as a picker, has no configuration).
		if(funConfig != null && funConfig.isUseCustomFields()){
			if(isFill()){
				// isInstance also matches when this activity is a subclass of the class the
				// provider returns.
				if(funConfig.getFillActivityLaunchProvider().getLaunchActivity(this, this.getIntent().getExtras()).isInstance(this)){
					FieldsBuilder builder = new CustomFieldsBuilder(this, mSectionAdapter);
					setUseCustomFields(builder);
				}
			}else{
				FieldsBuilder builder = new CustomFieldsBuilder(this, mSectionAdapter);
				setUseCustomFields(builder);
			}	
		}
		
		// Fields are queued in this order: subclass first, then activity plugins, then function
		// plugins.
		onAddFieldsItem();
		
		for(AddFieldsItemActivityPlugin plugin : getPlugins(AddFieldsItemActivityPlugin.class)){
			plugin.onAddFieldsItem();
		}
		
		for(AddFieldsItemFunPlugin plugin : FunctionManager.getFunIdPlugins(WUtils.getFunId(this), AddFieldsItemFunPlugin.class)){
			plugin.onAddFieldsItem(this);
		}
		
		// In custom-fields mode this is deferred to loadCustomFields; building before notifying
		// keeps the blank section after all fields.
		if(!isUseCustomFields()){
			buildFieldsItem();
			notifyFieldsItemInited();
		}
		
		return mSectionAdapter;
	}
	
	protected void onAddFieldsItem(){}
	
	public BlankAdapter getBottomBlankAdapter() {
		return mBottomBlankAdapter;
	}

	/**
	 * Subclasses return true for fill screens, which makes onCreateAdapter compare the function's
	 * fill launch class with this activity.
	 */
	public boolean isFill(){
		return false;
	}
	
	public abstract ItemUIType onGetItemUIType();
	
	public void setDefaultCustomFieldsListener(FieldsBuilder listener){
		mDefaultFieldsBuilder = listener;
	}
	
	/**
	 * Creates a BaseFieldsBuilder if none exists, then lets it build every queued field item
	 * through the handler.
	 */
	public void buildFieldsItem(){
		if(mDefaultFieldsBuilder == null){
			mDefaultFieldsBuilder = new BaseFieldsBuilder(this, mSectionAdapter);
		}
		mDefaultFieldsBuilder.buildFieldsItems(getCustomFieldsHandler());
	}
	
	/**
	 * In custom mode setUseCustomFields has already set the builder; otherwise one is created and
	 * registered with the handler first.
	 */
	public void addAdapterToSection(BaseAdapter adapter){
		if(!isUseCustomFields()){
			checkOrCreateFieldsBuilder();
		}
		getCustomFieldsHandler().addAdapterToSection(adapter, mDefaultFieldsBuilder);
	}
	
	public final void addWaitFieldsItem(FieldsItem fields){
		if(!isUseCustomFields()){
			checkOrCreateFieldsBuilder();
		}
		mDefaultFieldsBuilder.addWaitBuildFieldsItem(fields);
	}
	
	/**
	 * Unlike addWaitFieldsItem this creates no builder, so mDefaultFieldsBuilder must already
	 * exist, as it does after addWaitFieldsItem or getFieldsBuilder; the same holds for
	 * topWaitFieldsItem.
	 */
	public final void addWaitFieldsItemBottom(FieldsItem fields){
		mDefaultFieldsBuilder.addWaitBuildFieldsItemBottom(fields);
	}
	
	public final void topWaitFieldsItem(){
		mDefaultFieldsBuilder.topWaitBuildFieldsItem();
	}
	
	public final InfoItemAdapter createInfoItemAdapter(){
		checkOrCreateFieldsBuilder();
		return mDefaultFieldsBuilder.createInfoItemAdapter();
	}
	
	public final void addInfoItemManageAddListener(InfoItemAdapter infoItemAdapter){
		// The tag key depends on the adapter's hashCode, e.g. 42 gives
		// "adapter_manage_add_listener-42", so each adapter receives the manage listener once;
		// later calls find the tag and skip.
		final String key = "adapter_manage_add_listener-"+infoItemAdapter.hashCode();
		Object obj = getIdTag(key);
		if(obj == null){
			setIdTag(key, true);
			infoItemAdapter.addInfoItemAddListener(new InfoItemManageAddListener(this));
		}
	}
	
	public final FieldsBuilder getFieldsBuilder(){
		checkOrCreateFieldsBuilder();
		return mDefaultFieldsBuilder;
	}
	
	/**
	 * Registering the new builder with the handler makes handler callbacks reach the same builder
	 * that holds the queued items.
	 */
	private void checkOrCreateFieldsBuilder(){
		if(mDefaultFieldsBuilder == null){
			mDefaultFieldsBuilder = new BaseFieldsBuilder(this, mSectionAdapter);
			getCustomFieldsHandler().setCustomFieldsListener(mDefaultFieldsBuilder);
		}
	}
	
	public SectionAdapter getInfoItemSectionAdapter(){
		return mSectionAdapter;
	}
	
	public final void startWrapPlugin(PluginWrapCallback callback){
		if(mPluginWrapCallbackWrapper == null){
			mPluginWrapCallbackWrapper = new PluginWrapCallbackWrapper();
		}
		// The newest callback goes to index 0, so the wrapper runs it first and older callbacks
		// receive its result.
		mPluginWrapCallbackWrapper.mWraps.add(0, callback);
	}
	
	public final void stopWrapPlugin(PluginWrapCallback callback){
		if(mPluginWrapCallbackWrapper != null){
			mPluginWrapCallbackWrapper.mWraps.remove(callback);
			// With the wrapper dropped, registerIdPlugin skips wrapping entirely.
			if(mPluginWrapCallbackWrapper.mWraps.size() == 0){
				mPluginWrapCallbackWrapper = null;
			}
		}
	}
	
	public final void registerIdPlugin(String id,ActivityIdBasePlugin plugin){
		if(plugin != null && mRegisteredMapIdToPlugins.containsValue(id, plugin) == false){
			mRegisteredMapIdToPlugins.put(id, plugin);
			// The whole cache is cleared because the new plugin may match any class already cached
			// for this id.
			mRegisteredCacheIdPlugins.clear();
			if(mPluginWrapCallbackWrapper != null){
				Class<?> clazz = plugin.getClass();
				// Walks the class and its superclasses, but getInterfaces returns only directly
				// declared interfaces, so superinterfaces of those are not offered for wrapping.
				while(clazz != null){
					handleInterfaceWraps(id, plugin, clazz.getInterfaces());
					clazz = clazz.getSuperclass();
				}
			}
			// The plugin is also registered through the superclass's registerPlugin; an
			// IdPluginCallback learns its id only after both registrations.
			registerPlugin(plugin);
			if(plugin instanceof IdPluginCallback){
				((IdPluginCallback)plugin).pluginRegistered(id);
			}
		}
	}
	
	public final void unregisterIdPlugins(String id){
		// removeAll(id) drops every cached and wrapped entry whose first key is this id, whatever
		// class it was keyed by.
		if(mRegisteredMapIdToPlugins.remove(id) != null){
			mRegisteredCacheIdPlugins.removeAll(id);
			if(mRegisteredWrapPlugins != null){
				mRegisteredWrapPlugins.removeAll(id);
			}
		}
	}
	
	private void handleInterfaceWraps(String id,Object oldPlugin,Class<?>[] infs){
		if(infs != null){
			for(Class<?> clazz : infs){
				// Each directly implemented interface is offered to the wrap chain; only a result
				// that differs from the plugin is stored.
				Object newPlugin = mPluginWrapCallbackWrapper.onWrapPlugin(id, clazz, oldPlugin);
				if(newPlugin != null && newPlugin != oldPlugin){
					if(mRegisteredWrapPlugins == null){
						mRegisteredWrapPlugins = new MultiKeyMap<Object, Collection<?>>();
					}
					Collection<Object> collection = (Collection<Object>) mRegisteredWrapPlugins.get(id, clazz);
					if(collection == null){
						collection = new ArrayList<Object>();
						mRegisteredWrapPlugins.put(id, clazz, collection);
					}
					// Clearing first keeps one wrapped plugin per (id, interface), the latest
					// produced, replacing any earlier wrap.
					collection.clear();
					collection.add(newPlugin);
				}
			}
		}
	}
	
	/**
	 * A wrap keyed by exactly (id, clazz) wins; otherwise the cached list is returned, or a list
	 * is built by isInstance filtering and cached even when empty. E.g. plugins P1 (a click
	 * handler) and P2 (not) under id "a" yield [P1]. The returned list is the cached instance.
	 */
	public final <T extends ActivityIdBasePlugin> List<T> getIdPlugins(String id,Class<T> clazz){
		if(mRegisteredWrapPlugins != null){
			@SuppressWarnings("unchecked")
			Collection<T> wrapPlugins = (Collection<T>) mRegisteredWrapPlugins.get(id, clazz);
			if(wrapPlugins != null){
				return (List<T>) wrapPlugins;
			}
		}
		
		@SuppressWarnings("unchecked")
		Collection<T> pluginCollection = (Collection<T>) mRegisteredCacheIdPlugins.get(id, clazz);
		if(pluginCollection == null){
			pluginCollection = new ArrayList<T>();
			mRegisteredCacheIdPlugins.put(id, clazz, pluginCollection);
			
			Collection<ActivityIdBasePlugin> collection = mRegisteredMapIdToPlugins.getCollection(id);
			if(collection != null && collection.size() > 0){
				for(ActivityIdBasePlugin p : collection){
					if(clazz.isInstance(p)){
						pluginCollection.add((T) p);
					}
				}
			}
		}
		return (List<T>) pluginCollection;
	}
	
	public void manageInfoItemAdapter(InfoItem infoItem,InfoItemAdapter adapter){
		// A second call with the same id replaces both the info item and its adapter.
		mMapIdToInfoItem.put(infoItem.getId(), infoItem);
		mMapIdToInfoItemAdapter.put(infoItem.getId(), adapter);
	}
	
	public InfoItem findInfoItem(String id){
		InfoItem info = mMapIdToInfoItem.get(id);
		if(info == null){
			// Items never passed to manageInfoItemAdapter are found by searching the section
			// adapter.
			info = InfoItemAdapter.findInfoItemById(mSectionAdapter,id);
		}
		return info;
	}
	
	public InfoItemAdapter findInfoItemAdapter(String id){
		return mMapIdToInfoItemAdapter.get(id);
	}
	
	/**
	 * 获取infoitem的所在的屏幕列表里的位置。当操作过程中有信息项添加删除而导致infoitem在UI刷新完成之前改变位置时，
	 * 可以用来获取正确的位置。介于ListAdapter下找不到相应的方法，所以使用SectionAdapter来操作。
	 */
	public int getPositionInListView(String id){
		return getPositionInSectionAdapter(mSectionAdapter,id);
	}
	
	/**
	 * Adds the counts of all sections before the match plus the index within it, recursing into
	 * nested section adapters; returns -1 if absent. E.g. sections [count 3, InfoItemAdapter
	 * holding the item at index 1] give 3 + 1 = 4.
	 */
	private int getPositionInSectionAdapter(SectionAdapter sectionAdapter,String id){
		int position = 0;
		boolean find = false;
		for(BaseAdapter baseAdapter : sectionAdapter.getAllSectionAdapter()){
			if(baseAdapter instanceof InfoItemAdapter){
				InfoItemAdapter infoItemAdapter = (InfoItemAdapter) baseAdapter;
				InfoItem infoItem = infoItemAdapter.findInfoItem(id);
				if(infoItem != null){
					position += infoItemAdapter.indexOf(infoItem);
					find = true;
					break;
				}
			}else if(baseAdapter instanceof SectionAdapter){
				int returnPos = getPositionInSectionAdapter((SectionAdapter) baseAdapter, id);
				if(returnPos >= 0){
					position += returnPos;
					find = true;
					break;
				}
			}
			// Reached also when a nested section adapter lacks the id, so its whole count is
			// added.
			position += baseAdapter.getCount();
		}
		return find ? position : -1;
	}
	
	public void notifyInfoItemChanged(String id){
		InfoItem info = mMapIdToInfoItem.get(id);
		if(info == null){
			// An unregistered id redraws the whole list; a registered id with no adapter entry
			// redraws nothing.
			invalidateViews();
		}else{
			InfoItemAdapter infoItemAdapter = mMapIdToInfoItemAdapter.get(id);
			if(infoItemAdapter != null){
				infoItemAdapter.notifyItemChanged(info);
			}
		}
	}
	
	public void notifyInfoItemChanged(String id,DataContext context){
		InfoItem info = mMapIdToInfoItem.get(id);
		if(info == null){
			// Unregistered ids are updated by searching the section adapter, without the targeted
			// notify used below.
			InfoItemAdapter.updateInfoItem(mSectionAdapter, id, context);
		}else{
			info.update(context);
			InfoItemAdapter infoItemAdapter = mMapIdToInfoItemAdapter.get(id);
			if(infoItemAdapter != null){
				infoItemAdapter.notifyItemChanged(info);
			}
		}
	}
	
	/**
	 * Called from onCreateAdapter before onAddFieldsItem, so later addWaitFieldsItem calls queue
	 * into this builder; the function configuration then gets to set up the handler.
	 */
	public void setUseCustomFields(FieldsBuilder customFieldsListener){
		mUseCustomFields = true;
		
		if(mCustomFieldsHandler == null){
			mCustomFieldsHandler = new FieldsBuildHandler();
		}
		mCustomFieldsHandler.setCustomFieldsListener(customFieldsListener);
		mDefaultFieldsBuilder = customFieldsListener;
		
		FunctionConfiguration funConfig = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if(funConfig != null){
			funConfig.onInitCustomFieldsHandler(mCustomFieldsHandler);
		}
	}
	
	public boolean isUseCustomFields() {
		return mUseCustomFields;
	}

	public FieldsBuildHandler getCustomFieldsHandler() {
		if(mCustomFieldsHandler == null){
			mCustomFieldsHandler = new FieldsBuildHandler();
		}
		return mCustomFieldsHandler;
	}
	
	public final void loadCustomFields(List<CustomFields> listCustomFields){
		if(mCustomFieldsLoaded == false){
			mListCustomFields = listCustomFields;
			mCustomFieldsLoaded = true;
			
			// The list is detached while the handler rebuilds sections and reattached by
			// resetAdapter.
			setAdapter(null);
			
			getCustomFieldsHandler().loadCustomFields(listCustomFields);
			// Without custom mode the handler still receives the list, but the inited notification
			// is skipped, since onCreateAdapter already sent it.
			if(isUseCustomFields()){
				onLoadCustomFieldsEnd(listCustomFields);
				notifyFieldsItemInited();
			}
			
			resetAdapter();
		}
	}
	
	protected void onLoadCustomFieldsEnd(List<CustomFields> listCustomFields){}
	
	private void notifyFieldsItemInited(){
		//这个必须放在加载自定义字段完毕的后面
		for(FieldsItemInitedPlugin plugin : getPlugins(FieldsItemInitedPlugin.class)){
			plugin.onFieldsItemInited();
		}
		// Added after the inited plugins run, so the blank section follows every section present
		// at this point.
		mBottomBlankAdapter = new BlankAdapter();
		mSectionAdapter.addSection(mBottomBlankAdapter);
	}
	
	public List<CustomFields> getCustomFields(){
		return mListCustomFields;
	}
	
	public void setCustomFieldsValue(List<CustomFields> listCustomFields){
		if(listCustomFields != null){
			for(CustomFields cf : listCustomFields){
				// Entries with an empty name are skipped; the name serves as the field item id.
				if(!TextUtils.isEmpty(cf.name)){
					setCustomFieldsValue(cf, cf.name);
				}
			}
		}
	}
	
	public void setCustomFieldsValue(CustomFields cf,String fieldsTag){
		// Only entries that report isCustomUse change anything, and only if a field item with that
		// id is registered.
		if(cf.isCustomUse()){
			FieldsItem fields = getFieldsItem(fieldsTag);
			if(fields != null){
				fields.updateFieldsItemValue(this, cf);
			}
		}
	}

	public final void addFieldsItem(FieldsItem item){
		// A later item with the same id replaces the earlier one.
		mMapIdToFieldsItem.put(item.getId(), item);
	}
	
	public final FieldsItem getFieldsItem(String id){
		return mMapIdToFieldsItem.get(id);
	}
	
	public final boolean hasFieldsItem(String id){
		return mMapIdToFieldsItem.containsKey(id);
	}
	
	public final List<FieldsItem> getAllFieldsItem(){
		// A copy, so callers may change it without touching the map.
		return new ArrayList<FieldsItem>(mMapIdToFieldsItem.values());
	}
	
	public final void removeFieldsItem(String id){
		if(mMapIdToFieldsItem.remove(id) != null){
			// The matching info item is removed from its adapter and the hook runs; an unknown id
			// does nothing.
			removeInfoItem(id);
			onFieldsItemRemoved(id);
		}
	}
	
	protected void onFieldsItemRemoved(String id){}
	
	public void removeInfoItem(String id){
		InfoItem info = mMapIdToInfoItem.get(id);
		if(info != null){
			InfoItemAdapter adpter = mMapIdToInfoItemAdapter.get(id);
			if(adpter != null){
				// Only the adapter row goes; the id remains in mMapIdToInfoItem and
				// mMapIdToInfoItemAdapter.
				adpter.removeItemByIdWithOutAnim(id);
			}
		}
	}
	
	public final void setFieldsItemValues(BaseItem item){
		if(item != null){
			setFieldsItemValues(item.mPropertys);
		}
	}
	
	public final void setFieldsItemValues(Propertys p){
		if(mMapIdToFieldsItem != null && p != null){
			// Iterates a copy, so an update that adds or removes field items does not disturb the
			// loop.
			List<FieldsItem> listFieldsItem = new ArrayList<FieldsItem>(mMapIdToFieldsItem.values());
			for(FieldsItem fieldsItem : listFieldsItem){
				fieldsItem.updateFieldsItemValue(this, p);
			}
		}
	}
	
	public abstract void updateItem(String id,DataContext dc);
	
	public void updateItem(int resId,DataContext dc){
		// The resource string is used as the item id.
		updateItem(getString(resId), dc);
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean moveMap) {
	}
	
	/**
	 * Returns the previous override, or null if none, and saves it. E.g. override X, intercept Y
	 * returns X with saved [X]; recoveryItemUIType(X) then removes X and reinstates it.
	 */
	public final ItemUIType interceptItemUIType(ItemUIType newType){
		ItemUIType oldType = mItemUIType;
		if(oldType != null){
			if(mSaveItemUITypes == null){
				mSaveItemUITypes = new ArrayList<ItemUIType>();
			}
			mSaveItemUITypes.add(oldType);
		}
		mItemUIType = newType;
		return oldType;
	}
	
	public final void recoveryItemUIType(ItemUIType itemUIType){
		// Restores only a type that was saved; recovering with null clears the override.
		if(itemUIType == null){
			mItemUIType = null;
		}else if(mSaveItemUITypes != null && mSaveItemUITypes.remove(itemUIType)){
			mItemUIType = itemUIType;
		}
	}
	
	public final ItemUIType getItemUIType() {
		return mItemUIType == null ? onGetItemUIType() : mItemUIType;
	}

	public void requestLocate(){	
		// onGetLocationFinished is empty here, so a subclass calling this overrides it to use the
		// result.
		XLocationManager.requestGetLocation(this, new LocateParamBuilder()
		.setAutoClear(false)
		.setTimeOut(-1)
		.setNeedDesc(true));
	}
	
	@Override
	protected void onInfoItemClicked(InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		// Handlers run after the superclass's handling and receive the clicked view's id as
		// viewId.
		Collection<InfoItemClickHandler> handlers = getIdPlugins(item.getId(),InfoItemClickHandler.class);
		for(InfoItemClickHandler h : handlers){
			h.onHandleInfoItemClicked(item, view.getId(), view);
		}
	}
	
	@Override
	protected void onInfoItemChildViewClicked(InfoItem item, int viewId,View view) {
		super.onInfoItemChildViewClicked(item, viewId,view);
		Collection<InfoItemChildViewClickHandler> handlers = getIdPlugins(item.getId(),InfoItemChildViewClickHandler.class);
		if(handlers != null){
			for(InfoItemChildViewClickHandler h : handlers){
				h.onHandleChildViewClicked(item, viewId, view);
			}
		}
	}

	@Override
	protected void onInfoItemLongClicked(final InfoItem infoItem, View view) {
		super.onInfoItemLongClicked(infoItem, view);
		// The long-press flag is set and the item redrawn only if a copy dialog appears;
		// dismissing it clears the flag and redraws again.
		if(!TextUtils.isEmpty(infoItem.mInfo)){
			Dialog dlg = WUtils.showLongClickCopyDialog(getDialogContext(), String.valueOf(infoItem.mInfo));
			if(dlg != null){
				dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						infoItem.mIsOnLongClick = false;
						notifyInfoItemChanged(infoItem.getId());
					}
				});
				infoItem.mIsOnLongClick = true;
				notifyInfoItemChanged(infoItem.getId());
			}
		}
	}

	public abstract void onBuildFieldsItem(FieldsItem fieldsItem,InfoItemAdapter infoItemAdapter);
	
	public void onInfoItemAdded(InfoItemAdapter adapter ,InfoItem info){}
	
	/**
	 * Runs in onCreateAdapter before the function configuration is read and before any field is
	 * queued.
	 */
	public static interface AddFieldsItemPreActivityPlugin extends ActivityBasePlugin{
		public void onPreAddFieldsItem();
	}
	
	/**
	 * Runs after the subclass's onAddFieldsItem and before function plugins add theirs.
	 */
	public static interface AddFieldsItemActivityPlugin extends ActivityBasePlugin{
		public void onAddFieldsItem();
	}
	
	/**
	 * Runs once fields are built, before the bottom blank section is appended.
	 */
	public static interface FieldsItemInitedPlugin extends ActivityBasePlugin{
		public void onFieldsItemInited();
	}
	
	public static interface InfoItemClickHandler extends ActivityIdBasePlugin{
		public void onHandleInfoItemClicked(InfoItem infoItem,int viewId,View view);
	}
	
	public static interface InfoItemChildViewClickHandler extends ActivityIdBasePlugin{
		public void onHandleChildViewClicked(InfoItem infoItem,int viewId,View view);
	}
	
	/**
	 * Returning null, the same object, or an object not implementing targetInterfaceClass leaves
	 * the current plugin in place.
	 */
	public static interface PluginWrapCallback{
		public Object onWrapPlugin(String id,Class<?> targetInterfaceClass,Object oldObject);
	}
	
	/**
	 * Chains callbacks in list order, each receiving the latest accepted result. E.g. [W1, W2]: W1
	 * returns A implementing the interface, W2 gets A and returns null, so A is returned.
	 */
	private static class PluginWrapCallbackWrapper implements PluginWrapCallback{
		
		List<PluginWrapCallback> mWraps = new ArrayList<PluginWrapCallback>();

		@Override
		public Object onWrapPlugin(String id, Class<?> targetInterfaceClass,Object oldObject) {
			Object newObject = oldObject;
			for(PluginWrapCallback wrap : mWraps){
				Object result = wrap.onWrapPlugin(id, targetInterfaceClass,oldObject);
				if(result != null && targetInterfaceClass.isInstance(result)){
					newObject = result;
					oldObject = result;
				}
			}
			return newObject;
		}
	}
}
