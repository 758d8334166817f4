package com.garbenor.waiqing.adapter;

/**
 * 由FillItemViewProvider实现：该类项是否在列表顶部悬停
 */
public interface InfoItemSticky {
	public boolean isSticky();
}
