/*
 * Callback contract for listeners given a parsed login result and whether the login was automatic.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.model.LoginResult;

public interface LoginResultHandlePlugin extends AppBaseListener{

	public void onHandleLoginResult(LoginResult loginResult, boolean autoLogin);
	
}
