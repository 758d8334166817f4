/*
 * Decides whether the app is running cloned or alongside a listed package; if so, it shows a
 * non-cancelable dialog whose OK button finishes the activity. check runs three tests in order and
 * stops at the first positive one. The tests are: the app's package name appearing more than once
 * among installed packages, "/data/user/" appearing in the files directory path past its start,
 * and a listed package name appearing in the process's memory map. Each test returns false on any
 * exception, and positives are logged to the "clone_app" file log.
 */
package com.garbenor.waiqing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing_core.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class AppCloneCheckManager implements AppBaseListener{
	
	private static AppCloneCheckManager sInstance = new AppCloneCheckManager();//双开单例
	
	public static AppCloneCheckManager getInstance(){
		return sInstance;
	}
	
	/**
	 * Names are stored as both key and value; checkMaps reads only the key set.
	 */
	private HashMap<String, String> mSoftwares = new HashMap<String, String>();
	
	private AppCloneCheckManager(){
		addSoftWare("com.xunidingwei.newlocation");
	}
	
	public void checkAndShowNotice(final BaseActivity activity){
		if(check(activity)){
			activity.showYesNoDialog(R.string.ok,0, R.string.check_appclone_notice, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button closes the activity, through getDialogContext cast
					// to Activity.
					if(which == DialogInterface.BUTTON_POSITIVE){
						((Activity)activity.getDialogContext()).finish();
					}
				}
			}).setCancelable(false);
		}
	}
	
	private void addSoftWare(String softwareName){
		mSoftwares.put(softwareName, softwareName);
	}

	private boolean check(Context context){
		return check2Pkg(context) || checkFilesDir(context) || checkMaps();
	}
	
	@SuppressLint("SdCardPath")
	private boolean checkFilesDir(Context context){
		try{
			String path = context.getFilesDir().getAbsolutePath();
			log("checkFilesDir :" + path);
			String compareString = "/data/user/";
			// Searching from index 11 ignores a match at the very start of the path, so only a
			// later occurrence counts. A path shorter than 11 characters throws, which is caught
			// and gives false.
			return path.substring(11, path.length()).contains(compareString);
		}catch(Exception e){
			
		}
		return false;
	}
	
	private boolean checkMaps(){
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader("/proc/self/maps"));
			String line = null;
			// Each line of the maps file is compared against every listed package name. The reader
			// is closed in finally whether or not a match is found.
			while((line = reader.readLine()) != null){
				for(String software : mSoftwares.keySet()){
					if(line.contains(software)){
						log("checkMaps true");
						return true;
					}
				}
			}
		}catch(Exception e){
			
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		return false;
	}
	
	private static void log(String s){
		FileLogger.getInstance("clone_app").log(s);
	}
	
	private boolean check2Pkg(Context context){
		try{
			String name = context.getPackageName();
			List<PackageInfo> listPkgInfo = context.getPackageManager().getInstalledPackages(0);
			int count = 0;
			for(PackageInfo pi : listPkgInfo){
				if(name.equals(pi.packageName)){
					// One entry for the app's own package is normal, so returning true requires a
					// second match.
					if(++count > 1){
						log("check2Pkg true");
						return true;
					}
				}
			}
		}catch(Exception e){
			
		}
		return false;
	}
}
