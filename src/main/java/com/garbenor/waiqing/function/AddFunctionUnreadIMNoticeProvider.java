package com.garbenor.waiqing.function;

import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.WQApplication;

/**
 * Counts an unread item on its function for each IM notice of the type it is registered for
 * (FunctionManager.registerFunIMNoticeHandler).
 */
public class AddFunctionUnreadIMNoticeProvider{
	
	protected String mFunId;
	
	public AddFunctionUnreadIMNoticeProvider(String funId){
		mFunId = funId;
	}
	
	public String getFunId(){
		return mFunId;
	}
	
	/**
	 * hasRead: the user already saw the notice, so nothing is counted.
	 */
	public void onHandleIMNotice(IMNotice notice,boolean hasRead){
		if(!hasRead){
			WQApplication.addFunctionUnread(mFunId);
		}
	}
}
