/*
 * Company entry on an arrival distribution map, carrying delivery ids, a Propertys object, and
 * group and order counts as text. equals and hashCode extend the inherited versions with
 * group_count, order_count and location. As a result, two entries whose base fields match but
 * whose counts or location differ are not equal.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.clientmanage.Company;

import java.util.ArrayList;
import java.util.List;

public class ArrivalDistribution extends Company{

	private static final long serialVersionUID = 1L;
	
	@JsonAnnotation(listItem = String.class)
	List<String> delivery_id = new ArrayList<String>();
	
	@JsonAnnotation(buildItem = true,listItem = Propertys.class)
	Propertys mPropertys;
	
	String group_count;
	String order_count;
	
	public ArrivalDistribution(String id) {
		super(id);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean sr = super.equals(o);
		if(sr){
			sr = false;
			// The cast relies on super.equals having already returned true for o.
			ArrivalDistribution ad = (ArrivalDistribution) o;
			if(TextUtils.equals(ad.group_count, group_count) && 
			   TextUtils.equals(ad.order_count, order_count) && 
			   TextUtils.equals(ad.location, location)){
				sr = true;
			}
		}
		return sr;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = result * 19 + (group_count == null ? 0 : group_count.hashCode());
		result = result * 19 + (order_count == null ? 0 : order_count.hashCode());
		result = result * 19 + (location == null ? 0 : location.hashCode());
		return result;
	}
	
	@Override
	public Propertys getPropertys() {
		// A missing Propertys returns a newly built instance on each call rather than null, so
		// changes made to it are not kept on this entry.
		if(mPropertys == null){
			return new Propertys();
		}else{
			return mPropertys;
		}
	}
}
