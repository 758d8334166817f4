/*
 * Shows a per-person table of off-duty figures for a chosen day or month, loaded from the off-duty
 * summary URL, with one column for off-duty records and one for abnormal records. The intent's
 * "type" value, read by getType, picks the date bar, the date format and the "type" request value
 * added in onBuildHttpValues. The row updater stores each record as the cell's viewBg tag and
 * makes this activity the click listener of name cells and nonzero cells. onClick reads that tag
 * and the chosen date to open OffDutyDetailActivity.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.a.table.Column;
import com.garbenor.waiqing.ui.a.table.SimpleTableActivity;
import com.garbenor.waiqing.ui.a.table.TableConfiguration;
import com.garbenor.waiqing.ui.a.table.TableRowUpdater;
import com.garbenor.waiqing.utils.ChooseYMDDateBar;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Comparator;
import java.util.HashMap;

public class OffDutyStatisticActivity extends SimpleTableActivity implements View.OnClickListener{

	/**
	 * TYPE_DAY is also what getType returns when the intent carries no "type" extra; the tab
	 * activity passes these values into the intent.
	 */
	static int TYPE_DAY = 1;
	static int TYPE_MONTH = 2;
	
	@Override
	protected TableConfiguration onCreateTableConfiguration() {
		ChooseYMDateBar choose;
		if(getType() == TYPE_DAY){
			choose = new ChooseYMDDateBar().setIsStringHttpValue(false);
		}else{
			choose = new ChooseYMDateBar().setHttpKey("time").setIsMonthHttpValue(false);
		}
		// Latest selectable date: the fixed system time, moved back one day when LocusManager
		// reports that today's statistic is not available yet.
		long maxtime = XApplication.getFixSystemTime();
		if(!LocusManager.getInstance().isOffDutyStatisticHasToday()){
			maxtime = DateUtils.getTimePrevDay(maxtime);
		}
		choose.setMaxTime(maxtime);
		return new TableConfiguration<OffDuty>(URLUtils.LocusOffDutySummary, OffDuty.class)
		   .setChooseDateBar(choose)
		   .setDateFormat(getType() == TYPE_DAY ? DateFormatUtils.getMd() : DateFormatUtils.getYM())
		   .setNoResultText(getString(R.string.no_result_prefix) + getString(R.string.locus_offduty_statistic) + getString(R.string.no_result_suffix))
		   .addColumn(new Column<OffDuty>(getString(R.string.locus_realtimereview_offwork))
					.setComparator(new Comparator<OffDuty>() {

						@Override
						public int compare(OffDuty lhs, OffDuty rhs) {
							// Sorts by off-duty count, smaller counts first.
							return lhs.offduty_num - rhs.offduty_num;
						}
					}))
			.addColumn(new Column<OffDuty>(getString(R.string.error))
					.setComparator(new Comparator<OffDuty>() {

						@Override
						public int compare(OffDuty lhs, OffDuty rhs) {
							return (int) (lhs.abnormal_duration - rhs.abnormal_duration);
						}
					}))
			.setTableRowUpdater(new TableRowUpdater<OffDuty>(){

				@Override
				public void onUpdateTableRow(int row, int column, View v, TextView textView, OffDuty offDuty) {
					// Every cell gets the record as its tag, including zero cells; onClick relies
					// on this tag to know which person was tapped.
					v.setTag(R.id.viewBg, offDuty);
					
					// row -1 is the name cell
					if(row == -1){
						v.setOnClickListener(OffDutyStatisticActivity.this);
						
						SystemUtils.setTextColorResId(textView, R.color.normal_black);
						textView.setText(offDuty.name);
					}else{
						// Here 0 selects the first added column (off-duty) and any other value the
						// abnormal column; a zero count shows plain "0" with no listener or
						// highlight.
						if(row == 0){
							if(offDuty.offduty_num > 0){
								v.setOnClickListener(OffDutyStatisticActivity.this);
								textView.setText(buildDesc(offDuty.offduty_num, offDuty.offduty_duration));
								
								SystemUtils.setTextColorResId(textView, R.color.orange);
								v.setBackgroundColor(0xffffefe5);
							}else{
								textView.setText("0");
							}
						}else{
							if(offDuty.abnormal_num > 0){
								v.setOnClickListener(OffDutyStatisticActivity.this);
								textView.setText(buildDesc(offDuty.abnormal_num, offDuty.abnormal_duration));
								
								SystemUtils.setTextColorResId(textView, R.color.daka_late);
								v.setBackgroundColor(0xfff8ebf5);
							}else{
								textView.setText("0");
							}
						}
					}
				}
			});
	}
	
	/**
	 * Builds two-line cell text: the count followed by the R.string.ci text, a newline, then the
	 * duration formatted by TimeUtils.getDisTimeShow; for a count of 3 the first line starts with
	 * "3".
	 */
	public SpannableStringBuilder buildDesc(int count,long time){
		SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(count));
		ssb.append(getString(R.string.ci))
		   .append("\n")
		   .append(TimeUtils.getDisTimeShow(time, false, true));
		return ssb;
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Sends the tab type as "type" alongside the values the base class builds.
		values.put("type", String.valueOf(getType()));
	}
	
	public int getType(){
		return getIntent().getIntExtra("type", TYPE_DAY);
	}
	
	private static class OffDuty{
		String uid;
		String name;
		
		int abnormal_num;
		long abnormal_duration;
		int offduty_num;
		long offduty_duration;
	}

	@Override
	public void onClick(View v) {
		// Views without the record tag are ignored.
		OffDuty offduty = (OffDuty) v.getTag(R.id.viewBg);
		if(offduty != null){
			Bundle bundle = new Bundle();
			bundle.putString("name", offduty.name);
			// The bundle's "time" is the chosen time divided by 1000 (milliseconds to seconds),
			// while the request's "time" is that day's zero-clock second from WUtils.
			bundle.putLong("time", mChooseDateBar.getChooseTime()/1000);
			ActivityValueTransfer.addHttpMapValue(bundle, "uid", offduty.uid);
			ActivityValueTransfer.addHttpMapValue(bundle, "type", String.valueOf(getType()));
			ActivityValueTransfer.addHttpMapValue(bundle, "time", String.valueOf(WUtils.getDayZeroClockSecond(mChooseDateBar.getChooseTime())));
			SystemUtils.launchActivity(this, OffDutyDetailActivity.class, bundle);
		}
	}
}
