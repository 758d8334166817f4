/*
 * Sets up a distribution screen with inline, offline and no-task tabs, where one string id keys
 * each tab's child activity and colour, its status filter and its floating tip handler. It swaps
 * in a DistributeLocusTabFloatViewTipPlugin as the tip plugin. The offline handler relies on that
 * type to count subordinates that have a location and to pass filter names to the detail screen.
 * Reloading returns to the first page and asks the first child activity's refresh plugins to
 * reload.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.OffLineRefreshLookSubordinatePlugin.OffLineRefreshListener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SubordinateDistributeLocusTabActivity extends BaseLocusTabActivity implements AutoChangeLinearListViewListener,OffLineRefreshListener{

	/**
	 * Builds the tip plugin on mSubordinateLocationManager; the offline handler's casts for its
	 * location count and click extras expect this subtype.
	 */
	@Override
	protected LocusTabFloatViewTipPlugin createSearchSubordinateViewTipPlugin() {
		return new DistributeLocusTabFloatViewTipPlugin(mSubordinateLocationManager);
	}
	
	@Override
	protected void onPrePareSubordinateViewTipHandler(
			LocusTabFloatViewTipPlugin parent) {
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_inline, new DefaultInlineFloatTipHandler());
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_offline, new DefaultOfflineFloatTipHandler());
		parent.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_notask, new DefaultNotaskFloatTipHandler());
	}
	
	@Override
	protected void onPrePareLocusTabManager(BaseLocusTabManager tabManager) {
		super.onPrePareLocusTabManager(tabManager);
		
		tabManager.registerChildActivity(R.string.locus_realtimereview_inline, InLineActivity.class, R.color.locus_realtimeview_tab_green);
		tabManager.registerChildActivity(R.string.locus_realtimereview_offline, OffLineActivity.class, R.color.locus_realtimeview_tab_red);
		tabManager.registerChildActivity(R.string.locus_realtimereview_notask, NoTaskActivity.class, R.color.locus_realtimeview_tab_blue);
	}
	
	@Override
	protected void onPrePareSubordinateLocationManager(
			BaseSubordinateLocationDataManager tempSubordinateLocationManager) {
		super.onPrePareSubordinateLocationManager(tempSubordinateLocationManager);
		
		// Status "1" is inline, "2" and "-1" both count as offline, and "3" is no-task.
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_inline) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("1");
			}
		});
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_offline) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("2") || data.subordinate.statu.status.equals("-1");
			}
		});
		tempSubordinateLocationManager.registerSubordinateLocationFilter(new SubordinateLocationFilter<SubordinateLocation>(R.string.locus_realtimereview_notask) {
			@Override
			public boolean accept(SubordinateLocation data) {
				return data.subordinate.statu.status.equals("3");
			}
		});
	}
	
	/**
	 * Resets the drawable and clickability each time it shows the tip, so the text is plain and
	 * not clickable whatever state the view held before.
	 */
	public static class DefaultInlineFloatTipHandler extends ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer data,
				boolean isChecked, LinearLayout mLayoutTip, TextView tvtip, View tiptopView,
				TextView secondsubtip) {
			
			if (isChecked) {
				tvtip.setText(R.string.locus_realtimereview_searchsubordinateresult);
				tvtip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvtip.setClickable(false);
				tiptopView.setVisibility(View.VISIBLE);
				secondsubtip.setVisibility(View.VISIBLE);
				mLayoutTip.setVisibility(View.VISIBLE);
			}else{
				if (locusTabFloatViewTip.getNumberOfActivity(data)<=0) {
					tvtip.setText(R.string.locus_subordinatedistribute_noinline);
					tvtip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tvtip.setClickable(false);
					tiptopView.setVisibility(View.GONE);
					secondsubtip.setVisibility(View.GONE);
					mLayoutTip.setVisibility(View.VISIBLE);
				}else{
					mLayoutTip.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public static class DefaultOfflineFloatTipHandler extends ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer data,
				boolean isChecked, LinearLayout mLayoutTip, TextView tvtip, View tiptopView,
				TextView secondsubtip) {
			
			// Builds the tip text in a buffer: the checked prefix if any, then a comma, then the
			// located count and, only when positive, the unlocated count.
			StringBuffer sb = new StringBuffer();
			if (isChecked) {
				sb.append(WUtils.getString(R.string.locus_realtimereview_searchsubordinateresult));
				tiptopView.setVisibility(View.VISIBLE);
				secondsubtip.setVisibility(View.VISIBLE);
			}else{
				// An empty offline tab shows the no-offline text and returns before any counts are
				// built.
				if (locusTabFloatViewTip.getNumberOfActivity(data)<=0) {
					tvtip.setText(R.string.locus_subordinatedistribute_nooffline);
					tvtip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tvtip.setClickable(false);
					tiptopView.setVisibility(View.GONE);
					secondsubtip.setVisibility(View.GONE);
					mLayoutTip.setVisibility(View.VISIBLE);
					return;
				}else{
					tiptopView.setVisibility(View.GONE);
					secondsubtip.setVisibility(View.GONE);
				}
			}
			// The full-width comma separates the search prefix from the counts; it is skipped when
			// the buffer is empty, which is the unchecked, non-empty case.
			if (sb.length() > 0) {
				sb.append("，");
			}
			int locationNumber = ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).getHaseLocationNumber(data);
			// The unlocated count is the tab total minus the located count: with 5 subordinates
			// and 3 located it is 2 and both parts show; with all 5 located it is 0 and only the
			// located part appears.
			int noLocationNumber = locusTabFloatViewTip.getNumberOfActivity(data)-locationNumber;
			sb.append(WUtils.getString(R.string.locus_realtimereview_haslocationinfowithnumberinmap, locationNumber));
			if(noLocationNumber>0){
				sb.append("，");
				sb.append(WUtils.getString(R.string.locus_realtimereview_nolocationinfowithnumber, noLocationNumber));
			}
			
			// The arrow and click state mark the text as leading to details, and the tab key
			// stored as the tag is what handleViewClick reads back as the "type" extra.
			tvtip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_arrow_gray, 0);
			tvtip.setClickable(true);
			tvtip.setTag(data);
			tvtip.setText(sb.toString());
			mLayoutTip.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void handleViewClick(Activity activity, View view) {
			super.handleViewClick(activity, view);
			
			// Only the view with id subtip1 opens OffLineDetailActivity; its tag must be the
			// Integer set above for the cast to succeed.
			if(view.getId() == R.id.subtip1){
				Intent it = new Intent(activity,OffLineDetailActivity.class);
				it.putExtra("type", (Integer)view.getTag());
				if(locusTabFloatViewTip instanceof DistributeLocusTabFloatViewTipPlugin){
					it.putExtra("hasLocationFilter", ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).
							hasLocationFilterc.getName());
					// The no-location filter name is added only when that filter exists, so the
					// detail screen may receive only the has-location name.
					if(((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).hasNoLocationFilterc!=null){
						it.putExtra("hasNoLocationFilter", ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).
								hasNoLocationFilterc.getName());
					}
				}
				activity.startActivity(it);
			}
		}
	}
	
	/**
	 * Shows the banner only in the checked state, and in both branches ends by clearing the arrow
	 * and the click state.
	 */
	public static class DefaultNotaskFloatTipHandler extends ChiledTabFloatViewTipHandler{

		@Override
		public void handleFloatTipWhenPageSelected(Integer data,
				boolean isChecked, LinearLayout mLayoutTip, TextView tvtip, View tiptopView,
				TextView secondsubtip) {
			
			if (isChecked) {
				tvtip.setText(R.string.locus_realtimereview_searchsubordinateresult);
				tiptopView.setVisibility(View.VISIBLE);
				secondsubtip.setVisibility(View.VISIBLE);
				mLayoutTip.setVisibility(View.VISIBLE);
			}else {
				mLayoutTip.setVisibility(View.GONE);
			}
			tvtip.setClickable(false);
			tvtip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
	}

	/**
	 * Goes back to the first page, then reloads through the refresh plugins of the child activity
	 * at index 0, which in turn restart each LookSubordinatePlugin there. The cast needs that
	 * child to be a BaseActivity.
	 */
	@Override
	public void reload() {
		mViewPager.setCurrentItem(0);
		for(RefreshLookSubordinatePlugin rlssp :((BaseActivity)getActivity(0)).getPlugins(RefreshLookSubordinatePlugin.class)){
		rlssp.reload();
		}
	}
	@Override
	public boolean whetherHigherListView() {
		return searchtip.hasselectedusers();
	}
	
	@Override
	public boolean isDirectLoad() {
		return true;
	}
}
