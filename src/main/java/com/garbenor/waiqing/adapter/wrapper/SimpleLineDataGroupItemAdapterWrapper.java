/*
 * Wraps each item in a vertical LinearLayout: the item view at child 0, a DottedLineView with 12dp
 * side margins at child 1, and a 10dp gray separator at child 2. For each position, the
 * DataGroupSeperatorProvider decides whether the row ends a group. Such a row shows the gray block
 * and hides the dotted line; any other row does the reverse. Item backgrounds come from a
 * BackgroundProvider when one is set, and otherwise from the built-in selectors. The padding of
 * the first group-ending item view is captured once and reapplied to every later group-ending row.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.DottedLineView;
import com.garbenor.waiqing_core.R;

public class SimpleLineDataGroupItemAdapterWrapper extends AdapterWrapper{
	
	private BackgroundProvider mBackgroundProvider;
	private DataGroupSeperatorProvider mSeperatorProvider;
	
	/**
	 * -1 is the sentinel for padding not yet captured. The other three fields are filled at the
	 * same moment.
	 */
	private int mPaddingLeft = -1;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	
	public SimpleLineDataGroupItemAdapterWrapper(ListAdapter adapter,DataGroupSeperatorProvider p) {
		super(adapter);
		mSeperatorProvider = p;
	}

	public SimpleLineDataGroupItemAdapterWrapper(ListAdapter adapter) {
		// The default provider is given the wrapped adapter, so it compares positions against the
		// wrapped adapter's count.
		this(adapter,new SimpleDataGroupSeperatorProvider(adapter));
	}
	
	public SimpleLineDataGroupItemAdapterWrapper setBackgroundProvider(BackgroundProvider p){
		mBackgroundProvider = p;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.VERTICAL);
			
			DottedLineView dv = new DottedLineView(parent.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = WUtils.dipToPixel(12);
			lp.rightMargin = WUtils.dipToPixel(12);
			ll.addView(dv,lp);
			
			View v = SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray);
			ll.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
		}
		LinearLayout ll = (LinearLayout) convertView;
		View childView;
		// Fewer than three children means the item view has not been inserted yet. It goes in at
		// index 0, above the dotted line and the gray block.
		if(ll.getChildCount() < 3){
			childView = super.getView(position, null, ll);
			ll.addView(childView,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			childView = super.getView(position, ll.getChildAt(0), ll);
		}
		if(mSeperatorProvider.showSeperator(position)){
			// The padding is read once from the first group-ending item view and kept for all
			// later ones. It is set again below because a background change can overwrite padding.
			if(mPaddingLeft == -1){
				mPaddingLeft = childView.getPaddingLeft();
				mPaddingTop = childView.getPaddingTop();
				mPaddingRight = childView.getPaddingRight();
				mPaddingBottom = childView.getPaddingBottom();
			}
			if(mBackgroundProvider == null){
				childView.setBackgroundResource(R.drawable.selector_list_item_bg);
			}else{
				mBackgroundProvider.onSetBackgroundSeperatorVisible(childView);
			}
			
			childView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			
			// Child 1 is the dotted line and child 2 is the gray block. Both are toggled on every
			// bind so a recycled row never keeps the other state.
			ll.getChildAt(1).setVisibility(View.GONE);
			ll.getChildAt(2).setVisibility(View.VISIBLE);
		}else{
			if(mBackgroundProvider == null){
				childView.setBackgroundResource(R.drawable.selector_list_item_no_separator);
			}else{
				mBackgroundProvider.onSetBackgroundSeperatorGone(childView);
			}
			ll.getChildAt(1).setVisibility(View.VISIBLE);
			ll.getChildAt(2).setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Supplies plain backgrounds without pressed-state selectors: gen_list_withe for group-ending
	 * rows and solid white for the others.
	 */
	public static class NoPressStateBackgroundProvider implements BackgroundProvider{

		@Override
		public void onSetBackgroundSeperatorVisible(View view) {
			view.setBackgroundResource(R.drawable.gen_list_withe);
		}

		@Override
		public void onSetBackgroundSeperatorGone(View view) {
			view.setBackgroundColor(Color.WHITE);
		}
		
	}
	
	/**
	 * Called on every getView after the item view is bound. It replaces the default selector
	 * backgrounds for the two kinds of row.
	 */
	public interface BackgroundProvider{
		public abstract void onSetBackgroundSeperatorVisible(View view);
		public abstract void onSetBackgroundSeperatorGone(View view);
	}
	
	public interface DataGroupSeperatorProvider{
		public boolean showSeperator(int position);
	}
	
	/**
	 * Ends a group only at the last position. For example, with a wrapped adapter of 5 items, only
	 * position 4 returns true.
	 */
	public static class SimpleDataGroupSeperatorProvider implements DataGroupSeperatorProvider{
		ListAdapter mAdapterWrapper;
		
		public SimpleDataGroupSeperatorProvider(ListAdapter adapterWrapper) {
			mAdapterWrapper = adapterWrapper;
		}

		@Override
		public boolean showSeperator(int position) {
			return position == mAdapterWrapper.getCount() - 1;
		}
		
	}

}
