package com.garbenor.waiqing.function;

import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.WQApplication;

/**
 * Counts a new record of its function (a sub unread item) for each IM notice; the phone is told
 * only while the user's push setting pushKey is on.
 */
public class AddFunctionSubUnreadIMNoticeProvider extends AddFunctionUnreadIMNoticeProvider{
	
	private String mPushKey;
	private boolean mDefNotify = true;
	
	public AddFunctionSubUnreadIMNoticeProvider(String funId,String pushKey){
		super(funId);
		mPushKey = pushKey;
	}
	
	/**
	 * defNotify: whether to tell the phone while the user has not set pushKey.
	 */
	public AddFunctionSubUnreadIMNoticeProvider(String funId,String pushKey,boolean defNotify){
		this(funId, pushKey);
		mDefNotify = defNotify;
	}

	@Override
	public void onHandleIMNotice(IMNotice notice, boolean hasRead) {
		if(!hasRead){
			WQApplication.addFunctionSubUnread(mFunId, notice.mType, 
					IMConfigManager.getInstance().isNotify(mPushKey, mDefNotify));
		}
	}
}
