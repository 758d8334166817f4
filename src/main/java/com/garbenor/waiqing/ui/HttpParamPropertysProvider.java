/*
 * Callback that adds HTTP parameters into the given string map using the supplied properties.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.Propertys;

import java.util.HashMap;

public interface HttpParamPropertysProvider {

	public void onAddHttpParam(HashMap<String, String> mapParam,Propertys propertys);
}
