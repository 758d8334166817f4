/*
 * Adds request params for client lists: fun_id set to the parent fun id, data_type "1" for parent
 * id "12", and is_look "1" when opened from find, otherwise type "1".
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class CompanyHttpParamActivityPlugin implements HttpParamActivityPlugin{
	
	private BaseActivity mActivity;
	
	public CompanyHttpParamActivityPlugin(BaseActivity activity){
		mActivity = activity;
	}

	public void onAddHttpParam(HashMap<String, String> param) {
		String parentFunId = WUtils.getParentFunId(mActivity);
		param.put("fun_id", parentFunId);
		
		if("12".equals(parentFunId)){
			param.put("data_type", "1");
		}
		
		if(WUtils.isFromFind(mActivity)){
			param.put("is_look", "1");
		}else{
			param.put("type", "1");
		}
	}

}
