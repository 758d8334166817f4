/*
 * Adds organisation-list request parameters taken from the hosting activity's intent, with
 * is_need_all coming from OrgActivity.Extra_NeedAll and defaulting to false.
 */
package com.garbenor.waiqing.addressbooks;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class OrgHttpParamActivityPlugin extends ActivityPlugin<BaseActivity>
		implements HttpParamActivityPlugin{

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put("is_need_all", WUtils.booleanToHttpValue(mActivity.getIntent()
				.getBooleanExtra(OrgActivity.Extra_NeedAll, false)));
		// An existing fun_id is kept; otherwise the parent function id is used, or "0" when that
		// is null or empty.
		if(!params.containsKey("fun_id")){
			String fun_id = WUtils.getParentFunId(mActivity);
			params.put("fun_id", TextUtils.isEmpty(fun_id) ? "0" : fun_id);
		}
	}

}
