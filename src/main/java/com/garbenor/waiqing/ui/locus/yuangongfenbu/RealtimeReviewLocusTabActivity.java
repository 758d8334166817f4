/*
 * Configures a locus tab screen with three tabs, each keyed by one string resource id that ties
 * together the tab's child activity and colour, its location filter and its floating tip handler.
 * Each location passes through the filters by the subordinate's status string, so a tab lists only
 * the matching subordinates. When a page is selected, that tab's handler decides which tip banner,
 * if any, shows above its list. The tab and filter hooks call super first, so the base
 * registrations run before these.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.ui.locus.yuangongfenbu.AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing_core.R;

public class RealtimeReviewLocusTabActivity extends BaseLocusTabActivity implements AutoChangeListViewListener{
	
	/**
	 * Handlers are keyed by the same string ids used for the tabs and filters below; the off-work
	 * and exception tabs share one handler class.
	 */
	@Override
	protected void onPrePareSubordinateViewTipHandler(
			LocusTabFloatViewTipPlugin parent) {
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_inwork, new InworkTabFloatViewHandler());
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_offwork, new OtherTabFloatViewHandler());
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_exception, new OtherTabFloatViewHandler());
	}
	
	@Override
	protected void onPrePareLocusTabManager(BaseLocusTabManager tabManager) {
		super.onPrePareLocusTabManager(tabManager);
		
		tabManager.registerChildActivity(R.string.locus_realtimereview_inwork, InWorkActivity.class, R.color.locus_realtimeview_tab_green);
		tabManager.registerChildActivity(R.string.locus_realtimereview_offwork, OffWorkActivity.class, R.color.locus_realtimeview_tab_red);
		tabManager.registerChildActivity(R.string.locus_realtimereview_exception, ExceptionWorkActivity.class, R.color.locus_realtimeview_tab_blue);
	}
	
	@Override
	protected void onPrePareSubordinateLocationManager(
			BaseSubordinateLocationDataManager tempSubordinateLocationManager) {
		super.onPrePareSubordinateLocationManager(tempSubordinateLocationManager);
		
		// Status "1" goes to the in-work tab, "2" to off-work, and both "3" and "-1" to exception;
		// a status matching none of these strings is accepted by no filter here.
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_inwork) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("1");
			}
		});
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_offwork) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("2");
			}
		});
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_exception) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("3") || data.subordinate.statu.status.equals("-1");
			}
		});
	}
	
	private static class InworkTabFloatViewHandler extends ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer data,
				boolean isChecked, LinearLayout mLayoutTip, TextView tvtip, View tiptopView,
				TextView secondsubtip) {
			// In the checked state the search-result text shows with both sub-views visible,
			// whatever the tab's count.
			if (isChecked) {
				tvtip.setText(R.string.locus_realtimereview_searchsubordinateresult);
				tiptopView.setVisibility(View.VISIBLE);
				secondsubtip.setVisibility(View.VISIBLE);
				mLayoutTip.setVisibility(View.VISIBLE);
			} else {
				// Unchecked, the banner appears with the no-in-work text and without its sub-views
				// only when the tab counts zero or fewer entries; otherwise it is hidden.
				if (locusTabFloatViewTip.getNumberOfActivity(data) <= 0) {
					tvtip.setText(R.string.locus_realtimereview_noinworkdata);
					tiptopView.setVisibility(View.GONE);
					secondsubtip.setVisibility(View.GONE);
					mLayoutTip.setVisibility(View.VISIBLE);
				}else{
					mLayoutTip.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Unlike the in-work handler, this one never shows an empty-tab message, only the
	 * checked-state banner.
	 */
	private static class OtherTabFloatViewHandler extends ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer data,
				boolean isChecked, LinearLayout mLayoutTip, TextView tvtip, View tiptopView,
				TextView secondsubtip) {
			if (isChecked) {
				tvtip.setText(R.string.locus_realtimereview_searchsubordinateresult);
				tiptopView.setVisibility(View.VISIBLE);
				secondsubtip.setVisibility(View.VISIBLE);
				mLayoutTip.setVisibility(View.VISIBLE);
			}else{
				mLayoutTip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The list view is raised only while the search tip reports selected users.
	 */
	@Override
	public boolean whetherHigherListView() {
		return searchtip.hasselectedusers();
	}
}
