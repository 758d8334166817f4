package com.garbenor.im.extention.roster;

import com.garbenor.core.IDObject;

/**
 * A contact of the roster (id without domain, name).
 */
public class IMContact extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	private String mName;
	
	public IMContact(String id,String name){
		super(id);
		mName = name;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
}
