package com.garbenor.waiqing.activity.fun;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.function.FunCommonHttpParamProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.UrlProvider;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.NoResultTextProvider;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.draft.DraftAllUploadListActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdaterCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The list screen of a function: its records, loaded with the function's list path (or
 * onGetLoadEventCode) and the params of its filters and HttpParamActivityPlugins, with its drafts
 * above them. A tap opens the record's detail screen (a draft opens the fill screen), the add
 * button opens the fill screen, and the find screen's choice (refresh) reloads the list.
 */
public abstract class ListItemActivity<T> extends PullToRefreshTabButtonActivity implements FindReceiver,View.OnClickListener{
	
	public interface DraftUsePlugin extends ActivityBasePlugin{
		/**
		 * False keeps the drafts off this list.
		 */
		public boolean onCheckUseDraft();
	}
	
	public interface SetTitlePlugin extends ActivityBasePlugin{
		public void onSetTitle(TextView tvTitle);
	}
	
	public interface SetAdapterWrapPlugin extends ActivityBasePlugin{
		public BaseAdapter onWrapSetAdapter(BaseAdapter adapter);
	}
	
	public interface DraftAdapterWrapPlugin extends ActivityBasePlugin{
		public BaseAdapter onWrapDraftAdapter(BaseAdapter adapter);
	}
	
	public interface DeleteDataPlugin extends ActivityBasePlugin{
		/**
		 * True when the plugin deleted (or asks about) the data itself.
		 */
		public boolean onDeleteData(IDObject data);
	}
	
	public interface GetLoadEventCodeActivityPlugin extends ActivityBasePlugin{
		public String onGetLoadEventCode();
	}
	
	public interface LaunchDraftFillActivityBundlePlugin extends ActivityBasePlugin{
		public void onHandleLaunchDraftFillActivityBundle(Bundle outBundle);
	}
	
	/**
	 * Loads the drafts of the list in place of the function's drafts.
	 */
	public interface LoadDraftActivityPlugin extends ActivityBasePlugin{
		public Collection<? extends BaseItem> onLoadDraft();
	}
	
	protected SetBaseAdapter<T> mSetAdapter;
	protected SetBaseAdapter mDraftAdapter;
	private int mDraftLoads;
	protected Hideable mDraftHideable;
	protected SimpleAdapterEmptyChecker mAdapterEmptyChecker;
	protected LookType mLookType;
	
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	private int mFilterViewType;
	private int mCreatedFilterCount;
	private DraftHandler mDraftHandler;
	private AdapterUpdaterCreator<T, ?> mAdapterUpdaterCreator;
	private NoResultTextProvider mNoResultTextProvider;
	private List<CustomFields> mListCustomFields;
	private String mAddText;
	private final Map<View, Boolean> mEditViews = new WeakHashMap<View, Boolean>();
	private final Map<View, Boolean> mDeleteViews = new WeakHashMap<View, Boolean>();
	
	private final Hideable mAddHideable = new Hideable() {
		private boolean mIsShow = true;
		
		@Override
		public void setIsShow(boolean isShow) {
			mIsShow = isShow;
			if(mAddText != null && getTabButtonAdapter() != null){
				getTabButtonAdapter().showItem(mAddText, isShow);
			}
		}
		
		@Override
		public boolean isShow() {
			return mIsShow;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list's records count for the no-result view, beside the drafts (onCreateAdapter)
		mAdapterEmptyChecker.addCheckAdapter(mSetAdapter);
		if(mDraftAdapter != null){ // whichever onCreateAdapter made the drafts' section (a subclass's too)
			if(mDraftAdapter instanceof SimpleItemAdapter){ // its rows tell drafts by the activity
				((SimpleItemAdapter) mDraftAdapter).setActivity(this);
			}
			DraftManager.getInstance().onPreLoadDrafts(this, mDraftAdapter);
			mDraftAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin)); // drafts come and go apart from the list's loads
		}
		
		TextView tvTitle = getTextViewTitle();
		if(tvTitle != null){
			boolean set = false;
			for(SetTitlePlugin p : getPlugins(SetTitlePlugin.class)){
				p.onSetTitle(tvTitle);
				set = true;
			}
			if(!set && TextUtils.isEmpty(tvTitle.getText())){
				tvTitle.setText(getFunctionName());
			}
		}
		
		String addText = getAddText(); // offline too: what is added there waits in the list for 全部上传 (an offline list without it returns none)
		if(!TextUtils.isEmpty(addText) && getTabButtonAdapter() != null){
			mAddText = addText;
			getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(addText, addText, R.drawable.tab_btn_plus)
					.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchFillActivityClass();
				}
			}));
			mAddHideable.setIsShow(mAddHideable.isShow());
		}
		
		CharSequence noResult = mNoResultTextProvider != null ? 
				mNoResultTextProvider.onBuildNoResultText(this) : onBuildNoResultText();
		if(!TextUtils.isEmpty(noResult)){
			setNoResultText(noResult);
		}
		
		if(isListCustomFields() && getFunctionConfiguration() != null){
			CustomFieldsManager.getInstance().requestCustomFields(getFunctionConfiguration().getFunId(), 
					WUtils.getTemplateId(this), this, new EventManager.OnEventListener() {
						@Override
						public void onEventRunEnd(Event event) {
							CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
							if(group != null){
								mListCustomFields = group.mCustomFields;
								invalidateViews();
							}
						}
					});
		}
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		mAdapterEmptyChecker = getAdapterEmptyChecker();
		ListFilterItemsCreatorImpl creator = new ListFilterItemsCreatorImpl(this);
		creator.createListFilterItems2();
		mFilterViewType = WUtils.getViewType(this);
		// Filters that plugins added before (FilterItem.addListActivityFilter) stay.
		List<FilterItem> items = creator.getAllFilterItems();
		// The opener's filter values (filter id -> value), e.g. from LocusActivity or a filtered group
		@SuppressWarnings("unchecked")
		HashMap<String, DataContext> filterData = (HashMap<String, DataContext>) getIntent().getSerializableExtra("filter_data");
		for(FilterItem fi : items){
			fi.attachListActivity(this);
			if(filterData != null && filterData.containsKey(fi.getId())){
				fi.setCurrentFilterData(filterData.get(fi.getId()));
			}
		}
		mFilterItems.addAll(0, items);
		mCreatedFilterCount = items.size();
		updateLookType();
		super.onInitPullToRefreshPlugin();
	}
	
	/**
	 * Builds the function's filters again with their defaults (e.g. after the template context
	 * changed) and reloads the list.
	 */
	public void resetFilterItems(){
		ListFilterItemsCreatorImpl creator = new ListFilterItemsCreatorImpl(this);
		creator.createListFilterItems2();
		mFilterViewType = WUtils.getViewType(this);
		mFilterItems.subList(0, mCreatedFilterCount).clear();
		mCreatedFilterCount = 0;
		for(FilterItem fi : creator.getAllFilterItems()){
			fi.attachListActivity(this);
			mFilterItems.add(mCreatedFilterCount++, fi);
		}
		updateLookType();
		startRefreshCancelPre();
	}
	
	private void updateLookType(){
		for(FilterItem fi : mFilterItems){
			DataContext dc = fi.getCurrentFilterData();
			LookType lookType = dc == null ? null : dc.getItem(LookType.class);
			if(lookType != null){
				mLookType = lookType;
			}
		}
	}
	
	public FunctionConfiguration getFunctionConfiguration(){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
	}
	
	public String getParentFunId(){
		return WUtils.getParentFunId(this);
	}
	
	protected String getFunctionName(){
		return FunUtils.getFunName(this);
	}
	
	@SuppressWarnings("unchecked")
	public Class<T> getItemClass(){
		FunctionConfiguration fc = getFunctionConfiguration();
		Class<?> c = fc == null ? null : fc.getItemClass();
		// else the item type that the list class names (DailyActivity extends WorkReportActivity<Daily>)
		for (java.lang.reflect.Type t = getClass().getGenericSuperclass(); c == null && t != null; ) {
			if (t instanceof java.lang.reflect.ParameterizedType
					&& ListItemActivity.class.isAssignableFrom((Class<?>) ((java.lang.reflect.ParameterizedType) t).getRawType())) {
				java.lang.reflect.Type a = ((java.lang.reflect.ParameterizedType) t).getActualTypeArguments()[0];
				c = a instanceof Class ? (Class<?>) a : null;
				t = ((Class<?>) ((java.lang.reflect.ParameterizedType) t).getRawType()).getGenericSuperclass();
			} else {
				t = t instanceof Class && ListItemActivity.class.isAssignableFrom((Class<?>) t) ? ((Class<?>) t).getGenericSuperclass() : null;
			}
		}
		return (Class<T>) c;
	}
	
	/**
	 * The text of the add button; empty: none.
	 */
	protected String getAddText(){
		FunctionConfiguration fc = getFunctionConfiguration();
		CharSequence text = fc == null ? null : fc.getFillText(true);
		return text == null ? null : text.toString();
	}
	
	public Hideable getAddHideable(){
		return mAddHideable;
	}
	
	protected CharSequence onBuildNoResultText(){
		return null;
	}
	
	public void setNoResultTextProvider(NoResultTextProvider provider){
		mNoResultTextProvider = provider;
	}
	
	public LookType getLookType(){
		return mLookType;
	}
	
	public boolean isListCustomFields(){
		return false;
	}
	
	/**
	 * The alias the company gives the custom field name, else def.
	 */
	public String getCustomFieldsAlias(T item,String name,String def){
		CustomFields cf = item instanceof BaseItem ? CustomFieldsManager.findCustomFieldsByName(((BaseItem)item).ext_field, name) : null;
		if(cf == null && mListCustomFields != null){
			cf = CustomFieldsManager.findCustomFieldsByName(mListCustomFields, name);
		}
		String alias = cf == null ? null : cf.getAlias();
		return TextUtils.isEmpty(alias) ? def : alias;
	}
	
	public void setAdapterUpdaterCreator(AdapterUpdaterCreator<T, ?> creator){
		mAdapterUpdaterCreator = creator;
	}
	
	@SuppressWarnings("unchecked")
	public <A> AdapterUpdaterCreator<T, A> getAdapterUpdaterCreator(){
		return (AdapterUpdaterCreator<T, A>)mAdapterUpdaterCreator;
	}
	
	public void setDraftHandler(DraftHandler handler){
		mDraftHandler = handler;
	}
	
	@SuppressWarnings("rawtypes")
	public SetBaseAdapter getSetAdapter(){
		return mSetAdapter;
	}
	
	public SetBaseAdapter getDraftAdapter(){
		return mDraftAdapter;
	}
	
	/**
	 * A tab button that uploads every draft of the list.
	 */
	@SuppressWarnings("unchecked")
	public void addDraftUploadBtn(){
		if(mDraftAdapter != null){
			DraftHandler handler = mDraftHandler != null ? mDraftHandler : getFunctionConfiguration().createDraftHandler();
			DraftAllUploadListActivityPlugin plugin = new DraftAllUploadListActivityPlugin(handler, mDraftAdapter);
			registerPlugin(plugin);
			// onCreateAdapter ran the pre-load plugins before a subclass's onCreate could add this one;
			// it needs the function's add URL to upload to.
			if(getFunctionConfiguration().getUrlProvider() != null){
				plugin.onPreLoadDrafts(this);
			}
		}
	}
	
	// ---- adapters
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected SetBaseAdapter<T> onCreateSetAdapter(){
		SimpleItemAdapter adapter = new SimpleItemAdapter();
		adapter.setActivity(this);
		return adapter;
	}
	
	protected SetBaseAdapter onCreateDraftAdapter(){
		return onCreateSetAdapter();
	}
	
	private boolean useDraft(){
		FunctionConfiguration fc = getFunctionConfiguration();
		if(fc == null || !fc.hasDraft() || WUtils.isOfflineMode(this)){
			return false;
		}
		for(DraftUsePlugin p : getPlugins(DraftUsePlugin.class)){
			if(!p.onCheckUseDraft()){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		if(useDraft()){
			mDraftAdapter = onCreateDraftAdapter();
			if(mDraftAdapter != null){
				BaseAdapter adapter = mDraftAdapter;
				for(DraftAdapterWrapPlugin plugin : getPlugins(DraftAdapterWrapPlugin.class)){
					adapter = plugin.onWrapDraftAdapter(adapter);
				}
				HideableAdapterWrapper hideableAdapter = new HideableAdapterWrapper(adapter);
				mAdapterEmptyChecker.addCheckAdapter(hideableAdapter);
				mDraftHideable = hideableAdapter;
				sectionAdapter.addSection(hideableAdapter);
			}
		}
		BaseAdapter adapter = mSetAdapter = onCreateSetAdapter();
		if(mSetAdapter instanceof SimpleItemAdapter){
			((SimpleItemAdapter) mSetAdapter).setActivity(this);
		}
		for(SetAdapterWrapPlugin plugin : getPlugins(SetAdapterWrapPlugin.class)){
			adapter = plugin.onWrapSetAdapter(adapter);
		}
		sectionAdapter.addSection(adapter);
		return sectionAdapter;
	}
	
	// ---- loading
	
	/**
	 * The list path of the function, unless a subclass or GetLoadEventCodeActivityPlugin names one.
	 */
	public String onGetLoadEventCode(){
		FunctionConfiguration fc = getFunctionConfiguration();
		UrlProvider up = fc == null ? null : fc.getUrlProvider();
		return up == null ? null : up.getList();
	}
	
	public String getLoadEventCode(){
		for(GetLoadEventCodeActivityPlugin p : getPlugins(GetLoadEventCodeActivityPlugin.class)){
			String code = p.onGetLoadEventCode();
			if(!TextUtils.isEmpty(code)){
				return code;
			}
		}
		return onGetLoadEventCode();
	}
	
	/**
	 * The load params: the filters' values, the HttpParamActivityPlugins' and the function's
	 * common ones.
	 */
	public void onBuildHttpValues(HashMap<String, String> values){
		for(FilterItem fi : getAllFilterItems()){
			fi.onAddHttpParam(values);
		}
		for(HttpParamActivityPlugin p : getPlugins(HttpParamActivityPlugin.class)){
			p.onAddHttpParam(values);
		}
		FunctionConfiguration fc = getFunctionConfiguration();
		if(fc != null){
			for(FunCommonHttpParamProvider p : fc.getFunCommonHttpParamProviders()){
				p.onAddHttpParams(this, values);
			}
			// e.g. the terminal order list (103) asks for its own fun_id's records
			if(fc.getCommonHttpParamProvider() != null){
				fc.getCommonHttpParamProvider().onAddHttpParam(values);
			}
		}
	}
	
	public HashMap<String, String> buildHttpValues(){
		HashMap<String, String> values = new HashMap<String, String>();
		onBuildHttpValues(values);
		return values;
	}
	
	private boolean isLoadEvent(Event event){
		String code = getLoadEventCode();
		return code != null && event.isEventCode(code);
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		String code = getLoadEventCode();
		if(!TextUtils.isEmpty(code)){
			pushEventRefresh(code, buildHttpValues());
		}
		if(mDraftAdapter != null){
			final SetBaseAdapter draftAdapter = mDraftAdapter;
			final int load = ++mDraftLoads;
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					final Collection<? extends BaseItem> drafts = onLoadDraft();
					XApplication.runOnUIThread(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if(load == mDraftLoads){ // a later load (after an upload took a draft) holds what is kept now
								draftAdapter.replaceAll(drafts);
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	public void onPullUpToRefresh() {
		super.onPullUpToRefresh();
		String code = getLoadEventCode();
		if(!TextUtils.isEmpty(code)){
			pushEventLoad(code, buildHttpValues());
		}
	}
	
	protected Collection<? extends BaseItem> onLoadDraft(){
		for(LoadDraftActivityPlugin p : getPlugins(LoadDraftActivityPlugin.class)){
			return p.onLoadDraft();
		}
		return DraftManager.getInstance().loadDrafts(this, mDraftHandler);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess() && isLoadEvent(event) && mSetAdapter != null){
			List<T> list = event.findReturnParam(List.class);
			mSetAdapter.replaceAll(list == null ? new ArrayList<T>() : list);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess() && isLoadEvent(event) && mSetAdapter != null){
			List<T> list = event.findReturnParam(List.class);
			if(list != null){
				mSetAdapter.addAll(list);
			}
		}
	}
	
	@Override
	public void onPullUpLoadEventEnd(Event event) {
		super.onPullUpLoadEventEnd(event);
		onBottomLoadEventEnd(event);
	}
	
	// ---- FindReceiver

	@Override
	public List<FilterItem> getAllFilterItems() {
		// The items were made before the user's rights came (view_type, SimpleListActivityPlugin):
		// the look range is made again to offer what they allow, keeping a choice made (not the old default).
		if(mFilterViewType != WUtils.getViewType(this)){
			mFilterViewType = WUtils.getViewType(this);
			ListFilterItemsCreatorImpl creator = new ListFilterItemsCreatorImpl(this);
			creator.createListFilterItems2();
			for(FilterItem fi : creator.getAllFilterItems()){
				for(int i = 0; fi instanceof LookRangeFilterItem && i < mFilterItems.size(); i++){
					if(fi.getId().equals(mFilterItems.get(i).getId())){
						fi.attachListActivity(this);
						if(mFilterItems.get(i).isChanged()){
							fi.setCurrentFilterData(mFilterItems.get(i).getCurrentFilterData());
						}
						mFilterItems.set(i, fi);
					}
				}
			}
			updateLookType();
		}
		return mFilterItems;
	}

	@Override
	public void refresh(HashMap<String, DataContext> result) {
		for(FilterItem fi : mFilterItems){
			if(result.containsKey(fi.getId())){
				fi.setCurrentFilterData(result.get(fi.getId()));
			}
		}
		updateLookType();
		startRefreshCancelPre();
	}
	
	// ---- opening records
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		if(obj instanceof BaseItem){
			BaseItem item = (BaseItem)obj;
			if(item.isDraft()){
				launchDraftFillActivity(item);
			}else if(WUtils.isOfflineMode(this)){
				onLaunchOfflineModifyActivity((T)item);
			}else{
				launchDetailActivity((T)item);
			}
		}
	}
	
	protected void launchDetailActivity(T item){
		Bundle bundle = new Bundle();
		if(item instanceof IDObject){
			bundle.putString("id", ((IDObject)item).getId());
		}
		Class<?> cls = getDetailActivityClass(bundle);
		if(cls != null){
			FunUtils.launchActivity(this, WUtils.getFunId(this), cls, bundle);
		}
	}
	
	protected Class<?> getDetailActivityClass(Bundle bundle){
		FunctionConfiguration fc = getFunctionConfiguration();
		return fc == null ? null : fc.getDetailActivityLaunchProvider().getLaunchActivity(this, bundle);
	}
	
	protected Class<?> getFillActivityClass(Bundle bundle){
		FunctionConfiguration fc = getFunctionConfiguration();
		return fc == null ? null : fc.getFillActivityLaunchProvider().getLaunchActivity(this, bundle);
	}
	
	protected void onInitLaunchFillActivityBundle(Bundle bundle){
		String templateId = WUtils.getTemplateId(this);
		if(!TextUtils.isEmpty(templateId)){
			bundle.putString("templateId", templateId);
		}
		FunctionConfiguration fc = getFunctionConfiguration();
		if(fc != null){
			fc.onInitLaunchFillActivityIntent(bundle);
		}
	}
	
	/**
	 * Puts in the bundle what the fill screen of this list gets (template, function extras).
	 */
	public void initLaunchFillActivityBundle(Bundle bundle){
		onInitLaunchFillActivityBundle(bundle);
	}
	
	/**
	 * The add button: the fill screen for a new record.
	 */
	public void launchFillActivityClass(){
		Bundle bundle = new Bundle();
		onInitLaunchFillActivityBundle(bundle);
		launchFillActivityClass(bundle);
	}
	
	public void launchFillActivityClass(Bundle bundle){
		Class<?> cls = getFillActivityClass(bundle);
		if(cls != null){
			FunUtils.launchActivity(this, WUtils.getFunId(this), cls, bundle);
		}
	}
	
	protected void launchDraftFillActivity(BaseItem item){
		Bundle bundle = new Bundle();
		onInitLaunchFillActivityBundle(bundle);
		bundle.putSerializable("draft", item);
		for(LaunchDraftFillActivityBundlePlugin p : getPlugins(LaunchDraftFillActivityBundlePlugin.class)){
			p.onHandleLaunchDraftFillActivityBundle(bundle);
		}
		launchFillActivityClass(bundle);
	}
	
	/**
	 * Offline a record is modified on the fill screen.
	 */
	protected void onLaunchOfflineModifyActivity(T item){
		Bundle bundle = new Bundle();
		onInitLaunchFillActivityBundle(bundle);
		if(item instanceof Serializable){
			bundle.putSerializable("data", (Serializable)item);
		}
		bundle.putBoolean("offline", true);
		launchFillActivityClass(bundle);
	}
	
	/**
	 * A tap on the view modifies the record in its tag.
	 */
	public void setEditClickListener(View view){
		mEditViews.put(view, Boolean.TRUE);
		view.setOnClickListener(this);
	}
	
	/**
	 * A tap on the view deletes the record in its tag: a DeleteDataPlugin may take it, else,
	 * once confirmed, the function's delete path is asked.
	 */
	public void setDeleteClickListener(View view){
		mDeleteViews.put(view, Boolean.TRUE);
		view.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(mDeleteViews.containsKey(v)){
			if(tag instanceof IDObject){
				requestDelete((IDObject)tag);
			}
		}else if(mEditViews.containsKey(v)){
			if(tag instanceof Serializable){
				Bundle bundle = new Bundle();
				onInitLaunchFillActivityBundle(bundle);
				bundle.putSerializable("data", (Serializable)tag);
				if(tag instanceof IDObject){
					bundle.putString("id", ((IDObject)tag).getId());
				}
				launchFillActivityClass(bundle);
			}
		}
	}
	
	private void requestDelete(final IDObject data){
		for(DeleteDataPlugin p : getPlugins(DeleteDataPlugin.class)){
			if(p.onDeleteData(data)){
				return;
			}
		}
		FunctionConfiguration fc = getFunctionConfiguration();
		final String code = fc == null || fc.getUrlProvider() == null ? null : fc.getUrlProvider().getDelete();
		if(TextUtils.isEmpty(code)){
			return;
		}
		showYesNoDialog(R.string.sure, R.string.cancel, R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					HashMap<String, String> values = new HashMap<String, String>();
					values.put("id", data.getId());
					pushEvent(code, values);
				}
			}
		});
	}
}
