/*
 * Holds one date's store plan: the id given by the download handler and its own list filled with
 * the given records.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.ui.shopinspection.Record;

import java.util.ArrayList;
import java.util.List;

public class OfflineStorePlan extends IDObject{

	private static final long serialVersionUID = 1L;

	public final ArrayList<Record> mRecords = new ArrayList<Record>();
	
	public OfflineStorePlan(String id,List<Record> list){
		super(id);
		
		mRecords.addAll(list);
	}
}
