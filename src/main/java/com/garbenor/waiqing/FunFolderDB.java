/*
 * Wraps the LoginResult function folder list as an XDB record. Every instance carries the fixed ID
 * "fun_folder", and read looks up that ID with XDB's final argument set to true.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.model.LoginResult;

import java.util.List;

public class FunFolderDB extends IDObject{

	private static final long serialVersionUID = 1L;

	public List<LoginResult.FunFolder> fun_folder;
	
	public FunFolderDB(List<LoginResult.FunFolder> folder){
		super("fun_folder");
		fun_folder = folder;
	}
	
	public static FunFolderDB read(){
		return XDB.getInstance().readById("fun_folder", FunFolderDB.class,true);
	}
}
