/*
 * Starts sending a task from the chat. It shows a progress dialog and requests the operation
 * authorization for this function id. When the reply arrives it either continues into the add flow
 * with the returned Auth or hands the failure to the activity. The activity is held through a
 * SoftReference, which the garbage collector may clear, and the result is then dropped.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.model.Auth;

import java.lang.ref.SoftReference;

public class TaskSendPlugin extends FunctionSendPlugin implements EventManager.OnEventListener{
	
	private SoftReference<BaseActivity> mActivity;
	
	public TaskSendPlugin(String fun_id) {
		super(fun_id);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// If onSend never ran, the reference is null and the result is ignored.
		if(mActivity != null){
			BaseActivity activity = mActivity.get();
			if(activity != null){
				activity.dismissXProgressDialog();
				if(event.isSuccess()){
					Auth auth = event.findReturnParam(Auth.class);
					TaskFunctionConfiguration.checkAddAuthAddLaunchFill(activity, getId(), auth);
				}else{
					activity.onEventRunEnd(event);
				}
			}
		}
	}

	@Override
	public void onSend(ChatActivity activity) {
		mActivity = new SoftReference<BaseActivity>(activity);
		mActivity.get().showXProgressDialog();
		// This plugin is the listener, so the result comes back to onEventRunEnd.
		AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetOpauth, this, getId());
	}

}
