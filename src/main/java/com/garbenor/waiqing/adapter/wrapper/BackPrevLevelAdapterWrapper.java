package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * In a multi-level list, adds a "back to previous level" row first
 */
public class BackPrevLevelAdapterWrapper extends AdapterWrapper{
	
	private View.OnClickListener mListener;
	private boolean mShowBackPrevView = true;
	private float mTextSize = 14;

	public BackPrevLevelAdapterWrapper(ListAdapter adapter,View.OnClickListener listener) {
		super(adapter);
		mListener = listener;
	}
	
	public void setShowBackPrevView(boolean show){
		if(mShowBackPrevView != show){
			mShowBackPrevView = show;
			notifyDataSetChanged();
		}
	}
	
	public void setTextSize(float size){
		mTextSize = size;
	}
	
	@Override
	public int getCount() {
		return mShowBackPrevView ? super.getCount() + 1 : super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		if(mShowBackPrevView){
			return position == 0 ? null : super.getItem(position - 1);
		}
		return super.getItem(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(mShowBackPrevView){
			return position == 0 ? super.getViewTypeCount() : super.getItemViewType(position - 1);
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(mShowBackPrevView){
			return position == 0 ? false : super.isEnabled(position - 1);
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mShowBackPrevView){
			if(position == 0){
				if(convertView == null){
					TextView tv = new TextView(parent.getContext());
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_arrow_back, 0, 0, 0);
					tv.setMinHeight(WUtils.dipToPixel(50));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setOnClickListener(mListener);
					tv.setText(R.string.back_prev_level);
					tv.setBackgroundColor(Color.rgb(240, 240, 240));
					tv.setPadding(WUtils.dipToPixel(8), 0, 0, 0);
					convertView = tv;
				}
				return convertView;
			}
			return super.getView(position - 1, convertView, parent);
		}
		return super.getView(position, convertView, parent);
	}
}
