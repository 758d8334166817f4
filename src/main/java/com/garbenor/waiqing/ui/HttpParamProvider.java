package com.garbenor.waiqing.ui;

import java.util.HashMap;

public interface HttpParamProvider {
	/**
	 * Adds params to the request params
	 */
	public void onAddHttpParam(HashMap<String, String> params);
}
