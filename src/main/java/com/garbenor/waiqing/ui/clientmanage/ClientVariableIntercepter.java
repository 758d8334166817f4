/*
 * Singleton that maps function ids to FunctionConfigurations and answers CustomTextManager's
 * lookups of the variable "kehu". It registers itself with CustomTextManager when the map goes
 * from empty to one entry and unregisters when the last entry is removed. Each lookup uses the
 * function id of the current foreground activity.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

/**
 * {@link CustomTextManager}<br/>
 * 当前功能或其关联的客户功能注册了配置时，把CustomTextManager中的变量"kehu"替换成该配置的变量
 */
public class ClientVariableIntercepter implements CustomTextManager.VariableIntercepter {
	
	private static ClientVariableIntercepter instance = new ClientVariableIntercepter();
	public static ClientVariableIntercepter getInstance(){
		return instance;
	}
	
	private ClientVariableIntercepter(){
	}
	
	/**
	 * Whether this map is empty decides whether the intercepter is registered with
	 * CustomTextManager.
	 */
	private HashMap<String, FunctionConfiguration> mMapFunIdToFc = new HashMap<String, FunctionConfiguration>();
	
	public ClientVariableIntercepter addInterceptFunctionConfiguration(String funId,FunctionConfiguration fc){
		// Registers only when the map is empty, so adding more functions, or re-adding the same
		// id, does not register twice.
		if (mMapFunIdToFc.size() == 0) {
			CustomTextManager.getInstance().registerVarIntercepter("kehu", this);
		}
		mMapFunIdToFc.put(funId, fc);
		return this;
	}
	
	public ClientVariableIntercepter removeInterceptFunctionConfiguration(String funId){
		// Unregisters only when an entry was actually removed and the map is now empty; removing
		// an unknown id changes nothing.
		if (mMapFunIdToFc.remove(funId) != null) {
			if (mMapFunIdToFc.size() == 0) {
				CustomTextManager.getInstance().unregisterVarIntercepter("kehu");
			}
		}
		return this;
	}

	@Override
	public String onInterceptVariable(String variableName) {
		Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
		// With no current activity, the variable name comes back unchanged.
		if (activity == null) {
			return variableName;
		}
		String funId = WUtils.getFunId(activity);
		if (!TextUtils.isEmpty(funId)) {
			FunctionConfiguration fc = mMapFunIdToFc.get(funId);
			if (fc != null) {
				return fc.getVariable();
			}else{
				fc = FunctionManager.getFunctionConfiguration(funId);
				if (fc instanceof ClientNeedable) {
					// For example, if the current function A is not registered but its
					// configuration is a ClientNeedable whose client function B is registered, B's
					// variable is used.
					fc = mMapFunIdToFc.get(((ClientNeedable) fc).getClientFunId());
					if (fc != null) {
						return fc.getVariable(); 
					}
				}
				return variableName;
			}
		}
		return variableName;
	}

}
