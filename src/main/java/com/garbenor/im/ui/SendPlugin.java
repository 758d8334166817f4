package com.garbenor.im.ui;

import android.content.Intent;

/**
 * An entry of the chat's "more" panel (photo, location, a function's form ...).
 */
public abstract class SendPlugin {
	
	private static int sRequestCodeInc = 0x3000;
	
	protected String	mName;
	protected int		mIconResId;
	private int			mSortKey;
	private final int	mRequestCode = ++sRequestCodeInc;
	
	public SendPlugin(String name,int iconResId){
		mName = name;
		mIconResId = iconResId;
	}
	
	public String getName(){
		return mName;
	}
	
	public int getIconResId(){
		return mIconResId;
	}
	
	public SendPlugin setSortKey(int sortKey){
		mSortKey = sortKey;
		return this;
	}
	
	public int getSortKey(){
		return mSortKey;
	}
	
	public int getRequestCode(){
		return mRequestCode;
	}
	
	/**
	 * True when onSend starts a screen whose result comes back to onActivityResult.
	 */
	public boolean useActivityResult(){
		return false;
	}
	
	public abstract void onSend(ChatActivity activity);
	
	protected void onActivityResult(ChatActivity activity,Intent data){
	}
	
	void dispatchActivityResult(ChatActivity activity,Intent data){
		onActivityResult(activity, data);
	}
}
