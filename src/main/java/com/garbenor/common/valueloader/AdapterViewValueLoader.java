package com.garbenor.common.valueloader;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a value for the views of an adapter's rows in the background: a bound view shows the
 * cached value at once, else it shows empty until the value for its data is loaded. A view
 * rebound to other data meanwhile is left alone.
 */
public abstract class AdapterViewValueLoader<V, Data, Result> {

	private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	
	private Map<Data, Result> mCache = new HashMap<Data, Result>();
	private Map<V, Data> mMapViewToData = new HashMap<V, Data>();
	private Set<Data> mLoading = new HashSet<Data>();
	
	/**
	 * Runs on a background thread; null when there is no value.
	 */
	protected abstract Result doInBackground(Data data);
	
	public abstract void onUpdateView(V v, Data data, Result result);
	
	/**
	 * The view has no value (yet).
	 */
	public void onUpdateEmpty(V v, Data data){
	}
	
	/**
	 * No value could be loaded for the view's data.
	 */
	public void onUpdateLoadFail(V v, Data data){
	}
	
	protected void putHolder(V holder, Data data){
		mMapViewToData.put(holder, data);
	}
	
	protected void removeHolder(V holder){
		mMapViewToData.remove(holder);
	}
	
	public void bindView(V v, final Data data){
		putHolder(v, data);
		Result result = mCache.get(data);
		if(result != null){
			onUpdateView(v, data, result);
			return;
		}
		onUpdateEmpty(v, data);
		if(mCache.containsKey(data)){
			return;
		}
		if(mLoading.add(data)){
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Result r = null;
					try{
						r = doInBackground(data);
					}catch(Exception e){
						e.printStackTrace();
					}
					final Result loaded = r;
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							mLoading.remove(data);
							if(loaded != null){
								addCache(data, loaded);
							}else{
								for(Map.Entry<V, Data> e : new HashMap<V, Data>(mMapViewToData).entrySet()){
									if(data.equals(e.getValue())){
										onUpdateLoadFail(e.getKey(), data);
									}
								}
							}
						}
					});
				}
			});
		}
	}
	
	public void removeBindView(V v){
		removeHolder(v);
	}
	
	/**
	 * Keeps the value and shows it in the views bound to the data; a null value (none, as for a
	 * department's read info in the group view) shows them empty.
	 */
	public void addCache(Data data, Result result){
		mCache.put(data, result);
		for(Map.Entry<V, Data> e : new HashMap<V, Data>(mMapViewToData).entrySet()){
			if(data.equals(e.getValue())){
				if(result == null){
					onUpdateEmpty(e.getKey(), data);
				}else{
					onUpdateView(e.getKey(), data, result);
				}
			}
		}
	}
	
	public Result removeCache(Data data){
		return mCache.remove(data);
	}
	
	public void clearCache(){
		mCache.clear();
	}
}
