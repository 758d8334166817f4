package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 不显示的字段，原样保存并提交一条记录的值（修改时保留界面上没有的信息）
 */
public class SaveOtherInfoFieldsItem extends FieldsItem{
	
	private HashMap<String, String> mValues;
	private boolean mSaveAll;

	public SaveOtherInfoFieldsItem(String id) {
		super(id);
		setEmptyView(true);
		setCanEmpty(true);
	}
	
	/**
	 * @param saveAll true时提交记录的全部值，否则只提交本字段参数名对应的值
	 */
	public SaveOtherInfoFieldsItem setDataContext(Propertys p,boolean saveAll){
		mValues = p.toMap();
		mSaveAll = saveAll;
		String value = p.getStringValue(getHttpKey());
		setDataContext(new DataContext(value == null ? "" : value, value));
		return this;
	}
	
	/**
	 * 组内字段id为"组id-参数名"，参数名取"-"之后的部分
	 */
	private String getHttpKey(){
		int index = getId().indexOf("-");
		return index >= 0 ? getId().substring(index + 1) : getId();
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		setHttpProvider(new FillActivity.FillDataContextHttpValueProvider() {
			@Override
			public void onBuildFillHttpValue(String id, DataContext dc, Propertys dest) {
				if(mSaveAll && mValues != null){
					for(Map.Entry<String, String> entry : mValues.entrySet()){
						dest.put(entry.getKey(), entry.getValue());
					}
				}
				dest.put(getHttpKey(), dc.getId());
			}
		});
		super.onBuildFillItem(activity, adapter);
	}
}
