/*
 * Adds previous/next day buttons to LocusActivity. onAttachActivity inflates a switch view into
 * the activity's right button area, and onMapVisibleChange shows either that view or the map's own
 * pre/next bar. A previous click calls clickPreDay; a next click calls clickNextDay unless the
 * current day is chosen, in which case a toast is shown.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.ToastManager;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * 轨迹页面切换数据的plugin 
 */
public class SwitchDataPlugin extends ActivityPlugin<LocusActivity> 
								implements View.OnClickListener,XMapActivity.MapVisibleChangePlugin{

	private LinearLayout mMapLLPreNext;
	private RelativeLayout mPre,mNext;
	private View mRightPreNextView;
	
	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		LinearLayout mRightBtn = (LinearLayout) activity.findViewById(R.id.viewRightBtn);
		mMapLLPreNext = (LinearLayout) activity.findViewById(R.id.locus_activity_map_ll_pre_next);
		// Inflated with no parent; its size and margin come from the params passed to addView
		// below.
		mRightPreNextView = LayoutInflater.from(activity).inflate(R.layout.waiqing_core_view_switch_date, null);
		mPre = (RelativeLayout) mRightPreNextView.findViewById(R.id.locus_activity_rl_pre_);
		mNext = (RelativeLayout) mRightPreNextView.findViewById(R.id.locus_activity_rl_next_);
		// Without viewRightBtn, the view is inflated but never attached and its buttons get no
		// listener.
		if(mRightBtn != null){
			mPre.setOnClickListener(this);
			mNext.setOnClickListener(this);
			mRightPreNextView.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					  														 LinearLayout.LayoutParams.WRAP_CONTENT);
			// 56dp wide with a 6dp bottom margin, converted to pixels.
			params.width = WUtils.dipToPixel(56);
			params.bottomMargin = WUtils.dipToPixel(6);
			mRightBtn.addView(mRightPreNextView,params);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids with and without the trailing underscore are both handled; only the underscored ones
		// are wired to this listener here.
		if (id == R.id.locus_activity_rl_pre || id == R.id.locus_activity_rl_pre_) {
			mActivity.clickPreDay();
		} else if (id == R.id.locus_activity_rl_next_ || id == R.id.locus_activity_rl_next) {
			if(!mActivity.choiceIsCurrentDay()){
				mActivity.clickNextDay();
			}else{
				ToastManager.getInstance().show(R.string.waiqing_core_no_locus_tips);
			}
		}
		
	}
	
	@Override
	public void onMapVisibleChange(boolean visible) {
		// With the map visible, the in-map bar shows and the right-area switch hides; otherwise
		// the reverse.
		mRightPreNextView.setVisibility(visible ? View.GONE : View.VISIBLE);
		mMapLLPreNext.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 是否允许用户点前一天
	 */
	public void setPreViewEnable(boolean isEnable){
		// The null check covers calls made before onAttachActivity has found the buttons.
		if(mPre != null){
			mPre.setEnabled(isEnable);
		}
	}
	
	/**
	 * 是否允许用户点后一天
	 */
	public void setNextViewEnable(boolean isEnable){
		if(mNext != null){
			mNext.setEnabled(isEnable);
		}
	}
}
