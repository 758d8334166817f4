package com.garbenor.waiqing.ui.a.table;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.ChooseYMDateBar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The corner cell shows the chosen date of the table's date bar (now, without a bar) in the
 * format.
 */
public class DateTableTitleProvider implements TableTitleProvider{

	private SimpleDateFormat mDateFormat;

	public DateTableTitleProvider(SimpleDateFormat sdf){
		mDateFormat = sdf;
	}

	@Override
	public CharSequence getTableTitle(TableBaseActivity activity) {
		ChooseYMDateBar bar = activity.getChooseDateBar();
		long time = bar == null ? XApplication.getFixSystemTime() : bar.getChooseTime();
		return mDateFormat.format(new Date(time));
	}
}
