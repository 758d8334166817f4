package com.garbenor.waiqing.utils;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builds a Bundle in one chained expression.
 */
public class BundleBuilder {
	
	private Bundle mBundle;
	
	public BundleBuilder(){
		mBundle = new Bundle();
	}
	
	/**
	 * Adds to the bundle.
	 */
	public BundleBuilder(Bundle bundle){
		mBundle = bundle;
	}
	
	public BundleBuilder putString(String key,String value){
		mBundle.putString(key, value);
		return this;
	}
	
	public BundleBuilder putBoolean(String key,boolean value){
		mBundle.putBoolean(key, value);
		return this;
	}
	
	public BundleBuilder putInt(String key,int value){
		mBundle.putInt(key, value);
		return this;
	}
	
	public BundleBuilder putLong(String key,long value){
		mBundle.putLong(key, value);
		return this;
	}
	
	public BundleBuilder putSerializable(String key,Serializable value){
		mBundle.putSerializable(key, value);
		return this;
	}
	
	public BundleBuilder putAll(Bundle bundle){
		if(bundle != null){
			mBundle.putAll(bundle);
		}
		return this;
	}
	
	public Bundle build(){
		return mBundle;
	}
}
