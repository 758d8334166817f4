/*
 * Shows a one-page image guide above an enter button, building the same pager as GuideActivity
 * inside a vertical layout. The button always moves on through StartActivity.launchNext, while
 * tapping the image closes the screen instead when it was opened with the from_about extra. The
 * page background comes from the guide_bg_color array, falling back to white when the array is
 * shorter than the page count.
 */
package com.garbenor.waiqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class GuideActivity3 extends BaseActivity implements OnClickListener{

	public static boolean UseGuide = false;
	
	public static int GuideVersion = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ViewPager vp = new ViewPager(this);
		// Height 0 with weight 1 gives the pager all space the button leaves.
		ll.addView(vp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1));
		TextView tv = new TextView(this);
		tv.setText(R.string.login_enter_app);
		tv.setMinimumHeight(WUtils.dipToPixel(50));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.drawable.guide_btn);
		tv.setPadding(0, WUtils.dipToPixel(6), 0, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(WUtils.dipToPixel(10), WUtils.dipToPixel(6), 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin pulls the button 2dp up over the pager's bottom edge.
		lp.topMargin = -WUtils.dipToPixel(2);
		ll.addView(tv,lp);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivity.launchNext(GuideActivity3.this);
			}
		});
		
		vp.setBackgroundColor(Color.WHITE);
		final int[] colors = getResources().getIntArray(R.array.guide_bg_color);
		// With a single page, position 0 is also the last page, so the image always gets the click
		// listener.
		final int[] resIds = new int[]{R.drawable.guide3};
		vp.setAdapter(new CommonPagerAdapter() {
			
			@Override
			public int getCount() {
				return resIds.length;
			}
			
			@Override
			protected View getView(View convertView, int position, ViewGroup parent) {
				if(convertView == null){
					ImageView iv = new ImageView(parent.getContext());
					convertView = iv;
					iv.setScaleType(ScaleType.FIT_CENTER);
				}
				ImageView iv = (ImageView)convertView;
				// Guards against a colour array shorter than the page list; an empty array gives a
				// white background.
				if(position < colors.length){
					iv.setBackgroundColor(colors[position]);
				}else{
					iv.setBackgroundColor(Color.WHITE);
				}
				iv.setImageResource(resIds[position]);
				if(position == getCount() - 1){
					iv.setOnClickListener(GuideActivity3.this);
				}else{
					iv.setOnClickListener(null);
				}
				return convertView;
			}
		});
		
		setContentView(ll);
	}

	@Override
	public void onClick(View arg0) {
		// Unlike the button, the image tap honours from_about and just finishes, returning to the
		// screen that opened it.
		if(getIntent().getBooleanExtra("from_about", false)){
			finish();
		}else{
			StartActivity.launchNext(this);
		}
	}
}
