package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Built from the look rights: all (when all may be seen), subordinates (when they may be seen), me
 */
public class SimpleLookTypeGenerator implements LookTypeGenerator{
	
	private String mAllHttpValue = "1";
	private String mSubHttpValue = "3";
	private String mMeHttpValue = "2";
	
	public SimpleLookTypeGenerator setAllHttpValue(String value){
		mAllHttpValue = value;
		return this;
	}
	
	public SimpleLookTypeGenerator setSubHttpValue(String value){
		mSubHttpValue = value;
		return this;
	}
	
	public SimpleLookTypeGenerator setMeHttpValue(String value){
		mMeHttpValue = value;
		return this;
	}

	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		int viewType = WUtils.getViewType(activity);
		List<LookType> list = new ArrayList<LookType>();
		if(ViewTypeUtils.needAllLookType(viewType)){
			list.add(new LookType.AllLookType().setHttpValue(mAllHttpValue));
		}
		if(ViewTypeUtils.needSubLookType(viewType)){
			list.add(new LookType.SubordinateLookType().setHttpValue(mSubHttpValue));
		}
		list.add(new LookType.MeLookType().setHttpValue(mMeHttpValue));
		return list;
	}
}
