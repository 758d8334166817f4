/*
 * Search plugin for daily reports that queries the daily list endpoint and shows results in the
 * work-report adapter. It keeps no search history.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.workreport.WorkReportAdapter;

public class DailySearchPlugin extends SearchActivityPlugin<Daily>{

	public DailySearchPlugin() {
		super(new DailySearchProvider(), Daily.class);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	private static class DailySearchProvider implements SearchProvider<Daily>{

		@Override
		public SetBaseAdapter<Daily> onCreateSetAdapter(boolean isSearchResult) {
			return new DailyAdapter();
		}

		@Override
		public String getHistoryTable() {
			// A null table means searches are not recorded in any history table.
			return null;
		}

		@Override
		public String getUrl() {
			return "/workreport/daily/list";
		}
		
	}
	
	/**
	 * Uses the generic work-report adapter unchanged for Daily items.
	 */
	private static class DailyAdapter extends WorkReportAdapter<Daily>{}
	
	
}
