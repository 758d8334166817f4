package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkViewUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows on the client list how often and when a client's store was last inspected, as the visit
 * function does for visits.
 */
public class ClientManageFunIdPlugin implements ViewUpdaterPlugin{

	@Override
	public List<ViewUpdater> onCreateViewUpdaters(String funId) {
		List<ViewUpdater> list = new ArrayList<ViewUpdater>();
		list.add(new ClientWorkViewUpdater(R.drawable.main2_icon_25,
				"patrol_num", "patrol_last_time", WUtils.getString(R.string.shopinspection))
			.addShowSortId("1").addShowSortId("2").addShowSortId("3"));
		return list;
	}
}
