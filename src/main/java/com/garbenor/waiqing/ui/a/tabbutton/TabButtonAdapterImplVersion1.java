package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.OKBtnUIProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonAdapterImplVersion1 extends TabButtonAdapterImpl{

	public TabButtonAdapterImplVersion1(Activity activity,HListView listview){
		super(activity, listview);
		setListViewBg(R.drawable.tab_bg_110h);
	}
	
	@Override
	protected Point onGetItemViewPoint(String id) {
		int index = -1;
		int count = 0;
		for(TabButtonInfo info : mListObject){
			if(isHideItem(info.getId())){
				if(info.getId().equals(id)){
					return null;
				}
				continue;
			}
			if(info.getId().equals(id)){
				index = count;
			}
			++count;
		}
		if(index == -1){
			return null;
		}
		
		int w = XApplication.getScreenWidth() / count;
		int y = WUtils.getViewTop(mListview, mActivity.findViewById(android.R.id.content));
		return new Point(w * index + w / 2, y);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_tab_button);
			SimpleViewHolder.get(convertView).findView(R.id.viewContent).setOnClickListener(this);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		TabButtonInfo info = (TabButtonInfo) getItem(position);
		if(handleStatus(holder, info)){
			convertView.setMinimumWidth(0);
		}else{
			updateItemUI(info, holder);
			View view = holder.findView(R.id.viewContent);
			view.setTag(info);
			convertView.setMinimumWidth(XApplication.getScreenWidth() / getShowCount());
			mMapIdToView.put(info.getId(), view);
		}
		return convertView;
	}
	
	protected void updateItemUI(TabButtonInfo info,SimpleViewHolder holder){
		ImageView ivIcon = (ImageView) holder.findView(R.id.ivIcon);
		TextView tvName = (TextView) holder.findView(R.id.tvName);
		TextView tvMessage = (TextView) holder.findView(R.id.tvMessage);
		ivIcon.setImageResource(info.mIcon);
		tvName.setText(info.mName);
		SystemUtils.setTextColorResId(tvName, info.mNameColor);
		if(info.mUnreadNumber <= 0){
			tvMessage.setVisibility(View.GONE);
		}else{
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(String.valueOf(info.mUnreadNumber));
		}
	}
	
	protected boolean handleStatus(SimpleViewHolder holder,TabButtonInfo info){
		if(mHideIds.containsKey(info.getId())){
			holder.setVisible(R.id.viewContent, View.GONE);
			return true;
		}
		
		View view = holder.findView(R.id.viewContent);
		view.setVisibility(View.VISIBLE);
		
		boolean enable = !mDisableIds.containsKey(info.getId());
		WUtils.setViewEnable(view, enable);
		return false;
	}

}
