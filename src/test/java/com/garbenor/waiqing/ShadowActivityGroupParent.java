package com.garbenor.waiqing;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * A tab host (ActivityGroup) needs the same shadow as its children: Robolectric's own ActivityGroup shadow is no
 * ShadowActivityParent, so getParent() on a tab host failed. The group runs on its real LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupParent extends ShadowActivityParent {
}
