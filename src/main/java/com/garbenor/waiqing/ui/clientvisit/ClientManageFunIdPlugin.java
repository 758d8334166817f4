/*
 * Adds visit features to client management screens through four plugin hooks. These are a list row
 * updater for visit count and last visit time, a visit-count field with a click handler on fields
 * screens, three list sort options, and a map distribution type. Sort ids "3", "4" and "5" built
 * in onCreateListSortInfos are the ones the updater highlights, so the two places have to keep the
 * same ids. The constructor's work function id is used only by the click handler.
 */
package com.garbenor.waiqing.ui.clientvisit;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.map.DistributionType;
import com.garbenor.waiqing.map.DistributionTypePlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.StringFormatValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.menu.MenuInfo;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterPlugin;
import com.garbenor.waiqing.ui.clientmanage.WorkNumDistributionMarkerViewProvider;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListSortPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkViewUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientManageFunIdPlugin implements ViewUpdaterPlugin,DistributionTypePlugin,
	ClientWorkListSortPlugin,AddFieldsItemFunPlugin{
	
	/**
	 * Used only to build the VisitNumInfoItemClickHandler in onAddFieldsItem.
	 */
	private String mWorkFunId;
	
	public ClientManageFunIdPlugin(String workFunId){
		mWorkFunId = workFunId;
	}

	@Override
	public List<ViewUpdater> onCreateViewUpdaters(String funId) {
		List<ViewUpdater> list = new ArrayList<ViewUpdater>();
		// The updater is given the visit_num and visit_last_time keys. It is shown for sorts 1 to
		// 5 and highlighted only for 3 to 5, the visit sorts this plugin adds.
		list.add(new ClientWorkViewUpdater(R.drawable.gen2_icon_8,
				 "visit_num","visit_last_time",WUtils.getString(R.string.visit))
		.addHighlightSortId("3").addHighlightSortId("4").addHighlightSortId("5")
		.addShowSortId("1").addShowSortId("2").addShowSortId("3").addShowSortId("4").addShowSortId("5"));
		
		return list;
	}

	@Override
	public void onAddFieldsItem(FieldsBaseActivity activity) {
		// The field is added unless the intent sets show_visit to false (the default is true), and
		// never while the activity is in fill mode.
		if(activity.getIntent().getBooleanExtra("show_visit", true)
				&& !activity.isFill()){
			new SimpleFieldsItem("visit_num", R.string.clientvisit_visit_nums)
					.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().showArrow(true))
					.setValuesDataContextCreator(new StringFormatValuesDataContextCreator(
							"visit_num", R.string.clientvisit_visit_times){
						@Override
						public DataContext createDataContext(Propertys p) {
							DataContext dc = super.createDataContext(p);
							dc.setValue("cli_id", p.getStringValue("id"));
							dc.setValue("cli_name", p.getStringValue("company"));
							return dc;
						}
					})
					.addToBuild(activity);
			// The handler is registered under the same id as the field, "visit_num", which ties
			// the click to that field.
			activity.registerIdPlugin("visit_num", new VisitNumInfoItemClickHandler(mWorkFunId));
		}
	}
	
	@Override
	public List<MenuInfo> onCreateListSortInfos(BaseActivity activity) {
		// Sorts "3" and "4" share the visit-count label as their second text, while "5" uses the
		// no-visit label.
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo("3", activity.getString(R.string.visitenumbertohight),
				activity.getString(R.string.clientvisit_visit_nums)));
		list.add(new MenuInfo("4", activity.getString(R.string.visitenumbertolow),
				activity.getString(R.string.clientvisit_visit_nums)));
		list.add(new MenuInfo("5", activity.getString(R.string.clientvisit_client_sort_no_visit),
				activity.getString(R.string.clientvisit_no_visit)));
		return list;
	}

	@Override
	public DistributionType onCreateDistributionType(BaseActivity activity) {
		// This map type has id "4", uses the visit string both for its title and its marker view,
		// and sends its selection under the "work_type" key.
		return new DistributionType("4", activity.getString(R.string.visit),
				R.drawable.selector_map1_type_manage)
		.setMarkerViewProvider(new WorkNumDistributionMarkerViewProvider(R.string.visit))
		.setHasTime()
		.setHttpKey("work_type");
	}
}
