package com.garbenor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.common.DatePickerDialogLauncher;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.ActivityDestoryListener;
import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The maker's base activity: a title bar and content built from {@link BaseAttribute}, plugins
 * (registered objects picked out by type), events pushed through the app's event manager with a
 * progress dialog and per-activity handlers, dialogs, and the camera / album picture flow.
 */
public class BaseActivity extends Activity implements EventManager.OnEventListener {

	protected static AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	private static final int RequestCode_Camera = 15000;
	private static final int RequestCode_Album = 15001;
	private static final int RequestCode_Crop = 15002;

	/** The app's one ToastManager (static: nested classes of the screens use it). */
	protected static ToastManager mToastManager;
	protected BaseScreen mBaseScreen;
	protected BaseAttribute mBaseAttribute;
	/** The title bar and its text view (null without a title). */
	protected android.widget.RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected TextView mTextViewSubTitle;

	/** A launch of the login screen finishes this activity. */
	protected boolean mDestroyWhenLoginActivityLaunch = true;
	/** A touch outside a registered edit text only hides the input method and goes no further. */
	protected boolean mIsEditTextClickOutSideSwallowTouch = true;
	/** Whether the IM chat room bar shows in this activity (set before super.onCreate). */
	protected boolean mIsShowChatRoomBar = true;
	/** The input method hides when a touch outside ends (a click) rather than when it starts. */
	protected boolean mIsEditTextClickOutSideHideWhenClick;

	protected boolean mIsChoosePhotoCrop;
	protected boolean mIsCropPhotoSquare;
	protected boolean mIsCompressPhoto = true;

	private final PluginHelper<ActivityBasePlugin> mPluginHelper = new PluginHelper<ActivityBasePlugin>();
	private final HashMap<String, Object> mIdTags = new HashMap<String, Object>();
	private final HashMap<String, Object> mTags = new HashMap<String, Object>();
	private final HashMap<String, List<ActivityEventHandler>> mMapCodeToHandlers = new HashMap<String, List<ActivityEventHandler>>();
	private final HashMap<String, List<ActivityEventHandler>> mMapCodeToHandlersEx = new HashMap<String, List<ActivityEventHandler>>();
	private final List<String> mManagedCodes = new ArrayList<String>();
	private final HashMap<Event, List<EventManager.OnEventListener>> mManagedEventListeners = new HashMap<Event, List<EventManager.OnEventListener>>();
	private final List<Event> mProgressEvents = new ArrayList<Event>();
	private final List<View> mEditTextsHideIMM = new ArrayList<View>();

	private boolean mIsResume;
	private boolean mIsForbidPushEvent;
	private Object mTag;
	private boolean mUseDefaultAnimation = true;
	private boolean mIsDestroyed;
	// above the codes subclasses count from themselves (FillActivity's items from 10000, FilterItem 11000, 20000)
	private int mRequestCodeInc = 30000;
	private String mCameraSaveFilePath;
	private String mCropOutputPath;

	private final EventManager.OnEventListener mLoginLaunchedListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			if (mDestroyWhenLoginActivityLaunch && !isFinishing()) {
				finish();
			}
		}
	};

	// ---- attributes

	/**
	 * What the activity shows: its layout, whether it has a title bar, the title and a back button.
	 */
	public static class BaseAttribute {
		public int mActivityLayoutId;
		public boolean mHasTitle = true;
		public boolean mAddBackButton;
		public String mTitleText;
		public int mTitleTextStringId;
		public boolean mSetContentView = true;
	}

	protected void onInitAttribute(BaseAttribute ba) {
		for (InitAttributePlugin p : getPlugins(InitAttributePlugin.class)) {
			p.onInitAttribute(ba);
		}
	}

	public BaseAttribute getBaseAttribute() {
		return mBaseAttribute;
	}

	// ---- lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerInputPlugins();
		mToastManager = ToastManager.getInstance(this);
		mBaseAttribute = new BaseAttribute();
		mBaseAttribute.mHasTitle = getIntent().getBooleanExtra("hastitle", true); // a page in another screen's tabs is started without its own title
		onInitAttribute(mBaseAttribute);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraSaveFilePath = savedInstanceState.getString("camera_save_file_path");
			mCropOutputPath = savedInstanceState.getString("crop_output_path");
			mIsChoosePhotoCrop = savedInstanceState.getBoolean("choose_photo_crop", mIsChoosePhotoCrop);
		}
		mBaseScreen = onCreateBaseScreen();
		for (BaseScreenPreCreatePlugin p : getPlugins(BaseScreenPreCreatePlugin.class)) {
			p.onBaseScreenPreCreate(mBaseScreen);
		}
		mBaseScreen.onCreate();
		mRelativeLayoutTitle = mBaseScreen.getViewTitle();
		mTextViewTitle = mBaseScreen.getTextViewTitle();
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onCreate(savedInstanceState);
		}
		mEventManager.addEventListener(EventCode.LoginActivityLaunched, mLoginLaunchedListener);
		if (!mUseDefaultAnimation) {
			overridePendingTransition(0, 0);
		}
		ActivityLaunchManager.getInstance().onActivityCreate(this);
		for (ActivityCreateListener l : XApplication.getManagers(ActivityCreateListener.class)) {
			l.onActivityCreate(this);
		}
	}

	/**
	 * Registers the plugins that the launch named (SystemUtils.addPluginClassName).
	 */
	private void registerInputPlugins() {
		for (String name : SystemUtils.getInputPluginClassNames(this)) {
			try {
				Class<?> c = Class.forName(name);
				if (ActivityBasePlugin.class.isAssignableFrom(c)) {
					java.lang.reflect.Constructor<?> ct = c.getDeclaredConstructor();
					ct.setAccessible(true);
					registerPlugin((ActivityBasePlugin) ct.newInstance());
				}
			} catch (Exception e) {
				FileLogger.getInstance("error").log(new FileLogger.Record(e));
			}
		}
	}

	/**
	 * The screen class named by the library string "screen", else {@link ActivityScreen}.
	 */
	protected BaseScreen onCreateBaseScreen() {
		return XUIProvider.getInstance().createBaseScreen(this, mBaseAttribute);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mBaseScreen.onPostCreate();
		// a plugin registered by another one's onPostCreate gets it too
		Set<ActivityPlugin<?>> done = Collections.newSetFromMap(new IdentityHashMap<ActivityPlugin<?>, Boolean>());
		for (boolean more = true; more; ) {
			more = false;
			for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
				if (done.add(p)) {
					p.onPostCreate(savedInstanceState);
					more = true;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
		ActivityLaunchManager.getInstance().onActivityResume(this);
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onResume();
		}
		for (ActivityResumeListener l : XApplication.getManagers(ActivityResumeListener.class)) {
			l.onActivityResume(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_save_file_path", mCameraSaveFilePath);
		outState.putString("crop_output_path", mCropOutputPath);
		outState.putBoolean("choose_photo_crop", mIsChoosePhotoCrop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onPause();
		}
		for (ActivityPauseListener l : XApplication.getManagers(ActivityPauseListener.class)) {
			l.onActivityPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
		mEventManager.removeEventListener(EventCode.LoginActivityLaunched, mLoginLaunchedListener);
		synchronized (mManagedCodes) {
			for (String code : mManagedCodes) {
				mEventManager.removeEventListener(code, this);
			}
			mManagedCodes.clear();
		}
		for (Map.Entry<Event, List<EventManager.OnEventListener>> e : mManagedEventListeners.entrySet()) {
			for (EventManager.OnEventListener l : e.getValue()) {
				e.getKey().removeEventListener(l);
			}
		}
		mManagedEventListeners.clear();
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onDestroy();
		}
		if (mBaseScreen != null) {
			mBaseScreen.onDestroy();
		}
		ActivityLaunchManager.getInstance().onActivityDestroy(this);
		for (ActivityDestoryListener l : XApplication.getManagers(ActivityDestoryListener.class)) {
			l.onActivityDestory(this);
		}
		mPluginHelper.clear();
	}

	/**
	 * Without the default animation the activity opens and closes without a transition (set before
	 * super.onCreate).
	 */
	public void setUseDefaultAnimation(boolean use) {
		mUseDefaultAnimation = use;
	}

	@Override
	public void finish() {
		super.finish();
		if (!mUseDefaultAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	public boolean isResume() {
		return mIsResume;
	}

	// ---- plugins and tags

	public void registerPlugin(ActivityBasePlugin plugin) {
		if (mPluginHelper.addManager(plugin) && plugin instanceof ActivityPlugin) {
			((ActivityPlugin<?>) plugin).attachActivity(this);
		}
	}

	/**
	 * Registers the plugin before all others, so it is asked first.
	 */
	public void registerPluginAtHead(ActivityBasePlugin plugin) {
		mPluginHelper.addManagerAtHead(plugin);
		if (plugin instanceof ActivityPlugin) {
			((ActivityPlugin<?>) plugin).attachActivity(this);
		}
	}

	public void unregisterPlugin(ActivityBasePlugin plugin) {
		mPluginHelper.removeManager(plugin);
	}

	public <T> List<T> getPlugins(Class<T> c) {
		return mPluginHelper.getManagers(c);
	}

	/**
	 * The registered plugin of the interface, else one that XUIProvider's interface creator
	 * makes for it (registered then).
	 */
	public <T> T getInterface(Class<T> c) {
		for (T t : getPlugins(c)) {
			return t;
		}
		Creator<ActivityBasePlugin, Class<?>> creator = XUIProvider.getInstance().getActivityInterfaceCreator();
		if (creator != null) {
			ActivityBasePlugin plugin = creator.createObject(c);
			if (plugin != null) {
				registerPlugin(plugin);
				return c.cast(plugin);
			}
		}
		return null;
	}

	/**
	 * Returns the tag the id held before (null the first time).
	 */
	public Object setIdTag(String id, Object tag) {
		return mIdTags.put(id, tag);
	}

	public Object getIdTag(String id) {
		return mIdTags.get(id);
	}

	/** The activity's own tag (see also the keyed tags). */
	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(String key, Object tag) {
		mTags.put(key, tag);
	}

	public Object getTag(String key) {
		return mTags.get(key);
	}

	public int generateRequestCode() {
		return ++mRequestCodeInc;
	}

	// ---- screen

	public BaseScreen getBaseScreen() {
		return mBaseScreen;
	}

	public Context getDialogContext() {
		Activity a = this;
		while (a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mBaseScreen != null) {
			mBaseScreen.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public TextView getTextViewTitle() {
		return mBaseScreen.getTextViewTitle();
	}

	/**
	 * A frame laid over the whole content, for views shown above it.
	 */
	public android.widget.FrameLayout addCoverView() {
		android.widget.FrameLayout fl = new android.widget.FrameLayout(this);
		addContentView(fl, new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		return fl;
	}

	public View getButtonBack() {
		return mBaseScreen.getButtonBack();
	}

	public void showFailView() {
		mBaseScreen.showFailView();
	}

	public void hideFailView() {
		mBaseScreen.hideFailView();
	}

	public void showNoResultView() {
		mBaseScreen.showNoResultView();
	}

	public void hideNoResultView() {
		mBaseScreen.hideNoResultView();
	}

	public TextView addSubTitle() {
		mTextViewSubTitle = mBaseScreen.addSubTitle();
		return mTextViewSubTitle;
	}

	public android.widget.RelativeLayout getViewTitle() {
		return mBaseScreen.getViewTitle();
	}

	public View addTextButtonInTitleRight(int textId) {
		View v = mBaseScreen.addTextButtonInTitleRight(textId);
		v.setOnClickListener(mTitleRightClickListener);
		return v;
	}

	public View addImageButtonInTitleRight(int resId) {
		View v = mBaseScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(mTitleRightClickListener);
		return v;
	}

	private final View.OnClickListener mTitleRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onTitleRightButtonClicked(v);
		}
	};

	protected void onTitleRightButtonClicked(View v) {
		for (TitleRightButtonClickActivityPlugin p : getPlugins(TitleRightButtonClickActivityPlugin.class)) {
			p.onHandleTitleRightButtonClick(v);
		}
	}

	@Override
	public void onBackPressed() {
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			if (p.onBackPressed()) {
				return;
			}
		}
		onXBackPressed();
	}

	/**
	 * What back does; by default it leaves the activity.
	 */
	public void onXBackPressed() {
		super.onBackPressed();
	}

	public void post(Runnable r) {
		XApplication.mainHandler().post(r);
	}

	public void removeCallbacks(Runnable r) {
		XApplication.mainHandler().removeCallbacks(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		XApplication.mainHandler().postDelayed(r, delayMillis);
	}

	// ---- progress dialog

	public void showXProgressDialog() {
		mBaseScreen.showXProgressDialog(null);
	}

	public void showXProgressDialog(String text) {
		mBaseScreen.showXProgressDialog(text);
	}

	public void setXProgressText(String text) {
		mBaseScreen.setXProgressText(text);
	}

	public void dismissXProgressDialog() {
		if (mBaseScreen != null) {
			mBaseScreen.dismissXProgressDialog();
		}
	}

	public boolean isXProgressDialogShowing() {
		return mBaseScreen != null && mBaseScreen.isXProgressDialogShowing();
	}

	public void setIsXProgressFocusable(boolean focusable) {
		mBaseScreen.setIsXProgressFocusable(focusable);
	}

	// ---- dialogs

	public Dialog showYesNoDialog(int msgId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(com.garbenor.library.R.string.yes, com.garbenor.library.R.string.no, msgId, listener);
	}

	public Dialog showYesNoDialog(String msg, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(com.garbenor.library.R.string.yes, com.garbenor.library.R.string.no, msg, listener);
	}

	public Dialog showYesNoDialog(int yesId, int noId, int msgId, DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(yesId, noId, msgId, listener);
	}

	public Dialog showYesNoDialog(int yesId, int noId, String msg, DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(yesId, noId, msg, listener);
	}

	public Dialog showYesNoDialog(int yesId, int noId, int msgId, int titleId, DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(yesId, noId, msgId, titleId, listener);
	}

	public Dialog showYesNoDialog(String yes, String no, String msg, int iconId, String title,
			DialogInterface.OnClickListener listener) {
		return mBaseScreen.showYesNoDialog(yes, no, msg, iconId, title, listener);
	}

	// ---- events

	/**
	 * Pushes with the progress dialog showing until the event ends; this activity hears the end.
	 */
	public Event pushEvent(int code, Object... params) {
		return pushEvent(String.valueOf(code), params);
	}

	/**
	 * A forbidden activity pushes no more events (its push calls return null).
	 */
	public void setIsForbidPushEvent(boolean forbid) {
		mIsForbidPushEvent = forbid;
	}

	public Event pushEvent(String code, Object... params) {
		if (mIsForbidPushEvent) {
			return null;
		}
		Event e = new Event(code, params);
		e.addEventListener(this);
		boolean first;
		synchronized (mProgressEvents) {
			first = mProgressEvents.isEmpty();
			mProgressEvents.add(e);
		}
		// one show for the running pushed events: onEventRunEnd dismisses once, when the last ends
		if (first) {
			showXProgressDialog();
		}
		mEventManager.pushEvent(e);
		return e;
	}

	public Event pushEventNoProgress(int code, Object... params) {
		return pushEventNoProgress(String.valueOf(code), params);
	}

	public Event pushEventNoProgress(String code, Object... params) {
		if (mIsForbidPushEvent) {
			return null;
		}
		return mEventManager.pushEventEx(code, this, params);
	}

	/**
	 * Pushes with the progress dialog; its end goes to {@link #onSuccessFinishEventEnd(Event)}.
	 */
	public Event pushEventSuccessFinish(int code, int successTextId, Object... params) {
		return pushEventSuccessFinish(String.valueOf(code), successTextId, params);
	}

	public Event pushEventSuccessFinish(String code, final int successTextId, Object... params) {
		Event e = pushEvent(code, params);
		if (e == null) {
			return null;
		}
		mSuccessFinishTextIds.put(e, successTextId);
		e.addEventListener(new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if (!mIsDestroyed) {
					onSuccessFinishEventEnd(event);
				}
				mSuccessFinishTextIds.remove(event);
			}
		});
		return e;
	}

	private final HashMap<Event, Integer> mSuccessFinishTextIds = new HashMap<Event, Integer>();

	/**
	 * A pushEventSuccessFinish event has ended: on success its text shows and the activity
	 * finishes (a subclass sets the result it wants first).
	 */
	protected void onSuccessFinishEventEnd(Event event) {
		if (event.isSuccess()) {
			Integer textId = mSuccessFinishTextIds.get(event);
			if (textId != null && textId != 0) {
				mToastManager.show(textId);
			}
			finish();
		}
	}

	/**
	 * This activity hears every end of the code until it is destroyed.
	 */
	public void addAndManageEventListener(int code) {
		addAndManageEventListener(String.valueOf(code));
	}

	public void addAndManageEventListener(String code) {
		addAndManageEventListener(code, false);
	}

	/**
	 * With once the activity hears only the next end of the code.
	 */
	public void addAndManageEventListener(String code, boolean once) {
		synchronized (mManagedCodes) {
			if (!mManagedCodes.contains(code)) {
				mManagedCodes.add(code);
			}
		}
		if (once) {
			mEventManager.addEventListenerOnce(code, this);
		} else {
			mEventManager.addEventListener(code, this);
		}
	}

	/**
	 * Takes the listener off the event when this activity is destroyed.
	 */
	public void manageEventListener(Event event, EventManager.OnEventListener listener) {
		if (event == null) {
			return;
		}
		List<EventManager.OnEventListener> ls = mManagedEventListeners.get(event);
		if (ls == null) {
			ls = new ArrayList<EventManager.OnEventListener>();
			mManagedEventListeners.put(event, ls);
		}
		ls.add(listener);
	}

	/**
	 * The handler hears the code's events that this activity pushes.
	 */
	public void registerActivityEventHandler(int code, ActivityEventHandler handler) {
		registerActivityEventHandler(String.valueOf(code), handler);
	}

	public void registerActivityEventHandler(String code, ActivityEventHandler handler) {
		addHandler(mMapCodeToHandlers, code, handler);
	}

	/**
	 * The handler hears every end of the code, whoever pushed it, while this activity lives.
	 */
	public void registerActivityEventHandlerEx(int code, ActivityEventHandler handler) {
		registerActivityEventHandlerEx(String.valueOf(code), handler);
	}

	public void registerActivityEventHandlerEx(String code, ActivityEventHandler handler) {
		addHandler(mMapCodeToHandlersEx, code, handler);
		addAndManageEventListener(code);
	}

	public void unregisterActivityEventHandler(int code, ActivityEventHandler handler) {
		unregisterActivityEventHandler(String.valueOf(code), handler);
	}

	public void unregisterActivityEventHandler(String code, ActivityEventHandler handler) {
		List<ActivityEventHandler> hs = mMapCodeToHandlers.get(code);
		if (hs != null) {
			hs.remove(handler);
		}
		hs = mMapCodeToHandlersEx.get(code);
		if (hs != null) {
			hs.remove(handler);
		}
	}

	private static void addHandler(HashMap<String, List<ActivityEventHandler>> map, String code, ActivityEventHandler handler) {
		List<ActivityEventHandler> hs = map.get(code);
		if (hs == null) {
			hs = new ArrayList<ActivityEventHandler>();
			map.put(code, hs);
		}
		if (!hs.contains(handler)) {
			hs.add(handler);
		}
	}

	/**
	 * An event this activity pushed or listens to has ended: the progress dialog goes when no
	 * pushed event runs any more, then the handlers, the plugins and the exception hooks.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		boolean dismiss = false;
		synchronized (mProgressEvents) {
			if (mProgressEvents.remove(event) && mProgressEvents.isEmpty()) {
				dismiss = true;
			}
		}
		if (dismiss) {
			dismissXProgressDialog();
		}
		if (mIsDestroyed) {
			return;
		}
		String code = event.getStringCode();
		List<ActivityEventHandler> hs = new ArrayList<ActivityEventHandler>();
		boolean handledByPush = event.getEventListeners().contains(this);
		if (mMapCodeToHandlers.get(code) != null) {
			hs.addAll(mMapCodeToHandlers.get(code));
		}
		if (mMapCodeToHandlersEx.get(code) != null) {
			hs.addAll(mMapCodeToHandlersEx.get(code));
		}
		for (ActivityEventHandler h : hs) {
			h.onHandleEventEnd(event, this);
		}
		for (OnActivityEventEndPlugin p : getPlugins(OnActivityEventEndPlugin.class)) {
			p.onActivityEventEnd(event);
		}
		if (!event.isSuccess() && handledByPush) {
			Exception e = event.getFailException();
			boolean handled = false;
			if (e instanceof XException) {
				for (OnHandleXExceptionPlugin p : getPlugins(OnHandleXExceptionPlugin.class)) {
					if (p.onHandleXException(event, (XException) e)) {
						handled = true;
						break;
					}
				}
			}
			if (!handled) {
				if (e instanceof XHttpException) {
					onHandleXHttpException(event, (XHttpException) e);
				} else if (e instanceof XException) {
					mToastManager.show(e.getMessage());
				} else if (e != null) {
					onHandleEventException(event, e);
				}
			}
		}
	}

	/**
	 * A server error: its message is shown.
	 */
	protected void onHandleXHttpException(Event event, XHttpException e) {
		if (!TextUtils.isEmpty(e.getMessage())) {
			mToastManager.show(e.getMessage());
		}
	}

	protected void onHandleEventException(Event event, Exception e) {
		if (!SystemUtils.isNetworkAvailable(this)) {
			mBaseScreen.showNetworkErrorTip();
		}
	}

	// ---- date and time pickers

	public void showDatePicker() {
		showDatePicker(0, 0, 0);
	}

	/**
	 * Picks a day between minTime and maxTime (0: no bound); the choice goes to onDateChooseResult.
	 */
	public void showDatePicker(long millis, long maxTime, long minTime) {
		new DatePickerDialogLauncher().setTime(millis).setMaxTime(maxTime).setMinTime(minTime)
				.setOnDateChooseListener(new DatePickerDialogLauncher.OnDateChooseListener() {
					@Override
					public void onDateChoosed(java.util.Calendar c) {
						onDateChooseResult(c);
					}
				}).onLaunch(this);
	}

	protected void onDateChooseResult(java.util.Calendar c) {
	}

	/**
	 * Picks a time of day; the choice goes to onTimeChooseResult.
	 */
	public TimePickerDialog showTimePicker(int hour, int minute, boolean is24HourView) {
		TimePickerDialog dialog = new TimePickerDialog(getDialogContext(), 0, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				onTimeChooseResult(hourOfDay, minuteOfHour);
			}
		}, hour, minute, is24HourView);
		dialog.show();
		return dialog;
	}

	protected void onTimeChooseResult(int hour, int minute) {
	}

	// ---- input method

	/**
	 * A touch outside every registered edit text hides the input method.
	 */
	public void registerEditTextForClickOutSideHideIMM(View et) {
		if (!mEditTextsHideIMM.contains(et)) {
			mEditTextsHideIMM.add(et);
		}
	}

	/** The focus is a registered view or lies inside one (a registered row or list). */
	private boolean isInEditTextsHideIMM(View focus) {
		for (Object v = focus; v instanceof View; v = ((View) v).getParent()) {
			if (mEditTextsHideIMM.contains(v)) {
				return true;
			}
		}
		return false;
	}

	public void setIsEditTextClickOutSideSwallowTouch(boolean swallow) {
		mIsEditTextClickOutSideSwallowTouch = swallow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			if (p.dispatchTouchEvent(ev)) {
				return true;
			}
		}
		int action = mIsEditTextClickOutSideHideWhenClick ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN;
		if (ev.getAction() == action && !mEditTextsHideIMM.isEmpty()) {
			View focus = getCurrentFocus();
			if (focus instanceof EditText && isInEditTextsHideIMM(focus)) {
				boolean inside = false;
				int[] loc = new int[2];
				for (View et : mEditTextsHideIMM) {
					et.getLocationOnScreen(loc);
					if (ev.getRawX() >= loc[0] && ev.getRawX() <= loc[0] + et.getWidth()
							&& ev.getRawY() >= loc[1] && ev.getRawY() <= loc[1] + et.getHeight()) {
						inside = true;
						break;
					}
				}
				if (!inside) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0)
							&& mIsEditTextClickOutSideSwallowTouch) {
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// ---- results and permissions

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityPlugin<?> p : getPlugins(ActivityPlugin.class)) {
			p.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == RequestCode_Camera) {
			for (CameraResultIntercepter i : getPlugins(CameraResultIntercepter.class)) {
				if (i.onInterceptCameraResult(requestCode, resultCode, data)) {
					return;
				}
			}
			if (resultCode == RESULT_OK) {
				handleCameraPhotoResult(mIsChoosePhotoCrop);
			}
		} else if (requestCode == RequestCode_Album) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				String path = copyToCameraFile(data.getData());
				if (path != null) {
					if (mIsChoosePhotoCrop) {
						launchCrop(path);
					} else {
						onPictureChoosed(path, path);
					}
				}
			}
		} else if (requestCode == RequestCode_Crop) {
			if (resultCode == RESULT_OK && mCropOutputPath != null) {
				onPictureChoosed(mCropOutputPath, mCameraSaveFilePath);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (RequestPermissionsListener l : getPlugins(RequestPermissionsListener.class)) {
			l.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (ActivityLaunchManager.getInstance().onStartActivity(intent, this, requestCode)) {
			return;
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	// ---- pictures

	public boolean isChoosePhotoCrop() {
		return mIsChoosePhotoCrop;
	}

	public void setCompressPhoto(boolean compress) {
		mIsCompressPhoto = compress;
	}

	public String getCameraSaveFilePath() {
		if (mCameraSaveFilePath == null) {
			File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = getFilesDir();
			}
			mCameraSaveFilePath = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		}
		return mCameraSaveFilePath;
	}

	public void choosePhoto() {
		choosePhoto(false, null);
	}

	/**
	 * Asks for the camera or the album, then takes the picture (into path; null: a new file).
	 */
	public void choosePhoto(final boolean isCrop, final String path) {
		CharSequence[] items = { getString(com.garbenor.library.R.string.photograph),
				getString(com.garbenor.library.R.string.choose_from_albums) };
		new android.app.AlertDialog.Builder(getDialogContext()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					launchCameraPhoto(isCrop, path);
				} else {
					launchPictureChoose(isCrop);
					mCameraSaveFilePath = path;
				}
			}
		}).show();
	}

	/**
	 * Takes a picture with the camera app into {@link #getCameraSaveFilePath()}.
	 */
	public void launchCameraPhoto(boolean crop) {
		launchCameraPhoto(crop, null);
	}

	private void launchCameraPhoto(boolean crop, String path) {
		mIsChoosePhotoCrop = crop;
		mCameraSaveFilePath = path;
		mIsCompressPhoto = true;
		try {
			XUIProvider.getInstance().launchCameraPhoto(this, getCameraSaveFilePath(), RequestCode_Camera);
		} catch (Exception e) {
			mToastManager.show(com.garbenor.library.R.string.toast_no_camera);
		}
	}

	/**
	 * Picks a picture from the album.
	 */
	public void launchPictureChoose(boolean crop) {
		mIsChoosePhotoCrop = crop;
		mCameraSaveFilePath = null;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, RequestCode_Album);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera picture is in place: crop it, or compress it and hand it on.
	 */
	public void handleCameraPhotoResult(boolean crop) {
		String path = getCameraSaveFilePath();
		if (!new File(path).exists()) {
			mToastManager.show(com.garbenor.library.R.string.toast_camera_photo_error);
			return;
		}
		if (crop) {
			launchCrop(path);
		} else {
			if (mIsCompressPhoto) {
				SystemUtils.compressBitmapFile(path, path, XApplication.getScreenWidth(), XApplication.getScreenWidth());
			}
			onPictureChoosed(path, path);
		}
	}

	private void launchCrop(String path) {
		mCropOutputPath = path + ".crop.jpg";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		if (mIsCropPhotoSquare) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCropOutputPath)));
		onSetCropExtra(intent);
		try {
			startActivityForResult(intent, RequestCode_Crop);
		} catch (Exception e) {
			onPictureChoosed(path, path);
		}
	}

	protected void onSetCropExtra(Intent intent) {
	}

	private String copyToCameraFile(Uri uri) {
		String path = getCameraSaveFilePath();
		try {
			FileHelper.saveStreamToFile(getContentResolver().openInputStream(uri), path);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A picture was taken or chosen; the ChoosePictureEndPlugins hear it.
	 */
	protected void onPictureChoosed(String filePath, String sourcePath) {
		for (ChoosePictureEndPlugin p : getPlugins(ChoosePictureEndPlugin.class)) {
			p.onPictureChoosed(filePath, sourcePath);
		}
	}

	// ---- resources

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		return XUIProvider.getInstance() == null ? res : XUIProvider.getInstance().createResources(res);
	}

	@Override
	public Object getSystemService(String name) {
		Object o = super.getSystemService(name);
		if (LAYOUT_INFLATER_SERVICE.equals(name) && o instanceof LayoutInflater) {
			LayoutInflater inflater = (LayoutInflater) o;
			if (inflater.getFactory() == null) {
				LayoutInflater.Factory f = XUIProvider.getInstance().createLayoutInflateFactory(this);
				if (f != null) {
					inflater.setFactory(f);
				}
			}
		}
		return o;
	}

	// ---- nested types

	public interface ActivityEventHandler {
		public void onHandleEventEnd(Event event, BaseActivity activity);
	}

	public interface RequestPermissionsListener extends ActivityBasePlugin {
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	public interface OnActivityEventEndPlugin extends ActivityBasePlugin {
		public void onActivityEventEnd(Event event);
	}

	/**
	 * True stops the default handling of the exception.
	 */
	public interface OnHandleXExceptionPlugin extends ActivityBasePlugin {
		public boolean onHandleXException(Event event, XException e);
	}

	public interface ChoosePictureEndPlugin extends ActivityBasePlugin {
		public void onPictureChoosed(String filePath, String sourcePath);
	}

	public interface BaseScreenPreCreatePlugin extends ActivityBasePlugin {
		public void onBaseScreenPreCreate(BaseScreen baseScreen);
	}

	public interface TitleRightButtonClickActivityPlugin extends ActivityBasePlugin {
		public void onHandleTitleRightButtonClick(View v);
	}

	public interface InitAttributePlugin extends ActivityBasePlugin {
		public void onInitAttribute(BaseAttribute baseAttribute);
	}

	/**
	 * True takes the camera result over.
	 */
	public interface CameraResultIntercepter extends ActivityBasePlugin {
		public boolean onInterceptCameraResult(int requestCode, int resultCode, Intent data);
	}
}
