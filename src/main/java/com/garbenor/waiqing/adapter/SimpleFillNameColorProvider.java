package com.garbenor.waiqing.adapter;

import android.content.res.ColorStateList;

import com.garbenor.waiqing.utils.WUtils;

/**
 * 必填与非必填的名称颜色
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
