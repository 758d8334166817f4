/*
 * Chat message menu entry with an id, icon and click listener. An int id is kept and resolved as a
 * string resource for the name, while a String id serves as the name itself.
 */
package com.garbenor.waiqing.im.ui;

import android.view.View;

import com.garbenor.waiqing.utils.WUtils;

public class MessageMenu {
	
	private final String mId;
	public int mIcon;
	private int mOldId;
	public View.OnClickListener mListener;
	
	public MessageMenu(int id,final int icon){
		this(String.valueOf(id),icon);
		mOldId = id;
	}
	
	public MessageMenu(String id,final int icon){
		mId = id;
		mIcon = icon;
	}
	
	public MessageMenu(int id,final int icon,View.OnClickListener l){
		this(String.valueOf(id),icon);
		mOldId = id;
		mListener = l;
	}
	
	public final MessageMenu setClickListener(View.OnClickListener l){
		mListener = l;
		return this;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getName(){
		// A zero here means the entry was built from a String id, or from an int id of 0.
		if(mOldId != 0){
			return WUtils.getString(mOldId);
		}else{
			return mId;
		}
	}

}
