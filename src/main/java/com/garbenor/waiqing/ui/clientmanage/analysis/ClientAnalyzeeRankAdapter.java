/*
 * Ranked list rows for client analysis. Each row shows a 1-based rank on a badge whose drawable
 * and text color depend on the row's position, then a name and a count. The count is shown either
 * as a money amount or as a plain count with a unit. The chainable setters must be called before
 * the list draws, because getView reads the flag and keys on every row.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientAnalyzeeRankAdapter extends SetBaseAdapter<NameAndCount>{

	/**
	 * When true, formatNumber shows the count as money with the money unit string; it defaults to
	 * false.
	 */
	private boolean mIsMoney;
	/**
	 * Property keys used only for IdAndName items: their name and count come from mPropertys under
	 * these keys rather than from the NameAndCount getters.
	 */
	private String mCountKey = "count";
	private String mNameKey = "name";
	
	public ClientAnalyzeeRankAdapter setIsMoney(boolean isMoney){
		mIsMoney = isMoney;
		return this;
	}
	
	public ClientAnalyzeeRankAdapter setCountKey(String key){
		mCountKey = key;
		return this;
	}
	
	public ClientAnalyzeeRankAdapter setNameKey(String key){
		mNameKey = key;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to recycle; its holder is kept as the
		// view's tag so recycled rows skip inflation and view lookup.
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(),R.layout.clientmanage_adapter_starff_follow);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		NameAndCount nac = (NameAndCount) getItem(position);
		// Rows 0, 1 and 2 each get their own circle drawable and number color, and every later row
		// shares a fourth pair; e.g. position 5 shows "6" on list_circle_4.
		if(position == 0){
			viewHolder.mImageNumBg.setImageResource(R.drawable.list_circle_1);
			viewHolder.mTextViewNum.setTextColor(Color.parseColor("#FC503B"));
		}else if(position == 1){
			viewHolder.mImageNumBg.setImageResource(R.drawable.list_circle_2);
			viewHolder.mTextViewNum.setTextColor(Color.parseColor("#FD984A"));
		}else if(position == 2){
			viewHolder.mImageNumBg.setImageResource(R.drawable.list_circle_3);
			viewHolder.mTextViewNum.setTextColor(Color.parseColor("#95C7DD"));
		}else{
			viewHolder.mImageNumBg.setImageResource(R.drawable.list_circle_4);
			viewHolder.mTextViewNum.setTextColor(Color.parseColor("#AEAEAE"));
		}
		viewHolder.mTextViewNum.setText(String.valueOf(position + 1));
		// IdAndName items are read through the configurable keys, so the same adapter serves
		// responses whose fields use other names; for example, setCountKey("price") shows each
		// item's price property as its count.
		if(nac instanceof IdAndName){
			IdAndName idname = (IdAndName) nac;
			viewHolder.mTextViewName.setText(idname.mPropertys.getStringValue(mNameKey));
			viewHolder.mTextViewClientNum.setText(formatNumber(idname.mPropertys.getStringValue(mCountKey)));
		}else{
			viewHolder.mTextViewName.setText(nac.getName());
			viewHolder.mTextViewClientNum.setText(formatNumber(nac.getCount()));
		}
		return convertView;
	}
	
	/**
	 * The money branch first formats the raw string with getFormatedMoney and then inserts it into
	 * the money unit string; the other branch inserts the string unchanged into the count unit
	 * string.
	 */
	private String formatNumber(String count){
		if(mIsMoney){
			return WUtils.getString(R.string.clientmanage_analysis_unit_yuan,ClientManageUtils.getFormatedMoney(count));
		}else{
			return WUtils.getString(R.string.clientmanage_analysis_unit_ge,count);
		}
	}

	public class ViewHolder{
		@ViewInject(idString="tvNum")
		TextView mTextViewNum;
		@ViewInject(idString="ivNumBg")
		ImageView mImageNumBg;
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvClientNum")
		TextView mTextViewClientNum;
		
		public ViewHolder(View view){
			FinalActivity.initInjectedView(this, view);
		}
	}
}
