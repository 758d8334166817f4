/*
 * Gathers server endpoint paths for report, order, distribution, patrol, promotion, payment and
 * photo requests as public static final String constants, with no methods or state. Every value
 * starts with a slash and carries no scheme or host, so a caller has to join it to a base address
 * before sending. Because these are compile-time constants, javac copies the strings into every
 * class that reads them, so an edited value only reaches those classes once they are recompiled.
 */
package com.garbenor.waiqing.ui.a.common_modules;

public class CommonURL {
	/**
	 * Order deletion uses the shared /reportdel/ prefix of the report delete block further down,
	 * while ReportOrderRecord and ReportReturnVerify both sit under /report/reportOrder/.
	 */
	public static final String ReportOrderDelete = "/reportdel/orderdel";
	public static final String ReportOrderRecord = "/report/reportOrder/record";
	public static final String ReportGoodsCliPrice = "/report/goodscliprice";
	
	//有货无货
	public static final String ClientClistock = "/report/clistock";
	
	//送货延时审批--新的
	public static final String GoodsModifyDiliverApply = "/order/distribution/addApply";
	
	/**
	 * This path and the goods paths below live directly under /report/ and do not follow the add,
	 * detail, list, delete and edit prefix scheme used by the report blocks near the end of the
	 * class.
	 */
	public static final String Warehouse = "/report/warehouse";
	
	public static final String ReportReturnVerify = "/report/reportOrder/returnVerify";
	
	public static final String GoodsList = "/report/goods";
	
	public static final String GoodsDetail = "/report/goodsdetail";
	
	public static final String GoodsInfo = "/report/goodsinfo";
	//规格速记
	public static final String GoodsScan = "/report/scan";
	
	//拍照速记
	public static final String PictureScan = "/common/baseData/wordRecognition";
	
	/**
	 * Stock paths split between /report/ and the nested /report/mer/ prefix; GoodsStockByType
	 * differs from GoodsStock only by the type prefix on its last segment, typegoodsrecord against
	 * goodsrecord.
	 */
	public static final String GoodsStock = "/report/goodsrecord";
	public static final String GoodsStockByType = "/report/typegoodsrecord";
	public static final String GoodsRealStorage = "/report/mer/storage";
	public static final String GoodsHistory = "/report/mer/history";
	public static final String CommonGoods = "/report/mer/commonList";
	
	/**
	 * Both search paths add a search prefix to the last segment of an existing path, so
	 * searchgoods pairs with GoodsList and searchgoodsrecord with GoodsStock.
	 */
	public static final String GoodsSearch = "/report/searchgoods";
	
	public static final String GoodsStockSearch = "/report/searchgoodsrecord";
	
	/**
	 * The ordercfy paths reuse the detail, edit and list prefixes of the report blocks below, but
	 * this class holds no add or delete constant for them.
	 */
	public static final String ReportOrderCryDetail = "/reportdetail/ordercfydet";
	public static final String ReportOrderCryModify = "/reportedit/ordercfyedit";
	//多规格
	public static final String ReportOrderCryList = "/reportlist/ordercfylist";
	//签收
	public static final String ReportDelivery = "/distribution/deliveryup/deliverygoods";
	
	// 签收待核(审批)
	public static final String ArrivalWaitList = "/distribution/deliverylist/orderdelivelist";
	/**
	 * ArrivalWaitList and ArrivalWaitMap sit under /distribution/deliverylist/, while this path
	 * and ReportDelivery sit under /distribution/deliveryup/.
	 */
	public static final String ArrivalWaitOk = "/distribution/deliveryup/arrivalsureadd"; // 到货核对
	public static final String ArrivalWaitMap = "/distribution/deliverylist/ordermap";//签收地图标记
	//客户拜访计划
	public static final String PlanVisitGetClient = "/Clientele/PlanList";
	//销售订单订单审批
	public static final String ReportOrderApproval = "/report/approveorder";
	
	/**
	 * Patrol paths mix capitalised segments such as /Patrol/ with a lower-case /patrol/ prefix in
	 * ShopInspectionAddRouteCycleInfo, so each string has to be copied exactly as written,
	 * including its case.
	 */
	public static final String ShopInspectionOrg = "/Patrol/Branch";
	public static final String ShopInspectionPlanList = "/Patrol/PlanList";
	public static final String ShopInspectionRecordList = "/Patrol/RecordList";
	public static final String ShopInspectionPlanSearch = "/Patrol/SearchList";
	
	/**
	 * Route paths cover list, info, delete and one AltRoute path, which
	 * ShopInspectionAddAndEditRoute uses for both adding and editing a route.
	 */
	public static final String ShopInspectionRouteList = "/Patrol/RouteList";
	public static final String ShopInspectionRouteDetail = "/Patrol/RouteInfo";
	public static final String ShopInspectionDeleteRoute = "/Patrol/RouteDel";
	public static final String ShopInspectionAddAndEditRoute = "/Patrol/AltRoute";
	public static final String ShopInspectionAddRouteCycleInfo = "/patrol/Patrol/CycleInfo";
	public static final String ShopInspectionAddRouteToPlan = "/Patrol/AddToPlan";
	

	public static final String ShopInspectionHasPlan = "/Patrol/HasPlan";
	public static final String ShopInspectionAddPlan = "/Patrol/AddPlan";
	public static final String ShopInspectionModifyPlan = "/Patrol/EditPlan";
	
	public static final String ShopInspectionDeletePlan = "/Patrol/DelPlan";
	
	/**
	 * Promotion adds build their last segment from a stem plus add, e.g. promotion becomes
	 * promotionadd and inspection becomes inspectionadd.
	 */
	public static final String PromotionManage = "/sales/promotion";
	public static final String PromotionManageAdd = "/sales/promotionadd";
	
	public static final String PromotionInspection = "/sales/inspection";
	public static final String PromotionInspectionDetail = "/sale/inspection/info";
	public static final String PromotionInspectionAdd = "/sales/inspectionadd";
	
	public static final String PromotionSummaryAdd = "/sales/promotionsumma";
	//客户回款
	public static final String PaymentClientList = "/payment/client/list";
	/**
	 * Client and record payments each pair a list path with an info path; PaymentSearchClient
	 * shares the /common/baseData/ prefix with PictureScan.
	 */
	public static final String PaymentClientPayRecord = "/payment/client/info";
	//回款记录
	public static final String PaymentRecordList = "/payment/record/list";
	public static final String PaymentRecordDetail = "/payment/record/info";
	//添加回款
	public static final String PaymentRecordAdd = "/payment/record/add";
	//搜索客户
	public static final String PaymentSearchClient = "/common/baseData/search";
	
	//获取回款模块设置
	public static final String PaymentSettingGet = "/payment/record/getPaymentStatusSet";
	
	//图片库
	public static final String PhotoAdd = "/photo/add";
	/**
	 * Photo paths keep one /photo/ prefix and put the action in the last segment, unlike the
	 * report blocks, which put the action in the first segment.
	 */
	public static final String PhotoDetail = "/photo/detail";
	public static final String PhotoModify = "/photo/edit";
	public static final String PhotoList = "/photo/list";
	public static final String PhotoDelete = "/photo/del";
	public static final String PhotoGetType = "/photo/typelist";
	//放前端搜索
	public static final String SearchUserAndClient = "/index/search";
	
	/**
	 * Return reports follow the five-prefix scheme: /reportups/, /reportdetail/, /reportlist/,
	 * /reportdel/ and /reportedit/, each followed by return plus the action, e.g.
	 * /reportups/returnadd.
	 */
	public static final String ReportReturnAdd = "/reportups/returnadd";
	public static final String ReportReturnDetail = "/reportdetail/returndetail";
	public static final String ReportReturnList = "/reportlist/returnlist";
	public static final String ReportReturnDelete = "/reportdel/returndel";
	public static final String ReportReturnModify = "/reportedit/returnedit";
	
	
	/**
	 * Apart from ReportOrderAdd, the add, detail, list, delete and edit blocks below list the same
	 * seven stems in the same order: daysale, summa, storage, exhibit, arrival, date and compete.
	 * A new report kind therefore needs one constant in each block.
	 */
	public static final String ReportOrderAdd = "/reportups/orderadd";
	public static final String ReportSaleAdd = "/reportups/daysaleadd";
	public static final String ReportSummaryAdd = "/reportups/summaadd";
	public static final String ReportStorageAdd = "/reportups/storageadd";
	public static final String ReportDisplayAdd = "/reportups/exhibitadd";
	public static final String ReportArrivalAdd = "/reportups/arrivaladd";
	public static final String ReportDateAdd = "/reportups/dateadd";
	public static final String ReportCompeteAdd = "/reportups/competeadd";
	
	public static final String ReportSaleDetail = "/reportdetail/daysaledetail";
	public static final String ReportSummaryDetail = "/reportdetail/summadetail";
	public static final String ReportStorageDetail = "/reportdetail/storagedetail";
	public static final String ReportDisplayDetail = "/reportdetail/exhibitdetail";
	public static final String ReportArrivalDetail = "/reportdetail/arrivaldetail";
	public static final String ReportDateDetail = "/reportdetail/datedetail";
	public static final String ReportCompeteDetail = "/reportdetail/competedetail";
	
	
	public static final String ReportSaleList = "/reportlist/daysalelist";
	public static final String ReportSummaryList = "/reportlist/summalist";
	public static final String ReportStorageList = "/reportlist/storagelist";
	public static final String ReportDisplayList = "/reportlist/exhibitlist";
	public static final String ReportArrivalList = "/reportlist/arrivallist";
	public static final String ReportDateList = "/reportlist/datelist";
	public static final String ReportCompeteList = "/reportlist/competelist";
	
	
	/**
	 * Delete paths end in the stem plus del, e.g. /reportdel/daysaledel, while the edit block
	 * below uses the stem plus edit.
	 */
	public static final String ReportSaleDelete = "/reportdel/daysaledel";
	public static final String ReportSummaryDelete = "/reportdel/summadel";
	public static final String ReportStorageDelete = "/reportdel/storagedel";
	public static final String ReportDisplayDelete = "/reportdel/exhibitdel";
	public static final String ReportArrivalDelete = "/reportdel/arrivaldel";
	public static final String ReportDateDelete = "/reportdel/datedel";
	public static final String ReportCompeteDelete = "/reportdel/competedel";
	
	
	public static final String ReportSaleModify = "/reportedit/daysaleedit";
	public static final String ReportSummaryModify = "/reportedit/summaedit";
	public static final String ReportStorageModify = "/reportedit/storageedit";
	public static final String ReportDisplayModify = "/reportedit/exhibitedit";
	public static final String ReportArrivalModify = "/reportedit/arrivaledit";
	public static final String ReportDateModify = "/reportedit/dateedit";
	public static final String ReportCompeteModify = "/reportedit/competeedit";
	
	//设置
	public static final String MoreSettingGet = "/more/setting/get";
	
	//送货人
	public static final String ReportDeliverymanList = "/distribution/deliveryman/deliverymanlist";
	
	//产品信息维护
	public static final String ReportEditGoodsInfo = "/report/goods/edit";
}
