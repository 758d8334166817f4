package com.garbenor.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.core.Listener;

/**
 * Lays the wrapped adapter's items out as a grid: each row of this adapter holds up to
 * columnCount cells of equal width. Item clicks report the wrapped adapter's position.
 */
public class GridAdapterWrapper extends AdapterWrapper implements View.OnClickListener{

	public interface OnGridItemClickListener{
		void onGridItemClicked(GridAdapterWrapper wrapper, View view, int position);
	}
	
	private int mColumnCount;
	private int mPadding = dipToPixel(10);
	private int mHorizontalSpace = dipToPixel(10);
	private int mVerticalSpace = dipToPixel(10);
	private int mTopPadding = -1;
	private int mGridLayoutId;
	private OnGridItemClickListener mOnGridItemClickListener;
	private Listener<GridAdapterWrapper> mOnEmptyClickListener;
	
	public GridAdapterWrapper(ListAdapter wrappedAdapter, int columnCount) {
		super(wrappedAdapter);
		mColumnCount = columnCount;
	}
	
	private static int dipToPixel(int dip){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
	}
	
	/**
	 * Left and right padding of each row.
	 */
	public GridAdapterWrapper setPadding(int padding){
		mPadding = padding;
		return this;
	}
	
	public GridAdapterWrapper setHorizontalSpace(int space){
		mHorizontalSpace = space;
		return this;
	}
	
	public GridAdapterWrapper setVerticalSpace(int space){
		mVerticalSpace = space;
		return this;
	}
	
	/**
	 * Top padding of the first row; by default the vertical space.
	 */
	public GridAdapterWrapper setTopPadding(int padding){
		mTopPadding = padding;
		return this;
	}
	
	/**
	 * Layout of a row: a LinearLayout that takes the cells.
	 */
	public GridAdapterWrapper setGridLayoutId(int layoutId){
		mGridLayoutId = layoutId;
		return this;
	}
	
	public GridAdapterWrapper setOnGridItemClickListener(OnGridItemClickListener listener){
		mOnGridItemClickListener = listener;
		return this;
	}
	
	public GridAdapterWrapper setOnEmptyClickListener(Listener<GridAdapterWrapper> listener){
		mOnEmptyClickListener = listener;
		return this;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		return count / mColumnCount + (count % mColumnCount > 0 ? 1 : 0);
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if(convertView == null){
			if(mGridLayoutId != 0){
				ll = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(mGridLayoutId, parent, false);
			}else{
				ll = new LinearLayout(parent.getContext());
			}
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setOnClickListener(mRowClickListener);
			convertView = ll;
		}
		ll = (LinearLayout)convertView;
		ll.setTag(position);
		ll.setPadding(mPadding, position == 0 && mTopPadding >= 0 ? mTopPadding : mVerticalSpace, mPadding, 0);
		
		final int total = super.getCount();
		final int start = position * mColumnCount;
		for(int i = 0; i < mColumnCount; i++){
			final int index = start + i;
			View child = ll.getChildAt(i);
			if(index < total){
				if(child != null && child instanceof EmptyCell){
					ll.removeViewAt(i);
					child = null;
				}
				View view = mWrappedAdapter.getView(index, child, ll);
				if(view != child){
					if(child != null){
						ll.removeViewAt(i);
					}
					ll.addView(view, i, generateLayoutParams(i));
				}else{
					view.setLayoutParams(generateLayoutParams(i));
				}
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(mOnGridItemClickListener == null ? null : this);
			}else{
				if(child == null || !(child instanceof EmptyCell)){
					if(child != null){
						ll.removeViewAt(i);
					}
					child = new EmptyCell(parent);
					ll.addView(child, i, generateLayoutParams(i));
				}
			}
		}
		return convertView;
	}
	
	private LinearLayout.LayoutParams generateLayoutParams(int column){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = column > 0 ? mHorizontalSpace : 0;
		return lp;
	}

	@Override
	public void onClick(View v) {
		// a cell: its row position and column give the wrapped position
		LinearLayout ll = (LinearLayout)v.getParent();
		int position = (Integer)ll.getTag() * mColumnCount + ll.indexOfChild(v);
		if(mOnGridItemClickListener != null){
			mOnGridItemClickListener.onGridItemClicked(this, v, position);
		}
	}
	
	/**
	 * A click on a row outside its cells.
	 */
	private View.OnClickListener mRowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mOnEmptyClickListener != null){
				mOnEmptyClickListener.onListenCallback(GridAdapterWrapper.this);
			}
		}
	};
	
	private static class EmptyCell extends View{
		public EmptyCell(ViewGroup parent) {
			super(parent.getContext());
			setVisibility(View.INVISIBLE);
		}
	}
}
