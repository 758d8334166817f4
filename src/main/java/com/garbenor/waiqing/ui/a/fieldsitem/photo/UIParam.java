package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;

/**
 * Display settings of a photo field, kept in the InfoItem's extra
 */
public class UIParam implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public int mMaxCount = 9;
	public int mTextLength = 1000;
	public boolean mAddPhotoText = true;
	public boolean mAddTip = true;
	public int mAddPhotoTextColorResId = R.color.gray;
	public int mAddPhotoResId = R.drawable.default_add_photo;
	public int mPhotoTextPaddingLeft;
	public int mPhotoTextPaddingTop = WUtils.dipToPixel(14);
	public int mPhotoTextPaddingRight;
	public int mPhotoTextPaddingBottom;
	public int mPaddingBottom = WUtils.dipToPixel(14);
	public String mWaterFunId;
	public transient PhotoViewProvider.PhotoAdapterCreator mPhotoAdapterCreator;
	public transient EditAdapterWrapper.OnDelListener mOnDelListener;
	public transient GridAdapterWrapper.OnGridItemClickListener mOnGridItemClickListener;
	
	public UIParam setMaxCount(int maxCount){
		mMaxCount = maxCount;
		return this;
	}
	
	/**
	 * Whether the "add photo" text shows
	 */
	public UIParam setAddPhotoText(boolean add){
		mAddPhotoText = add;
		return this;
	}
	
	public UIParam setAddTip(boolean addTip){
		mAddTip = addTip;
		return this;
	}
	
	public UIParam setAddPhotoTextColorResId(int resId){
		mAddPhotoTextColorResId = resId;
		return this;
	}
	
	public UIParam setPhotoTextPaddingTop(int top){
		mPhotoTextPaddingTop = top;
		return this;
	}
	
	public UIParam setPhotoTextPadding(int left,int top,int right,int bottom){
		mPhotoTextPaddingLeft = left;
		mPhotoTextPaddingTop = top;
		mPhotoTextPaddingRight = right;
		mPhotoTextPaddingBottom = bottom;
		return this;
	}
	
	public UIParam setPaddingBottom(int bottom){
		mPaddingBottom = bottom;
		return this;
	}
	
	public UIParam setPhotoAdapterCreator(PhotoViewProvider.PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
		return this;
	}
	
	public UIParam setOnDelListener(EditAdapterWrapper.OnDelListener l){
		mOnDelListener = l;
		return this;
	}
	
	public UIParam setOnGridItemClickListener(GridAdapterWrapper.OnGridItemClickListener l){
		mOnGridItemClickListener = l;
		return this;
	}
	
	/**
	 * The function named in the watermark
	 */
	public UIParam setWaterFunId(String funId){
		mWaterFunId = funId;
		return this;
	}
}
