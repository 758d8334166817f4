package com.garbenor.waiqing.activity.choose;

import android.content.Intent;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.DataContext;

/**
 * Chooses a start and an end time; a ChooseStartAndEndTimeIntercepterPlugin of the screen may
 * refuse the chosen range, which keeps the screen open.
 */
public class ChooseCalendarStartAndEndTimeActivity extends ChooseStartAndEndTimeActivity{
	
	public interface ChooseStartAndEndTimeIntercepterPlugin extends ActivityBasePlugin{
		/**
		 * Times in seconds; true refuses them.
		 */
		public boolean onInteceptChooseStartAndEndTime(long startTime,long endTime);
	}
	
	/** The plan forms (ChoosePlanTimeFields) hand and take their times in milliseconds; this screen keeps seconds. */
	@Override
	protected void onInitData(DataContext dataContext) {
		super.onInitData(new DataContext("time").setStartAndEndTime(dataContext.getStartTime() / 1000, dataContext.getEndTime() / 1000));
	}
	
	@Override
	protected void onBuildFinishData() {
		setResult(RESULT_OK, new Intent().putExtra("result", new DataContext("time").setStartAndEndTime(mStartTime * 1000, mEndTime * 1000)));
	}
	
	@Override
	public void finish() {
		if(onCheckBuildFinishData()){
			for(ChooseStartAndEndTimeIntercepterPlugin p : getPlugins(ChooseStartAndEndTimeIntercepterPlugin.class)){
				if(p.onInteceptChooseStartAndEndTime(mStartTime, mEndTime)){
					return;
				}
			}
		}
		super.finish();
	}
}
