/*
 * Builds the filter items for a client work list from one work function. It always adds a done or
 * not-done choice. It adds a count-and-time filter only when the function's short name equals the
 * visit or the store-inspection string.
 */
package com.garbenor.waiqing.ui.clientmanage.plugin;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.common_modules.TimeAndInputFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleClientWorkListFilterItemPlugin implements ClientWorkListFilterItemPlugin{
	
	private String mId;
	private String mWorkFunId;
	
	public SimpleClientWorkListFilterItemPlugin(String id,String workFunId){
		mId = id;
		mWorkFunId = workFunId;
	}

	@Override
	public List<FilterItem> useClientWorkListFilterItem(BaseActivity activity) {
		List<FilterItem> list = new ArrayList<FilterItem>();
		// The short name both labels the filter and, by comparison with localized strings below,
		// picks the extra filter; any other name gets only the choice filter.
		String workName = FunctionManager.getFunctionConfiguration(mWorkFunId).getShortName();
		// Options "1" and "2" are the two values this filter yields under mId, labelled with the
		// two prefixes plus the work name.
		list.add(new MultiItemFilterItem(mId)
			.addInfoItem("1", WUtils.getString(R.string.clientmanage_yi)+workName)
			.addInfoItem("2", WUtils.getString(R.string.clientmanage_wei)+workName)
			.setName(workName));
		
		// The visit and inspection filters differ only in their ids, labels, hints and the request
		// keys for count and time range.
		if(WUtils.getString(R.string.visit).equals(workName)){
			list.add(new TimeAndInputFilterItem("visit_num", activity.getString(R.string.visit_num))
				.setHttpKeyVisitNum("visit_num")
				.setInputHint(activity.getString(R.string.visit_num_hint))
				.setTimeHttpKey("visit_time_start", "visit_time_end"));
		}else if(WUtils.getString(R.string.shopinspection).equals(workName)){
			list.add(new TimeAndInputFilterItem("patrol_num", activity.getString(R.string.store_num))
			.setHttpKeyVisitNum("patrol_num")
			.setInputHint(activity.getString(R.string.store_num_hint))
			.setTimeHttpKey("patrol_time_start", "patrol_time_end"));
		}
		return list;
	}
}
