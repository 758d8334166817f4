package com.garbenor.waiqing.locate;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

/**
 * A function that offers a shortcut on the location service's notification.
 */
public interface RemoteUIPlugin extends AppBaseListener{
	public void onAddRemoteUIBuilder(List<RemoteUIBuilder> rb);
}
