/*
 * Activity plugin type that also supplies HTTP parameters as a HttpParamProvider.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

public interface HttpParamActivityPlugin extends ActivityBasePlugin,HttpParamProvider{

}
