/*
 * Adds a recent-select root level to the multi-level goods chooser, whose children are the goods
 * stored by RecentUseHelper. The root item is a Goods of type "1" built from the group id.
 * Children are read on a background thread, and the callback is handed back through the activity's
 * post, so the caller is answered off the background thread.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.widget.BaseAdapter;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Listener;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

/**
 * 最近选择
 *
 */
public class GoodsRecentChoosePlugin extends ActivityPlugin<BaseUserMultiLevelActivity> implements BaseUserMultiLevelActivity.RootLevelItemPlugin<Goods>{

	@Override
	public Goods createRootLevelItem(String groupId) {
		Goods goods = new Goods(groupId);
		goods.isType = "1";
		return goods;
	}

	@Override
	public CharSequence getRootLevelItemName() {
		return WUtils.getString(R.string.recent_select);
	}

	@Override
	public void requestRootLevelItemChilds(final Listener<List<Goods>> callback) {
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				final List<Goods> listGoods = RecentUseHelper.readAll(Goods.class);
				
				// Posting through the activity moves the callback off the background thread that
				// did the read.
				mActivity.post(new Runnable() {
					
					@Override
					public void run() {
						callback.onListenCallback(listGoods);
					}
				});
			}
		});
	}

	@Override
	public BaseAdapter onWrapLevelAdapter(BaseUserAdapter adapter) {
		return null;
	}

}
