/*
 * Serves a list of InfoItem form rows to an Android list view and lets callers find, refresh,
 * hide, remove and click those rows. The adapter's getView goes through mHideableAdapterWrapper,
 * which the constructor builds around an AdapterWrapper that calls back into internalGetView.
 * There, each item's FillItemViewProvider (or the default one) builds the row view. The rendered
 * view is recorded against its item in a two-way map, so notifyItemChanged can later rebind that
 * same view in place. Providers are registered in an ordered list whose index is the view type,
 * capped at sixteen. Static helpers search every child adapter of a SectionAdapter for an item by
 * id, passing the result through a pooled InfoItemFinderWrapper that must be recycled on each
 * path.
 */
package com.garbenor.waiqing.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.IDObject;
import com.garbenor.core.InterfaceHelper;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapperEx;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * 填写页面填写项适配器,<br>
 * 1.提供{@link InfoItemFinder}接口，用于根据Id查找填写项<br>
 * 2.提供根据Id刷新内容填写项<br>
 * 3.提供删除填写项<br>
 * 4.提供{@link View.OnClickListener}功能<br>
 * <br>
 * 各填写项界面定制可使用{@link FillItemViewProvider}实现<br>
 */
public class InfoItemAdapter extends HideableSetAdapter<InfoItemAdapter.InfoItem> implements View.OnClickListener ,
		InfoItemFinder , StickyHeader ,SortableAdapterWrapper.Swapable{
    /**
	 * 判断填写项是否带有间距
	 */
	public interface SpacingChecker{
        /**
         * Consulted by hasSpace when the item's effective provider implements this interface, and
         * replaces the fallback blank check for that item.
         */
        boolean hasSpacing(InfoItemAdapter adapter,InfoItem item,int position);
    }
	
	/**
	 * Called from onItemAdded for each added item, after its provider is wrapped and registered
	 * and its default info color is filled in, but before notifyDataSetChanged.
	 */
	public interface InfoItemAddListener{
		void onInfoItemAdded(InfoItemAdapter adapter,InfoItem item);
	}
	
	/**
	 * Returns true when it has put the text on the view itself; false makes setInfoItemInfo fall
	 * back to a plain setText.
	 */
	public interface InfoItemDisplayer{
		boolean displayInfo(TextView textView,CharSequence text,InfoItem item);
	}
	
	/**
	 * Asked by _isBlank only when it is the item's own mViewProvider; a provider that is not a
	 * BlankChecker makes its item count as blank.
	 */
	public interface BlankChecker{
		boolean isBlank(InfoItemAdapter adapter,InfoItem item,int position);
	}
	
	/**
	 * InfoItem的view提供者,各填写项界面定制可使用{@link FillItemViewProvider}实现<br>
	 * {@link InfoItemAdapter}默认FillItemViewProvider用于显示标准的InfoItem,<br>
	 * 可通过{@link InfoItemAdapter#setDefaultViewProvider(FillItemViewProvider)}自定义<br>
	 */
	public interface FillItemViewProvider{
		
		/**
		 * Also called with an existing view as convertView by notifyItemChanged to rebind in
		 * place, and by getStickyHeaderView while isGettingStickyView() returns true.
		 */
		View getView(int position ,InfoItem item, View convertView,ViewGroup parent,InfoItemAdapter adapter);
	}
	
	public interface InfoItemTipUpdater{
		void updateTipView(View viewTip,CharSequence tip,InfoItem item);
	}
	
	/**
	 * Returning true means the updater has set the item's info itself; false makes InfoItem.update
	 * fall back to the DataContext's showString.
	 */
	public interface InfoItemUpdater{
		boolean onUpdateInfoItem(InfoItem item,DataContext dataContext);
	}
	
	/**
	 * Same contract as InfoItemUpdater, but for update(Propertys); false falls back to the
	 * property value stored under the item's id.
	 */
	public interface InfoItemUpdaterEx{
		boolean onUpdateInfoItem(InfoItem item,Propertys propertys);
	}
	
	/**
	 * The default instance built in getNameColorProvider maps mustFit to the same two colors that
	 * InfoItem.updateMustFit uses.
	 */
	public interface NameColorProvider{
		ColorStateList getNameColor(boolean mustFit);
	}
	
	/**
	 * Given the item's effective provider (the default one when the item has none), its result
	 * becomes the item's own provider in onItemAdded.
	 */
	public interface ViewProviderWrapCreator{
		FillItemViewProvider onWrapViewProvider(FillItemViewProvider viewProvider);
	}
	
	/**
	 * Subclasses supply style values by string key; the two getters just read the UIStyle_ keys
	 * through getUIInfoInt.
	 */
	public static abstract class UIStyleProvider{
		
		public abstract <T> T buildView(String key);
		public abstract int getUIInfoInt(String key);
		
		public int getLeftRightSpace(){
			return getUIInfoInt(UIStyle_LeftRightSpace);
		}
		public int getNameTextSize(){
			return getUIInfoInt(UIStyle_NameSize);
		}
	}
	
	/**
	 * Fixed view type count reported to the list; registerFillItemViewProvider refuses new
	 * providers past this, so getItemViewType stays in 0..15 for items added through onItemAdded.
	 */
	private static final int ViewTypeCount = 16;
	
	public static final String UIStyle_LeftRightSpace = "LeftRightSpace";
	public static final String UIStyle_NameSize = "NameSize";
	
	/**
	 * Assigned in onItemAdded to any item whose mInfoColorResId is still 0.
	 */
	private int mDefaultInfoColorResId = R.color.gray;
	
	/**
	 * Position in this list is the view type. The constructor registers the first default
	 * provider, so it holds type 0.
	 */
	private List<FillItemViewProvider> mRegisteredViewProviders = new ArrayList<FillItemViewProvider>();
	private FillItemViewProvider mDefaultProvider = new DefaultInfoItemViewProvider();
    
    /**
     * View-to-item for the normal rows. It is kept one-to-one so findView and notifyItemChanged
     * can go from an item to its current view.
     */
    private DualHashBidiMap<View, InfoItem> mMapItemToView = new DualHashBidiMap<View, InfoItem>();
    /**
     * Same as the normal-row map but for sticky header views, which are rendered separately and
     * refreshed only after the normal row.
     */
    private DualHashBidiMap<View, InfoItem> mMapItemToStickyView = new DualHashBidiMap<View, InfoItem>();
	
	private OnChildViewClickListener mOnChildViewClickListener;
	private List<InfoItemAddListener> mInfoItemAddListeners;

    private NameColorProvider mNameColorProvider;
    private UIStyleProvider mUIStyleProvider;
    private ViewProviderWrapCreator mViewProviderWrapCreator;
    private BaseAdapter mPrevAdapter;
	
    /**
     * Set by setForFill; this class only reports it through isFill, for providers to read.
     */
    private boolean mIsFill;
    /**
     * True only for the duration of the provider call in getStickyHeaderView.
     */
    private boolean mIsGettingStickyView;
    /**
     * Changed only by setEnable, which triggers a redraw when the value actually changes.
     */
    private boolean mEnable = true;

	private HideableAdapterWrapperEx mHideableAdapterWrapper;
	
	public InfoItemAdapter(){
		// Registered before anything else so the default provider gets view type 0.
		registerFillItemViewProvider(mDefaultProvider);
		// The inner AdapterWrapper routes getView back to internalGetView, so the outer wrapper
		// decides what is shown and this class decides how each row is built.
		mHideableAdapterWrapper = new HideableAdapterWrapperEx(new AdapterWrapper(this){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return InfoItemAdapter.this.internalGetView(position, convertView, parent);
			}
		});
	}
	
	public InfoItemAdapter setForFill(){
		mIsFill = true;
		return this;
	}
	
	public InfoItemAdapter setNameColorProvider(NameColorProvider nameColorProvider){
		mNameColorProvider = nameColorProvider;
		return this;
	}
	
	public NameColorProvider getNameColorProvider(){
		if(mNameColorProvider == null){
			mNameColorProvider = new NameColorProvider() {
				
				@Override
				public ColorStateList getNameColor(boolean mustFit) {
					// Built lazily and cached, so later calls return the same instance.
					return WUtils.getColorStateList(mustFit ? R.color.must_fit_light:R.color.normal_black);
				}
			};
		}
		return mNameColorProvider;
	}
	
	public InfoItemAdapter setUIStyleProvider(UIStyleProvider uiStyleProvider){
		mUIStyleProvider = uiStyleProvider;
		return this;
	}
	
	public UIStyleProvider getUIStyleProvider(){
		if(mUIStyleProvider == null){
			mUIStyleProvider = new DefaultUIStyleProvider();
		}
		return mUIStyleProvider;
	}
	
	/**
	 * Null is ignored. The old default stays registered, so its view type slot remains used.
	 */
	public InfoItemAdapter setDefaultViewProvider(FillItemViewProvider provider){
		if(provider != null){
			mDefaultProvider = provider;
			registerFillItemViewProvider(provider);
		}
		return this;
	}
	
	public InfoItemAdapter setPrevAdapter(BaseAdapter prevAdapter){
		mPrevAdapter = prevAdapter;
		return this;
	}
	
	public BaseAdapter getPrevAdapter(){
		return mPrevAdapter;
	}
	
	/**
	 * Links the provider back to this adapter when non-null; a null clears it on the wrapper only.
	 */
	public InfoItemAdapter setViewWrapperProvider(InfoItemViewWrapperProvider viewWrapperProvider){
		mHideableAdapterWrapper.setViewWrapperProvider(viewWrapperProvider);
		if(viewWrapperProvider != null){
			viewWrapperProvider.setInfoItemAdapter(this);
		}
		return this;
	}
	
	public InfoItemAdapter setDefaultInfoColorResId(int defaultInfoColorResId){
		mDefaultInfoColorResId = defaultInfoColorResId;
		return this;
	}
	
	public InfoItemAdapter setOnChildViewClickListener(OnChildViewClickListener l){
		mOnChildViewClickListener = l;
		return this;
	}
	
	public InfoItemAdapter setViewProviderWrapCreator(ViewProviderWrapCreator viewProviderWrapCreator){
		mViewProviderWrapCreator = viewProviderWrapCreator;
		return this;
	}
	
	public InfoItemAdapter addInfoItemAddListener(InfoItemAddListener listener){
		if(mInfoItemAddListeners == null){
			mInfoItemAddListeners = new ArrayList<InfoItemAddListener>();
		}
		mInfoItemAddListeners.add(listener);
		return this;
	}
	
	public InfoItemAdapter removeInfoItemAddListener(InfoItemAddListener listener){
		if(mInfoItemAddListeners != null){
			mInfoItemAddListeners.remove(listener);
		}
		return this;
	}
	
	public boolean hasInfoItemAddListener(){
		return mInfoItemAddListeners != null && mInfoItemAddListeners.size() > 0;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Must go through the wrapper rather than internalGetView so hidden items are handled
		// before rows are built.
		return mHideableAdapterWrapper.getView(position, convertView, parent);
    }
	
	/**
	 * Tags the view with its position so notifyItemChanged can rebind it later at the same
	 * position. It drops the item's old view mapping before adding the new one, so a recycled view
	 * that now shows a different item does not leave a stale entry.
	 */
	private View internalGetView(int position, View convertView, ViewGroup parent){
		InfoItem item = (InfoItem) getItem(position);
		View view = getInfoItemViewProvider(item).getView(position,item, convertView, parent,this);
		view.setTag(R.id.viewContent, position);
		mMapItemToView.removeValue(item);
		mMapItemToView.put(view, item);
		return view;
	}
	
	public boolean isFill(){
		return mIsFill;
	}
	
	public boolean isHide(InfoItem item){
		return mHideableAdapterWrapper.isHide(item);
	}
	
    /**
     * Walks backward past hidden items and returns the first visible one; a null from getItem ends
     * the walk with null.
     */
    public InfoItem getPrevItem(int position){
    	while(true){
    		position--;
    		InfoItem item = (InfoItem) getItem(position);
    		if(item == null){
    			return null;
    		}
    		if(!mHideableAdapterWrapper.isHide(item)){
    			return item;
    		}
    	}
    }
	
	/**
	 * Looks at the first visible item after position. Running off the list (getItem null) counts
	 * as blank, so the last visible row sees a blank below it.
	 */
	public boolean isNextBlank(int position){
		while(true){
			position++;
			InfoItem item = (InfoItem) getItem(position);
			if(item == null){
				return true;
			}
			if(!mHideableAdapterWrapper.isHide(item)){
				return isBlank(position, item);
			}
		}
	}
	
	/**
	 * Mirror of isNextBlank going backward, so the first visible row sees a blank above it.
	 */
	public boolean isPrevBlank(int position){
		while(true){
			position--;
			InfoItem item = (InfoItem) getItem(position);
			if(item == null){
				return true;
			}
			if(!mHideableAdapterWrapper.isHide(item)){
				return isBlank(position, item);
			}
		}
	}
	
	public boolean isBlank(int position){
		return isBlank(position, (InfoItem) getItem(position));
	}
		
	/**
	 * Null items are treated as blank, which is how out-of-range neighbours count as gaps.
	 */
	public boolean isBlank(int position,InfoItem item){
		if(item == null){
			return true;
		}
		return _isBlank(position, item);
	}
	
	/**
	 * Items on the default provider (no mViewProvider) are never blank. A custom provider that is
	 * not a BlankChecker always counts as blank, e.g. a divider row with its own provider.
	 */
	private boolean _isBlank(int position,InfoItem item){
		if(item.mViewProvider == null){
			return false;
		}
		return item.mViewProvider instanceof BlankChecker 
				? ((BlankChecker)item.mViewProvider).isBlank(this, item, position)
						: true;
	}
	
	/**
	 * Checks only the nearest visible item above; when there is none it returns false, unlike
	 * isPrevBlank, which returns true.
	 */
	public boolean hasTopSpace(int position){
		while(true){
			position--;
			InfoItem item = (InfoItem) getItem(position);
			if(item == null){
				return false;
			}
			if(!mHideableAdapterWrapper.isHide(item)){
				return hasSpace(position, item);
			}
		}
	}
	
	/**
	 * Unlike _isBlank, this uses the effective provider, so a default provider that is a
	 * SpacingChecker is also asked.
	 */
	private boolean hasSpace(int position,InfoItem item){
		if(item == null){
			return false;
		}
		FillItemViewProvider provider = getInfoItemViewProvider(item);
		if(provider instanceof SpacingChecker){
			return ((SpacingChecker)provider).hasSpacing(this, item, position);
		}
		return isBlank(position, item);
	}
	
	/**
	 * Checks only the immediate neighbours without skipping hidden items. For example, at position
	 * 0 the slot at -1 yields null and counts as blank; if item 1 is a default-provider row, only
	 * the top is blank and the top drawable is used.
	 */
	public void setBackground(View view,int position,boolean clickable){
		boolean topBlank = isBlank(position - 1);
		boolean bottomBlank = isBlank(position + 1);
		if(topBlank && bottomBlank){
			view.setBackgroundResource(clickable ? R.drawable.selector_gen_table_single : R.drawable.gen_table_single);
		}else if(topBlank){
			view.setBackgroundResource(clickable ? R.drawable.selector_gen_table_top : R.drawable.gen_table_top);
		}else if(bottomBlank){
			view.setBackgroundResource(clickable ? R.drawable.selector_gen_table_bottom : R.drawable.gen_table_bottom);
		}else{
			view.setBackgroundResource(clickable ? R.drawable.selector_gen_table_middle : R.drawable.gen_table_middle);
		}
	}
	
	/**
	 * Like the three-argument form but skips hidden neighbours via isPrevBlank/isNextBlank and
	 * takes caller-chosen drawables for the four shapes.
	 */
	public void setBackground(View view,int position,int topBgResId,int middleBgResId,int bottomBgResId,int singleBgResId){
		boolean topBlank = isPrevBlank(position);
		boolean bottomBlank = isNextBlank(position);
		if(topBlank && bottomBlank){
			view.setBackgroundResource(singleBgResId);
		}else if(topBlank){
			view.setBackgroundResource(topBgResId);
		}else if(bottomBlank){
			view.setBackgroundResource(bottomBgResId);
		}else{
			view.setBackgroundResource(middleBgResId);
		}
	}
	
	public void animShowItem(InfoItem item){
		mHideableAdapterWrapper.animShowItem(item);
	}
	
	public void animShowItem(InfoItem item,int duration){
		mHideableAdapterWrapper.animShowItem(item, duration);
	}
    
    public void animHideItem(InfoItem item){
    	mHideableAdapterWrapper.animHideItem(item);
    }
    
    public void animHideItem(InfoItem item,int duration){
    	mHideableAdapterWrapper.animHideItem(item, duration);
    }
	
	public void showItem(InfoItem item){
		mHideableAdapterWrapper.showItem(item);
	}
	
	public void showItem(InfoItem item,int position){
		mHideableAdapterWrapper.showItem(item, position);
	}
    
    public void hideItem(InfoItem item){
    	mHideableAdapterWrapper.hideItem(item);
    }
    
    public void hideItem(InfoItem item,int position){
    	mHideableAdapterWrapper.hideItem(item, position);
    }
    
    @Override
    public int getItemViewType(int position) {
    	InfoItem item = (InfoItem) getItem(position);
    	// The item's effective provider's index in the registry. That provider was registered when
    	// the item was added, so the index is found.
    	return mRegisteredViewProviders.indexOf(getInfoItemViewProvider(item));
    }

    @Override
    public int getViewTypeCount() {
    	return ViewTypeCount;
    }
    
    public FillItemViewProvider getInfoItemViewProvider(InfoItem item){
    	return item.mViewProvider == null ? mDefaultProvider : item.mViewProvider;
    }
    
    public boolean isGettingStickyView(){
    	return mIsGettingStickyView;
    }
    
	@Override
	public boolean isItemViewTypeSticky(int itemViewType) {
		// Maps the view type back to its provider by index in the registry; only a provider
		// implementing InfoItemSticky can make a type sticky.
		FillItemViewProvider provider = WUtils.getItem(itemViewType, mRegisteredViewProviders);
        if(provider != null && provider instanceof InfoItemSticky){
        	return ((InfoItemSticky)provider).isSticky();
        }
        return false;
	}
	
	@Override
	public View getStickyHeaderView(View convertView, int section,
			int position, ViewGroup parent) {
		InfoItem item = (InfoItem) getItem(position);
		// The flag is on only while the provider builds the header, so a provider can tell a
		// sticky render from a normal row via isGettingStickyView.
		mIsGettingStickyView = true;
		View view = getInfoItemViewProvider(item).getView(position,item, convertView, parent,this);
		mIsGettingStickyView = false;
		view.setTag(R.id.viewContent, position);
		// Kept in a separate map so the header view and the normal row view for the same item can
		// both be refreshed.
		mMapItemToStickyView.removeValue(item);
		mMapItemToStickyView.put(view, item);
		return view;
	}

	@Override
	public boolean notifyItemChanged(InfoItem item){
		if(notifyItemChanged(item, mMapItemToView)){
			notifyItemChanged(item, mMapItemToStickyView);
			return true;
		}
		return false;
	}
	
	/**
	 * 根据ID获得View
	 */
	public View findView(String id){
		// Returns only the normal row view, never the sticky one, and null when the id is unknown
		// or the item was never rendered.
		InfoItem item = findInfoItemById(id);
		if(item != null){
			return mMapItemToView.getKey(item);
		}
		return null;
	}

	private boolean notifyItemChanged(InfoItem item,DualHashBidiMap<View, InfoItem> mapItemToView){
		// Rebinding needs both the tagged position and a parent; a view that is mapped but
		// detached is left as is and still reported as found.
		View view = mapItemToView.getKey(item);
		if(view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				getInfoItemViewProvider(item).getView((Integer)view.getTag(R.id.viewContent), item, view, parent,this);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Null counts as success so items with no own provider pass through. A provider already in the
	 * list is not added twice; a new one is refused once sixteen are registered.
	 */
	protected boolean registerFillItemViewProvider(FillItemViewProvider viewProvider){
		if(viewProvider == null){
			return true;
		}
		if(!mRegisteredViewProviders.contains(viewProvider)){
			if(mRegisteredViewProviders.size() >= ViewTypeCount){
				return false;
			}
			mRegisteredViewProviders.add(viewProvider);
		}
		return true;
	}
	
	/**
	 * The resource string becomes both id and name, and the row shows an arrow.
	 */
	public InfoItem addItem(int nameResId){
		InfoItem item = InfoItem.build(nameResId).showArrow(true);
		addItem(item);
		return item;
	}
	
	/**
	 * The id doubles as the displayed name.
	 */
	public InfoItem addItem(String id){
		InfoItem item = InfoItem.build(id,id).showArrow(true);
		addItem(item);
		return item;
	}
    
    @Override
    public void addItem(InfoItem item) {
    	mListObject.add(item);
    	onItemAdded(item);
    }

    @Override
    public <T extends InfoItem> void addAll(Collection<T> collection) {
		for(T item : collection){
			addItem(item);
		}
	}

	@Override
	public <T extends InfoItem> void addAll(int position,Collection<T> collection) {
		for(T item : collection){
			addItem(position++,item);
		}
	}
	
	@Override
	public void addItem(int position,InfoItem item){
		mListObject.add(position,item);
		onItemAdded(item);
	}
	
	/**
	 * The order matters: the wrap creator runs first so its wrapped provider is the one
	 * registered. If registration fails (the registry is full), the item drops its provider and
	 * falls back to the default, whose view type always exists.
	 */
	protected void onItemAdded(InfoItem item){
		if(mViewProviderWrapCreator != null){
			item.viewProvider(mViewProviderWrapCreator.onWrapViewProvider(getInfoItemViewProvider(item)));
		}
		
		boolean isSuccess = registerFillItemViewProvider(item.mViewProvider);
        if(!isSuccess){
            item.viewProvider(null);
        }
        // 0 means the item has no info color, so the adapter-wide default is applied.
        if(item.mInfoColorResId == 0){
        	item.mInfoColorResId = mDefaultInfoColorResId;
        }
        if(mInfoItemAddListeners != null){
			for(InfoItemAddListener l : mInfoItemAddListeners){
				l.onInfoItemAdded(this, item);
			}
		}
        notifyDataSetChanged();
	}

    /**
     * Registers each item's provider before the list is replaced, without the per-item wrap,
     * default color or listener steps of onItemAdded.
     */
    @Override
	public <T extends InfoItem> void replaceAll(Collection<T> collection) {
		for(T item : collection){
			registerFillItemViewProvider(item.mViewProvider);
		}
		super.replaceAll(collection);
	}

	/**
	 * Only the list entry is removed; any mapped views for the item stay in the view maps.
	 */
	@Override
	public void removeItem(InfoItem item){
    	mListObject.remove(item);
    	notifyDataSetChanged();
    }
    
    /**
     * Lookup by id; the parameter name notwithstanding, it matches getId exactly.
     */
    @Override
    public InfoItem findInfoItem(String nameTextId){
    	return findInfoItemById(nameTextId);
    }
    
    /**
     * Compares each id with the string resolved from the resource, so ids built from that resource
     * string match.
     */
    public InfoItem findInfoItemById(int nameResId){
    	for(InfoItem item : mListObject){
			if(item.equalTextId(nameResId)){
				return item;
			}
		}
    	return null;
    }
    
    public InfoItem findInfoItemById(String id){
    	for(InfoItem item : mListObject){
			if(item.getId().equals(id)){
				return item;
			}
		}
    	return null;
    }
    
    public boolean containInfoItem(InfoItem item){
    	for(InfoItem it : mListObject){
			if(it == item){
				return true;
			}
		}
    	return false;
    }
    
    public boolean containInfoItemId(String id){
    	for(InfoItem it : mListObject){
			if(it.getId().equals(id)){
				return true;
			}
		}
    	return false;
    }

    /**
     * A child view click reaches the item's click handler only when the view's tag is an InfoItem.
     * Handler exceptions are printed and swallowed so the adapter-level listener still runs; that
     * listener gets the raw tag, which may be any object or null.
     */
    @Override
	public void onClick(View v) {
    	Object tag = v.getTag();
    	if(tag != null && tag instanceof InfoItem){
    		InfoItem item = (InfoItem) tag;
    		try{
    			if(item.mChildViewClickHandler != null){
        			item.mChildViewClickHandler.onHandleChildViewClicked(item, v.getId(), v);
        		}
    		}catch (Exception e) {
				e.printStackTrace();
			}
    	}
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(this, tag, v.getId(), v);
		}
	}
	
	@Override
	public void swapItem(int fromPos, int toPos) {
		Collections.swap(mListObject,fromPos , toPos);
	}

	public static void updateInfoItem(SectionAdapter sectionAdapter,int nameResId,DataContext dataContext){
		updateInfoItem(sectionAdapter, WUtils.getString(nameResId), dataContext);
	}
	
    public static void updateInfoItem(SectionAdapter sectionAdapter,String id,DataContext dataContext){
    	// A null context is ignored here, whereas InfoItem.update(null) would clear the item's
    	// info.
    	if(dataContext == null){
    		return;
    	}
        InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, id);
        if(wrapper.mFinderAdapter != null){
        	InfoItem infoItem = wrapper.mInfoItem;
    		infoItem.update(dataContext);
    		wrapper.notifyItemChanged();
        }
        // The wrapper comes from a shared pool, so it is recycled whether or not the item was
        // found.
        wrapper.recycle();
    }
	
    public static void updateInfoItem(SectionAdapter sectionAdapter,int nameResId,CharSequence value){
    	updateInfoItem(sectionAdapter, XApplication.getApplication().getString(nameResId), value);
    }
    
	public static void updateInfoItem(SectionAdapter sectionAdapter,String id,CharSequence value){
		InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, id);
		if(wrapper.mFinderAdapter != null){
			InfoItem infoItem = wrapper.mInfoItem;
			// Without an updater the value becomes the info directly and any pending refresh state
			// is cleared. With an updater, the value is wrapped in a DataContext built from the
			// same string twice (null becomes empty) so the updater handles it like any other
			// update.
			if(infoItem.mInfoItemUpdater == null){
				infoItem.info(value).isRefresh(false);
			}else{
				value = value == null ? "" : value.toString();
				DataContext dataContext = new DataContext(value.toString(), value.toString());
				infoItem.update(dataContext);
			}
			wrapper.notifyItemChanged();
		}
		wrapper.recycle();
	}
	
	public static boolean removeInfoItem(SectionAdapter sectionAdapter,String id){
    	InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, id);
    	if(wrapper.mFinderAdapter != null){
    		// Removes from whichever child adapter found the item; the wrapper is recycled before
    		// returning on both paths.
    		wrapper.mFinderAdapter.removeItem(wrapper.mInfoItem);
    		 wrapper.recycle();
    		return true;
    	}
    	wrapper.recycle();
    	return false;
    }
	
	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,int nameResId){
    	return findInfoItemById(sectionAdapter, WUtils.getString(nameResId));
    }
	
	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,String id){
		InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, id);
		// The item is read out before recycle, since recycling may reset the pooled wrapper.
		InfoItem i = wrapper.mInfoItem;
		wrapper.recycle();
		return i;
	}
	
	/**
	 * Clears the pooled wrapper first so a result from an earlier use cannot leak through. Child
	 * adapters that are not InfoItemFinders are skipped, and the first adapter that finds the id
	 * wins.
	 */
	private static InfoItemFinderWrapper findInfoItem(SectionAdapter sectionAdapter,String id){
		InfoItemFinderWrapper wrapper = InfoItemFinderWrapper.getInstance();
		wrapper.setInfoItemFinderWrapper(null, null);
    	for(BaseAdapter adapt : sectionAdapter.getAllSectionAdapter()){
    		if(!(adapt instanceof InfoItemFinder)){
    			continue;
    		}
    		InfoItemFinder finder = (InfoItemFinder) adapt;
    		InfoItem item = finder.findInfoItem(id);
    		if(item != null){
    			wrapper.setInfoItemFinderWrapper(item, finder);
    			break;
    		}
        }
    	return wrapper;
    }
	
	@Override
	public void setEnable(boolean enable) {
		if(mEnable != enable){
			mEnable = enable;
			notifyDataSetChanged();
		}
	}
	
	public boolean isEnable(){
		return mEnable;
	}
	
	public static void setInfoItemInfo(InfoItem item,TextView textView){
		setInfoItemInfo(item, textView, item.mDisplayer, item.mInfo);
	}
	
	/**
	 * The displayer gets first chance; with no displayer, or when it returns false, the text is
	 * set directly.
	 */
	public static void setInfoItemInfo(InfoItem item,TextView textView,InfoItemDisplayer displayer,CharSequence info){
		if(displayer == null || !displayer.displayInfo(textView, info, item)){
			textView.setText(info);
		}
	}
	
	/**
	 * One form row: its display state, edit settings, refresh state, per-item behaviour hooks and
	 * free-form extras. All setters return the item so they can be chained.
	 */
	public static class InfoItem extends IDObject{
		private static final long serialVersionUID = 1L;

		public CharSequence mName;
		public int mNameColorResId = R.color.normal_black;
		public int mNameIcon;
		public InfoItemDisplayer mNameDisplayer;
		public Drawable mInfoDrawable;
		public CharSequence mInfo;
		/**
		 * 0 means unset; onItemAdded replaces it with the adapter's default color.
		 */
		public int mInfoColorResId;
		public CharSequence mRefreshInfo;
		public boolean mIsRefresh;
		public boolean mShowArrow; //右边显示箭头
		public boolean mIsCheck; //是否显示Check状态
		public boolean mUseEdit;
		public boolean mIsEditing;
		public boolean mIsShowDel;
		public boolean mIsOnLongClick; 
		/**
		 * Integer.MAX_VALUE means no line limit; singleLine toggles between that and 1.
		 */
		public int mMaxLines = Integer.MAX_VALUE;
		
		public int mArrowResId;
		/**
		 * By default, multi-line plain text for an editable row.
		 */
		public int mEditInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		public InputFilter[] mEditInputFilters;
		public List<TextWatcher> mEditTextWatchers;

		/**
		 * Set only through updateMustFit, which also changes the name color.
		 */
		private boolean mIsMustFill;
		
		public Object mExtra;
		
		/**
		 * Created on first write; the getters return null or the given default while it is absent.
		 */
		private HashMap<String, Object> mExtras;
		
		public InfoItemDisplayer mDisplayer;
		
		/**
		 * Created on first setInterface; getInterface returns null until then.
		 */
		private InterfaceHelper<Object> mInterfaces;
		
		public DataContext mDataContext;
		public InfoItemUpdater mInfoItemUpdater;
		public InfoItemUpdaterEx mInfoItemUpdaterEx;
		public FieldsBaseActivity.InfoItemChildViewClickHandler mChildViewClickHandler;
		
		/**
		 * Null means the adapter's default provider renders this row; onItemAdded may replace it
		 * with a wrapped one or reset it to null.
		 */
		public FillItemViewProvider mViewProvider;
		
		public InfoItemTipUpdater mInfoItemTipUpdater;
		
		/**
		 * The name also serves as the id.
		 */
		public InfoItem(String name) {
			super(name);
			mName = name;
		}
		
		public InfoItem(String id,String name){
			super(id);
			mName = name;
		}
		
		public static InfoItem build(int nameResId){
			return build(XApplication.getApplication().getString(nameResId));
		}
		
		public static InfoItem build(int idResId,String name){
			return build(XApplication.getApplication().getString(idResId),name);
		}
		
		public static InfoItem build(String name){
			return new InfoItem(name);
		}
		
		public static InfoItem build(String id,String name){
			return new InfoItem(id,name);
		}
		
		public InfoItem name(String name){
			mName = name;
			return this;
		}
		
		public InfoItem nameColorResId(int nameColorResId){
			mNameColorResId = nameColorResId;
			return this;
		}
		
		public InfoItem nameIcon(int resId){
			mNameIcon = resId;
			return this;
		}
		
		public InfoItem nameDisplayer(InfoItemDisplayer displayer){
			mNameDisplayer = displayer;
			return this;
		}
		
		public InfoItem info(CharSequence info){
			mInfo = info;
			return this;
		}
		
		public InfoItem infoColorResId(int infoColorResId){
			mInfoColorResId = infoColorResId;
			return this;
		}
		
		public InfoItem refreshInfo(CharSequence info){
			mRefreshInfo = info;
			return this;
		}
		
		public InfoItem isRefresh(boolean isRefresh){
			this.mIsRefresh = isRefresh;
			return this;
		}
		
		public InfoItem setRefresh(CharSequence refreshInfo){
			return isRefresh(true).refreshInfo(refreshInfo);
		}
		
		/**
		 * 右边是否箭头显示填写
		 */
		public InfoItem showArrow(boolean showArrow){
			mShowArrow = showArrow;
			return this;
		}
		
		public InfoItem arrowResId(int resId){
			mArrowResId = resId;
			// A non-zero resource also turns the arrow on, and 0 turns it off. canClick then
			// returns false, because a custom arrow is set.
			mShowArrow = resId != 0;
			return this;
		}
		
		public InfoItem infoDrawable(Drawable infoDrawble){
			mInfoDrawable = infoDrawble;
			return this;
		}
		
		public InfoItem isCheck(boolean isCheck){
			mIsCheck = isCheck;
			return this;
		}
		
		public InfoItem singleLine(boolean singleLine){
			mMaxLines = singleLine ? 1 : Integer.MAX_VALUE;
			return this;
		}
		
		public InfoItem displayer(InfoItemDisplayer displayer){
			mDisplayer = displayer;
			return this;
		}
		
		public InfoItem viewProvider(FillItemViewProvider viewProvider){
			mViewProvider = viewProvider;
			return this;
		}
		
		public InfoItem infoItemUpdater(InfoItemUpdater infoItemUpdater){
			mInfoItemUpdater = infoItemUpdater;
			return this;
		}
		
		public InfoItem infoItemUpdaterEx(InfoItemUpdaterEx infoItemUpdaterEx){
			mInfoItemUpdaterEx = infoItemUpdaterEx;
			return this;
		}
		
		public InfoItem infoItemTipUpdater(InfoItemTipUpdater infoItemTipUpdater){
			mInfoItemTipUpdater = infoItemTipUpdater;
			return this;
		}
		
		public InfoItem childViewClickHandler(FieldsBaseActivity.InfoItemChildViewClickHandler handler){
			mChildViewClickHandler = handler;
			return this;
		}
		
		/**
		 * The arrow follows the edit flag, but only when the flag actually changes.
		 */
		public InfoItem useEdit(boolean useEdit){
			if(mUseEdit != useEdit){
				mUseEdit = useEdit;
				showArrow(useEdit);
			}
			return this;
		}
		
		public InfoItem editInputType(int editInputType){
			mEditInputType = editInputType;
			return this;
		}
		
		public InfoItem editInputFilter(InputFilter[] editInputFilters){
			mEditInputFilters = editInputFilters;
			return this;
		}
		
		public InfoItem addEditTextWatcher(TextWatcher textWatcher){
			if(mEditTextWatchers == null){
				mEditTextWatchers = new ArrayList<TextWatcher>();
			}
			// The same watcher is not added twice.
			if(!mEditTextWatchers.contains(textWatcher)){
				mEditTextWatchers.add(textWatcher);
			}
			return this;
		}
		
		public InfoItem editTextWatchers(List<TextWatcher> textWatchers){
			// Replaces the whole list with the given reference; later addEditTextWatcher calls add
			// to that list.
			mEditTextWatchers = textWatchers;
			return this;
		}
		
		public InfoItem isShowDel(boolean isShowDel){
			mIsShowDel = isShowDel;
			return this;
		}
		
		public InfoItem extra(Object mExtra){
			this.mExtra = mExtra;
			return this;
		}
		
		public InfoItem setExtra(String key,Object value){
			if(mExtras == null){
				mExtras = new HashMap<String, Object>();
			}
			mExtras.put(key, value);
			return this;
		}
		
		public <T> InfoItem setExtras(Map<String, T> extras){
			if(extras != null){
				if(mExtras == null){
					mExtras = new HashMap<String, Object>();
				}
				mExtras.putAll(extras);
			}
			return this;
		}
		
		public Object getExtra(String key){
			return mExtras == null ? null : mExtras.get(key);
		}
		
		/**
		 * An unchecked cast, so a type mismatch surfaces as a ClassCastException where the caller
		 * uses the result.
		 */
		public <T> T getExtraValue(String key){
			if(mExtras == null){
				return null;
			}
			Object value = mExtras.get(key);
			return (T) value;
		}
		
		public long getExtraLong(String key,long def){
			if(mExtras == null){
				return def;
			}
			Object value = mExtras.get(key);
			// Only a stored Long is accepted; an Integer 5 under the key returns def, while
			// getExtraDouble would read it as 5.0.
			return value != null && value instanceof Long ? (Long)value : def;
		}
		
		public double getExtraDouble(String key,double defValue){
			if(mExtras == null){
				return defValue;
			}
			Object value = mExtras.get(key);
			return value != null && value instanceof Number ? ((Number)value).doubleValue() : defValue;
		}
		
		public <T> void setInterface(Class<T> classType,T addon){
			if(mInterfaces == null){
				mInterfaces = new InterfaceHelper<Object>();
			}
			mInterfaces.setInterface(classType, addon);
		}
		
		public <T> T getInterface(Class<T> classType){
			if(mInterfaces == null){
				return null;
			}
			return mInterfaces.getInterface(classType);
		}
		
		public <T> void setInterface(Class<T> classType,String subType,T addon){
			if(mInterfaces == null){
				mInterfaces = new InterfaceHelper<Object>();
			}
			mInterfaces.setInterface(classType, subType, addon);
		}
		
		public <T> T getInterface(Class<T> classType,String subType){
			if(mInterfaces == null){
				return null;
			}
			return mInterfaces.getInterface(classType, subType);
		}
		
		/**
		 * 判断是否为输入的String ID
		 * @param nameResId
		 */
		public boolean equalTextId(int nameResId){
			return getId().equals(XApplication.getApplication().getString(nameResId));
		}
		
		/**
		 * Clickable means an arrow is shown with the standard icon; setting arrowResId makes it
		 * non-clickable.
		 */
		public boolean canClick(){
			return mShowArrow && mArrowResId == 0;
		}
		
		public boolean isFillItem(){
			return mShowArrow;
		}
		
		public InfoItem setCanFill(){
			return setCanFill(true);
		}
		
		public InfoItem setCanFill(boolean canFill){
			showArrow(canFill);
			return this;
		}
		
		/**
		 * With a null context, an updater is given an empty DataContext and the info is cleared
		 * only if the updater declines. With a context, the info falls back to showString when
		 * there is no updater or it declines. Either way the refresh flag is cleared.
		 */
		public InfoItem update(DataContext dataContext){
			mDataContext = dataContext;
			if(dataContext == null){
				if(mInfoItemUpdater != null){
					DataContext dc = new DataContext("");
					if(!mInfoItemUpdater.onUpdateInfoItem(this, dc)){
						info(null);
					}
				}else{
					info(null);
				}
			}else{
				if(mInfoItemUpdater == null || !mInfoItemUpdater.onUpdateInfoItem(this, dataContext)){
					info(dataContext.showString);
				}
			}
			mIsRefresh = false;
			return this;
		}
		
		public InfoItem update(Propertys p){
			if(mInfoItemUpdaterEx == null || !mInfoItemUpdaterEx.onUpdateInfoItem(this, p)){
				// Falls back to the property value stored under this item's id.
				info(p.getStringValue(getId()));
			}
			mIsRefresh = false;
			return this;
		}
		
		public InfoItem updateMustFit(boolean mustFit){
			mIsMustFill = mustFit;
			// Uses the same two colors as the adapter's default NameColorProvider.
			mNameColorResId = mustFit ? R.color.must_fit_light : R.color.normal_black;
			return this;
		}
		
		public boolean isMustFit(){
			return mIsMustFill;
		}
	}
	
}
