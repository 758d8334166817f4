package com.garbenor.waiqing.ui.a.filteritem;

/**
 * A look range whose options follow the look rights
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
