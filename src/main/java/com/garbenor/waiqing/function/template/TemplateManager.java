/*
 * Singleton that wires template support into the app. Its constructor registers the launch
 * interceptor, the factory for the template plugin interface, and the template-list request, with
 * a cache that answers when there is no network. As a fields-activity create plugin, it also
 * attaches a plugin to screens of template-enabled functions that are not in fill mode. When the
 * UI updates, that plugin copies the item's saved template id into the activity's template
 * context.
 */
package com.garbenor.waiqing.function.template;

import android.text.TextUtils;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Creator;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.function.FieldsActivityCreatePlugin;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

public class TemplateManager implements FieldsActivityCreatePlugin{
	
	/**
	 * Created eagerly, so every registration in the constructor runs once, when the class is first
	 * used.
	 */
	private static TemplateManager instance = new TemplateManager();
	
	public static TemplateManager getInstance(){
		return instance;
	}
	private TemplateSelectLaunchIntercepter mTemplateSelectIntercepter;
	
	private TemplateManager(){
		// The interceptor is kept so callers can register activities, checkers and id providers on
		// it through the getter.
		ActivityLaunchManager.getInstance().registerLaunchIntercepter2(
				mTemplateSelectIntercepter = new TemplateSelectLaunchIntercepter());
		
		WQUIProvider.getInstance().registerInterfaceCreator(TemplateActivityInterface.class, new Creator<ActivityBasePlugin, Class<?>>() {
			
			@Override
			public ActivityBasePlugin createObject(Class<?> data) {
				return new TemplateActivityInterfaceImpl();
			}
		});
		
		new SimpleGetListRunner(URLUtils.GetTempletList, IdAndName.class).register();
		HttpCacheManager.getInstance().registerCacheHttpEventCode(URLUtils.GetTempletList, 
				HttpCacheManager.CacheType.ReturnCacheWhenNoNetwork);
	}
	
	@Override
	public void onFieldsItemActivityCreated(FieldsBaseActivity activity) {
		// Screens in fill mode are skipped; they get their template id from the picker flow in the
		// interceptor.
		if(!activity.isFill()){
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
			if(fc.hasTemplate()){
				activity.registerPlugin(new DetailActivityPlugin());
			}
		}
	}
	
	public TemplateSelectLaunchIntercepter getTemplateSelectLaunchIntercepter(){
		return mTemplateSelectIntercepter;
	}
	
	private static class DetailActivityPlugin extends ActivityPlugin<FieldsBaseActivity> 
		implements DetailActivity.UpdateUIActivityPlugin<BaseItem>{
		
		@Override
		public void onUpdateUI(BaseItem item) {
			// Reads the template the item was saved with.
			String templateId = item.mPropertys.getStringValue("templet_id");
			// Items with no template id leave the current context unchanged.
			if(!TextUtils.isEmpty(templateId)){
				mActivity.getInterface(TemplateActivityInterface.class).setTemplateContext(mActivity, templateId);
			}
		}
	}
}
