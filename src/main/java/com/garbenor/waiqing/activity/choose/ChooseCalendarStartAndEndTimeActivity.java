package com.garbenor.waiqing.activity.choose;

import com.garbenor.core.ActivityBasePlugin;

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
