/*
 * Turns a title TextView into a toggle for a dropdown list, drawn as a dimmed overlay over the
 * activity content, and swaps an up or down arrow on the title to match. create binds the title
 * and must run before the menu is shown, because the overlay is built lazily from the stored
 * activity on the first show. Title clicks, overlay clicks and list item clicks all go through
 * updateTitle. A String item that differs from the adapter's current selection is passed to every
 * registered select listener.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class TitleMenuHelper implements OnClickListener,OnItemClickListener{

	private TextView mTextViewTitle;
	private View mViewTitleMenu;
	private TitleMenuAdapter mTitleMenuAdapter;
	
	/**
	 * Arrow drawable ids, where zero means unset. Values given through the setters before create
	 * are kept, and the theme attributes only fill the ids that are still zero.
	 */
	private int mDropDownResId;
	private int mDropUpResId;
	
	private View mAnchorView;
	
	private List<OnMenuSelectListener> mOnMenuSelectListeners = new ArrayList<OnMenuSelectListener>();
	private DropArrowUpdater mDropArrowUpdater;
	
	private Activity mActivity;
	
	/**
	 * Only the first call takes effect, because the guard checks whether a title is already bound.
	 * Later calls return this unchanged, and their listener is dropped.
	 */
	public TitleMenuHelper create(Activity activity,TextView textViewTitle,OnMenuSelectListener listener){
		if(mTextViewTitle == null){
			mTextViewTitle = textViewTitle;
			mActivity = activity;
			mTextViewTitle.setOnClickListener(this);
			mOnMenuSelectListeners.add(listener);
			mTitleMenuAdapter = new TitleMenuAdapter();
			// If the theme lacks the TitleDropDown attributes, the bundled nav_drop_down and
			// nav_drop_up drawables are used.
			TypedArray typedArray = activity.getTheme().obtainStyledAttributes(null, R.styleable.TitleDropDown, 0, 0);
			if(mDropDownResId == 0){
				mDropDownResId = typedArray.getResourceId(R.styleable.TitleDropDown_dropDownIcon, R.drawable.nav_drop_down);
			}
			if(mDropUpResId == 0){
				mDropUpResId = typedArray.getResourceId(R.styleable.TitleDropDown_dropUpIcon, R.drawable.nav_drop_up);
			}
			typedArray.recycle();
		}
		return this;
	}
	
	public TitleMenuHelper setAnchorView(View view){
		mAnchorView = view;
		return this;
	}
	
	/**
	 * Builds the overlay once and adds it over the activity content, hidden until updateTitle
	 * shows it. The overlay is a translucent black FrameLayout holding a list capped at 290dp
	 * tall. It does nothing before create has stored an activity.
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		if(mViewTitleMenu != null){
			return;
		}
		if(mActivity == null){
			return ;
		}
		Activity activity = mActivity;
		FrameLayout flLayout = new FrameLayout(activity);
		flLayout.setBackgroundColor(0x7D000000);
		ListView listView = new AdjustHeightListView(activity);
		((AdjustHeightListView)listView).setMaxHeight(SystemUtils.dipToPixel(activity, 290));
		WUtils.initListView(listView);
		listView.setOnItemClickListener(this);
		flLayout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.setAdapter(mTitleMenuAdapter);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP;
		// The overlay starts below the anchor so that it does not cover it. An anchor that has not
		// been measured yet reports height 0, so the title_height dimension is used instead, as it
		// is when no anchor is set.
		if(mAnchorView == null){
			lp.topMargin = getDefaultTopMargin();
		}else{
			int height = mAnchorView.getMeasuredHeight();
			if(height > 0){
				lp.topMargin = height;
			}else{
				lp.topMargin = getDefaultTopMargin();
			}
		}
		flLayout.setVisibility(View.GONE);
		// Clicks on the dimmed area around the list arrive in onClick and close the menu.
		flLayout.setOnClickListener(this);
		activity.addContentView(flLayout, lp);
		mViewTitleMenu = flLayout;
	}
	
	private int getDefaultTopMargin(){
		return mActivity.getResources().getDimensionPixelSize(R.dimen.title_height);
	}
	
	public TitleMenuHelper setDropArrowUpdater(DropArrowUpdater dropUpdater){
		mDropArrowUpdater = dropUpdater;
		return this;
	}
	
	public TitleMenuHelper setDropDownArrowResId(int resId){
		mDropDownResId = resId;
		return this;
	}
	
	public TitleMenuHelper setDropUpArrowResId(int resId){
		mDropUpResId = resId;
		return this;
	}
	
	public TitleMenuHelper setOnMenuSelectListener(OnMenuSelectListener listener){
		mOnMenuSelectListeners.clear();
		mOnMenuSelectListeners.add(listener);
		return this;
	}
	
	public TitleMenuHelper addOnMenuSelectListener(OnMenuSelectListener listener){
		mOnMenuSelectListeners.add(listener);
		return this;
	}
	
	public TextView getTextViewTitle(){
		return mTextViewTitle;
	}
	
	public TitleMenuAdapter getAdapter(){
		return mTitleMenuAdapter;
	}
	
	/**
	 * Shows or hides the overlay, setting the up arrow when shown and the down arrow when hidden.
	 * Showing requires create to have run, because otherwise initView leaves the overlay null.
	 */
	public TitleMenuHelper updateTitle(boolean show){
		if(show){
			initView();
			mViewTitleMenu.setVisibility(View.VISIBLE);
			mViewTitleMenu.bringToFront();
			setTitleDropArrow(mDropUpResId);
		}else{
			if(mViewTitleMenu != null){
				mViewTitleMenu.setVisibility(View.GONE);
			}
			setTitleDropArrow(mDropDownResId);
		}
		return this;
	}
	
	@SuppressWarnings("deprecation")
	private void setTitleDropArrow(int resId){
		Drawable dropArrow = mTextViewTitle.getResources().getDrawable(resId);
		setTitleDropArrow(dropArrow);
	}
	
	/**
	 * With no updater set, the arrow goes on the right of the title. The visibility is read after
	 * updateTitle has changed it, so the updater sees the new state.
	 */
	private void setTitleDropArrow(Drawable drawable){
		if(mDropArrowUpdater == null){
			mDropArrowUpdater = new RightDropArrowUpdater();
		}
		mDropArrowUpdater.onSetDropArrow(mTextViewTitle, drawable,isMenuShowing());
	}
	
	@Override
	public void onClick(View v) {
		if(mTextViewTitle == v){
			// An empty adapter makes title clicks do nothing, so an empty overlay never opens.
			if(mTitleMenuAdapter.getCount() > 0){
				updateTitle(!isMenuShowing());
			}
		}else if(v == mViewTitleMenu){
			updateTitle(false);
		}
	}
	
	public boolean isMenuShowing(){
		if(mViewTitleMenu == null){
			return false;
		}else{
			return mViewTitleMenu.getVisibility() == View.VISIBLE;
		}
	}
	
	/**
	 * Disabling hides the menu, stops title clicks and shows a half-transparent down arrow. mutate
	 * gives the drawable its own state, so the alpha of 127 does not dim other users of the same
	 * resource.
	 */
	@SuppressWarnings("deprecation")
	public void setEnable(boolean enable){
		if(enable){
			mTextViewTitle.setOnClickListener(this);
			setTitleDropArrow(mDropDownResId);
		}else{
			mTextViewTitle.setOnClickListener(null);
			mTextViewTitle.setClickable(false);
			if(mViewTitleMenu != null){
				mViewTitleMenu.setVisibility(View.GONE);
			}
			Drawable drawable = mTextViewTitle.getResources().getDrawable(mDropDownResId).mutate();
			drawable.setAlpha(127);
			setTitleDropArrow(drawable);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Non-String items are ignored. Any String pick closes the menu, but listeners fire only
		// when it differs from the current selection, so tapping the selected entry just closes
		// the menu.
		if(item != null && (item instanceof String)){
			String title = (String) item;
			updateTitle(false);
			if(!title.equals(mTitleMenuAdapter.getSelectItem())){
				mTitleMenuAdapter.setSelectItem(title);
				performMenuSelect(title);
			}
		}
	}
	
	/**
	 * Calls the listeners in the order they were added and does not change the adapter's
	 * selection.
	 */
	public void performMenuSelect(String title){
		for(OnMenuSelectListener l : mOnMenuSelectListeners){
			l.OnMenuSelected(title);
		}
	}
	
	/**
	 * Places the arrow drawable on the title. Both built-in versions set all four compound
	 * drawables, which clears any other icon the title had.
	 */
	public interface DropArrowUpdater {
		public void onSetDropArrow(TextView textViewTitle,Drawable drawable,boolean isMenuShowing);
	}
	
	public static class BottomDropArrowUpdater implements DropArrowUpdater {
		@SuppressWarnings("deprecation")
		@Override
		public void onSetDropArrow(TextView textViewTitle, Drawable drawable,
				boolean isMenuShowing) {
			textViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
		}
	}
	
	public static class RightDropArrowUpdater implements DropArrowUpdater {
		@SuppressWarnings("deprecation")
		@Override
		public void onSetDropArrow(TextView textViewTitle, Drawable drawable,
				boolean isMenuShowing) {
			textViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
	}
	
	public interface OnMenuSelectListener {
		public void OnMenuSelected(String name);
	}
}
