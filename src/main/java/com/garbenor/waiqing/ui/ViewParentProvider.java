package com.garbenor.waiqing.ui;

import android.view.View;

/**
 * 提供放置View的位置
 */
public interface ViewParentProvider {
	public void onAddView(View view);
}
