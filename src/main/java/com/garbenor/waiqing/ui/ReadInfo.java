package com.garbenor.waiqing.ui;

import com.garbenor.core.IDObject;

/**
 * Read position of a list: the largest id the user has read.
 */
public class ReadInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public long mReadedId;
	
	public ReadInfo(String id){
		super(id);
	}
	
	public ReadInfo(String id,long readedId){
		super(id);
		mReadedId = readedId;
	}
	
	public long getReadedId(){
		return mReadedId;
	}
	
	/**
	 * Whether the record with this id is read, i.e. not above the read position.
	 */
	public boolean hasRead(long id){
		return hasRead(id, mReadedId);
	}
	
	/**
	 * Read when the read position is not below the newest id.
	 */
	public static boolean hasRead(long maxId,long readedId){
		return readedId >= maxId;
	}
}
