/*
 * Feeds the title menu's current selection into HTTP request parameters and refreshes the activity
 * when the selection changes. Each menu title maps to one or more id/name pairs, which become
 * parameter keys and values. An optional default pair covers titles that have no mapping.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper.OnMenuSelectListener;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * 功能:为Http参数添加title menu的参数
 */
public class TitleMenuHttpActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin,OnMenuSelectListener{
	
	private TitleMenuHelper mHelper;
	
	private IdAndName mDefaultHttpValue;
	private MultiValueMap<String, IdAndName> mMapHttpValue = new MultiValueMap<String, IdAndName>();
	
	/**
	 * Replaces any listeners already on the helper, so this plugin is the only one that hears
	 * selections.
	 */
	public TitleMenuHttpActivityPlugin(TitleMenuHelper helper){
		mHelper = helper;
		mHelper.setOnMenuSelectListener(this);
	}
	public TitleMenuHttpActivityPlugin setDefaultHttpValue(IdAndName defaultHttpValue){
		mDefaultHttpValue = defaultHttpValue;
		return this;
	}
	
	public TitleMenuHttpActivityPlugin addHttpValue(String httpValueKey,IdAndName idAndName){
		if(idAndName != null){
			mMapHttpValue.put(httpValueKey, idAndName);
		}
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> mapParam) {
		String title = mHelper.getAdapter().getSelectItem();
		if(!TextUtils.isEmpty(title)){
			// For example, title A mapped to (type,1) and (area,5) puts both pairs, overwriting
			// keys that are already present. An unmapped title adds the default only if its id is
			// not already a key. An empty title adds nothing.
			Collection<IdAndName> list = mMapHttpValue.getCollection(title);
			if(WUtils.isCollectionEmpty(list)){
				if(mDefaultHttpValue != null){
					if(!mapParam.containsKey(mDefaultHttpValue.getId())){
						mapParam.put(mDefaultHttpValue.getId(), mDefaultHttpValue.getName());
					}
				}
			}else{
				for(IdAndName idAndName:list){
					mapParam.put(idAndName.getId(), idAndName.getName());
				}
			}
		}
	}
	@Override
	public void OnMenuSelected(String name) {
		// Every RefreshActivityPlugin registered on the host activity is asked to refresh.
		for(RefreshActivityPlugin plugin : mActivity.getPlugins(RefreshActivityPlugin.class)){
			plugin.onRefresh();
		}
	}
}
