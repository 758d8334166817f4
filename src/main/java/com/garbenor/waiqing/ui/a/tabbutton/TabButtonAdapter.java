/*
 * Shows a row of tab buttons in an HListView and hands all state and behavior to a
 * TabButtonAdapterImpl obtained from WQUIProvider's creator. Each public call forwards to that
 * implementation. Overloads taking an int first turn a string resource into the text that serves
 * as the tab id. The implementation gets this adapter back as its delegate, so click listeners and
 * plugins receive the public adapter and not the implementation. initBottomTabUI finds or builds
 * the list view and caches the adapter in its tag, so repeated calls for the same list view reuse
 * one instance.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonAdapter extends BaseAdapter{

	/**
	 * Supplies an extra view at the left of the tab row. Once a provider is set, the
	 * implementation shows or hides the row by mIsShow alone, even when no tab is visible.
	 */
	public static interface LeftViewProvider{
		public View createLeftView(TabButtonAdapter adapter,ViewGroup parent);
		public void updateLeftView(TabButtonAdapter adapter,View view);
		public int getLeftViewWidth();
	}
	
	public static interface OKBtnUIProvider{
		public View createOKBtnView(TabButtonAdapter adapter,ViewGroup parent);
		public void updateOKBtnView(TabButtonAdapter adapter,View view,TabButtonInfo info);
		public int getOKBtnViewWidth();
	}
	
	/**
	 * Describes one tab. The id inherited from IDObject is the key for lookups, hiding, disabling
	 * and sort values, while mName is only the text shown.
	 */
	public static class TabButtonInfo extends IDObject {
		
		private static final long serialVersionUID = 1L;

		public TabButtonInfo(String id,String name,int icon) {
			super(id);
			this.mName = name;
			this.mIcon = icon;
		}
		
		/**
		 * The resolved resource text becomes both id and name, so later lookups must pass that
		 * same text or the same resource.
		 */
		public TabButtonInfo(int nameId,int icon){
			this(WUtils.getString(nameId),icon);
		}
		
		public TabButtonInfo(String name,int icon){
			this(name,name,icon);
		}
		
		/**
		 * Each setter returns this so it can be chained onto a constructor, as the addItem
		 * overloads do with setClickListener.
		 */
		public TabButtonInfo setCombineIcon(int combineicon) {
			this.mCombineIcon = combineicon;
			return this;
		}

		public TabButtonInfo setCombineTextColor(int combinetextcolor) {
			this.mCombineTextColor = combinetextcolor;
			return this;
		}

		public TabButtonInfo setUnreadNumber(int unreadNumber) {
			this.mUnreadNumber = unreadNumber;
			return this;
		}

		public TabButtonInfo setClickListener(View.OnClickListener listener) {
			this.mListener = listener;
			return this;
		}

		public String mName;
		public int mIcon;
		public int mCombineIcon;
		/**
		 * Default name color resource; the four-argument setTabButtonText replaces it.
		 */
		public int mNameColor = R.color.tab_btn_name_version2;
		/**
		 * Stays null until setCombineTextColor is called, unlike the int fields, which default to
		 * 0.
		 */
		public Integer mCombineTextColor;
		int mUnreadNumber = 0;
		/**
		 * When non-null, a click on this tab calls it if no interceptor plugin took the click, and
		 * no click plugins are asked afterwards.
		 */
		View.OnClickListener mListener;
	}
	
	/**
	 * Holds every tab, the hidden and disabled sets and the sort map; this class keeps no tab
	 * state of its own.
	 */
	private TabButtonAdapterImpl mImpl;
	
	/**
	 * Searches in order: a view with id hlv, then an XScreenView that adds a tab row, then an
	 * activity implementing TabButtonContentCreator.
	 */
	public static TabButtonAdapter initBottomTabUI(Activity activity){
		HListView listView = (HListView) activity.findViewById(R.id.hlv);
		if (listView == null) {
			// 优先使用 XScreenView
			View xScreenView = activity.findViewById(R.id.xscreen_view);
			if (xScreenView != null) {
				listView = ((XScreenView) xScreenView).addTabButtonView();
			} else if (activity instanceof TabButtonContentCreator) {
				// 没有使用 XScreenView 就使用 TabButtonContentCreator
				TabButtonContentCreator creator = (TabButtonContentCreator) activity;
				listView = creator.onAddTabButtonContent(activity);
			}
		}
		if (listView != null) {
			// The tag caches the adapter, so a second call for the same list view returns the
			// first instance and does not replace the list's adapter.
			TabButtonAdapter adapter = (TabButtonAdapter) listView.getTag();
			if (adapter == null) {
				adapter = new TabButtonAdapter(activity, listView);
				listView.setAdapter(adapter);
				listView.setTag(adapter);
			}
			return adapter;
		}
		// When no list view is found, the adapter is bound to a new HListView that this method
		// never adds to a layout, so nothing is shown unless the caller attaches it through
		// getListView.
		return new TabButtonAdapter(activity, new HListView(activity));
	}
	
	/**
	 * The creator picks the concrete implementation. setDelegate must follow so that the
	 * implementation can pass this adapter to click listeners and plugins.
	 */
	public TabButtonAdapter(Activity activity, HListView listView) {
		TabButtonAdapterImplCreator implCreator = WQUIProvider.getInstance().getTabButtonAdapterImplCreator();
		mImpl = implCreator.onCreateTabButtonAdapter(activity, listView);
		mImpl.setDelegate(this);
	}
	
	public HListView getListView(){
		return mImpl.getListView();
	}
	
	public int getTabHeight(){
		return mImpl.getTabHeight();
	}
	
	public int getTabBgShadowHeight(){
		return mImpl.getTabBgShadowHeight();
	}
	
	/**
	 * The implementation itself is the listener, so clicking a view tagged with a TabButtonInfo
	 * takes the same dispatch path as performItemClick.
	 */
	public View.OnClickListener getClickListener(){
		return mImpl;
	}
	
	public void setAddId(String id){
		mImpl.setAddId(id);
	}
	
	public void setShow(boolean show){
		mImpl.setShow(show);
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mImpl.setOnChildViewClickListener(listener);
	}
	
	public void setTabButtonText(String id,int nameResId){
		mImpl.setTabButtonText(id, nameResId);
	}
	
	public void setTabButtonText(String id,String text){
		mImpl.setTabButtonText(id, text);
	}
	
	public void setTabButtonText(String id,int nameResId,int iconId){
		mImpl.setTabButtonText(id, nameResId, iconId);
	}
	
	public void setTabButtonText(String id,int nameResId,int iconId,int nameColorResId){
		mImpl.setTabButtonText(id, nameResId, iconId, nameColorResId);
	}
	
	public TabButtonInfo findTabButtonInfo(int nameId){
		return mImpl.findTabButtonInfo(nameId);
	}
	
	public TabButtonInfo findTabButtonInfo(String id){
		return mImpl.findTabButtonInfo(id);
	}
	
	public boolean isAutoCombine(){
		return mImpl.isAutoCombine();
	}
	
	public void setAutoCombine(boolean autoCombine){
		mImpl.setAutoCombine(autoCombine);
	}
	
	public void setAutoCombineMenuTitle(CharSequence title){
		mImpl.setAutoCombineMenuTitle(title);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mImpl.getView(position, convertView, parent);
	}
	
	public void clear(){
		mImpl.clear();
	}
	
	public void registerItemObserver(SetBaseAdapter.ItemObserver observer){
		mImpl.registerItemObserver(observer);
	}
	
	public void setOKBtnUIProvider(OKBtnUIProvider provider){
		mImpl.setOKBtnUIProvider(provider);
	}
	
	public void setLeftViewProvider(LeftViewProvider provider){
		mImpl.setLeftViewProvider(provider);
	}
	
	public void clearLayoutSort(){
		mImpl.clearLayoutSort();
	}
	
	/**
	 * The int is a string resource whose text is the tab id, the same id that addItem(int,int)
	 * creates.
	 */
	public void setLayoutSort(int idTabName,int value){
		setLayoutSort(WUtils.getString(idTabName), value);
	}
	
	public void setLayoutSort(String id,int value){
		mImpl.setLayoutSort(id, value);
	}
	
	public void addBackItem(){
		mImpl.addBackItem();
	}
	
	public void addChooseTimeItem(){
		mImpl.addChooseTimeItem(null);
	}
	
	public void addChooseTimeItem(View.OnClickListener listener){
		mImpl.addChooseTimeItem(listener);
	}
	
	public void addItem(int nameId,int iconId){
		mImpl.addItem(nameId, iconId);
	}
	
	/**
	 * The info is built here so the listener can be attached; its id equals the resolved name.
	 */
	public void addItem(int nameId,int iconId,View.OnClickListener listener){
		mImpl.addItem(new TabButtonInfo(WUtils.getString(nameId), iconId).setClickListener(listener));
	}
	
	public void addItem(String id,int iconId){
		mImpl.addItem(id, iconId);
	}
	
	public void addItem(String id,int iconId,View.OnClickListener listener){
		mImpl.addItem(new TabButtonInfo(id,iconId).setClickListener(listener));
	}
	
	public void addItem(String id,int nameId,int iconId){
		mImpl.addItem(new TabButtonInfo(id,WUtils.getString(nameId),iconId));
	}
	
	public void addItem(String id,int nameId,int iconId,View.OnClickListener listener){
		mImpl.addItem(new TabButtonInfo(id,WUtils.getString(nameId),iconId).setClickListener(listener));
	}
	
	public void addItem(TabButtonInfo info){
		mImpl.addItem(info);
	}
	
	public void addItem(int index,TabButtonInfo info){
		mImpl.addItem(index, info);
	}
	
	/**
	 * Same result as addItem(int,TabButtonInfo), with id and name both taken from the string
	 * resource.
	 */
	public void insertItem(int index,int nameId,int iconId){
		mImpl.addItem(index, new TabButtonInfo(XApplication.getApplication().getString(nameId), iconId));
	}
	
	public TabButtonInfo removeItemById(String id){
		return mImpl.removeItemById(id);
	}
	
	public void showItem(int id,boolean isShow){
		mImpl.showItem(WUtils.getString(id), isShow);
	}
	
	public void showItem(String id,boolean isShow){
		mImpl.showItem(id, isShow);
	}
	
	public void showItem(int id){
		mImpl.showItem(WUtils.getString(id));
	}
	
	public void showItem(String id){
		mImpl.showItem(id);
	}
	
	
	
	public void hideItem(int id){
		mImpl.hideItem(WUtils.getString(id));
	}
	
	public Point getItemViewPoint(int id){
		return mImpl.getItemViewPoint(WUtils.getString(id));
	}
	
	public Point getItemViewPoint(String id){
		return mImpl.getItemViewPoint(id);
	}
	
	public boolean isHideItem(String id){
		return mImpl.isHideItem(id);
	}
	
	public void hideItem(String id){
		mImpl.hideItem(id);
	}
	
	/**
	 * Passes the raw resource id on; the implementation resolves it to the tab id.
	 */
	public void setEnableItem(int id,boolean isEnable){
		mImpl.setEnableItem(id, isEnable);
	}
	
	public void setEnableItem(String id,boolean isEnable){
		mImpl.setEnableItem(id, isEnable);
	}
	
	public void setAllEnable(boolean isEnable){
		mImpl.setAllEnable(isEnable);
	}
	
	public boolean isItemEnable(int id){
		return mImpl.isItemEnable(id);
	}
	
	public boolean isItemEnable(String id){
		return mImpl.isItemEnable(id);
	}
	
	/**
	 * The observer is registered both here and on the implementation, so notifications raised
	 * through either one reach it. unregisterDataSetObserver undoes both, and the two calls must
	 * stay paired.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		mImpl.registerDataSetObserver(observer);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mImpl.unregisterDataSetObserver(observer);
	}

	/**
	 * Position queries go to the implementation, so positions refer to its list after any
	 * reordering by setLayoutSort.
	 */
	@Override
	public int getCount() {
		return mImpl.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mImpl.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mImpl.getItemId(position);
	}
	
	/**
	 * Resolves the resource to a tab id and dispatches the click even when the tab has no view
	 * yet.
	 */
	public void performItemClick(int id){
		performItemClick(WUtils.getString(id));
	}
	
	public void performItemClick(String id){
		mImpl.performItemClick(id);
	}
}
