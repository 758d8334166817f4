package com.garbenor.waiqing;

import android.app.Application;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends the app after each test (onTerminate) but leaves its screens alive, still listening on the one
 * AndroidEventManager of the JVM, where a later test's events reached them: here they close as a user leaves them.
 */
@Implements(Application.class)
public class ShadowApplicationEnd extends ShadowApplication {
	@Implementation
	protected void onTerminate() {
		for (ActivityController<?> c : ShadowActivityParent.sOpened) {
			if (!c.get().isDestroyed()) {
				c.close();
			}
		}
		ShadowActivityParent.sOpened.clear();
	}
}
