/*
 * When the associated client function has more than one template, turns the screen into an
 * analysis find flow. The template check answers through a listener. Only then are these steps
 * taken: a filter item creator is installed on this function's configuration, a find button is
 * added whose bundles carry analysis flags, the same flags go onto the current intent, and an
 * ActivityFindReceiver is registered. The from_analysis flag ties these steps together: the bundle
 * and the intent set it, and the filter creator reads it.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.waiqing.activity.fun.ActivityFindReceiver;
import com.garbenor.waiqing.function.DestroyRemoveFilterItemCreator;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.template.TemplateActivityInterface;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.BaseActivityDestroyable;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindActivityBundleInitShower;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class TemplateFindActivityPlugin extends ActivityPlugin<BaseActivity>{

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The template lookup is made against the client function tied to this screen's fun id,
		// not against the screen's own fun id.
		final String clientFunId = ClientManageUtils.getAssociatedClientFunId(WUtils.getFunId(activity));
		activity.getInterface(TemplateActivityInterface.class)
			.checkHasTemplate(mActivity, clientFunId, new Listener<List<IdAndName>>(){

				@Override
				public void onListenCallback(List<IdAndName> t) {
					// With zero or one template nothing is changed; a list of two templates, for
					// example, enables the whole flow.
					if(t.size()>1){
						FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
						fc.setFilterItemCreator(new DestroyRemoveFilterItemCreator(fc, 
								new BaseActivityDestroyable(mActivity)){

							@Override
							public boolean onCreateFilterItem(BaseActivity activity,
									List<FilterItem> items) {
								// Only intents carrying from_analysis get the template item, which
								// the client function's configuration builds for this screen's fun
								// id.
								if(activity.getIntent().getBooleanExtra("from_analysis", false)){
									items.add(FunctionManager.getFunctionConfiguration(clientFunId).createTempleteFitlerItem
										(WUtils.getFunId(mActivity)));
									return true;
								}
								return false;
							}
						});
						
						FindStyle style = fc.getFindStyle();
						if(style instanceof FindStyleVersion2){
							((FindStyleVersion2)style).setIsUseSettings(false);
						}
						style.addListActivityFindButton(mActivity.getBaseScreen(), new FindActivityBundleInitShower(style.getFindActivityShower(mActivity),
								new Listener<Bundle>(){
							@Override
							public void onListenCallback(Bundle t) {
								t.putBoolean("from_analysis", true);
								t.putBoolean("find_use_settings", false);
								t.putBoolean("find_use_custom", false);
							}
							
						}));
						
						// The current intent gets the same three flags as bundles built for the
						// find screen, so code reading this intent sees the analysis state.
						mActivity.getIntent().putExtra("from_analysis", true);
						mActivity.getIntent().putExtra("find_use_settings", false);
						mActivity.getIntent().putExtra("find_use_custom", false);
						
						mActivity.registerPlugin(new ActivityFindReceiver());
					}
				}
				
			});
	}
	
	
}
