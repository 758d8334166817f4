package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.offline.OfflineActivityLaunchPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

/**
 * Names, icons and the launching of a function's screens, by function id.
 */
public class FunUtils {
	
	static final String KEY_SeniorClientManage = "senior_client_manage";
	
	private static final HashMap<String, Integer> sSolidFunIcons = new HashMap<String, Integer>();
	
	// ---- names
	
	public static String getFunName(String funId){
		return getFunName(funId, null);
	}
	
	/**
	 * The name the login gives the function, else the name it was registered with, with the
	 * company's wording applied. partId names a part of the function; its name is the function's.
	 */
	public static String getFunName(String funId,String partId){
		String name = FunctionManager.getInstance().getLoginFunName(funId);
		if(TextUtils.isEmpty(name)){
			FunctionInfo info = WQApplication.getFunctionInfo(funId);
			if(info == null || info.getNameId() == 0){
				return "";
			}
			name = WUtils.getString(info.getNameId());
		}
		return CustomTextManager.getInstance().formatCustomText(name);
	}
	
	public static String getFunName(Activity activity){
		return getFunName(WUtils.getFunId(activity), WUtils.getPartId(activity));
	}
	
	public static String getFillTitle(String name,boolean isModify){
		return WUtils.getString(isModify ? R.string.modify : R.string.write) + name;
	}
	
	public static String getFillTitleAddModify(String name,boolean isModify){
		return WUtils.getString(isModify ? R.string.modify : R.string.add) + name;
	}
	
	public static String getFillTitleAddModify2(String name,boolean isModify){
		return getFillTitleAddModify(name, isModify);
	}
	
	public static String getFillTitleByFunId(Activity activity,boolean isModify){
		return getFillTitle(getFunName(activity), isModify);
	}
	
	public static String getDetailTitle(Activity activity){
		return getFunName(activity) + WUtils.getString(R.string.detail);
	}
	
	public static String getDetailId(Activity activity){
		return activity.getIntent().getStringExtra("id");
	}
	
	/**
	 * The last part of a package name: "com.x.visit" gives "visit".
	 */
	public static String getPackageLastName(String pkg){
		int index = pkg.lastIndexOf(".");
		return index >= 0 ? pkg.substring(index + 1) : pkg;
	}
	
	public static String getPackageLastName(Class<?> cls){
		return getPackageLastName(cls.getPackage().getName());
	}
	
	/**
	 * The login turns on the senior client fields (classify, source, progress).
	 */
	public static boolean hasSeniorClientManage(){
		return WQSharedPreferenceDefine.getBooleanValue(KEY_SeniorClientManage, false);
	}
	
	// ---- icons
	
	public static void addSolidFunIcon(String funId,int resId){
		sSolidFunIcons.put(funId, resId);
	}
	
	/**
	 * The solid icon of the function, else its workbench icon.
	 */
	public static int getSolidFunIcon(String funId){
		Integer i = sSolidFunIcons.get(funId);
		return i == null ? getIcon(funId) : i;
	}
	
	public static int getIcon(String funId){
		FunctionInfo info = WQApplication.getFunctionInfo(funId);
		return info == null ? 0 : info.getIcon();
	}
	
	/**
	 * The folder icon is the tile's background.
	 */
	public static int getFunctionBg(int folderIcon){
		return folderIcon;
	}
	
	public static void updateIcon(ImageView iv,String funId){
		iv.setImageResource(getIcon(funId));
	}
	
	// ---- launching
	
	public static Class<?> getFunctionLaunchActivity(String funId){
		FunctionInfo info = WQApplication.getFunctionInfo(funId);
		return info == null ? null : info.getStartActivityClass();
	}
	
	public static void launchFunctionActivity(Activity activity,String funId){
		FunctionInfo info = WQApplication.getFunctionInfo(funId);
		if(info != null){
			launchFunctionActivity(activity, info, false);
		}
	}
	
	/**
	 * Opens the function's start screen; offline, a plugin of the function may open its own
	 * offline screen instead.
	 */
	public static void launchFunctionActivity(Activity activity,FunctionInfo info,boolean offline){
		if(offline){
			for(OfflineActivityLaunchPlugin p : FunctionManager.getFunIdPlugins(info.getId(), OfflineActivityLaunchPlugin.class)){
				if(p.onInterceptLaunchOfflineActivity(activity, info)){
					return;
				}
			}
		}
		Class<?> cls = info.getStartActivityClass();
		if(cls != null){
			info.getFunctionConfiguration().launchActivity(activity, cls, 
					offline ? buildOfflineBundle(info) : null);
		}
	}
	
	public static Bundle buildOfflineBundle(FunctionInfo info){
		Bundle b = new Bundle();
		b.putString("fun_id", info.getId());
		b.putBoolean("offline", true);
		return b;
	}
	
	public static void launchActivity(Activity activity,String funId,Class<?> cls,Bundle bundle){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		if(fc != null){
			fc.launchActivity(activity, cls, bundle);
		}else{
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putString("fun_id", funId);
			SystemUtils.launchActivity(activity, cls, bundle);
		}
	}
	
	public static void launchDetailActivity(Activity activity,String funId,String id){
		Bundle b = new Bundle();
		b.putString("id", id);
		launchDetailActivity(activity, funId, b);
	}
	
	public static void launchDetailActivity(Activity activity,String funId,Bundle bundle){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		if(fc != null){
			fc.launchDetailActivity(activity, bundle);
		}
	}
	
	public static void launchFillActivity(Activity activity,String funId){
		launchFillActivity(activity, funId, null);
	}
	
	/**
	 * Opens the function's fill screen to add a record (the bundle's "id" modifies one).
	 */
	public static void launchFillActivity(Activity activity,String funId,Bundle bundle){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		if(fc == null){
			return;
		}
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("fun_id", funId);
		fc.onInitLaunchFillActivityIntent(bundle);
		Class<?> cls = fc.getFillActivityLaunchProvider().getLaunchActivity(activity, bundle);
		if(cls != null){
			fc.launchActivity(activity, cls, bundle);
		}
	}
}
