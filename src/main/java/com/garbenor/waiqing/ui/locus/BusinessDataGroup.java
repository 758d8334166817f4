package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.adapter.DataGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one business of a track point: its function, client, title and key/value rows.
 */
public class BusinessDataGroup extends IDObject implements DataGroupAdapter.DataGroupInterface<LocusActivity.BusinessData>{

	private static final long serialVersionUID = 1L;

	public String fun_id;
	public String cli_id;
	public String title;

	@JsonAnnotation(listItem=LocusActivity.BusinessData.class)
	List<LocusActivity.BusinessData> data_list = new ArrayList<LocusActivity.BusinessData>();

	public BusinessDataGroup(String id) {
		super(id);
	}

	@Override
	public List<LocusActivity.BusinessData> getDataItems() {
		return data_list;
	}
}
