/*
 * Extends the JPush JCommonService unchanged, as an app-local service class.
 */
package com.garbenor.jpush;

import cn.jpush.android.service.JCommonService;

public class LocalJCommonService extends JCommonService {
	
}
