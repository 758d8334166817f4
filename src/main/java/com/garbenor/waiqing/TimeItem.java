/*
 * Stores one timestamp per id through XDB. readTime gives 0 when no row exists, and saveTime
 * inserts the row or overwrites it.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class TimeItem extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public long mTime;
	
	public TimeItem(String id,long time) {
		super(id);
		mTime = time;
	}
		
	public static long readTime(String id){
		TimeItem timeItem = XDB.getInstance().readById(id, TimeItem.class,true);
		return timeItem == null ? 0l : timeItem.mTime;
	}
	
	public static void saveTime(String id,long time){
		XDB.getInstance().updateOrInsert(new TimeItem(id, time), true);
	}
}
