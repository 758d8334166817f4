/*
 * Builds the order-specific rows of each goods group inside a FillActivity: amount, unit price
 * ("sin_price"), total price ("price") and remark, in either an editable or a read-only layout.
 * Plugins registered on the activity tie these rows together. A change to the amount or unit price
 * recomputes the total, and a change of client clears the prices and asks for new ones. State
 * shared across groups lives on the activity as tags: a "price_handle" flag, the list of unit
 * price providers, and a PriceCache keyed by client id plus group id. Unit prices come from
 * "/report/goodscliprice", and "error_info" JSON is spread into the rows as red bracketed
 * messages.
 */
package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.Listener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillInfoBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityResultHandler;
import com.garbenor.waiqing.activity.fun.FillActivity.RemoveFillItemHandler;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextIdPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SimpleFillDataContextHttpValueProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.ui.EditNumberDecimalTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem.InfoItemBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem.InfoItemCallback;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.ChildFieldsItemDataContextPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.GoodsDataContextPropertysTransfer;
import com.garbenor.waiqing.ui.report.GoodsInfoItemCallback;
import com.garbenor.waiqing.ui.report.GoodsNumberInfoViewProvider;
import com.garbenor.waiqing.ui.report.GoodsSettingFieldsDataLoader;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportDetailGoodsFieldsItemUIType;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportGoodsFillActivity;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.ui.report.order.SelectSinglePriceActivity.Price;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.CenterDrawableWrapper;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group creator whose items are Order objects; each goods group adds a unit price and a total
 * price to the amount key supplied by the base creator.
 */
public class OrderInfoItemGroupCreator extends ReportInfoItemGroupCreator{

	public OrderInfoItemGroupCreator(String goodsFieldsName) {
		super(goodsFieldsName);
	}
	
	@Override
	public Report createDefaultItem() {
		return new Order("default");
	}
	
	@Override
	public boolean onBuildGoodsPropertys(Propertys p, Goods g) {
		// Seeds the unit price from the goods' cli_price only when none is set yet, so an existing
		// price is kept; the total is then recomputed from the current amount.
		if(!p.hasValue("sin_price")){
			p.put("sin_price", g.cli_price);
			onGoodsAmountChanged(p.getStringValue(getAmountHttpKeyName()), p);
		}
		return true;
	}
	
	@Override
	public void onGoodsAmountChanged(String amount, Propertys p) {
		// The base handling runs first, then the total is stored as amount × unit price as a
		// BigDecimal string; nothing is changed while the unit price is empty.
		super.onGoodsAmountChanged(amount, p);
		String price = p.getStringValue("sin_price");
		if(!TextUtils.isEmpty(price)){
			p.put("price", OrderUtils.createBigDecimal(amount).multiply(OrderUtils.createBigDecimal(price)).toString());
		}
	}
	
	@Override
	protected void createGroupItemAdapter(final FillActivity activity,
			final InfoItemGroup group,Report item, boolean editable) {
		final Order order = (Order)item;
		// This method runs once per goods group, but the price and error plugins below are
		// activity-wide, so the "price_handle" tag makes them register only on the first call.
		if(activity.getTag("price_handle") == null){
			activity.setTag("price_handle", true);
			activity.registerPlugin(new SetDataContextPlugin() {
				
				@Override
				public void onSetDataContext(String id, DataContext dc) {
					// When the client changes through a user choice, every fill item whose id ends
					// in "price" is cleared; that suffix also matches the "sin_price" ids, so unit
					// prices are emptied too.
					if("cli_id".equals(id)){
						if(activity.isSetFindResultFromChoose()){
							for(String itemid : activity.getFillItemIds()){
								if(itemid.endsWith("price")){
									activity.setDataContextUpdateUI(itemid, new DataContext(""));
								}else if(itemid.endsWith("sin_price")){
									activity.setDataContextUpdateUI(itemid, new DataContext(""));
								}
							}
						}
						
						// Every group's provider then re-requests prices; the cache key includes
						// the client id, so the new client misses the cache and goes to the
						// server.
						List<SinPriceInfoItemLaunchProvider> list = (List<SinPriceInfoItemLaunchProvider>) 
								activity.getIdTag(SinPriceInfoItemLaunchProvider.class.getName());
						if(list != null){
							for(SinPriceInfoItemLaunchProvider p : list){
								p.requestPrice();
							}
						}
					}else{
						// Group sub-item ids are split at the first '-' into group id and item
						// name; ids without '-' are ignored here.
						int index = id.indexOf("-");
						if(index >= 0){
							String groupId = id.substring(0, index);
							String itemName = id.substring(index + 1);
							// Recalculation is skipped while default find results are being
							// applied, so values loaded from the order are not overwritten during
							// setup.
							if(!activity.isSetFindResultDefault()){
								if(TextUtils.equals(itemName, getAmountHttpKeyName())){
									String priceId = InfoItemGroup.buildSubId(groupId, "price");
									Object td = activity.getIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag);
									String value = activity.getDataContextId(priceId);
									// The total follows the amount unless a full goods update is
									// running (UpdateGoodsAllInfoIdTag true) and the total already
									// has a value; during that update the returned values supply
									// the price themselves.
									if(td == null || !(Boolean)td || TextUtils.isEmpty(value)){
										// 修改总箱数后去除错误信息
										DataContext errorInforDataContext = activity.getDataContext("error_info");
										if(errorInforDataContext != null){
											// error_num holds the amount at the time the error was
											// recorded; if the user moves away from it, the
											// group's key is removed from error_info. Example:
											// error recorded at 5, amount changed to 6, so the
											// message is dropped; changed back to 5, it stays.
											double errorNum = dc.getDoubleValue("error_num", -1);
											double totalGoods = WUtils.safeParseDouble(dc.getId());
											if(errorNum > 0 && errorNum != totalGoods){
												JSONObject jsonObj = WUtils.safeToJsonObject(errorInforDataContext.getId());
												Object remove = jsonObj.remove(groupId);
												if(remove != null){
													errorInforDataContext.id = jsonObj.toString();
													activity.setDataContext("error_info", errorInforDataContext);
												}
											}
										}
										
										String count = dc.getId();
										String priceStr = activity.getDataContextId(InfoItemGroup.buildSubId(
												groupId, "sin_price"));
										// The new total is unit price × amount, formatted, and it
										// is written back only when it differs from the current
										// total.
										double price = calculateOriginalPrice(count, priceStr);
										String newValue = WUtils.formatPrice(price);
										if(!TextUtils.equals(value, newValue)){
											activity.setDataContextUpdateUI(priceId, new DataContext(newValue,newValue));
										}
									}
								}else if("sin_price".equals(itemName)){
									Object td = activity.getIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag);
									if(td == null || !(Boolean)td){
										String priceStr = activity.getDataContextId(InfoItemGroup.buildSubId(
												groupId,getAmountHttpKeyName()));
										double price = calculateOriginalPrice(priceStr,dc.getId());
										String value = WUtils.formatPrice(price);
										activity.setDataContextUpdateUI(InfoItemGroup.buildSubId(
												groupId,"price"), new DataContext(value,value));
									}
								}
							}
						}
					}
				}
			});
			
			// Errors are redistributed each time an error_info find result is handled, and once
			// more on a posted runnable so the rows built in this pass exist before it runs.
			activity.registerIdPlugin("error_info", new SetDataContextIdPlugin() {
				
				@Override
				public void onHandleFindResult(String id, DataContext dc) {
					handleErrorInfoData(activity);
				}
			});
			activity.post(new Runnable() {
				
				@Override
				public void run() {
					handleErrorInfoData(activity);
				}
			});
		}
		activity.setIdTag("show_storage", true);
		FieldsItem groupInfoItem = null;
		
		Object errorExtra = null;
		// In offline mode the launching intent's "error" extra is JSON keyed by item id; this
		// group's message becomes a red "[message]" extra for the amount row.
		if(activity.isOfflineMode()){
			String errorInfo = activity.getIntent().getStringExtra("error");
			if(!TextUtils.isEmpty(errorInfo)){
				JSONObject jsonObj = WUtils.safeToJsonObject(errorInfo);
				errorInfo = WUtils.safeGetString(jsonObj, item.getId());
				if(!TextUtils.isEmpty(errorInfo)){
					// 本地校验错误信息
					errorExtra = buildItemError(errorInfo);
				}
			}
		}
		
		String amountStr = GoodsCountHelper.floatToString(order.getAmount());
		
		String id = group.buildSubId(getAmountHttpKeyName());
		// The unit price defaults to "0.00" when the order has none, while the total defaults to
		// an empty string.
		String priceStr = TextUtils.isEmpty(order.sin_price)?"0.00":WUtils.formatPrice(order.sin_price);
		String sinPriceId = group.buildSubId("sin_price");
		String priceId = group.buildSubId("price");
		String setPriceStr = TextUtils.isEmpty(order.price) ? "" : WUtils.formatPrice(order.price);
		// Editable layout: an amount row that may be empty, defaulting to the order amount. Its
		// HTTP values carry mer_id as "id", the amount, and the goods properties.
		if(editable){
			groupInfoItem = new SimpleFieldsItem(id,order.getDeclaredGoods())
									.setNameChangeByCustomFields(false)
									.setFieldsDataLoader(new GoodsSettingFieldsDataLoader(activity))
									.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
											.viewProvider(new GoodsNumberInfoViewProvider(createCountChangeListener(activity))).extra(errorExtra))
									.setValuesDataContextCreator(new GoodsValuesDataContextCreator(getAmountHttpKeyName()))
									.setInfoItemCallback(new GoodsInfoItemCallback(order))
									.setFillInfoBuilder(new FillInfoBuilder()
														.canEmpty(true)
														.defaultFindResult(new DataContext(amountStr,amountStr))
														.httpProvider(new FillDataContextHttpValueProvider() {
															
															@Override
															public void onBuildFillHttpValue(String fieldId,
																	DataContext dc,
																	Propertys values) {
																values.put("id", order.mer_id);
																values.put(getAmountHttpKeyName(), dc.getId());
																GoodsDataContextPropertysTransfer.transfer(dc, values);
															}
														}));
			groupInfoItem.addToBuild(group);
		}else{
			// Read-only layout: the amount row shows the goods and, when tapped, opens the goods
			// fill screen for this group.
			final String groupId = group.getId();
			final Object infoItem_errorExtra = errorExtra;
			ValuesDataContextCreator valuesDataContextCreator = new SimpleValuesDataContextCreator(
					getAmountHttpKeyName()) {
				
				@Override
				public DataContext createDataContext(Propertys p) {
					// The activity's existing data context for the amount id is reused when
					// present, so extra values such as "error" survive; only its id and display
					// string are refreshed from p.
					DataContext dataContext = activity.getDataContext(id);
					if(dataContext == null){
						dataContext = super.createDataContext(p);
					}else{
						dataContext.id = dataContext.showString = p.getStringValue(getKey());
					}
					GoodsDataContextPropertysTransfer.setDataContext(dataContext, p);
					return dataContext;
				}
			};
			groupInfoItem = new SimpleFieldsItem(id,order.getDeclaredGoods())
					.setNameChangeByCustomFields(false)
					.setInfoItemViewProvider(new GoodsFillViewProvider(createCountChangeListener(activity)))
					.setDataContext(valuesDataContextCreator.createDataContext(order.mPropertys))
					.setCanEmpty(true)
					.setLaunchProvider(new InfoItemLaunchProvider() {
						
						@Override
						public void onLaunch(InfoItemLaunchInfo launchInfo, InfoItemAdapter.InfoItem infoItem,
								View v, FillActivity activity) {
							Propertys p = new Propertys();
							// The HTTP values of every field whose id starts with this group id
							// are gathered, then the "data" entry whose group_id matches is sent
							// to the goods screen with error_info added; if no entry matches,
							// nothing launches.
							for(FieldsItem fi : activity.getAllFieldsItem()){
								if(fi.getId().startsWith(groupId)){
									activity.buildHttpValues(fi.getId(), p);
								}
							}
							JSONArray jsonArray = p.getJSONArray("data");
							if(jsonArray != null){
								for(int i = 0;i < jsonArray.length();i ++){
									JSONObject jsonObj = jsonArray.optJSONObject(i);
									if(groupId.equals(jsonObj.optString("group_id"))){
										Bundle bundle = ReportGoodsFillActivity.buildLaunchBundle(order.toGoods(), 
												activity.getDataContextId("cli_id"));
										Propertys p2 = new Propertys(jsonObj);
										activity.buildHttpValues("error_info", p2);
										bundle.putSerializable("values",p2);
										SystemUtils.launchActivityForResult(activity, ReportGoodsFillActivity.class, bundle, 
												launchInfo.getRequestCode());
										break;
									}
								}
							}
						}
					})
					.setInfoItemCallback(new InfoItemCallback() {
						
						@Override
						public void onBuildInfoItem(InfoItem ii, ItemUIType type) {
							// The unit price and total sub-ids are attached to the info item as
							// extras, along with any offline error extra.
							ii.setExtra("sin_price", sinPriceId);
							ii.setExtra("price", priceId);
							ii.extra(infoItem_errorExtra);
						}
					})
					.setNameDisplayer(new InfoItemDisplayer() {
						
						@Override
						public boolean displayInfo(TextView tv, CharSequence name, InfoItem infoItem) {
							// The name is prefixed with a red "[error]" when handleErrorInfoData
							// has set an "error" value on the row's data context.
							if(infoItem.mDataContext != null){
								String infoItemErrorStr = (String) infoItem.mDataContext.getValue("error");
								if(!TextUtils.isEmpty(infoItemErrorStr)){
									tv.setText(buildItemError(infoItemErrorStr).append(name));
									return true;
								}
							}
							return false;
						}
					})
					.setHttpProvider(new FillDataContextHttpValueProvider() {
						
						@Override
						public void onBuildFillHttpValue(String fieldId,
								DataContext dc, Propertys values) {
							values.put("id", order.mer_id);
							values.put(getAmountHttpKeyName(), dc.getId());
							GoodsDataContextPropertysTransfer.transfer(dc, values);
						}
					})
					.setValuesDataContextCreator(valuesDataContextCreator);
			groupInfoItem.addToBuild(group);
			
			// Handles the goods screen result: "result" values are applied to the group and every
			// sub-item. UpdateGoodsAllInfoIdTag is set for the whole loop so the plugin does not
			// recompute totals from partly applied values, and finally clears it even if an update
			// throws.
			activity.registerIdPlugin(id, new LaunchActivityResultHandler() {
				
				@Override
				public boolean onLaunchActivityResult(Intent data) {
					Propertys p2 = (Propertys)data.getSerializableExtra("result");
					DataContext dataContext = activity.getDataContext(id);
					if(dataContext != null){
						activity.setIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag, true);
						try{
							for(FieldsItem fi : activity.getAllFieldsItem()){
								if(fi.getId().equals(groupId) || fi.getId().startsWith(InfoItemGroup.buildSubId(groupId, ""))){
									fi.updateFieldsItemValue(activity, p2);
								}
							}
						}finally{
							activity.setIdTag(ReportFillActivity.UpdateGoodsAllInfoIdTag, false);
						}
					}
					return true;
				}
			});
		}
		// In read-only mode the unit price item is linked to the amount item id and its
		// "sin_price" key through a ChildFieldsItemDataContextPlugin.
		if(!editable){
			activity.registerIdPlugin(sinPriceId, new ChildFieldsItemDataContextPlugin(id,"sin_price"));
		}
		
		// The provider list is created lazily and kept on the activity so a client change can
		// refresh every group. A group's provider is removed when its unit price item is removed,
		// so it stops taking part.
		List<SinPriceInfoItemLaunchProvider> listProvider = (List<SinPriceInfoItemLaunchProvider>) 
				activity.getIdTag(SinPriceInfoItemLaunchProvider.class.getName());
		if(listProvider == null){
			 listProvider = new ArrayList<SinPriceInfoItemLaunchProvider>();
			activity.setIdTag(SinPriceInfoItemLaunchProvider.class.getName(), listProvider);
		}
		final SinPriceInfoItemLaunchProvider sinPriceLaunchProvider = new SinPriceInfoItemLaunchProvider(activity, 
				sinPriceId, group);
		activity.registerIdPlugin(sinPriceId, new RemoveFillItemHandler() {
			
			@Override
			public void onRemoveFillItem(String id) {
				List<SinPriceInfoItemLaunchProvider> list = (List<SinPriceInfoItemLaunchProvider>) 
						activity.getIdTag(SinPriceInfoItemLaunchProvider.class.getName());
				list.remove(sinPriceLaunchProvider);
			}
		});
		listProvider.add(sinPriceLaunchProvider);
		// Unit price row: decimal number input with a 50dp arrow area that opens price selection.
		// It starts unfillable until a price response sets its fillability in updatePrice.
		new SimpleFieldsItem(sinPriceId,R.string.report_order_single_price)
							.setValuesDataContextCreator(new SimpleValuesDataContextCreator("sin_price"))
							.setFillInfoBuilder(new FillInfoBuilder()
												.httpProvider(new SimpleFillDataContextHttpValueProvider("sin_price"))
												.launchProvider(sinPriceLaunchProvider)
												.defaultFindResult(new DataContext(priceStr, priceStr)))
							.setInfoItemBuilder(new InfoItemBuilder().addEditTextWatcher(new EditNumberDecimalTextWatcher())
															.infoItemChildViewClickHandler(sinPriceLaunchProvider))
							.setInfoItemCallback(new InfoItemCallback() {
								
								@Override
								public void onBuildInfoItem(InfoItem ii,ItemUIType type) {
									ii.infoDrawable(new LeftLineDrawableWrapper(new CenterDrawableWrapper(null).setWrappedDrawable(R.drawable.gen2_arrow_gray))
											.setIntrinsicWidth(WUtils.dipToPixel(50)));
								}
							})
							.setUseEdit(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
							.setCanFill(false)
							.setEmptyView(!editable)
							.setPreBuildListener(new Listener<FieldsItem>() {
								@Override
								public void onListenCallback(FieldsItem item) {
									// The price request is posted from the pre-build listener so
									// it runs after building finishes, not in the middle of it.
									activity.post(new Runnable() {
										@Override
										public void run() {
											sinPriceLaunchProvider.requestPrice();
										}
									});
								}
							})
							.setInfoItemDisplayer(new InfoItemDisplayer() {
								
								@Override
								public boolean displayInfo(TextView tv, CharSequence name, InfoItem infoItem) {
									// Custom display applies only when the data context carries a
									// named Price. If that price is not in use and the value
									// formats to "0.00", the Price's own price text is shown
									// instead; for example, is_use false with id "0" shows
									// p.price.
									DataContext dc = infoItem.mDataContext;
									if(dc == null){
										return false;
									}
									SelectSinglePriceActivity.Price p = dc.getItem(SelectSinglePriceActivity.Price.class);
									String priceName = p == null?"":p.name;
									if(TextUtils.isEmpty(priceName)){
										return false;
									}
									
									StringBuilder sb = new StringBuilder();
									String price = WUtils.formatPrice(dc.getId());
									if(p.is_use){
										sb.append(price);
									}else{
										if(price.equals("0.00")){
											sb.append(p.price);
										}else{
											sb.append(price);
										}
									}
									tv.setText(sb);
									return true;
								}
							})
							.addToBuild(group);
		if(!editable){
			activity.registerIdPlugin(priceId, new ChildFieldsItemDataContextPlugin(id,"price"));
		}
		// Total price row with the edit-price builder and no arrow; whether it can be filled is
		// also decided in updatePrice.
		new SimpleFieldsItem(priceId,R.string.report_order_price)
							.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder().arrowResId(0))
							.setEmptyView(!editable)
							.setValuesDataContextCreator(new SimpleValuesDataContextCreator("price"))
							.setFillInfoBuilder(new FillInfoBuilder()
												.httpProvider(new SimpleFillDataContextHttpValueProvider("price"))
												.defaultFindResult(new DataContext(setPriceStr, setPriceStr)))
							.addToBuild(group);
		String remarkStr = order.remark;
		// Remark row: it may be empty, uses plain text edit, and in read-only mode uses the report
		// detail view provider.
		new SimpleFieldsItem(group.buildSubId("remark"),R.string.report_goods_remark)
				.setInfoItemViewProvider(editable?null:new ReportDetailGoodsFieldsItemUIType.ReportDetailDefalutItemViewProvider())
				.setValuesDataContextCreator(new SimpleValuesDataContextCreator("remark"))
				.setFillInfoBuilder(new FillInfoBuilder()
									.httpProvider(new SimpleFillDataContextHttpValueProvider("remark"))
									.canEmpty(true)
									.defaultFindResult(new DataContext(remarkStr, remarkStr)))
				.setUseEdit()
				.addToBuild(group);
	}
	
	/**
	 * Applies the error_info JSON to rows and does nothing when it is empty. Bound goods items
	 * "bind_name_X" use key "bind_X", and amount rows use their group id. A present message stores
	 * "error" plus error_num, which is the current amount, and an absent one removes error_num;
	 * each touched row is then refreshed.
	 */
	private void handleErrorInfoData(FillActivity activity){
		String errorInfo = activity.getDataContextId("error_info");
		JSONObject json = WUtils.safeToJsonObject(errorInfo);
		if(json != null && json.length() > 0){
			String amountKey = getAmountHttpKeyName();
			for(FieldsItem fi : activity.getAllFieldsItem()){
				if(fi instanceof BindGoodsFieldsItem){
					BindGoodsFieldsItem bindFieldsItem = (BindGoodsFieldsItem)fi;
					for(InfoItem item : bindFieldsItem.getBindGoodsAdapter().getAllItem()){
						if(item.getId().startsWith("bind_name_")){
							String errorInfoStr = json.optString("bind_" + parseBindGoodsId(item.getId()));
							if(TextUtils.isEmpty(errorInfoStr)){
								if(item.mDataContext != null){
									item.mDataContext.removeValue("error_num");
								}
							}else{
								// A fresh data context replaces the bound item's, with the
								// displayed text as both id and show text, so error_num captures
								// the amount shown now.
								DataContext errDataContext = new DataContext(item.getId(),item.mInfo.toString());
								errDataContext.setValue("error", errorInfoStr);
								errDataContext.setValue("error_num", WUtils.safeParseDouble(item.mInfo.toString()));
								item.mDataContext = errDataContext;
							}
							activity.notifyInfoItemChanged(item.getId());
						}
					}
				}else{
					if(fi.getId().endsWith(amountKey)){
						String groupId = InfoItemGroup.parseGroupId(fi.getId());
						String errorInfoStr = json.optString(groupId);
						String amountStr = activity.getDataContextId(InfoItemGroup.buildSubId(
								groupId, getAmountHttpKeyName()));
						DataContext errDataContext =  activity.getDataContext(fi.getId());
						if(errDataContext != null){
							if(TextUtils.isEmpty(errorInfoStr)){
								errDataContext.removeValue("error_num");
							}else{
								errDataContext.setValue("error", errorInfoStr);
								// error_num records the group's amount when the error is applied,
								// which the amount plugin compares against to decide when to drop
								// the error.
								errDataContext.setValue("error_num", WUtils.safeParseDouble(amountStr));
							}
							activity.setDataContextUpdateUI(fi.getId(), errDataContext);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Drops the first 10 characters, the length of "bind_name_", so "bind_name_42" gives "42"; a
	 * shorter string throws and yields "".
	 */
	static String parseBindGoodsId(String selected_goods_id){
		try{
			return selected_goods_id.substring(10, selected_goods_id.length());
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Wraps the message in brackets and colors the whole span red; callers append the row name
	 * after it.
	 */
	static SpannableStringBuilder buildItemError(String errStr){
		SpannableStringBuilder ssb = new SpannableStringBuilder("[");
		ssb.append(errStr);
		ssb.append("]");
		ssb.setSpan(new ForegroundColorSpan(WUtils.getColor(R.color.red)), 
				0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	@Override
	public String getClientNameKey() {
		return "cli_name";
	}
	@Override
	public String getSubDataskey() {
		return "data";
	}
	
	/**
	 * Returns 0 when the unit price is empty; otherwise price × amount, e.g. amount "3" and price
	 * "2.5" give 7.5. Formatting is left to the caller.
	 */
	static double calculateOriginalPrice(String amountStr,String priceStr){
		if(TextUtils.isEmpty(priceStr)){
			return 0d;
		}
		double price = WUtils.safeParseDouble(priceStr);
		double amount = (double)WUtils.safeParseFloat(amountStr);
		return price * amount;
	}

	/**
	 * Plain key-based data context creation, extended with the goods properties copied from the
	 * same Propertys.
	 */
	private static class GoodsValuesDataContextCreator extends SimpleValuesDataContextCreator{

		public GoodsValuesDataContextCreator(String key) {
			super(key);
		}
		
		@Override
		public DataContext createDataContext(Propertys p) {
			DataContext dataContext = super.createDataContext(p);
			GoodsDataContextPropertysTransfer.setDataContext(dataContext, p);
			return dataContext;
		}
	}
	
	/**
	 * One cache per activity, stored as a tag. Each map is keyed by "clientId-goodsId": the
	 * returned price list, the is_edit flag, and the first price applied by updatePrice.
	 */
	private static class PriceCache{
		Map<String,ArrayList<SelectSinglePriceActivity.Price>>
		mMapPriceInfo = new HashMap<String, ArrayList<SelectSinglePriceActivity.Price>>();
		
		Map<String,Boolean> mMapPriceEdit = new HashMap<String, Boolean>();
		Map<String,SelectSinglePriceActivity.Price> mMapUsedPrice = new HashMap<String, SelectSinglePriceActivity.Price>();
	}
	
	/**
	 * 单价项的点击处理与价格请求
	 */
	private static class SinPriceInfoItemLaunchProvider implements InfoItemLaunchProvider, 
		FieldsBaseActivity.InfoItemChildViewClickHandler,EventManager.OnEventListener,Runnable{
		
		/**
		 * Activity, unit price item id, and the group whose id is sent as goods_id.
		 */
		FillActivity mActivity;
		String mItemId;
		InfoItemGroup mGroup;

		public SinPriceInfoItemLaunchProvider(FillActivity activity,String itemId,InfoItemGroup group) {
			mActivity = activity;
			mItemId = itemId;
			mGroup = group;
		}
		/**
		 * Lazily creates the activity-wide cache, so every provider on the same activity shares
		 * it.
		 */
		private PriceCache getPriceCache(){
			PriceCache priceCache = (PriceCache) mActivity.getTag(PriceCache.class.getName());
			if(priceCache == null){
				priceCache = new PriceCache();
				mActivity.setTag(PriceCache.class.getName(), priceCache);
			}
			return priceCache;
		}
		
		@Override
		public void onLaunch(InfoItemLaunchInfo launchInfo, InfoItem infoItem,
				View v, FillActivity activity) {
			lauchSelectSinglePriceActivity(launchInfo);
		}
		
		private void requestPrice(){
			// Any pending retry is cancelled first, so at most one delayed request stays queued.
			mActivity.removeCallbacks(this);
			
			String goodsId = mGroup.getId();
			
			// 获取客户id
			String cliId = mActivity.getDataContextId("cli_id");
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("cli_id", cliId);
			map.put("goods_id", goodsId);
			
			// data_type comes from the intent extra and is overridden by the "transfer" bundle,
			// then by the patrol params; it defaults to "1" when empty.
			String dataType = mActivity.getIntent().getStringExtra("data_type");
			Bundle bundle = mActivity.getIntent().getBundleExtra("transfer");
			if(bundle != null && bundle.containsKey("data_type")){
				dataType = bundle.getString("data_type");
			}
			
			PatrolParams patrolParams = (PatrolParams) mActivity.getIntent().getSerializableExtra("patrol");
			if(patrolParams != null){
				dataType = String.valueOf(patrolParams.data_type);
			}
			
			map.put("data_type", TextUtils.isEmpty(dataType)?"1":dataType);
			
			// A cached edit flag means both maps were filled together by a successful response, so
			// the cached values are applied without a new request.
			if(getPriceCache().mMapPriceEdit.containsKey(getCacheId(goodsId))){
				updatePrice();
			}else{
				// 发起请求
				Event event = mActivity.pushEventRefreshInfoItem(mItemId, "/report/goodscliprice", new Object[]{map});
				event.addEventListener(this);
				mActivity.manageEventListener(event, this);
			}
		}
		
		@Override
		public void onEventRunEnd(Event event) {
			// On success the is_edit flag and price list are cached, and price_can_edit is passed
			// on to later screens. On failure the error is logged and, only while the network is
			// available, a retry runs after 1000 ms through run().
			if(event.isSuccess()){
				List<SelectSinglePriceActivity.Price> listPrice = event.findReturnParam(List.class);
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
				
				String goodsId = mGroup.getId();
				
				boolean isEdit = JsonParseUtils.safeGetBoolean(jsonObject, "is_edit");
				ActivityValueTransfer.addContinueTransValue(mActivity, "price_can_edit", isEdit);
				
				String cacheId = getCacheId(goodsId);
				getPriceCache().mMapPriceEdit.put(cacheId, isEdit);
				getPriceCache().mMapPriceInfo.put(cacheId, (ArrayList<Price>) listPrice);
				
				updatePrice();
			}else{
				boolean isNetworkAvailable = SystemUtils.isNetworkAvailable(mActivity);
				FileLogger.getInstance("order_warning")
						.log("requestPrice Fail,Network:" + isNetworkAvailable);
				if(isNetworkAvailable){
					mActivity.postDelayed(this, 1000);
				}
			}
		}
		@Override
		public void run() {
			requestPrice();
		}
		
		private void updatePrice() {
			String goodsId = mGroup.getId();
			String cacheId = getCacheId(goodsId);
			
			FieldsItem item = mActivity.getFieldsItem(mGroup.buildSubId("price"));
			// The unboxing requires a cache entry for this key; both callers reach this only after
			// the edit flag was stored. The flag decides whether the total and unit price can be
			// filled.
			boolean isEdit = getPriceCache().mMapPriceEdit.get(cacheId);
			if(item != null){
				item.setCanFill(isEdit);
			}
			
			item = mActivity.getFieldsItem(mItemId);
			if(item != null){
				item.setCanFill(isEdit);
			}
			
			ArrayList<SelectSinglePriceActivity.Price> listPrice = getPriceCache().mMapPriceInfo.get(cacheId);
			if(listPrice != null && listPrice.size() > 0){
				// The first returned price becomes the used price. An empty unit price gets its
				// price, or "0.00" when it is not in use; a filled one only gains the Price object
				// when it is not in use, so the displayer can show its price.
				SelectSinglePriceActivity.Price p = listPrice.get(0);
				getPriceCache().mMapUsedPrice.put(cacheId, p);
				if(mActivity.checkEmpty(mItemId)){
					String priceStr = p.price;
					if(!p.is_use){
						priceStr = "0.00";
					}
					mActivity.setDataContextUpdateUI(mItemId, new DataContext(priceStr, priceStr, p));
				}else{
					if(!p.is_use){
						DataContext dataContext = mActivity.getDataContext(mItemId);
						if(dataContext != null){
							dataContext.setItem(p);
							mActivity.setDataContextUpdateUI(mItemId, dataContext);
						}
					}
				}
			}
		}
		
		public String getCacheId(String goodsId){
			// Client id and group id joined by '-', so the cache is separate for each client.
			return mActivity.getDataContextId("cli_id") + "-" + goodsId;
		}
		
		@Override
		public void onHandleChildViewClicked(InfoItem infoItem, int index, View v) {
			// A tap on the child view goes through the same selection path as launching the row.
			lauchSelectSinglePriceActivity(mActivity.getInfoItemLaunchInfo(infoItem.getId()));
		}

		private void lauchSelectSinglePriceActivity(InfoItemLaunchInfo launchInfo) {
			// 获取客户id
			String cliId = mActivity.getDataContextId("cli_id");
			String goodsId = mGroup.getId();
			// With no cached list a tap only starts a request; the selection screen opens on a
			// later tap, carrying the prices and the edit flag.
			ArrayList<Price> listPrice = getPriceCache().mMapPriceInfo.get(getCacheId(goodsId));
			if(listPrice == null){
				requestPrice();
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("cli_id", cliId);
				bundle.putString("goods_id", goodsId);
				bundle.putString("title", WUtils.getString(R.string.report_order_select_price));
				bundle.putSerializable("prices", listPrice);
				boolean isEdit = getPriceCache().mMapPriceEdit.get(getCacheId(goodsId));
				bundle.putBoolean("is_edit", isEdit);
				SystemUtils.launchActivityForResult(mActivity, SelectSinglePriceActivity.class, bundle, 
						launchInfo.getRequestCode());
			}
		}
	}
}
