/*
 * Supplies the adapter that lays out goods groups on report screens. getView builds each row in
 * code as a grey header TextView above a LinearListView that holds the group's items. The list is
 * styled one way when the host context is a FillActivity and another way otherwise. The header
 * shows the goods-detail title with the group count on the first row only. onAttachActivity and
 * setIsEdit do nothing.
 */
package com.garbenor.waiqing.ui.report;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapterVersion1;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.PaddingDrawableWrapper;

public class ReportGroupUIProvider implements InfoItemGroupFieldsItem.GroupUIProvider{

	@Override
	public void onAttachActivity(FillActivity activity) {
	}

	@Override
	public InfoItemGroupAdapter createGroupAdapter(AdapterView.OnItemClickListener listener) {
		return new GoodsInfoItemGroupAdapter(listener);
	}
	
	static class GoodsInfoItemGroupAdapter extends InfoItemGroupAdapterVersion1{

		public GoodsInfoItemGroupAdapter(AdapterView.OnItemClickListener listener) {
			super(listener);
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Children are created only when there is no recycled view; the ids tvNum and lvGroup
			// let this method and updateView find them again in reused views.
			if(convertView == null){
				boolean isFillActivity = parent.getContext() instanceof FillActivity;
				LinearLayout llHeadFoot = new LinearLayout(parent.getContext());
				llHeadFoot.setOrientation(LinearLayout.VERTICAL);
				
				TextView tvNum = new TextView(parent.getContext());
				tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tvNum.setTextColor(WUtils.getColor(R.color.normal_black));
				tvNum.setId(R.id.tvNum);
				tvNum.setMinimumHeight(WUtils.dipToPixel(45));
				tvNum.setGravity(Gravity.BOTTOM);
				// Bottom padding is 5dp inside a fill screen and 10dp elsewhere.
				tvNum.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), WUtils.dipToPixel(isFillActivity ? 5 : 10));
				tvNum.setBackgroundColor(0xffededed);
				llHeadFoot.addView(tvNum,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearListView llv = new LinearListView(parent.getContext());
				llv.setId(R.id.lvGroup);
				llv.setOrientation(LinearListView.VERTICAL);
				// On fill screens the list gets a padded input-table background; otherwise it gets
				// a white list background with a 1px bottom padding.
				if(isFillActivity){
					PaddingDrawableWrapper pdw = new PaddingDrawableWrapper(parent.getContext().getResources().getDrawable(R.drawable.gen_table_input));
					pdw.setPadding(WUtils.dipToPixel(5), WUtils.dipToPixel(5), WUtils.dipToPixel(5), 0);
					WUtils.setViewBackground(llv,pdw);
				}else{
					llv.setPadding(0, 0, 0, 1);
					llv.setBackgroundResource(R.drawable.gen_list_withe);
				}
				llHeadFoot.addView(llv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				convertView = llHeadFoot;
			}
			
			TextView tvNum = (TextView)convertView.findViewById(R.id.tvNum);
			// With 3 groups, row 0 shows the title followed by "(3)", and the other rows use GONE
			// so the header takes no space.
			if(position == 0){
				tvNum.setVisibility(View.VISIBLE);
				tvNum.setText(WUtils.getString(R.string.report_goods_detail)+ "("+ getCount() + ")");
			}else{
				tvNum.setVisibility(View.GONE);
			}
			
			final InfoItemGroup group = (InfoItemGroup)getItem(position);
			//已存在此GroupViewRef时先移除
			mMapViewToItem.removeValue(group);
			// After the removal, the recycled view is keyed to this group, so each group maps to
			// only the view currently showing it.
			mMapViewToItem.put(convertView, group);
			
			// Stores the row position on the view under viewContent so later handlers can read
			// which group the view shows.
			convertView.setTag(R.id.viewContent, position);
			updateView(group, convertView);
			return convertView;
		}
		
		/**
		 * The empty body means edit-mode changes leave this adapter's views untouched.
		 */
		@Override
		public void setIsEdit(boolean edit) {
		}
		
	}

}
