/*
 * Lets registered modules add one tab item; returning null adds nothing.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.core.module.AppBaseListener;

public interface NoTaskPlugin extends AppBaseListener {
	public NoTaskTabItem onCreateNoTaskTabItem();
}
