package com.garbenor.waiqing.adapter;

import android.content.res.ColorStateList;

import com.garbenor.waiqing.utils.WUtils;

/**
 * Name colours of required and optional items
 */
public class SimpleFillNameColorProvider implements InfoItemAdapter.NameColorProvider{
	
	private int mMustFitColorResId;
	private int mNormalColorResId;
	
	public SimpleFillNameColorProvider(int mustFitColorResId,int normalColorResId){
		mMustFitColorResId = mustFitColorResId;
		mNormalColorResId = normalColorResId;
	}

	@Override
	public ColorStateList getNameColor(boolean mustFit) {
		return ColorStateList.valueOf(WUtils.getColor(mustFit ? mMustFitColorResId : mNormalColorResId));
	}
}
