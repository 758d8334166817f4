/*
 * Shows a web page as the app's home screen: no tab bar, a blank title, no right-hand text button,
 * and back presses handed to SystemUtils.launchHome instead of the normal navigation. It also
 * offers hidden image buttons laid over the top corners of the content.
 */
package com.garbenor.waiqing.ui.a.web;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;

public class HomeWebViewActivity extends WebViewActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These extras must be written before super.onCreate, because WebViewActivity reads
		// "hastab" and "title" from the intent during that call. A single space is not empty, so
		// mAutoTitle stays false and page titles never replace it.
		getIntent().putExtra("hastab", false);
		getIntent().putExtra("title", " ");
		super.onCreate(savedInstanceState);
		
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin());
	}
	
	/**
	 * Returning null drops the close button that WebViewActivity.onCreate requests when neither
	 * "loaddata" nor "show_bottom" is set.
	 */
	@Override
	public View addTextButtonInTitleRight(int resId) {
		return null;
	}

	/**
	 * The button starts GONE, so the caller must make it visible. It sits 10dp from the top and
	 * 2dp from the right, and its clicks go to onClick.
	 */
	public View addImageButtonInRight(int id) {
		View view = mBaseScreen.createTitleRightImageButton(id);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP | Gravity.RIGHT;
		fl.topMargin = SystemUtils.dipToPixel(this, 10);
		fl.rightMargin = SystemUtils.dipToPixel(this, 2);
		view.setVisibility(View.GONE);
		view.setOnClickListener(this);
		addContentView(view, fl);
		return view;
	}

	/**
	 * Uses the same factory as the right-hand button; only the gravity and the side margin differ.
	 */
	public View addImageButtonInLeft(int id) {
		View view = mBaseScreen.createTitleRightImageButton(id);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP | Gravity.LEFT;
		fl.topMargin = SystemUtils.dipToPixel(this, 10);
		fl.leftMargin = SystemUtils.dipToPixel(this, 2);
		view.setVisibility(View.GONE);
		view.setOnClickListener(this);
		addContentView(view, fl);
		return view;
	}

	@Override
	public void onBackPressed() {
		SystemUtils.launchHome(this);
	}
}
