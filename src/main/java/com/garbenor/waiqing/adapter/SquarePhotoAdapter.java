package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.waiqing_core.R;

/**
 * Square photos with round corners
 */
public class SquarePhotoAdapter extends PhotoAdapter{
	
	private int mRoundAngle;
	
	public SquarePhotoAdapter(){
	}
	
	public SquarePhotoAdapter(int roundAngle){
		mRoundAngle = roundAngle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_photo);
		}
		RoundAngleSquareImageView iv = (RoundAngleSquareImageView) convertView.findViewById(R.id.ivPic);
		iv.setRoundAngle(mRoundAngle);
		if(isAddPosition(position)){
			iv.setImageResource(mAddPhotoResId);
		}else{
			setPhoto(iv, (String)getItem(position));
		}
		return convertView;
	}
}
