package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.view.LayoutInflater;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.library.R;
import com.garbenor.utils.FileUriPermissionCompat;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Makes the framework's UI parts. The app's subclass becomes the provider when it is made.
 */
public class XUIProvider {

	private static XUIProvider sInstance;

	public static synchronized XUIProvider getInstance() {
		if (sInstance == null) {
			new XUIProvider();
		}
		return sInstance;
	}

	protected XUIProvider() {
		sInstance = this;
	}

	/**
	 * The screen class named by the library string "screen", else {@link ActivityScreen}.
	 */
	public BaseScreen createBaseScreen(Activity activity, BaseActivity.BaseAttribute attribute) {
		try {
			String name = activity.getString(R.string.screen);
			Class<?> c = Class.forName(name);
			if (BaseScreen.class.isAssignableFrom(c)) {
				Constructor<?> ct = c.getConstructor(Activity.class, BaseActivity.BaseAttribute.class);
				return (BaseScreen) ct.newInstance(activity, attribute);
			}
		} catch (Exception e) {
		}
		return new ActivityScreen(activity, attribute);
	}

	/**
	 * Makes the plugin for an interface that BaseActivity.getInterface finds no registration for.
	 */
	public Creator<ActivityBasePlugin, Class<?>> getActivityInterfaceCreator() {
		return null;
	}

	public Resources createResources(Resources res) {
		return res;
	}

	public LayoutInflater.Factory createLayoutInflateFactory(Activity activity) {
		return null;
	}

	public PullToRefreshPlugin<BaseActivity> createPullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>();
	}

	/**
	 * Starts the camera app to take a picture into savePath.
	 */
	public void launchCameraPhoto(Activity activity, String savePath, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileUriPermissionCompat.adaptUriAndGrantPermission(activity, intent, new File(savePath)));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}
}
