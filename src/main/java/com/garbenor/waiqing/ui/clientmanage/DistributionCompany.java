/*
 * Models a company shown as a distribution item on a map. It adds a group count, a color type that
 * defaults to 1, a distribution type id and an optional property set. Equality and hashing are
 * extended to cover these fields plus the inherited location.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.map.DistributionItem;

public class DistributionCompany extends Company implements DistributionItem{

	public DistributionCompany(String id) {
		super(id);
	}
	/** 客户或者成员数量 **/
	int group_count;
	
	int color_type = 1;
	
	String distribution_type_id;

	@JsonAnnotation(buildItem = true, listItem = Propertys.class)
	Propertys mPropertys;
	
	private static final long serialVersionUID = 1L;
	@Override
	public boolean equals(Object o) {

		// The extra fields are compared only after the inherited comparison passes.
		// TextUtils.equals treats two null strings as equal.
		if (super.equals(o)) {
			DistributionCompany other = (DistributionCompany) o;
			if (other.group_count == this.group_count && other.color_type == this.color_type 
					&& TextUtils.equals(other.location, this.location) && TextUtils.equals(other.distribution_type_id, distribution_type_id) ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Folds in the same fields that equals compares, multiplying by 19 at each step, so equal
		// objects get equal hashes. A null string contributes 0.
		int hashCode = 0;
		hashCode = hashCode * 19 + super.hashCode();
		hashCode = hashCode * 19 + group_count;
		hashCode = hashCode * 19 + color_type;
		hashCode = hashCode * 19 + (location == null ? 0: location.hashCode());
		hashCode = hashCode * 19 + (distribution_type_id == null ? 0: distribution_type_id.hashCode());
		return hashCode;
	}
	
	@Override
	public Propertys getPropertys() {
		// When no properties were set, each call returns a new empty Propertys. Callers never get
		// null, but changes made to that instance are not kept on this object.
		if(mPropertys == null) {
			return new Propertys();
		}
		return mPropertys;
	}
	
	@Override
	public int getGroupCount() {
		return group_count;
	}

	@Override
	public double getLng() {
		return lng;
	}

	@Override
	public void setLat(double lat) {
		this.lat = lat;
	}

	@Override
	public void setLng(double lng) {
		this.lng = lng;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public int getColorType() {
		return color_type;
	}
	@Override
	public String getDistributionTypeId() {
		return distribution_type_id;
	}
}
