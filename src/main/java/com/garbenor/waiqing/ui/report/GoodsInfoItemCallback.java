/*
 * Copies a Report's picture, goods id and stored quantity into every info item it builds, as
 * extras under keys shared with GoodsInfoViewProvider.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;

public class GoodsInfoItemCallback implements FieldsItem.InfoItemCallback{
	
	/**
	 * Package-level keys that GoodsInfoFieldsItem and GoodsInfoViewProvider also read and write.
	 */
	static final String KEY_PIC = "pic";
	static final String KEY_GOODS_ID = "goods_id";
	static final String KEY_STORAGE_NUM = "storage_num";
	
	private String mPic;
	private String mGoodsId;
	private double mStorageNum;
	
	/**
	 * Captures the three values once, so every item built by this callback gets the same goods.
	 */
	public GoodsInfoItemCallback(Report r){
		mPic = r.mer_pic;
		mGoodsId = r.mer_id;
		mStorageNum = r.mer_storage_num;
	}
	
	@Override
	public void onBuildInfoItem(InfoItemAdapter.InfoItem item, ItemUIType itemUIType) {
		item.setExtra(KEY_PIC, mPic);
		item.setExtra(KEY_GOODS_ID, mGoodsId);
		item.setExtra(KEY_STORAGE_NUM, mStorageNum);
	}
}
