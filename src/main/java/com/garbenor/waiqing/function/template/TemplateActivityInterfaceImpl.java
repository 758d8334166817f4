/*
 * Implements the template plugin: it fetches a function's template list through the activity's
 * event system, and records or clears the template id as a value carried on to later activities.
 */
package com.garbenor.waiqing.function.template;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;

import java.util.Collections;
import java.util.List;

public class TemplateActivityInterfaceImpl implements TemplateActivityInterface{

	@Override
	public void checkHasTemplate(final BaseActivity activity,String funId,final Listener<List<IdAndName>> l) {
		final FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		// Functions without templates get an empty list at once, and no request is made.
		if(!fc.hasTemplate()){
			l.onListenCallback(Collections.<IdAndName>emptyList());
			return;
		}
		// The request and its handler are set up in a posted task rather than inline. The handler
		// calls the listener only on success, so a failed request never reaches the listener.
		activity.post(new Runnable() {
			
			@Override
			public void run() {
				activity.pushEvent(URLUtils.GetTempletList, 
						new HttpMapValueBuilder()
						.put("type_id", fc.getTemplateId())
						.build());
				activity.registerActivityEventHandler(URLUtils.GetTempletList, new BaseActivity.ActivityEventHandler() {
					
					@Override
					public void onHandleEventEnd(Event event, BaseActivity activity) {
						if(event.isSuccess()){
							List<IdAndName> list = event.findReturnParam(List.class);
							l.onListenCallback(list);
						}
					}
				});
			}
		});
	}

	@Override
	public void setTemplateContext(Activity activity, String templetId) {
		// An empty or null id removes any stored value rather than storing an empty one.
		if(TextUtils.isEmpty(templetId)){
			ActivityValueTransfer.removeContinueTransValue(activity.getIntent(),"templateId");
		}else{
			ActivityValueTransfer.addContinueTransValue(activity.getIntent(),"templateId", templetId);
		}
		// Only a BaseActivity hosts plugins, so only then are change plugins told of the new id.
		// The bundle overload below notifies no one.
		if(activity instanceof BaseActivity){
			for(TemplateContextChangePlugin p : ((BaseActivity)activity).getPlugins(TemplateContextChangePlugin.class)){
				p.onTemplateContextChanged(templetId);
			}
		}
	}

	@Override
	public void setTemplateContext(Bundle bundle, String templetId) {
		if(TextUtils.isEmpty(templetId)){
			ActivityValueTransfer.removeContinueTransValue(bundle,"templateId");
		}else{
			ActivityValueTransfer.addContinueTransValue(bundle,"templateId", templetId);
		}
	}
}
