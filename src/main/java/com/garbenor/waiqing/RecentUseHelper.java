/*
 * Keeps a capped most-recently-used list per table, named "recent_" plus the XDB table name for
 * the class. A single save runs in the background: it deletes any row with the same id and inserts
 * it again, then evicts the row XDB reads first once the count passes the limit. readAll returns
 * XDB's order reversed. The batch save and readAll share a per-table read/write lock that is
 * reference-counted through getLock and recycleLock, and every getLock is paired with a
 * recycleLock in a finally block. Single saves and deletes run without that lock.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RecentUseHelper {
	
	/**
	 * Filter for the batch save: only items for which isSave returns true are stored.
	 */
	public interface SaveCallback<T>{
		public boolean isSave(T obj);
	}

	public static void save(IDObject obj){
		save(obj, 50);
	}
	
	public static void save(final String tablename, final IDObject obj){
		save(tablename, obj, 50);
	}
	
	public static void save(final IDObject obj,final int count){
		save(getTableName(obj.getClass()), obj, count);
	}
	
	/**
	 * Queues the work and returns before the row is written.
	 */
	public static void save(final String tablename,final IDObject ido,final int count){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				saveNow(tablename, ido, count);
			}
		});
	}
	
	/**
	 * Example with a limit of 50: a table holding 50 rows gets a new id, the count becomes 51 >
	 * 50, and the first row is deleted to get back to 50. Saving an id that is already present
	 * deletes it and inserts it again, so the count stays 50 and nothing is evicted. At most one
	 * row is evicted per call.
	 */
	private static void saveNow(final String tablename,final IDObject ido,final int count){
		XDB.getInstance().delete(tablename, ido.getId());
		XDB.getInstance().updateOrInsert(tablename, ido, true);
		if(XDB.getInstance().readCount(tablename, true) > count){
			IDObject first = (IDObject) XDB.getInstance().readFirst(tablename, true);
			if(first != null){
				XDB.getInstance().delete(tablename, first.getId());
			}
		}
	}
	
	public static <T extends IDObject> void save(final Collection<T> items,Class<T> clazz, final SaveCallback<T> callback){
		save(items, getTableName(clazz), callback);
	}
	
	/**
	 * A null callback means no item is saved. The limit is fixed at 50 here, and the write lock
	 * keeps readAll on the same table from running in the middle of the batch.
	 */
	public static <T extends IDObject> void save(final Collection<T> items,final String tablename, final SaveCallback<T> callback){
		
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				ReentrantReadWriteLock lock = getLock(tablename);
				lock.writeLock().lock();
				try{
					for(IDObject obj : items){
						if(callback != null && callback.isSave((T) obj)){
							saveNow(tablename, obj, 50);
						}
					}
				}finally{
					lock.writeLock().unlock();
					// Called after the unlock so the usage count drops only once this thread no
					// longer holds the lock.
					recycleLock(tablename);
				}
			}
		});
	}
	
	
	public static void delete(Class<?> clazz,String id){
		delete(getTableName(clazz), id);
	}
	
	public static void delete(final String tableName,final String id){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete(tableName, id);
			}
		});
	}
	
	public static void deleteAll(Class<?> clazz){
		deleteAll(getTableName(clazz));
	}
	
	public static void deleteAll(final String tableName){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().deleteAll(tableName, true);
			}
		});
	}
	
	public static <T> List<T> readAll(Class<T> clazz){
		return readAll(getTableName(clazz));
	}
	
	public static <T> List<T> readAll(String tablename){
		ReentrantReadWriteLock lock = getLock(tablename);
		lock.readLock().lock();
		try{
			List<T> list = XDB.getInstance().readAll(tablename, true);
			// Reverses XDB's order, so rows inserted later come before earlier ones when XDB reads
			// in insertion order.
			Collections.reverse(list);
			return list;
		}finally{
			lock.readLock().unlock();
			recycleLock(tablename);
		}
	}
	
	public static String getTableName(Class<?> clazz){
		return "recent_"+XDB.getTableName(clazz);
	}
	
	/**
	 * Table name to its shared lock. It is created lazily, and an entry is dropped when its usage
	 * count runs out.
	 */
	private static HashMap<String, ReentrantReadWriteLock> mapLock;
	
	/**
	 * Number of outstanding getLock calls per table that have not yet been matched by recycleLock.
	 */
	private static HashMap<String, Integer> mapLockUse;
	
	/**
	 * Class-level synchronization makes the lookup and the count update atomic. Example: two
	 * threads ask for "recent_x", so the count becomes 2 and both receive the same lock object.
	 */
	private synchronized static ReentrantReadWriteLock getLock(final String tablename){
		if(mapLock == null){
			mapLock = new HashMap<String, ReentrantReadWriteLock>();
			mapLockUse = new HashMap<String, Integer>();
		}
		ReentrantReadWriteLock lock = mapLock.get(tablename);
		if(lock == null){
			lock = new ReentrantReadWriteLock();
			mapLock.put(tablename, lock);
		}
		Integer use = mapLockUse.get(tablename);
		mapLockUse.put(tablename, use == null ? 1 : use + 1);
		return lock;
	}
	
	private synchronized static void recycleLock(final String tablename){
		if(mapLock != null){
			Integer use = mapLockUse.get(tablename);
			// Continuing the example, the first recycle lowers the count to 1 and the second
			// removes both entries. A thread arriving after that gets a fresh lock.
			if(use == null || use <= 1){
				mapLockUse.remove(tablename);
				mapLock.remove(tablename);
			}else{
				mapLockUse.put(tablename, use - 1);
			}
		}
	}
}
