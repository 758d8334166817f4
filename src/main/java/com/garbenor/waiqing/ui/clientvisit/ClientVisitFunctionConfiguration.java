/*
 * Wires one client-visit function into the app: its filters, client sort options, notice handling,
 * visit-plan alarms, web-link routing, drafts and map and function-card plugins. The constructor
 * registers this object and an inner plugin with the function, notice and alarm managers, and
 * onLoad and onUnLoad add and remove the listener for the visit-add event. Plan-clock and
 * plan-delete IM notices create or delete alarms in a per-function alarm table, and a successful
 * visit add clears the alarms for that plan client. A fired alarm becomes a system notification
 * when the app is in the background, or a dialog whose positive button opens the fill screen. The
 * notice type strings can be replaced through setIMNoticeType, and each later handler reads the
 * current values.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.extention.push.IMNoticePushPlugin;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.AlarmItemManger;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.NewNoticeNotificationManager;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.AddFunctionSubUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.AddFunctionUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.common_modules.SearchPeopleAndClientActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsFilterItemCreator;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.InputFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.plan.PlanDataContext;
import com.garbenor.waiqing.ui.a.plan.PlanDraftHandler;
import com.garbenor.waiqing.ui.a.plan.PlanFillActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanFillLaunchPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.a.plan.client.PlanClientSortProvider;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageMultiLevelActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.CompanyChooseTabActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.ClientAnalyzeeListActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.NoSaleListBuilder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkCoverListConfigurationCreator;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkExecutePlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.SimpleClientWorkListFilterItemPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessLaunchPlugin;
import com.garbenor.waiqing.ui.locus.LocusBusinessNamePlugin;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportRefreshPlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClientVisitFunctionConfiguration extends FunctionConfiguration 
	implements AlarmItemManger.AlarmReceiverIntentHandler,ClientNeedable,IMNoticePlugin,IMNoticePushPlugin,
			   WebUrlOverridePlugin,EventManager.OnEventListener,DraftManager.DraftLoadListPlugin,
			   FunctionMessageNotifyUIPlugin,ManageReportSetPlugin,ManageReportRefreshPlugin,
			   PlanClientSortProvider{
	/**
	 * Drawn once per instance, so each alarm notification from this function uses the same id, and
	 * a new one replaces the previous one instead of stacking.
	 */
	private int Notice_ID = Constant.generateNotificationID(); 
	/**
	 * The next five fields are defaults that setIMNoticeType can replace; the two plan types are
	 * matched on every incoming notice, while the add and comment types are read only when onLoad
	 * registers its handlers.
	 */
	private String Notice_VisitPlanDelete = "visit_plan_unclock";
	private String Notice_VisitPlanClock = "visit_plan_clock";
	private String Notice_VisitComment = "visit_comm";
	private String Notice_VisitAdd = "visit_add";
	private String PushKey_VisitAdd = "push_add_visit";
	
	/**
	 * The cast relies on the constructor's setUrlProvider call having stored a ClientVisitURL;
	 * storing any other provider type would make every caller here throw ClassCastException.
	 */
	private ClientVisitURL getVisitUrlProvider(){
		return (ClientVisitURL) getUrlProvider();
	}
	
	
	
	public ClientVisitFunctionConfiguration(String funId) {
		super(funId,ClientVisitTabActivity.class);
		// Registered under funId so unread sub-counts for this function are described with the
		// function's name text.
		NewNoticeNotificationManager.getInstance().registerSubUnreadChangeHandler(funId, 
				new NewNoticeNotificationManager.FunNameNotifyTextProvider(funId));
		setHasAnalysis(true);
		manageAppPlugin(this);
		setUseCustomFields(true);
		setShortNameId(R.string.visit);
		setValue("has_plan_remark", true);
		setFindStyleCreator(new Creator<FindStyle, Void>() {
			
			@Override
			public FindStyle createObject(Void data) {
				return new FindStyleVersion2();
			}
		});
		
		// The inner plugin supplies map marker, business-name, plan-fill and function-card
		// behaviour for this funId.
		FunctionManager.registerFunIdPlugin(funId, new FunIdPlugin());
		// Runs from the constructor, so a subclass override runs before the subclass's own fields
		// are initialised.
		onInitClientFunIdPlugin();
		
		// Exposes this object as the client sort provider; the ids added in onAddClientSortInfo
		// and returned by getDefaultClientSortId come from here.
		getInterfaceHelper().setInterface(PlanClientSortProvider.class, this);
		setUrlProvider(new ClientVisitURL(){});
		
		// Posted to the main thread's queue rather than called directly, so the alarm handler is
		// registered only after the constructor returns and the queue reaches it.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				AlarmItemManger.getInstance().registerAlarmReceiverIntentHandler(
						ClientVisitUtils.getAlarmItemTableName(getFunId()), ClientVisitFunctionConfiguration.this);
			}
		});
		
	}
	
	/**
	 * Registers three plugins under the client function id, each carrying this visit funId, so
	 * client screens can start visits, filter by visit_status and reach client-management
	 * behaviour for this kind of visit.
	 */
	protected void onInitClientFunIdPlugin(){
		String funId = getFunId();
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkExecutePlugin(funId){
			// Starting a visit from a client screen skips the plugin's verification step.
			@Override
			public boolean ignoreVerify() {
				return true;
			}
		});
		manageFunIdPlugin(getClientFunId(), new SimpleClientWorkListFilterItemPlugin("visit_status",funId));
		manageFunIdPlugin(getClientFunId(), new ClientManageFunIdPlugin(funId));
	}
	
	/**
	 * The ids added here are the values that onShowExtraInfo later receives as pSortId.
	 */
	@Override
	public void onAddClientSortInfo(List<IdAndName> list) {
		list.add(new IdAndName("1", WUtils.getString(R.string.visitenumbertolow)));
		list.add(new IdAndName("2", WUtils.getString(R.string.visitenumbertohight)));
		list.add(new IdAndName("3", WUtils.getString(R.string.unvisitetimetolow)));
	};
	/**
	 * For sort ids "1" and "2" this returns the visit count text; for "3" it returns days since
	 * the last visit, and any other id returns null. Example for "3": a last_visit_time of 0 or
	 * less returns the never-visited text.
	 */
	@Override
	public CharSequence onShowExtraInfo(Propertys pPropertys, String pSortId) {
		if("1".equals(pSortId) || "2".equals(pSortId)){
			return WUtils.getString(R.string.visit_plan_visited) + pPropertys.getIntValue("visit_num") + WUtils.getString(R.string.ci);
		}else if("3".equals(pSortId)){
			// last_visit_time is held in seconds; it is multiplied by 1000 because DateUtils and
			// getDayZeroClockSecond take milliseconds.
			long vis= pPropertys.getLongValue("last_visit_time");
			if(vis>0){
				vis = 1000 * vis;
				if(DateUtils.isToday(vis)){
					return WUtils.getString(R.string.today)+WUtils.getString(R.string.visit_plan_visited);
				}else{
					// Counts days from the start of the visit day to now, with both values in
					// seconds. A count of 0 or less would read as zero days without a visit on a
					// day that is not today, so it is raised to 1.
					long num = TimeUtils.getDisDays(WUtils.getDayZeroClockSecond(vis),(XApplication.getFixSystemTime()/1000));
					if(num <= 0){
						num = 1;
					}
					return num+ WUtils.getString(R.string.ri) + WUtils.getString(R.string.clientvisit_no_visit);
				}
				
			}else{
				return WUtils.getString(R.string.visit_nuvisit);
			}
		}
		return null;
	}
	
	@Override
	protected void onLoad() {
		// super.onLoad runs first so the base configuration is set up before this function adds
		// its own handlers.
		super.onLoad();
		// Listens for the visit-add event so onEventRunEnd can clear the plan alarms once a visit
		// is saved; onUnLoad removes this same listener.
		AndroidEventManager.getInstance().addEventListener(ClientVisitUtils.getUrlProvider(getFunId()).ClientVisitAdd, this);
		// Reads the notice types at this moment, so setIMNoticeType must be called before onLoad
		// for new comment or add types to take effect.
		FunctionManager.getInstance().registerFunIMNoticeHandler(Notice_VisitComment, 
				new AddFunctionUnreadIMNoticeProvider(getFunId()));
		FunctionManager
				.getInstance()
				.registerFunIMNoticeHandler(
						Notice_VisitAdd,
						new AddFunctionSubUnreadIMNoticeProvider(getFunId(),
								PushKey_VisitAdd));
	}
	
	@Override
	public void onUnLoad() {
		super.onUnLoad();
		AndroidEventManager.getInstance().removeEventListener(ClientVisitUtils.getUrlProvider(getFunId()).ClientVisitAdd, this);
	}
	
	/**
	 * Replaces all five notice and push keys and returns this for chaining; pass values for every
	 * argument, because any null replaces the matching default.
	 */
	public ClientVisitFunctionConfiguration setIMNoticeType(
			String visit_add,String pushKey_add,String visit_comment,
			String cliNoticePlanType,String cliNoticePlanTypeUncollect){
		Notice_VisitAdd = visit_add;
		Notice_VisitComment = visit_comment;
		Notice_VisitPlanClock = cliNoticePlanType;
		Notice_VisitPlanDelete = cliNoticePlanTypeUncollect;
		PushKey_VisitAdd = pushKey_add;
		return this;
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder pBuilder) {
		// Adds one switch keyed by the current push key, so a key changed through setIMNoticeType
		// after this runs leaves the switch under the old key.
		pBuilder.addInfoItem(PushKey_VisitAdd,
				WUtils.getString(R.string.notify_push_add,FunUtils.getFunName(getFunId())))
				.setSortKey(0);
	}
	
	@Override
	public void setCustomFieldsFilterItemCreator(CustomFieldsFilterItemCreator creator) {
		super.setCustomFieldsFilterItemCreator(creator);
	}
	

	@Override
	public void onCreateFilterItems(BaseActivity pActivity,List<FilterItem> pList) {
		super.onCreateFilterItems(pActivity, pList);
		// Entered when the list is opened for one user: template, client, time and importance
		// filters only, with no staff or look-range filter.
		if(pActivity.getIntent().getBooleanExtra("from_user", false)){
			// The template filter comes from the associated client function's configuration, built
			// for this visit funId.
			pList.add(FunctionManager.getFunctionConfiguration(ClientManageUtils.getAssociatedClientFunId(getFunId()))
					.createTempleteFitlerItem(getFunId()));
			pList.add(new SimpleFilterItem("cli_id",pActivity.getString(R.string.customer))
			.setLaunchClass(CompanyChooseTabActivity.class).setBundle(new BundleBuilder().putString("fun_id", getFunId()).build())
			.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(pActivity)));
			pList.add(new TimeFilterItem("time", pActivity.getString(R.string.time))
							.setTimeQuickOptionDataContextCreator()
							.addQuickOptionToday().addQuickOptionYesterday()
							.addQuickOptionCurWeek().addQuickOptionCurMonth()
							.addQuickOptionCurQuarter()
							.setSelectItemName(WUtils.getString(R.string.custom)));
			pList.add(new MultiItemFilterItem("is_star", R.string.clientvisit_importance)
							.addInfoItem("1", R.string.importance));
		}else if(pActivity.getIntent().getBooleanExtra("from_record", false)){
			pList.add(new TimeFilterItem("time", pActivity.getString(R.string.time))
							.setTimeQuickOptionDataContextCreator()
							.addQuickOptionToday().addQuickOptionYesterday()
							.addQuickOptionCurWeek().addQuickOptionCurMonth()
							.addQuickOptionCurQuarter()
							.setSelectItemName(WUtils.getString(R.string.custom)));
			pList.add(new MultiItemFilterItem("is_star", R.string.clientvisit_importance)
							.addInfoItem("1", R.string.importance));
			// The range choices map to uid values "-1" for all, an empty string for me, and "0"
			// for subordinates.
			pList.add(new LookRangeFilterItem().setLookTypeGenerator(new SimpleLookTypeGenerator().
					setAllHttpValue("-1").setMeHttpValue("").setSubHttpValue("0")).setLookRangeHttpKey("uid"));
		}else {
			// The full filter set is built only when isShowNewAdd is false; otherwise nothing is
			// added beyond what super already put in the list.
			if(!ClientVisitUtils.isShowNewAdd(pActivity)){
				pList.add(new SearchFilterItem(pActivity.getString(R.string.visit_plan_search_hint), 
						SearchPeopleAndClientActivity.class).setType(1));
				pList.add(FunctionManager.getFunctionConfiguration(ClientManageUtils.getAssociatedClientFunId(getFunId()))
						.createTempleteFitlerItem(getFunId()));
				pList.add(new SimpleFilterItem("cli_id",pActivity.getString(R.string.customer))
				.setLaunchClass(CompanyChooseTabActivity.class).setBundle(new BundleBuilder().putString("fun_id", getFunId()).build()) // the picker offers this visit kind's clients (farmers, terminals)
				.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(pActivity)));
				// The default value follows the current look type, and the staff data loader reads
				// the "uid" custom field.
				pList.add(new StaffFilterItem().setUseDefaultValueByLookType().setName(R.string.visit_man)
						       .setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(pActivity)
						       .setFieldsId("uid")));
				pList.add(new TimeFilterItem("time", pActivity.getString(R.string.time))
								.setTimeQuickOptionDataContextCreator()
								.addQuickOptionToday().addQuickOptionYesterday()
								.addQuickOptionCurWeek().addQuickOptionCurMonth()
								.addQuickOptionCurQuarter()
								.setSelectItemName(WUtils.getString(R.string.custom)));
				// Type, area and level filters each open the multi-level picker with their own URL
				// from the visit URL provider; only the level filter adds a "not chosen" option.
				buildSimpleFilterItem(pActivity, pList, 
						"cli_type", R.string.clientmanage_type, getVisitUrlProvider().ClientVisitGetType, "cli_type",false,"type");
				buildSimpleFilterItem(pActivity, pList, 
						"area_id", R.string.clientmanage_client_regional, getVisitUrlProvider().ClientVisitGetArea, "area_id",false,"area_id");
				buildSimpleFilterItem(pActivity, pList, 
						"cli_level_id", R.string.clientmanage_client_level, getVisitUrlProvider().ClientVisitGetLevel, "cli_level_id",true,"cli_level_id");
				pList.add(new InputFilterItem("visit_content", pActivity.getString(R.string.clientvisit_summary)));
				pList.add(new MultiItemFilterItem("is_star", R.string.clientvisit_importance)
								.addInfoItem("1", R.string.importance));
				// A null key is passed for the look range in this list, unlike the "uid" key in
				// the record branch.
				pList.add(new SimpleLookRangeFilterItem().setLookRangeHttpKey(null));
			}
		}
	}
	
	@Override
	public void onAddSetItem(ManageReportSetActivity pActivity) {
		int icon = FunUtils.getIcon(getFunId());
		pActivity.registerSetItem("visit", icon, pActivity.getString(R.string.clientvisit_manage_report));
		pActivity.registerSetItem("visit_plan", icon, 
				pActivity.getString(R.string.manage_report_form,pActivity.getString(R.string.visit_plan)));
	}
	
	@Override
	public String getRefreshManageReportEventCode() {
		return ClientVisitUtils.getUrlProvider(getFunId()).ClientVisitSetUser;
	}

	@Override
	public Class<?> getDetailTabActivityClass() {
		return ClientVisitUserViewPagerTabActivity.class;
	}
	
	@Override
	public void onHandleAlarmReceiverIntent(Context context, Intent intent,
			long alarmTime, String alarmSubId) {
		// A positive visit_time extra takes the place of the scheduler's alarmTime; unparsable or
		// missing values are assumed to parse to 0 or less and are ignored. Both are treated as
		// milliseconds, because the next line divides by 1000 to format an hour-and-minute string.
		long times = SystemUtils.safeParseLong(intent.getStringExtra("visit_time"));
		if(times > 0){
			alarmTime = times;
		}
		String time = DateFormatUtils.format(alarmTime / 1000, DateFormatUtils.getHm());
		String content = WUtils.getString(R.string.visit_Plan_alarm_title,time);
		
		String title = intent.getStringExtra("name");
		// The client id, the plan client id and the remark come from the intent extras, with the
		// client name also used as the notification or dialog title.
		PlanDataContext pc = new PlanDataContext(intent.getStringExtra("cli_id"),title,
										intent.getStringExtra("plan_cli_id")).setRemark(intent.getStringExtra("remark"));
		Bundle bundle = PlanUtils.buildLaunchPlanWorkFillBundle(getFunId(), pc);
		// onInitLaunchBundle may add to the bundle before fun_id is written, and the explicit
		// fun_id write comes last, so it overrides any fun_id placed there.
		onInitLaunchBundle(bundle);
		bundle.putString("fun_id", getFunId());
		if(IMKernel.isInBackground(context)){
			Intent i = new Intent(context, ClientVisitFillActivity.class);
			i.putExtras(bundle);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the
			// newest extras, which matches the single notification id.
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = SystemUtils.getNotification(title, R.drawable.ic_launcher, content, content, pi);
			// Assignment rather than OR replaces any flags set by getNotification, leaving only
			// auto-cancel, so tapping removes the notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
	        IMConfigManager.initNotificationSoundAndVibrate(notification);
	        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Notice_ID, notification);
		}else{
			// The foreground path nests the fill bundle under "fill", which is the key
			// DialogActivityPlugin reads when the positive button is pressed.
			Bundle b = DialogActivity.buildLaunchBundle(null, content + " " +title,
					context.getString(R.string.visit),context.getString(R.string.experience_tip_ok));
			b.putBundle("fill", bundle);
			ActivityValueTransfer.addPluginClassName(b, DialogActivityPlugin.class);
			// A single-task intent is used because this can run from an alarm receiver context,
			// not from an activity.
			Intent it = SystemUtils.createSingleTaskIntent(context, DialogActivity.class);
			it.putExtras(b);
			context.startActivity(it);
		}
	}

	@Override
	public Collection<? extends BaseItem> onLoadDrafts(
			final PullToRefreshActivity activity) {
		String funId = WUtils.getFunId(activity);
		if(getFunId().equals(funId)){
			// The list-item plugin is registered through the main-thread queue, so it attaches
			// after this call returns and the drafts have been handed back.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					activity.registerPlugin(new PlanListItemActivityPlugin());
				}
			});
			// Drafts are read from this function's plan draft table as ClientVisit items.
			return new PlanDraftHandler(PlanDraftHandler.getSimpleTableName(funId),null).readDrafts(ClientVisit.class);
		}else{
			return null;
		}
		
	}
	
	@Override
	public void onHandlePushIMNotice(IMNotice pIMNotice) {
		onHandleIMNotice(pIMNotice);
	}

	@Override
	public void onHandleIMNotice(IMNotice pIMNotice) {
		// Only the two plan types act; any other notice type is ignored here.
		if(pIMNotice.isType(Notice_VisitPlanClock)){
			addAlarm(pIMNotice);
		}else if(pIMNotice.isType(Notice_VisitPlanDelete)){
			removeAlarm(pIMNotice);
		}
	}
	
	/**
	 * Expects JSON content with plan_id, plan_cli_id, cli_id, cli_name and time. A missing
	 * required key makes getString or getLong throw, which is caught and printed, so no alarm is
	 * added; an empty plan_id, plan_cli_id or cli_id also adds nothing.
	 */
	public void addAlarm(IMNotice pIMNotice){
		try {
			JSONObject jobj = new JSONObject(pIMNotice.mContent);
			String planId = jobj.getString("plan_id");
			if(!TextUtils.isEmpty(planId)){
				String planCliId = jobj.getString("plan_cli_id");
				if(!TextUtils.isEmpty(planCliId)){
					String cliId = jobj.getString("cli_id");
					if(!TextUtils.isEmpty(cliId)){
						// The notice time is in seconds; for example a value of 1700000000 becomes
						// 1700000000000 ms for the alarm.
						long millis = jobj.getLong("time") *1000;
						
						// remark uses optString, so a missing remark does not stop the alarm,
						// unlike the other fields.
						PlanDataContext dataContext = new PlanDataContext(cliId, jobj.getString("cli_name"), planCliId)
							.setRemark(jobj.optString("remark"));
						
						// The alarm id combines planId and planCliId, which is the same id
						// removeAlarm rebuilds to delete a single alarm.
						AlarmItemManger.getInstance().addAlarm(
								ClientVisitUtils.getAlarmItemTableName(getFunId()), 
								ClientVisitUtils.buildAlarmItem(ClientVisitUtils.getAlarmItemId(planId, planCliId), 
										millis, dataContext), null);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only a successful visit-add event for this function's URL provider clears alarms.
		if(event.isEventCode(ClientVisitUtils.getUrlProvider(getFunId()).ClientVisitAdd) && event.isSuccess()){
			// The plan_cli_id param is assumed to be present in the event's HashMap param; a visit
			// with no plan client id leaves every alarm in place.
			HashMap<String, String> params = event.findParam(HashMap.class);
			String planCliId = params.get("plan_cli_id");
			if(!TextUtils.isEmpty(planCliId)){
				// The leading % matches on the plan client id alone, whatever plan id part the
				// alarm id holds.
				AlarmItemManger.getInstance().removeAlarmLike(
						ClientVisitUtils.getAlarmItemTableName(getFunId()),"%"+planCliId);
			}
			
		}
	}
	
	/**
	 * A delete notice with only plan_id removes every alarm whose id starts with that plan id;
	 * with plan_cli_id as well it removes the single alarm for that plan and client.
	 */
	public void removeAlarm(IMNotice pIMNotice){
		try {
			JSONObject jobj = new JSONObject(pIMNotice.mContent);
			// safeGetString is used here instead of getString, so a missing key falls to the empty
			// checks rather than to the catch.
			String planId = WUtils.safeGetString(jobj, "plan_id");
			if(!TextUtils.isEmpty(planId)){
				String planCliId = WUtils.safeGetString(jobj, "plan_cli_id");
				if(TextUtils.isEmpty(planCliId)){
					AlarmItemManger.getInstance().removeAllAlarmIdStartWith(
							ClientVisitUtils.getAlarmItemTableName(getFunId()), planId);
				}else{
					AlarmItemManger.getInstance().removeAlarm(
							ClientVisitUtils.getAlarmItemTableName(getFunId()), 
							ClientVisitUtils.getAlarmItemId(planId, planCliId), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String pUrl) {
		if(pUrl.startsWith("xbwq://navigate.native.visit_list")){
			Bundle bundle = new Bundle();
			// The visit list opens on its second page, index 1.
			bundle.putInt("page", 1);
			FunUtils.launchActivity(activity, getFunId(),ClientVisitTabActivity.class, bundle);
			return true;
		}else if(pUrl.contains("chart/analyzee/visit")){
			launchActivity(activity, BusinessAnalysisSubActivity.class, 
					WebViewActivity.buildLaunchBundle(pUrl, WUtils.getUrlParam(pUrl, "title"), false, false));
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.visit_time_list")){
			//visit_time_list
			String param = WUtils.getUrlParam(pUrl, "params");
			try {
				JSONObject obj = new JSONObject(param);
				HashMap<String, String> map = new HashMap<String, String>();
				WUtils.safePutJsonObjectToMap(map, obj);
				Bundle bundle = new Bundle();
				ActivityValueTransfer.addAllHttpMapValue(bundle, map);
				launchActivity(activity, ClientVisitTimesActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This and the following JSON branches return true even when parsing fails, so a bad
			// link is consumed without opening anything.
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.client_visit_record_list")){
			String param = WUtils.getUrlParam(pUrl, "params");
			try {
				JSONObject obj = new JSONObject(param);
				// Uses cli_id from the params JSON and passes null for the client name, while the
				// company variant below reads both from plain URL parameters.
				ClientVisitUtils.launchClientVisitRecordActivity(activity, getFunId(), 
						obj.getString("cli_id"), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.company_visit_record_list")){
			ClientVisitUtils.launchClientVisitRecordActivity(activity, getFunId(), 
					WUtils.getUrlParam(pUrl, "cli_id"), WUtils.getUrlParam(pUrl, "cli_name"));
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.user_visit_plan_list")){
			String param = WUtils.getUrlParam(pUrl, "params");
			try {
				JSONObject obj = new JSONObject(param);
				Bundle bundle = new Bundle();
				bundle.putString("uid", obj.getString("uid"));
				bundle.putString("uname", obj.getString("name"));
				// time_start is in seconds and is stored in milliseconds; for example 1600000000
				// becomes 1600000000000.
				bundle.putLong("time", 1000 * obj.getLong("time_start"));
				launchActivity(activity, ClientVisitTabActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.user_visit_record_list/")){
			String param = WUtils.getUrlParam(pUrl, "params");
			try {
				JSONObject obj = new JSONObject(param);
				Bundle bundle = new Bundle();
				bundle.putString("uid", obj.getString("uid"));
				bundle.putString("uname", obj.getString("uname"));
				launchActivity(activity, ClientVisitActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.visit_plan_list")){
			FunUtils.launchFunctionActivity(activity, getFunId());
			return true;
		}else if(pUrl.startsWith("xbwq://navigate.native.user_stats_setting")){
			String param = WUtils.getUrlParam(pUrl, "params");
			try {
				JSONObject obj = new JSONObject(param);
				String fun_id = obj.getString("fun_id");
				if(getFunId().equals(fun_id)){
					launchActivity(activity, ClientVisitSetupActivity.class, null);
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else if(pUrl.startsWith("xbwq://navigate.native.cli_visit_cover")){
			// The return value of the cover-list helper is passed through, so an unhandled cover
			// link is not consumed.
			return ClientWorkCoverListConfigurationCreator.handleWebUrlOverride(activity,
					getFunId(), pUrl, ClientVisitCoverListConfigurationCreator.class);
		}else if(pUrl.startsWith("xbwq://navigate.native.cli_no_sale_list")){
			HashMap<String, String> params = ClientManageUtils.getMapFromUrlParams(pUrl);
			// Only type "2" is handled.
			if(params.get("type") != null && params.get("type").equals("2")){
				IdAndName idName = ClientManageUtils.getCliTypeFromMap(params);
				String time_str = params.get("time_str");
				// The prefix is used only for the left header; for example a time_str of "Last
				// week" gives "Last week: " followed by the date range, while setTimeStr receives
				// the raw value.
				time_str = TextUtils.isEmpty(time_str) ? "" : time_str + ": ";
				NoSaleListBuilder builder = new NoSaleListBuilder();
				builder.setCountKey("no_visit_count")
					   .setUrl(ClientVisitUtils.getUrlProvider(getFunId()).ClientVisitCover)
					   .setTimeStart(params.get("time_start"))
					   .setTimeEnd(params.get("time_end"))
					   .setTimeStr(params.get("time_str"))
					   .setClientTypeIdAndName(idName.mPropertys.getStringValue("cli_type_url_param"), 
							   idName.mPropertys.getStringValue("cli_type_str"), idName.getId(), idName.getName())
					   .setHeaderRightColor(String.valueOf(R.color.orange))
					   .setDistributionBtn();
				// The date header is added only when both bounds are present; each bound must
				// parse as a long.
				if(!TextUtils.isEmpty(params.get("time_start")) && !TextUtils.isEmpty(params.get("time_end"))){
					builder.setHeaderLeft(time_str + ClientManageUtils.getCommonAnalysisDate(
							Long.valueOf(params.get("time_start")), 
							Long.valueOf(params.get("time_end"))));
				}
				builder.buildTitle("2");
				FunUtils.launchActivity(activity, getClientFunId(), ClientAnalyzeeListActivity.class, 
						ClientAnalyzeeListActivity.buildLaunchBundle(builder));
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Convenience overload that appends the built item to the list; all three overloads end in the
	 * String-name version below.
	 */
	public void buildSimpleFilterItem(BaseActivity pActivity,List<FilterItem> pList,String pId,int pNameId,
			String pUrl,String pHttpKey,boolean pHasNoChoose,String pFieldsId){
		pList.add(buildSimpleFilterItem(pActivity, pId, pNameId, pUrl, pHttpKey, pHasNoChoose, pFieldsId));
	}
	
	public FilterItem buildSimpleFilterItem(BaseActivity pActivity,String pId,int pNameId,
			String pUrl,String pHttpKey,boolean pHasNoChoose,String pFieldsId){
		return buildSimpleFilterItem(pActivity, pId, pActivity.getString(pNameId), pUrl, pHttpKey, pHasNoChoose, pFieldsId);
	}
	
	public FilterItem buildSimpleFilterItem(BaseActivity pActivity,String pId,String pName,
			String pUrl,String pHttpKey,boolean pHasNoChoose,String pFieldsId){
		// The bundle makes the multi-level picker load its choices from pUrl and report the choice
		// under pHttpKey.
		Bundle bundle = ClientManageUtils.buildMultiLevelActivityParams(pUrl, pHttpKey);
		SimpleFilterItem item = new SimpleFilterItem(pId, pName);
		// Only callers that pass true get the extra entry; in this file that is the client level
		// filter.
		if(pHasNoChoose){
			// extra "not chosen" option with id "0"
			item.addOtherInfoItem(InfoItemAdapter.InfoItem.build("0", pActivity.getString(R.string.no_choose)));
		}
		// pFieldsId names the custom field whose values the loader uses; it can differ from
		// pHttpKey, as with "type" against "cli_type".
		item.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(pActivity).setFieldsId(pFieldsId));
		return item.setLaunchClass(ClientManageMultiLevelActivity.class).setBundle(bundle);
	}
	
	/**
	 * The client function id used for every plugin registered in onInitClientFunIdPlugin and for
	 * the no-sale list launch.
	 */
	@Override
	public String getClientFunId() {
		return "9";
	}
	
	@Override
	public String getDefaultClientSortId() {
		return "3";
	}
	
	/**
	 * Registered for this funId in the constructor; its methods reach the outer configuration for
	 * the fun id, fill class and launches.
	 */
	private class FunIdPlugin implements LocusBusinessUIPlugin,LocusBusinessNamePlugin,
									     PlanFillLaunchPlugin,LocusBusinessLaunchPlugin,
									     FunctionCardProvider{
		@Override
		public void onInitPlanFillBundle(Bundle bundle,
				PlanDataContext planDataContext,
				HashMap<String, Propertys> defaultValues) {
			// The plan data fields are copied as separate extras, and PlanFillActivityPlugin is
			// attached so the fill screen handles them.
			bundle.putString("cli_id", planDataContext.cli_id);
			bundle.putString("cli_name", planDataContext.cli_name);
			bundle.putString("plan_cli_id", planDataContext.plan_cli_id);
			bundle.putSerializable("default_values", defaultValues);
			ActivityValueTransfer.addPluginClassName(bundle, PlanFillActivityPlugin.class);
		}

		@Override
		public int getMapMarkerResId(BusinessInfo businessInfo) {
			return R.drawable.selector_track_map2_red;
		}

		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo businessInfo) {
			return 0xffff796d;
		}

		@Override
		public int getListModeIcon(BusinessInfo businessInfo) {
			return R.drawable.track_timeline_visit;
		}

		@Override
		public int getGroupDataIcon(BusinessDataGroup businessDataGroup) {
			return 0;
		}

		@Override
		public String getBusinessName(String pType) {
			// The name is built from two custom-text placeholders, so it follows any renaming set
			// in CustomTextManager and ignores pType.
			return CustomTextManager.getInstance().formatCustomText("{baifang}{kehu}");
		}

		@Override
		public String getFunName() {
			return null;
		}
		
		@Override
		public boolean onLaunchBusinessDetail(Activity activity,
				String funId,String businessType, String businessId, long time,BusinessDataGroup businessDataGroup) {
			ClientVisitUtils.launchClientVisitRecordActivity(activity, 
					ClientVisitFunctionConfiguration.this.getFunId(), businessDataGroup.cli_id, null);
			return true;
		}

		@Override
		public boolean canLaunchDetail(String pBusinessType,
				BusinessDataGroup pBusinessDataGroup) {
			// Every business type can open detail, which always goes through
			// onLaunchBusinessDetail above.
			return true;
		}
		
		@Override
		public void onCreateFunctionCardButtonInfo(final String funId,final BaseActivity activity,
				List<FunctionCardButtonInfo> infos) {
			// The plan button first fetches the user's auth for this function; only on success is
			// the auth checked before the plan form opens, and a failed request does nothing.
			infos.add(new FunctionCardButtonInfo(activity.getString(R.string.visit_plan_add), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.pushEvent(WQEventCode.HTTP_GetAllAuth,new Object[]{funId})
					.addEventListener(new EventManager.OnEventListener() {
						
						@Override
						public void onEventRunEnd(Event event) {
							if(event.isSuccess()){
								Auth auth = event.findReturnParam(Auth.class);
								PlanUtils.checkPlanAuthAndLaunchPlanFill(activity, PlanVisitAddActivity.class,auth,funId);
							}
						}
					});
				}
			}));
			// The second button opens the fill screen directly, without the auth request.
			infos.add(new FunctionCardButtonInfo(activity.getString(R.string.add)+ activity.getString(R.string.visit), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchActivity(activity, getFillActivityClass(), null);
				}
			}));
		}
	}
	
	/**
	 * Attached to the dialog built in onHandleAlarmReceiverIntent; it reads the "fill" bundle from
	 * the dialog's own intent.
	 */
	private static class DialogActivityPlugin extends ActivityPlugin<BaseActivity> implements DialogActivity.DialogButtonClickPlugin{
		@Override
		public boolean onDialogButtonClick(DialogInterface dialog, int which) {
			// Only the positive button opens the fill screen, and the method returns false for
			// every button.
			if(which == DialogInterface.BUTTON_POSITIVE){
				SystemUtils.launchActivity(mActivity, ClientVisitFillActivity.class, 
						mActivity.getIntent().getBundleExtra("fill"));
			}
			return false;
		}
	}
}
