/*
 * Holds the per-function setup for one function id: flags, creators, providers, listeners and a
 * free key-value store, mostly filled in through chained setters. Related activity classes are
 * found by reflection, appending suffixes such as "Activity" or "FillActivity" to a prefix that is
 * either set explicitly or derived from the start activity's class name. App and fun-id plugins
 * follow a load/unLoad lifecycle. Plugins added before load are queued and registered in onLoad;
 * those added during onLoad or after it are registered at once, and lists filled during onLoad are
 * cleared by unLoad. Filter items are assembled from creators, a subclass hook and fun-id plugins,
 * and every launch bundle gets "fun_id" added.
 */
package com.garbenor.waiqing.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.InterfaceHelper;
import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.HashValues;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.function.template.TemplateSelectLaunchIntercepter;
import com.garbenor.waiqing.function.template.TempletListActivity;
import com.garbenor.waiqing.ui.HttpParamProvider;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsFilterItemCreator;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsFilterItemCreator1;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsUseListener;
import com.garbenor.waiqing.ui.a.customfields.CustomListener;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftSimpleHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.filteritem.EmptyFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.EventFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleBlank;
import com.garbenor.waiqing.ui.a.filteritem.ListMultiItemDataProvider;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.MultiValueMap;

public class FunctionConfiguration{
	
	public static final String VALUE_LIST_SRC_NAME_KEY = "list_src_name_key";
	public static final String VALUE_DETAIL_GET_FUN_ID = "detail_get_fun_id";
	public static final String FUN_COMMON_HTTP_PARAM_EXTRA = "fun_common_http_param";
	
	/**
	 * Function id; appended to table names, put into each launch bundle as "fun_id" and used to
	 * look up AddFilterFunPlugin plugins.
	 */
	private String mFunId;
	/**
	 * Source for the derived reflection prefix and the fallback package name; must be non-null
	 * when either is needed.
	 */
	private Class<?> mStartActivityClass;
	/**
	 * When empty, getReflectPrefix derives the prefix from the start activity class on every call
	 * instead of using this field.
	 */
	private String mReflectPrefix;
	private String mPackageName;
	
	/**
	 * Zero means no short name, so getShortName returns an empty string.
	 */
	private int mShortNameId;
	
	private boolean mHasDraft;
	/**
	 * When true, getSaveDbTable suffixes table names with the fun id and createDraftHandler passes
	 * the fun id to the handler.
	 */
	private boolean mIsSaveDbByFunId;
	private boolean mUseCustomFields;
	
	private boolean mHasAnalysis;	//有没有分析功能
	private String mVariable;	//变量字段
	
	//simple remoteui
	private boolean mUseSimpleRemoteUI;
	/**
	 * Only read in onLoad, and only when mUseSimpleRemoteUI is true.
	 */
	private int mSimpleRemoteUINameId;
	
	//listactivity
	private Creator<SetBaseAdapter<?>,BaseActivity> mListAdapterCreator;
	/**
	 * When null, getFindStyle falls back to the creator supplied by WQUIProvider.
	 */
	private Creator<FindStyle, Void> mFindStyleCreator;
	
	//itemactivity
	private Class<? extends BaseItem> mItemClass;
	
	//fillactivity
	private Class<?> mListPhotoItemLaunchClass;
	private PhotoFillItemHandler.ChoosePictureProvider mChoosePictureProvider;
	
	/**
	 * Created lazily as a SimpleAddTextCreator for this fun id if nothing was set before
	 * getFillText.
	 */
	private FillTextCreator mFillTextCreator;
	
    private UrlProvider mUrlProvider;	
    /**
     * Run at most once, on the first getUrlProvider call, with mUrlProvider as its argument.
     */
    private Creator<Void, UrlProvider> mUrlProviderRunnerCreator;
    /**
     * Listener lists keyed by id; the map and each list are created on first add.
     */
    private HashMap<String, ArrayList<CustomListener>> mIdCustomListener;
    /**
     * Set before the runner is invoked, so it stays true even for a runner set afterwards, which
     * then never runs.
     */
    private boolean mUrlProviderRunnerCreated;
    
    //everything plugin
    private List<AppBaseListener> mAppManagers;
    /**
     * App plugins added while onLoad is running; unLoad empties this list so the next load can add
     * them again without duplicates.
     */
    private List<AppBaseListener> mAppManagersInOnLoad;
    /**
     * Several plugins may share one action key, which is why a multi-value map is used.
     */
    private MultiValueMap<String, FunIdBasePlugin> mFunIdManagers;
    /**
     * Counterpart of mAppManagersInOnLoad for fun-id plugins; also emptied by unLoad.
     */
    private MultiValueMap<String, FunIdBasePlugin> mFunIdManagersInOnLoad;
    /**
     * Created lazily; holds the function-wide FunCommonHttpParamProvider instances.
     */
    private PluginHelper<Object> mPlugins;
    private InterfaceHelper<Object> mInterfaceHelper;
    /**
     * Set before onLoad runs, so plugins managed from inside onLoad are registered immediately.
     */
    private boolean mIsLoaded;
    /**
     * True only while onLoad runs; it decides which plugin collections new plugins go into.
     */
    private boolean mIsInOnLoad;
    
    /**
     * Consulted in insertion order by createFilterItems; a creator may end the whole build early.
     */
    private List<FilterItemCreator> mFilterItemCreators;
    
    private CustomFieldsFilterItemCreator mCustomFieldsFilterItemCreator;
    
    private String mTemplateId;
    
    /**
     * Free-form per-function values read back through getValues.
     */
    private HashValues mValues = new HashValues();
    
    /**
     * Only the custom-field filter creator gets a default here; everything else stays null or
     * false until a setter runs.
     */
    public FunctionConfiguration(String funId,Class<?> cls){
    	this.mFunId = funId;
    	this.mStartActivityClass = cls;
    	setCustomFieldsFilterItemCreator(new CustomFieldsFilterItemCreator1());
    }
    
    /**
     * Empties only the pre-load list; the onLoad list is untouched and nothing is removed from
     * XApplication here.
     */
    public void clearAppPlugin(){
    	if(mAppManagers != null){
    		mAppManagers.clear();
    	}
    }
    /**
     * Picks the onLoad list while onLoad runs, otherwise the regular list. Before load the plugin
     * is only queued for loadAppManagers. After load it is kept only if XApplication.addManager
     * accepts it, so unloadAppManagers never sees refused plugins.
     */
    public final void manageAppPlugin(AppBaseListener listener){
    	List<AppBaseListener> lst;
    	if(mIsInOnLoad){
    		if(mAppManagersInOnLoad == null){
    			mAppManagersInOnLoad = new ArrayList<AppBaseListener>();
    		}
    		lst = mAppManagersInOnLoad;
    	}else{
    		if(mAppManagers == null){
        		mAppManagers = new ArrayList<AppBaseListener>();
        	}
    		lst = mAppManagers;
    	}
    	if(mIsLoaded){
    		if(XApplication.addManager(listener)){
    			lst.add(listener);
    		}
    	}else{
    		lst.add(listener);
    	}
    }
    
    public InterfaceHelper<Object> getInterfaceHelper(){
    	if(mInterfaceHelper == null){
    		mInterfaceHelper = new InterfaceHelper<Object>();
    	}
    	return mInterfaceHelper;
    }
    
    /**
     * Appends rather than replaces; null is ignored, and the same creator may be added more than
     * once.
     */
    public final void setFilterItemCreator(FilterItemCreator creator){
    	if(creator == null){
    		return;
    	}
    	if(mFilterItemCreators == null){
    		mFilterItemCreators = new ArrayList<FilterItemCreator>();
    	}
    	mFilterItemCreators.add(creator);
    }
    /**
     * Removes one occurrence and reports whether anything was removed; false if no creator was
     * ever added.
     */
    public final boolean removeFilterItemCreator(FilterItemCreator creator){
    	if(mFilterItemCreators != null){
    		return mFilterItemCreators.remove(creator);
    	}
    	return false;
    }
    /**
     * Stored under the name "CommonHttpParam" in the interface helper; the getter below must use
     * the same name to find it.
     */
    public void setCommonHttpParamProvider(HttpParamProvider provider){
    	getInterfaceHelper().setInterface(HttpParamProvider.class
    			, "CommonHttpParam", provider);
    }
    public HttpParamProvider getCommonHttpParamProvider(){
    	return getInterfaceHelper().getInterface(HttpParamProvider.class, "CommonHttpParam");
    }
    public void addFunCommonHttpParamProvider(FunCommonHttpParamProvider p){
    	getPlugins().addManager(p);
    }
    /**
     * Returns an empty set without creating the plugin helper when no provider was ever added.
     */
    public Collection<FunCommonHttpParamProvider> getFunCommonHttpParamProviders(){
    	if(mPlugins == null){
    		return Collections.emptySet();
    	}
    	return mPlugins.getManagers(FunCommonHttpParamProvider.class);
    }
    private PluginHelper<Object> getPlugins(){
    	if(mPlugins == null){
    		mPlugins = new PluginHelper<Object>();
    	}
    	return mPlugins;
    }
    
    /**
     * Uses the same phase rule as manageAppPlugin, but the plugin is stored whether or not it was
     * registered. FunctionManager sees it immediately only after load; otherwise loadFunIdManagers
     * registers it later.
     */
    public final void manageFunIdPlugin(String action,FunIdBasePlugin plugin){
    	MultiValueMap<String, FunIdBasePlugin> map;
    	if(mIsInOnLoad){
    		if(mFunIdManagersInOnLoad == null){
    			mFunIdManagersInOnLoad = new MultiValueMap<String, FunIdBasePlugin>();
    		}
    		map = mFunIdManagersInOnLoad;
    	}else{
    		if(mFunIdManagers == null){
    			mFunIdManagers = new MultiValueMap<String, FunIdBasePlugin>();
        	}
    		map = mFunIdManagers;
    	}
    	map.put(action, plugin);
    	if(mIsLoaded){
    		FunctionManager.registerFunIdPlugin(action, plugin);
    	}
    }
    
    /**
     * Runs onLoad at most once until unLoad resets mIsLoaded. mIsInOnLoad routes plugins managed
     * inside onLoad into the onLoad collections.
     */
    public final void load(){
    	if(mIsLoaded == false){
    		mIsLoaded = true;
    		mIsInOnLoad = true;
    		onLoad();
    		mIsInOnLoad = false;
    	}
    }
    /**
     * The simple remote UI manager is added first; since mIsLoaded is already true, it is
     * registered at once and lands in mAppManagersInOnLoad. An override that skips super leaves
     * the queued plugins unregistered.
     */
    protected void onLoad(){
    	if(mUseSimpleRemoteUI){
    		manageAppPlugin(new SimpleRemoteUIManager(mFunId,mSimpleRemoteUINameId));
    	}
    	loadAppManagers(mAppManagers);
    	loadFunIdManagers(mFunIdManagers);
    }
    /**
     * Unregisters plugins from all four collections, then empties only the onLoad ones. The queued
     * lists survive, so a later load registers them again and onLoad re-adds its own.
     */
    public final void unLoad(){
    	if(mIsLoaded){
    		mIsLoaded = false;
    		onUnLoad();
    		if(mAppManagersInOnLoad != null){
    			mAppManagersInOnLoad.clear();
    		}
    		if(mFunIdManagersInOnLoad != null){
    			mFunIdManagersInOnLoad.clear();
    		}
    	}
    }
    /**
     * Public; calling it directly unregisters plugins without resetting mIsLoaded or clearing any
     * collection.
     */
    public void onUnLoad(){
    	unloadAppManagers(mAppManagers);
    	unloadAppManagers(mAppManagersInOnLoad);
    	unloadFunIdManagers(mFunIdManagers);
    	unloadFunIdManagers(mFunIdManagersInOnLoad);
    }
    
    /**
     * Drops plugins that XApplication.addManager refuses, so the list keeps only registered ones
     * and unload does not remove plugins it never added.
     */
    private void loadAppManagers(List<AppBaseListener> lst){
    	if(lst == null){
    		return;
    	}
    	Iterator<AppBaseListener> iterator = lst.iterator();
    	while(iterator.hasNext()){
    		AppBaseListener appPlugin = iterator.next();
    		if(XApplication.addManager(appPlugin) == false){
    			iterator.remove();
    		}
    	}
    }
    
    private void unloadAppManagers(List<AppBaseListener> lst){
    	if(lst == null){
    		return;
    	}
    	for(AppBaseListener plugin : lst){
    		XApplication.removeManager(plugin);
    	}
    }
    
    /**
     * getCollection can yield null for a key, hence the check before iterating.
     */
    private void loadFunIdManagers(MultiValueMap<String, FunIdBasePlugin> map){
    	if(map == null){
    		return;
    	}
    	for(String action : map.keySet()){
    		Collection<FunIdBasePlugin> plugins = map.getCollection(action);
    		if(plugins != null){
    			for(FunIdBasePlugin plugin : plugins){
    				FunctionManager.registerFunIdPlugin(action, plugin);
    			}
    		}
    	}
    }
    
    private void unloadFunIdManagers(MultiValueMap<String, FunIdBasePlugin> map){
    	if(map == null){
    		return;
    	}
    	for(String action : map.keySet()){
    		Collection<FunIdBasePlugin> plugins = map.getCollection(action);
    		if(plugins != null){
    			for(FunIdBasePlugin plugin : plugins){
    				FunctionManager.unregisterFunIdPlugin(action, plugin);
    			}
    		}
    	}
    }
    
    /**
     * reflectPrefix must be non-null. For "a.b.order.Order" the package "a.b.order" is looked up.
     * The package name is set only if Package.getPackage finds it; otherwise getPackageName still
     * falls back to the start class's package.
     */
    public FunctionConfiguration setReflectPrefix(String reflectPrefix){
    	mReflectPrefix = reflectPrefix;
    	int lastIndexOf = reflectPrefix.lastIndexOf(".");
    	if(lastIndexOf >= 0){
    		Package pkg = Package.getPackage(reflectPrefix.substring(0,lastIndexOf));
    		if(pkg != null){
    			setPackageName(pkg.getName());
    		}
    	}
    	return this;
    }
    public FunctionConfiguration setShortNameId(int id){
    	mShortNameId = id;
    	return this;
    }
    public String getShortName(){
    	return mShortNameId == 0 ? "" : WUtils.getString(mShortNameId);
    }
    public FunctionConfiguration setPackageName(String pkgName){
    	mPackageName = pkgName;
    	return this;
    }
    public FunctionConfiguration setUseCustomFields(boolean use){
    	mUseCustomFields = use;
    	return this;
    }
    public boolean isUseCustomFields(){
    	return mUseCustomFields;
    }
    public FunctionConfiguration setHasDraft(boolean has){
    	mHasDraft = has;
    	return this;
    }
    public FunctionConfiguration setIsSaveDbByFunId(boolean is){
    	mIsSaveDbByFunId = is;
    	return this;
    }
    
	/**
	 * Registers a checker for the fill activity class resolved at this moment, so the reflect
	 * prefix or fill launch provider must already be set. The checker asks for template selection
	 * only when the intent has neither an "id" nor a "data" extra. Each call registers again.
	 */
	public FunctionConfiguration setTemplateId(String id){
		this.mTemplateId = id;
		FunctionManager.getInstance().getTemplateSelectLaunchIntercepter().registerLaunchSelectTemplateActivity(
			getFillActivityClass(), new TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker() {
				
				@Override
				public boolean onCheckLaunchSelectTemplate(Intent intent, Activity activity) {
					return !intent.hasExtra("id") && !intent.hasExtra("data");
				}
			});
		return this;
	}
	public boolean hasTemplate(){
		return !TextUtils.isEmpty(mTemplateId);
	}
	public String getTemplateId(){
		return mTemplateId;
	}
	public Class<?> getTemplateListActivityClass(){
		return TempletListActivity.class;
	}
	/**
	 * Three outcomes. With no template id, an EmptyFilterItem is returned. For this function's own
	 * id, a template multi-item filter with a data observer is returned. For any other id, the
	 * same filter is returned without the observer.
	 */
	public FilterItem createTempleteFitlerItem(String funId){
		if(!hasTemplate()){
			return new EmptyFilterItem("templet_id");
		}else if(getFunId().equals(funId)){
			return new MultiItemFilterItem("templet_id").setName(getShortName() + WUtils.getString(R.string.templet))
					.setFilterItemDataLoader(new EventFilterItemDataLoader(URLUtils.GetTempletList,new ListMultiItemDataProvider().setHideCount(1)).setHttpParamProvider(new HttpParamProvider() {
						@Override
						public void onAddHttpParam(HashMap<String, String> params) {
							// Read at request time, so a later setTemplateId changes the "type_id"
							// parameter sent.
							params.put("type_id", getTemplateId());
						}
					})).addFilterDataObserver(new FilterItem.FilterDataObserver() {
						@Override
						public void onFilterDataChanged(FilterItem filterItem) {
							// Only a filter opened outside the list activity forwards its
							// selection; the id, or "" when nothing is selected, becomes
							// "templateId" for the find activity.
							if(filterItem.isFromListActivity() == false){
								DataContext dataContext = filterItem.getCurrentFilterData();
								ActivityValueTransfer.addContinueTransValue(filterItem.getFindActivity(),
										"templateId", dataContext == null ? "" : dataContext.getId());
							}
						}
					});
		}
		return new MultiItemFilterItem("templet_id").setName(getShortName() + WUtils.getString(R.string.templet))
			.setFilterItemDataLoader(new EventFilterItemDataLoader(URLUtils.GetTempletList,new ListMultiItemDataProvider().setHideCount(1)).setHttpParamProvider(new HttpParamProvider() {
				@Override
				public void onAddHttpParam(HashMap<String, String> params) {
					params.put("type_id", getTemplateId());
				}
			}));
	}
    public Object setValue(String key,Object value){
    	return mValues.put(key, value);
    }
    public HashValues getValues(){
    	return mValues;
    }
    
    public FunctionConfiguration setHasAnalysis(boolean has){
    	mHasAnalysis = has;
    	return this;
    }
    public boolean hasAnalysis(){
    	return mHasAnalysis;
    }
    public FunctionConfiguration setVariable(String variable){
    	mVariable = variable;
    	return this;
    }
    public String getVariable(){
    	return mVariable;
    } 
    
    public FunctionConfiguration setUrlProviderRunnerCreator(Creator<Void, UrlProvider> creator){
    	mUrlProviderRunnerCreator = creator;
    	return this;
    }
    public FunctionConfiguration setUseSimpleRemoteUI(boolean use,int nameId){
    	mUseSimpleRemoteUI = use;
    	mSimpleRemoteUINameId = nameId;
    	return this;
    }
    public FunctionConfiguration setUrlProvider(UrlProvider provider){
    	mUrlProvider = provider;
    	return this;
    }
    public FunctionConfiguration setListAdapterCreator(Creator<SetBaseAdapter<?>, BaseActivity> creator){
    	mListAdapterCreator = creator;
    	return this;
    }
    public Creator<SetBaseAdapter<?>, BaseActivity> getListAdapterCreator(){
    	return mListAdapterCreator;
    }
	public FunctionConfiguration setListPhotoItemLaunchClass(Class<?> cls){
    	mListPhotoItemLaunchClass = cls;
    	return this;
    }
    public FunctionConfiguration setChoosePictureProvider(PhotoFillItemHandler.ChoosePictureProvider provider){
    	this.mChoosePictureProvider = provider;
    	return this;
    }
    public FunctionConfiguration setFindStyleCreator(Creator<FindStyle, Void> findStyleCreator){
    	mFindStyleCreator = findStyleCreator;
    	return this;
    }
    /**
     * Fallback chain: own creator, then WQUIProvider's creator, then FindStyleBlank, also used
     * when a creator returns null. A new style is made on each call.
     */
    public FindStyle getFindStyle(){
    	Creator<FindStyle, Void> findStyleCreator = mFindStyleCreator;
    	if(findStyleCreator == null){
    		findStyleCreator = WQUIProvider.getInstance().getFindStyleCreator();
    	}
    	FindStyle style = null;
    	if(findStyleCreator != null){
    		style = findStyleCreator.createObject(null);
    	}
    	return style == null ? new FindStyleBlank() : style;
    }
    public FunctionConfiguration setItemClass(Class<? extends BaseItem> cls){
    	mItemClass = cls;
    	return this;
    }
    public Class<? extends BaseItem> getItemClass(){
    	return mItemClass;
    }
    
    public FunctionConfiguration setFillTextCreator(FillTextCreator creator){
    	mFillTextCreator = creator;
    	return this;
    }
    /**
     * The add flag is passed straight to the creator; the default creator is built once and kept
     * in the field.
     */
    public CharSequence getFillText(boolean add){
    	if(mFillTextCreator == null){
			mFillTextCreator = new SimpleAddTextCreator(getFunId());
    	}
    	return mFillTextCreator.onCreateFillText(add);
    }
    
    public String getFunId(){
    	return mFunId;
    }
    
    public String getFunIdSub(String sub){
    	return WUtils.getFunIdSub(mFunId, sub);
    }
    
    /**
     * The runner's return value is ignored; it can only act on the provider passed to it. Later
     * setUrlProvider calls do not rerun it.
     */
    public final UrlProvider getUrlProvider(){
    	if(mUrlProviderRunnerCreator != null && mUrlProviderRunnerCreated == false){
    		mUrlProviderRunnerCreated = true;
    		mUrlProviderRunnerCreator.createObject(mUrlProvider);
    	}
    	return mUrlProvider;
    }
    public Class<?> getListPhotoItemLaunchClass(){
    	return mListPhotoItemLaunchClass;
    }
    public PhotoFillItemHandler.ChoosePictureProvider getChoosePictureProvider() {
        return mChoosePictureProvider;
    }
    /**
     * When null, getFindActivityClass replaces it with Find2Activity on first read.
     */
    private Class<?> mFindActivityClass;
    public FunctionConfiguration setFindActivityClass(Class<?> cls){
    	mFindActivityClass = cls;
    	return this;
    }
    
    public void onCreateFilterItems(BaseActivity activity,List<FilterItem> filterItems){}
    /**
     * Creators run in order, and the first that returns true makes the list final at once. That
     * skips onCreateFilterItems and all AddFilterFunPlugin plugins. Otherwise the subclass hook
     * runs, then each plugin registered for this fun id appends its items.
     */
    public final List<FilterItem> createFilterItems(BaseActivity activity){
    	ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
    	if(mFilterItemCreators != null){
    		for(FilterItemCreator creator : mFilterItemCreators){
    			if(creator.onCreateFilterItem(activity, filterItems)){
    				return filterItems;
    			}
    		}
    	}
    	onCreateFilterItems(activity, filterItems);
    	for(AddFilterFunPlugin plugin : FunctionManager.getFunIdPlugins(getFunId(), AddFilterFunPlugin.class)){
    		plugin.onAddFilterItems(activity, filterItems);
    	}
    	return filterItems;
    }
    public Class<?> getStartActivityClass(){
    	return mStartActivityClass;
    }
    /**
     * The default ignores action and loads prefix + "Activity"; any failure is printed and yields
     * null.
     */
    protected Class<?> onBuildListActivityClass(String action){
    	try {
			return Class.forName(getReflectPrefix() + "Activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    public final Class<?> getListActivityClass(String action){
    	return onBuildListActivityClass(action);
    }
    public final Class<?> getListActivityClass(){
    	return getListActivityClass(null);
    }
    
    private ActivityLaunchProvider mFillActivityLaunchProvider;
    private ActivityLaunchProvider mDetailActivityLaunchProvider;
    
    public FunctionConfiguration setFillActivityLaunchProvider(ActivityLaunchProvider provider){
    	mFillActivityLaunchProvider = provider;
    	return this;
    }
    /**
     * The default provider ignores its activity and bundle and loads prefix + "FillActivity", or
     * null on failure.
     */
    public ActivityLaunchProvider getFillActivityLaunchProvider(){
    	if(mFillActivityLaunchProvider == null){
    		mFillActivityLaunchProvider = new ActivityLaunchProvider() {
				
				@Override
				public Class<?> getLaunchActivity(Activity activity, Bundle bundle) {
					try {
						return Class.forName(getReflectPrefix() + "FillActivity");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
    	}
    	return mFillActivityLaunchProvider;
    }
    /**
     * Passes null activity and bundle, so a custom provider must handle both being null.
     */
    public Class<?> getFillActivityClass(){
    	return getFillActivityLaunchProvider().getLaunchActivity(null, null);
    }
    public FunctionConfiguration setDetailActivityLaunchProvider(ActivityLaunchProvider provider){
    	mDetailActivityLaunchProvider = provider;
    	return this;
    }
    /**
     * Same default scheme as the fill provider, with the "DetailActivity" suffix.
     */
    public final ActivityLaunchProvider getDetailActivityLaunchProvider(){
    	if(mDetailActivityLaunchProvider == null){
    		mDetailActivityLaunchProvider = new ActivityLaunchProvider() {
				
				@Override
				public Class<?> getLaunchActivity(Activity activity, Bundle bundle) {
					try {
						return Class.forName(getReflectPrefix() + "DetailActivity");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
		}
		return mDetailActivityLaunchProvider;
    }
    public final Class<?> getDetailActivityClass(){
		return getDetailActivityLaunchProvider().getLaunchActivity(null, null);
    }
    /**
     * Resolved anew on each call; null if prefix + "DetailTabActivity" cannot be loaded.
     */
    public Class<?> getDetailTabActivityClass(){
    	try {
    		return Class.forName(getReflectPrefix() + "DetailTabActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    public Class<?> getFindActivityClass(){
    	if(mFindActivityClass == null){
    		mFindActivityClass = Find2Activity.class;
    	}
    	return mFindActivityClass;
    }
    /**
     * The class named exactly by the prefix must extend BaseItem; a missing class or the cast
     * failure from asSubclass both yield null.
     */
    public Class<? extends BaseItem> getDraftClass(){
    	try {
			return Class.forName(getReflectPrefix()).asSubclass(BaseItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    /**
     * The derived prefix is not cached, so it is recomputed from the start class on every call.
     */
    public String getReflectPrefix(){
    	if(TextUtils.isEmpty(mReflectPrefix)){
    		return getActivityClassPrefix(getStartActivityClass());
    	}
    	return mReflectPrefix;
    }
    
    // Prefix up to the package's last name segment in the class name, else up to "Activity"
    String getActivityClassPrefix(Class<?> cls){
		// With getPackageLastName giving "order", a.b.order.OrderListActivity matches the last
		// "order" inside the class name and yields "a.b.order.Order". For a.b.order.ListActivity
		// the match is the package segment, equal to the package, so the "Activity" rule gives
		// "a.b.order.List". With neither match the result is null.
		String name = cls.getName();
		String pkg = cls.getPackage().getName();
		String pkgLastName = FunUtils.getPackageLastName(pkg);
		// Only the class name is lower-cased, so the match depends on pkgLastName being lower
		// case.
		int lastIndexOfPkg = name.toLowerCase(Locale.getDefault()).lastIndexOf(pkgLastName);
		String ret = null;
		if(lastIndexOfPkg >= 0){
			ret = name.substring(0, lastIndexOfPkg + pkgLastName.length());
			if(ret.equals(pkg) == false){
				return ret;
			}
		}
		int lastIndexOf = name.lastIndexOf("Activity");
		if(lastIndexOf >= 0){
			ret = name.substring(0, lastIndexOf);
		}
		return ret;
	}
    
    /**
     * The start-class fallback is stored, so it is computed only while no name has been set.
     */
    public String getPackageName(){
    	if(TextUtils.isEmpty(mPackageName)){
    		mPackageName = mStartActivityClass.getPackage().getName();
    	}
    	return mPackageName;
    }
    
    public boolean hasDraft(){
    	return mHasDraft;
    }
    public final boolean isSaveDbByFunId(){
    	return mIsSaveDbByFunId;
    }
    /**
     * With the flag on, "draft" for fun id "12" becomes "draft_12"; otherwise the name is returned
     * unchanged.
     */
    public String getSaveDbTable(String table){
    	if(isSaveDbByFunId()){
    		table += "_" + getFunId();
    	}
    	return table;
    }
    /**
     * A new handler each call; the fun id is given to it only when tables are split per fun id.
     */
    public DraftHandler createDraftHandler(){
    	DraftSimpleHandler handler = new DraftSimpleHandler();
    	if(isSaveDbByFunId()){
    		handler.setFunId(getFunId());
    	}
    	return handler;
    }
    
    /**
     * A null bundle is replaced, and any existing "fun_id" entry is overwritten with this
     * function's id.
     */
    public final void launchActivity(Activity activity,Class<?> cls,Bundle bundle){
    	SystemUtils.launchActivity(activity, cls, onInitLaunchBundle(bundle));
    }
    /**
     * Final entry point that adds fun_id first; subclasses change the launch behaviour through
     * onLaunchDetailActivity.
     */
    public final void launchDetailActivity(Activity activity,Bundle bundle){
    	onLaunchDetailActivity(activity, onInitLaunchBundle(bundle));
    }
    /**
     * Unlike getDetailActivityClass, the provider gets the real activity and bundle here; a null
     * class launches nothing.
     */
    protected void onLaunchDetailActivity(Activity activity,Bundle bundle){
    	Class<?> cls = getDetailActivityLaunchProvider().getLaunchActivity(activity, bundle);
    	if(cls != null){
    		SystemUtils.launchActivity(activity, cls, bundle);
    	}
	}
    /**
     * Nothing is launched if the tab activity class cannot be loaded.
     */
    public void launchDetailTabActivity(Activity activity,Bundle bundle){
    	Class<?> tabActivity = getDetailTabActivityClass();
		if(tabActivity != null){
			SystemUtils.launchActivity(activity, tabActivity, onInitLaunchBundle(bundle));
		}
	}
    /**
     * Mutates and returns the caller's bundle when one is given.
     */
    protected Bundle onInitLaunchBundle(Bundle bundle){
    	if(bundle == null){
    		bundle = new Bundle();
    	}
    	bundle.putString("fun_id", mFunId);
    	return bundle;
    }
    
    /**
     * The same listener may be added twice under one id and will then appear twice.
     */
    public void addIdCustomListener(String id,CustomListener listener){
    	if(mIdCustomListener == null){
    		mIdCustomListener = new HashMap<String, ArrayList<CustomListener>>();
    	}
    	ArrayList<CustomListener> ls = mIdCustomListener.get(id);
    	if(ls == null){
    		ls = new ArrayList<CustomListener>();
    		mIdCustomListener.put(id, ls);
    	}
    	ls.add(listener);
    }
    /**
     * Removes one occurrence; emptied lists stay in the map.
     */
    public void removeIdCustomListener(String id,CustomListener listener){
    	if(mIdCustomListener != null){
    		ArrayList<CustomListener> ls = mIdCustomListener.get(id);
    		if(ls != null){
    			ls.remove(listener);
    		}
    	}
    }
    /**
     * Returns the stored list itself when present, otherwise an empty list.
     */
    public Collection<CustomListener> getIdCustomListener(String id){
    	if(mIdCustomListener == null){
    		return Collections.emptyList();
    	}
    	ArrayList<CustomListener> ls = mIdCustomListener.get(id);
    	if(ls != null){
    		return ls;
    	}
    	return Collections.emptyList();
    }
    
    /**
     * Each field is offered to the filter creator, and null results are skipped. Listeners
     * registered under the field's name are told its is_use value even when no filter item was
     * built, but only those that are CustomFieldsUseListener.
     */
    public ArrayList<FilterItem> createFilterItemByCustomFields(BaseActivity activity,CustomFieldsGroup group){
    	ArrayList<FilterItem> arrayList = new ArrayList<FilterItem>();
    	for(CustomFields customFields : group.mCustomFields){
    		FilterItem filterItem = createFilterItemByCustomFields(activity,customFields);
    		if(filterItem != null){
    			arrayList.add(filterItem);
    		}
    		if(mIdCustomListener != null){
    			for(CustomListener customListener : getIdCustomListener(customFields.name)){
        			if(customListener instanceof CustomFieldsUseListener){
        				((CustomFieldsUseListener)customListener).onCustomFieldsUse(customFields.is_use);
        			}
        		}
    		}
    	}
    	return arrayList;
    }
    /**
     * Returns null once the creator has been set to null.
     */
    public FilterItem createFilterItemByCustomFields(BaseActivity activity,CustomFields customFields){
    	return mCustomFieldsFilterItemCreator != null ? mCustomFieldsFilterItemCreator.createFilterItem(activity, customFields) : null;
    }
    public void setCustomFieldsFilterItemCreator(CustomFieldsFilterItemCreator creator){
    	mCustomFieldsFilterItemCreator = creator;
    }
    /**
     * Empty hooks that subclasses override to adjust field building, launch bundles and created
     * field items.
     */
    public void onInitCustomFieldsHandler(FieldsBuildHandler fieldsBuildHandler){}
    public void onInitLaunchFillActivityIntent(Bundle bundle){}
    public void onInitLaunchTempletActivityIntent(Bundle bundle){}
    public void onCreateFillFieldsItem(FillActivity fillActivity){}
    public void onCreateDetailFieldsItem(DetailActivity detailActivity){}
}
