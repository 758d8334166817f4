package com.garbenor.waiqing.ui.a.menu;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;

import java.util.HashMap;

/**
 * Sends the id of the selected entry of a title menu (e.g. the sort order) under the key with
 * every request of the screen; a new selection reloads the screen's list with it.
 */
public class MenuInfoActivityPlugin extends ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin,OnMenuInfoSelectListener{

	private String mHttpKey;
	private TitleMenuViewShower mMenuShower;

	public MenuInfoActivityPlugin(String httpKey,TitleMenuViewShower shower){
		mHttpKey = httpKey;
		mMenuShower = shower;
		shower.addOnMenuInfoSelectListener(this);
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if(mMenuShower == null || mMenuShower.getMenuAdapter() == null){
			return;
		}
		Object o = mMenuShower.getMenuAdapter().getSelectItem();
		if(o instanceof MenuInfo){
			params.put(mHttpKey, ((MenuInfo)o).getId());
		}
	}

	@Override
	public void onMenuInfoSelected(MenuInfo menuInfo) {
		if(mActivity instanceof PullToRefreshActivity){
			((PullToRefreshActivity)mActivity).startRefreshCancelPre();
		}
	}
}
