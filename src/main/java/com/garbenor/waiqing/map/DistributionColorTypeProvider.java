/*
 * Bundles the drawable and color ids used to draw one distribution type on the map and in its type
 * selector, filled in through chained setters that each return this.
 */
package com.garbenor.waiqing.map;

import java.util.HashMap;

public class DistributionColorTypeProvider {

	public int mapSingleRes;
	public int mapSingleResSelect;
	public int mapSingleResClickSelect;
	
	public int mapGroupRes;
	public int mapGroupResSelect;
	
	public int typeSelectBg;
	
	public int typeColor;
	
	/**
	 * Created on the first setKeyValue() call and null until then.
	 */
	private HashMap<String, Integer> mapKeyToRes;
	
	public DistributionColorTypeProvider setMapSingleRes(int res){
		mapSingleRes = res;
		return this;
	}
	
	public DistributionColorTypeProvider setMapSingleResSelect(int res){
		mapSingleResSelect = res;
		return this;
	}
	
	public DistributionColorTypeProvider setMapSingleResClickSelect(int res){
		mapSingleResClickSelect = res;
		return this;
	}
	
	public DistributionColorTypeProvider setMapGroupRes(int res){
		mapGroupRes = res;
		return this;
	}
	
	public DistributionColorTypeProvider setMapGroupResSelect(int res){
		mapGroupResSelect = res;
		return this;
	}
	
	public DistributionColorTypeProvider setTypeSelectBg(int res){
		typeSelectBg = res;
		return this;
	}
	
	public DistributionColorTypeProvider setTypeColor(int color){
		typeColor = color;
		return this;
	}
	
	public DistributionColorTypeProvider setKeyValue(String key, int value){
		if(mapKeyToRes == null){
			mapKeyToRes = new HashMap<String, Integer>();
		}
		mapKeyToRes.put(key, value);
		return this;
	}
	
	/**
	 * Returns 0 both when no pair was ever set and when the key is missing; after setKeyValue("a",
	 * 7), "a" gives 7 and "b" gives 0.
	 */
	public int getKeyValue(String key){
		if(mapKeyToRes == null){
			return 0;
		}
		Integer integer = mapKeyToRes.get(key);
		return integer != null ? integer.intValue() : 0;
	}
	
}
