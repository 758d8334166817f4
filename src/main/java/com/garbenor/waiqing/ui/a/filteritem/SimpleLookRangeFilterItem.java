package com.garbenor.waiqing.ui.a.filteritem;

/**
 * 按查看权限生成选项的查看范围
 */
public class SimpleLookRangeFilterItem extends LookRangeFilterItem{

	public SimpleLookRangeFilterItem() {
		setLookTypeGenerator(new SimpleLookTypeGenerator());
	}
	
	@Override
	public SimpleLookRangeFilterItem setLookRangeHttpKey(String key) {
		super.setLookRangeHttpKey(key);
		return this;
	}
}
