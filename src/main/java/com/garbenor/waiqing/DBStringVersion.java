/*
 * Stores one string value per ID as an XDB record, with static helpers that read, save and delete
 * it; every call passes true as XDB's final argument.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class DBStringVersion extends IDObject{

	private static final long serialVersionUID = 1L;

	public String mVersion;
	
	public DBStringVersion(String id, String version) {
		super(id);
		mVersion = version;
	}
	
	public static String readVersionCode(String id){
		DBStringVersion version = XDB.getInstance().readById(id, DBStringVersion.class,true);
		// Returns null when no record exists for the ID.
		return version == null ? null : version.mVersion;
	}
	
	/**
	 * updateOrInsert overwrites any value already saved under the same ID.
	 */
	public static void saveVersionCode(String id,String str){
		XDB.getInstance().updateOrInsert(new DBStringVersion(id, str),true);
	}
	public static void deleteVersionCode(String id){
		XDB.getInstance().delete(id, DBStringVersion.class,true);
	}
}
