/*
 * Manages a tab host's child pages. Each child key is registered with an activity class and an
 * indicator color resource, and onInitTabTitleHandler then builds a title handler for each key.
 * The host calls onPageSelected to recolor the shared indicator view and onPageDataChanged to put
 * a count in a tab title. All three maps share the same keys, and the insertion order of
 * childActivity decides which key a page position maps to.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.utils.WUtils;

import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

public class BaseLocusTabManager implements BaseLocusTabActivity.BaseLocusTabPageListener{

	
	private BaseLocusTabActivity mTabactivity;
	/**
	 * Order matters: page position N in onPageSelected resolves to the Nth key registered here.
	 */
	private LinkedMap<Integer, Class<? extends Activity>>  childActivity = new LinkedMap<Integer, Class<? extends Activity>>();
	private LinkedMap<Integer, Integer> childIndicatorColorid = new LinkedMap<Integer, Integer>();
	private LinkedMap<Integer, BaseTabTitleHandler> childTitleHandler = new LinkedMap<Integer, BaseTabTitleHandler>();
	private View mImageViewIndicator;
	private int defaultColor;
	
	public BaseLocusTabManager(BaseLocusTabActivity tabActivity,View indicatorImg) {
		mImageViewIndicator = indicatorImg;
		mTabactivity = tabActivity;
	}

	/**
	 * Call after registration. Handlers built here replace any earlier registerChildTitleHandler
	 * entry with the same key. The key is passed both to getTitleTextView and to WUtils.getString
	 * for the label.
	 */
	public void onInitTabTitleHandler() {

		for (Map.Entry<Integer, Integer> entry : childIndicatorColorid
				.entrySet()) {
			BaseTabTitleHandler titledater = new BaseTabTitleHandler(
					mTabactivity.getTitleTextView(entry.getKey()), WUtils.getString(entry.getKey()));
			titledater.setTitleColor(entry.getValue());
			childTitleHandler.put(entry.getKey(), titledater);
		}
	}

	

	/***
	 * 注册activity
	 * @param child
	 * @param activity
	 * @param indicatorColor
	 */

	public void registerChildActivity(Integer child,
			Class<? extends Activity> activity, int indicatorColor) {
			childActivity.put(child, activity);
			childIndicatorColorid.put(child, indicatorColor);
			

	}

	
	public void registerChildTitleHandler(Integer child,
			BaseTabTitleHandler BaseTabTitleHandler) {
		childTitleHandler.put(child, BaseTabTitleHandler);
	}
	/***
	 * 设置背景色默认颜色
	 * @param defaultcolor
	 */
	public void setDefaultIndicatorColorid(int defaultcolor) {
		// Unlike the map values, this is a color value applied directly, not a resource to
		// resolve.
		defaultColor = defaultcolor;
	}

	public LinkedMap<Integer, Class<? extends Activity>> returnChildActivity() {
		return childActivity;
	}


	/***
	 * 页面切换时更新指示器颜色
	 * @param previousposition
	 */
	@Override
	public void onPageSelected(Integer previousposition,int position) {

		// For example, with keys registered as A, B, C, position 1 picks B. A position past the
		// registered count throws.
		Integer child = childActivity.asList().get(position);

		if (childIndicatorColorid.containsKey(child)) {

			// Takes the selected-state color of the registered color state list and falls back to
			// 0 if no state matches.
			mImageViewIndicator
					.setBackgroundColor(mImageViewIndicator.getResources()
							.getColorStateList(childIndicatorColorid.get(child))
							.getColorForState(
									new int[] { android.R.attr.state_selected },
									0));
		} else {
			mImageViewIndicator.setBackgroundColor(defaultColor);
		}
	}
	
	@Override
	public void onPageDataChanged(Integer child,int number) {
		// Counts for keys without a handler are dropped.
		if(childTitleHandler.containsKey(child))
		{
			childTitleHandler.get(child).update(number);
		}
	}



	static public class BaseTabTitleHandler {

		private String titlestr;
		private TextView title;

		public BaseTabTitleHandler(TextView titletitle,String str) {
			titlestr = str;
			title = titletitle;
			// Multi-line and centered so that update can show the count above the label.
			title.setSingleLine(false);
			title.setGravity(Gravity.CENTER);
		}

		public void setTitleColor(int titlecollor) {

			title.setTextColor(title.getContext().getResources()
					.getColorStateList(titlecollor));
		}

		public void update(int number) {
			// For example, update(5) with label "Tasks" shows "5" on one line and "Tasks" below
			// it.
			title.setText(number+"\n"+titlestr);
		}
	}

}
