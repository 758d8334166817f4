// Stand-in for afinal's FinalActivity (not on Maven Central): fills the @ViewInject fields of an activity
// or view holder with the views whose id name is idString (an id that the resources lack leaves the
// field as it is), and wires click="method" to the handler's method(View).
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		initInjectedView(injectedSource, injectedSource.getClass(), sourceView);
	}

	/** Fills the fields that clazz (the source's class or one of its superclasses) declares. */
	public static void initInjectedView(Object injectedSource, Class<?> clazz, View sourceView) {
		Context context = sourceView.getContext();
		for (Field field : clazz.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null || inject.idString().length() == 0) {
				continue;
			}
			int id = context.getResources().getIdentifier(inject.idString(), "id", context.getPackageName());
			View view = id == 0 ? null : sourceView.findViewById(id);
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(injectedSource, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("ViewInject " + field, e);
			}
			if (inject.click().length() > 0) {
				view.setOnClickListener(new MethodClickListener(injectedSource, inject.click()));
			}
		}
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object mHandler;
		private final String mMethodName;

		MethodClickListener(Object handler, String methodName) {
			mHandler = handler;
			mMethodName = methodName;
		}

		@Override
		public void onClick(View v) {
			for (Class<?> c = mHandler.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod(mMethodName, View.class);
					method.setAccessible(true);
					method.invoke(mHandler, v);
					return;
				} catch (NoSuchMethodException e) {
					// look in the superclass
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					throw new IllegalStateException(mMethodName + "(View)", cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(mMethodName + "(View)", e);
				}
			}
			throw new IllegalStateException("no method " + mMethodName + "(View) in " + mHandler.getClass());
		}
	}
}
