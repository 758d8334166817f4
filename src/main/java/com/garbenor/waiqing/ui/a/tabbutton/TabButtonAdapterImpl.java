/*
 * Holds the tab state behind TabButtonAdapter: the TabButtonInfo list from SetBaseAdapter, sets of
 * hidden and disabled ids, an optional sort map and visibility flags. Mutators change that state
 * and call notifyDataSetChanged. This class overrides notifyDataSetChanged to run
 * checkButtonNumber, so the list view's visibility is recomputed after each notification. Clicks
 * arrive through onClick or performItemClick and follow one order in _performItemClick:
 * interceptor plugins, then the tab's own listener, then click plugins. onClick also falls back to
 * the OnChildViewClickListener. setDelegate must be called before clicks are dispatched, or
 * listeners and plugins receive a null adapter.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TabButtonAdapterImpl extends SetBaseAdapter<TabButtonInfo> implements View.OnClickListener{

	HListView mListview;
	/**
	 * Maps tab id to its view. onGetItemViewPoint and performItemClick read it, and a missing
	 * entry gives null or a placeholder view.
	 */
	HashMap<String,View> mMapIdToView = new HashMap<String, View>();
	/**
	 * Used as a set, storing each id as its own value. Since it keys on id alone, an id can be
	 * hidden before its tab is added.
	 */
	HashMap<String,String> mHideIds = new HashMap<String, String>();
	/**
	 * Also a set of ids: presence means disabled, and isItemEnable is its negation.
	 */
	HashMap<String,String> mDisableIds = new HashMap<String, String>();
	String mAddId = "-1";
	boolean mIsShow = true;
	/**
	 * Null means no sorting; requestSort does nothing until setLayoutSort creates the map.
	 */
	HashMap<String, Integer> mMapSort = null;
	boolean mNeedResort;
	boolean mAutoCombine;
	CharSequence mAutoCombineMenuTitle;
	OnChildViewClickListener mListener;
	Activity mActivity;
	TabButtonAdapter.OKBtnUIProvider mOKBtnUIProvider;
	TabButtonAdapter.LeftViewProvider mLeftViewProvider;
	TabButtonAdapter mDelegate;
	
	public TabButtonAdapterImpl(Activity activity,HListView listView) {
		mActivity = activity;
		mListview = listView;
	}

	void setDelegate(TabButtonAdapter adapter){
		mDelegate = adapter;
	}
	
	/**
	 * Sets the background, then forces the row height to that drawable's intrinsic height. Layout
	 * params are rewritten only when the height differs.
	 */
	public void setListViewBg(int resid){
		mListview.setBackgroundResource(resid);
		ViewGroup.LayoutParams lp = mListview.getLayoutParams();
		int height = getTabHeight();
		if(lp != null && lp.height != height){
			lp.height = height;
			mListview.setLayoutParams(lp);
		}
	}
	
	/**
	 * Reads the list view's background, so a background must already be set, for example through
	 * setListViewBg.
	 */
	public int getTabHeight(){
		return mListview.getBackground().getIntrinsicHeight();
	}
	
	public HListView getListView(){
		return mListview;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		this.mListener = listener;
	}
	
	public void setAddId(String id){
		mAddId = id;
		notifyDataSetChanged();
	}
	
	/**
	 * Drops the sort values without re-sorting or notifying, so the current order stays, and later
	 * adds are appended unsorted.
	 */
	public void clearLayoutSort(){
		mMapSort = null;
	}
	
	/**
	 * Each call re-sorts the whole list, so setting n values costs n sorts.
	 */
	public void setLayoutSort(String id,int sort){
		if(mMapSort == null){
			mMapSort = new HashMap<String, Integer>();
		}
		mMapSort.put(id, sort);
		requestSort();
	}
	
	/**
	 * Tabs with a sort value come first, ascending. Tabs without one count as Integer.MAX_VALUE,
	 * so they tie and keep insertion order, since Collections.sort is stable. Example: values 2
	 * and 5 compare as -1.
	 */
	protected void requestSort(){
		if(mMapSort != null){
			Collections.sort(mListObject, new Comparator<TabButtonInfo>(){
				@Override
				public int compare(TabButtonInfo lhs, TabButtonInfo rhs) {
					Integer left = mMapSort.get(lhs.getId());
					Integer right = mMapSort.get(rhs.getId());
					int lv = (left == null ? Integer.MAX_VALUE : left);
					int rv = (right == null ? Integer.MAX_VALUE : right);
					return lv < rv ? -1 : (lv == rv ? 0 : 1);
				}});
			
			// Notifies only when a sort actually ran.
			notifyDataSetChanged();
		}
	}
	
	public void setOKBtnUIProvider(TabButtonAdapter.OKBtnUIProvider provider){
		mOKBtnUIProvider = provider;
	}
	
	public void setLeftViewProvider(TabButtonAdapter.LeftViewProvider provider){
		mLeftViewProvider = provider;
	}
	
	public void setShow(boolean isShow){
		if(mIsShow != isShow){
			mIsShow = isShow;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Each setTabButtonText variant edits the stored info in place and notifies only when a tab
	 * with that id exists; an unknown id changes nothing.
	 */
	public void setTabButtonText(String id,int nameResId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(nameResId);
			notifyDataSetChanged();
		}
	}
	
	public void setTabButtonText(String id,String name){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = name;
			notifyDataSetChanged();
		}
	}
	
	public void setTabButtonText(String id,int nameResId,int iconResId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(nameResId);
			info.mIcon = iconResId;
			notifyDataSetChanged();
		}
	}
	
	public void setTabButtonText(String id,int nameResId,int iconResId,int textColorResId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(nameResId);
			info.mIcon = iconResId;
			info.mNameColor = textColorResId;
			notifyDataSetChanged();
		}
	}
	
	public TabButtonInfo findTabButtonInfo(int nameId){
		return findTabButtonInfo(WUtils.getString(nameId));
	}
	
	/**
	 * Linear search by id that returns the first match, or null when none matches.
	 */
	public TabButtonInfo findTabButtonInfo(String id){
		for(TabButtonInfo info : mListObject){
			if(info.getId().equals(id)){
				return info;
			}
		}
		return null;
	}
	
	public boolean isAutoCombine(){
		return mAutoCombine;
	}
	
	public void setAutoCombine(boolean combine){
		if(mAutoCombine != combine){
			mAutoCombine = combine;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stored without notifying, unlike setAutoCombine.
	 */
	public void setAutoCombineMenuTitle(CharSequence title){
		mAutoCombineMenuTitle = title;
	}
	
	/**
	 * Counts listed tabs whose id is not hidden. Hidden ids with no matching tab do not affect the
	 * count.
	 */
	public int getShowCount(){
		int count = 0;
		for(TabButtonInfo info : mListObject){
			if(!mHideIds.containsKey(info.getId())){
				++count;
			}
		}
		return count;
	}
	
	/**
	 * Each notification also recomputes the row's visibility, which is why mutators call this even
	 * when only a flag changed.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		checkButtonNumber();
	}
	
	/**
	 * Without a left view, the row hides when no tab is visible; for example, three tabs that are
	 * all hidden give GONE even when mIsShow is true. With a left view, only mIsShow decides.
	 */
	protected void checkButtonNumber(){
		if(mListview == null){
			return;
		}
		if(mLeftViewProvider == null){
			if(getShowCount() == 0){
				mListview.setVisibility(View.GONE);
			}else{
				if(mIsShow){
					mListview.setVisibility(View.VISIBLE);
				}else{
					mListview.setVisibility(View.GONE);
				}
			}
		}
		else if(mIsShow){
			mListview.setVisibility(View.VISIBLE);
		}else{
			mListview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds no item; it only reapplies the visibility rule.
	 */
	public void addBackItem(){
		checkButtonNumber();
	}
	
	public void addChooseTimeItem(View.OnClickListener listener){
		// Id and name both come from the choose_time string, so the tab is found by that text.
		addItem(new TabButtonInfo(WUtils.getString(R.string.choose_time), R.drawable.tab_btn_history).setClickListener(listener));
	}
	
	public void addItem(int nameId,int iconResId){
		addItem(WUtils.getString(nameId),iconResId);
	}
	
	public void addItem(String id, int iconResId) {
		addItem(new TabButtonInfo(id,iconResId));
	}

	public void addItem(String id, int nameId, int iconResId) {
		addItem(new TabButtonInfo(id, WUtils.getString(nameId), iconResId));
	}
	
	public void addItem(String id, int nameId, int iconResId,View.OnClickListener listener) {
		addItem(new TabButtonInfo(id, WUtils.getString(nameId), iconResId).setClickListener(listener));
	}

	public void insertItem(int index,int nameId,int iconId){
		addItem(index, new TabButtonInfo(XApplication.getApplication().getString(nameId), iconId));
	}
	
	/**
	 * Re-sorts after every add, so a tab with a sort value moves ahead of tabs without one. For
	 * example, with values {B:1}, adding A and then B gives the order B, A.
	 */
	@Override
	public void addItem(TabButtonInfo info) {
		super.addItem(info);
		requestSort();
	}

	/**
	 * 显示
	 */
	public void showItem(int id,boolean isShow){
		showItem(WUtils.getString(id), isShow);
	}
	
	public void showItem(String id,boolean isShow){
		if(isShow){
			showItem(id);
		}else{
			hideItem(id);
		}
	}
	
	public void showItem(int id){
		showItem(WUtils.getString(id));
	}
	
	/**
	 * Notifies even when the id was not hidden.
	 */
	public void showItem(String id){
		mHideIds.remove(id);
		notifyDataSetChanged();
	}
	
	public void hideItem(int id) {
		hideItem(WUtils.getString(id));
	}
	
	public boolean isHideItem(String id) {
		return mHideIds.containsKey(id);
	}
	
	public final Point getItemViewPoint(int id){
		return getItemViewPoint(WUtils.getString(id));
	}
	
	/**
	 * A hidden tab reports null without consulting the subclass hook.
	 */
	public final Point getItemViewPoint(String id){
		if(isHideItem(id)){
			return null;
		}
		return onGetItemViewPoint(id);
	}
	
	/**
	 * x is the horizontal center of the view's global visible rect, so left 100 and width 60 give
	 * 130. y is what WUtils.getViewTop returns for the list view against the activity's content
	 * view.
	 */
	protected Point onGetItemViewPoint(String id){
		View view = mMapIdToView.get(id);
		if(view != null){
			Rect r = new Rect();
			view.getGlobalVisibleRect(r);
			int headHeight = WUtils.getViewTop(mListview, mActivity.findViewById(android.R.id.content));
			return new Point(r.left + r.width() / 2, headHeight);
		}
		return null;
	}

	public void hideItem(String id) {
		mHideIds.put(id, id);
		notifyDataSetChanged();
	}

	public void setEnableItem(int id,boolean isEnable){
		setEnableItem(WUtils.getString(id), isEnable);
	}
	
	/**
	 * Notifies only on a real change: remove returns non-null only if the id was disabled, and put
	 * returns null only if it was not.
	 */
	public void setEnableItem(String id,boolean isEnable){
		if(isEnable){
			if(mDisableIds.remove(id)!=null){
				notifyDataSetChanged();
			}
		}else{
			if(mDisableIds.put(id, id) == null){
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Touches only the ids of tabs now in the list and always notifies. Disabled ids of absent
	 * tabs survive setAllEnable(true).
	 */
	public void setAllEnable(boolean isEnable){
		if(isEnable){
			for(TabButtonInfo info : mListObject){
				mDisableIds.remove(info.getId());
			}			
		}else{
			for(TabButtonInfo info : mListObject){
				mDisableIds.put(info.getId(),info.getId());
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isItemEnable(int id){
		return isItemEnable(WUtils.getString(id));
	}
	
	public boolean isItemEnable(String id){
		return !mDisableIds.containsKey(id);
	}
	
	public void performItemClick(String id){
		final TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			View view = mMapIdToView.get(info.getId());
			// With no mapped view, a new View tagged with the info is passed, so listeners that
			// read getTag() still find the tab.
			if(view == null){
				view = new View(mActivity);
				view.setTag(info);
			}
			_performItemClick(info, view);
		}
	}
	
	/**
	 * Tags other than TabButtonInfo, and tab clicks that nothing handled, fall through to
	 * mListener together with the delegate adapter and the view's id.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag != null && tag instanceof TabButtonInfo){
			if(_performItemClick((TabButtonInfo)tag,v)){
				return;
			}
		}
		
		if(mListener != null){
			mListener.onChildViewClicked(mDelegate, tag, v.getId(), v);
		}
	}
	
	/**
	 * Returns true once something handles the click. Plugins are consulted only when the activity
	 * is a BaseActivity, and click plugins run only when the tab has no listener of its own.
	 */
	private boolean _performItemClick(TabButtonInfo tag,View v){
		final TabButtonAdapter a = mDelegate;
		final Activity activity = mActivity;
		
		BaseActivity ba = null;
		if(activity instanceof BaseActivity){
			ba = (BaseActivity) activity;
			for(TabButtonClickInterceptActivityPlugin plugin : ba.getPlugins(TabButtonClickInterceptActivityPlugin.class)){
				if(plugin.onInterceptTabButtonClick(a, tag)){
					return true;
				}
			}
		}
		if(tag.mListener != null){
			tag.mListener.onClick(v);
			return true;
		}else{
			if(ba != null){
				for(TabButtonClickActivityPlugin plugin : ba.getPlugins(TabButtonClickActivityPlugin.class)){
					if(plugin.onTabButtonClicked(a, tag)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The base row reports no shadow height; subclasses may override this.
	 */
	public int getTabBgShadowHeight() {
		return 0;
	}
}
