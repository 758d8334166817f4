package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.linearlistview.LinearListView;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Group filling: each group is a set of fields (e.g. a product's quantity and price); each row shows one group's fill items, removable in edit mode
 */
public class InfoItemGroupAdapter extends HideableSetAdapter<InfoItemGroupAdapter.InfoItemGroup>{
	
	/**
	 * One group of fields; the field ids in it are "groupId-fieldName"
	 */
	public static class InfoItemGroup extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public transient SectionAdapter mSectionAdapter = new SectionAdapter();
		public transient Object mTag;
		transient List<FieldsItem> mFieldsItems = new ArrayList<FieldsItem>();
		
		public InfoItemGroup(String id){
			super(id);
		}
		
		public static String buildSubId(String groupId,String name){
			return groupId + "-" + name;
		}
		
		/**
		 * The group id of a field id in a group
		 */
		public static String parseGroupId(String subId){
			int index = subId.indexOf("-");
			return index >= 0 ? subId.substring(0, index) : subId;
		}
		
		public String buildSubId(String name){
			return buildSubId(getId(), name);
		}
		
		public InfoItemGroup addFieldsItem(FieldsItem fieldsItem){
			mFieldsItems.add(fieldsItem);
			return this;
		}
		
		public List<FieldsItem> getFieldsItems(){
			return mFieldsItems;
		}
	}
	
	protected DualHashBidiMap<View, InfoItemGroup> mMapViewToItem = new DualHashBidiMap<View, InfoItemGroup>();
	protected AdapterView.OnItemClickListener mListener;
	protected View.OnClickListener mDeleteListener;
	protected Object mOnItemLongClickListener;
	protected InfoItemGroupFieldsItem mFieldsItem;
	private boolean mIsEdit;
	
	public InfoItemGroupAdapter(AdapterView.OnItemClickListener listener){
		mListener = listener;
	}
	
	public void setFieldsItem(InfoItemGroupFieldsItem fieldsItem){
		mFieldsItem = fieldsItem;
	}
	
	public void setDeleteListener(View.OnClickListener l){
		mDeleteListener = l;
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l){
		mOnItemLongClickListener = l;
	}
	
	public void setIsEdit(boolean edit){
		if(mIsEdit != edit){
			mIsEdit = edit;
			notifyDataSetChanged();
		}
	}
	
	public boolean isEdit(){
		return mIsEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tvDelete = new TextView(parent.getContext());
			tvDelete.setId(R.id.tvDelete);
			tvDelete.setText(R.string.delete);
			tvDelete.setTextColor(WUtils.getColor(R.color.must_fit_light));
			int padding = WUtils.dipToPixel(12);
			tvDelete.setPadding(padding, padding, padding, padding);
			ll.addView(tvDelete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearListView llv = new LinearListView(parent.getContext());
			llv.setId(R.id.lvGroup);
			llv.setOrientation(LinearLayout.VERTICAL);
			ll.addView(llv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView = ll;
		}
		InfoItemGroup group = (InfoItemGroup) getItem(position);
		mMapViewToItem.removeValue(group);
		mMapViewToItem.put(convertView, group);
		View tvDelete = convertView.findViewById(R.id.tvDelete);
		tvDelete.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
		tvDelete.setTag(group);
		tvDelete.setOnClickListener(mDeleteListener);
		updateView(group, convertView);
		return convertView;
	}
	
	/**
	 * The group's fill items go into the row's R.id.lvGroup
	 */
	protected void updateView(final InfoItemGroup group,View convertView){
		LinearListView llv = (LinearListView) convertView.findViewById(R.id.lvGroup);
		if(llv.getAdapter() != group.mSectionAdapter){
			llv.setAdapter(group.mSectionAdapter);
		}
		llv.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				if(mListener instanceof PullToRefreshActivity){
					((PullToRefreshActivity)mListener).onItemClick(null, group.mSectionAdapter.getItem(position), view);
				}
			}
		});
	}
}
