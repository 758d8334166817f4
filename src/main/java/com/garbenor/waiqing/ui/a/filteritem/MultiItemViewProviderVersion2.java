package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

/**
 * A one-of-many filter of the version 2 filter screen: the options (the item's extra "subitems") under the title, the chosen one blue
 */
public class MultiItemViewProviderVersion2 implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.InfoItemUpdater,
		View.OnClickListener{
	
	private FilterItem mFilterItem;
	
	public MultiItemViewProviderVersion2(FilterItem fi){
		mFilterItem = fi;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		List<InfoItem> subItems = item.getExtraValue("subitems");
		LinearLayout ll;
		if(convertView == null){
			ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			int padding = WUtils.dipToPixel(20);
			ll.setPadding(padding, padding / 2, padding, 0);
			TextView tvTitle = adapter.getUIStyleProvider() == null ? new TextView(parent.getContext())
					: (TextView) adapter.getUIStyleProvider().buildView(FindStyleVersion2.UIStyleCreator_Title);
			tvTitle.setText(mFilterItem.getName());
			ll.addView(tvTitle);
			if(subItems != null){
				for(InfoItem sub : subItems){
					TextView tv = new TextView(parent.getContext());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setPadding(0, WUtils.dipToPixel(8), 0, WUtils.dipToPixel(8));
					tv.setText(sub.mName);
					tv.setTag(sub);
					tv.setOnClickListener(this);
					ll.addView(tv);
				}
			}
			convertView = ll;
		}else{
			ll = (LinearLayout) convertView;
		}
		DataContext dc = mFilterItem.getCurrentFilterData();
		String curId = dc == null ? null : dc.getId();
		for(int i = 1 ; i < ll.getChildCount() ; i++){
			TextView tv = (TextView) ll.getChildAt(i);
			InfoItem sub = (InfoItem) tv.getTag();
			boolean selected = curId == null ? sub.getId().equals(mFilterItem.getAllItemId()) 
					: TextUtils.equals(curId, sub.getId());
			tv.setTextColor(WUtils.getColor(selected ? R.color.blue : R.color.normal_black));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		mFilterItem.findItemChoosed(v.getTag());
		if(mFilterItem.getInfoItemAdapter() != null){
			mFilterItem.getInfoItemAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dc) {
		item.info(dc == null ? null : dc.showString);
		return true;
	}
}
