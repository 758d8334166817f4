/*
 * Shows one order's detail list and keeps its buttons and rows in step with each loaded order.
 * onInitParams sets the delete, edit and detail codes and the data classes for the inherited
 * detail flow. onAddFieldsItem builds the rows and the two header TextViews once; after each load,
 * onUpdateUI fills the headers, toggles the payment rows and adds or hides tab buttons. Delivery,
 * payment, approval, arrival and delivery-apply events share one RefreshActivityEventHandler built
 * on the pull-to-refresh plugin. Tab clicks open the delivery, repayment fill or arrival screen
 * for mId.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalItemBase;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.approval.ApprovalStatusAdapter;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientLocationActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportDetailActivity;
import com.garbenor.waiqing.ui.report.ReportDetailGoodsFieldsItemUIType;
import com.garbenor.waiqing.ui.report.ReportGroupUIProvider;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.ui.report.ReportSettingGetActivityPlugin;
import com.garbenor.waiqing.ui.report.arrival.ArrivalOkActivity;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends ReportDetailActivity implements ApprovalFieldsDetailActivityPlugin.ApprovalInterface
	,InfoItemGroupFieldsItem.InfoItemGroupBuildListener{
	/**
	 * Public keys under which onInitModifyInfoItemGroup stores the custom-field aliases of
	 * sin_price and amount in each goods sub-row's DataContext.
	 */
	public static final String mInfoItemSinPrice = "sin_price_name";
	public static final String mInfoItemAmount = "amount_name";
	
	/**
	 * Keys of the two receipt rows that onOneRefreshEventEnd removes when the detail result has
	 * is_receive false.
	 */
	private String mInfoItemReceiptInfoId = "consignee_info";
	private String mInfoItemReceiptExpressNum = "express_num";
	/**
	 * Keys of the three payment rows; they are built only for function id "12", and onUpdateUI
	 * then toggles them together.
	 */
	private String mInfoItemPayBlank = "pay_money_blank";
	private String mInfoItemPay = "pay_money";
	private String mInfoItemUnpay = "unpay_money";

	/**
	 * Used both as the payable row's key and as the property its DataContext creator reads.
	 */
	private final String mInfoItemAmountPayable = "amount_payable";
	private final String mInfoItemClientLocationId = "cli_location";
	/**
	 * Created in onAddFieldsItem and written in onUpdateUI, so the rows must be built before the
	 * first UI update.
	 */
	private TextView mTextViewOrderId;
	private TextView mTextViewGoodsInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!isUseCustomFields()){
			setIsHideViewFirstLoad(true);
		}

		// The agree runner gets the same code that getApproveEventCode returns, so approval
		// requests and their refresh use one code.
		mEventManager.registerEventRunner(getApproveEventCode(), new ApprovalFieldsDetailActivityPlugin.AgreeRunner("/report/approveorder"));
		
		// One handler instance serves five event codes; four go through
		// registerActivityEventHandlerEx, the approve code through registerActivityEventHandler.
		final RefreshActivityEventHandler eventHandler = new RefreshActivityEventHandler(mPullToRefreshPlugin);
		registerActivityEventHandlerEx("/distribution/deliveryup/deliverygoods", eventHandler);
		registerActivityEventHandlerEx("/payment/record/add", eventHandler);
		registerActivityEventHandler(getApproveEventCode(), eventHandler);
		registerActivityEventHandlerEx("/distribution/deliveryup/arrivalsureadd", eventHandler);
		registerActivityEventHandlerEx("/order/distribution/addApply", eventHandler);
		
		// Status label pinned to the right end of the title bar, vertically centered, with a 10dp
		// right margin.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 0, WUtils.dipToPixel(10), 0);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		final TextView tv = new TextView(this);
		mRelativeLayoutTitle.addView(tv, rlp);
		tv.setCompoundDrawablePadding(WUtils.dipToPixel(2));
		// On every UI update the order status is written into the title label; the approve-status
		// callback also writes into that same label tv.
		registerPlugin(new DetailActivity.UpdateUIActivityPlugin<OrderCfy>(){

			@Override
			public void onUpdateUI(OrderCfy detail) {
				OrderUtils.setOrderStatus(new OrderActivity.MessageOrderStatusUIProvider() {
					
					@Override
					public void onSetApproveStatus(TextView tvApproveStatus, String verifyStatus, boolean tag) {
						ApprovalSetAdapter.setStatusForDetail(tv, verifyStatus);
					}
				}, tv, detail);
			}
		});
		
		// scroll the list to the approval status section
		tv.setOnClickListener(new View.OnClickListener() {
			
			// Target position is the sum of the counts of all sections before the first
			// ApprovalStatusAdapter plus that adapter's own count. With sections of 1, 1 and 5
			// items and an approval section of 3, it scrolls to 10. Without an approval section it
			// is the total of all counts.
			@Override
			public void onClick(View v) {
				int selection = 0;
				for(BaseAdapter ba:mSectionAdapter.getAllSectionAdapter()){
					if(ba instanceof ApprovalStatusAdapter){
						selection += ((ApprovalStatusAdapter) ba).getCount();
						break;
					}
					selection += ba.getCount();
				}
				getPullToRefreshPlugin().smoothSetSelection(selection);
			}
		});
		
		registerPlugin(new OrderDetailModifyDeliverPlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// The caller's "title" extra wins; an empty or missing one falls back to the order tag
		// followed by the detail string.
		attribute.mTitleText = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(attribute.mTitleText)){
			attribute.mTitleText = getString(R.string.report_tag_order) + getString(R.string.detail);
		}
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// Registered after the base setup so both plugins join the pull-to-refresh plugin already
		// set up by super.
		registerPlugin(new ReportSettingGetActivityPlugin());
		registerPlugin(new OrderPrintPlugin());
	}
	
	@Override
	public ApprovalItemBase getApprovalItem() {
		// Returns null until a detail has loaded, because onInitParams clears mReport; callers
		// that dereference it need a loaded order.
		return (OrderCfy) mReport;
	}

	@Override
	protected void onInitParams() {
		// Codes consumed by the inherited detail flow; code_delete matches what getDeleteEventCode
		// returns.
		code_delete = "/reportdel/orderdel";
		code_modify = "/reportedit/ordercfyedit";
		detail_url = "/reportdetail/ordercfydet";
		
		detailDataClazz = OrderCfy.class;
		toFillClazz = OrderFillActivity.class;
		mReport = null;
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}

	@Override
	public void onAddFieldsItem() {
		// Order-number header; 18dp top padding and the theme's horizontal padding, made copyable
		// on long press.
		mTextViewOrderId = new TextView(this);
		int padding = getResources().getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal);
		mTextViewOrderId.setPadding(padding, WUtils.dipToPixel(18), padding, 0);
		mTextViewOrderId.setTextColor(0xff7b7b7b);
		mTextViewOrderId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		CopyHelper.setCopyable(mTextViewOrderId);
		// With show_order_id off the TextView is still created and written by onUpdateUI but never
		// put in a section, so it is not shown. The setting defaults to true.
		if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getValues()
				.getBooleanValue("show_order_id", true)){
			mSectionAdapter.addSection(new HideableAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return mTextViewOrderId;
				}
			});
		}
		
		// Goods summary header is always added, whatever the function configuration.
		mTextViewGoodsInfo = new TextView(this);
		mTextViewGoodsInfo.setPadding(padding, WUtils.dipToPixel(13), padding, WUtils.dipToPixel(4));
		mTextViewGoodsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTextViewGoodsInfo.setTextColor(0xff7b7b7b);
		mSectionAdapter.addSection(new HideableAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return mTextViewGoodsInfo;
			}
		});
		
		createClientAndLocationFieldsItem();
		
		if(WUtils.getFunId(this).equals("12")){ // 只有功能号为12时才显示
			// These three rows exist only for this function id; for others getFieldsItem returns
			// nothing and onUpdateUI skips them through its null checks.
			new BlankFieldsItem(mInfoItemPayBlank).addToBuild(this);
			
			new SimpleFieldsItem(mInfoItemPay, R.string.report_repayment_status_2).setSimpleValuesDataContextCreator()
			.setInfoItemDisplayer(new MoneyInfoItemDisplayer())
			.addToBuild(this);
			new SimpleFieldsItem(mInfoItemUnpay, R.string.report_repayment_status_1)
				.setValuesDataContextCreator(new ValuesDataContextCreator() {
					
					@Override
					public DataContext createDataContext(Propertys propertys) {
						// Unpaid is total_price minus pay_money, both through safeParseDouble,
						// then turned into text by string concatenation. For total "100.5" and pay
						// "30" the row gets "70.5".
						final String pay = propertys.getStringValue("pay_money");
						final double total = WUtils.safeParseDouble(propertys.getStringValue("total_price"));
						double unPay = total - WUtils.safeParseDouble(pay);
						return new DataContext(mInfoItemUnpay,"" + unPay);
					}
				})
			.setInfoItemDisplayer(new MoneyInfoItemDisplayer())
			.addToBuild(this);
		}
		// Each element of the "data" list is parsed as an Order, and this activity, as the build
		// listener, turns each one into a goods sub-group in onInitModifyInfoItemGroup.
		new InfoItemGroupFieldsItem("add_mer")
				.setGroupName(getString(R.string.report_goods_detail))
				.setInfoItemGroupBuildListener(this)
				.setGroupUIProvider(new ReportGroupUIProvider())
				.setSubFieldsItemUIType(new ReportDetailGoodsFieldsItemUIType(false))
				.setValuesDataContextCreator(new ListValuesDataContextCreator("data", Order.class))
				.addToBuild(this);
		new SimpleFieldsItem(mInfoItemAmountPayable, R.string.report_payment)
			.setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys propertys) {
					// The id is empty; the values carry the three amounts plus alias names for the
					// payable, discount and total labels. A name key is set only when ext_field
					// lists that field, using its alias or a string resource when the alias is
					// empty.
					DataContext dc = new DataContext("");
					String amountPayable = propertys.getStringValue("amount_payable");
					String totalPrice = propertys.getStringValue("total_price");
					String discountRatio = propertys.getStringValue("discount_ratio");
					dc.setValue("amount_payable", amountPayable);
					dc.setValue("total_price", totalPrice);
					dc.setValue("discount_ratio", discountRatio);
					List<CustomFields> listFields = new ArrayList<CustomFields>();
					JsonParseUtils.parseArrays(propertys.getJSONArray("ext_field"), listFields, 
							CustomFields.class);
					// Only three field names are matched and other entries are ignored; a repeated
					// name overwrites the earlier alias.
					for(CustomFields fields : listFields){
						if(fields.name.equals("amount_payable")){
							String alias = fields.getAlias();
							if(TextUtils.isEmpty(alias)){
								alias = WUtils.getString(R.string.goods_need_pay);
							}
							dc.setValue("amount_payable_name", alias);
						}else if(fields.name.equals("discount_price")){
							String alias = fields.getAlias();
							if(TextUtils.isEmpty(alias)){
								alias = WUtils.getString(R.string.goods_favourable_pay);
							}
							dc.setValue("discount_price_name", alias);
						}else if(fields.name.equals("total_price")){
							String alias = fields.getAlias();
							if(TextUtils.isEmpty(alias)){
								alias = WUtils.getString(R.string.goods_real_pay);
							}
							dc.setValue("total_price_name", alias);
						}
					}
					return dc;
				}
			})
			.setInfoItemViewProvider(new ReportDetailGoodsFieldsItemUIType.AmountPabableViewProvider())
			.setNameChangeByCustomFields(false)
			.addToBuild(this);
		
		topWaitFieldsItem();
		// Row keyed war_id, built with a null name, showing the war_name property.
		new SimpleFieldsItem("war_id", null)
			.setValuesDataContextCreator(new SimpleValuesDataContextCreator("war_name"))
			.addToBuild(this);
		new SimpleFieldsItem(mInfoItemReceiptInfoId, R.string.report_order_receipt_info)
			.setValuesDataContextCreator(new ConsigneeDataContextCreator())
			.addToBuild(this);
		new SimpleFieldsItem(mInfoItemReceiptExpressNum, R.string.report_order_receipt_express_num)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		new BindGoodsFieldsItem("bind_name", R.string.report_order_bind_name)
			.addToBuild(this);
		new SimpleFieldsItem("remark", R.string.report_order_remark)
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		addUnameAndTimeFields();
		// Added at the bottom of the list. Verify states 0, 1 and 2 and delivery state 1 share
		// OrderStatusUIProvider; delivery state 3 uses OrderDeliverStatusUIProvider. The setting
		// provider lets the approver modify in every case.
		new ApprovalFieldsItem("status")
			.setTitle(WUtils.getString(R.string.report_order_status))
			.setDetailApprovalInterface(this)
			.setApproverSettingProvider(new ApprovalFieldsDetailActivityPlugin.ApprovalSettingProvider() {
				
				@Override
				public boolean isApproverCanModify() {
					return true;
				}
			})
			.addStatusUIProvider(OrderCfy.fixVerifyStatus("0"), 
					new OrderStatusUIProvider(this))
			.addStatusUIProvider(OrderCfy.fixVerifyStatus("1"), 
					new OrderStatusUIProvider(this))
			.addStatusUIProvider(OrderCfy.fixVerifyStatus("2"), 
					new OrderStatusUIProvider(this))
			.addStatusUIProvider(OrderCfy.fixDeliveryStatus("1"), 
					new OrderStatusUIProvider(this))
			.addStatusUIProvider(OrderCfy.fixDeliveryStatus("3"), 
					new OrderDeliverStatusUIProvider(this))
			.addToBuildBottom(this);
		
		// Registers the exception plugin and then adds its error-information row to this activity.
		registerPlugin(new OrderExceptionPlugin());
		OrderExceptionPlugin.buildErrorInfoFieldsItem(this);
	}

	private void createClientAndLocationFieldsItem() {
		// The creator is looked up from the current function's configuration and may be absent.
		ReportInfoItemGroupCreator creator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
				.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
		// The client name key is "name" when the function has no creator or the creator returns an
		// empty key.
		final String clientKey = creator == null ? "" : creator.getClientNameKey();
		ClientManageUtils.createClientDetailFieldsItem(
				getItemUIType(), 
				TextUtils.isEmpty(clientKey) ? "name" : clientKey)
		.addToBuild(this);
		// has_location_fields defaults to true; when off, neither the report location row nor the
		// client location row is built.
		if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getValues()
				.getBooleanValue("has_location_fields", true)){
			new LocationFieldsItem(mInfoItemLocationId)
				.setValuesDataContextCreator(new LocationValuesDataContextCreator())
				.addToBuild(this);
			new LocationFieldsItem(mInfoItemClientLocationId)
				.setValuesDataContextCreator(new ClientLocationValuesDataContextCreator())
				.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
					.arrowResId(R.drawable.tab2_btn_map_b)
					.infoItemChildViewClickHandler(new ClientLocationChildViewClickHandler()))
				.setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
					
					@Override
					public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem item, DataContext dc) {
						// The DataContext id holds the client address text: empty hides the arrow,
						// otherwise the address shows in gray. Returning true lets the update go
						// through in both cases.
						String location = dc.getId();
						if(TextUtils.isEmpty(location)){
							item.mShowArrow = false;
						}else{
							item.info(location).infoColorResId(R.color.gray);
						}
						return true;
					}
				})
				.addToBuild(this);
		}
	}
	
	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol detail) {
		// Each goods entry arrives as an Order; its mer_id names the sub-group, so sub-ids built
		// from it are unique per product.
		final Order order = (Order) detail;
		InfoItemGroupAdapter.InfoItemGroup ig = new InfoItemGroupAdapter.InfoItemGroup(order.mer_id);
		
		ReportInfoItemGroupCreator interHelper = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
				.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
		// The amount goes through GoodsCountHelper.floatToString and the two prices through
		// formatPrice. Each value is its own id and text, and the prices nest under sin_price and
		// price in the amount row's context.
		final String amountStr = GoodsCountHelper.floatToString(order.amount);
		DataContext dc = new DataContext(amountStr, amountStr);
		String sinPriceStr = WUtils.formatPrice(order.sin_price);
		dc.setValue("sin_price", new DataContext(sinPriceStr, sinPriceStr));
		String priceStr = WUtils.formatPrice(order.price);
		dc.setValue("price", new DataContext(priceStr, priceStr));
		// Aliases are copied only for sin_price and amount; an absent or empty ext_field leaves
		// the default labels.
		if(!WUtils.isCollectionEmpty(order.ext_field)){
			for(CustomFields fields : order.ext_field){
				if(fields.name.equals("sin_price")){
					dc.setValue(mInfoItemSinPrice, fields.getAlias());
				}else if(fields.name.equals("amount")){
					dc.setValue(mInfoItemAmount, fields.getAlias());
				}
			}
		}
		// The sub-item id uses the function's amount key, or "amount" when the function has no
		// ReportInfoItemGroupCreator.
		new SimpleFieldsItem(
				ig.buildSubId(interHelper == null ? "amount" : interHelper.getAmountHttpKeyName()), 
				order.getDeclaredGoods())
			.setInfoItemViewProvider(new GoodsDetailViewProvider())
			.setInfoItemCallback(new GoodsInfoItemCallback(order))
			.setNameChangeByCustomFields(false)
			.setDataContext(dc)
			.addToBuild(ig);
		// Per-goods remark row, with the raw remark as both id and text.
		new SimpleFieldsItem(ig.buildSubId("remark"), R.string.report_goods_remark)
			.setDataContext(new DataContext(order.remark, order.remark))
			.addToBuild(ig);
		return ig;
	}
	
	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder builder) {}

	@Override
	protected String getTitleTag() {
		return getString(R.string.report_tag_order);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess() && detail_url.equals(event.getStringCode())){
			// Receipt rows are removed only after a successful detail refresh whose result says
			// is_receive is false (the company setting's answer, refreshed with it, carries no
			// such flag). A missing flag is treated like false when safeGetBoolean returns false
			// for it.
			JSONObject job = event.findReturnParam(JSONObject.class);
			boolean isReceive = WUtils.safeGetBoolean(job, "is_receive");
			if(!isReceive){
				InfoItemAdapter.removeInfoItem(mSectionAdapter, mInfoItemReceiptInfoId);
				InfoItemAdapter.removeInfoItem(mSectionAdapter, mInfoItemReceiptExpressNum);
			}
		}
	}
	
	@Override
	public void onUpdateUI(Report detail) {
		super.onUpdateUI(detail);
		
		// Only OrderCfy details get the header, payment and tab-button handling; other Report
		// types stop after the base update.
		if(detail instanceof OrderCfy){
			OrderCfy order = (OrderCfy) detail;
			// An empty order code clears the header text, while the tag still holds the raw code,
			// which may be empty or null.
			if(!TextUtils.isEmpty(order.order_code)){
				mTextViewOrderId.setText(getString(R.string.report_arrival_order_id) + ": " + order.order_code);
			}else{
				mTextViewOrderId.setText("");
			}
			mTextViewOrderId.setTag(order.order_code);
			
			// Builds for example "label: ¥<formatted total>", six spaces, then the goods label and
			// the kind count made from total_num.
			StringBuffer buffer = new StringBuffer();
			buffer.append(getString(R.string.goods_real_pay_money))
				.append(": \u00A5")
				.append(WUtils.formatPrice(order.total_price))
				.append("      ")
				.append(getString(R.string.goods))
				.append(": ")
				.append(getString(R.string.report_kind, order.total_num));
			mTextViewGoodsInfo.setText(buffer);
			// A "restock" launch hides modify and delete; later updates in this method do not show
			// them again.
			if(getIntent().getBooleanExtra("restock", false)){
				mTabButtonAdapter.hideItem(R.string.modify);
				mTabButtonAdapter.hideItem(R.string.delete);
			}
			// 处理是否显示回款信息
			boolean showPay = !WQApplication.filterFunction(CommonModulesPlugin.FunId_ReportPayment)
					&& ReportSetting.isSettingOn(this, "1");
			// showPay needs the payment function left unfiltered and report setting "1" on; each
			// payment row, when present, follows that one flag.
			FieldsItem fi = getFieldsItem(mInfoItemPayBlank);
			if(fi != null){
				fi.setIsShow(showPay);
			}
			fi = getFieldsItem(mInfoItemPay);
			if(fi != null){
				fi.setIsShow(showPay);
			}
			fi = getFieldsItem(mInfoItemUnpay);
			if(fi != null){
				fi.setIsShow(showPay);
			}
			updateTabButtonAdapter(order);
		}
	}

	
	/**
	 * Shows the repayment button only when the loaded order's is_show_payment flag is set.
	 */
	public boolean needShowPayMoney(){
		OrderCfy order = (OrderCfy) getApprovalItem();
		return order.is_show_payment;
	}
	
	/**
	 * The delivery button needs setting "3" on, delivery_status "2" and the is_deliver_goods flag,
	 * all three together.
	 */
	public boolean needShowDelivery(){
		OrderCfy order = (OrderCfy) getApprovalItem();
		return ReportSetting.isSettingOn(this, "3")
				&& "2".equals(order.delivery_status)
				&& order.is_deliver_goods;
	}
	
	public void updateTabButtonAdapter(OrderCfy order){
		// True only when the order has approval data and the current user is its current approver.
		boolean isApproveCurrent = order.apd != null && order.apd.isSelfCurrentApproval();
		
		// Buttons are created once, the repayment one at index 0 and the others appended, and
		// later only shown or hidden, so repeated updates never add duplicates.
		if(needShowPayMoney()){
			if(mTabButtonAdapter.findTabButtonInfo(R.string.report_repatment) == null){
				TabButtonAdapter.TabButtonInfo info = new TabButtonAdapter.TabButtonInfo(getString(R.string.report_repatment), R.drawable.tab2_btn_payback);
				mTabButtonAdapter.addItem(0, info);
			}
			mTabButtonAdapter.showItem(R.string.report_repatment);
		}else{
			mTabButtonAdapter.hideItem(R.string.report_repatment);
		}
		// While the user is the current approver, the deliver and arrival buttons stay hidden
		// whatever their own conditions say.
		if(isApproveCurrent){
			mTabButtonAdapter.hideItem(R.string.report_order_deliver);
			mTabButtonAdapter.hideItem(R.string.report_arrival);
		}else{
			if(needShowDelivery()){
				if(mTabButtonAdapter.findTabButtonInfo(R.string.report_order_deliver) == null){
					TabButtonAdapter.TabButtonInfo info = new TabButtonAdapter.TabButtonInfo(
							getString(R.string.report_order_deliver),R.drawable.tab2_btn_deliver);
					mTabButtonAdapter.addItem(info);
				}
				mTabButtonAdapter.showItem(R.string.report_order_deliver);
			}else{
				mTabButtonAdapter.hideItem(R.string.report_order_deliver);
			}
			// For self-delivered orders the arrival button exists but stays hidden once
			// is_apply_delivery is set.
			if(order.isSelfDelivery()){
				if(mTabButtonAdapter.findTabButtonInfo(R.string.report_arrival) == null){
					TabButtonAdapter.TabButtonInfo info = new TabButtonAdapter.TabButtonInfo(
							getString(R.string.report_arrival),R.drawable.tab2_btn_receipt);
					mTabButtonAdapter.addItem(info);
				}
				if(order.mPropertys.getBooleanValue("is_apply_delivery")){
					mTabButtonAdapter.hideItem(R.string.report_arrival);
				}else{
					mTabButtonAdapter.showItem(R.string.report_arrival);
				}
			}else{
				mTabButtonAdapter.hideItem(R.string.report_arrival);
			}
		}
		
	}
	
	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo tbi) {
		super.onTabButtonClicked(tbi);
		
		// Buttons are told apart by comparing their id with the same label strings the buttons
		// were built from in updateTabButtonAdapter.
		if(getString(R.string.report_order_deliver).equals(tbi.getId())){
			// Passes the report's uid, or null when no detail has loaded yet.
			OrderUtils.launchOrderDeliverActivity(this, mId, mReport == null ? null : mReport.uid);
		}else if(getString(R.string.report_repatment).equals(tbi.getId())){
			OrderCfy oc = (OrderCfy) this.getApprovalItem();
			// Before any detail loads the order is null and the tap does nothing.
			if(oc != null){
				FunUtils.launchFillActivity(this, CommonModulesPlugin.FunId_ReportPayment, 
						new BundleBuilder()
						.putString("cli_id", oc.cli_id)
						.putString("cli_name", oc.cli_name)
						.putString("order_id", mId).build());
			}
		}else if(getString(R.string.report_arrival).equals(tbi.getId())){
			// Opens the arrival confirmation screen for this order id.
			ArrivalOkActivity.launch(this, mId);
		}
	}

	@Override
	public String getApproveEventCode() {
		return "/report/approveorder";
	}
	
	@Override
	public String getDeleteEventCode() {
		return "/reportdel/orderdel";
	}
	
	/**
	 * Builds the client-location row value: the address text as id and text, plus a
	 * SerializableLatLng only when the coordinates pass the validity check.
	 */
	private static class ClientLocationValuesDataContextCreator implements ValuesDataContextCreator{

		private final String mLocationKey;
		private final String mLatKey;
		private final String mLngKey;

		public ClientLocationValuesDataContextCreator(){
			this("cli_location", "cli_lat", "cli_lng");
		}
		
		public ClientLocationValuesDataContextCreator(String locationKey,String latKey,String lngKey){
			mLocationKey = locationKey;
			mLatKey = latKey;
			mLngKey = lngKey;
		}
		
		@Override
		public DataContext createDataContext(Propertys propertys) {
			String location = propertys.getStringValue(mLocationKey);
			double lat = propertys.getDoubleValue(mLatKey);
			double lng = propertys.getDoubleValue(mLngKey);
			DataContext dc = new DataContext(location, location);
			// Coordinates are cast to int before the check, so it sees whole degrees only: 31.9
			// becomes 31 and 0.5 becomes 0.
			if(WUtils.isLocationEffective((int)lat, (int)lng)){
				dc.setItem(new SerializableLatLng(lat, lng, location));
			}
			return dc;
		}
		
	}
	
	/**
	 * Opens the client location map when the row's context holds coordinates, shows a toast when
	 * it does not, and does nothing without a DataContext.
	 */
	private static class ClientLocationChildViewClickHandler implements FieldsBaseActivity.InfoItemChildViewClickHandler{

		@Override
		public void onHandleChildViewClicked(InfoItemAdapter.InfoItem item, int position, View v) {
			if(item.mDataContext != null){
				SerializableLatLng latlng = item.mDataContext.getItem(SerializableLatLng.class);
				if(latlng != null){
					// The launcher takes longitude before latitude, then the title and the address
					// text.
					SimpleClientLocationActivity.launch((Activity)v.getContext(), 
							latlng.lng, latlng.lat, 
							WUtils.getString(R.string.client_location), 
							latlng.getLocation());
				}else{
					ToastManager.getInstance().show(R.string.report_order_location_cannot_use);
				}
			}
		}
		
	}
}
