/*
 * Renders a terminal-client list row. onCreateView inflates the clientmanage_list_work layout.
 * onUpdateView puts a grey circle icon on its tvNum TextView and sets the text to the farmer
 * label, a colon, and the item's farmer_name property. When that property is empty, the "nothing"
 * string is shown instead.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

public class TerminalClientViewUpdater implements ViewUpdater{

	@Override
	public void onUpdateView(ViewUpdaterManager v, View view) {
		// The manager's item must be a BaseItem; any other type fails with a ClassCastException
		// here.
		BaseItem client = (BaseItem) v.getItem();
		TextView tv = (TextView) view.findViewById(R.id.tvNum);
		String farmerName = client.mPropertys.getStringValue("farmer_name");
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.adnim_circle_grey, 0, 0, 0);
		tv.setText(new StringBuilder(WUtils.getString(R.string.farmer)).append(":  ").append(TextUtils.isEmpty(farmerName) ? WUtils.getString(R.string.nothing) : farmerName));
	}

	@Override
	public View onCreateView(ViewUpdaterManager v) {
		return SystemUtils.inflate(v.getContext(), R.layout.clientmanage_list_work);
	}

}
