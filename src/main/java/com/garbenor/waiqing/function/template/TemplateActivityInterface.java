/*
 * Plugin contract for templates in activities: it asks whether a function has templates, and
 * stores the chosen template id on an activity's intent or on a bundle.
 */
package com.garbenor.waiqing.function.template;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.model.IdAndName;

import java.util.List;

public interface TemplateActivityInterface extends ActivityBasePlugin{

	public void checkHasTemplate(BaseActivity activity,String funId,Listener<List<IdAndName>> l);
	
	public void setTemplateContext(Activity activity,String templetId);
	public void setTemplateContext(Bundle bundle,String templetId);
}
