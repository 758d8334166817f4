/*
 * Sales ranking rows that show a name and a price prefixed with "¥". The price is formatted by
 * ClientManageUtils.getFormatedMoney. IdAndName items take the price from a configurable property
 * key, and other items use their count as the price.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientAnalyzeeSaleAdapter extends SetBaseAdapter<NameAndCount>{

	/**
	 * Property key read only for IdAndName items; setPriceKey returns the adapter so it can be
	 * chained at creation.
	 */
	private String mPriceKey = "price";
	
	public ClientAnalyzeeSaleAdapter setPriceKey(String key){
		mPriceKey = key;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(),R.layout.clientmanage_adapter_sales_rank);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the backing list directly by position, so the position must lie within
		// mListObject's bounds.
		NameAndCount nac = mListObject.get(position);
		viewHolder.mTextViewName.setText(nac.getName());
		// The name always comes from getName, while only the price depends on the item type.
		if(nac instanceof IdAndName){
			IdAndName idname = (IdAndName) nac;
			viewHolder.mTextViewPrice.setText("¥" + ClientManageUtils.getFormatedMoney(idname.mPropertys.getStringValue(mPriceKey)));
		}else{
			viewHolder.mTextViewPrice.setText("¥" + ClientManageUtils.getFormatedMoney(nac.getCount()));
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvPrice")
		TextView mTextViewPrice;
		
		public ViewHolder(View view){
			FinalActivity.initInjectedView(this, view);
		}
	}

}
