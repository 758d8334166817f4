/*
 * Lets the user pick a start and end time through one combined start/end field and returns them as
 * a "time" data context in the "result" extra. The field is added in onAddFieldsItem. Its lower
 * and upper bounds come from registered plugins first, then from the "min_time" and "max_time"
 * extras. On submit the field's values are read back in seconds. A StartTimeCompleter or
 * EndTimeCompleter plugin may fill in a missing side before the activity finishes with RESULT_OK.
 */
package com.garbenor.waiqing.activity.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.time.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.Iterator;

public class ChooseStartAndEndTime2Activity extends FillActivity{

	public static final String Extra_HasTime = "has_time";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFillSubmitButtonInterface().setText(R.string.finish);
		
		DataContext context = WUtils.getInputDataContext(this);
		// With no input context the field starts empty; otherwise the incoming start and end are
		// shown under the "time" key.
		if (context != null){
			setDataContextUpdateUI("time", context);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = WUtils.getInputTitle(this);
	}
	
	@Override
	protected void onAddFieldsItem() {
		new BlankFieldsItem().addToBuild(this);
		
		// Only the first registered provider is used; if there is none and no "min_time" extra,
		// the lower bound stays null.
		StartAndEndTimeFieldsItem.MinTimeProvider minTimeProvider = null;
		Collection<StartAndEndTimeFieldsItem.MinTimeProvider> minTimeProviders = getPlugins(StartAndEndTimeFieldsItem.MinTimeProvider.class);
		if (!minTimeProviders.isEmpty()){
			minTimeProvider = minTimeProviders.iterator().next();
		}
		if (minTimeProvider == null && getIntent().hasExtra("min_time")){
			minTimeProvider = new StartAndEndTimeFieldsItem.SimpleMinTimeProvider(
					getIntent().getLongExtra("min_time", 0));
		}
		StartAndEndTimeFieldsItem.MaxTimeProvider maxTimeProvider = null;
		Collection<StartAndEndTimeFieldsItem.MaxTimeProvider> maxTimeProviders = getPlugins(StartAndEndTimeFieldsItem.MaxTimeProvider.class);
		if (!maxTimeProviders.isEmpty()){
			maxTimeProvider = maxTimeProviders.iterator().next();
		}
		// The upper bound is never null: a plugin, else the "max_time" extra, else the current
		// fixed system time.
		if (maxTimeProvider == null){
			maxTimeProvider = new StartAndEndTimeFieldsItem.SimpleMaxTimeProvider(
					getIntent().getLongExtra("max_time", XApplication.getFixSystemTime()));
		}
		
		new StartAndEndTimeFieldsItem("time")
		.setHttpKey("start_time", "end_time")
		.setHasTime(getIntent().getBooleanExtra(Extra_HasTime, false))
		.setMinTimeProvider(minTimeProvider)
		.setMaxTimeProvider(maxTimeProvider)
		.setCanEmptyOne(getPlugins(StartTimeCompleter.class).size() > 0 
			|| getPlugins(EndTimeCompleter.class).size() > 0)
		.setFillInfoBuilder(new FillInfoBuilder().changeColorByCanEmpty(false).canDefaultDraft(false))
		.addToBuild(this);
	}
	
	@Override
	protected boolean onCheckShowSureCancelFillDialog() {
		return false;
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	@Override
	protected void submit() {
		Propertys p = new Propertys();
		buildHttpValues("time", p);
		
		DataContext context = new DataContext("time");
		long st = p.getLongValue("start_time");
		long et = p.getLongValue("end_time");
		// At most one side is completed: a zero start takes precedence, so if both are zero the
		// start completer is asked with an end of 0 and the end stays 0.
		if (st == 0){
			Iterator<StartTimeCompleter> itStart = getPlugins(StartTimeCompleter.class).iterator();
			if (itStart.hasNext()){
				StartTimeCompleter startTimeCompleter = itStart.next();
				// Values here are seconds and completers work in milliseconds, e.g. end 3600 is
				// passed as 3600000 and a returned 1800000 is stored as 1800.
				st = startTimeCompleter.onCompleteStartTime(et * 1000) / 1000;
			}
		}else if (et == 0){
			Iterator<EndTimeCompleter> itEnd = getPlugins(EndTimeCompleter.class).iterator();
			if (itEnd.hasNext()){
				EndTimeCompleter endTimeCompleter = itEnd.next();
				et = endTimeCompleter.onCompleteEndTime(st * 1000) / 1000;
			}
		}
		context.setStartAndEndTime(st, et);
		
		Intent it = new Intent();
		it.putExtra("result", context);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	/**
	 * Plugin that derives a start in milliseconds from the end passed in milliseconds; submit uses
	 * only the first one registered.
	 */
	public static interface StartTimeCompleter extends ActivityBasePlugin{
		public long onCompleteStartTime(long et);
	}
	
	/**
	 * Plugin that derives an end in milliseconds from the start passed in milliseconds; submit
	 * uses only the first one registered.
	 */
	public static interface EndTimeCompleter extends ActivityBasePlugin{
		public long onCompleteEndTime(long st);
	}
}
