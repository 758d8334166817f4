package com.garbenor.waiqing.model;

import com.garbenor.waiqing.Propertys;

import java.io.Serializable;

/**
 * A user's rights in one function, from /index/auth or /index/opauth.
 */
public class Auth implements Serializable{

	private static final long serialVersionUID = 1L;

	private int mViewType;
	public boolean mUsePlan;
	public int mPlanType;
	public Propertys mPropertys = new Propertys();
	
	public int getViewType(){
		return mViewType;
	}
	
	public void setViewType(int viewType){
		mViewType = viewType;
	}
}
