package com.garbenor.waiqing.adapter.wrapper;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * Shows an empty-hint view while the wrapped adapter has no items (with auto show off, the caller controls it)
 */
public class EmptyViewAdapterWrapper extends AdapterWrapper{
	
	public interface EmptyViewCreator{
		public View onCreateEmptyView(Context context);
		public void setEmptyText(View emptyView,CharSequence text);
	}
	
	private BaseActivity mActivity;
	private EmptyViewCreator mEmptyViewCreator;
	private View mEmptyView;
	private CharSequence mEmptyText;
	private boolean mAutoShowEmpty = true;
	private boolean mShowEmpty;

	public EmptyViewAdapterWrapper(BaseActivity activity,ListAdapter adapter) {
		super(adapter);
		mActivity = activity;
	}
	
	public void setEmptyViewCreator(EmptyViewCreator creator){
		mEmptyViewCreator = creator;
		mEmptyView = null;
	}
	
	public void setEmptyText(CharSequence text){
		mEmptyText = text;
		if(mEmptyView != null){
			applyEmptyText();
		}
	}
	
	public void setAutoShowEmpty(boolean auto){
		mAutoShowEmpty = auto;
		notifyDataSetChanged();
	}
	
	public boolean isAutoShowEmpty(){
		return mAutoShowEmpty;
	}
	
	public void showEmptyView(){
		mShowEmpty = true;
		notifyDataSetChanged();
	}
	
	public void hideEmptyView(){
		mShowEmpty = false;
		notifyDataSetChanged();
	}
	
	private boolean isEmptyShowing(){
		return super.getCount() == 0 && (mAutoShowEmpty || mShowEmpty);
	}
	
	@Override
	public int getCount() {
		return isEmptyShowing() ? 1 : super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		return isEmptyShowing() ? null : super.getItem(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return isEmptyShowing() ? false : super.isEnabled(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isEmptyShowing() ? super.getViewTypeCount() : super.getItemViewType(position);
	}
	
	private void applyEmptyText(){
		if(mEmptyViewCreator != null){
			mEmptyViewCreator.setEmptyText(mEmptyView, mEmptyText);
		}else if(mEmptyView instanceof TextView){
			((TextView)mEmptyView).setText(mEmptyText);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmptyShowing()){
			if(mEmptyView == null){
				if(mEmptyViewCreator != null){
					mEmptyView = mEmptyViewCreator.onCreateEmptyView(parent.getContext());
				}else{
					TextView tv = new TextView(parent.getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setMinHeight(WUtils.dipToPixel(100));
					mEmptyView = tv;
				}
				mEmptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
				applyEmptyText();
			}
			return mEmptyView;
		}
		return super.getView(position, convertView, parent);
	}
}
