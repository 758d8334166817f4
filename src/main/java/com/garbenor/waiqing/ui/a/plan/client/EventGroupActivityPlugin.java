/*
 * Runs an ordered chain of events one after another, moving to the next one each time an event
 * ends successfully. Events added through addEvent keep their insertion order in a LinkedHashMap
 * and are looked up by position through mCurrentEventIndex. When refresh is disabled, refresh
 * pushes each event through the activity and onActivityEventEnd drives the next step. Otherwise
 * the plugin wraps the pull-down listener, pushes each event through the pull-to-refresh plugin,
 * and hands off to the wrapped listener after the last event. Once-events are dropped after they
 * succeed, and per-code listeners receive each successful result.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import android.os.Bundle;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.OnActivityEventEndPlugin;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EventGroupActivityPlugin extends ActivityPlugin<PullToRefreshActivity> 
	implements PullDownToRefreshPlugin,PullToRefreshListener,OnEventListener,OnActivityEventEndPlugin{
	
	LinkedHashMap<String,Creator<?,BaseActivity>> mEventCodesAndValues;
	ArrayList<String> mEventOnce;
	
	/**
	 * Creator that holds a fixed value: a HashMap is turned into request values by
	 * WUtils.buildHttpValuesByPlugin with the activity at creation time, and any other value is
	 * returned as is.
	 */
	public static class SimpleHttpValuesCreator implements Creator<Object, BaseActivity>{

		public SimpleHttpValuesCreator(Object value) {
			super();
			this.value = value;
		}
		
		public SimpleHttpValuesCreator(HashMap<String, String> values) {
			super();
			this.value = values;
		}

		Object value;
		
		@Override
		public Object createObject(BaseActivity me) {
			if(value instanceof HashMap){
				return WUtils.buildHttpValuesByPlugin(me, (HashMap<String, String>)value);
			}else{
				return value;
			}
			
		}
		
	}

	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Starts the chain after creation, but refresh does nothing unless refresh is disabled.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered listeners are dropped on destroy so that no later event reaches them.
		if(mMapCodeToListener != null){
			mMapCodeToListener.clear();
		}
	}
	
	private HashMap<String, OnEventListener> mMapCodeToListener;
	
	public void addEventListener(String event,OnEventListener l){
		if(mMapCodeToListener == null){
			mMapCodeToListener = new HashMap<String, OnEventListener>();
		}
		mMapCodeToListener.put(event, l);
	}
	
	public void removeEventListener(String event){
		mMapCodeToListener.remove(event);
	}
	
	int mCurrentEventIndex;
	PullToRefreshListener mWrapListener;

	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,PullToRefreshListener l) {
		// Wraps only when events exist, and keeps the original listener so it can run after the
		// last event.
		if(mEventCodesAndValues!=null && mCurrentEventIndex>=0){
			mWrapListener = l;
			return this;
		}
		return l;
	}
	
	public void refresh(){
		if(mActivity.isRefreshDisabled()){
			// The index is post-incremented, so the first call fetches position 0 and leaves the
			// index at 1. Past the end, getEventCode returns null, which resets the index and
			// closes the dialog.
			String event = getEventCode(mCurrentEventIndex++);
			if(event != null){
				mActivity.showXProgressDialog();
				mActivity.pushEventNoProgress(event,mEventCodesAndValues.get(event).createObject(mActivity));
			}else{
				mCurrentEventIndex = 0;//reset
				mActivity.dismissXProgressDialog();
			}
		}
	}
	
	public EventGroupActivityPlugin addEvent(String eventCode,Object eventValue){
		return addEvent(eventCode, new SimpleHttpValuesCreator(eventValue));
	}
	
	public EventGroupActivityPlugin addEvent(String eventCode,Creator<?,BaseActivity> creator){
		if(mEventCodesAndValues == null){
			mEventCodesAndValues = new LinkedHashMap<String, Creator<?,BaseActivity>>();
		}
		// Putting a code that already exists replaces its creator but keeps its original position
		// in the order.
		mEventCodesAndValues.put(eventCode, creator);
		return this;
	}
	
	public EventGroupActivityPlugin addEventOnce(String eventCode,Creator<?,BaseActivity> creator){
		if(mEventOnce == null){
			mEventOnce = new ArrayList<String>();
		}
		mEventOnce.add(eventCode);
		return addEvent(eventCode, creator);
	}
	
	public void removeEvent(String eventCode){
		mEventCodesAndValues.remove(eventCode);
		if(mEventOnce != null && mEventOnce.contains(eventCode)){
			mEventOnce.remove(eventCode);
		}
	}
	
	public boolean isOnceEvent(String event){
		if(mEventOnce != null){
			return mEventOnce.contains(event);
		}
		return false;
	}
	
	/**
	 * Walks the keys in insertion order. For example, with events A, B and C, index 2 gives C and
	 * index 3 gives null.
	 */
	public String getEventCode(int index){
		int count = 0;
		for(String event : mEventCodesAndValues.keySet()){
			if(count == index){
				return event;
			}
			++count;
		}
		return null;
	}

	@Override
	public void onPullDownToRefresh() {
		String event = getEventCode(mCurrentEventIndex++);
		if(event != null){
			// Passes this plugin along with the event, so the chain continues when the event ends.
			mActivity.getPullToRefreshPlugin().
					pushEventWrap(event,this,mEventCodesAndValues.get(event).createObject(mActivity));
		}else{
			mCurrentEventIndex = 0;
			// Once every event has run, control returns to the wrapped listener's own pull-down
			// refresh.
			mWrapListener.onPullDownToRefresh();
		}
	}

	@Override
	public void onPullUpToRefresh() {}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			final String code = event.getStringCode();
			if(mMapCodeToListener != null){
				OnEventListener listener = mMapCodeToListener.get(code);
				if(listener != null){
					listener.onEventRunEnd(event);
				}
			}
			// Removing a once-event shifts later events down one position, so the index steps
			// back. For example, with A (once) and B, after A succeeds the index is 1; once A is
			// removed, B sits at 0, and the decrement points to it.
			if(isOnceEvent(code)){
				removeEvent(code);
				--mCurrentEventIndex;
			}
			// Continues along the path that matches the current mode, either dialog-driven or
			// pull-to-refresh.
			if(mActivity.isRefreshDisabled()){
				refresh();
			}else{
				onPullDownToRefresh();
			}
		}else{
			// A failure stops the chain, and the next run starts again from the first event.
			onEventFail(event);
		}
	}
	
	protected void onEventFail(Event event){
		mCurrentEventIndex = 0;//reset
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// Forwards only when refresh is disabled, which is the mode in which refresh pushed the
		// event through the activity.
		if(mActivity.isRefreshDisabled()){
			onEventRunEnd(event);
		}
	}
	
}
