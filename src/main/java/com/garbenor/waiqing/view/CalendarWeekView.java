package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.utils.WUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collection;

/**
 * A row of the seven week days, Monday first, each of which can be checked. Position 0 is Monday
 * and 6 is Sunday; the week numbers given to addAll are 1 (Monday) to 7 (Sunday).
 */
public class CalendarWeekView extends LinearLayout implements View.OnClickListener{

	public static interface OnSelectedChangeListener{
		public void onChecked(View view, int position, boolean checked);
	}

	private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
		Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	private OnSelectedChangeListener mListener;
	private boolean[] mChecked = new boolean[7];

	public CalendarWeekView(Context context) {
		this(context, null);
	}

	public CalendarWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int pad = WUtils.dipToPixel(10);
		for(int i = 0; i < 7; ++i){
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, pad, 0, pad);
			tv.setText(names[DAYS[i]]);
			tv.setTag(i);
			tv.setOnClickListener(this);
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			updateView(i);
		}
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener l){
		mListener = l;
	}

	/**
	 * Checks the given week days (1 = Monday ... 7 = Sunday) without telling the listener.
	 */
	public void addAll(Collection<Integer> weeks){
		if(weeks == null){
			return;
		}
		for(Integer w : weeks){
			if(w != null && w >= 1 && w <= 7){
				mChecked[w - 1] = true;
				updateView(w - 1);
			}
		}
	}

	public boolean isChecked(int position){
		return mChecked[position];
	}

	public void setChecked(int position,boolean checked){
		mChecked[position] = checked;
		updateView(position);
	}

	private void updateView(int position){
		TextView tv = (TextView) getChildAt(position);
		if(tv != null){
			tv.setSelected(mChecked[position]);
			tv.setTextColor(mChecked[position] ? Color.WHITE : 0xff333333);
			tv.setBackgroundColor(mChecked[position] ? 0xff1565c0 : Color.TRANSPARENT);
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		mChecked[position] = !mChecked[position];
		updateView(position);
		if(mListener != null){
			mListener.onChecked(v, position, mChecked[position]);
		}
	}
}
