package com.garbenor.waiqing.activity.main;

import com.garbenor.waiqing.ui.a.web.WebViewActivity;

/**
 * The function intro page (/fun/intro) opened from the Me tab.
 */
public class FunctionMarketActivity extends WebViewActivity{
}
