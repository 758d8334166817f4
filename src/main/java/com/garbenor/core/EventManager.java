package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runners are registered under a code (an int code or a request path); a pushed event runs its
 * runner on a background thread, a run event runs it on the calling thread. Listeners of the code
 * and the listener given with the push hear the ended event through {@link #deliver(Runnable)}.
 */
public class EventManager {

	public interface OnEventListener {
		public void onEventRunEnd(Event event);
	}

	public interface OnEventRunner {
		public void onEventRun(Event event) throws Exception;
	}

	public interface OnEventProgressListener {
		public void onEventProgress(Event event, int progress);
	}

	private final HashMap<String, OnEventRunner> mMapCodeToRunner = new HashMap<String, OnEventRunner>();
	private final HashMap<String, List<OnEventListener>> mMapCodeToListeners = new HashMap<String, List<OnEventListener>>();
	private final HashSet<OnEventListener> mOnceListeners = new HashSet<OnEventListener>();
	private final List<Event> mRunningEvents = new LinkedList<Event>();
	private final List<OnEventProgressListener> mProgressListeners = new ArrayList<OnEventProgressListener>();

	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new XThreadFactory("EventManager"));

	/**
	 * Hands an end notification to the listeners' thread; the plain manager calls it at once.
	 */
	protected void deliver(Runnable r) {
		r.run();
	}

	protected void postDelayed(Runnable r, long delayMillis) {
		XApplication.mainHandler().postDelayed(r, delayMillis);
	}

	public void registerEventRunner(int code, OnEventRunner runner) {
		registerEventRunner(String.valueOf(code), runner);
	}

	public void registerEventRunner(String code, OnEventRunner runner) {
		synchronized (mMapCodeToRunner) {
			mMapCodeToRunner.put(code, runner);
		}
	}

	public void removeEventRunner(int code, OnEventRunner runner) {
		removeEventRunner(String.valueOf(code), runner);
	}

	public void removeEventRunner(String code, OnEventRunner runner) {
		synchronized (mMapCodeToRunner) {
			if (mMapCodeToRunner.get(code) == runner) {
				mMapCodeToRunner.remove(code);
			}
		}
	}

	public OnEventRunner getEventRunner(String code) {
		synchronized (mMapCodeToRunner) {
			return mMapCodeToRunner.get(code);
		}
	}

	public void addEventListener(int code, OnEventListener listener) {
		addEventListener(String.valueOf(code), listener);
	}

	public void addEventListener(String code, OnEventListener listener) {
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> listeners = mMapCodeToListeners.get(code);
			if (listeners == null) {
				listeners = new ArrayList<OnEventListener>();
				mMapCodeToListeners.put(code, listeners);
			}
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * The listener hears the next end of the code only, then is removed.
	 */
	public void addEventListenerOnce(int code, OnEventListener listener) {
		addEventListenerOnce(String.valueOf(code), listener);
	}

	public void addEventListenerOnce(String code, OnEventListener listener) {
		synchronized (mMapCodeToListeners) {
			mOnceListeners.add(listener);
		}
		addEventListener(code, listener);
	}

	public void removeEventListener(int code, OnEventListener listener) {
		removeEventListener(String.valueOf(code), listener);
	}

	public void removeEventListener(String code, OnEventListener listener) {
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> listeners = mMapCodeToListeners.get(code);
			if (listeners != null) {
				listeners.remove(listener);
				if (listeners.isEmpty()) {
					mMapCodeToListeners.remove(code);
				}
			}
			mOnceListeners.remove(listener);
		}
	}

	public void addEventProgressListener(OnEventProgressListener l) {
		synchronized (mProgressListeners) {
			mProgressListeners.add(l);
		}
	}

	public void removeEventProgressListener(OnEventProgressListener l) {
		synchronized (mProgressListeners) {
			mProgressListeners.remove(l);
		}
	}

	void notifyEventProgress(final Event event) {
		final List<OnEventProgressListener> ls;
		synchronized (mProgressListeners) {
			if (mProgressListeners.isEmpty()) {
				return;
			}
			ls = new ArrayList<OnEventProgressListener>(mProgressListeners);
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				for (OnEventProgressListener l : ls) {
					l.onEventProgress(event, event.getProgress());
				}
			}
		});
	}

	// ---- push: the runner runs on a background thread

	public Event pushEvent(int code, Object... params) {
		return pushEventEx(String.valueOf(code), null, params);
	}

	public Event pushEvent(String code, Object... params) {
		return pushEventEx(code, null, params);
	}

	public void pushEvent(final Event event) {
		doPush(event, null);
	}

	public Event pushEventEx(int code, OnEventListener listener, Object... params) {
		return pushEventEx(String.valueOf(code), listener, params);
	}

	/**
	 * The listener hears only this event's end (besides the code's listeners).
	 */
	public Event pushEventEx(String code, OnEventListener listener, Object... params) {
		Event event = new Event(code, params);
		doPush(event, listener);
		return event;
	}

	public Event pushEventRepeatable(int code, OnEventListener listener, Object... params) {
		return pushEventEx(String.valueOf(code), listener, params);
	}

	public Event pushEventRepeatable(String code, OnEventListener listener, Object... params) {
		return pushEventEx(code, listener, params);
	}

	/**
	 * Pushes only when no event of the same code and params runs; returns the running one then.
	 */
	public Event pushEventCheckRunning(int code, Object... params) {
		return pushEventCheckRunning(String.valueOf(code), params);
	}

	public Event pushEventCheckRunning(String code, Object... params) {
		synchronized (mRunningEvents) {
			Event running = getRuningEvent(code, params);
			if (running != null) {
				return running;
			}
			return pushEvent(code, params);
		}
	}

	public void pushEventDelayed(final int code, long delayMillis, final Object... params) {
		pushEventDelayed(String.valueOf(code), delayMillis, params);
	}

	public void pushEventDelayed(final String code, long delayMillis, final Object... params) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				pushEvent(code, params);
			}
		}, delayMillis);
	}

	private void doPush(final Event event, OnEventListener listener) {
		start(event, listener);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(event);
				end(event);
			}
		});
	}

	// ---- run: the runner runs on the calling thread

	public Event runEvent(int code, Object... params) {
		return runEventEx(String.valueOf(code), null, null, params);
	}

	public Event runEvent(String code, Object... params) {
		return runEventEx(code, null, null, params);
	}

	public Event runEventEx(int code, EventCanceller canceller, EventProgressDelegate progress, Object... params) {
		return runEventEx(String.valueOf(code), canceller, progress, params);
	}

	/**
	 * Runs at once; the canceller (an {@link EventDelegateCanceller} ties the event to an outer
	 * one) and the progress delegate go with the event.
	 */
	public Event runEventEx(String code, EventCanceller canceller, EventProgressDelegate progress, Object... params) {
		Event event = new Event(code, params);
		if (canceller instanceof EventDelegateCanceller) {
			((EventDelegateCanceller) canceller).bind(event);
		} else if (canceller != null) {
			event.setCanceller(canceller);
		}
		event.mProgressDelegate = progress;
		start(event, null);
		execute(event);
		end(event);
		return event;
	}

	/**
	 * Waits for a running event of the same code and params and returns it, else runs one.
	 */
	public Event runEventCheckRunning(String code, EventCanceller canceller, EventProgressDelegate progress, Object... params) {
		Event running = getRuningEvent(code, params);
		if (running != null) {
			synchronized (running) {
				while (isRunning(running)) {
					try {
						running.wait(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			return running;
		}
		return runEventEx(code, canceller, progress, params);
	}

	// ---- state

	public Event getRuningEvent(int code, Object... params) {
		return getRuningEvent(String.valueOf(code), params);
	}

	public Event getRuningEvent(String code, Object... params) {
		synchronized (mRunningEvents) {
			for (Event e : mRunningEvents) {
				if (e.isSame(code, params)) {
					return e;
				}
			}
		}
		return null;
	}

	public boolean isEventRunning(int code, Object... params) {
		return isEventRunning(String.valueOf(code), params);
	}

	/**
	 * With no params, any running event of the code counts.
	 */
	public boolean isEventRunning(String code, Object... params) {
		synchronized (mRunningEvents) {
			for (Event e : mRunningEvents) {
				if (params == null || params.length == 0 ? e.isEventCode(code) : e.isSame(code, params)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRunning(Event event) {
		synchronized (mRunningEvents) {
			return mRunningEvents.contains(event);
		}
	}

	public void cancelEvent(Event event) {
		if (event != null) {
			event.cancel();
		}
	}

	private void start(Event event, OnEventListener listener) {
		event.mEventManager = this;
		synchronized (mRunningEvents) {
			mRunningEvents.add(event);
		}
		if (listener != null) {
			event.addEventListener(listener);
		}
	}

	private void execute(Event event) {
		OnEventRunner runner = getEventRunner(event.getStringCode());
		if (runner != null) {
			try {
				runner.onEventRun(event);
			} catch (Exception e) {
				e.printStackTrace();
				event.setSuccess(false);
				event.setFailException(e);
			}
		}
	}

	private void end(final Event event) {
		synchronized (mRunningEvents) {
			mRunningEvents.remove(event);
		}
		synchronized (event) {
			event.notifyAll();
		}
		final List<OnEventListener> listeners = new ArrayList<OnEventListener>();
		final HashSet<OnEventListener> onceListeners = new HashSet<OnEventListener>();
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> ls = mMapCodeToListeners.get(event.getStringCode());
			if (ls != null) {
				listeners.addAll(ls);
			}
			for (OnEventListener l : listeners) {
				if (mOnceListeners.contains(l)) {
					onceListeners.add(l);
				}
			}
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				List<OnEventListener> own = event.getEventListeners();
				for (OnEventListener l : own) {
					l.onEventRunEnd(event);
				}
				for (OnEventListener l : listeners) {
					if (own.contains(l)) {
						continue;
					}
					boolean once;
					synchronized (mMapCodeToListeners) {
						once = mOnceListeners.contains(l);
						if (once) {
							removeEventListener(event.getStringCode(), l);
						}
					}
					if (!once && onceListeners.contains(l)) {
						continue;
					}
					l.onEventRunEnd(event);
				}
			}
		});
	}

	protected Collection<Event> getRunningEvents() {
		synchronized (mRunningEvents) {
			return new ArrayList<Event>(mRunningEvents);
		}
	}
}
