/*
 * Shows chat photos passed in the "photos" intent extra. After each image loads, it writes the
 * bitmap to the photo's local file path when no valid bitmap file exists there yet.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.im.ui.IMGlobalSetting.IMPhotoInfo;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.activity.LookPhotosActivity2;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;

public class IMLookPhotosActivity2 extends LookPhotosActivity2{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected PicProvider onCreatePicProvider() {
		// A missing extra becomes an empty list, so the provider never receives null.
		ArrayList<Serializable> list=(ArrayList<Serializable>) getIntent().getSerializableExtra("photos");
		if(list == null){
			list=new ArrayList<Serializable>();
		}
		return new SimpleProtocolProvider<Serializable>(list);
	}
	
	@Override
	public void onInitImageView(ImageView iv,int position,String url) {
		super.onInitImageView(iv, position, url);
		// Each provider entry is cast to IMPhotoInfo. The unkeyed tag carries it to
		// onLoadingComplete, and the keyed tag holds useOriginal(url).
		IMPhotoInfo info=(IMPhotoInfo) getPicProvider().get(position);
		iv.setTag(R.id.iv,useOriginal(url));
		iv.setTag(info);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		if(view != null){
			IMPhotoInfo info=(IMPhotoInfo) view.getTag();
			if(info != null){
				// Saves at quality 100 only when the file is missing or is not a bitmap, so an
				// existing valid file is not rewritten.
				if(!FileHelper.isFileExists(info.filePath) ||
						!FileHelper.isBitmapFile(info.filePath)){
					FileHelper.saveBitmapToFile(info.filePath, loadedImage, 100);
				}
			}
		}
	}
}
