package com.garbenor.waiqing.ui.a.statistic;

import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.adapter.DataGroupAdapter;

import java.io.Serializable;

/**
 * A group of a statistic list, matched to its circle tab by name. Counts are shown as
 * "name(person_num...)"; time_num is the number of times, num a plain count; color is hex without
 * '#'. Subclasses hold the items (usually a JSON "data_list").
 */
public abstract class SimpleDataGroup<Item> implements DataGroupAdapter.DataGroupInterface<Item>,
		VCardProvider.NameProtocol,Serializable{

	private static final long serialVersionUID = 1L;

	public int type;
	public String name;
	public String color;
	public int num;
	public String person_num;
	public String time_num;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
