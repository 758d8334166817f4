package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Opens the function's find screen for a list screen: in the sliding menu of a FindActivityParent
 * hosting the list, else as a screen of its own. The find screen reaches the list screen through
 * the "find_source" extra.
 */
public class FindActivityShower2 implements FindActivityShower{
	
	protected BaseActivity mActivity;
	
	public FindActivityShower2(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public void showFindActivity(Bundle bundle) {
		Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
		if(!b.containsKey("fun_id")){
			b.putString("fun_id", WUtils.getFunId(mActivity));
		}
		b.putString(Find2Activity.Extra_FindSource, Find2Activity.registerFindSource(mActivity));
		Activity parent = mActivity.getParent();
		if(parent instanceof FindActivityParent){
			((FindActivityParent)parent).showFindActivity(b);
		}else{
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(b.getString("fun_id"));
			Class<?> cls = fc == null ? Find2Activity.class : fc.getFindActivityClass();
			Intent intent = new Intent(mActivity, cls);
			intent.putExtras(b);
			mActivity.startActivity(intent);
		}
	}
}
