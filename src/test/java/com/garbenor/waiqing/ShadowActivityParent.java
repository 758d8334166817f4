package com.garbenor.waiqing;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, which only setParent() fills, so a child
 * screen started by an ActivityGroup (LocalActivityManager) has no parent. This gives the parent Android sets.
 * It also keeps the screens a test opens, which ShadowApplicationEnd closes when the test ends.
 */
@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {
	static final List<ActivityController<?>> sOpened = new ArrayList<>();

	@RealObject
	private Activity real;

	@Override
	public <T extends Activity> void attachController(ActivityController controller) {
		super.attachController(controller);
		sOpened.add(controller);
	}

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
