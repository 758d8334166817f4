/*
 * Renders a filter row with two tappable fields for a start and an end time, and turns picks into
 * an update of the filter item's DataContext. getView builds the row once and rebinds it to each
 * item through view tags. Each tap opens a date dialog, then a time dialog when the filter item
 * wants hours, and the result goes through setStartAndEndTime to the filter item. onUpdateInfoItem
 * copies the DataContext times back into the item extras that getView displays, all held in
 * seconds.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.common.DatePickerDialogLauncher.OnDateChooseListener;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class TimeFilterItemViewProviderVersion2 implements FillItemViewProvider, InfoItemUpdater{
	
	/**
	 * Supplies the isChooseHour flag and holds the current DataContext that every pick is written
	 * to.
	 */
	private TimeFilterItem mFilterItem;
	
	public TimeFilterItemViewProviderVersion2(TimeFilterItem filterItem){
		mFilterItem = filterItem;
	}

	@Override
	public View getView(int position, final InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter infoItemAdapter) {
		// The row is built only for a fresh view; a recycled row keeps its children and listeners,
		// so everything item-specific is rebound below.
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setMinimumHeight(WUtils.dipToPixel(26));
			// Horizontal padding comes from the adapter's style provider so this row lines up with
			// the adapter's other rows.
			final int space = infoItemAdapter.getUIStyleProvider().getUIInfoInt("LeftRightSpace");
			ll.setPadding(space, 0, space, 0);
			
			TextView tv = new TextView(parent.getContext());
			tv.setId(R.id.tvTimeStart);
			tv.setHint(R.string.start_time);
			tv.setHintTextColor(WUtils.getColor(R.color.light_gray_for_hint));
			tv.setTextColor(WUtils.getColor(R.color.normal_black));
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the item from the tag rather than a captured one, because the listener
					// of a recycled row outlives the item it was created for.
					final InfoItem item = (InfoItem) v.getTag();
					long start_time = item.getExtraLong("start_time",0);
					// A stored value of zero or less means unset, so the dialog opens on now;
					// extras hold seconds, hence the divide and multiply by 1000.
					if(start_time <= 0){
						start_time = XApplication.getFixSystemTime() / 1000;
					}
					// The start pick is capped at the stored end time, e.g. end_time 1700000000
					// becomes a maximum of 1700000000000 ms.
					new DatePickerDialogLauncher().setMaxTime(item.getExtraLong("end_time", 0)*1000)
											.setTime(start_time*1000)
											.setOnDateChooseListener(onDateChooseListener(v, item))
											.onLaunch((Activity)v.getContext());
				}
			});
			// This one drawable instance becomes the background of both fields.
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(WUtils.dipToPixel(2));
			gd.setColor(0xccd9d9d9);
			
			WUtils.setViewBackground(tv, gd);
			tv.setMinimumHeight(WUtils.dipToPixel(26));
			// Zero width with weight 1 on both fields splits the width left over after the dash
			// equally between them.
			ll.addView(tv, new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
			
			View zhixian = new View(parent.getContext());
			
			final Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			// Draws a black line along the top edge across the view's full width, so the small
			// view acts as a dash between the fields.
			WUtils.setViewBackground(zhixian, new EmptyDrawable(){
				@Override
				public void draw(Canvas canvas) {
					super.draw(canvas);
					canvas.drawLine(0, 0, this.getBounds().width(), 0, paint);
				}
			});
			// The dash is 8dp by 2dp, centred vertically, with 10dp of space on each side.
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(WUtils.dipToPixel(8),WUtils.dipToPixel(2));
			mlp.gravity = Gravity.CENTER_VERTICAL;
			mlp.leftMargin = mlp.rightMargin = WUtils.dipToPixel(10);
			ll.addView(zhixian, mlp);
			
			tv = new TextView(parent.getContext());
			tv.setId(R.id.tvTimeEnd);
			tv.setHint(R.string.end_time);
			tv.setHintTextColor(WUtils.getColor(R.color.light_gray_for_hint));
			tv.setTextColor(WUtils.getColor(R.color.normal_black));
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final InfoItem item = (InfoItem) v.getTag();
					long end_time = item.getExtraLong("end_time",0);
					if(end_time <= 0){
						end_time = XApplication.getFixSystemTime() / 1000;
					}
					// Mirrors the start field: the end pick is floored at the stored start time
					// and opens on now when no end is set.
					new DatePickerDialogLauncher().setMinTime(item.getExtraLong("start_time", 0)*1000)
											.setTime(end_time*1000)
											.setOnDateChooseListener(onDateChooseListener2(v, item))
											.onLaunch((Activity)v.getContext());
				}
			});
			
			WUtils.setViewBackground(tv, gd);
			tv.setMinimumHeight(WUtils.dipToPixel(26));
			ll.addView(tv, new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
		}
		TextView tvStart = ((TextView) convertView.findViewById(R.id.tvTimeStart));
		TextView tvEnd = ((TextView) convertView.findViewById(R.id.tvTimeEnd));
		
		// Tags must be refreshed on every bind, since the click listeners read the item from them.
		tvStart.setTag(item);
		tvEnd.setTag(item);
		
		long timeStart = item.getExtraLong("start_time",0);
		long timeEnd = item.getExtraLong("end_time",0);
		
		// Clearing the text for an unset time lets the hint show instead.
		if(timeStart <= 0){
			tvStart.setText(null);
		}else{
			tvStart.setText(DateFormatUtils.format(timeStart, getDateFormat()));
		}
		
		if(timeEnd <= 0){
			tvEnd.setText(null);
		}else{
			tvEnd.setText(DateFormatUtils.format(timeEnd, getDateFormat()));
		}
		tvStart.requestLayout();
		tvEnd.requestLayout();
		return convertView;
	}
	
	
	/**
	 * Display precision follows the same isChooseHour flag that decides whether a time dialog
	 * follows the date, so the shown text matches what can be picked.
	 */
	private SimpleDateFormat getDateFormat(){
		if(mFilterItem.isChooseHour()){
			return DateFormatUtils.getBarsYMdHm();
		}else{
			return DateFormatUtils.getBarsYMd();
		}
	}
	
	private OnDateChooseListener onDateChooseListener(final View v, final InfoItem item){
		return new OnDateChooseListener() {
			@Override
			public void onDateChoosed(final Calendar c) {
				if(mFilterItem.isChooseHour()){
					// The time dialog opens at the hour and minute of the stored start, or of now
					// when none is stored.
					final Calendar cHour = Calendar.getInstance();
					long time = item.getExtraLong("start_time",0);
					if(time <= 0){
						time = XApplication.getFixSystemTime() / 1000;
					}
					cHour.setTimeInMillis(time*1000);
					new TimePickerDialog(v.getContext(), R.style.DatePickerDialog, 
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// Only hour and minute are replaced on the date calendar; its
									// other fields keep what the date dialog gave.
									c.set(Calendar.HOUR_OF_DAY, hourOfDay);
									c.set(Calendar.MINUTE, minute);
									
									// Replaces the start and passes the stored end through
									// unchanged.
									setStartAndEndTime(c.getTimeInMillis()/1000, item.getExtraLong("end_time",0));
								}
							}, 
					cHour.get(Calendar.HOUR_OF_DAY),cHour.get(Calendar.MINUTE), true).show();
				}else{
					setStartAndEndTime(c.getTimeInMillis()/1000, item.getExtraLong("end_time",0));
				}
			}
		};
	}
	/**
	 * Same flow as onDateChooseListener but for the end time, passing the stored start through
	 * unchanged.
	 */
	private OnDateChooseListener onDateChooseListener2(final View v, final InfoItem item){
		return new OnDateChooseListener() {
			@Override
			public void onDateChoosed(final Calendar c) {
				if(mFilterItem.isChooseHour()){
					final Calendar cHour = Calendar.getInstance();
					long time = item.getExtraLong("end_time",0);
					if(time <= 0){
						time = XApplication.getFixSystemTime() / 1000;
					}
					cHour.setTimeInMillis(time*1000);
					new TimePickerDialog(v.getContext(),R.style.DatePickerDialog, 
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									c.set(Calendar.HOUR_OF_DAY, hourOfDay);
									c.set(Calendar.MINUTE, minute);
									
									
									setStartAndEndTime(item.getExtraLong("start_time",0), c.getTimeInMillis()/1000);
								}
							}, 
					cHour.get(Calendar.HOUR_OF_DAY),cHour.get(Calendar.MINUTE), true).show();
				}else{
					// without an hour picker the end time covers the whole chosen day
					WUtils.setDayLast(c);
					setStartAndEndTime(item.getExtraLong("start_time",0), c.getTimeInMillis()/1000);
				}
			}
		};
	}

	/**
	 * Copies both times from the DataContext into the extras that getView and the click handlers
	 * read, and always reports the item as updated.
	 */
	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dataContext) {
		item.setExtra("start_time", dataContext.getStartTime());
		item.setExtra("end_time", dataContext.getEndTime());
		return true;
	}
	
	/**
	 * Writes through the filter item's current DataContext, creating one with an empty id when it
	 * has none, then sets it back so the filter item holds the new times; item extras change only
	 * when onUpdateInfoItem runs.
	 */
	private void setStartAndEndTime(long start,long end){
		DataContext dc = mFilterItem.getCurrentFilterData();
		if(dc == null){
			dc = new DataContext("");
		}
		dc.setStartAndEndTime(start, end);
		mFilterItem.setCurrentFilterData(dc);
	}
}
