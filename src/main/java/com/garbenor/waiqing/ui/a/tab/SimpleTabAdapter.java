package com.garbenor.waiqing.ui.a.tab;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab strip shown as one row of a list, with a second copy that stays pinned at the top while
 * the list scrolls (StickyHeader). Each tab has an id (tag) and a name; clicking a tab makes it
 * current and tells the TabUIProvider and every TabChangePlugin of the activity.
 *
 * The strip view holds a horizontal container (R.id.viewContainer) for the tab views, an
 * indicator (R.id.ivIndicator) and a separator (R.id.viewSeperator); when the given layout lacks
 * them, the strip is built in code.
 */
public class SimpleTabAdapter extends HideableAdapter implements StickyHeader,View.OnClickListener{

	/**
	 * Creates the tab views and draws the current tab.
	 */
	public static interface TabUIProvider{
		public void addTab(SimpleTabAdapter adapter,String tag,String name);

		public void onTabInited(SimpleTabAdapter adapter);

		public void onTabChanged(SimpleTabAdapter adapter);

		public void setText(View v,String text);
	}

	private BaseActivity mActivity;
	private Strip mStrip;
	private Strip mStickyStrip;
	private List<String> mTabIds = new ArrayList<String>();
	private List<String> mTabNames = new ArrayList<String>();
	protected int mCurrentTab = 0;
	private boolean mInited;
	private TabUIProvider mTabUIProvider;

	private static class Strip{
		View mRoot;
		ViewGroup mContainer;
		View mIndicator;
		List<View> mTabViews = new ArrayList<View>();
	}

	public SimpleTabAdapter(BaseActivity activity){
		this(activity, 0);
	}

	public SimpleTabAdapter(BaseActivity activity,int layoutId){
		mActivity = activity;
		mStrip = createStrip(layoutId);
		mStickyStrip = createStrip(layoutId);
	}

	private Strip createStrip(int layoutId){
		Strip s = new Strip();
		if(layoutId != 0){
			try {
				View v = SystemUtils.inflate(mActivity, layoutId);
				View c = v.findViewById(R.id.viewContainer);
				if(c instanceof ViewGroup){
					s.mRoot = v;
					s.mContainer = (ViewGroup) c;
					s.mIndicator = v.findViewById(R.id.ivIndicator);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(s.mRoot == null){
			LinearLayout root = new LinearLayout(mActivity);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			LinearLayout container = new LinearLayout(mActivity);
			container.setId(R.id.viewContainer);
			container.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(container, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(45)));
			ImageView indicator = new ImageView(mActivity);
			indicator.setId(R.id.ivIndicator);
			indicator.setScaleType(ImageView.ScaleType.FIT_XY);
			root.addView(indicator, new LinearLayout.LayoutParams(0, WUtils.dipToPixel(2)));
			View sep = new View(mActivity);
			sep.setId(R.id.viewSeperator);
			sep.setBackgroundColor(0xffdddddd);
			root.addView(sep, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			s.mRoot = root;
			s.mContainer = container;
			s.mIndicator = indicator;
		}
		return s;
	}

	public SimpleTabAdapter setTabUIProvider(TabUIProvider provider){
		mTabUIProvider = provider;
		return this;
	}

	public TabUIProvider getTabUIProvider(){
		if(mTabUIProvider == null){
			mTabUIProvider = new DefaultTabUIProvider();
		}
		return mTabUIProvider;
	}

	/**
	 * The tab's id and name are both the string.
	 */
	public SimpleTabAdapter addTab(int nameResId){
		String name = mActivity.getString(nameResId);
		return addTab(name, name);
	}

	public SimpleTabAdapter addTab(String tag,String name){
		getTabUIProvider().addTab(this, tag, name);
		return this;
	}

	/**
	 * Adds the views of one tab to both strips: inflated from the layout (a TextView is made when
	 * the layout is 0 or its root is no TextView) and laid out with a copy of lp.
	 */
	public void addTabView(String tag,String name,int layoutId,LinearLayout.LayoutParams lp){
		mTabIds.add(tag);
		mTabNames.add(name);
		int index = mTabIds.size() - 1;
		addTabView(mStrip, index, name, layoutId, lp);
		addTabView(mStickyStrip, index, name, layoutId, lp);
	}

	private void addTabView(Strip s,int index,String name,int layoutId,LinearLayout.LayoutParams lp){
		View v = null;
		if(layoutId != 0){
			try {
				v = SystemUtils.inflate(mActivity, layoutId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!(v instanceof TextView) && (v == null || layoutId == 0 || v instanceof ViewGroup && ((ViewGroup)v).getChildCount() == 0)){
			TextView tv = new TextView(mActivity);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(15);
			v = tv;
		}
		v.setTag(index);
		v.setOnClickListener(this);
		getTabUIProvider().setText(v, name);
		LinearLayout.LayoutParams copy = lp == null ?
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1) :
				new LinearLayout.LayoutParams(lp);
		s.mContainer.addView(v, copy);
		s.mTabViews.add(v);
	}

	/**
	 * Changes the text of a tab in both strips.
	 */
	public void setText(int index,String text){
		getTabUIProvider().setText(mStrip.mTabViews.get(index), text);
		getTabUIProvider().setText(mStickyStrip.mTabViews.get(index), text);
	}

	public int getTabCount(){
		return mTabIds.size();
	}

	public View getTabView(int index){
		return mStrip.mTabViews.get(index);
	}

	public View getStickyTabView(int index){
		return mStickyStrip.mTabViews.get(index);
	}

	public View getIndicatorView(){
		return mStrip.mIndicator;
	}

	public View getStickyIndicatorView(){
		return mStickyStrip.mIndicator;
	}

	public String getTabId(int index){
		return mTabIds.get(index);
	}

	public String getTabName(int index){
		return mTabNames.get(index);
	}

	public int getCurrentTab(){
		return mCurrentTab;
	}

	public String getCurrentTabId(){
		return mCurrentTab >= 0 && mCurrentTab < mTabIds.size() ? mTabIds.get(mCurrentTab) : null;
	}

	/**
	 * Hides the view with the id in both strips.
	 */
	public void hideView(int viewId){
		hideView(mStrip, viewId);
		hideView(mStickyStrip, viewId);
	}

	private void hideView(Strip s,int viewId){
		View v = s.mRoot.findViewById(viewId);
		if(v != null){
			v.setVisibility(View.GONE);
		}
	}

	public void setContainerViewHeight(int height){
		WUtils.setViewLayoutParamsHeight(mStrip.mContainer, height);
		WUtils.setViewLayoutParamsHeight(mStickyStrip.mContainer, height);
	}

	public void setBackground(int resId){
		mStrip.mRoot.setBackgroundResource(resId);
		mStickyStrip.mRoot.setBackgroundResource(resId);
	}

	/**
	 * Call after the tabs are added: lets the UI provider set up the indicator and selects the
	 * current tab (the first unless changeTab was called before), telling the plugins.
	 */
	public void initTab(){
		mInited = true;
		getTabUIProvider().onTabInited(this);
		if(mCurrentTab >= getTabCount()){
			mCurrentTab = 0;
		}
		notifyTabChanged();
	}

	public void changeTab(int index){
		if(index < 0 || index >= getTabCount()){
			return;
		}
		if(index == mCurrentTab && mInited){
			return;
		}
		mCurrentTab = index;
		if(mInited){
			notifyTabChanged();
		}
	}

	public void changeTab(String tabId){
		int index = mTabIds.indexOf(tabId);
		if(index >= 0){
			changeTab(index);
		}
	}

	private void notifyTabChanged(){
		updateSelected(mStrip);
		updateSelected(mStickyStrip);
		getTabUIProvider().onTabChanged(this);
		onTabChanged(mCurrentTab);
		for(TabChangePlugin p : mActivity.getPlugins(TabChangePlugin.class)){
			p.onTabChanged(this);
		}
	}

	/**
	 * The current tab has changed (also on initTab); for subclasses.
	 */
	protected void onTabChanged(int index){
	}

	private void updateSelected(Strip s){
		for(int i = 0; i < s.mTabViews.size(); ++i){
			s.mTabViews.get(i).setSelected(i == mCurrentTab);
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof Integer){
			changeTab((Integer)tag);
		}
	}

	@Override
	public int getCount() {
		return isShow() ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mStrip.mRoot;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean isItemViewTypeSticky(int itemViewType) {
		return true;
	}

	@Override
	public View getStickyHeaderView(View convertView, int itemViewType, int position, ViewGroup parent) {
		return mStickyStrip.mRoot;
	}

	/**
	 * Equal-width text tabs with a line indicator under the current one.
	 */
	private static class DefaultTabUIProvider implements TabUIProvider,TabLineIndicatorAnimator.TabViewProvider{

		private SimpleTabAdapter mAdapter;
		private TabLineIndicatorAnimator mAnimator;

		@Override
		public void addTab(SimpleTabAdapter adapter, String tag, String name) {
			adapter.addTabView(tag, name, 0,
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		@Override
		public void onTabInited(SimpleTabAdapter adapter) {
			mAdapter = adapter;
			mAnimator = new TabLineIndicatorAnimator(this);
			if(adapter.getIndicatorView() != null){
				adapter.getIndicatorView().setBackgroundColor(Color.rgb(0xdf, 0x4a, 0x29));
				mAnimator.addAnimatorView(adapter.getIndicatorView());
			}
			if(adapter.getStickyIndicatorView() != null){
				adapter.getStickyIndicatorView().setBackgroundColor(Color.rgb(0xdf, 0x4a, 0x29));
				mAnimator.addAnimatorView(adapter.getStickyIndicatorView());
			}
		}

		@Override
		public void onTabChanged(SimpleTabAdapter adapter) {
			if(mAnimator != null && adapter.getTabCount() > 0){
				mAnimator.startAnimation(adapter.getCurrentTab());
			}
		}

		@Override
		public void setText(View v, String text) {
			if(v instanceof TextView){
				((TextView)v).setText(text);
			}
		}

		@Override
		public int getLineWidth(int index) {
			return getTabWidth(index);
		}

		@Override
		public int getTabWidth(int index) {
			View v = mAdapter.getTabView(index);
			int w = v.getWidth();
			if(w == 0){
				w = com.garbenor.core.XApplication.getScreenWidth() / Math.max(1, mAdapter.getTabCount());
			}
			return w;
		}
	}
}
