package com.garbenor.waiqing.ui.shopinspection.offline;

import com.garbenor.core.Event;
import com.garbenor.waiqing.http.HttpCacheManager;
import com.garbenor.waiqing.ui.offline.HttpCacheDataOfflineHttpProvider;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionURL;

/**
 * Offline, a store visit has the modules that the last online request of its plan type returned.
 */
public class StoreGetModuleOfflineHttpProvider extends HttpCacheDataOfflineHttpProvider{
	
	public StoreGetModuleOfflineHttpProvider(){
		HttpCacheManager.getInstance().registerCacheIdProvider(ShopInspectionURL.StoreGetModules, 
				new HttpCacheManager.CacheIdProvider() {
			@Override
			public String getCacheId(Event e) {
				return ShopInspectionURL.StoreGetModules + "-" + e.getParamAtIndex(0);
			}
		});
	}
}
