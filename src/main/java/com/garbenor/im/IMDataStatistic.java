package com.garbenor.im;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the chat connection's traffic per day (IMData rows of the app's database, id = the
 * date).
 */
public class IMDataStatistic {
	
	private static final IMDataStatistic instance = new IMDataStatistic();
	
	public static IMDataStatistic getInstance(){
		return instance;
	}
	
	private IMDataStatistic(){
	}
	
	public synchronized void addData(long writeBytes,long readBytes){
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		IMData data = XDB.getInstance().readById(day, IMData.class, false);
		if(data == null){
			data = new IMData(day);
		}
		data.mWriteBytes += writeBytes;
		data.mReadBytes += readBytes;
		XDB.getInstance().updateOrInsert(data, false);
	}
	
	public static class IMData extends IDObject{
		private static final long serialVersionUID = 1L;
		
		long mWriteBytes;
		long mReadBytes;
		
		public IMData(String id){
			super(id);
		}
		
		public long getWriteBytes(){
			return mWriteBytes;
		}
		
		public long getReadBytes(){
			return mReadBytes;
		}
	}
}
