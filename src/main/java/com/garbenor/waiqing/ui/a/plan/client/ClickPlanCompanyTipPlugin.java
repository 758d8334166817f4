/*
 * Runs the tip panel over the map. One line shows the client count; the other shows the tapped
 * company's name and location with a star for its importance. Tapping the star toggles importance
 * through the activity and repaints the star. On attach both lines start hidden, until
 * setClientNumber and showCompanyInfo are called.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;

public class ClickPlanCompanyTipPlugin extends ActivityPlugin<SelectClientActivity>
								implements View.OnClickListener{
	
	protected LinearLayout tip;
	protected View mapline1;
	protected View mapline2;
	protected TextView tip1;
	protected LinearLayout tip2;
	protected TextView tvtip1;
	protected TextView tvtip2;
	protected ImageView tag;
	
	/**
	 * The company currently shown, or null after hideCompanyInfo.
	 */
	private Company currentpc;
	
	@Override
	protected void onAttachActivity(SelectClientActivity activity) {
		super.onAttachActivity(activity);

		tip = (LinearLayout)activity.findViewById(R.id.tip);
		tip.setVisibility(View.VISIBLE);
		mapline1 = activity.findViewById(R.id.mapline1);
		mapline2 = activity.findViewById(R.id.mapline2);
		tip1 = (TextView)activity.findViewById(R.id.tip1);
		tip2 = (LinearLayout)activity.findViewById(R.id.tip2);
		tvtip1 = (TextView)activity.findViewById(R.id.tvtip1);
		tvtip2 = (TextView)activity.findViewById(R.id.tvtip2);
		tag = (ImageView)activity.findViewById(R.id.tag);
		tag.setOnClickListener(this);
		tip1.setOnClickListener(this);
		tip2.setOnClickListener(this);
		
		tip.setVisibility(View.VISIBLE);
		setClientNumber(-1);
		hideCompanyInfo();
	}
	
	// a negative number hides the client count line
	public void setClientNumber(int number){
		// For example, 12 fills the visit_maplookclient format with 12.
		if(number>=0){
			mapline1.setVisibility(View.VISIBLE);
			tip1.setVisibility(View.VISIBLE);
			tip1.setText(mActivity.getString(R.string.visit_maplookclient, number));
		}else{
			mapline1.setVisibility(View.GONE);
			tip1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The star is yellow when the activity marks the company important and grey otherwise.
	 */
	public void showCompanyInfo(Company pc){
		currentpc = pc;
		mapline2.setVisibility(View.VISIBLE);
		tip2.setVisibility(View.VISIBLE);
		tag.setVisibility(View.VISIBLE);
		tvtip1.setText(pc.getName());
		tvtip2.setText(pc.location);
		if(mActivity.isImportant(pc.getId())){
			tag.setImageResource(R.drawable.tab2_btn_star_yellow);
		}else{
			tag.setImageResource(R.drawable.tab2_btn_star_gray);
		}
	}
	
	public void hideCompanyInfo(){
		currentpc = null;
		mapline2.setVisibility(View.GONE);
		tip2.setVisibility(View.GONE);
		tag.setVisibility(View.GONE);
	}
	
	public Company getCurrentPlancompany(){
		return currentpc;
	}

	@Override
	public void onClick(View v) {
		// The star is GONE whenever no company is shown, so currentpc is set whenever it can be
		// tapped. Taps on tip1 and tip2 are ignored.
		if(v == tag){
			mActivity.toggleImportant(currentpc);
			
			if(mActivity.isImportant(currentpc.getId())){
				tag.setImageResource(R.drawable.tab2_btn_star_yellow);
			}else{
				tag.setImageResource(R.drawable.tab2_btn_star_gray);
			}
		}
	}
}
