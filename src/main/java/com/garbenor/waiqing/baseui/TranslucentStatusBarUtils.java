/*
 * Static helpers that find the root of an activity's parent chain, and that show, recolor or hide
 * a status-bar-height view kept on an activity's decor view under the R.id.viewTitle tag.
 */
package com.garbenor.waiqing.baseui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class TranslucentStatusBarUtils {

	/**
	 * Follows getParent until it reaches null; a top-level activity returns itself, so a non-null
	 * argument never yields null.
	 */
	public static Activity getTopActivity(Activity activity){
		Activity oldTopActivity = activity;
    	Activity topActivity = activity.getParent();
    	while(topActivity != null){
    		oldTopActivity = topActivity;
    		topActivity = topActivity.getParent();
    	}
		return oldTopActivity;
	}
	
	public static void setStatusBarColor(Activity activity , int color){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
			View viewTitle = (View) vg.getTag(R.id.viewTitle);
			// The first call creates the strip at full width and status-bar height and appends it
			// to the decor view so it draws over content; later calls reuse it through the tag and
			// undo any earlier hiding.
			if(viewTitle == null){
				viewTitle = new View(activity);
				vg.setTag(R.id.viewTitle, viewTitle);
				vg.addView(viewTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						SystemUtils.getStatusBarHeight()));
			}else{
				viewTitle.setVisibility(View.VISIBLE);
			}
			viewTitle.setBackgroundColor(color);
		}
	}
	
	public static void hideStatusBarView(Activity activity){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
			View viewTitle = (View) vg.getTag(R.id.viewTitle);
			// If no color was ever set on this window, there is no strip and nothing happens.
			if(viewTitle != null){
				viewTitle.setVisibility(View.GONE);
			}
		}
	}
}
