package com.garbenor.common.menu;

import android.graphics.drawable.Drawable;

import com.garbenor.core.XApplication;

/**
 * One entry of a menu: an id, a text and an optional icon, text color and text appearance.
 */
public class Menu {
	
	private int			mId;
	private String		mStringId;
	private CharSequence mText;
	private int			mTextResId;
	private int			mIcon;
	private Drawable	mIconDrawable;
	private Integer		mTextColor;
	private int			mTextAppearance;

	public Menu(int id, int textResId){
		mId = id;
		mStringId = String.valueOf(id);
		mTextResId = textResId;
	}
	
	public Menu(int id, CharSequence text){
		mId = id;
		mStringId = String.valueOf(id);
		mText = text;
	}
	
	public Menu(String id, CharSequence text){
		mStringId = id;
		mText = text;
	}
	
	public int getId(){
		return mId;
	}
	
	public String getStringId(){
		return mStringId;
	}
	
	public CharSequence getText(){
		if(mText == null && mTextResId != 0){
			mText = XApplication.getApplication().getString(mTextResId);
		}
		return mText;
	}
	
	public Menu setIcon(int resId){
		mIcon = resId;
		return this;
	}
	
	public int getIcon(){
		return mIcon;
	}
	
	public Menu setIconDrawable(Drawable drawable){
		mIconDrawable = drawable;
		return this;
	}
	
	public Drawable getIconDrawable(){
		return mIconDrawable;
	}
	
	public Menu setTextColor(Integer color){
		mTextColor = color;
		return this;
	}
	
	/**
	 * Null when no color is set.
	 */
	public Integer getTextColor(){
		return mTextColor;
	}
	
	public Menu setTextAppearance(int resId){
		mTextAppearance = resId;
		return this;
	}
	
	/**
	 * 0 when none is set.
	 */
	public int getTextAppearance(){
		return mTextAppearance;
	}
}
