package com.garbenor.waiqing.adapter.wrapper;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * History: while there are records, a "clear history" row ends the list; confirmed, the table's records are deleted
 */
public class HistoryAdapterWrapper extends AdapterWrapper implements View.OnClickListener{
	
	private String mTableName;
	private BaseActivity mActivity;

	public HistoryAdapterWrapper(String tableName,ListAdapter adapter,BaseActivity activity) {
		super(adapter);
		mTableName = tableName;
		mActivity = activity;
	}
	
	private boolean hasFooter(){
		return super.getCount() > 0;
	}
	
	@Override
	public int getCount() {
		return hasFooter() ? super.getCount() + 1 : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position < super.getCount() ? super.getItemViewType(position) : super.getViewTypeCount();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return position < super.getCount() ? super.isEnabled(position) : false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < super.getCount()){
			return super.getView(position, convertView, parent);
		}
		if(convertView == null){
			TextView tv = new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			tv.setMinHeight(WUtils.dipToPixel(45));
			tv.setText(R.string.clear_history_record);
			tv.setOnClickListener(this);
			convertView = tv;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		mActivity.showYesNoDialog(R.string.dialog_clear_history_record, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					RecentUseHelper.deleteAll(mTableName);
					if(mWrappedAdapter instanceof SetBaseAdapter){
						((SetBaseAdapter<?>)mWrappedAdapter).clear();
					}
				}
			}
		});
	}
}
