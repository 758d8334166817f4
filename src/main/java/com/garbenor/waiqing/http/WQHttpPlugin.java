package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing_core.R;

public class WQHttpPlugin implements HttpCommonParamsIntercepter{

	private static WQHttpPlugin instance = new WQHttpPlugin();
	
	public static WQHttpPlugin getInstance(){
		return instance;
	}
	
	private WQHttpPlugin(){}
	
	@Override
	public String onInterceptAddCommonParams(Event event, String url,
			RequestParams params) throws Exception {
		// This event code skips the server-info lookup; only the debug param applies.
		if(!event.isEventCode("/special/getapi")){
			boolean isFullUrl = url.startsWith("http");
			boolean initSuccess = IMKernel.getInstance().isUserInitial();
			// A full URL sent before the user is initialised passes through unchanged.
			if(initSuccess || !isFullUrl){
				boolean validate;
				// Login never validates. In the else branch isFullUrl is always false here, so the
				// result is the same test.
				if(initSuccess){
					validate = event.getEventCode() != WQEventCode.HTTP_Login;
				}else{
					validate = event.getEventCode() != WQEventCode.HTTP_Login &&
							isFullUrl == false;
				}
				ServerInfo info = WQApplication.requestGetServerInfo(validate);
				if(info == null){
					throw new StringIdException(R.string.toast_disconnect);
				}
				// A com_id already supplied by the caller is kept.
				if(TextUtils.isEmpty(params.getUrlParams("com_id"))){
					params.add("com_id", info.com_id);
				}
				if(isFullUrl == false){
					// A "/" is inserted only when the base does not end with one and the path does
					// not start with one: base "a/b" + "c" gives "a/b/c".
					if(info.url.endsWith("/") && url.startsWith("/")){
						url = info.url + url.substring(1);
					}else if(info.url.endsWith("/") || url.startsWith("/")){
						url = info.url + url;
					}else{
						url = info.url + "/" + url;
					}
				}
			}
		}
		
		if(SystemUtils.isDebug()){
			params.put("return_sql", "1");
		}
		return url;
	}

}
