/*
 * Wraps a ListAdapter for one BusinessDataGroup and appends one footer row after the wrapped
 * items: a "look detail" link plus a divider line. The footer has its own extra view type, so
 * recycling never hands it a wrapped row's view. Single mode puts a centred link below the line;
 * otherwise a right-aligned link sits above it. On each bind, the group's fun_id plugin decides
 * whether the link shows, and the link is tagged with the group for the shared click listener, so
 * setDataGroup must be called before the footer is bound.
 */
package com.garbenor.waiqing.ui.locus;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocusBusinessItemAdapterWrapper extends AdapterWrapper implements DataGroupAdapter.ItemAdapterInterface<BusinessDataGroup>{
	
	private String mUid;
	private View.OnClickListener mClickListener;
	private BusinessDataGroup mGroup;
	/**
	 * Controls the footer layout only when the footer view is first built, so it should be set
	 * before any footer exists; a recycled footer keeps its old layout while the visibility rule
	 * follows the new mode.
	 */
	private boolean mSingleMode;
	
	public LocusBusinessItemAdapterWrapper(ListAdapter adapter,String uid,View.OnClickListener l) {
		super(adapter);
		mUid = uid;
		mClickListener = l;
	}
	
	public LocusBusinessItemAdapterWrapper setSingleMode(boolean singleMode){
		mSingleMode = singleMode;
		return this;
	}
	
	@Override
	public int getCount() {
		// One extra row for the footer; an empty wrapped adapter still gives a count of 1, with
		// the footer at position 0.
		return super.getCount() + 1;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == super.getCount()){
			// The footer takes the first unused type index; with wrapped types 0 and 1, the footer
			// is type 2.
			return super.getViewTypeCount();
		}else{
			return super.getItemViewType(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == super.getCount()){
			if(convertView == null){
				LinearLayout vButton = new LinearLayout(parent.getContext());
				convertView = vButton;
				vButton.setOrientation(LinearLayout.VERTICAL);
				
				TextView tvDetail = new TextView(parent.getContext());
				// The ids let a recycled footer find its link and line with findViewById.
				tvDetail.setId(R.id.tvDetail);
				tvDetail.setTextColor(0xff302f2f);
				tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				tvDetail.setCompoundDrawablePadding(WUtils.dipToPixel(3));
				tvDetail.setText(R.string.look_detail);
				tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_arrow_gray, 0);
				tvDetail.setOnClickListener(mClickListener);
				if(mSingleMode){
					View viewLine = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
					viewLine.setId(R.id.viewLine);
					LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams
			    			(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lpLine.topMargin = WUtils.dipToPixel(8);
					vButton.addView(viewLine,lpLine);
					
					LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams
				    		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpButton.gravity = Gravity.CENTER_HORIZONTAL;
					lpButton.topMargin = WUtils.dipToPixel(8);
					lpButton.bottomMargin = WUtils.dipToPixel(8);
					vButton.addView(tvDetail, lpButton);
				}else{
					LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams
				    		(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lpButton.gravity = Gravity.RIGHT;
					lpButton.topMargin = WUtils.dipToPixel(11);
					vButton.addView(tvDetail, lpButton);
					
					View viewLine = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
					viewLine.setId(R.id.viewLine);
					LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams
			    			(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lpLine.topMargin = WUtils.dipToPixel(12);
					vButton.addView(viewLine,lpLine);
				}
			}
			LinearLayout vButton = (LinearLayout) convertView;
			View viewLine = vButton.findViewById(R.id.viewLine);
			View tvDetail = vButton.findViewById(R.id.tvDetail);
			
			// With no plugin for the group's fun_id, the link stays visible.
			LocusBusinessUIPlugin plugin = FunctionManager.getSingleFunIdPlugins(mGroup.fun_id,LocusBusinessUIPlugin.class);
			boolean visible = true;
			if(plugin != null){
				visible = plugin.canLaunchDetail(mUid, mGroup);
			}
			tvDetail.setVisibility(visible ? View.VISIBLE : View.GONE);
			if(mSingleMode){
				// In single mode the line hides together with the link; otherwise it always shows
				// as a separator.
				viewLine.setVisibility(visible ? View.VISIBLE : View.GONE);
			}else{
				viewLine.setVisibility(View.VISIBLE);
			}
			
			// The click listener reads the tag to learn which group was clicked.
			tvDetail.setTag(mGroup);
			
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public void setDataGroup(BusinessDataGroup dataGroup) {
		mGroup = dataGroup;
	}

}
