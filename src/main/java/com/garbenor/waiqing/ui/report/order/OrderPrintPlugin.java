package com.garbenor.waiqing.ui.report.order;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

/**
 * Stand-in for order printing: the printer is a device that is not rebuilt here, so this plugin
 * adds nothing to the order screens that register it.
 */
public class OrderPrintPlugin extends ActivityPlugin<BaseActivity>{
}
