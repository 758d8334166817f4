/*
 * Configures the arrival function. The constructor sets its name, search screen, client plugin,
 * item group creator and notice handlers. onCreateFilterItems builds the filter list for whichever
 * screen asks, choosing a branch from the activity type or the "class" intent extra. The nested
 * generator and look types supply the all / subordinate / mine look-range choices that only the
 * last branch uses.
 */
package com.garbenor.waiqing.ui.report.arrival;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.NewNoticeNotificationManager;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.function.AddFunctionSubUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeStaffActivityProtocol;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.goods.GoodsFilterItem;
import com.garbenor.waiqing.ui.report.order.OrderDeliverChooseActivity;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrivalFunctionConfiguration extends FunctionConfiguration{

	public ArrivalFunctionConfiguration(String myFunId, Class<?> functionActivityClass) {
		super(myFunId, functionActivityClass);
		setShortNameId(R.string.report_arrival);
		setFindActivityClass(Find2Activity.class);
		// Registers a client work plugin under key "9", bound to this function's id.
		manageFunIdPlugin("9", new SimpleClientWorkExecutePlugin(myFunId));
		
		// Each arrival item group is built by ArrivalInfoItemGroupCreator, which receives
		// "arrival_number" as its amount key.
		getInterfaceHelper().setInterface(ReportInfoItemGroupCreator.class, 
				new ArrivalInfoItemGroupCreator("arrival_number"));
		
		// Unread changes for this function's sub items are announced with the order delivery added
		// notice text.
		NewNoticeNotificationManager.getInstance().registerSubUnreadChangeHandler(
				getFunId(), R.string.notify_order_delivery_add);
		
		// IM notices of type "delivering" are routed to a provider tied to this function id and
		// the "push_delivery" key.
		FunctionManager.getInstance().registerFunIMNoticeHandler("delivering", 
				new AddFunctionSubUnreadIMNoticeProvider(getFunId(), 
						"push_delivery"));
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		// When the intent has no "class" extra, clazz is null. The first test then depends only on
		// the activity type, and the second test fails, leading to the last branch.
		Class<?> clazz = (Class<?>) 
				activity.getIntent().getSerializableExtra("class");
		// Used by the arrival list screen itself, or by any screen launched with ArrivalActivity
		// as its class extra.
		if(activity instanceof ArrivalActivity || ArrivalActivity.class.equals(clazz)){
			list.add(new SimpleLookRangeFilterItem().setLookRangeHttpKey(null));
			// The template filter comes from the configuration of the client function associated
			// with this function. All three branches add it.
			list.add(FunctionManager.getFunctionConfiguration(
					ClientManageUtils.getAssociatedClientFunId(getFunId())).
						createTempleteFitlerItem(getFunId()));
			list.add(new TimeFilterItem("time", activity.getString(R.string.time)));
			list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
				.setLaunchClass(CompanyChooseTabActivity.class));
			list.add(new GoodsFilterItem());
			// This staff filter takes its default from the chosen look type and is labelled as the
			// uploader.
			list.add(new StaffFilterItem().setUseDefaultValueByLookType().setName(R.string.report_order_up_user));
		}else if(clazz == ArrivalWaitDistributionActivity.class){
			list.add(FunctionManager.getFunctionConfiguration(
					ClientManageUtils.getAssociatedClientFunId(getFunId())).
					createTempleteFitlerItem(getFunId()));
			list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
				.setLaunchClass(CompanyChooseTabActivity.class));
			if(WUtils.getViewType(activity) != 3){
				// The delivery staff filter sends "delive_id", does not follow look-type changes,
				// and picks staff through OrderDeliverChooseActivity.
				list.add(new StaffFilterItem("delive_id").setIsFindChangeByLookType(false)
					.setUserHttpKey("delive_id")
					.setLaunchClass(OrderDeliverChooseActivity.class)
					.setName(R.string.report_delivery_staff));
			}
		}else{
			// Every other screen, including the null-clazz case, gets a look range whose value is
			// sent as "uid" and whose choices come from ArrivalWaitleLookTypeGenerator.
			list.add(new LookRangeFilterItem()
				.setLookTypeGenerator(new ArrivalWaitleLookTypeGenerator())
				.setLookRangeHttpKey("uid"));
			list.add(FunctionManager.getFunctionConfiguration(
					ClientManageUtils.getAssociatedClientFunId(getFunId())).
					createTempleteFitlerItem(getFunId()));
			list.add(new SimpleFilterItem("cli_id", activity.getString(R.string.customer))
				.setLaunchClass(CompanyChooseTabActivity.class));
			list.add(new TimeFilterItem("time", activity.getString(R.string.report_fill_time)));
			// Opened from a report detail, the delivery filter depends on the arrival view type.
			// Otherwise a plain staff filter on "delive_id" without a launch class is always
			// added.
			if(ArrivalUtils.isFromReportDetail(activity)){
				if(ArrivalUtils.getArrivalViewType(activity) != 3){
					list.add(new StaffFilterItem("delive_id").setIsFindChangeByLookType(false)
						.setUserHttpKey("delive_id")
						.setLaunchClass(OrderDeliverChooseActivity.class)
						.setName(R.string.report_delivery_staff));
				}
			}else{
				list.add(new StaffFilterItem().setUserHttpKey("delive_id").setName(R.string.report_delivery_staff));
			}
		}
	}

	/**
	 * "All" and, for leaders, "sub staff" are offered only when the view type needs all look types
	 * or is a sub view. "Mine" is always appended last. For example, a non-leader in such a view
	 * gets [all, mine], and any other view gets only [mine].
	 */
	static class ArrivalWaitleLookTypeGenerator implements LookTypeGenerator{
		@Override
		public List<LookType> onCreateLookTypes(BaseActivity activity) {
			List<LookType> list = new ArrayList<LookType>();
			final int viewType = WUtils.getViewType(activity);
			if(ViewTypeUtils.needAllLookType(viewType)
					|| ViewTypeUtils.isSub(viewType)){
				list.add(new ArrivalWaitAllLookType());
				if(WQApplication.isLeader()){
					list.add(new ArrivalWaitSubLookType());
				}
			}
			list.add(new ArrivalWaitMeLookType());
			return list;
		}
	}
	
	/**
	 * Sends "-1" as its look value, and passes the same value as "uid" to the delivery staff
	 * chooser.
	 */
	private static class ArrivalWaitAllLookType extends LookType implements LookTypeStaffActivityProtocol{
		private static final long serialVersionUID = 1L;

		public ArrivalWaitAllLookType() {
			super("looktype_all", WUtils.getString(R.string.all));
			setHttpValue("-1");
		}

		@Override
		public Class<?> getStaffActivity() {
			return OrderDeliverChooseActivity.class;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return new BundleBuilder().putString("uid", getHttpValue()).build();
		}
		
	}
	
	/**
	 * Same as the all type, but sends "0" as its look value and in the chooser bundle.
	 */
	private static class ArrivalWaitSubLookType extends LookType implements LookTypeStaffActivityProtocol{
		private static final long serialVersionUID = 1L;

		public ArrivalWaitSubLookType() {
			super("looktype_sub", WUtils.getString(R.string.sub_staff));
			setHttpValue("0");
		}

		@Override
		public Class<?> getStaffActivity() {
			return OrderDeliverChooseActivity.class;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return new BundleBuilder().putString("uid", getHttpValue()).build();
		}
	}
	
	/**
	 * Returns no http value and reports that it includes the current user, unlike the other two
	 * types.
	 */
	private static class ArrivalWaitMeLookType extends LookType{
		private static final long serialVersionUID = 1L;

		public ArrivalWaitMeLookType() {
			super("looktype_me", WUtils.getString(R.string.ningde));
		}

		@Override
		public String getHttpValue() {
			return null;
		}
		
		@Override
		public boolean isContainMe() {
			return true;
		}
	}

}
