package com.garbenor.waiqing.function;

import com.garbenor.core.BaseActivity;

import java.util.HashMap;

/**
 * Adds the params that every request of a function's screens carries.
 */
public interface FunCommonHttpParamProvider{
	public void onAddHttpParams(BaseActivity activity,HashMap<String, String> params);
}
