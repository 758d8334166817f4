package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;

/**
 * The people with the given ids can't be chosen (e.g. approvers already chosen); the ids also go
 * to the chooser as its disabled ids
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
	
	public ArrayList<String> getFilterIds(){
		return mFilterIds;
	}

	@Override
	public boolean canChoose(BaseUser user) {
		return !mFilterIds.contains(user.getId());
	}
}
