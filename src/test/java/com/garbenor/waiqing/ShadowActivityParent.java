package com.garbenor.waiqing;

import android.app.Activity;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, which only setParent() fills, so a child
 * screen started by an ActivityGroup (LocalActivityManager) has no parent. This gives the parent Android sets.
 */
@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity p = super.getParent();
		if (p != null) {
			return p;
		}
		try {
			Field f = Activity.class.getDeclaredField("mParent");
			f.setAccessible(true);
			return (Activity) f.get(real);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
