/*
 * Stacks one ListView per level of a tree inside a RelativeLayout and slides the levels sideways
 * with one shared Scroller, whose frames a Runnable applies by reposting itself on the handler. A
 * click on an item with children records in addtype how the next level should appear and asks the
 * listener for data. The listener is expected to answer through addData, which creates the root,
 * pushes a new level or refills the last level. mMultiLevelViews, the child view order and
 * mAdapterToLevelView must stay in step. onItemClick and removeLastListView ignore calls while the
 * Scroller is still running.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiLevelListView extends RelativeLayout implements AdapterView.OnItemClickListener{
	/**
	 * Level views in push order: index 0 is the root, the last entry is the level on top, and each
	 * view's tag holds its adapter.
	 */
	protected List<View> mMultiLevelViews = new ArrayList<View>();
	/**
	 * Keyed by the adapter wrapped inside each level's wrapper, not by the wrapper set on the
	 * ListView.
	 */
	protected HashMap<BaseAdapter,View> mAdapterToLevelView = new HashMap<BaseAdapter,View>();

	private MultiLevelListener listener;
	
	protected Scroller mScroller;
	/**
	 * Set by onItemClick before the data request and read by addData: 0 builds a root, 1 pushes a
	 * level from the left-edge list with nothing pressed, 3 pushes from a deeper list, and any
	 * other value refills the last level.
	 */
	protected int addtype=0;
	protected Runnable mRunnableMoveList = new Runnable() {
		@Override
		public void run() {
			// Each frame copies the Scroller's current offsets into margins and reposts itself
			// until computeScrollOffset returns false; only a back animation does cleanup at the
			// end.
			if(mScroller.computeScrollOffset()){
				if(mIsBack){
					// Back animation from removeLastListView: X runs from W/3 to the screen width
					// W, so the top level slides off to the right, e.g. from 360 to 1080 on a
					// 1080-pixel screen.
					View prev = mMultiLevelViews.get(mMultiLevelViews.size() - 2);
					View cur = mMultiLevelViews.get(mMultiLevelViews.size() - 1);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cur.getLayoutParams();
					lp.leftMargin = mScroller.getCurrX();
					cur.setLayoutParams(lp);
					
					// With only the root below, its right margin W - X shrinks from 720 to 0 so it
					// grows back to full width; deeper, the previous level's left margin follows Y
					// from 0 to W/3 to take the right two-thirds again.
					if(mMultiLevelViews.size() == 2){
						lp = (RelativeLayout.LayoutParams)prev.getLayoutParams();
						lp.rightMargin = XApplication.getScreenWidth() - mScroller.getCurrX();
						prev.setLayoutParams(lp);
						
						setViewShadowLeftMargin(mScroller.getCurrX() - mShadowOffset);
					}else{
						lp = (RelativeLayout.LayoutParams)prev.getLayoutParams();
						lp.leftMargin = mScroller.getCurrY();
						lp.rightMargin = 0;
						prev.setLayoutParams(lp);
						
						setViewShadowLeftMargin(mScroller.getCurrY() - mShadowOffset);
					}
					mHandler.post(this);
				}
				else if(mIsClickLv1) 
				{
					// Push from the left-edge list: X runs from W to W/3, so the new level slides
					// in to a left margin of 360 on a 1080 screen while the previous level's right
					// margin W - X grows to 720, leaving it the left third.
					View prev=mMultiLevelViews.get(mMultiLevelViews.size() - 2);
					View cur=mMultiLevelViews.get(mMultiLevelViews.size() - 1);
					int t=mScroller.getCurrX();
					
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)cur.getLayoutParams();
					lp1.leftMargin =t;
					cur.setLayoutParams(lp1);
					
					RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)prev.getLayoutParams();
					lp2.rightMargin = XApplication.getScreenWidth() - t;
					prev.setLayoutParams(lp2);
					
					setViewShadowLeftMargin(t  - mShadowOffset);
					mHandler.post(this);
				
				}
				else{
					// the scroller's X drives the previous level, its Y the current one
					View prev = mMultiLevelViews.get(mMultiLevelViews.size() - 2);
					View cur = mMultiLevelViews.get(mMultiLevelViews.size() - 1);
					// Deeper push: X runs from W/3 to 0 and Y from W to W/3, so the previous level
					// moves from the right two-thirds to the left third as the new level enters.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)prev.getLayoutParams();
					lp.leftMargin = mScroller.getCurrX();
					lp.rightMargin = XApplication.getScreenWidth() - mScroller.getCurrY();
					prev.setLayoutParams(lp);

					lp = (RelativeLayout.LayoutParams)cur.getLayoutParams();
					lp.leftMargin = mScroller.getCurrY();
					cur.setLayoutParams(lp);
					
					setViewShadowLeftMargin(mScroller.getCurrY() - mShadowOffset);
					mHandler.post(this);
				}
			}else if(mIsBack){
				// The top level is detached only after the back animation ends, so it stays
				// visible while sliding out.
				removeMultiLevelView(mMultiLevelViews.size() - 1);
				mIsBack = false;
			}
		}
	};

	protected boolean mIsBack;
	protected boolean mIsClickLv1;
	public MultiLevelListView(Context context) {
		super(context);
		init();
	}
	
	public MultiLevelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	

	public MultiLevelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected Handler mHandler;
	
	public void setListener(MultiLevelListener listener){
		this.listener = listener;
	}
	
	public void addData(List<MultiLevelListViewAdapterItem> items,MultiLevelListViewAdapterItem ExBar){
		if(1==addtype){
			mIsClickLv1 = true;
			addNewListView(items);
		}
		else if(3==addtype){
			mIsClickLv1 = false;
			addNewListView(items);
		}
		else{
			//根
			if(0==addtype){
				// The listener's adapter must be an ExBackPrevLevelAdapterWrapper, because it is
				// cast and its wrapped adapter keys the map.
				MultiLevelListViewAdapter rootAdapter = createLevelListViewAdapter(null);
				ListView levelLv = createListView();
				MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper adapterWrapper=(MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)rootAdapter;
				levelLv.setAdapter(adapterWrapper);
				levelLv.setTag(rootAdapter);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.leftMargin = 0;
				// Inserting at index size() keeps level views before any later child such as the
				// shadow, so the shadow draws on top of the lists.
				addView(levelLv,mMultiLevelViews.size(),lp);
				mMultiLevelViews.add(levelLv);
				mAdapterToLevelView.put(adapterWrapper.getWrappedAdapter(), levelLv);
				rootAdapter.setListViewState(ListViewState.ListViewState_InScreen);
			}
			// For addtype 0, 2 or any other value besides 1 and 3, the last level's items are
			// replaced in place instead of adding a level.
			MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper adapterWrapper=(MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)getAdapter(mMultiLevelViews.size() - 1);
			adapterWrapper.getWrappedAdapter().clear();
			adapterWrapper.getWrappedAdapter().addAll(items);
		}
	}
	
	public void removeAllLevelWithRootData(List<MultiLevelListViewAdapterItem> items){
		// Clears both bookkeeping structures and all children, then re-adds the shadow because
		// removeAllViews detached it, before rebuilding the root with addtype 0.
		mMultiLevelViews.clear();
		mAdapterToLevelView.clear();
		removeAllViews();
		setShadowView(mViewShadow);
		addtype=0;
		addData(items,null);
	}
	
	public List<MultiLevelListViewAdapterItem> getCurrentListViewData(){
		MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper adapterWrapper=(MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)getCurrentListViewAdapter();
		return adapterWrapper.getWrappedAdapter().getAllItem();
	}
	
	public MultiLevelListViewAdapter getCurrentListViewAdapter(){
		return getAdapter(mMultiLevelViews.size() - 1);
	}
	/**by beforeTime**/
	public List<MultiLevelListViewAdapterItem> getListViewData(int beforeTime){
		MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper adapterWrapper=(MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)getAdapter(mMultiLevelViews.size() - 1 - beforeTime);
		return adapterWrapper.getWrappedAdapter().getAllItem();
	}
	
	public boolean removeLastListView(){
		// Returns true whenever more than one level exists, even when a running animation makes
		// the call do nothing.
		if(mMultiLevelViews.size() > 1){
			if(mScroller.isFinished()){
				mIsBack = true;
				// startScroll(W/3, 0, W - W/3, W/3) moves X from W/3 to W and Y from 0 to W/3,
				// which the runnable's back branch turns into margins.
				mScroller.startScroll(mListLv2MinLeftMargin, 0, XApplication.getScreenWidth() - mListLv2MinLeftMargin, mListLv2MinLeftMargin, ANIMATION_TIME);
				mHandler.post(mRunnableMoveList);
				MultiLevelListViewAdapter adapter = getAdapter(mMultiLevelViews.size() - 2);
				// The level that becomes the top loses its pressed item, so clicking the same item
				// again will push a level.
				adapter.setPressedItem(null);
				if(mMultiLevelViews.size() == 2){
					adapter.setListViewState(ListViewState.ListViewState_InScreen);
				}else{
					adapter.setListViewState(ListViewState.ListViewState_InRight);
				}
			}
			return true;
		}
		return false;
	}
	
	public void showhideauto()
	{
		if(getVisibility()!=View.VISIBLE)
			setVisibility(View.VISIBLE);
		else setVisibility(View.GONE);
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
	}
	
	public enum ListViewState{
		ListViewState_InLeft,
		ListViewState_InRight,
		ListViewState_InScreen
	}
	
	protected int mListLv2MinLeftMargin;
	protected int mShadowOffset;
	protected View mViewShadow;
	private static final int ANIMATION_TIME = 500;
	/**
	 * The shadow is mShadowOffset pixels wide, spans the full height and starts parked at the
	 * screen width, off the visible area.
	 */
	public void setShadowView(View view){
		if(mViewShadow != null){
			removeView(mViewShadow);
		}
		mViewShadow = view;
		if(mViewShadow != null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mShadowOffset, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mViewShadow.setLayoutParams(lp);
			addView(mViewShadow);
		}
		setViewShadowLeftMargin(XApplication.getScreenWidth());
	}
	
	@SuppressWarnings("unchecked")
	private MultiLevelListViewAdapter getAdapter(int index){
		return (MultiLevelListViewAdapter)mMultiLevelViews.get(index).getTag();
	}
	
	public View getLevelViewByAdapter(BaseAdapter adapter){
		return mAdapterToLevelView.get(adapter); 
	}

	private void requestGetNextLevelData(MultiLevelListViewAdapterItem item){
		if(listener != null){
			listener.requestGetNextLevelData(item);
		}
	}
	
	private MultiLevelListViewAdapter createLevelListViewAdapter(List<MultiLevelListViewAdapterItem> items) {
		// Returns null when no listener is set.
		if(listener != null){
			return listener.createLevelListViewAdapter(items);
		}
		return null;
	}
	
	private ListView createListView(){
		ListView lv = new ListView(getContext());
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setDivider(null);
		lv.setBackgroundColor(Color.WHITE);
		lv.setOnItemClickListener(this);
		lv.setVerticalScrollBarEnabled(false);
		return lv;
	}
	
	private ListView addNewListViewWithAdapter(MultiLevelListViewAdapter adapter){
		RelativeLayout.LayoutParams lp;
		// The current top adapter is read before the new view is added, so it marks the level
		// being covered.
		MultiLevelListViewAdapter oldAdapter = getAdapter(mMultiLevelViews.size() - 1);
		
		ListView levelLv = createListView();
		levelLv.setAdapter((BaseAdapter)adapter);
		levelLv.setTag(adapter);
			
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// A new level starts just off the right edge at left margin W before the animation slides
		// it in.
		lp.leftMargin = XApplication.getScreenWidth();
		addView(levelLv,mMultiLevelViews.size(),lp);
		mMultiLevelViews.add(levelLv);
		mAdapterToLevelView.put(((MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)adapter).getWrappedAdapter(), levelLv);
		oldAdapter.setListViewState(ListViewState.ListViewState_InLeft);
		adapter.setListViewState(ListViewState.ListViewState_InRight);
		
		// mIsClickLv1 picks the animation: from the left-edge list only X moves, from W to W/3;
		// otherwise X goes from W/3 to 0 and Y from W to W/3.
		if(mIsClickLv1){ 
			mScroller.startScroll(XApplication.getScreenWidth(), 0, mListLv2MinLeftMargin - XApplication.getScreenWidth(), 0, ANIMATION_TIME);
		}else {
			mScroller.startScroll(mListLv2MinLeftMargin, XApplication.getScreenWidth(),0-  mListLv2MinLeftMargin, mListLv2MinLeftMargin - XApplication.getScreenWidth() , ANIMATION_TIME);
		}
		 mHandler.post(mRunnableMoveList);
			
		return levelLv;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks during an animation are ignored.
		if(mScroller.isFinished()){
			mIsBack = false;
			//判等树根
			int leftMargin = ((RelativeLayout.LayoutParams)parent.getLayoutParams()).leftMargin;
			if(leftMargin==0)
			{
				mIsClickLv1 = true;
			}
			else
			{
				mIsClickLv1 = false;
			}
			MultiLevelListViewAdapterItem item = (MultiLevelListViewAdapterItem)parent.getItemAtPosition(position);
			MultiLevelListViewAdapter adapter = getAdapter(mMultiLevelViews.indexOf(parent));
			// Clicking the item already pressed in this list does nothing, so its child level is
			// not requested twice.
			if(item.equals(adapter.getPressedItem())){ 
				return ;
			}
			if(listener != null){
				listener.onClickItem(item, adapter);
			}
			if(item.hasChild()){
				// addtype must be set before the request, since addData reads it when the listener
				// replies; 2 means the left-edge list already had another item pressed, so the
				// existing child level is refilled rather than pushed.
				if(mIsClickLv1)
				{
					if(adapter.getPressedItem()==null)
						addtype=1;
					else addtype=2;
	
				}
				else addtype=3;
				requestGetNextLevelData(item);
				adapter.setPressedItem(item);
			}
		}
	}
	
	private ListView addNewListView(List<MultiLevelListViewAdapterItem> items){
		MultiLevelListViewAdapter newAdapter = createLevelListViewAdapter(items);
		return addNewListViewWithAdapter(newAdapter);
	}
	
	private void removeMultiLevelView(int index){
		View view = mMultiLevelViews.get(index);
		
		removeView(view);
		mMultiLevelViews.remove(index);
		// The map key is the wrapped adapter from the view's tag, matching how levels were
		// registered.
		mAdapterToLevelView.remove(((MultiLevelListActivityPlugin.ExBackPrevLevelAdapterWrapper)view.getTag()).getWrappedAdapter());
		view.setVisibility(View.GONE);
	}
	
	private void init() {
		mScroller = new Scroller(getContext());
		mHandler = XApplication.getApplication().getMainThreadHandler();
		// The pushed level's final left margin is a third of the screen, e.g. 360 on a 1080-pixel
		// screen; the shadow is 11 pixels wide and drawn that far left of a sliding level's edge.
		mListLv2MinLeftMargin = XApplication.getScreenWidth()/3;
		mShadowOffset = 11;
	}
	
	protected void setViewShadowLeftMargin(int leftMargin) {
		// Without a shadow view, the animation's shadow updates are skipped.
		if (mViewShadow == null) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mViewShadow.getLayoutParams();
		lp.leftMargin = leftMargin;
		mViewShadow.setLayoutParams(lp);
	}
	
	public interface MultiLevelListViewAdapterItem{
		
		public boolean hasChild();
		
	}
	
	public interface MultiLevelListViewAdapter{
		
		public void setPressedItem(MultiLevelListViewAdapterItem item);
		
		public MultiLevelListViewAdapterItem getPressedItem();
		
		public void setListViewState(ListViewState state);
		
		public ListViewState getListViewState();
		
	}
	
	public interface MultiLevelListener{
		
		public MultiLevelListViewAdapter createLevelListViewAdapter(List<MultiLevelListViewAdapterItem> items);
		
		public void onClickItem(MultiLevelListViewAdapterItem item,MultiLevelListViewAdapter adapter);
		
		public void requestGetNextLevelData(MultiLevelListViewAdapterItem item);
		
	}
}
