package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.BaseActivity;

import java.util.List;

/**
 * 生成查看范围选项
 */
public interface LookTypeGenerator {
	public List<LookType> onCreateLookTypes(BaseActivity activity);
}
