package com.garbenor.waiqing.ui.offline;

import android.view.View;

import com.garbenor.core.BaseActivity;

/**
 * A download row that brings its own view.
 */
public interface OfflineDataDownloadUICustomProtocol {
	public View getCustomView(BaseActivity baseActivity, OfflineActivityCallback callback);
	
	public void onUpdateView(BaseActivity baseActivity, View view);
	
	/**
	 * True when the click is handled here and no download is requested.
	 */
	public boolean onUpdateBtnClicked(BaseActivity baseActivity, View view);
}
