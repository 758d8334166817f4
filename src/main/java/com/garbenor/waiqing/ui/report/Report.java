/*
 * Holds one client report row about a piece of merchandise, with the reporter, the store, the
 * location and the goods fields. setAll and toGoods copy the goods fields between Report and Goods
 * in both directions.
 */
package com.garbenor.waiqing.ui.report;

import android.text.TextUtils;

import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.report.goods.Goods;

public class Report extends BaseItem{

	private static final long serialVersionUID = 1L;
	public String uid;
	public String uname;
	public String cli_id;
	public String store_id;
	public String client_work_num;
	public String avatar;
	public long time;
	public String store;
	public String name;
	public String location_type;
	public String location;
	public String merchandise;
	public String mer_standard;
	public String mer_price;
	public String mer_id;
	public int sort_key;
	public String remark;
	public double lat;
	public double lng;
	public String mer_pic;//商品图片
	public double mer_storage_num;//商品库存
	public int editmode;

	public Report(String id) {
		super(id);
	}
	
	public String getDeclaredGoods(){
		// Joins name and standard with two spaces, so a null part shows as "null"; the result is
		// empty only when both are empty.
		String str = merchandise + "  " + mer_standard;
		if(TextUtils.isEmpty(mer_standard)&&TextUtils.isEmpty(merchandise))
			str = "";
		return str;
	}
	
	/**
	 * A report counts as invalid only when both the goods name and the standard are empty.
	 */
	public boolean isDataInvalid(){
		if(TextUtils.isEmpty(mer_standard)
				&& TextUtils.isEmpty(merchandise))
			return true;
		return false;
	}
	
	public void setAll(Goods goods){
		mer_id = goods.getId();
		merchandise = goods.getName();
		// The numeric price is stored as text; toGoods copies that text into cli_price.
		mer_price = String.valueOf(goods.getGoodsPrice());
		mer_standard = goods.standard;
		sort_key = goods.sort_key;
		mer_pic = goods.pic;
		mer_storage_num = goods.storage_num;
	}
	
	public Goods toGoods(){
		Goods g = new Goods(mer_id);
		g.setName(merchandise);
		g.cli_price = mer_price;
		g.standard = mer_standard;
		g.sort_key = sort_key;
		g.pic = mer_pic;
		g.storage_num = mer_storage_num;
		return g;
	}
	
}
