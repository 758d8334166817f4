package com.garbenor.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One run of the runner registered under a code: the params going in, the return params coming
 * out, success, failure exception, progress and cancel.
 */
public class Event {

	final String mEventCode;
	final Object[] mParams;

	private boolean mIsSuccess;
	private Exception mFailException;
	private List<Object> mReturnParams;
	private HashMap<String, Object> mMapReturnParams;
	private HashMap<String, Object> mTags;
	private volatile int mProgress;
	private volatile boolean mIsCancel;
	private EventCanceller mCanceller;
	EventProgressDelegate mProgressDelegate;
	EventManager mEventManager;
	private final List<EventManager.OnEventListener> mListeners = new ArrayList<EventManager.OnEventListener>();

	public Event(String eventCode, Object[] params) {
		mEventCode = eventCode;
		mParams = params == null ? new Object[0] : params;
	}

	public Event(int eventCode, Object[] params) {
		this(String.valueOf(eventCode), params);
	}

	/**
	 * The code as int; a code that is a request path gives 0.
	 */
	public int getEventCode() {
		try {
			return Integer.parseInt(mEventCode);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getStringCode() {
		return mEventCode;
	}

	public boolean isEventCode(int code) {
		return mEventCode.equals(String.valueOf(code));
	}

	public boolean isEventCode(String code) {
		return mEventCode.equals(code);
	}

	public Object[] getParams() {
		return mParams;
	}

	@SuppressWarnings("unchecked")
	public <T> T getParamAtIndex(int index) {
		if (index >= 0 && index < mParams.length) {
			return (T) mParams[index];
		}
		return null;
	}

	/**
	 * The first param that is an instance of the class, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findParam(Class<T> c) {
		for (Object o : mParams) {
			if (c.isInstance(o)) {
				return (T) o;
			}
		}
		return null;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public void setSuccess(boolean success) {
		mIsSuccess = success;
	}

	public Exception getFailException() {
		return mFailException;
	}

	public void setFailException(Exception e) {
		mFailException = e;
	}

	public synchronized void addReturnParam(Object o) {
		if (mReturnParams == null) {
			mReturnParams = new ArrayList<Object>();
		}
		mReturnParams.add(o);
	}

	public synchronized Object[] getReturnParams() {
		return mReturnParams == null ? new Object[0] : mReturnParams.toArray();
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getReturnParamAtIndex(int index) {
		if (mReturnParams != null && index >= 0 && index < mReturnParams.size()) {
			return (T) mReturnParams.get(index);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findReturnParam(Class<T> c) {
		if (mReturnParams != null) {
			for (Object o : mReturnParams) {
				if (c.isInstance(o)) {
					return (T) o;
				}
			}
		}
		return null;
	}

	public synchronized void addMapReturnParam(String key, Object value) {
		if (mMapReturnParams == null) {
			mMapReturnParams = new HashMap<String, Object>();
		}
		mMapReturnParams.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getMapReturnParam(String key) {
		return mMapReturnParams == null ? null : (T) mMapReturnParams.get(key);
	}

	public synchronized void addTag(String key, Object value) {
		if (mTags == null) {
			mTags = new HashMap<String, Object>();
		}
		mTags.put(key, value);
	}

	public synchronized Object getTag(String key) {
		return mTags == null ? null : mTags.get(key);
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Stores the progress (0-100) and tells the delegate and the manager's progress listeners.
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		if (mProgressDelegate != null) {
			mProgressDelegate.onProgress(this, progress);
		}
		if (mEventManager != null) {
			mEventManager.notifyEventProgress(this);
		}
	}

	public void setCanceller(EventCanceller canceller) {
		mCanceller = canceller;
	}

	public EventCanceller getCanceller() {
		return mCanceller;
	}

	public boolean isCancel() {
		return mIsCancel;
	}

	public void cancel() {
		mIsCancel = true;
		EventCanceller canceller = mCanceller;
		if (canceller != null) {
			canceller.cancelEvent(this);
		}
	}

	/**
	 * The listener hears this event's end only.
	 */
	public void addEventListener(EventManager.OnEventListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	/**
	 * The listener at the given place among this event's listeners (0: heard first).
	 */
	public void addEventListener(int index, EventManager.OnEventListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
			mListeners.add(Math.max(0, Math.min(index, mListeners.size())), listener);
		}
	}

	public void removeEventListener(EventManager.OnEventListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * A copy of the listeners that hear this event's end.
	 */
	public List<EventManager.OnEventListener> getListeners() {
		return getEventListeners();
	}

	List<EventManager.OnEventListener> getEventListeners() {
		synchronized (mListeners) {
			return new ArrayList<EventManager.OnEventListener>(mListeners);
		}
	}

	/**
	 * Same code and equal params.
	 */
	public boolean isSame(String code, Object[] params) {
		return mEventCode.equals(code)
				&& Arrays.equals(mParams, params == null ? new Object[0] : params);
	}

	@Override
	public String toString() {
		return "Event[" + mEventCode + "," + Arrays.toString(mParams) + "]";
	}
}
