/*
 * Registers this module's functions with the application once, when the class is first initialized
 * by the JVM, since all the work sits in a static block. It wires each function id to its
 * configuration, list icon and folder icon, then to a solid icon, then maps custom-text keys to
 * default strings, and finally registers offline download handlers, offline HTTP providers,
 * download-screen providers and upload URLs with the OfflineManager singleton. Three private
 * providers describe rows on the offline download screen. The purchase-records provider also adds
 * a custom view, opens a client chooser before its first download, and installs an activity plugin
 * that asks the screen to refresh when the chosen clients change.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.PerspectiveTab3Activity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.a.offline.ChooseOfflinePurchaseClientActivity;
import com.garbenor.waiqing.ui.a.offline.CompanyDownloadFileHandler;
import com.garbenor.waiqing.ui.a.offline.GoodsPurchaseDownloadFileHandler;
import com.garbenor.waiqing.ui.a.offline.GoodsXmlDownloadFileHandler;
import com.garbenor.waiqing.ui.a.offline.LookOfflineClientPurchaseRecordActivity;
import com.garbenor.waiqing.ui.a.offline.OrderOfflineUploadDataProvider;
import com.garbenor.waiqing.ui.approval.common.ApprovalCommon;
import com.garbenor.waiqing.ui.approval.common.ApprovalCommonActivity;
import com.garbenor.waiqing.ui.approval.common.ApprovalCommonFunctionConfiguration;
import com.garbenor.waiqing.ui.clientmanage.ClientManageFunctionConfiguration;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.clientterminal.TerminalClientFunctionConfiguration;
import com.garbenor.waiqing.ui.clientterminal.TerminalOrderFunctionConfiguration;
import com.garbenor.waiqing.ui.clientterminal.TerminalVisitFunctionConfiguration;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitFunctionConfiguration;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.farmer.FarmerFunctionConfiguration;
import com.garbenor.waiqing.ui.farmer.FarmerVisitFunctionConfiguration;
import com.garbenor.waiqing.ui.farmerpig.FarmerpigFunctionConfiguration;
import com.garbenor.waiqing.ui.offline.HttpCacheDataOfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineActivity;
import com.garbenor.waiqing.ui.offline.OfflineActivityCallback;
import com.garbenor.waiqing.ui.offline.OfflineDataDownloadUICustomProtocol;
import com.garbenor.waiqing.ui.offline.OfflineDataDownloadUIProvider;
import com.garbenor.waiqing.ui.offline.OfflineFunctionActivity;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.photo.Photo;
import com.garbenor.waiqing.ui.photo.PhotoFunctionConfiguration;
import com.garbenor.waiqing.ui.promotion.promotioninspection.PromotionInspectionActivity;
import com.garbenor.waiqing.ui.promotion.promotioninspection.PromotionInspectionFunctionConfiguration;
import com.garbenor.waiqing.ui.promotion.promotionmanage.PromotionManageActivity;
import com.garbenor.waiqing.ui.report.GoodsPurchaseRecordsActivity;
import com.garbenor.waiqing.ui.report.ReportPhotoFunctionConfiguration;
import com.garbenor.waiqing.ui.report.arrival.Arrival;
import com.garbenor.waiqing.ui.report.arrival.ArrivalFunctionConfiguration;
import com.garbenor.waiqing.ui.report.arrival.ArrivalTabActivity;
import com.garbenor.waiqing.ui.report.compete.Compete;
import com.garbenor.waiqing.ui.report.date.Date;
import com.garbenor.waiqing.ui.report.date.DateFunctionConfiguration;
import com.garbenor.waiqing.ui.report.display.DisplayFunctionConfiguration;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.GoodsActivity;
import com.garbenor.waiqing.ui.report.goods.GoodsFunctionConfiguration;
import com.garbenor.waiqing.ui.report.order.OrderFunctionConfiguration;
import com.garbenor.waiqing.ui.report.payment.PaymentFunctionConfiguration;
import com.garbenor.waiqing.ui.report.payment.PaymentTabActivity;
import com.garbenor.waiqing.ui.report.returns.Returns;
import com.garbenor.waiqing.ui.report.returns.ReturnsFunctionConfiguration;
import com.garbenor.waiqing.ui.report.sale.Sale;
import com.garbenor.waiqing.ui.report.sale.SaleFunctionConfiguration;
import com.garbenor.waiqing.ui.report.storage.Storage;
import com.garbenor.waiqing.ui.report.storage.StorageFunctionConfiguration;
import com.garbenor.waiqing.ui.report.summary.Summary;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionFunctionConfiguration;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionTabActivity;
import com.garbenor.waiqing.ui.shopinspection.reportdetail.StorePlanReportDetailTabActivity;
import com.garbenor.waiqing.utils.WUtils;

/**
 * Has no instance state or methods of its own; everything it contributes happens through the
 * static initializer and the nested providers below.
 */
public class CommonModulesPlugin {
	
	/**
	 * Ids kept as constants because each is used in two places, at registration and again in
	 * addSolidFunIcon. All other ids are repeated as string literals, so a literal changed in one
	 * call and not the others silently breaks the link between a function and its icon or upload
	 * URL.
	 */
	public static final String FunId_Farmer = "47";
	public static final String FunId_ReportPayment = "100";
	public static final String FunId_Terminal = "101";
	public static final String FunId_TerminalVisit = "102";
	public static final String FunId_TerminalOrder = "103";

	static{
		// Function "106" is later given the solid drawable main2_icon_solid_105; the pairing is by
		// the id string, not by the drawable name. The 0 passed to setUseSimpleRemoteUI sits where
		// most other calls pass a string resource.
		WQApplication.registerFunctionInfo(R.string.fun_approval_common,R.drawable.main2_icon_2, R.drawable.main_floder_1,
				new ApprovalCommonFunctionConfiguration("106", ApprovalCommonActivity.class).setReflectPrefix(
						ApprovalCommon.class.getName()).setUseSimpleRemoteUI(true, 0));
		// Client visit ("8") is marked as having drafts and also gets an offline upload URL
		// further down, taken from the visit URL provider for the same id.
		WQApplication.registerFunctionInfo(R.string.fun_clientvisit,R.drawable.main2_icon_8, R.drawable.main_floder_4,
				new ClientVisitFunctionConfiguration("8").setHasDraft(true).
						setUseSimpleRemoteUI(true, R.string.visit));
		// The template id "1" is shared with the terminal client function registered next, so both
		// use the same template value.
		WQApplication.registerFunctionInfo(R.string.fun_clientmanage,R.drawable.main2_icon_9, R.drawable.main_floder_4,
				new ClientManageFunctionConfiguration("9").setUseSimpleRemoteUI(true, R.string.customer).setTemplateId("1"));
		// The three terminal functions (101, 102, 103) get their own list icons here but reuse the
		// solid icons of client (9), visit (8) and order (12) below.
		WQApplication.registerFunctionInfo(R.string.fun_terminal,R.drawable.main2_icon_9_1, R.drawable.main_floder_6,
				new TerminalClientFunctionConfiguration(FunId_Terminal).setTemplateId("1"));
		WQApplication.registerFunctionInfo(R.string.fun_terminal_visit,R.drawable.main2_icon_8_1, R.drawable.main_floder_6,
				new TerminalVisitFunctionConfiguration(FunId_TerminalVisit).setHasDraft(true));
		WQApplication.registerFunctionInfo(R.string.fun_terminal_order,R.drawable.main2_icon_12_1, R.drawable.main_floder_6,
				new TerminalOrderFunctionConfiguration(FunId_TerminalOrder));
		WQApplication.registerFunctionInfo(R.string.fun_farmer_visit,R.drawable.main2_icon_51, R.drawable.main_floder_4,
				new FarmerVisitFunctionConfiguration("51").setHasDraft(true));
		WQApplication.registerFunctionInfo(R.string.fun_farmer,R.drawable.main2_icon_47, R.drawable.main_floder_4,
				new FarmerFunctionConfiguration(FunId_Farmer));
		WQApplication.registerFunctionInfo(R.string.fun_farmerpig,R.drawable.main2_icon_52, R.drawable.main_floder_4,
				new FarmerpigFunctionConfiguration("52"));
		// Several functions share PerspectiveTab3Activity (ids 18, 13, 14, 15, 17, 22, 23 and 29).
		// Each is told apart by its id and, for all but 22, by a reflect prefix built from a model
		// class name, so renaming or moving those classes changes the prefix string.
		WQApplication.registerFunctionInfo(R.string.fun_cameraupload,R.drawable.main2_icon_18, R.drawable.main_floder_2,
				new PhotoFunctionConfiguration("18", PerspectiveTab3Activity.class).setReflectPrefix(
						Photo.class.getName()).setUseSimpleRemoteUI(true, R.string.photograph));
		// Order ("12") is the only function that registers both an upload URL and a separate
		// OrderOfflineUploadDataProvider in the offline block.
		WQApplication.registerFunctionInfo(R.string.fun_reportorder,R.drawable.main2_icon_12, R.drawable.main_floder_5,
				new OrderFunctionConfiguration("12").setUseSimpleRemoteUI(true, R.string.report_tag_order));
		WQApplication.registerFunctionInfo(R.string.fun_goods,R.drawable.main2_icon_30, R.drawable.main_floder_5,
				new GoodsFunctionConfiguration("30",GoodsActivity.class).setUseSimpleRemoteUI(true, R.string.goods));
		// Storage sets the same string resource as both its short name and its simple-remote-UI
		// label.
		WQApplication.registerFunctionInfo(R.string.fun_reportstorage,R.drawable.main2_icon_13, R.drawable.main_floder_5,
				new StorageFunctionConfiguration("13", PerspectiveTab3Activity.class).setReflectPrefix(
						Storage.class.getName()).setShortNameId(R.string.report_storage).
						setUseSimpleRemoteUI(true, R.string.report_storage));
		WQApplication.registerFunctionInfo(R.string.fun_reportsale,R.drawable.main2_icon_14, R.drawable.main_floder_5,
				new SaleFunctionConfiguration("14", PerspectiveTab3Activity.class).setShortNameId(R.string.xiaoliang).
						setReflectPrefix(Sale.class.getName()));
		WQApplication.registerFunctionInfo(R.string.fun_reportarrival,R.drawable.main2_icon_16, R.drawable.main_floder_5,
				new ArrivalFunctionConfiguration("16",ArrivalTabActivity.class).setReflectPrefix(Arrival.class.getName()));
		WQApplication.registerFunctionInfo(R.string.fun_reportreturns,R.drawable.main2_icon_15, R.drawable.main_floder_5,
				new ReturnsFunctionConfiguration("15", PerspectiveTab3Activity.class).setShortNameId(
						R.string.report_returns).setReflectPrefix(Returns.class.getName()));
		WQApplication.registerFunctionInfo(R.string.fun_reportdate,R.drawable.main2_icon_17, R.drawable.main_floder_5,
				new DateFunctionConfiguration("17",PerspectiveTab3Activity.class).setShortNameId(R.string.report_date_short_name).
						setReflectPrefix(Date.class.getName()));
		WQApplication.registerFunctionInfo(R.string.fun_chenlie,R.drawable.main2_icon_22, R.drawable.main_floder_5,
				new DisplayFunctionConfiguration("22",PerspectiveTab3Activity.class));
		WQApplication.registerFunctionInfo(R.string.fun_jingpin,R.drawable.main2_icon_23, R.drawable.main_floder_5,
				new ReportPhotoFunctionConfiguration("23",PerspectiveTab3Activity.class).setReflectPrefix(
						Compete.class.getName()).setShortNameId(R.string.report_compete).
						setUseSimpleRemoteUI(true, R.string.report_compete));
		// Id "29" reuses the list icon of "23" and, unlike "23", gets no solid icon and no upload
		// URL.
		WQApplication.registerFunctionInfo(R.string.fun_reportvisitsummary,R.drawable.main2_icon_23, R.drawable.main_floder_5,
				new ReportPhotoFunctionConfiguration("29",PerspectiveTab3Activity.class).
						setReflectPrefix(Summary.class.getName()));
		// Built from the FunId_ReportPayment constant, so its solid icon call below stays in step
		// if the id changes.
		WQApplication.registerFunctionInfo(R.string.fun_report_payment, R.drawable.main2_icon_53, R.drawable.main_floder_5,
				new PaymentFunctionConfiguration(FunId_ReportPayment,PaymentTabActivity.class));
		
		// This overload takes the id first and a bare activity class instead of a configuration
		// object. It is used for "32", "33" and "26", none of which get solid icons.
		WQApplication.registerFunctionInfo("32", R.string.offline_function, R.drawable.main2_icon_32, R.drawable.main_floder_1, OfflineFunctionActivity.class);
		WQApplication.registerFunctionInfo("33", R.string.offline_data, R.drawable.main2_icon_33, R.drawable.main_floder_1, OfflineActivity.class);
		
		
		// Promotion manage uses the plain FunctionConfiguration, not a subclass, and is the only
		// entry here built that way.
		WQApplication.registerFunctionInfo(R.string.fun_promotionmanage, R.drawable.main2_icon_38, R.drawable.main_floder_5, new FunctionConfiguration("38", PromotionManageActivity.class).setShortNameId(R.string.promotion_short).setHasDraft(true));
		WQApplication.registerFunctionInfo(R.string.fun_promotioninspection, R.drawable.main2_icon_39, R.drawable.main_floder_5, new PromotionInspectionFunctionConfiguration("39", PromotionInspectionActivity.class).setHasDraft(true).setUseSimpleRemoteUI(true, R.string.promotion_short));
		// Shop inspection ("25") passes 0 to setUseSimpleRemoteUI like "106" and gets no solid
		// icon.
		WQApplication.registerFunctionInfo(R.string.fun_shopinspection, R.drawable.main2_icon_25, R.drawable.main_floder_5, new ShopInspectionFunctionConfiguration("25", ShopInspectionTabActivity.class).setUseSimpleRemoteUI(true, 0));
		WQApplication.registerFunctionInfo("26", R.string.fun_report_detail, R.drawable.main2_icon_26, R.drawable.main_floder_5, StorePlanReportDetailTabActivity.class);
		
		// Solid icons are keyed by id string. Ids registered above but absent from this list (25,
		// 26, 29, 30, 32, 33) receive no solid icon from this class.
		FunUtils.addSolidFunIcon("106", R.drawable.main2_icon_solid_105);
		FunUtils.addSolidFunIcon("8", R.drawable.main2_icon_solid_8);
		FunUtils.addSolidFunIcon("9", R.drawable.main2_icon_solid_9);
		FunUtils.addSolidFunIcon("12", R.drawable.main2_icon_solid_12);
		FunUtils.addSolidFunIcon("13", R.drawable.main2_icon_solid_13);
		FunUtils.addSolidFunIcon("14", R.drawable.main2_icon_solid_14);
		FunUtils.addSolidFunIcon("15", R.drawable.main2_icon_solid_15);
		FunUtils.addSolidFunIcon("16", R.drawable.main2_icon_solid_16);
		FunUtils.addSolidFunIcon("17", R.drawable.main2_icon_solid_17);
		FunUtils.addSolidFunIcon("18", R.drawable.main2_icon_solid_18);
		FunUtils.addSolidFunIcon("22", R.drawable.main2_icon_solid_22);
		FunUtils.addSolidFunIcon("23", R.drawable.main2_icon_solid_23);
		
		// The remaining entries use the FunId_ constants where they exist, so these lines must
		// follow any change to those constants automatically.
		FunUtils.addSolidFunIcon("38", R.drawable.main2_icon_solid_38);
		FunUtils.addSolidFunIcon("39", R.drawable.main2_icon_solid_39);
		FunUtils.addSolidFunIcon("52", R.drawable.main2_icon_solid_52);
		FunUtils.addSolidFunIcon(FunId_Farmer, R.drawable.main2_icon_solid_47);
		FunUtils.addSolidFunIcon("51", R.drawable.main2_icon_solid_51);
		FunUtils.addSolidFunIcon(FunId_ReportPayment, R.drawable.main2_icon_solid_53);
		FunUtils.addSolidFunIcon(FunId_Terminal, R.drawable.main2_icon_solid_9);
		FunUtils.addSolidFunIcon(FunId_TerminalVisit, R.drawable.main2_icon_solid_8);
		FunUtils.addSolidFunIcon(FunId_TerminalOrder, R.drawable.main2_icon_solid_12);
		
		// Each key is paired with its default string resource in the CustomTextManager singleton.
		// The keys are matched as exact strings, so they must stay identical to whatever text
		// refers to them.
		CustomTextManager.getInstance().addVarDefaultStringId("kehu", R.string.var_client);//用途：客户
		CustomTextManager.getInstance().addVarDefaultStringId("baifang", R.string.var_visit);
		CustomTextManager.getInstance().addVarDefaultStringId("shangpin", R.string.var_goods);
		CustomTextManager.getInstance().addVarDefaultStringId("dingdan", R.string.var_order);
		CustomTextManager.getInstance().addVarDefaultStringId("jinhuo", R.string.var_jinhuo);
		CustomTextManager.getInstance().addVarDefaultStringId("kucun", R.string.var_storage);
		CustomTextManager.getInstance().addVarDefaultStringId("xiaoliang", R.string.var_sale);
		CustomTextManager.getInstance().addVarDefaultStringId("tuihuo", R.string.var_return);
		CustomTextManager.getInstance().addVarDefaultStringId("daohuo", R.string.var_arrival);
		CustomTextManager.getInstance().addVarDefaultStringId("dinghuo", R.string.var_order_goods);
		CustomTextManager.getInstance().addVarDefaultStringId("shengchanriqi", R.string.var_production_date);
		CustomTextManager.getInstance().addVarDefaultStringId("linqishangpin", R.string.var_date_goods);
		CustomTextManager.getInstance().addVarDefaultStringId("daodianqiandao", R.string.var_arrival_sign);
		CustomTextManager.getInstance().addVarDefaultStringId("lidianqiantui", R.string.var_leave_sign);
		CustomTextManager.getInstance().addVarDefaultStringId("quyu", R.string.var_region);
		// These two keys take their defaults from shop-inspection strings rather than var_
		// strings, unlike the entries around them.
		CustomTextManager.getInstance().addVarDefaultStringId("daodian", R.string.shopinspection_arrive_store);
		CustomTextManager.getInstance().addVarDefaultStringId("lidian", R.string.shopinspection_leave_store);
		CustomTextManager.getInstance().addVarDefaultStringId("xundian", R.string.var_xundian);
		CustomTextManager.getInstance().addVarDefaultStringId("linqi", R.string.var_linqi);
		CustomTextManager.getInstance().addVarDefaultStringId("chenlie", R.string.var_chenlie);
		CustomTextManager.getInstance().addVarDefaultStringId("jingpin", R.string.var_jingpin);
		CustomTextManager.getInstance().addVarDefaultStringId("paizhao", R.string.var_paizhao);
		CustomTextManager.getInstance().addVarDefaultStringId("shenqing", R.string.var_shenqing);
		CustomTextManager.getInstance().addVarDefaultStringId("baoxiao", R.string.var_baoxiao);
		CustomTextManager.getInstance().addVarDefaultStringId("shizheng", R.string.var_shizheng);
		CustomTextManager.getInstance().addVarDefaultStringId("huikuan", R.string.var_huikuan);
		
		//离线数据
		{
			// One handler object is registered twice, as the download file handler for Company and
			// as the offline HTTP provider for the client-list URL of function "9". The same
			// instance therefore serves both the downloaded client data and offline answers to
			// that path.
			CompanyDownloadFileHandler handler = new CompanyDownloadFileHandler();
			OfflineManager offlineManager = OfflineManager.getInstance();
			offlineManager.registerDownloadFileHandler(Company.class, handler);
			offlineManager.registerOfflineHttpProvider(ClientManageUtils.getUrlProvider("9").ClientList, handler);
			
			// The goods handler serves Goods downloads and six goods-related request paths. A new
			// goods path needs its own registerOfflineHttpProvider line, since each path is
			// registered separately.
			GoodsXmlDownloadFileHandler xmlHandler = new GoodsXmlDownloadFileHandler();
			offlineManager.registerDownloadFileHandler(Goods.class, xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/goods", xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/searchgoods",xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/scan",xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/goodscliprice",xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/warehouse",xmlHandler);
			offlineManager.registerOfflineHttpProvider("/report/goodsinfo",xmlHandler);
			
			// This handler covers purchase-record downloads and is also registered below for
			// "/report/clistock" and "/report/goodsrecord".
			GoodsPurchaseDownloadFileHandler deHandler = new GoodsPurchaseDownloadFileHandler();
			offlineManager.registerDownloadFileHandler(GoodsPurchaseRecordsActivity.GoodsPurchaseRecords.class, deHandler);
			offlineManager.registerUploadDataProvider("12", new OrderOfflineUploadDataProvider());
			offlineManager.registerOfflineHttpProvider("/report/clistock",deHandler);
			
			// A single cache provider answers the Leader URL and the photo type list path.
			HttpCacheDataOfflineHttpProvider cacheProvider = new HttpCacheDataOfflineHttpProvider();
			offlineManager.registerOfflineHttpProvider(URLUtils.Leader, cacheProvider);
			
			offlineManager.registerOfflineHttpProvider("/photo/typelist", cacheProvider);
			offlineManager.registerOfflineHttpProvider("/report/goodsrecord", deHandler);
			// The key "/offline/downclientorder" is also read in onUpdateView and passed to
			// requestUpdateUI by the activity plugin. All three copies must stay equal, or the
			// record section and the refresh stop matching this provider.
			offlineManager.registerOfflineDataDownloadUIProvider("/offline/downclient", new ClientOfflinePlugin());
			offlineManager.registerOfflineDataDownloadUIProvider("/offline/downgoods", new GoodsOfflinePlugin());
			offlineManager.registerOfflineDataDownloadUIProvider("/offline/downclientorder", new OrderPurchaseOfflineUIProvider());
			
			// Upload URLs are keyed by function id. "8" takes its path from the visit URL
			// provider, and the others are fixed paths whose ids match the report functions
			// registered above.
			offlineManager.registerUploadUrl("8", ClientVisitUtils.getUrlProvider("8").ClientVisitAdd);
			offlineManager.registerUploadUrl("12", "/reportups/orderadd");
			offlineManager.registerUploadUrl("13", "/reportups/storageadd");
			offlineManager.registerUploadUrl("14", "/reportups/daysaleadd");
			offlineManager.registerUploadUrl("16", "/reportups/arrivaladd");
			offlineManager.registerUploadUrl("15", "/reportups/returnadd");
			offlineManager.registerUploadUrl("17", "/reportups/dateadd");
			offlineManager.registerUploadUrl("22", "/reportups/exhibitadd");
			offlineManager.registerUploadUrl("23", "/reportups/competeadd");
			
			offlineManager.registerUploadUrl("18", "/photo/add");
		}
	}
	
	/**
	 * The purchase-records row on the offline download screen. It supplies a custom view and
	 * intercepts the update button, and it acts as the click listener for its own manage button.
	 */
	private static class OrderPurchaseOfflineUIProvider implements OfflineDataDownloadUIProvider,OfflineDataDownloadUICustomProtocol,View.OnClickListener{
		
		@Override
		public CharSequence getName() {
			return WUtils.getString(R.string.report_purchase_records);
		}

		@Override
		public CharSequence getDialogName() {
			return getName();
		}

		@Override
		public Class<?> getDownloadItemClass() {
			return GoodsPurchaseRecordsActivity.GoodsPurchaseRecords.class;
		}

		@Override
		public boolean isShowDialogItem() {
			// The dialog row is offered only after at least one client has been chosen. With a
			// count of 0 the row is hidden.
			return ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientCount() > 0;
		}
		
		/**
		 * Request code handed to the chooser launch in onUpdateBtnClicked.
		 */
		private int RequestCode_ChooseClient = 200;

		@Override
		public View getCustomView(BaseActivity baseActivity,
				OfflineActivityCallback callback) {
			// Each call installs a new plugin on the given activity, carrying the screen callback.
			// The plugin is how a return from the client chooser leads to a refresh of this row.
			baseActivity.registerPlugin(new OrderPurchaseOfflineActivityPlugin(callback));
			
			// Only btManage gets a listener, and the listener is this provider, so onClick below
			// receives that button's clicks.
			View view = SystemUtils.inflate(baseActivity, R.layout.order_purchase_offline_data_download);
			view.findViewById(R.id.btManage).setOnClickListener(this);
			return view;
		}

		@Override
		public void onUpdateView(BaseActivity baseActivity, View view) {
			View rView = view.findViewById(R.id.viewRecordManage);
			// A download time of 0 is taken to mean this path was never downloaded, so the record
			// section is hidden. Any other value shows it with the current chosen-client count
			// formatted into the string.
			if(OfflineManager.getInstance().getDownloadDataTime("/offline/downclientorder") == 0){
				rView.setVisibility(View.GONE);
			}else{
				rView.setVisibility(View.VISIBLE);
				TextView textView = (TextView) view.findViewById(R.id.tvRecordNumber);
				String text = baseActivity.getString(R.string.offline_client_stock_record_number, 
						ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientCount());
				textView.setText(text);
			}
		}

		@Override
		public boolean onUpdateBtnClicked(BaseActivity baseActivity, View view) {
			// With clients already chosen, this returns false without doing anything. With none
			// chosen, it opens the chooser for a result and returns true, so the returned flag
			// reports whether the chooser was launched.
			if(ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientCount() > 0)
				return false;
			else{
				SystemUtils.launchActivityForResult(baseActivity, ChooseOfflinePurchaseClientActivity.class, RequestCode_ChooseClient);
				return true;
			}
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btManage){
				Bundle bundle = new Bundle();
				// The "offline" flag is set to true in the bundle given to the record viewer.
				bundle.putBoolean("offline", true);
				// The view's context is cast to Activity, so this relies on the view having been
				// inflated with an activity context, as getCustomView does with baseActivity.
				SystemUtils.launchActivity((Activity) v.getContext(), LookOfflineClientPurchaseRecordActivity.class, bundle);
			}
		}
	}
	
	/**
	 * Watches the stored chosen-client ids across resumes of the host activity and asks the
	 * offline screen to refresh the purchase-records row when they change.
	 */
	private static class OrderPurchaseOfflineActivityPlugin extends ActivityPlugin<BaseActivity>{
		/**
		 * Starts as null, so the first non-empty id string read on resume always counts as a
		 * change.
		 */
		private String mCurrentChooseClientIds;
		private OfflineActivityCallback mCallback;
		public OrderPurchaseOfflineActivityPlugin(OfflineActivityCallback callback){
			mCallback = callback;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// The ids are read fresh on every resume, which covers returning from the chooser. For
			// example, a stored "3,5" differs from null, so the field becomes "3,5" and one
			// refresh is requested. The next resume with "3,5" requests nothing, and a later "3,7"
			// triggers another.
			String clientIds = ChooseOfflinePurchaseClientActivity.readChoosePurchaseClient();
			// An empty or null id string never triggers a refresh and leaves the last seen ids in
			// place.
			if(!TextUtils.isEmpty(clientIds)
					&& !TextUtils.equals(clientIds, mCurrentChooseClientIds)){
				mCurrentChooseClientIds = clientIds;
				mCallback.requestUpdateUI("/offline/downclientorder");
			}
		}
	}
	
	/**
	 * The goods row has no custom view and is always offered in the dialog, regardless of download
	 * state.
	 */
	private static class GoodsOfflinePlugin implements OfflineDataDownloadUIProvider{
		
		@Override
		public CharSequence getName() {
			return WUtils.getString(R.string.offline_goods_data);
		}

		@Override
		public CharSequence getDialogName() {
			return getName();
		}

		@Override
		public Class<?> getDownloadItemClass() {
			return Goods.class;
		}

		@Override
		public boolean isShowDialogItem() {
			return true;
		}
		
	}
	
	/**
	 * The client-list row is built like the goods row: its item class is Company, which matches
	 * the download handler registered for Company above, and it is always offered in the dialog.
	 */
	private static class ClientOfflinePlugin implements OfflineDataDownloadUIProvider{

		@Override
		public CharSequence getName() {
			return WUtils.getString(R.string.offline_clientlist_data);
		}

		@Override
		public CharSequence getDialogName() {
			return getName();
		}

		@Override
		public Class<?> getDownloadItemClass() {
			return Company.class;
		}

		@Override
		public boolean isShowDialogItem() {
			return true;
		}
		
	}
	
	
}
