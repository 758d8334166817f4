/*
 * Configurable relation plugin for clock-in records. It keeps a function id, a type code, two
 * lookup keys and table colors set in the constructor. It answers only for its own type and opens
 * that function's detail screen for a record id.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.daka.DakaRelationFunctionPlugin;
import com.garbenor.waiqing.ui.daka.DakaTableColorInfo;
import com.garbenor.waiqing.utils.BundleBuilder;

public class CommonDakaRelationFunctionPlugin implements DakaRelationFunctionPlugin{

	private String mFunId;
	private int mType;
	private String mDayRecordDetailListKey;
	private String mDayrecordDetailTypenameKey;
	private DakaTableColorInfo mColorInfo;
	
	public CommonDakaRelationFunctionPlugin(String funid,int type,String dayRecordDetailListKey,
			String dayrecordDetailTypenameKey,DakaTableColorInfo colorInfo){
		mFunId = funid;
		mType = type;
		mDayRecordDetailListKey = dayRecordDetailListKey;
		mDayrecordDetailTypenameKey = dayrecordDetailTypenameKey;
		mColorInfo = colorInfo;
	}
	
	/**
	 * Exact equality, so each instance serves just one type code.
	 */
	@Override
	public boolean canLaunchRelation(int type) {
		return mType == type;
	}

	@Override
	public void launchRelationFunctionActivity(Activity activity, String id,
			Propertys propertys) {
		// The record id travels in the bundle under "id".
		FunUtils.launchDetailActivity(activity, mFunId,
				new BundleBuilder().putString("id",id).build());
	}
	
	@Override
	public String getFunId() {
		return mFunId;
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public String getDayRecordDetailListKey() {
		return mDayRecordDetailListKey;
	}

	@Override
	public String getDayRecordDetailTypename(IdAndName idAndName) {
		// The type name is read from the record's properties using the key given to the
		// constructor.
		return idAndName.mPropertys.getStringValue(mDayrecordDetailTypenameKey);
	}

	@Override
	public DakaTableColorInfo getTableColorInfo() {
		return mColorInfo;
	}
	
	@Override
	public int getCircleItemTypeColor() {
		// Returns the same color constant for every instance, independent of the configured table
		// colors.
		return 0xff3795DD;
	}
}
