package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * The tip of the staff distribution tabs: it also counts, for the offline page, the users with a
 * last location (hasLocationFilterc). Both filter classes go to OffLineDetailActivity by name.
 */
public class DistributeLocusTabFloatViewTipPlugin extends LocusTabFloatViewTipPlugin{

	public Class<? extends BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> hasLocationFilterc = 
			OffLineDetailActivity.HasLocationFilter.class;
	public Class<? extends BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> hasNoLocationFilterc = 
			OffLineDetailActivity.HasNoLocationFilter.class;

	public DistributeLocusTabFloatViewTipPlugin(BaseSubordinateLocationDataManager manager) {
		super(manager);
	}

	public int getHaseLocationNumber(Integer activityID){
		List<LookSubordinatePlugin.SubordinateLocation> list = getDataOfActivity(activityID);
		if(list == null || hasLocationFilterc == null){
			return 0;
		}
		int count = 0;
		try {
			Constructor<? extends BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> c = 
					hasLocationFilterc.getDeclaredConstructor();
			c.setAccessible(true);
			BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter = c.newInstance();
			for(LookSubordinatePlugin.SubordinateLocation l : list){
				if(filter.accept(l)){
					++count;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
