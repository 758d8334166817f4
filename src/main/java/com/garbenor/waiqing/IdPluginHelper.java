/*
 * Registry of plugins grouped by string ID. Lookups are filtered by type and cached per (ID,
 * class) pair. Any actual registration or unregistration clears the whole cache, so the next
 * getIdPlugins call rebuilds its result from the registry. All three methods synchronize on the
 * helper.
 */
package com.garbenor.waiqing;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;

@SuppressWarnings({"rawtypes","unchecked"})
public class IdPluginHelper<BaseInterface> {

	private MultiValueMap<String, BaseInterface> mRegisteredMapIdToPlugins = new MultiValueMap<String, BaseInterface>();
	// Cache keyed by ID together with the requested class.
	private MultiKeyMap<Object, Collection<?>> mRegisteredCacheIdPlugins = new MultiKeyMap<Object, Collection<?>>();
	
	public final synchronized void registerIdPlugin(String id,BaseInterface plugin){
		// The same plugin is never added twice under one ID, and the cache is cleared only when
		// the registry actually changed.
		if(plugin != null && mRegisteredMapIdToPlugins.containsValue(id, plugin) == false){
			mRegisteredMapIdToPlugins.put(id, plugin);
			mRegisteredCacheIdPlugins.clear();
		}
	}
	
	public final synchronized void unregisterIdPlugin(String id,BaseInterface plugin){
		if(plugin != null && mRegisteredMapIdToPlugins.removeMapping(id, plugin)){
			mRegisteredCacheIdPlugins.clear();
		}
	}
	
	public final synchronized <T extends BaseInterface> Collection<T> getIdPlugins(String id,Class<T> clazz){
		Collection<T> caches = (Collection<T>) mRegisteredCacheIdPlugins.get(id, clazz);
		// A miss stores the new list before filling it, so an ID with no matching plugins is
		// cached too. Callers receive the cached collection itself, so changing it changes later
		// results.
		if(caches == null){
			caches = new ArrayList<T>();
			mRegisteredCacheIdPlugins.put(id, clazz, caches);
			
			Collection<BaseInterface> plugins = mRegisteredMapIdToPlugins.getCollection(id);
			if(plugins != null && plugins.size() > 0){
				for(BaseInterface p : plugins){
					if(clazz.isInstance(p)){
						caches.add((T) p);
					}
				}
			}
		}
		return caches;
	}
}
