package com.garbenor.waiqing.tools;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;

/**
 * The checks of the diagnosis screen: a check's name, then, once run, its result; a fault also
 * shows the check's advice.
 */
public class CheckAdapter extends SetBaseAdapter<CheckData>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout root = (LinearLayout)convertView;
		if(root == null){
			root = new LinearLayout(parent.getContext());
			root.setOrientation(LinearLayout.VERTICAL);
			int padding = SystemUtils.dipToPixel(parent.getContext(), 12);
			root.setPadding(padding, padding / 2, padding, padding / 2);
			root.addView(new TextView(parent.getContext()));
			root.addView(new TextView(parent.getContext()));
		}
		TextView tvName = (TextView)root.getChildAt(0);
		TextView tvResult = (TextView)root.getChildAt(1);
		CheckData data = (CheckData)getItem(position);
		tvName.setText(data.checkName);
		boolean checked = !"0".equals(data.checkStatus);
		boolean fault = "1".equals(data.checkResult);
		String result = checked ? data.checkShowResultStr : null;
		if(fault && !TextUtils.isEmpty(data.checkDescribe)){
			result = TextUtils.isEmpty(result) ? data.checkDescribe : result + "\n" + data.checkDescribe;
		}
		tvResult.setVisibility(TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);
		tvResult.setText(result);
		tvResult.setTextColor(fault ? Color.RED : Color.GRAY);
		return root;
	}
}
