/*
 * Shows a dimmed, animated dropdown list of MenuInfo entries just below an anchor view, and
 * reports visibility changes and new selections to listeners. showOrHide builds the overlay on its
 * first call and toggles it after that. Hiding goes through hide, which notifies listeners first
 * and sets the overlay GONE only after the shrink animation ends. Both kinds of listener share one
 * PluginHelper and are picked out by type when notifying.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.PluginHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;

public class TitleMenuViewShower implements OnClickListener,OnItemClickListener{

	private SetBaseAdapter<MenuInfo> mAdapter;
	
	private View mViewMenu;
	private ListView mListView;
	
	/**
	 * Holds listeners of both interfaces together. Each notification asks it for the ones of a
	 * single type.
	 */
	private PluginHelper<Object> mPluginHelper = new PluginHelper<Object>();
	
	public TitleMenuViewShower(SetBaseAdapter<MenuInfo> adapter){
		mAdapter = adapter;
	}
	
	public TitleMenuViewShower addMenuViewVisibleListener(MenuViewVisibleListener listener){
		mPluginHelper.addManager(listener);
		return this;
	}
	
	public TitleMenuViewShower addOnMenuInfoSelectListener(OnMenuInfoSelectListener listener){
		mPluginHelper.addManager(listener);
		return this;
	}
	
	/**
	 * The anchor's context must be an Activity, because it is cast to one to add the overlay. The
	 * overlay's position is set only on the first call, so later moves of the anchor are not
	 * followed.
	 */
	public void showOrHide(View anchorView){
		if(mViewMenu == null){
			
			Activity activity = (Activity) anchorView.getContext();
			
			FrameLayout flLayout = new FrameLayout(activity);
			flLayout.setBackgroundColor(0x7D000000);
			ListView listView = new AdjustHeightListView(activity);
			((AdjustHeightListView)listView).setMaxHeight(SystemUtils.dipToPixel(activity, 290));
			WUtils.initListView(listView);
			listView.setOnItemClickListener(this);
			mListView = listView;
			flLayout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			listView.setAdapter(mAdapter);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.TOP;
			
			// place the menu right below the anchor view, relative to the content area
			View contentView = activity.findViewById(android.R.id.content);
			// Children of the content view are laid out inside its padding, so the top padding is
			// subtracted. For example, an anchor bottom of 200px with 24px of padding gives a
			// margin of 176px.
			lp.topMargin = WUtils.getViewBottom(anchorView, contentView) - contentView.getPaddingTop();
			flLayout.setOnClickListener(this);
			activity.addContentView(flLayout, lp);
			flLayout.bringToFront();
			
			mViewMenu = flLayout;
			notifyMenuViewVisibleChange(true);
			startShowAnim();
		}else{
			if(mViewMenu.getVisibility() == View.VISIBLE){
				hide();
			}else{
				mViewMenu.setVisibility(View.VISIBLE);
				notifyMenuViewVisibleChange(true);
				startShowAnim();
			}
		}
	}
	
	private void notifyMenuViewVisibleChange(boolean visible){
		for(MenuViewVisibleListener l : mPluginHelper.getManagers(MenuViewVisibleListener.class)){
			l.onMenuViewVisibleChanged(visible);
		}
	}
	
	/**
	 * Grows the list downward from its top edge, from 10% to full height over 200ms.
	 */
	private void startShowAnim(){
		ViewHelper.setPivotY(mListView, 0);
		ObjectAnimator.ofFloat(mListView, "scaleY", 0.1F,1F)
		.setDuration(200).start();
	}
	
	private void startHideAnim(){
		ViewHelper.setPivotY(mListView, 0);
		// Starts from the current scale, so hiding during the show animation shrinks from wherever
		// the list is.
		ValueAnimator animator = ObjectAnimator.ofFloat(mListView, "scaleY", ViewHelper.getScaleY(mListView),0)
		.setDuration(200);
		animator.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Until this runs the overlay still reports VISIBLE, so a showOrHide call during
				// the 200ms treats the menu as open and calls hide.
				mViewMenu.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}
	
	@Override
	public void onClick(View v) {
		if(mViewMenu == v){
			hide();
		}
	}
	
	public void hide(){
		// Only a visible menu is hidden, so calls on a GONE or never-built menu do nothing.
		if(mViewMenu != null && mViewMenu.getVisibility() == View.VISIBLE){
			notifyMenuViewVisibleChange(false);
			startHideAnim();
		}
	}
	
	public SetBaseAdapter<MenuInfo> getMenuAdapter(){
		return mAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && (item instanceof MenuInfo)){
			MenuInfo info = (MenuInfo) item;
			// Choosing the entry that is already selected does nothing and leaves the menu open. A
			// different entry becomes the selection, is reported to listeners, and then the menu
			// hides.
			if(!info.equals(mAdapter.getSelectItem())){
				mAdapter.setSelectItem(info);
				for(OnMenuInfoSelectListener l : mPluginHelper.getManagers(OnMenuInfoSelectListener.class)){
					l.onMenuInfoSelected(info);
				}
				hide();
			}
		}
	}
	
	/**
	 * Receives true as soon as the menu shows, and false when hiding begins rather than when the
	 * animation ends.
	 */
	public interface MenuViewVisibleListener{
		public void onMenuViewVisibleChanged(boolean visible);
	}
}
