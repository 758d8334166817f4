/*
 * Shows an image-only guide: a pager of two drawables, each page backed by a colour from the
 * guide_bg_color array or white past its end. Only the last page responds to taps; a tap closes
 * the screen when it was opened with the from_about extra, and otherwise moves on through
 * StartActivity.launchNext.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.waiqing_core.R;

public class GuideActivity extends Activity implements OnClickListener{

	public static boolean UseGuide = false;
	
	public static int GuideVersion = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager vp = new ViewPager(this);
		vp.setBackgroundColor(Color.WHITE);
		final int[] colors = getResources().getIntArray(R.array.guide_bg_color);
		final int[] resIds = new int[]{R.drawable.p1_h,R.drawable.p2_h};
		vp.setAdapter(new CommonPagerAdapter() {
			
			@Override
			public int getCount() {
				return resIds.length;
			}
			
			@Override
			protected View getView(View convertView, int position, ViewGroup parent) {
				// Reuses convertView when given, so an image view is created only once per
				// recycled slot.
				if(convertView == null){
					ImageView iv = new ImageView(parent.getContext());
					convertView = iv;
					iv.setScaleType(ScaleType.FIT_CENTER);
				}
				ImageView iv = (ImageView)convertView;
				if(position < colors.length){
					iv.setBackgroundColor(colors[position]);
				}else{
					iv.setBackgroundColor(Color.WHITE);
				}
				iv.setImageResource(resIds[position]);
				if(position == getCount() - 1){
					iv.setOnClickListener(GuideActivity.this);
				}else{
					// Clearing the listener keeps a reused view from keeping the last-page click.
					iv.setOnClickListener(null);
				}
				return convertView;
			}
		});
		setContentView(vp);
	}

	@Override
	public void onClick(View arg0) {
		if(getIntent().getBooleanExtra("from_about", false)){
			finish();
		}else{
			StartActivity.launchNext(this);
		}
	}
}
