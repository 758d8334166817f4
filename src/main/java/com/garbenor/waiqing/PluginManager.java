/*
 * Loads signed add-on APKs at runtime through DexClassLoader. loadAppPlugin scans the xbmods
 * folder in the external cache. For each archive whose package name starts with the app's own, it
 * instantiates packageName.CustomPlugin and calls onPluginLoaded(null). loadPlugin does the same
 * per activity on a background thread: it looks for an APK named after the activity's simple class
 * name, then calls its CustomActivityPlugin on the main thread. Every loader comes from
 * createDexClassLoader, which rejects any archive whose entries are not all signed with the app's
 * own certificate.
 */
package com.garbenor.waiqing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@TargetApi(14)
public class PluginManager {
	
	/**
	 * Loaders keyed by activity simple name and reused across calls; a null stored after a
	 * rejected signature reads the same as no entry, so the file is checked again next time.
	 */
	private static HashMap<String, DexClassLoader> mMapNameToClassLoader = new HashMap<String, DexClassLoader>();
	
	public static void loadAppPlugin(){
		if(Build.VERSION.SDK_INT >= 14){
			// Any throwable here ends the whole scan silently, including files not yet reached.
			try{
				String path = SystemUtils.getExternalCachePath(XApplication.getApplication()) + 
						File.separator + "xbmods" + File.separator;
				File dir = new File(path);
				if(dir.exists()){
					File files[] = dir.listFiles();
					if(files != null){
						for(File modFile : files){
							String dexPath = modFile.getAbsolutePath();
							// Parsing the archive first filters out files that are not valid APKs
							// before any loader is built.
							PackageInfo pi = XApplication.getApplication().getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
							if(pi != null){
								DexClassLoader loader = createDexClassLoader(dexPath);
								if(loader != null){
									XPlugin plugin;
									try {
										// Package-prefix check: only archives in the app's own
										// package namespace get their CustomPlugin loaded; others
										// are logged and skipped.
										if(pi.packageName.startsWith(XApplication.getApplication().getPackageName())){
											plugin = (XPlugin) loader.loadClass(pi.packageName + ".CustomPlugin").newInstance();
											plugin.onPluginLoaded(null);
											XApplication.getLogger().info("plugin loaded:" + plugin.getClass().getName());
										}else{
											FileLogger.getInstance("plugin").log("pkgName Error:" + pi.packageName);
										}
									} catch (Exception e) {
										e.printStackTrace();
										FileLogger.getInstance("plugin").log(new FileLogger.Record(e));
									} catch (Error e) {
										e.printStackTrace();
										FileLogger.getInstance("plugin").log("plugin load error:" + dexPath + " " + e);
									}
								}else{
									FileLogger.getInstance("plugin").log("createDexClassLoader Fail");
								}
							}else{
								FileLogger.getInstance("plugin").log("apk file error:" + dexPath);
							}
						}
					}
				}
			}catch(Throwable e){}
			
		}
	}
	
	public static void loadPlugin(final Activity act){
		if(Build.VERSION.SDK_INT >= 14){
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					try {
						String simpName = act.getClass().getSimpleName();
						String path;
						path = SystemUtils.getExternalCachePath(XApplication.getApplication()) + 
								File.separator + "xbacmods" + File.separator + simpName + ".apk";
						// The cache location is tried first; the external-storage folder is used
						// only when that attempt returns false.
						if(!loadActivityPlugin(act,path,simpName)){
							path = Environment.getExternalStorageDirectory().getPath() + 
									File.separator + "xbmods" + File.separator + "activity" + File.separator + simpName + ".apk";
							loadActivityPlugin(act,path,simpName);
						}
					} catch (Throwable e) {}
				}
			});
		}
	}
	
	private static boolean loadActivityPlugin(final Activity act,String dexPath,final String simpleName){
		DexClassLoader loader = mMapNameToClassLoader.get(simpleName);
		// A cached loader is reused without checking that the file still exists.
		if(loader == null && FileHelper.isFileExists(dexPath)){
			loader = createDexClassLoader(dexPath);
			mMapNameToClassLoader.put(simpleName, loader);
		}
		if(loader != null){
			try {
				// The package name is read from the archive at dexPath; if that file is gone or
				// unreadable, pi is null and the resulting exception makes this return false.
				PackageInfo pi = XApplication.getApplication().getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
				final XPlugin plugin = (XPlugin) loader.loadClass(pi.packageName + ".CustomActivityPlugin").newInstance();
				// onPluginLoaded works with the activity, so it is posted to the main thread; this
				// method returns true before the callback has run.
				XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						plugin.onPluginLoaded(act);
						XApplication.getLogger().info("plugin loaded:" + plugin.getClass().getName());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	private static DexClassLoader createDexClassLoader(String dexPath){
		Context ctx = XApplication.getApplication();
		if(!isSignedWithAppCertificate(ctx, dexPath)){
			FileLogger.getInstance("plugin").log("signature mismatch:" + dexPath);
			return null;
		}
		// Optimized dex output goes to the app-private dex directory, and the app's class loader
		// is the parent, so plugin classes can resolve app classes.
		File dexDir = ctx.getDir("dex", Context.MODE_PRIVATE);
		return new DexClassLoader(dexPath, dexDir.getAbsolutePath(), null, ctx.getClassLoader());
	}
	
	private static boolean isSignedWithAppCertificate(Context ctx,String apkPath){
		JarFile jar = null;
		try {
			// The app's own signing certificates are the reference set; with none available every
			// archive is rejected.
			Signature[] own = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if(own == null || own.length == 0){
				return false;
			}
			// Opened with verification on, so JarFile checks entry signatures while entries are
			// read.
			jar = new JarFile(apkPath, true);
			byte[] buf = new byte[8192];
			boolean hasEntry = false;
			Enumeration<JarEntry> entries = jar.entries();
			while(entries.hasMoreElements()){
				JarEntry entry = entries.nextElement();
				// Directories and META-INF files, which hold the signatures themselves, are not
				// checked.
				if(entry.isDirectory() || entry.getName().startsWith("META-INF/")){
					continue;
				}
				InputStream is = jar.getInputStream(entry);
				try {
					// An entry must be read to its end before getCertificates reports its signers;
					// tampered content makes the read throw, and the catch turns that into false.
					while(is.read(buf) != -1){}
				} finally {
					is.close();
				}
				Certificate[] certs = entry.getCertificates();
				if(certs == null || certs.length == 0){
					return false;
				}
				// Every certificate of every entry must equal one of the app's signatures byte for
				// byte; a single unsigned or foreign-signed entry rejects the whole archive.
				for(Certificate cert : certs){
					byte[] encoded = cert.getEncoded();
					boolean matched = false;
					for(Signature sig : own){
						if(Arrays.equals(encoded, sig.toByteArray())){
							matched = true;
							break;
						}
					}
					if(!matched){
						return false;
					}
				}
				hasEntry = true;
			}
			// An archive with no checkable entries is rejected as well.
			return hasEntry;
		} catch (Exception e) {
			FileLogger.getInstance("plugin").log(new FileLogger.Record(e));
			return false;
		} finally {
			if(jar != null){
				try {
					jar.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Resolves the view by the name of its id resource in the app's package, for code that has no
	 * compiled R reference.
	 */
	public static View findViewById(Activity act,String id){
		int resId = XApplication.getApplication().getResources().getIdentifier(id, "id", XApplication.getApplication().getPackageName());
		return act.findViewById(resId);
	}
	
}
