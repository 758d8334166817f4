/*
 * A TextView that shows a network-warning icon above its text when the device is offline. It
 * checks connectivity at construction and again each time it becomes visible.
 */
package com.garbenor.waiqing.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class FailView extends TextView{
	
	public FailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FailView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		if(!SystemUtils.isNetworkAvailable(getContext())){
			setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tip2_icon_network, 0, 0);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Connectivity may have changed since construction, so it is checked again on showing, and
		// the icon is cleared when the network is back.
		if(visibility == View.VISIBLE){
			if(SystemUtils.isNetworkAvailable(getContext())){
				setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tip2_icon_network, 0, 0);
			}
		}
	}
}
