package com.garbenor.waiqing.im.ui;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.FunUtils;

/**
 * A "more" entry of a function (by its name and icon) that opens the function's form.
 */
public abstract class FunctionSendPlugin extends SendPlugin{
	
	protected String mFunId;
	
	public FunctionSendPlugin(String funId){
		this(funId, FunUtils.getIcon(funId));
	}
	
	public FunctionSendPlugin(String funId,int iconResId){
		super(FunUtils.getFunName(funId), iconResId);
		mFunId = funId;
	}
	
	public String getId(){
		return mFunId;
	}
	
	public void startFillActivity(ChatActivity activity){
		FunUtils.launchFillActivity(activity, mFunId);
	}
}
