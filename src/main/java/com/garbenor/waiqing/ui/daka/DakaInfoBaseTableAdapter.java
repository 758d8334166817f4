/*
 * Renders a table of attendance punches: a row-name column (column -1) and one wide data column
 * whose cell holds two or four punch slots, depending on mClockinType. getView picks the slot
 * count, fills a header row (row -1) with slot labels, and fills every other row from getDakaInfo
 * and the row's ClockInInfo. Vacation rows replace the slots with one clickable label. Leave,
 * travel or overtime names add a second clickable line, which is why getHeight doubles those rows.
 * Subclasses supply the data and may restyle cells through the onUpdate hooks and
 * onLeaveViewClicked.
 */
package com.garbenor.waiqing.ui.daka;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.table.TableSetAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DakaInfoBaseTableAdapter<T extends ClockInInfo> extends TableSetAdapter<T>{

	/**
	 * The pattern gives hours without a leading zero, so a punch renders as 9:05 or 17:30.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat df = new SimpleDateFormat("H:mm");
	
	/**
	 * Only CLOCKIN_TYPE_TWO_TIMES selects the two-slot layout; any other value, null included,
	 * gets four slots in getView and getWidth.
	 */
	String mClockinType;
	ClockInInfo.DakaInfo mEmptyDakaInfo = new ClockInInfo.DakaInfo();
	/**
	 * Scratch list reused by every getView call and cleared at its start; its order must match the
	 * child order of viewContent and the columns of buildDakaType.
	 */
	List<ClockInInfo.DakaItem> mTemps = new ArrayList<ClockInInfo.DakaItem>();
	
	/**
	 * Created lazily on first use and shared by all rows; each clicked view carries its row's data
	 * in its tag.
	 */
	DakaInfoBaseTableAdapter<T>.LeaveClickListener mLeaveClickListener;
	
	@Override
	public int getColumnCount() {
		return 1;
	}

	/**
	 * The row-name column is 70dip wide. In four-slot mode the single data column is 4 × 85dip =
	 * 340dip, so each equally weighted slot gets about 85dip.
	 */
	@Override
	public int getWidth(int column) {
		if(column == -1){
			return WUtils.dipToPixel(70);
		}
		if(DakaActivity.CLOCKIN_TYPE_TWO_TIMES.equals(mClockinType)){
			return super.getWidth(column);
		}else{
			return 4 * WUtils.dipToPixel(85);
		}
	}

	//====column  0上午上班 1上午下班 2下午上班 3下午下班
	public int buildDakaType(int column){
		if(DakaUtils.isFourClockInType(mClockinType)){
			if(column == 0){
				return DakaActivity.DakaType_Work;
			}else if(column == 1){
				return DakaActivity.DakaType_OffWorkMorning;
			}else if(column == 2){
				return DakaActivity.DakaType_WorkNoon;
			}else if(column == 3){
				return DakaActivity.DakaType_OffWork;
			}
		}else{
			if(column == 0){
				return DakaActivity.DakaType_Work;
			}else if(column == 1){
				return DakaActivity.DakaType_OffWork;
			}
		}
		return -1;
	}
	
	/**
	 * Each slot cell draws a 1px vertical line at its right edge after its text, so adjacent slots
	 * look separated. For a 100px wide view, x = 100 - 1 = 99, which keeps the line inside the
	 * bounds.
	 */
	private static class RightLineTextView extends TextView{
		
		private Paint mPaint = new Paint();

		public RightLineTextView(Context context) {
			super(context);
			
			mPaint.setColor(0x26000000);
			mPaint.setStrokeWidth(1);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float x = (float) getWidth() - mPaint.getStrokeWidth();
			canvas.drawLine(x, 0, x, (float)getHeight(), mPaint);
		}
	}

	@Override
	public int getHeight(int row) {
		if(row == -1){
			return WUtils.dipToPixel(50);
		}
		ClockInInfo d = (ClockInInfo) getItem(row);
		if(!TextUtils.isEmpty(d.vacation_typename)){
			return WUtils.dipToPixel(50);
		}else if(!TextUtils.isEmpty(d.leave_typename) || !TextUtils.isEmpty(d.travel_typename) || !TextUtils.isEmpty(d.overtime_name) || !TextUtils.isEmpty(d.otleave_typename)){
			return WUtils.dipToPixel(100);
		}else{
			return WUtils.dipToPixel(50);
		}
	}

	@Override
	public int getItemViewType(int row, int column) {
		if(column == -1){
			return 0;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		if(column == -1){
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Text is cleared before onUpdateRowName, so a recycled view never shows a previous
			// row's name unless the subclass sets one.
			tv.setText(null);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			
			updateCommonUI(convertView, row, column);
			
			onUpdateRowName(convertView, tv, row);
			
		}else{
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_adapter_table_daka_info);
			}
			LinearLayout viewContent = (LinearLayout) convertView.findViewById(R.id.viewContent);
			int c;
			if(DakaActivity.CLOCKIN_TYPE_TWO_TIMES.equals(mClockinType)){
				c = 2;
			}else{
				c = 4;
			}
			// The slot views are rebuilt only when the recycled layout has the wrong slot count,
			// for example after switching from four-slot to two-slot mode.
			int childCount = viewContent.getChildCount();
			if(childCount != c){
				viewContent.removeAllViews();
				for (int i = 0; i < c; i++) {
					TextView tv = new RightLineTextView(parent.getContext());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					tv.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, WUtils.dipToPixel(50));
					lp.weight = 1;
					viewContent.addView(tv,lp);
				}
			}

			viewContent = (LinearLayout)convertView.findViewById(R.id.viewContent);
			TextView tvLeave = (TextView) convertView.findViewById(R.id.tvLeave);
			TextView tvTuneOff = (TextView) convertView.findViewById(R.id.tvTuneOff);
			View viewLeaveLine = convertView.findViewById(R.id.viewLeaveLine);
			View viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
			// In the header row, a thicker bottom line is drawn and each slot is labelled with the
			// description of its punch type from buildDakaType.
			if(row == -1){
				WUtils.setViewLayoutParamsHeight(viewBottomLine, 2);
				viewContent.setVisibility(View.VISIBLE);
				tvTuneOff.setVisibility(View.GONE);
				tvLeave.setVisibility(View.GONE);
				viewLeaveLine.setVisibility(View.GONE);

				for (int i = 0,count=viewContent.getChildCount(); i < count; i++) {
					TextView textView = (TextView) viewContent.getChildAt(i);
					SystemUtils.setTextColorResId(textView, R.color.gray);
					textView.setText(DakaUtils.getDakaTypeDesc(buildDakaType(i), mClockinType));
				}
			}else{
				WUtils.setViewLayoutParamsHeight(viewBottomLine, 1);

				ClockInInfo.DakaInfo dakaInfo = getDakaInfo(row);
				ClockInInfo d = (ClockInInfo) getItem(row);
				if(!TextUtils.isEmpty(d.vacation_typename)){
					viewContent.setVisibility(View.GONE);
					tvLeave.setVisibility(View.GONE);
					viewLeaveLine.setVisibility(View.GONE);
					tvTuneOff.setVisibility(View.VISIBLE);
					tvTuneOff.setText(d.vacation_typename);
					if(mLeaveClickListener == null){
						mLeaveClickListener = new LeaveClickListener();
					}
					tvTuneOff.setOnClickListener(mLeaveClickListener);
					tvTuneOff.setTag(d);
				}else{
					// A row without punch data uses the shared empty DakaInfo, so the slot reads
					// below need no null checks.
					if(dakaInfo == null){
						dakaInfo = mEmptyDakaInfo;
					}
					viewContent.setVisibility(View.VISIBLE);
					tvTuneOff.setVisibility(View.GONE);

					mTemps.clear();
					// Two-slot mode shows only the first and last punches of the day, work and
					// afternoon_offwork.
					if(DakaActivity.CLOCKIN_TYPE_TWO_TIMES.equals(mClockinType)){
						mTemps.add(dakaInfo.work);
						mTemps.add(dakaInfo.afternoon_offwork);
					}else{
						mTemps.add(dakaInfo.work);
						mTemps.add(dakaInfo.offwork);
						mTemps.add(dakaInfo.afternoon_work);
						mTemps.add(dakaInfo.afternoon_offwork);
					}

					// Names are joined in a fixed order with commas: leave, travel, overtime,
					// leave-for-overtime. For example, leave "A" and overtime "B" give "A,B".
					StringBuffer sb = new StringBuffer();
					if(!TextUtils.isEmpty(d.leave_typename)){
						sb.append(d.leave_typename);
					}
					if(!TextUtils.isEmpty(d.travel_typename)){
						if(sb.length() > 0){
							sb.append(",");
						}
						sb.append(d.travel_typename);
					}
					if(!TextUtils.isEmpty(d.overtime_name)){
						if(sb.length() > 0){
							sb.append(",");
						}
						sb.append(d.overtime_name);
					}
					if(!TextUtils.isEmpty(d.otleave_typename)){
						if(sb.length() > 0){
							sb.append(",");
						}
						sb.append(d.otleave_typename);
					}
					if(sb.length() > 0){
						tvLeave.setVisibility(View.VISIBLE);
						viewLeaveLine.setVisibility(View.VISIBLE);
						tvLeave.setText(sb);
						if(mLeaveClickListener == null){
							mLeaveClickListener = new LeaveClickListener();
						}
						tvLeave.setOnClickListener(mLeaveClickListener);
						tvLeave.setTag(d);
					}else{
						tvLeave.setVisibility(View.GONE);
						viewLeaveLine.setVisibility(View.GONE);
					}


					// viewContent has exactly as many children as mTemps has items, because both
					// counts come from the same two-times check.
					int index = 0;
					for (ClockInInfo.DakaItem item : mTemps) {
						TextView textView = (TextView) viewContent.getChildAt(index);
						// The cell itself is passed as the root, so it is tagged with its item, or
						// with null, before rendering.
						setDakaItem(item, textView, textView);
						onUpdateDakaItem(textView, row, item);
						index++;
					}
				}

			}
		}
		return convertView;
	
	}
	
	public void onUpdateDakaItem(TextView textView,int row,ClockInInfo.DakaItem item){
		
	}
	
	
	/**
	 * Formats a punch timestamp with the shared H:mm pattern.
	 */
	private String formatTime(long time){
		return DateFormatUtils.format(time, df);
	}
	
	/**
	 * By default this only tags the view with -1 under the viewBottomLine id. Overrides can set
	 * the name text.
	 */
	protected void onUpdateRowName(View view,TextView textView,int row){
		view.setTag(R.id.viewBottomLine, -1);
	}
	
	private void setDakaItem(ClockInInfo.DakaItem item,TextView textView,View rootView){
		rootView.setTag(item);
		if(item == null){
			textView.setText(null);
		}else{
			String strUpStatus = item.status;
			
			StringBuffer sb = new StringBuffer();
			// These defaults apply when no branch below overrides them.
			int color = WUtils.getColor(R.color.daka_askleave);
			int bgColor = 0xFFE4F5FD;
			boolean bShowDakaTime;
			String strUpTime = null;
			// Punch made inside the allowed range: late, early and time-error add a status line
			// under the time. Not-checked-in shows only a label in place of the time. Normal shows
			// the plain time. Any other status leaves the cell empty.
			if(item.is_click_rang){
				bShowDakaTime = true;
				if(DakaUtils.isLate(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_late));
					bgColor = 0xFFFBEBF5;
					color = 0xFFE97A00;
				}else if(DakaUtils.isLeaveEarly(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_leave_early));
					bgColor = 0xFFFBEBF5;
					color = 0xFFE97A00;
				}else if(DakaUtils.isTimeError(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_time_error));
					bgColor = 0xFFFFEFE5;
					color = 0xFFE97A00;
				}else if(DakaUtils.Status_Not_CheckIn.equals(strUpStatus)){
					strUpTime = WUtils.getString(R.string.daka_not_checkin);
					bgColor = 0xFFFCEDEA;
					color = 0xFFE7775E;
					bShowDakaTime = false;
				}else if(DakaUtils.Status_Normal.equals(strUpStatus)){
					color = WUtils.getColor(R.color.gray);
					bgColor = 0xFFFFFFFF;
					bShowDakaTime = true;
				}else{
					bShowDakaTime = false;
				}
			}else{
				bShowDakaTime = true;
				bgColor = 0xFFFFEFE5;
				color = 0xFFE97A00;
				if(DakaUtils.isLate(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_late));
					sb.append(WUtils.getString(R.string.daka_loc_error));
				}else if(DakaUtils.isLeaveEarly(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_leave_early));
					sb.append(WUtils.getString(R.string.daka_loc_error));
				}else if(DakaUtils.isTimeError(strUpStatus)){
					sb.append(WUtils.getString(R.string.daka_time_loc_error));
				}else{
					sb.append(WUtils.getString(R.string.daka_loc_error));
				}
			}
			
			if(bShowDakaTime){
				strUpTime = formatTime(item.time);
			}
			
			// There are four outcomes: neither time nor status clears the cell, status only shows
			// the status, time only shows the time, and both together go to setAbnormalStatus.
			if(TextUtils.isEmpty(strUpTime)){
				if(sb.length() == 0){
					textView.setText(null);
				}else{
					textView.setText(sb.toString());
					textView.setTextColor(color);
				}
			}else{
				if(sb.length() == 0){
					textView.setText(strUpTime);
					textView.setTextColor(color);
				}else{
					setAbnormalStatus(item,textView,rootView, strUpTime, sb.toString(), color, bgColor);
				}
			}
		}
	}
	
	private void setAbnormalStatus(ClockInInfo.DakaItem item,TextView textView,View rootView,
			String strUpTime,String strStatus,int color,int bgColor){
		textView.setTextColor(color);
		
		// The time goes on the first line and the status on the second at 0.8 scale. With "9:05",
		// the span starts at index 5, just after the newline.
		SpannableStringBuilder ssb = new SpannableStringBuilder(strUpTime);
		ssb.append("\n");
		
		int length = ssb.length();
		ssb.append(strStatus).setSpan(new RelativeSizeSpan(0.8f), length, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	public abstract ClockInInfo.DakaInfo getDakaInfo(int row);
	
	protected void onLeaveViewClicked(T d){}
	
	/**
	 * Ignores views whose tag is not a ClockInInfo, and hands any other tag to onLeaveViewClicked,
	 * which does nothing unless overridden.
	 */
	private class LeaveClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Object obj = view.getTag();
			if(obj != null && obj instanceof ClockInInfo){
				T data = (T)obj;
				onLeaveViewClicked(data);
			}
		}
		
	}
}
