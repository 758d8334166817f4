package com.garbenor.waiqing.adapter.wrapper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

/**
 * Adds a delete button at the top right of every item
 */
public class EditAdapterWrapper extends AdapterWrapper implements View.OnClickListener{
	
	public interface OnDelListener{
		public void onDelClickListener(Object obj);
	}
	
	public interface EditCallback{
		public boolean isShowDelBtn(int index);
	}
	
	private int mDelIconResId;
	private int mRightMargin;
	private int mTopMargin;
	private OnDelListener mOnDelListener;
	private EditCallback mEditCallback;

	public EditAdapterWrapper(ListAdapter wrappedAdapter) {
		super(wrappedAdapter);
	}
	
	public EditAdapterWrapper setDelIcon(int resId){
		mDelIconResId = resId;
		return this;
	}
	
	public EditAdapterWrapper setRightMargin(int margin){
		mRightMargin = margin;
		return this;
	}
	
	public EditAdapterWrapper setTopMargin(int margin){
		mTopMargin = margin;
		return this;
	}
	
	public EditAdapterWrapper setOnDelListener(OnDelListener l){
		mOnDelListener = l;
		return this;
	}
	
	public EditAdapterWrapper setEditCallback(EditCallback callback){
		mEditCallback = callback;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout fl;
		View child;
		ImageView ivDel;
		if(convertView == null){
			fl = new FrameLayout(parent.getContext());
			child = super.getView(position, null, fl);
			FrameLayout.LayoutParams lpChild = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lpChild.rightMargin = mRightMargin;
			lpChild.topMargin = mTopMargin;
			fl.addView(child, lpChild);
			ivDel = new ImageView(parent.getContext());
			ivDel.setImageResource(mDelIconResId);
			ivDel.setOnClickListener(this);
			fl.addView(ivDel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
			convertView = fl;
		}else{
			fl = (FrameLayout) convertView;
			child = fl.getChildAt(0);
			View newChild = super.getView(position, child, fl);
			if(newChild != child){
				fl.removeViewAt(0);
				fl.addView(newChild, 0, child.getLayoutParams());
			}
			ivDel = (ImageView) fl.getChildAt(1);
		}
		boolean show = mEditCallback == null ? true : mEditCallback.isShowDelBtn(position);
		ivDel.setVisibility(show ? View.VISIBLE : View.GONE);
		ivDel.setTag(getItem(position));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(mOnDelListener != null){
			mOnDelListener.onDelClickListener(v.getTag());
		}
	}
}
