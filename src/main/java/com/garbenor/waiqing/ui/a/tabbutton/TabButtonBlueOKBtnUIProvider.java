package com.garbenor.waiqing.ui.a.tabbutton;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import me.grantland.widget.AutofitTextView;

public class TabButtonBlueOKBtnUIProvider implements TabButtonAdapter.OKBtnUIProvider{

	@Override
	public View createOKBtnView(TabButtonAdapter adapter, ViewGroup parent) {
		FrameLayout fl = new FrameLayout(parent.getContext());
		fl.setPadding(0, adapter.getTabBgShadowHeight(), WUtils.dipToPixel(10), 0);
		AutofitTextView tvBlue = new AutofitTextView(parent.getContext());
		tvBlue.setId(R.id.tv);
		tvBlue.setOnClickListener(adapter.getClickListener());
		tvBlue.setMinTextSize(13);
		tvBlue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvBlue.setTextColor(Color.WHITE);
		tvBlue.setGravity(Gravity.CENTER);
		tvBlue.setBackgroundResource(R.drawable.selector_btn2_h60_blue);
		tvBlue.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(5), WUtils.dipToPixel(4), WUtils.dipToPixel(5));
		fl.addView(tvBlue, new FrameLayout.LayoutParams(
				WUtils.dipToPixel(90),WUtils.dipToPixel(30),Gravity.CENTER_VERTICAL));
		return fl;
	}

	@Override
	public int getOKBtnViewWidth() {
		return WUtils.dipToPixel(100);
	}

	@Override
	public void updateOKBtnView(TabButtonAdapter adapter, View view,
			TabButtonAdapter.TabButtonInfo tabInfo) {
		TextView tvBlue = (TextView) view.findViewById(R.id.tv);
		tvBlue.setText(tabInfo.mName);
		tvBlue.setTag(tabInfo);
		WUtils.setViewEnable(tvBlue, adapter.isItemEnable(tabInfo.getId()));
	}

	
}
