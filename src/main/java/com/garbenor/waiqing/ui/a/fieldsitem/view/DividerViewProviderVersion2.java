package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

/**
 * A divider: shows the group name; when collapsible, "collapse" hides all items up to the next divider
 */
public class DividerViewProviderVersion2 implements InfoItemAdapter.FillItemViewProvider,InfoItemSticky,
		Version2ViewWrapperProvider.Version2SperatorProvider{
	
	/**
	 * A gray gap
	 */
	public static class Version2SeperatorViewProvider implements InfoItemAdapter.FillItemViewProvider,
			Version2ViewWrapperProvider.Version2SperatorProvider{

		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = new View(parent.getContext());
				convertView.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
				convertView.setMinimumHeight(WUtils.dipToPixel(10));
			}
			return convertView;
		}
		
		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass();
		}
		
		@Override
		public int hashCode() {
			return getClass().hashCode();
		}

		@Override
		public boolean isBottomLine() {
			return false;
		}

		@Override
		public boolean isTopGraySeperator() {
			return false;
		}

		@Override
		public boolean isAllSeperator() {
			return true;
		}

		@Override
		public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
			return Version2ViewWrapperProvider.BottomGraySeperatorType.NoNeed;
		}
	}
	
	private boolean mCanCollapse;
	private boolean mSticky;
	
	public DividerViewProviderVersion2(boolean canCollapse,boolean sticky){
		mCanCollapse = canCollapse;
		mSticky = sticky;
	}

	@Override
	public View getView(int position, final InfoItem item, View convertView, ViewGroup parent, final InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_divider);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(item.mName);
		TextView tvCollapse = (TextView) convertView.findViewById(R.id.tvCollapse);
		if(mCanCollapse && adapter.isFill()){
			tvCollapse.setVisibility(View.VISIBLE);
			final boolean collapsed = item.getExtra("collapsed") != null;
			tvCollapse.setText(R.string.collapse);
			tvCollapse.setSelected(collapsed);
			tvCollapse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.setExtra("collapsed", collapsed ? null : Boolean.TRUE);
					setFollowingItemsShow(adapter, item, collapsed);
					adapter.notifyDataSetChanged();
				}
			});
		}else{
			tvCollapse.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Shows or hides the items after this divider and before the next
	 */
	private void setFollowingItemsShow(InfoItemAdapter adapter,InfoItem divider,boolean show){
		List<InfoItem> items = adapter.getAllItem();
		int index = items.indexOf(divider);
		for(int i = index + 1 ; i < items.size() ; i++){
			InfoItem item = items.get(i);
			if(adapter.getInfoItemViewProvider(item) instanceof DividerViewProviderVersion2){
				break;
			}
			if(show){
				adapter.showItem(item);
			}else{
				adapter.hideItem(item);
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null || o.getClass() != getClass()){
			return false;
		}
		DividerViewProviderVersion2 other = (DividerViewProviderVersion2) o;
		return other.mCanCollapse == mCanCollapse && other.mSticky == mSticky;
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public boolean isSticky() {
		return mSticky;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return Version2ViewWrapperProvider.BottomGraySeperatorType.NoNeed;
	}
}
