package com.garbenor.waiqing.ui;

import java.util.HashMap;

public interface HttpParamProvider {
	/**
	 * 向请求参数中添加参数
	 */
	public void onAddHttpParam(HashMap<String, String> params);
}
