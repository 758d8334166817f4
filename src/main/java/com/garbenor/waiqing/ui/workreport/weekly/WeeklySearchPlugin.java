/*
 * Connects weekly search to SearchActivityPlugin. The nested provider supplies the weekly list
 * endpoint, returns null as its history table, and creates a plain WorkReportAdapter typed to
 * Weekly.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.workreport.WorkReportAdapter;

public class WeeklySearchPlugin extends SearchActivityPlugin<Weekly>{

	public WeeklySearchPlugin() {
		super(new WeeklySearchProvider(),Weekly.class);
	}
	
	private static class WeeklySearchProvider implements SearchProvider<Weekly>{

		@Override
		public SetBaseAdapter<Weekly> onCreateSetAdapter(boolean search) {
			// The search flag is ignored, so search and normal results share one adapter type.
			return new WeeklyAdapter();
		}

		@Override
		public String getHistoryTable() {
			return null;
		}

		@Override
		public String getUrl() {
			return "/workreport/weekly/list";
		}
	}
	
	private static class WeeklyAdapter extends WorkReportAdapter<Weekly> {}
}
