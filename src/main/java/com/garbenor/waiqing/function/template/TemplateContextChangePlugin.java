/*
 * Callback for activity plugins when the activity's template id changes.
 */
package com.garbenor.waiqing.function.template;

import com.garbenor.core.ActivityBasePlugin;

public interface TemplateContextChangePlugin extends ActivityBasePlugin{
	
	public void onTemplateContextChanged(String templateId);

}
