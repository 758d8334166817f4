/*
 * Installs secondary dex files at application start, first waiting on a separate loader screen
 * when the APK's dex digests are not yet recorded. attachBaseContext acts only when the
 * use_multi_dex string is "1". It stores the Application, which getPackageInfo, and through it
 * needWait and installFinish, depend on. Processes whose name contains ":loaddex" or ":locate"
 * skip everything else. Otherwise, on a digest mismatch, waitForDexopt starts LoadDexActivity and
 * polls until installFinish has saved matching digests or a timeout passes, and then
 * MultiDex.install runs.
 */
package com.garbenor.core.multidex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class XMultiDex {
	
	static Application sApplication;
	static XMultiDexListener sListener;
	
	public static void setXMultiDexListner(XMultiDexListener l){
		sListener = l;
	}
	
	public static void attachBaseContext(Application application,Context base){
        if("1".equals(application.getString(R.string.use_multi_dex))){
        	sApplication = application;
        	long s = System.currentTimeMillis();
            // In those processes nothing is installed here.
            if(quickStart()){
            }else{
            	if(needWait(base)){
            		waitForDexopt(base);
            	}
            	MultiDex.install(application);
            	System.out.println("attach Elapsed:"+(System.currentTimeMillis() - s));
            }
        }
	}
	
	private static boolean quickStart() { 
		String processName = XApplication.getCurProcessName(sApplication); 
		if (!TextUtils.isEmpty(processName) && (processName.contains(":loaddex") || processName.contains(":locate"))) { 
		System.out.println("loadDex:process-"+processName+" quick start");
		return true; 
		} 

		return false; 
	}
	
	/**
	 * Compares the SHA1-Digest of assets/classes2.dex, classes3.dex and so on in the APK manifest
	 * with values kept in preferences named after the version name. The scan stops at the first
	 * missing entry. An unsaved key reads as "", so a first run returns true, and any exception, a
	 * missing manifest included, gives false.
	 */
	private static boolean needWait(Context context){
		PackageInfo pi = getPackageInfo();
		SharedPreferences prefs = context.getSharedPreferences(pi.versionName,getSharedPreferencesMode());
		String source = context.getApplicationInfo().sourceDir;
		JarFile file = null;
		try{
			file = new JarFile(source);
			Map<String, Attributes> entryMap = file.getManifest().getEntries();
			int index = 2;
			Attributes attributes = entryMap.get("assets/classes"+index+".dex");
			try{
				while(attributes != null){
					String sha1 = attributes.getValue("SHA1-Digest");
					System.out.println("loadDex:dex"+index+"-sha1:"+sha1);
					if(!TextUtils.equals(sha1, prefs.getString(getDexSharedPreferenceKey(index), ""))){
						return true;
					}
					index++;
					attributes = entryMap.get("assets/classes"+index+".dex");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				// If the JarFile constructor failed, file is null and the resulting exception is
				// swallowed here.
				file.close();
				file = null;
			}catch(Exception e){}
		}
		return false;
	}
	
	@SuppressLint("InlinedApi")
	private static int getSharedPreferencesMode(){
		// Both branches give MODE_MULTI_PROCESS, so the preferences are reread across processes
		// and digests committed in another process become visible.
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_MULTI_PROCESS;
	}
	
	private static PackageInfo getPackageInfo(){
		PackageManager pm = sApplication.getPackageManager();
        PackageInfo pi;
		try {
			pi = pm.getPackageInfo(sApplication.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty PackageInfo rather than an exception.
			pi = new PackageInfo();
		}
        return pi;
	}
	
	/**
	 * Stores the current digests under the same keys needWait reads, after which needWait returns
	 * false for this version.
	 */
	public static void installFinish(Context context){
		PackageInfo pi = getPackageInfo();
		SharedPreferences prefs = context.getSharedPreferences(pi.versionName, getSharedPreferencesMode());
		String source = context.getApplicationInfo().sourceDir;
		JarFile file = null;
		try{
			file = new JarFile(source);
			Map<String, Attributes> entryMap = file.getManifest().getEntries();
			int index = 2;
			Attributes attributes = entryMap.get("assets/classes"+index+".dex");
			SharedPreferences.Editor editor = prefs.edit();
			try{
				while(attributes != null){
					String sha1 = attributes.getValue("SHA1-Digest");
					editor.putString(getDexSharedPreferenceKey(index), sha1);
					index++;
					attributes = entryMap.get("assets/classes"+index+".dex");
				}
				editor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			IoUtils.closeSilently(file);
		}
	}
	
	private static String getDexSharedPreferenceKey(int index){
		return "dex"+index+"-SHA1-Digest";
	}
	
	private static void waitForDexopt(Context base) {
		if(sListener != null){
			sListener.onLoadDexActivityLaunched();
		}
        Intent intent = new Intent(sApplication, LoadDexActivity.class);
        // NEW_TASK is required to start an activity from a non-Activity context such as base.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long s = System.currentTimeMillis();
        long max = 10000;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1){//3.0以下是2.3的机器
        	max = 20000;
        }
        // Polls every 200 ms. After 10 s, or 20 s below API 12, it returns even though the digests
        // still differ, and install goes ahead. An interrupt is only printed, and polling
        // continues.
        while(needWait(base)) {
            try {
            	long used = System.currentTimeMillis() - s;
            	System.out.println("loadDex:wait ms:"+used);
            	if(used>=max){
            		return ;
            	}
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
	
	public static interface XMultiDexListener{
		public void onLoadDexActivityCreated(Activity act);
		public void onLoadDexActivityLaunched();
	}
}
