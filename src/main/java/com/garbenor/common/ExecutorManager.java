package com.garbenor.common;

import android.os.Handler;
import android.os.Looper;

import com.garbenor.core.Creator;
import com.garbenor.core.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs each requested object once at a time (by its key): first its intercepters in order, then
 * the executor. The caller reports the end with {@link #setUploadFinish}.
 */
public class ExecutorManager<T> {

	public interface ExecuteListener<T>{
		public void onExecuteFinish(T object, boolean success);
	}
	
	/**
	 * Returning true holds the chain until the continuer is told to go on or to stop.
	 */
	public interface ExecutorIntercepter<T>{
		public boolean onInterceptExecute(T object, InterceptContinuer continuer);
	}
	
	public interface InterceptContinuer{
		public void continueExecute();
		
		public void interruptExecute();
	}
	
	/**
	 * Goes on with the chain later, from the main thread's queue.
	 */
	public static class PostIntercepter<T> implements ExecutorIntercepter<T>{
		private static Handler sHandler = new Handler(Looper.getMainLooper());
		
		@Override
		public boolean onInterceptExecute(T object, final InterceptContinuer continuer) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					continuer.continueExecute();
				}
			});
			return true;
		}
	}
	
	private Creator<String, T> mKeyCreator;
	private Listener<T> mExecutor;
	private ExecuteListener<T> mExecuteListener;
	
	private HashMap<String, T> mMapKeyToExecuting = new HashMap<String, T>();
	
	public ExecutorManager(Creator<String, T> keyCreator, Listener<T> executor){
		mKeyCreator = keyCreator;
		mExecutor = executor;
	}
	
	public void setExecuteListener(ExecuteListener<T> listener){
		mExecuteListener = listener;
	}
	
	public boolean isExcuting(String key){
		return mMapKeyToExecuting.containsKey(key);
	}
	
	/**
	 * False when an object of the same key is executing already.
	 */
	public boolean requestExecute(T object, List<ExecutorIntercepter<T>> intercepters){
		String key = mKeyCreator.createObject(object);
		if(mMapKeyToExecuting.containsKey(key)){
			return false;
		}
		mMapKeyToExecuting.put(key, object);
		new Chain(object, intercepters == null ? new ArrayList<ExecutorIntercepter<T>>() 
				: new ArrayList<ExecutorIntercepter<T>>(intercepters)).continueExecute();
		return true;
	}
	
	public void setUploadFinish(T object){
		setUploadFinish(object, true);
	}
	
	public void setUploadFinish(T object, boolean success){
		if(mMapKeyToExecuting.remove(mKeyCreator.createObject(object)) != null){
			if(mExecuteListener != null){
				mExecuteListener.onExecuteFinish(object, success);
			}
		}
	}
	
	private class Chain implements InterceptContinuer{
		private T mObject;
		private List<ExecutorIntercepter<T>> mIntercepters;
		private int mIndex;
		
		Chain(T object, List<ExecutorIntercepter<T>> intercepters){
			mObject = object;
			mIntercepters = intercepters;
		}

		@Override
		public void continueExecute() {
			while(mIndex < mIntercepters.size()){
				ExecutorIntercepter<T> intercepter = mIntercepters.get(mIndex++);
				if(intercepter.onInterceptExecute(mObject, this)){
					return;
				}
			}
			mExecutor.onListenCallback(mObject);
		}

		@Override
		public void interruptExecute() {
			setUploadFinish(mObject, false);
		}
	}
}
