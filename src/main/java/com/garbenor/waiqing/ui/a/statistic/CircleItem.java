package com.garbenor.waiqing.ui.a.statistic;

import java.io.Serializable;

/**
 * One circle tab of a statistic screen: its type, name, count and colour (hex without '#', e.g.
 * "3795dd"; null uses the type's colour). Parsed from list replies.
 */
public class CircleItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public int type;
	public String name;
	public int num;
	public String color;

	public CircleItem(){
	}

	/**
	 * Items are the same tab when type and name match.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(!(o instanceof CircleItem)){
			return false;
		}
		CircleItem other = (CircleItem)o;
		return type == other.type && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return type * 31 + (name == null ? 0 : name.hashCode());
	}
}
