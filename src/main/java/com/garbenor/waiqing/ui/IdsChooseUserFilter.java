package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 只能选指定id的人；没有指定时都可选
 */
public class IdsChooseUserFilter implements ChooseUserFilter{
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> mFilterIds = new ArrayList<String>();
	
	public IdsChooseUserFilter addFilterId(String id){
		if(!mFilterIds.contains(id)){
			mFilterIds.add(id);
		}
		return this;
	}
	
	public IdsChooseUserFilter removeFilterId(String id){
		mFilterIds.remove(id);
		return this;
	}
	
	public List<String> getFilterIds(){
		return mFilterIds;
	}

	@Override
	public boolean canChoose(BaseUser user) {
		return mFilterIds.isEmpty() || mFilterIds.contains(user.getId());
	}
}
