/*
 * Listener contract for adding entries to login request parameters; the flag tells whether the
 * login runs in the background.
 */
package com.garbenor.waiqing;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.module.AppBaseListener;

public interface LoginParamPlugin extends AppBaseListener{

	public void onAddLoginParam(RequestParams requestParams,boolean background);
	
}
