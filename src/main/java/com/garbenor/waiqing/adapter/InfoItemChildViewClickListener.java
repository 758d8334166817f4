/*
 * Callback for a click on a child view of an info item row, given that row's item.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

public interface InfoItemChildViewClickListener {
	public void onInfoItemChildViewClick(View v,InfoItem infoItem);
}
