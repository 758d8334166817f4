/*
 * Read-only view of a goods item: its id, name, picture, standard, and a price as a double.
 */
package com.garbenor.waiqing.ui.report.goods;

public interface GoodsProtocol {

	public String getGoodsId();
	
	public String getGoodsName();
	
	public String getGoodsPic();
	
	public String getGoodsStandard();
	
	public double getGoodsPrice();
}
