package com.garbenor.waiqing.ui.a.filteritem;

/**
 * The default filter style: each filter uses its own default display
 */
public class FindStyleBlank extends FindStyle{
}
