/*
 * Adds the template find flow to a web screen and, on each refresh, pushes the current templet_id
 * into the page by loading a javascript: URL in the WebView.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class TemplateWebFindActivityPlugin extends ActivityPlugin<BaseActivity>{

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(new TemplateFindActivityPlugin());
		activity.registerPlugin(new RefreshActivityPlugin(){

			@Override
			public void onRefresh() {
				HashMap<String, String> values = WUtils.buildHttpValuesByPlugin(mActivity);
				// For example templet_id 7 gives javascript:Templet.setTemplet(7); a missing value
				// is concatenated as null.
				String url = "javascript:Templet.setTemplet(" + values.get("templet_id")+")";
				if(mActivity instanceof WebViewActivity){
					((WebViewActivity)mActivity).getWebView().loadUrl(url);
				}
			}
			
		});
	}
	
}
