/*
 * Manages a variable-length list of repeatable groups of sub-fields, on both the fill screen and
 * the detail screen. onBuildFillItem gets the group adapter from a GroupUIProvider and wires
 * optional empty-state adapters that react to item-count changes. It then registers a
 * FillActivityPlugin, which handles adding groups (through InfoItemGroupBuildListener and
 * InfoItemGroupBuilder), deleting them, empty checks, loading found data, and nesting each group's
 * values into a "data" JSON array. onBuildDetailItems instead registers a DetailActivityPlugin
 * that rebuilds the groups on each UI update. The setters must be called before building, and
 * requestDelete and clear do nothing until the fill plugin exists.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoItemGroupFieldsItem extends FieldsItem{
	
	/**
	 * Caller-supplied callbacks: onAddInfoItemGroup fills a builder, and its groups reach the
	 * adapter only when build() is called on it; onInitModifyInfoItemGroup turns one stored
	 * sub-record into a group.
	 */
	public interface InfoItemGroupBuildListener{
		public void onAddInfoItemGroup(InfoItemGroupBuilder builder);
		public  InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol subData);
	}
	
	/**
	 * Record type read from a DataContext through getItems, one per group to restore.
	 */
	public interface SubDataProtocol{
		public List<CustomFields> getCustomFields();
	}
	
	/**
	 * When true, attaching the fill plugin adds a tab button whose click starts an add.
	 */
	boolean mAddBtn = true;
	/**
	 * Chooses whether group sub-fields come from the activity's sub custom fields (true) or its
	 * top-level custom fields.
	 */
	boolean mIsSubCustomFields = true;
	GroupUIProvider mOperationProvider;
	/**
	 * When non-null, replaces the activity's item UI type while sub-fields are loaded; the
	 * previous type is restored in a finally block.
	 */
	ItemUIType mSubFieldsItemUIType;
	boolean mDefaultAdd;
	/**
	 * Removing groups until the count is at or below this value turns edit mode off; for example,
	 * with 1 and two groups, deleting one leaves 1, so edit mode ends.
	 */
	int mMinGroupItemCount = 1;
	/**
	 * Visible only while the group adapter is shown and holds at least one group.
	 */
	HideableAdapter mEmptyHideAdapter;
	String mAddGroupBtnText;
	/**
	 * Visible only while the group adapter is shown and holds no groups.
	 */
	BaseAdapter mEmptyAddAdapter;
	boolean mBuildDefaultEmptyAddAdapter;
	String mDeleteDialogMsg;
	String mDeleteBtnText;
	String mGroupName;
	
	InfoItemGroupBuildListener mBuildListener;
	InfoItemGroupAdapter mAdapter;
	/**
	 * Assigned only on the fill path; stays null on the detail path, where requestDelete and clear
	 * then do nothing.
	 */
	FillActivityPlugin mFillActivityPlugin;
	
	public InfoItemGroupFieldsItem(String id) {
		super(id);
	}
	
	public InfoItemGroupFieldsItem setAddGroupBtnText(String text){
		mAddGroupBtnText = text;
		return this;
	}
	
	public InfoItemGroupFieldsItem setDeleteBtnText(String deleteBtnText){
		mDeleteBtnText = deleteBtnText;
		return this;
	}
	
	public InfoItemGroupFieldsItem setGroupName(String groupName){
		mGroupName = groupName;
		return this;
	}
	
	public InfoItemGroupFieldsItem setDeleteDialogMsg(String msg){
		mDeleteDialogMsg = msg;
		return this;
	}
	
	public InfoItemGroupFieldsItem setInfoItemGroupBuildListener(InfoItemGroupBuildListener listener){
		mBuildListener = listener;
		return this;
	}
	
	public InfoItemGroupFieldsItem setAddBtn(boolean add){
		mAddBtn = add;
		return this;
	}
	
	public InfoItemGroupFieldsItem setIsSubCustomFields(boolean use){
		mIsSubCustomFields = use;
		return this;
	}
	
	public InfoItemGroupFieldsItem setGroupUIProvider(GroupUIProvider provider){
		mOperationProvider = provider;
		return this;
	}
	
	public InfoItemGroupFieldsItem setSubFieldsItemUIType(ItemUIType itemUIType){
		mSubFieldsItemUIType = itemUIType;
		return this;
	}
	
	public InfoItemGroupFieldsItem setDefaultAdd(boolean defaultAdd){
		mDefaultAdd = defaultAdd;
		return this;
	}
	
	public InfoItemGroupFieldsItem setMinGroupItemCount(int min){
		mMinGroupItemCount = min;
		return this;
	}
	
	public InfoItemGroupFieldsItem setBuildDefaultEmptyAddAdapter(boolean buildDefaultEmptyAddAdapter){
		mBuildDefaultEmptyAddAdapter = buildDefaultEmptyAddAdapter;
		return this;
	}
	
	public InfoItemGroupFieldsItem setEmptyAddAdapter(BaseAdapter adapter){
		mEmptyAddAdapter = adapter;
		return this;
	}
	
	public InfoItemGroupFieldsItem setEmptyHideAdapter(HideableAdapter adapter) {
		mEmptyHideAdapter = adapter;
		return this;
	}
	
	@Override
	public void onBuildFillItem(final FillActivity activity,final InfoItemAdapter adapter) {
		// Defaults to the version 2 provider for FillVersion2 screens and to version 1 otherwise.
		if(mOperationProvider == null){
			mOperationProvider = activity.getItemUIType() == ItemUIType.FillVersion2 
						? new FillOperationProviderVersion2(this)
						: new FillOperationProviderVersion1(this);
		}
		mAdapter = mOperationProvider.createGroupAdapter(activity);
		mAdapter.setFieldsItem(this);
		addHideable(mAdapter);
		
		if(mEmptyAddAdapter == null && mBuildDefaultEmptyAddAdapter){
			if(activity.getItemUIType() == ItemUIType.FillVersion2){ 
				mEmptyAddAdapter = buildVersion2EmptyAddAdapter(activity);
			}else{
				mEmptyAddAdapter = new EmptyAddAdapter(activity);
			}
		}
		// The wrapper is added to the section before the group adapter, which is added at the end
		// of this method.
		if(mEmptyAddAdapter != null){
			final HideableAdapterWrapper wrapper = new HideableAdapterWrapper(mEmptyAddAdapter);
			activity.addAdapterToSection(wrapper);
			
			// Keeps the empty-add row in step with the group count: it is shown only when the
			// group adapter is shown and empty.
			mAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
				
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> a) {
					if(mAdapter.isShow()){
						wrapper.setIsShow(a.getCount() <= 0);
					}else{
						wrapper.setIsShow(false);
					}
				}
			});
		}
		
		if(mEmptyHideAdapter != null) {
			// Starts hidden; the observer shows it once groups exist.
			mEmptyHideAdapter.setIsShow(false);
			mAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
				
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> a) {
					if(mAdapter.isShow()) {
						mEmptyHideAdapter.setIsShow(a.getCount() > 0);
					}else {
						mEmptyHideAdapter.setIsShow(false);
					}
				}
			});
		}
		
		// Requires a non-null build listener whenever mDefaultAdd is set. The no-argument builder
		// takes the default path, which adds groups without loading their custom fields; the
		// plugin's onInitValue loads fields for every group already in the adapter.
		if(mDefaultAdd && activity.isEmptyAdd()){
			mBuildListener.onAddInfoItemGroup(new InfoItemGroupBuilder());
		}
		
		activity.addAdapterToSection(mAdapter);
		// The plugin constructor reads mAdapter, so it must be created after mAdapter is assigned
		// above.
		activity.registerPlugin(mFillActivityPlugin = new FillActivityPlugin());
	}
	
	public void requestAdd(final BaseActivity act){
		requestAdd(act, mBuildListener);
	}
	
	/**
	 * Uses the first FillActivityPlugin registered on act; if there is none, the listener is never
	 * called. The plugin-backed builder makes build() load custom fields for the new groups.
	 */
	public void requestAdd(final BaseActivity act,InfoItemGroupBuildListener listener){
		Iterator<FillActivityPlugin> it = act.getPlugins(FillActivityPlugin.class).iterator();
		if (it.hasNext()) {
			FillActivityPlugin plugin =  it.next();
			listener.onAddInfoItemGroup(new InfoItemGroupBuilder(plugin));
		}
	}
	
	/**
	 * A group that is not found is passed on as null, and requestDelete ignores null, so unknown
	 * ids show no dialog.
	 */
	public void requestDelete(String id){
		if(mFillActivityPlugin != null){
			mFillActivityPlugin.requestDelete(mAdapter.getItemById(id));
		}
	}
	
	public void clear(){
		if(mFillActivityPlugin != null){
			mFillActivityPlugin.clear();
		}
	}
	
	public List<InfoItemGroup> getInfoItemGroups(){
		if(mAdapter == null){
			// Before any build method has run there is no adapter, so callers get an immutable
			// empty list.
			return Collections.emptyList();
		}
		return mAdapter.getAllItem();
	}
	
	public InfoItemGroupAdapter getAdapter(){
		return mAdapter;
	}
	
	@Override
	protected void onBuildDetailItems(final DetailActivity activity,
			List<InfoItem> out_list) {
		// The values creator moves to the detail plugin and is cleared on this item.
		activity.registerPlugin(new DetailActivityPlugin(getValuesDataContextCreator()));
		setValuesDataContextCreator(null);
		if(mOperationProvider == null){
			mOperationProvider = activity.getItemUIType() == ItemUIType.DetailVersion2 
					? new FillOperationProviderVersion2(this)
					: new FillOperationProviderVersion1(this);
		}
		// A null listener gives the detail adapter no item-click handling; long clicks go to the
		// activity.
		mAdapter = mOperationProvider.createGroupAdapter(null);
		mAdapter.setOnItemLongClickListener(activity);
		mAdapter.setFieldsItem(this);
		activity.addAdapterToSection(mAdapter);
	}
	
	/**
	 * Builds a two-row adapter: a non-collapsible divider titled with the group name plus "(0)",
	 * for example "Contacts(0)", and a centred clickable row that calls requestAdd.
	 */
	private BaseAdapter buildVersion2EmptyAddAdapter(final FillActivity activity){
		InfoItemAdapter adapter = activity.createInfoItemAdapter();
		new DividerFieldsItem(getId() + "_divider")
			.setFillCanCollapse(false)
			.setName(mGroupName + "(0)")
			.buildFillItem(activity, adapter);
		adapter.addItem(InfoItem.build(getId() + "_emptyadd")
				.viewProvider(new InfoItemAdapter.FillItemViewProvider() {
					
					@Override
					public View getView(int position, InfoItem item, View convertView, ViewGroup parent,
							InfoItemAdapter infoItemAdapter) {
						// The view is configured only when first created; a recycled convertView
						// is returned unchanged.
						if(convertView == null){
							TextView tv = new TextView(parent.getContext());
							convertView = tv;
							SystemUtils.setTextColorResId(tv, R.color.must_fit_light);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							tv.setGravity(Gravity.CENTER);
							tv.setMinimumHeight(WUtils.dipToPixel(120));
							tv.setBackgroundResource(R.drawable.selector_list_item_bg);
							// "#" is a placeholder replaced by the add icon
							SpannableStringBuilder ssb = new SpannableStringBuilder("#");
							ssb.setSpan(new ImageSpan(parent.getContext(), R.drawable.tab2_btn_add_r), 
									0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(mAddGroupBtnText);
							tv.setText(ssb);
							convertView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									requestAdd(activity);
								}
							});
						}
						return convertView;
					}
				}));
		return adapter;
	}
	
	/**
	 * Detail-screen counterpart: each onUpdateUI clears and rebuilds every group from the item's
	 * properties.
	 */
	private class DetailActivityPlugin extends ActivityPlugin<DetailActivity> 
									implements DetailActivity.UpdateUIActivityPlugin<BaseItem>{

		private ValuesDataContextCreator mCreator;
		
		public DetailActivityPlugin(ValuesDataContextCreator creator) {
			mCreator = creator;
		}

		@Override
		public void onUpdateUI(BaseItem item) {
			// Any exception here is printed and swallowed, so the adapter may be left holding only
			// the groups added before the failure.
			DataContext dataContext = mCreator.createDataContext(item.mPropertys);
			try{
				mAdapter.clear();
				List<SubDataProtocol> listSub = dataContext.getItems(SubDataProtocol.class);
				boolean replaceUI = mSubFieldsItemUIType != null;
				ItemUIType oldUIType = null;
				if(replaceUI){
					oldUIType = mActivity.interceptItemUIType(mSubFieldsItemUIType);
				}
				try{
					for(SubDataProtocol sub : listSub){
						InfoItemGroup infoItemGroup = mBuildListener.onInitModifyInfoItemGroup(sub);
						
						// On detail screens each group's sub-fields come from the sub-record's own
						// custom fields, not from the activity's lists.
						mActivity.getCustomFieldsHandler().loadCustomFields(sub.getCustomFields(), 
								new InfoItemGroupFieldsBuilderWrapper(mActivity, infoItemGroup));
						
						mAdapter.addItemWithoutAnim(infoItemGroup);
					}
				}finally{
					if(replaceUI){
						mActivity.recoveryItemUIType(oldUIType);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Fill-screen hooks: add and delete, back handling, empty and cancel checks, initial values,
	 * restoring found data, and building HTTP values per group.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.FillFindResultToHttpValueProviderIntercepterPlugin,
																					HttpParamActivityPlugin,
																					DataContextEmptyChecker,
																					FillActivity.InfoItemLaunchProvider,
																					FillActivity.CheckShowCancelFillDialogPlugin,
																					FillActivity.SetDataContextIdPlugin,
																					FillActivity.InitValuePlugin{
		/**
		 * One interceptor per group id, created on first use and reused for later keys of the same
		 * group.
		 */
		protected HashMap<String, GroupBuildHttpValuesIntercepter> mMapGroupIdToHttpValuesIntercepter = new HashMap<String, GroupBuildHttpValuesIntercepter>();
		
		/**
		 * Key under which each object in the "data" array records its group id.
		 */
		protected String mIdKey = "group_id";
		
		public FillActivityPlugin() {
			// The delete button's view tag must hold the InfoItemGroup to delete.
			mAdapter.setDeleteListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final InfoItemGroup infoItemGroup = (InfoItemGroup) v.getTag();
					requestDelete(infoItemGroup);
				}
			});
		}
		
		@Override
		public void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			
			mOperationProvider.onAttachActivity(activity);
			
			// Registers this plugin as the empty checker for this field, with the field's canEmpty
			// setting.
			activity.addInfoItemEmptyChecker(getId(),getFillInfoBuilder().getCanEmpty(), this);
			activity.setInfoItemLaunchProvider(getId(), this);
			
			if(mAddBtn){
				TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
				if(adapter != null){
					adapter.addItem(new TabButtonAdapter.TabButtonInfo(
							mAddGroupBtnText,
							R.drawable.tab_btn_plus).setClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mBuildListener.onAddInfoItemGroup(new InfoItemGroupBuilder(FillActivityPlugin.this));
								}
							}));
					adapter.setAddId(null);
				}
			}
		}
		
		public void clear(){
			// Each group's sub-fields are removed by id prefix before the adapter is cleared,
			// because afterwards the group list is gone.
			for(InfoItemGroup group : mAdapter.getAllItem()){
				mActivity.removeFieldsItemAllStartWith(group.getId());
			}
			mAdapter.clear();
			mAdapter.setIsEdit(false);
			mActivity.checkInfoItemEmpty();
		}
		
		public void requestDelete(final InfoItemGroup infoItemGroup) {
			if(infoItemGroup != null) {
				mActivity.showYesNoDialog(R.string.yes, R.string.no, 
						mDeleteDialogMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button deletes; any other choice leaves the group in
						// place.
						if(which == DialogInterface.BUTTON_POSITIVE) {
							removeInfoItemGroup(infoItemGroup);
						}
					}
				});
			}
		}
		
		@Override
		public void onInitValue() {
			// Loads fields for groups that are already in the adapter, such as those added on the
			// default-add path.
			for(InfoItemGroup group : mAdapter.getAllItem()){
				loadCustomFields(getCustomFields(), group);
			}
		}
		
		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchingInfo,
				InfoItem infoItem,View clickedView, FillActivity act) {
			// Launching this field simulates a click on the tab button labelled mAddGroupBtnText,
			// which onAttachActivity adds only when mAddBtn is set and a tab adapter exists.
			mActivity.getTabButtonAdapter().performItemClick(mAddGroupBtnText);
		}

		public List<CustomFields> getCustomFields(){
			return mIsSubCustomFields ? mActivity.getSubCustomFields() : mActivity.getCustomFields();
		}
		
		public FillActivity getActivity(){
			return mActivity;
		}
		
		@Override
		public boolean onBackPressed() {
			// While in edit mode, back leaves edit mode and consumes the press instead of closing
			// the screen.
			if(mAdapter.isEdit()){
				mAdapter.setIsEdit(false);
				return true;
			}
			return super.onBackPressed();
		}
		
		@Override
		public void onHandleFindResult(String key, DataContext dataContext) {
			// Restores groups only when the activity takes its data from an item. A duplicate
			// group id throws, and the exception is caught: with two records with id "g1", the
			// first is added and processing stops at the second.
			if(mActivity.isSetDataContextFromItem()){
				try{
					List<SubDataProtocol> listSub = dataContext.getItems(SubDataProtocol.class);
					HashMap<String, String> map = new HashMap<String, String>();
					for(SubDataProtocol sub : listSub){
						InfoItemGroup infoItemGroup = mBuildListener.onInitModifyInfoItemGroup(sub);
						String id = infoItemGroup.getId();
						if(map.put(id, id) != null){
							throw new IllegalArgumentException("subId:" + id + " is exists");
						}
						
						loadCustomFields(getCustomFields(), infoItemGroup);
						
						mAdapter.addItemWithoutAnim(infoItemGroup);
						// Values come from the record's own custom fields when it has any;
						// otherwise, if it is a BaseItem, its property map is fed to each existing
						// sub-field whose id comes from buildSubId.
						if(sub.getCustomFields().size() > 0){
							for(CustomFields cf : sub.getCustomFields()){
								setCustomFieldsValue(infoItemGroup, cf);
							}
						}else{
							if(sub instanceof BaseItem){
								BaseItem base = (BaseItem) sub;
								for(CustomFields cf : getCustomFields()){
									String subId = infoItemGroup.buildSubId(cf.name);
									FieldsItem fi = mActivity.getFieldsItem(subId);
									if(fi != null){
										fi.updateFieldsItemValue((FieldsBaseActivity) mActivity, base.mPropertys);
									}
								}
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		public void loadCustomFields(List<CustomFields> list,InfoItemGroup infoItemGroup){
			boolean replaceUI = mSubFieldsItemUIType != null;
			ItemUIType oldUIType = null;
			if(replaceUI){
				oldUIType = mActivity.interceptItemUIType(mSubFieldsItemUIType);
			}
			try{
				mActivity.getCustomFieldsHandler().loadCustomFields(list, 
						new InfoItemGroupFieldsBuilderWrapper(mActivity, infoItemGroup));
			}finally{
				if(replaceUI){
					mActivity.recoveryItemUIType(oldUIType);
				}
			}
		}
		
		public void setCustomFieldsValue(InfoItemGroup infoItemGroup,CustomFields cf){
			// Only custom fields marked for custom use are copied into the group's sub-field.
			if(cf.isCustomUse()){
				mActivity.setCustomFieldsValue(cf, infoItemGroup.buildSubId(cf.name));
			}
		}
		
		@Override
		public void onAddHttpParam(HashMap<String, String> map) {
		}
		@Override
		public boolean onCheckEmpty(DataContext dataContext) {
			// Edit mode counts as empty; otherwise the field is empty exactly when no groups
			// exist.
			if(mAdapter.isEdit()){
				return true;
			}
			
			return mAdapter.getCount() > 0 ? false : true;
		}
		
		public void removeInfoItemGroup(InfoItemGroup infoItemGroup){
			// The count check runs after removal, so edit mode ends once the remaining groups
			// reach the minimum.
			mAdapter.removeItem(infoItemGroup);
			if(mAdapter.getCount() <= mMinGroupItemCount){
				mAdapter.setIsEdit(false);
			}
			mActivity.removeFieldsItemAllStartWith(infoItemGroup.getId());
			mActivity.checkInfoItemEmpty();
		}
		
		public void removeInfoItemGroups(Collection<InfoItemGroup> list){
			mAdapter.removeAllItem(list);
			for(InfoItemGroup group : list){
				mActivity.removeFieldsItemAllStartWith(group.getId());
			}
			if(mAdapter.getCount() <= mMinGroupItemCount){
				mAdapter.setIsEdit(false);
			}
			mActivity.checkInfoItemEmpty();
		}
		
		@Override
		public boolean onCheckShowCancelFillDialog() {
			// The cancel-fill dialog is offered only when at least one group exists.
			return mAdapter.getCount() > 0;
		}

		@Override
		public boolean onInterceptBuildHttpValue(String key,FillActivity.FillDataContextHttpValueProvider provider ,DataContext dataContext, Propertys pro) {
			// sub-field keys start with the group id followed by "-"
			final int index = key.indexOf("-");
			if(index > 0){
				String groupId = key.substring(0, index);
				
				// On the first intercepted key, "data" is seeded with one {group_id: id} object
				// per group, in adapter order.
				if(pro.getJSONArray("data") == null){
					try{
						JSONArray jsonArray = new JSONArray();
						for(InfoItemGroup group : mAdapter.getAllItem()){
							JSONObject jo = new JSONObject();
							jo.put(mIdKey, group.getId());
							jsonArray.put(jo);
						}
						pro.put("data", jsonArray);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Only keys whose prefix matches a current group are consumed; an unknown prefix
				// falls through and returns false.
				for(InfoItemGroup group : mAdapter.getAllItem()){
					if(group.getId().equals(groupId)){
						GroupBuildHttpValuesIntercepter intercepter = mMapGroupIdToHttpValuesIntercepter.get(groupId);
						if(intercepter == null){
							intercepter = new GroupBuildHttpValuesIntercepter("data", groupId);
							mMapGroupIdToHttpValuesIntercepter.put(groupId, intercepter);
						}
						
						intercepter.onInterceptBuildHttpValues(key, provider,dataContext, pro);
						
						return true;
					}
				}
			}
			return false;
		}
		
		private class GroupBuildHttpValuesIntercepter{
			
			String mJsonArrayKey;
			String mGroupId;
			
			public GroupBuildHttpValuesIntercepter(String jsonArrayKey,String groupId) {
				mJsonArrayKey = jsonArrayKey;
				mGroupId = groupId;
			}
			
			/**
			 * Finds the array object whose group_id matches, appending a new one if none does. The
			 * provider then builds the value into a Propertys wrapping that object, and the array
			 * is stored back under its key.
			 */
			public boolean onInterceptBuildHttpValues(String key,FillActivity.FillDataContextHttpValueProvider provider ,DataContext dataContext, Propertys pro){
				JSONArray jsonArray = pro.getJSONArray(mJsonArrayKey);
				if(jsonArray == null){
					jsonArray = new JSONArray();
				}
				JSONObject data = null;
				final int count = jsonArray.length();
				for(int i = 0 ; i < count ; i++){
					try{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if(mGroupId.equals(WUtils.safeGetString(jsonObject, mIdKey))){
							data = jsonObject;
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				if(data == null){
					try{
						data = new JSONObject();
						data.put(mIdKey, mGroupId);
						jsonArray.put(data);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				if(data != null){
					provider.onBuildFillHttpValue(key, dataContext, new Propertys(data));
				}
				pro.put(mJsonArrayKey, jsonArray);
				
				
				
				return true;
			}
		}
	}
	
	/**
	 * Collects the groups to add and delete for one add request. The no-argument form takes the
	 * default-add path; the plugin form loads custom fields and applies deletions.
	 */
	public class InfoItemGroupBuilder {
		List<InfoItemGroup> mAddGroups = new ArrayList<InfoItemGroup>();
		List<InfoItemGroup> mDeleteGroups;
		boolean mIsDefaultAdd = true;
		FillActivityPlugin mFillPlugin;
		
		Comparator<InfoItemGroupAdapter.InfoItemGroup> mComparator;
		
		public InfoItemGroupBuilder(){
			
		}
		
		public InfoItemGroupBuilder(FillActivityPlugin plugin){
			mIsDefaultAdd = false;
			mFillPlugin = plugin;
		}
		
		public InfoItemGroupBuilder addInfoItemGroup(InfoItemGroup group){
			mAddGroups.add(group);
			return this;
		}
		
		public InfoItemGroupBuilder addDeleteInfoItemGroup(InfoItemGroup group){
			if(mDeleteGroups == null){
				mDeleteGroups = new ArrayList<InfoItemGroup>();
			}
			mDeleteGroups.add(group);
			return this;
		}
		
		public InfoItemGroupBuilder setComparator(Comparator<InfoItemGroupAdapter.InfoItemGroup> comparator){
			mComparator = comparator;
			return this;
		}
		
		/**
		 * Returns the groups currently in the adapter, not the pending additions.
		 */
		public List<InfoItemGroup> getInfoItemGroups(){
			return mAdapter.getAllItem();
		}
		
		public boolean isDefaultAdd(){
			return mIsDefaultAdd;
		}
		
		public void build(){
			// The default path only adds groups; deletions and the empty check are skipped, and no
			// plugin is needed.
			if(mIsDefaultAdd){
				for(InfoItemGroup group : mAddGroups){
					mAdapter.addItemWithoutAnim(group);
				}
			}else{
				if(mComparator == null){
					// Several groups are added without animation, while a single group uses the
					// animated add.
					if(mAddGroups.size() > 1){
						for(InfoItemGroupAdapter.InfoItemGroup group : mAddGroups){
							mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), group);
							mAdapter.addItemWithoutAnim(group);
						}
					}else{
						for(InfoItemGroupAdapter.InfoItemGroup group : mAddGroups){
							mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), group);
							mAdapter.addItem(group);
						}
					}
				}else{
					// Each new group is inserted before the first existing group that compares
					// greater. Example: existing [A, C] with alphabetical order and new B:
					// compare(B, A) > 0 advances to index 1, and compare(B, C) < 0 inserts there,
					// giving [A, B, C].
					for(InfoItemGroupAdapter.InfoItemGroup informationInfoItemGroup : mAddGroups){
						mFillPlugin.loadCustomFields(mFillPlugin.getCustomFields(), informationInfoItemGroup);
						boolean insert = false;
						int index = 0;
						for(InfoItemGroupAdapter.InfoItemGroup group : mAdapter.getAllItem()){
							if(mComparator.compare(informationInfoItemGroup, group) < 0){
								insert = true;
								mAdapter.addItemWithoutAnim(index, informationInfoItemGroup);
								break;
							}
							index++;
						}
						
						if(!insert){
							mAdapter.addItemWithoutAnim(informationInfoItemGroup);
						}
					}
				}
				// Deletions run after additions; removeInfoItemGroups performs the empty check
				// itself, so it is called directly only when nothing is deleted.
				if(mDeleteGroups != null){
					mFillPlugin.removeInfoItemGroups(mDeleteGroups);
				}else{
					mFillPlugin.getActivity().checkInfoItemEmpty();
				}
			}
			
		}
	}
	
	/**
	 * Version 1 empty-state row, inflated from a layout, whose fill button calls requestAdd.
	 */
	private class EmptyAddAdapter extends HideableAdapter{
		
		private BaseActivity mActivity;
		
		public EmptyAddAdapter(BaseActivity activity) {
			mActivity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_group_empty_add);
				
				((TextView)convertView.findViewById(R.id.tvAdd)).setText(getName());
				convertView.findViewById(R.id.btnFill).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						requestAdd(mActivity);
					}
				});
			}
			return convertView;
		}
		
		
	}
	
	public interface GroupUIProvider{
		public void onAttachActivity(FillActivity act);
		/**
		 * Receives the fill activity on the fill path and null on the detail path.
		 */
		public InfoItemGroupAdapter createGroupAdapter(final AdapterView.OnItemClickListener listener);
	}
	
}
