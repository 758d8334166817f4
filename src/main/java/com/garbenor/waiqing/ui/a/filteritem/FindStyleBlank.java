package com.garbenor.waiqing.ui.a.filteritem;

/**
 * 默认筛选样式：各筛选项使用自己的默认显示
 */
public class FindStyleBlank extends FindStyle{
}
