/*
 * Adds a refresh button to the activity that, when clicked, restarts every LookSubordinatePlugin
 * on the same activity. The button is built when the plugin attaches, placed once the map has
 * loaded, and shown or hidden as the map's visibility changes. onAttachActivity must run before
 * the map callbacks, since they use the button it creates.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class RefreshLookSubordinatePlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener,XMapActivity.OnMapLoadedPlugin,XMapActivity.MapVisibleChangePlugin{
	
	ImageView tab_btn_refresh;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		tab_btn_refresh = new ImageView(activity);
		tab_btn_refresh.setImageResource(R.drawable.track_btn_refresh);
		tab_btn_refresh.setOnClickListener(this);
	}
	
	@Override
	public void onMapLoaded() {
		// Pins the button to the bottom-left corner with 10dp margins, converted to pixels for the
		// current screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT|Gravity.BOTTOM;
		lp.bottomMargin = SystemUtils.dipToPixel(mActivity, 10);
		lp.leftMargin = SystemUtils.dipToPixel(mActivity, 10);
		mActivity.addContentView(tab_btn_refresh, lp);
	}

	@Override
	public void onClick(View v) {
		reload();
	}
	
	public void reload(){
		// Each attached LookSubordinatePlugin restarts in turn; with none attached the click does
		// nothing.
		for(LookSubordinatePlugin lssp:mActivity.getPlugins(LookSubordinatePlugin.class)){
		lssp.startLook();
		}
	}

	private void setVisble(int visble) {
		tab_btn_refresh.setVisibility(visble);
	}
	
	@Override
	public void onMapVisibleChange(boolean visible) {
		setVisble(visible ? View.VISIBLE : View.GONE);
	}
}
