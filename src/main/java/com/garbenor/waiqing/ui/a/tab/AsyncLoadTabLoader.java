package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.XApplication;

import java.util.List;

/**
 * A tab loader whose items come from getDatas, called off the UI thread. It has no paging.
 */
public abstract class AsyncLoadTabLoader extends TabLoadActivityPlugin.TabLoader{

	public AsyncLoadTabLoader(String tabId) {
		super(tabId);
	}

	/**
	 * Runs in the background; may block. Null counts as a failed load.
	 */
	public abstract List<?> getDatas();

	@Override
	protected void onRefreshData() {
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				List<?> list = null;
				try {
					list = getDatas();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<?> result = list;
				XApplication.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if(result == null){
							setRefreshFail(null);
						}else{
							setRefreshData(result, null);
						}
					}
				});
			}
		});
	}

	@Override
	public void onLoadMoreData() {
		if(getEndlessAdapter() != null){
			getEndlessAdapter().endLoad();
			getEndlessAdapter().hideBottomView();
		}
	}
}
