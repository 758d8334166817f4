package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemChildViewClickListener;

/**
 * Adds an icon (the InfoItem's arrowResId) at the right of the item; its click calls back
 */
public class RightIconViewProviderWrapper extends ViewProviderWrapper implements View.OnClickListener{
	
	private InfoItemChildViewClickListener mIconClickListener;

	public RightIconViewProviderWrapper(FillItemViewProvider wrapper) {
		super(wrapper);
	}
	
	public RightIconViewProviderWrapper setIconClickListener(InfoItemChildViewClickListener l){
		mIconClickListener = l;
		return this;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		LinearLayout ll;
		ImageView iv;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			View child = mWrapper.getView(position, item, null, ll, adapter);
			ll.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			iv = new ImageView(parent.getContext());
			iv.setOnClickListener(this);
			ll.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			convertView = ll;
		}else{
			ll = (LinearLayout) convertView;
			mWrapper.getView(position, item, ll.getChildAt(0), ll, adapter);
			iv = (ImageView) ll.getChildAt(1);
		}
		iv.setImageResource(item.mArrowResId);
		iv.setTag(item);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		if(mIconClickListener != null && v.getTag() instanceof InfoItem){
			mIconClickListener.onInfoItemChildViewClick(v, (InfoItem)v.getTag());
		}
	}
}
