package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.adapter.Hideable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler.FieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.a.fieldsitem.view.EmptyViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A field: id, name, how its value is read ({@link ValuesDataContextCreator}), how it is filled ({@link FillActivity.FillInfoBuilder})
 * and how it shows. A fill screen builds its fill item with {@link #buildFillItem}, a detail screen its items with {@link #buildDetailItems};
 * both take the value from the detail record with {@link #updateFieldsItemValue}.
 */
public class FieldsItem {
	
	public interface InfoItemCallback{
		public void onBuildInfoItem(InfoItem item,ItemUIType itemUIType);
	}
	
	public interface DataContextSetter{
		public void onSetDataContext(DataContext dc,Propertys p);
	}
	
	/**
	 * Display settings applied to the InfoItem when it is built
	 */
	public static class InfoItemBuilder{
		int mArrowResId = -1;
		int mNameColorResId;
		int mEditInputType = -1;
		InputFilter[] mEditInputFilters;
		List<TextWatcher> mTextWatchers;
		Boolean mShowArrow;
		InfoItemDisplayer mDisplayer;
		InfoItemUpdater mInfoItemUpdater;
		FieldsBaseActivity.InfoItemChildViewClickHandler mChildViewClickHandler;
		FillItemViewProvider mViewProvider;
		Object mExtra;
		
		public InfoItemBuilder arrowResId(int resId){
			mArrowResId = resId;
			return this;
		}
		
		public InfoItemBuilder nameColorResId(int resId){
			mNameColorResId = resId;
			return this;
		}
		
		public InfoItemBuilder editInputType(int inputType){
			mEditInputType = inputType;
			return this;
		}
		
		public InfoItemBuilder editInputFilters(InputFilter[] filters){
			mEditInputFilters = filters;
			return this;
		}
		
		public InfoItemBuilder addEditTextWatcher(TextWatcher watcher){
			if(mTextWatchers == null){
				mTextWatchers = new ArrayList<TextWatcher>();
			}
			mTextWatchers.add(watcher);
			return this;
		}
		
		public InfoItemBuilder showArrow(boolean show){
			mShowArrow = show;
			return this;
		}
		
		public InfoItemBuilder infoItemDisplayer(InfoItemDisplayer displayer){
			mDisplayer = displayer;
			return this;
		}
		
		public InfoItemBuilder infoItemUpdater(InfoItemUpdater updater){
			mInfoItemUpdater = updater;
			return this;
		}
		
		public InfoItemBuilder infoItemChildViewClickHandler(FieldsBaseActivity.InfoItemChildViewClickHandler handler){
			mChildViewClickHandler = handler;
			return this;
		}
		
		public InfoItemBuilder viewProvider(FillItemViewProvider provider){
			mViewProvider = provider;
			return this;
		}
		
		public InfoItemBuilder extra(Object extra){
			mExtra = extra;
			return this;
		}
		
		public void build(InfoItem item){
			if(mArrowResId != -1){
				item.arrowResId(mArrowResId);
			}
			if(mNameColorResId != 0){
				item.nameColorResId(mNameColorResId);
			}
			if(mEditInputType != -1){
				item.editInputType(mEditInputType);
			}
			if(mEditInputFilters != null){
				item.editInputFilter(mEditInputFilters);
			}
			if(mTextWatchers != null){
				for(TextWatcher watcher : mTextWatchers){
					item.addEditTextWatcher(watcher);
				}
			}
			if(mShowArrow != null){
				item.showArrow(mShowArrow);
			}
			if(mDisplayer != null){
				item.displayer(mDisplayer);
			}
			if(mInfoItemUpdater != null){
				item.infoItemUpdater(mInfoItemUpdater);
			}
			if(mChildViewClickHandler != null){
				item.childViewClickHandler(mChildViewClickHandler);
			}
			if(mViewProvider != null){
				item.viewProvider(mViewProvider);
			}
			if(mExtra != null){
				item.extra(mExtra);
			}
		}
	}
	
	/**
	 * Number input (decimals allowed)
	 */
	public static InfoItemBuilder buildNumberDecimalBuilder(){
		return new InfoItemBuilder().editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
				.addEditTextWatcher(new EditNumberDecimalTextWatcher());
	}
	
	/**
	 * Money input
	 */
	public static InfoItemBuilder buildEditPriceBuilder(){
		return new InfoItemBuilder().editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
				.addEditTextWatcher(new EditNumberDecimalTextWatcher());
	}
	
	private String mId;
	private String mName;
	private CustomFields mCustomFields;
	private CustomFields mSystemFields;
	private ItemUIType mItemUIType;
	
	private ValuesDataContextCreator mValuesDataContextCreator;
	private List<DataContextSetter> mDataContextSetters;
	private FillActivity.FillInfoBuilder mFillInfoBuilder;
	private InfoItemBuilder mInfoItemBuilder;
	private InfoItemCallback mInfoItemCallback;
	private FillItemViewProvider mViewProvider;
	private InfoItemUpdater mInfoItemUpdater;
	private InfoItemDisplayer mInfoItemDisplayer;
	private InfoItemDisplayer mNameDisplayer;
	private DataContextEmptyChecker mCustomFieldsEmptyChecker;
	private CustomFieldsDataContextCreator mCustomFieldsDataContextCreator;
	private FieldsDataLoader mFieldsDataLoader;
	private Listener<FieldsItem> mPreBuildListener;
	private DataContext mDataContext;
	private boolean mDataContextFixed;
	
	private boolean mCanFill = true;
	private boolean mUseEdit;
	private int mEditInputType = -1;
	private boolean mEmptyView;
	private boolean mNameChangeByCustomFields = true;
	private boolean mEmptyChangeByCustomFields = true;
	private boolean mJustUseChildFields;
	
	private FieldsItem mParentFieldsItem;
	private FieldsItem mChildFieldsItem;
	
	private boolean mIsShow = true;
	private boolean mArrowHidden;
	private FieldsBaseActivity mActivity;
	private InfoItemAdapter mInfoItemAdapter;
	private List<InfoItem> mShowHideItems;
	private List<Hideable> mHideables;
	
	public FieldsItem(String id){
		mId = id;
	}
	
	public FieldsItem(String id,String name){
		mId = id;
		mName = name;
	}
	
	public String getId(){
		return mId;
	}
	
	public FieldsItem setId(String id){
		mId = id;
		return this;
	}
	
	public String getName(){
		return mName;
	}
	
	public FieldsItem setName(String name){
		mName = name;
		return this;
	}
	
	public FieldsItem setName(int nameResId){
		return setName(WUtils.getString(nameResId));
	}
	
	public final FieldsItem setCustomFields(CustomFields fields){
		mCustomFields = fields;
		if(fields != null){
			// unless kept, a custom field shows its alias and is required as set
			if(mNameChangeByCustomFields){
				mName = fields.getAlias();
			}
			if(mEmptyChangeByCustomFields){
				setCanEmpty(!fields.is_must);
			}
			onSetFields(fields);
		}
		return this;
	}
	
	public CustomFields getCustomFields(){
		return mCustomFields;
	}
	
	/**
	 * The system field's settings (alias, required)
	 */
	public final FieldsItem setSystemFields(CustomFields fields){
		mSystemFields = fields;
		if(fields != null){
			onSetFields(fields);
		}
		return this;
	}
	
	public CustomFields getSystemFields(){
		return mSystemFields;
	}
	
	protected void onSetFields(CustomFields fields){
	}
	
	/**
	 * Whether the custom field is in use
	 */
	public boolean isCustomUse(){
		return mCustomFields != null && mCustomFields.isCustomUse();
	}
	
	public ItemUIType getItemUIType(){
		if(mItemUIType == null && mActivity != null){
			return mActivity.getItemUIType();
		}
		return mItemUIType;
	}
	
	public FieldsItem setValuesDataContextCreator(ValuesDataContextCreator creator){
		mValuesDataContextCreator = creator;
		return this;
	}
	
	public ValuesDataContextCreator getValuesDataContextCreator(){
		return mValuesDataContextCreator;
	}
	
	/**
	 * Reads the value from the detail record under the field id
	 */
	public FieldsItem setSimpleValuesDataContextCreator(){
		return setValuesDataContextCreator(new SimpleValuesDataContextCreator(getId()));
	}
	
	public FieldsItem addValuesDataContextSetter(DataContextSetter setter){
		if(mDataContextSetters == null){
			mDataContextSetters = new ArrayList<DataContextSetter>();
		}
		mDataContextSetters.add(setter);
		return this;
	}
	
	/**
	 * The id is sent as idHttpKey and the text as nameHttpKey; values are read from the same keys
	 */
	public FieldsItem setTwoParamHttpProviderAndValuesDataCreator(final String idHttpKey,final String nameHttpKey){
		setHttpProvider(new FillActivity.TwoParamFillDataContextHttpValueProvider(idHttpKey, nameHttpKey));
		return setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return new DataContext(p.getStringValue(idHttpKey), p.getStringValue(nameHttpKey));
			}
		});
	}
	
	public FieldsItem setFillInfoBuilder(FillActivity.FillInfoBuilder builder){
		mFillInfoBuilder = builder;
		return this;
	}
	
	public FillActivity.FillInfoBuilder getFillInfoBuilder(){
		if(mFillInfoBuilder == null){
			mFillInfoBuilder = new FillActivity.FillInfoBuilder();
		}
		return mFillInfoBuilder;
	}
	
	public FieldsItem setCanEmpty(boolean canEmpty){
		getFillInfoBuilder().canEmpty(canEmpty);
		return this;
	}
	
	public boolean isCanEmpty(){
		return getFillInfoBuilder().getCanEmpty();
	}
	
	public FieldsItem setLaunchProvider(FillActivity.InfoItemLaunchProvider provider){
		getFillInfoBuilder().launchProvider(provider);
		return this;
	}
	
	public FieldsItem setHttpProvider(FillActivity.FillDataContextHttpValueProvider provider){
		getFillInfoBuilder().httpProvider(provider);
		return this;
	}
	
	/**
	 * Sends the DataContext's id under the field id
	 */
	public FieldsItem setSimpleHttpValueProvider(){
		return setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getId()));
	}
	
	/**
	 * @param emptyDefaultValue the value sent when empty
	 */
	public FieldsItem setSimpleHttpValueProvider(String emptyDefaultValue){
		return setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getId())
				.setEmptyDefaultValue(emptyDefaultValue));
	}
	
	public FieldsItem setInfoItemBuilder(InfoItemBuilder builder){
		mInfoItemBuilder = builder;
		// an item given a keyboard (input type) is typed in place
		if(builder != null && builder.mEditInputType != -1){
			mUseEdit = true;
		}
		return this;
	}
	
	public FieldsItem setInfoItemCallback(InfoItemCallback callback){
		mInfoItemCallback = callback;
		return this;
	}
	
	public FieldsItem setInfoItemViewProvider(FillItemViewProvider provider){
		mViewProvider = provider;
		return this;
	}
	
	public FieldsItem setInfoItemUpdater(InfoItemUpdater updater){
		mInfoItemUpdater = updater;
		return this;
	}
	
	public FieldsItem setInfoItemDisplayer(InfoItemDisplayer displayer){
		mInfoItemDisplayer = displayer;
		return this;
	}
	
	public FieldsItem setNameDisplayer(InfoItemDisplayer displayer){
		mNameDisplayer = displayer;
		return this;
	}
	
	public FieldsItem setCanFill(boolean canFill){
		mCanFill = canFill;
		return this;
	}
	
	public boolean isCanFill(){
		return mCanFill;
	}
	
	/**
	 * Typed directly in the fill item
	 */
	public FieldsItem setUseEdit(){
		mUseEdit = true;
		return this;
	}
	
	public FieldsItem setUseEdit(int inputType){
		mUseEdit = true;
		mEditInputType = inputType;
		return this;
	}
	
	public boolean isUseEdit(){
		return mUseEdit;
	}
	
	/**
	 * Keeps the value only, shows nothing
	 */
	public FieldsItem setEmptyView(boolean emptyView){
		mEmptyView = emptyView;
		return this;
	}
	
	public FieldsItem setDataContext(DataContext dc){
		mDataContext = dc;
		return this;
	}
	
	/**
	 * @param canChange false: no value is taken from records (modify, draft) any more
	 */
	public FieldsItem setDataContext(DataContext dc,boolean canChange){
		mDataContext = dc;
		mDataContextFixed = !canChange;
		return this;
	}
	
	public DataContext getDataContext(){
		return mDataContext;
	}
	
	public FieldsItem setNameChangeByCustomFields(boolean change){
		mNameChangeByCustomFields = change;
		return this;
	}
	
	public boolean isNameChangeByCustomFields(){
		return mNameChangeByCustomFields;
	}
	
	public FieldsItem setEmptyChangeByCustomFields(boolean change){
		mEmptyChangeByCustomFields = change;
		return this;
	}
	
	public boolean isEmptyChangeByCustomFields(){
		return mEmptyChangeByCustomFields;
	}
	
	public FieldsItem setCustomFieldsEmptyChecker(DataContextEmptyChecker checker){
		mCustomFieldsEmptyChecker = checker;
		return this;
	}
	
	/**
	 * How a custom field's value becomes a DataContext
	 */
	public FieldsItem setCustomFieldsDataContextCreator(CustomFieldsDataContextCreator creator){
		mCustomFieldsDataContextCreator = creator;
		return this;
	}
	
	public FieldsItem setFieldsDataLoader(FieldsDataLoader loader){
		mFieldsDataLoader = loader;
		return this;
	}
	
	public FieldsItem setPreBuildListener(Listener<FieldsItem> listener){
		mPreBuildListener = listener;
		return this;
	}
	
	public FieldsItem getParentFieldsItem(){
		return mParentFieldsItem;
	}
	
	public FieldsItem getChildFieldsItem(){
		return mChildFieldsItem;
	}
	
	public FieldsItem setJustUseChildFields(boolean just){
		mJustUseChildFields = just;
		return this;
	}
	
	/**
	 * The child field is built together with its parent
	 */
	public void buildChildFieldsItem(FieldsBaseActivity activity){
		if(mChildFieldsItem != null){
			mChildFieldsItem.mActivity = activity;
			activity.addFieldsItem(mChildFieldsItem);
		}
	}
	
	/**
	 * Adds the field to the screen's fields to build
	 */
	public FieldsItem addToBuild(FieldsBaseActivity activity){
		activity.addWaitFieldsItem(this);
		return this;
	}
	
	public FieldsItem addToBuildBottom(FieldsBaseActivity activity){
		activity.addWaitFieldsItemBottom(this);
		return this;
	}
	
	public FieldsItem addToBuild(FieldsBuilder builder){
		builder.addWaitBuildFieldsItem(this);
		return this;
	}
	
	public FieldsItem addToBuild(InfoItemGroup group){
		group.addFieldsItem(this);
		return this;
	}
	
	public FieldsBaseActivity getActivity(){
		return mActivity;
	}
	
	public InfoItemAdapter getInfoItemAdapter(){
		return mInfoItemAdapter;
	}
	
	public final void buildFillItem(FillActivity activity,InfoItemAdapter adapter){
		mActivity = activity;
		mInfoItemAdapter = adapter;
		activity.addFieldsItem(this);
		for(FieldsItemIdInterceptActivityPlugin plugin : activity.getIdPlugins(getId(), FieldsItemIdInterceptActivityPlugin.class)){
			if(plugin.onInterceptBuildFieldsItem(WUtils.getFunId(activity), this)){
				return;
			}
		}
		if(mPreBuildListener != null){
			mPreBuildListener.onListenCallback(this);
		}
		if(mJustUseChildFields){
			if(mChildFieldsItem != null){
				mChildFieldsItem.buildFillItem(activity, adapter);
			}
		}else{
			onBuildFillItem(activity, adapter);
			if(mCustomFieldsEmptyChecker != null){
				activity.registerIdPlugin(getId(), mCustomFieldsEmptyChecker);
			}
			if(mChildFieldsItem != null){
				mChildFieldsItem.buildFillItem(activity, adapter);
			}
		}
		if(mFieldsDataLoader != null){
			mFieldsDataLoader.mFieldsItem = this;
			mFieldsDataLoader.loadFieldsData();
		}else if(activity.getTag("fields_data_loaded") == null){
			// A field with nothing to load is loaded once the screen's fields are built (fill screens act on it in loadFieldsDataEnd);
			// one built after that (e.g. a picked approver's row) is no new load of the screen.
			final FillActivity a = activity;
			a.post(new Runnable() {
				@Override
				public void run() {
					a.setTag("fields_data_loaded", true);
					a.loadFieldsDataEnd(FieldsItem.this);
				}
			});
		}
		if(!mIsShow){
			setIsShow(false);
		}
	}
	
	protected void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter){
		if(mDataContext != null){
			getFillInfoBuilder().defaultFindResult(mDataContext);
		}
		InfoItem item = buildFillInfoItem(activity.getItemUIType());
		FillActivity.FillItemBuilder builder = new FillActivity.FillItemBuilder(item, getFillInfoBuilder());
		// a field typed in place is edited on a tap, and what is typed becomes its value
		if(mCanFill && mUseEdit && !builder.hasLaunchProvider()){
			builder.launchProvider(activity.getEditLaunchProvider());
			item.addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), activity));
		}
		// without a given HTTP provider the value is sent under the field id
		if(!builder.hasHttpProvider()){
			builder.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getId()));
		}
		builder.build(adapter, activity);
	}
	
	/**
	 * Builds the InfoItem for filling
	 */
	protected InfoItem buildFillInfoItem(ItemUIType itemUIType){
		InfoItem item = onBuildInfoItem(itemUIType);
		if(item != null){
			item.setCanFill(mCanFill);
			if(mCanFill && mUseEdit){
				item.useEdit(true);
			}
		}
		return item;
	}
	
	public final void buildDetailItems(DetailActivity activity,InfoItemAdapter adapter){
		mActivity = activity;
		mInfoItemAdapter = adapter;
		activity.addFieldsItem(this);
		if(mPreBuildListener != null){
			mPreBuildListener.onListenCallback(this);
		}
		List<InfoItem> list = new ArrayList<InfoItem>();
		onBuildDetailItems(activity, list);
		for(InfoItem item : list){
			adapter.addItem(item);
			activity.manageInfoItemAdapter(item, adapter);
		}
		if(mChildFieldsItem != null){
			mChildFieldsItem.buildDetailItems(activity, adapter);
		}
		if(!mIsShow){
			setIsShow(false);
		}
	}
	
	protected void onBuildDetailItems(DetailActivity activity,List<InfoItem> outList){
		onBuildInfoItem(activity, activity.getItemUIType(), outList);
	}
	
	/**
	 * Builds the InfoItems for display (detail, list)
	 */
	public final List<InfoItem> buildInfoItems(BaseActivity activity,ItemUIType itemUIType){
		mItemUIType = itemUIType;
		List<InfoItem> list = new ArrayList<InfoItem>();
		onBuildInfoItem(activity, itemUIType, list);
		return list;
	}
	
	protected void onBuildInfoItem(BaseActivity activity,ItemUIType itemUIType,List<InfoItem> listItem){
		InfoItem item = onBuildInfoItem(itemUIType);
		if(item != null){
			if(mDataContext != null){
				item.update(mDataContext);
			}
			listItem.add(item);
		}
	}
	
	/**
	 * The item of this field for the UI type, before any value is set.
	 */
	protected InfoItem buildInfoItem(ItemUIType itemUIType){
		return onBuildInfoItem(itemUIType);
	}
	
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType){
		InfoItem item = InfoItem.build(getId(), getName());
		if(mUseEdit && mEditInputType != -1){
			item.editInputType(mEditInputType);
		}
		if(mInfoItemBuilder != null){
			mInfoItemBuilder.build(item);
		}
		if(mViewProvider != null){
			item.viewProvider(mViewProvider);
		}
		if(mEmptyView){
			item.viewProvider(new EmptyViewProvider());
		}
		if(mInfoItemUpdater != null){
			item.infoItemUpdater(mInfoItemUpdater);
		}
		if(mInfoItemDisplayer != null){
			item.displayer(mInfoItemDisplayer);
		}
		if(mNameDisplayer != null){
			item.nameDisplayer(mNameDisplayer);
		}
		if(mInfoItemCallback != null){
			mInfoItemCallback.onBuildInfoItem(item, itemUIType);
		}
		return item;
	}
	
	/**
	 * Takes the value from the detail record and shows it
	 */
	public final void updateFieldsItemValue(FieldsBaseActivity activity,Propertys p){
		if(!mDataContextFixed){
			onUpdateFieldsItemValue(activity, p);
		}
	}
	
	protected boolean onUpdateFieldsItemValue(FieldsBaseActivity activity,Propertys p){
		if(mValuesDataContextCreator instanceof TimeValuesDataContextCreator && !p.hasValue(((TimeValuesDataContextCreator) mValuesDataContextCreator).getKey())){
			return false; // a record without the time keeps the time shown (a new goods line its default, e.g. an arrival's today)
		}
		if(mValuesDataContextCreator != null){
			DataContext dc = buildDataContext(p);
			if(dc != null){
				activity.updateItem(getId(), dc);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the value and lets the {@link DataContextSetter}s adjust it
	 */
	public DataContext buildDataContext(Propertys p){
		if(mValuesDataContextCreator == null){
			return null;
		}
		DataContext dc = mValuesDataContextCreator.createDataContext(p);
		if(dc != null && mDataContextSetters != null){
			for(DataContextSetter setter : mDataContextSetters){
				setter.onSetDataContext(dc, p);
			}
		}
		return dc;
	}
	
	/**
	 * The value of a custom field
	 */
	public final void updateFieldsItemValue(FieldsBaseActivity activity,CustomFields cf){
		DataContext dc = createCustomFieldsDataContext(cf, activity.getItemUIType());
		if(dc != null){
			activity.updateItem(getId(), dc);
		}
	}
	
	public final DataContext createCustomFieldsDataContext(CustomFields cf,ItemUIType itemUIType){
		return onCreateCustomFieldsDataContext(cf, cf.val, itemUIType);
	}
	
	protected DataContext onCreateCustomFieldsDataContext(CustomFields cf,String input,ItemUIType itemUIType){
		if(mCustomFieldsDataContextCreator != null){
			return mCustomFieldsDataContextCreator.createDataContext(input);
		}
		if(input == null){
			return null;
		}
		return new DataContext(input, input);
	}
	
	/**
	 * Shows or hides all items this field built
	 */
	public FieldsItem setIsShow(boolean isShow){
		mIsShow = isShow;
		if(mActivity != null){
			InfoItem item = mActivity.findInfoItem(getId());
			InfoItemAdapter adapter = mActivity.findInfoItemAdapter(getId());
			if(adapter == null){
				adapter = mInfoItemAdapter;
			}
			if(item != null && adapter != null){
				if(isShow){
					item.showArrow(item.mShowArrow || mArrowHidden);
					mArrowHidden = false;
					adapter.showItem(item);
				}else{
					// a detail's view provider shows an empty row on each bind while it has an arrow (a client's icon): hidden, it has none
					if(!adapter.isFill() && item.mShowArrow){
						mArrowHidden = true;
						item.showArrow(false);
					}
					adapter.hideItem(item);
				}
			}
			if(mShowHideItems != null && mInfoItemAdapter != null){
				for(InfoItem i : mShowHideItems){
					if(isShow){
						mInfoItemAdapter.showItem(i);
					}else{
						mInfoItemAdapter.hideItem(i);
					}
				}
			}
		}
		if(mHideables != null){
			for(Hideable hideable : mHideables){
				hideable.setIsShow(isShow);
			}
		}
		return this;
	}
	
	public boolean isShow(){
		return mIsShow;
	}
	
	/**
	 * An item shown and hidden together with the field
	 */
	protected void addShowHideItem(InfoItem item){
		if(mShowHideItems == null){
			mShowHideItems = new ArrayList<InfoItem>();
		}
		mShowHideItems.add(item);
	}
	
	protected void addHideable(Hideable hideable){
		if(mHideables == null){
			mHideables = new ArrayList<Hideable>();
		}
		mHideables.add(hideable);
	}
	
	/**
	 * Shows and hides the items added to an adapter while it listens together with the field.
	 */
	public static class ManageShowOrHideAddListener implements InfoItemAdapter.InfoItemAddListener,Hideable{
		private final FieldsItem mFieldsItem;
		private final List<InfoItemAdapter> mAdapters = new ArrayList<InfoItemAdapter>();
		private final List<InfoItem> mItems = new ArrayList<InfoItem>();
		
		public ManageShowOrHideAddListener(FieldsItem fieldsItem){
			mFieldsItem = fieldsItem;
			fieldsItem.addHideable(this);
		}
		
		@Override
		public void onInfoItemAdded(InfoItemAdapter adapter, InfoItem item) {
			mAdapters.add(adapter);
			mItems.add(item);
			if(!mFieldsItem.isShow()){
				adapter.hideItem(item);
			}
		}

		@Override
		public void setIsShow(boolean isShow) {
			for(int i = 0;i < mItems.size();i++){
				if(isShow){
					mAdapters.get(i).showItem(mItems.get(i));
				}else{
					mAdapters.get(i).hideItem(mItems.get(i));
				}
			}
		}

		@Override
		public boolean isShow() {
			return mFieldsItem.isShow();
		}
	}
}
