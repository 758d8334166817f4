/*
 * Adds a list/map toggle image button to the LinearLayout with id viewRightBtn when that layout
 * exists. A click switches the LocusActivity between list mode and locus map mode, and
 * map-visibility callbacks swap the icon: the list icon while the map is visible, the map icon
 * otherwise.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class LocusActivityMapButtonModeSwitchPlugin extends ActivityPlugin<LocusActivity>
	implements View.OnClickListener,XMapActivity.MapVisibleChangePlugin{
	
	private ImageView mImageViewBtn;
	
	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		LinearLayout viewParent = (LinearLayout) activity.findViewById(R.id.viewRightBtn);
		if(viewParent != null){
			mImageViewBtn = new ImageView(activity);
			mImageViewBtn.setImageResource(R.drawable.btn_list);
			viewParent.addView(mImageViewBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mImageViewBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void onMapVisibleChange(boolean visible) {
		// The button exists only if viewRightBtn was found, so otherwise callbacks do nothing.
		if(mImageViewBtn == null){
			return;
		}
		if(visible){
			mImageViewBtn.setImageResource(R.drawable.btn_list);
		}else{
			mImageViewBtn.setImageResource(R.drawable.btn_map);
		}
	}

	@Override
	public void onClick(View v) {
		if(mActivity.isListMode()){
			mActivity.switchLocusMapMode();
		}else{
			mActivity.switchListMode();
		}
	}
}
