/*
 * Stores one integer per ID as an XDB record. The plain read/save pair passes true as XDB's final
 * argument and the Public pair passes false, so each value should be read with the same pair it
 * was saved with.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class DBVersion extends IDObject{

	private static final long serialVersionUID = 1L;

	public int mVersion;
	
	public DBVersion(String id, int version) {
		super(id);
		mVersion = version;
	}
	
	public static int readVersionCode(String id){
		DBVersion version = XDB.getInstance().readById(id, DBVersion.class,true);
		// A missing record reads as 0, so a stored 0 cannot be told apart from no record.
		return version == null ? 0 : version.mVersion;
	}
	
	public static void saveVersionCode(String id,int num){
		XDB.getInstance().updateOrInsert(new DBVersion(id, num),true);
	}
	
	public static int readPublicVersionCode(String id){
		DBVersion version = XDB.getInstance().readById(id, DBVersion.class,false);
		return version == null ? 0 : version.mVersion;
	}
	
	public static void savePublicVersionCode(String id,int num){
		XDB.getInstance().updateOrInsert(new DBVersion(id, num),false);
	}
}
