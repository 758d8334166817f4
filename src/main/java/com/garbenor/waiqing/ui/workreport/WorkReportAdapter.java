package com.garbenor.waiqing.ui.workreport;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;

/**
 * Rows of submitted reports (as in the list screen): reporter, department, time, status (normal
 * or made up) and the report's custom lines.
 */
public class WorkReportAdapter<T extends ListItem> extends SetBaseAdapter<T>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkReportActivity.WorkReportViewHolder h;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_detail);
			h = new WorkReportActivity.WorkReportViewHolder();
			FinalActivity.initInjectedView(h, convertView);
			h.mImageViewHasNew.setVisibility(View.GONE);
			convertView.setTag(h);
		}else{
			h = (WorkReportActivity.WorkReportViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		T item = (T) getItem(position);
		h.mTextViewName.setText(item.uname);
		WQApplication.setThumbBitmap(h.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
		h.mTextViewTime.setText(item.time_create);
		h.mTextViewDept.setText(item.dept_name);
		h.mTvNotRead.setVisibility(item.is_unread ? View.VISIBLE : View.GONE);
		if(item.is_make_up){
			setStatusLabel(h, R.string.is_make_up, "#DD6A00", R.drawable.status_bg_make_up);
		}else{
			setStatusLabel(h, R.string.normal, "#008666", R.drawable.status_bg_normal);
		}
		LinearLayout ll = h.mLayoutCustom;
		ll.removeAllViews();
		for(ListItem.WorkReportCustom data : item.diy_show_list){
			if(!TextUtils.isEmpty(data.data)){
				ll.addView(getCustomView(ll, data), new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		ll.setVisibility(ll.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static void setStatusLabel(WorkReportActivity.WorkReportViewHolder h, int stateRId, String color, int bgRId){
		h.mTextViewStatus.setTextColor(Color.parseColor(color));
		h.mTextViewStatus.setText(stateRId);
		h.mTextViewStatus.setBackgroundResource(bgRId);
	}

	private static View getCustomView(View parent, ListItem.WorkReportCustom item){
		View view = SystemUtils.inflate(parent.getContext(), R.layout.workreport_list_custom);
		SimpleViewHolder h = SimpleViewHolder.get(view);
		TextView tvTitle = h.findView(R.id.tvTitle);
		WUtils.setTextEmptyGone(tvTitle, item.title, h.findView(R.id.layoutTitle));
		h.setText(R.id.tvText, item.data);
		return view;
	}
}
