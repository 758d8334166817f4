package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

/**
 * Photo paths (local paths or http urls); in add mode, below the limit, an extra "add" cell ends the list
 */
public class PhotoAdapter extends SetBaseAdapter<String>{
	
	protected int mAddPhotoResId = R.drawable.default_add_photo;
	protected int mMaxCount = Integer.MAX_VALUE;
	protected boolean mIsCameraAdd;
	
	public PhotoAdapter setAddPhotoResId(int resId){
		if(resId != 0){
			mAddPhotoResId = resId;
		}
		return this;
	}
	
	public PhotoAdapter setMaxCount(int maxCount){
		mMaxCount = maxCount;
		notifyDataSetChanged();
		return this;
	}
	
	public PhotoAdapter setIsCameraAdd(boolean isCameraAdd){
		mIsCameraAdd = isCameraAdd;
		notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Number of photos (without the "add" cell)
	 */
	public int getRealCount(){
		return super.getCount();
	}
	
	public boolean isAddPosition(int position){
		return position >= getRealCount();
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		if(mIsCameraAdd && count < mMaxCount){
			return count + 1;
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		if(position < getRealCount()){
			return super.getItem(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_photo);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
		if(isAddPosition(position)){
			XApplication.setBitmap(iv, null, mAddPhotoResId);
		}else{
			setPhoto(iv, (String)getItem(position));
		}
		return convertView;
	}
	
	protected void setPhoto(ImageView iv,String path){
		if(path.startsWith("http")){
			WQApplication.setThumbBitmap(iv, path, R.drawable.default_add_photo);
		}else if(!XApplication.setBitmapFromFile(iv, path)){
			iv.setImageResource(R.drawable.default_add_photo);
		}
	}
}
