/*
 * Places the same list/map toggle as an image button in the title bar's right slot. A click
 * switches between list mode and locus map mode, and map-visibility callbacks show the list icon
 * while the map is visible and the map icon otherwise.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class LocusActivityTitleRightButtonModeSwitchPlugin extends ActivityPlugin<LocusActivity>
	implements View.OnClickListener,XMapActivity.MapVisibleChangePlugin{
	
	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		activity.addImageButtonInTitleRight(R.drawable.nav_btn_list)
			.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(mActivity.isListMode()){
			mActivity.switchLocusMapMode();
		}else{
			mActivity.switchListMode();
		}
	}

	@Override
	public void onMapVisibleChange(boolean visible) {
		// The title's right view is cast to ImageView, matching the image button added in
		// onAttachActivity.
		if(visible){
			((ImageView)mActivity.getBaseScreen().getViewTitleRight()).setImageResource(R.drawable.nav_btn_list);
		}else{
			((ImageView)mActivity.getBaseScreen().getViewTitleRight()).setImageResource(R.drawable.nav_btn_map);
		}
	}
}
