package com.garbenor.waiqing.ui;

import android.view.View;

/**
 * Provides where a view is placed
 */
public interface ViewParentProvider {
	public void onAddView(View view);
}
