/*
 * Holds an id plus a display name and an optional sub-name for one menu entry; the setters return
 * the instance so calls can be chained.
 */
package com.garbenor.waiqing.ui.a.menu;

import com.garbenor.core.IDObject;

public class MenuInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible, which lets MenuAdapter read the name directly.
	 */
	CharSequence mName;
	CharSequence mSubName;
	
	public MenuInfo(String id){
		super(id);
	}
	public MenuInfo(String id,CharSequence name){
		super(id);
		setName(name);
	}
	public MenuInfo(String id,CharSequence name,CharSequence subName){
		super(id);
		setName(name);
		setSubName(subName);
	}
	
	public MenuInfo setName(CharSequence name){
		mName = name;
		return this;
	}
	
	public MenuInfo setSubName(CharSequence subName){
		mSubName = subName;
		return this;
	}
	
	public CharSequence getName(){
		return mName;
	}
	
	public CharSequence getSubName(){
		return mSubName;
	}
}
