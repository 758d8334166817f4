/*
 * Sets up the photo function. The constructor sets the short name, turns on custom fields, sets
 * Photo as the item class and registers itself as the plugin for its function id. It installs a
 * URL provider in which only getAdd has a value. onCreateFilterItems builds the list filters, and
 * the remaining methods answer track-view questions with fixed values.
 */
package com.garbenor.waiqing.ui.photo;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.SimpleUrlProviderRunnerCreator;
import com.garbenor.waiqing.function.UrlProvider;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;
import com.garbenor.waiqing.ui.report.ReportPhotoFunctionConfiguration;
import com.garbenor.waiqing.utils.BundleBuilder;

import java.util.List;

public class PhotoFunctionConfiguration extends ReportPhotoFunctionConfiguration
		implements LocusBusinessUIPlugin {

	public PhotoFunctionConfiguration(String funId,
			Class<?> addActivityClass) {
		super(funId, addActivityClass);
		setShortNameId(R.string.report_tag_photo);

		// The plugin is registered while the constructor is still running, before custom fields,
		// item class and URL provider are set.
		FunctionManager.registerFunIdPlugin(funId, this);

		 setUseCustomFields(true);
		 setItemClass(Photo.class);
		setUrlProviderRunnerCreator(new SimpleUrlProviderRunnerCreator(this));
		// Only getAdd returns a path. getList, getDetail, getEdit and getDelete return null, so
		// runners built from this provider have only an add URL.
		setUrlProvider(new UrlProvider() {

			@Override
			public String getList() {
				return null;
			}

			@Override
			public String getDetail() {
				return null;
			}

			@Override
			public String getEdit() {
				return null;
			}

			@Override
			public String getDelete() {
				return null;
			}

			@Override
			public String getAdd() {
				return "/photo/add";
			}

		});
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> list) {
		list.add(new SimpleLookRangeFilterItem());
		// The template filter comes from the configuration of the client function linked to this
		// function id, so that configuration must be registered.
		list.add(FunctionManager.getFunctionConfiguration(ClientManageUtils.getAssociatedClientFunId(getFunId())).createTempleteFitlerItem(getFunId()));
		list.add(new TimeFilterItem("time", activity
				.getString(R.string.time)));
		
		list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
				.setLaunchClass(CompanyChooseTabActivity.class)
				.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)));
		
		// Besides the types loaded from /photo/typelist, the type filter offers an extra "0"
		// option labelled no_choose.
		list.add(new SimpleFilterItem("photo_type_id", activity.getString(R.string.type))
			.setLaunchClass(ChooseItemActivity.class)
			.setBundle(new BundleBuilder()
					.putString("url", "/photo/typelist")
					.build())
			.addOtherInfoItem(InfoItemAdapter.InfoItem.build("0", activity.getString(R.string.no_choose)))
			.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)));
		
		// The staff filter loads its custom-field data under the "uid" field id and takes its
		// default from the look type.
		list.add(new StaffFilterItem()
			.setUseDefaultValueByLookType()
			.setName(R.string.report_uname)
			.setFilterItemDataLoader(
				new CustomFieldsFilterItemDataLoader(activity)
				.setFieldsId("uid")));
	}

	@Override
	public int getListModeIcon(BusinessInfo info) {
		
		return R.drawable.track_timeline_photo;
	}

	@Override
	public int getMapMarkerTextSelectColor(BusinessInfo info) {
	
		// Both color and group icon return 0, so neither gets a specific resource.
		return 0;
	}

	@Override
	public int getMapMarkerResId(BusinessInfo info) {
		return R.drawable.selector_track_map2_blue;
	}

	@Override
	public int getGroupDataIcon(BusinessDataGroup group) {
	
		return 0;
	}

	@Override
	public boolean ignoreClientVerify() {
		// Client verification is always skipped, and detail launch is allowed for any function
		// code or data group.
		return true;
	}

	@Override
	public boolean canLaunchDetail(String funccode, BusinessDataGroup data) {
		return true;
	}

}
