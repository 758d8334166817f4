package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;

/**
 * Version 2 filter screen (slides in from the right)
 */
public class Find3Activity extends Find2Activity{
	
	public static class Find3ActivityShower extends FindActivityShower2{
		
		public Find3ActivityShower(BaseActivity activity) {
			super(activity);
		}
	}
}
