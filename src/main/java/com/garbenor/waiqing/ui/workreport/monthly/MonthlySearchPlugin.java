/*
 * Connects monthly search to SearchActivityPlugin. The nested provider supplies the monthly list
 * endpoint, returns null as its history table, and creates a plain WorkReportAdapter typed to
 * Monthly.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchActivityPlugin;
import com.garbenor.waiqing.ui.workreport.WorkReportAdapter;

public class MonthlySearchPlugin extends SearchActivityPlugin<Monthly>{

	public MonthlySearchPlugin() {
		super(new MonthlySearchProvider(),Monthly.class);
	}
	
	private static class MonthlySearchProvider implements SearchProvider<Monthly>{

		@Override
		public SetBaseAdapter<Monthly> onCreateSetAdapter(boolean search) {
			// The search flag is ignored, so search and normal results share one adapter type.
			return new MonthlyAdapter();
		}

		@Override
		public String getHistoryTable() {
			return null;
		}

		@Override
		public String getUrl() {
			return "/workreport/monthly/list";
		}
	}
	
	private static class MonthlyAdapter extends WorkReportAdapter<Monthly> {}
}
