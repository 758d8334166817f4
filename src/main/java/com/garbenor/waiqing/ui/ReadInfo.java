package com.garbenor.waiqing.ui;

import com.garbenor.core.IDObject;

/**
 * 已读位置：记录已读到的最大id
 */
public class ReadInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	private long mReadedId;
	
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
	 * 已读位置不小于最新id即为已读
	 */
	public static boolean hasRead(long maxId,long readedId){
		return readedId >= maxId;
	}
}
