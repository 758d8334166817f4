package com.garbenor.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.XApplication;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The framework's helpers for views, launches, network state, pictures and the system.
 */
public class SystemUtils {

	private static final String Extra_InputPluginClassNames = "input_plugin_class_names";

	// ---- views

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static void setTextColorResId(TextView tv, int colorResId) {
		tv.setTextColor(tv.getContext().getResources().getColorStateList(colorResId));
	}

	public static int dipToPixel(Context context, int dip) {
		// Plugins convert in field initializers, before an activity is attached (context null).
		android.content.res.Resources r = context == null ? android.content.res.Resources.getSystem() : context.getResources();
		return (int) (r.getDisplayMetrics().density * dip + 0.5f);
	}

	public static float dipToPixel(Context context, float dip) {
		return context.getResources().getDisplayMetrics().density * dip;
	}

	public static String getTrimText(TextView tv) {
		return tv.getText().toString().trim();
	}

	public static void setPaddingLeft(View v, int padding) {
		v.setPadding(padding, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	public static void setPaddingBottom(View v, int padding) {
		v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), padding);
	}

	/**
	 * Line breaks can't be typed.
	 */
	public static void filterEnterKey(EditText et) {
		addEditTextInputFilter(et, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
				String s = source.subSequence(start, end).toString();
				return s.indexOf('\n') >= 0 ? s.replace("\n", "") : null;
			}
		});
	}

	public static void addEditTextLengthFilter(EditText et, int maxLength) {
		addEditTextInputFilter(et, new InputFilter.LengthFilter(maxLength));
	}

	public static void addEditTextInputFilter(EditText et, InputFilter filter) {
		InputFilter[] old = et.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		et.setFilters(filters);
	}

	/**
	 * Shows the window over the item: above it when it is in the lower half of the list, else below.
	 */
	public static void showPopupWindowByListItem(PopupWindow pw, View listView, View item) {
		int[] loc = new int[2];
		item.getLocationOnScreen(loc);
		int[] listLoc = new int[2];
		listView.getLocationOnScreen(listLoc);
		View content = pw.getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int h = content.getMeasuredHeight();
		int y;
		if (loc[1] - listLoc[1] > listView.getHeight() / 2) {
			y = loc[1] - h;
		} else {
			y = loc[1] + item.getHeight();
		}
		pw.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, y);
	}

	public static int getStatusBarHeight() {
		Context c = XApplication.getApplication();
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Whether the window the view is in draws under the status bar.
	 */
	public static boolean isStatusBarTranslucent(Object root) {
		if (root instanceof View) {
			View v = (View) root;
			return (v.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
					|| v.getFitsSystemWindows();
		}
		return false;
	}

	public static boolean safeSetImageBitmap(ImageView iv, String path, int reqWidth, int reqHeight) {
		Bitmap bmp = decodeSampledBitmapFromFilePath(path, reqWidth, reqHeight);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
			return true;
		}
		return false;
	}

	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	// ---- launches

	public static void launchActivity(Context context, Class<?> cls) {
		launchActivity(context, cls, null);
	}

	public static void launchActivity(Context context, Class<?> cls, Bundle b) {
		Intent intent = new Intent(context, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launchActivityNewTask(Context context, Class<?> cls, Bundle b) {
		Intent intent = new Intent(context, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		launchActivityForResult(activity, cls, null, requestCode);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, Bundle b, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void launchIDActivity(Activity activity, Class<?> cls, String id) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	public static void launchIDAndNameActivity(Activity activity, Class<?> cls, String id, String name) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

	public static Intent createSingleTaskIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static void launchHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchGPSSetup(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroys the group's child activity of the id.
	 */
	@SuppressWarnings("deprecation")
	public static void destroy(ActivityGroup group, String activityId) {
		try {
			group.getLocalActivityManager().destroyActivity(activityId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names a plugin class that the launched BaseActivity registers.
	 */
	public static void addPluginClassName(Intent intent, Class<?> cls) {
		ArrayList<String> names = intent.getStringArrayListExtra(Extra_InputPluginClassNames);
		if (names == null) {
			names = new ArrayList<String>();
		}
		if (!names.contains(cls.getName())) {
			names.add(cls.getName());
		}
		intent.putStringArrayListExtra(Extra_InputPluginClassNames, names);
	}

	public static ArrayList<String> getInputPluginClassNames(Activity activity) {
		ArrayList<String> names = activity.getIntent() == null ? null
				: activity.getIntent().getStringArrayListExtra(Extra_InputPluginClassNames);
		return names == null ? new ArrayList<String>() : names;
	}

	public static boolean install(Context context, File apk) {
		if (!apk.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileUriPermissionCompat.adaptUriAndGrantPermission(context, intent, apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Notification getNotification(CharSequence text, PendingIntent pi) {
		return NotificationCompat.buildNotification(text, pi);
	}

	public static Notification getNotification(int iconResId, CharSequence text, CharSequence ticker, PendingIntent pi) {
		return NotificationCompat.buildNotification(iconResId, text, ticker, pi);
	}

	public static Notification getNotification(CharSequence title, int iconResId, CharSequence text,
			CharSequence ticker, PendingIntent pi) {
		return NotificationCompat.buildNotification(title, iconResId, text, ticker, pi);
	}

	// ---- parsing and reflection

	public static int safeParseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long safeParseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The method of the class or its supers (any access), made accessible; null if none.
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	/**
	 * The class argument that a subclass of base gives base's single type parameter.
	 */
	public static Class<?> getSingleGenericClass(Class<?> cls, Class<?> base) {
		// what each type variable of a superclass stands for, e.g. E of SimpleItemAdapter<E> in X extends SimpleItemAdapter<Order>
		java.util.Map<Type, Type> bound = new java.util.HashMap<Type, Type>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) t).getActualTypeArguments();
				java.lang.reflect.TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
				for (int i = 0; i < args.length && i < vars.length; i++) {
					bound.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
				}
			}
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
				Type arg = bound.get(base.getTypeParameters()[0]);
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
				if (arg instanceof ParameterizedType) {
					return (Class<?>) ((ParameterizedType) arg).getRawType();
				}
				return null;
			}
		}
		return null;
	}

	public static <T> boolean isArrayContain(T[] array, T item) {
		if (array != null) {
			for (T t : array) {
				if (t == null ? item == null : t.equals(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the name contains the key, ignoring case, or its pinyin (from a registered
	 * PinyinProxy) does.
	 */
	public static boolean nameFilter(String name, String key) {
		if (name == null || key == null) {
			return false;
		}
		String k = key.toLowerCase(Locale.getDefault());
		if (name.toLowerCase(Locale.getDefault()).contains(k)) {
			return true;
		}
		for (PinyinProxy p : XApplication.getManagers(PinyinProxy.class)) {
			String pinyin = p.getPinyin(name);
			if (pinyin != null && pinyin.toLowerCase(Locale.getDefault()).contains(k)) {
				return true;
			}
		}
		return false;
	}

	public static String throwableToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void printCallStack() {
		Log.d("CallStack", Log.getStackTraceString(new Throwable()));
	}

	// ---- system

	public static boolean isDebug() {
		Context c = XApplication.getApplication();
		return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static boolean isHuaWeiOs() {
		return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object o = ai.metaData.get(key);
				return o == null ? null : String.valueOf(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getExternalPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getExternalCachePath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	// ---- network and devices

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = getActiveNetworkInfo(context);
		return ni != null && ni.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo ni = getActiveNetworkInfo(context);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A mobile connection through a wap gateway (the system proxy is set).
	 */
	public static boolean isWapNet() {
		Context c = XApplication.getApplication();
		NetworkInfo ni = getActiveNetworkInfo(c);
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE
				&& !TextUtils.isEmpty(android.net.Proxy.getHost(c));
	}

	public static boolean isDataOpen(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm != null && tm.isDataEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isGPSEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isAirplaneOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	// ---- bitmaps

	public static Bitmap decodeSampledBitmapFromFilePath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Writes the picture, scaled down to fit reqWidth x reqHeight, as a JPEG to dst.
	 */
	public static boolean compressBitmapFile(String src, String dst, int reqWidth, int reqHeight) {
		Bitmap bmp = decodeSampledBitmapFromFilePath(src, reqWidth, reqHeight);
		if (bmp == null) {
			return false;
		}
		float scale = Math.min(1f, Math.min((float) reqWidth / bmp.getWidth(), (float) reqHeight / bmp.getHeight()));
		Bitmap out = bmp;
		if (scale < 1f) {
			out = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
					Math.max(1, (int) (bmp.getHeight() * scale)), true);
			bmp.recycle();
		}
		boolean ret = FileHelper.saveBitmapToFile(dst, out, 80);
		out.recycle();
		return ret;
	}

	public static int getPictureExifRotateAngle(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int angle) {
		Matrix m = new Matrix();
		m.postRotate(angle);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/**
	 * Writes the picture to dst upright (turned by its EXIF angle) and fitting the size.
	 */
	public static boolean handlePictureExif(String src, String dst, int reqWidth, int reqHeight) {
		int angle = getPictureExifRotateAngle(src);
		Bitmap bmp = decodeSampledBitmapFromFilePath(src, reqWidth, reqHeight);
		if (bmp == null) {
			return false;
		}
		Bitmap out = bmp;
		if (angle != 0) {
			out = rotateBitmap(bmp, angle);
			bmp.recycle();
		}
		float scale = Math.min(1f, Math.min((float) reqWidth / out.getWidth(), (float) reqHeight / out.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(out, Math.max(1, (int) (out.getWidth() * scale)),
					Math.max(1, (int) (out.getHeight() * scale)), true);
			out.recycle();
			out = scaled;
		}
		boolean ret = FileHelper.saveBitmapToFile(dst, out, 100);
		out.recycle();
		return ret;
	}
}
