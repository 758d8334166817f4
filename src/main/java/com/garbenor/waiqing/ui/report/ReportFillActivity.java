/*
 * Drives a report-filling screen whose body is a list of goods groups. onCreate loads the report
 * and patrol parameters from the intent before super.onCreate, and onAddFieldsItem builds the
 * client, location and goods-group fields. Goods come from the goods, scan or check screens and
 * return through onActivityResult, which merges them with addGoods, updateGoodsCount and
 * updateGoodsInfo. The function's ReportInfoItemGroupCreator, looked up lazily, supplies the
 * default report type, the sub-data key and the amount key that most of these steps rely on.
 * Submissions use the event codes that subclasses register through initEventRunner.
 */
package com.garbenor.waiqing.ui.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.UserInfoHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.draft.DraftFillActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem.InfoItemGroupBuildListener;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem.InfoItemGroupBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem.SubDataProtocol;
import com.garbenor.waiqing.ui.a.fieldsitem.location.LocationFieldsItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineFillActivityPlugin;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.arrival.ArrivalFillActivity;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.GoodsActivity;
import com.garbenor.waiqing.ui.report.goods.ScanActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportFillActivity extends FillActivity implements OnClickListener,InfoItemGroupBuildListener{
	
	/**
	 * Registered plugins receive the check screen's result properties after the goods sub-data
	 * list has been removed from them.
	 */
	public static interface GoodsCheckResultPlugin extends ActivityBasePlugin{
		public void onGoodsCheckResult(Propertys pNewGoods);
	}
	
	/**
	 * Request codes that tell onActivityResult which launched screen is returning.
	 */
	private final int RequestCode_AddGoods = 999;
	private final int RequestCode_GoodsCheck = 1000;
	private final int RequestCode_Scan = 1001;
	
	/**
	 * Set to true for the whole of updateGoodsInfo and reset in a finally block, so fields can
	 * tell that a bulk goods update is in progress.
	 */
	public static String UpdateGoodsAllInfoIdTag = "update_goods_all_info";
	
	protected int mTextFillSuccessId = R.string.toast_add_success;
	protected int mTextModifySuccessId = R.string.toast_modify_success;
	
	/**
	 * The report being filled; an id of "default" marks a new report, and onSetDataContext keeps
	 * its client id and name in step with the client field.
	 */
	protected Report mReport;
	protected PatrolParams mPatrolParams;
	
	/**
	 * Event codes stored by initEventRunner and used to push and recognise add and modify events.
	 */
	protected String code_add,code_modify;
	
	protected final String mInfoItemLocationId = "location";
	/**
	 * onCreate reads this field's id right after super.onCreate, so the goods group must have been
	 * built by onAddFieldsItem by then.
	 */
	protected InfoItemGroupFieldsItem mInfoItemGroupFields;

	/**
	 * Cached by getInfoItemGroupCreator; stays null until the first lookup.
	 */
	private ReportInfoItemGroupCreator mInfoItemGroupCreator;
	
	/**
	 * initReport must run before super.onCreate, because isModify dereferences mReport and both
	 * the title and the goods-group settings call isModify.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		initReport();
		initParams();
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		// The offline save interceptor returns the check-number interceptor's own answer, so an
		// offline save is held to the same goods-number check as a normal submit.
		registerPlugin(new CheckNumberSubmitIntercepter(this, mInfoItemGroupFields.getId()));
		registerPlugin(new OfflineFillActivityPlugin.OfflineSaveIntercepter() {
			
			@Override
			public boolean onInterceptSaveOfflineData() {
				return getInterface(CheckNumberSubmitIntercepter.class).onPreInterceptSubmit();
			}
		});
		// The user-name HTTP parameter is added only for new reports.
		if(!isModify()){
			registerPlugin(new UserInfoHttpParamActivityPlugin().setNameKey("uname"));
		}
		// Registers a launch precondition under the cli_id id that passes only when checkClient
		// returns true.
		registerIdPlugin("cli_id", new LaunchInfoItemPreConditionHandler() {
			
			@Override
			public boolean onHandleLaunchInfoItemPreCondition(String infoItemId) {
				return checkClient();
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The title depends on isModify, which is why mReport is loaded first.
		ba.mTitleText = onBuildTitleText();
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	public String onBuildTitleText(){
		// Combines the function name with add or modify wording.
		return FunUtils.getFillTitle(getTitleFunName(), isModify());
	}
	
	public String getTitleFunName() {
		return FunUtils.getFunName(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAddFieldsItem() {
		addWifiTipAdapter(mSectionAdapter);
		
		// The client field's values come from the creator's client-name key.
		new ClientFieldsItem("name")
			.setValuesDataContextCreatorNameKey(getInfoItemGroupCreator().getClientNameKey())
			.addToBuild(this);
		new LocationFieldsItem("location").setSimpleValuesDataContextCreator().addToBuild(this);
		
		// Goods can be added and removed only when hasAddAndRemoveGoodsBtns allows it and the
		// intent's "restock" flag is not true.
		final boolean add_btn = hasAddAndRemoveGoodsBtns() && !getIntent().getBooleanExtra("restock", false);
		// A non-null check-screen class turns the goods tab button into a check button; otherwise
		// it becomes a scan button, and its text also serves as the tab's sort id.
		final Class<?> goosCheckCls = getCheckGoodsActivityClass();
		String text;
		if(goosCheckCls != null){
			text = getString(R.string.report_check_goods);
		}else{
			text = getString(R.string.scanproduct);
		}
		if(goosCheckCls != null){
			addCheckInfoItemEmptyTabBtnTextId(text);
		}
		if(add_btn){
			getTabButtonAdapter().addItem(
					new TabButtonAdapter.TabButtonInfo(text, goosCheckCls != null ? 
							R.drawable.tab2_btn_check : R.drawable.tab2_btn_scan)
						.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(goosCheckCls != null){
									// The check path needs a client. It builds the offline HTTP
									// values without custom fields, converts them to a BaseItem
									// and sends them with the modify flag; if the conversion
									// throws, the error is printed and nothing is launched.
									if(checkClient()){
										Bundle bundle = new Bundle();
										setIsBuildOfflineCustomFields(false);
										HashMap<String, String> map = buildOfflineHttpValues();
										try {
											bundle.putSerializable("data", 
													JsonParseUtils.buildObject(BaseItem.class, new Propertys(map).getJSONObject()));
											bundle.putBoolean("is_modify", isModify());
											SystemUtils.launchActivityForResult(ReportFillActivity.this, goosCheckCls, bundle, RequestCode_GoodsCheck);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else{
									scanGoods();
								}
							}
						}));
		}
		// Default order: the draft-save button first, then the goods button.
		getTabButtonAdapter().setLayoutSort(
				DraftFillActivityPlugin.getTabBtnId(R.string.draft_save), 0);
		getTabButtonAdapter().setLayoutSort(text, 1);
		final String goodsTabId = text;
		// With more than three tab buttons, the goods buttons go first and the rest are combined
		getTabButtonAdapter().registerItemObserver(new SetBaseAdapter.ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				// The sort order is rewritten only when the combine state changes, so repeated
				// count changes on the same side of the limit leave it alone. Adding a fourth
				// button puts goods and add-goods first and enables combining; dropping back to
				// three restores draft-first order.
				if(adapter.getCount() > 3){
					if(!getTabButtonAdapter().isAutoCombine()){
						getTabButtonAdapter().clearLayoutSort();
						getTabButtonAdapter().setLayoutSort(goodsTabId, 0);
						getTabButtonAdapter().setLayoutSort(R.string.report_add_goods, 1);
						getTabButtonAdapter().setAutoCombine(true);
					}
				}else{
					if(getTabButtonAdapter().isAutoCombine()){
						getTabButtonAdapter().clearLayoutSort();
						getTabButtonAdapter().setLayoutSort(DraftFillActivityPlugin.getTabBtnId(R.string.draft_save), 0);
						getTabButtonAdapter().setLayoutSort(goodsTabId, 1);
						getTabButtonAdapter().setAutoCombine(false);
					}
				}
			}
		});
		
		// At least one group is kept when modifying without an add button, so the single edited
		// item cannot be deleted; for example, isModify true and add_btn false gives 1, and every
		// other case gives 0.
		mInfoItemGroupFields = (InfoItemGroupFieldsItem) new InfoItemGroupFieldsItem("add_mer")
			.setDeleteBtnText(getString(R.string.report_delete_goods))
			.setAddBtn(add_btn)
			.setGroupName(getString(R.string.report_goods_detail))
			.setInfoItemGroupBuildListener(this)
			.setDeleteDialogMsg(getString(R.string.report_sure_delete))
			.setAddGroupBtnText(getString(R.string.report_add_goods))
			.setMinGroupItemCount(isModify() && !add_btn ? 1 : 0)
			.setDefaultAdd(true)
			.setBuildDefaultEmptyAddAdapter(true)
			.setName(R.string.report_add_goods)
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
		// With a sub-data key, group values come from a list under that key whose element class is
		// the creator's default report class; onSetDraftOrModifyData then skips building a group
		// from the whole report.
		String subDataskey = getInfoItemGroupCreator().getSubDataskey();
		if(!TextUtils.isEmpty(subDataskey)){
			mInfoItemGroupFields.setValuesDataContextCreator(new ListValuesDataContextCreator(subDataskey, 
					getInfoItemGroupCreator().createDefaultItem().getClass()));
		}
		// Before the group is built, an empty-state adapter is created with a divider showing a
		// count of zero and a row holding the add label and a scan icon.
		mInfoItemGroupFields.setPreBuildListener(new Listener<FieldsItem>() {
			
			@Override
			public void onListenCallback(FieldsItem t) {
				final String _id = t.getId();
				final InfoItemAdapter adapter = createInfoItemAdapter();
				mInfoItemGroupFields.setEmptyAddAdapter(adapter);
				
				new DividerFieldsItem(_id + "_divider").setFillCanCollapse(false)
					.setName(getString(R.string.report_goods_detail) + "(0)")
					.buildFillItem(ReportFillActivity.this, adapter);
				
				adapter.addItem(InfoItemAdapter.InfoItem.build(_id + "_emptyadd")
						
					.viewProvider(new FillItemViewProvider() {
						
						@Override
						public View getView(int position, InfoItem infoItem, View convertView, ViewGroup parent,
								InfoItemAdapter factory) {
							// The row is built only when convertView is null, and a reused view is
							// returned unchanged because its content does not depend on position.
							if(convertView == null){
								LinearLayout ll = new LinearLayout(parent.getContext());
								convertView = ll;
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.setGravity(Gravity.CENTER_VERTICAL);
								ll.setMinimumHeight(WUtils.dipToPixel(70));
								
								TextView tvAdd = new TextView(parent.getContext());
								SystemUtils.setTextColorResId(tvAdd, R.color.must_fit_light);
								tvAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
								tvAdd.setBackgroundResource(R.drawable.selector_list_item_bg);
								tvAdd.setGravity(Gravity.CENTER);
								{
									// The ImageSpan covers the single placeholder character, so
									// the icon appears in front of the appended add-goods label.
									SpannableStringBuilder ssb = new SpannableStringBuilder("#");
									ssb.setSpan(new ImageSpan(parent.getContext(), R.drawable.tab2_btn_add_r), 
											0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									ssb.append(getString(R.string.report_add_goods));
									tvAdd.setText(ssb);
								}
								// The weight of 1 lets the add label take the width left over
								// after the fixed 50 dp scan icon.
								ll.addView(tvAdd, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
								
								ImageView ivScan = new ImageView(parent.getContext());
								ivScan.setImageResource(R.drawable.tab2_btn_scanl_b);
								ivScan.setScaleType(ScaleType.CENTER);
								WUtils.setViewBackground(ivScan, new LeftLineDrawableWrapper(new EmptyDrawable())
										.setPadding(WUtils.dipToPixel(22))
										.setWrappedDrawable(R.drawable.selector_list_item_bg));
								ll.addView(ivScan, new LinearLayout.LayoutParams(WUtils.dipToPixel(50), 
										LayoutParams.MATCH_PARENT));
								
								ivScan.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										scanGoods();
									}
								});
								tvAdd.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Goes through the group's add request, which calls back
										// into a build listener to open the goods screen.
										mInfoItemGroupFields.requestAdd(ReportFillActivity.this);
									}
								});
							}
							return convertView;
						}
					}));
			}
		});
	}
	
	public void scanGoods(){
		// Needs a client. It converts each group's Report tag to Goods and sends them with the
		// minimum count, client id and current amounts; the reply returns under RequestCode_Scan.
		if(checkClient()){
			Bundle bundle = new Bundle();
			Collection<InfoItemGroup> collections = getInfoItemGroups();
			ArrayList<Goods> list_goods = new ArrayList<Goods>();
			for(InfoItemGroup i : collections){
				Report r = (Report)i.mTag;
				list_goods.add(r.toGoods());
			}
			bundle.putSerializable("data", GoodsActivity.buildGoodsDataContext(list_goods));
			bundle.putString("min_count", getMinCount());
			bundle.putString("cli_id", getDataContextId("cli_id"));
			bundle.putSerializable("counts", getGoodsNumMap());
			SystemUtils.launchActivityForResult(this, ScanActivity.class, bundle, RequestCode_Scan);
		}
	}
	
	protected boolean hasAddAndRemoveGoodsBtns(){
		// By default, adding and removing goods is allowed only in empty-add mode; subclasses may
		// override this.
		return isEmptyAdd();
	}
	
	public void requestAddGoods(InfoItemGroupBuildListener listener){
		// The given listener handles this one build instead of the activity.
		mInfoItemGroupFields.requestAdd(this, listener);
	}
	
	public Collection<InfoItemGroup> getInfoItemGroups(){
		return mInfoItemGroupFields.getInfoItemGroups();
	}

	@Override
	public void onAddInfoItemGroup(InfoItemGroupBuilder builder) {
		// Default-add fills groups from the intent's "result" data context, but only in empty-add
		// mode, and builds only if that yields at least one group.
		if(builder.isDefaultAdd()){
			ArrayList<InfoItemGroup> groups = null;
			if(isEmptyAdd()){
				groups = parseListFromResult((DataContext) getIntent().getSerializableExtra("result"));
			}
			if(!WUtils.isCollectionEmpty(groups)){
				for(InfoItemGroup i:groups){
					builder.addInfoItemGroup(i);
				}
				builder.build();
			}
		}else{
			if(checkClient()){
				String ids = "";
				String names = "";
				for(InfoItemGroup ii:builder.getInfoItemGroups()){
					Report r = genReport(ii);
					ids += r.mer_id+",";
					names += r.merchandise+",";
				}
				// Drops the trailing comma; for example, groups with mer_id 5 and 8 give "5,8,"
				// and then "5,8". With no groups, both strings stay empty.
				if(ids.endsWith(",")){
					ids = ids.substring(0, ids.length()-1);
					names = names.substring(0, names.length()-1);
				}
				Bundle bundle = GoodsActivity.buildLaunchBundle(ids, names, 
						0, getGoodsNumMap(), mReport.cli_id,getMinCount(),
						getReportNumText());
				
				// Per-goods details from the offline values' "data" array are keyed by mer_id and
				// sent as goods_info only when the array is non-empty; if a mer_id repeats, the
				// later entry wins.
				HashMap<String, String> map = buildOfflineHttpValues();
				JSONArray jsArray = WUtils.safeToJsonArray(map.get("data"));
				int len = jsArray.length();

				bundle.putBoolean("edit_goods", true);
				if(len > 0){
					HashMap<String, Propertys> hm = new HashMap<String, Propertys>();
					for(int i = 0; i < len; i++){
						JSONObject js = jsArray.optJSONObject(i);
						hm.put(js.optString("mer_id"), new Propertys(js));
					}
					bundle.putSerializable("goods_info", hm);
				}
				onInitLaunchGoodsBundle(bundle);
				// the goods screen builds amounts with this function's ReportInfoItemGroupCreator
				bundle.putString("fun_id", WUtils.getFunId(this));
				
				SystemUtils.launchActivityForResult(this, GoodsActivity.class, bundle, RequestCode_AddGoods);
			}
		}
	}
	
	/**
	 * Subclass hook for extra launch extras; the default flags common goods.
	 */
	protected void onInitLaunchGoodsBundle(Bundle bundle){
		bundle.putBoolean("has_common_goods", true);
	}
	
	@Override
	public InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol sdp) {
		// In modify mode the sub-data object is a Report and is turned into a group directly.
		Report report = (Report)sdp;
		return createInfoItemGroup(report);
	}
	@Override
	public void onClick(View v) {
		
	}

	protected void showCustomDialog(int msgId,int yesId,int noId,DialogInterface.OnClickListener onClickListener){
		WUtils.showBtnReverseDialog(this, msgId, yesId, noId,onClickListener);
	}
	
	protected boolean checkClient(){
		return checkClient(R.string.dialog_choose_client);
	}
	
	/**
	 * Returns true when the cli_id value is non-empty. Otherwise it shows a dialog and returns
	 * false so the caller stops. The caller's msgId is passed as the third button text, and only
	 * the negative button opens the client picker.
	 */
	protected boolean checkClient(int msgId){
		if(TextUtils.isEmpty(getDataContextId("cli_id"))){
			showCustomDialog(R.string.clientmanage_choose_client, R.string.no,
					msgId,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_NEGATIVE){
								requestLaunchInfoItem("cli_id", null);
							}
						}
					});
			return false;
		}
		return true;
	}

	protected int getReportNumText(){
		// Arrival screens use their own goods-number prompt text.
		if(this instanceof ArrivalFillActivity){
			return R.string.select_goods_num_arrival;
		}else{
			return R.string.select_goods_num;
		}
	}
	
	/**
	 * Maps mer_id to amount from the fill-provider values' "data" array, using the creator's
	 * amount key. For instance, an entry {"mer_id":"7","qty":"3"} with amount key qty gives 7=3;
	 * an entry missing either key is skipped after its JSONException is printed.
	 */
	public HashMap<String,String> getGoodsNumMap(){
		HashMap<String, String> hm = new HashMap<String, String>();
		HashMap<String, String> datas = buildHttpValuesByFillProvider();
		
		JSONArray jsArray = WUtils.safeToJsonArray(datas.get("data"));
		for(int i = 0; i < jsArray.length(); i++){
			try {
				JSONObject js = jsArray.getJSONObject(i);
				String amount = js.getString(getAmountHttpKeyName());
				hm.put(js.getString("mer_id"), amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hm;
	}
	
	protected final String getAmountHttpKeyName(){
		return getInfoItemGroupCreator().getAmountHttpKeyName();
	}
	
	@Override
	public void onSaveOfflineUploadData() {
		try {
			HashMap<String, String> datas = buildOfflineHttpValues();
			// Each goods entry is saved as its own offline record
			JSONArray jsArray = new JSONArray(datas.get("data"));
			for(int i = 0; i < jsArray.length(); i++){
				JSONObject jsGoods = jsArray.getJSONObject(i);
				
				WUtils.safePutJsonObjectToMap(datas, jsGoods);
				if(!isModify()){
					datas.put("id", datas.get("id") + "_index_" + i);
				}
				JSONArray jsArray1 = new JSONArray();
				jsArray1.put(jsGoods);
				datas.put("data", jsArray1.toString());
				OfflineManager.getInstance().saveUploadData(getParentFunId(), datas, generateOfflineTag());
				datas = buildOfflineHttpValues();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isModify() {
		// Any id other than "default" counts as a modification; mReport must already be set.
		return !"default".equals(mReport.getId());
	}
	
	protected ArrayList<InfoItemGroup> parseListFromResult(DataContext dataContext){
		ArrayList<InfoItemGroup> list = new ArrayList<InfoItemGroup>();
		// A null data context yields an empty list; otherwise each Goods becomes a group through
		// createMenuGroupByGoods.
		if(dataContext == null){
			return list;
		}
		
		List<Goods> list_goods = dataContext.getItems(Goods.class);
		for(Goods goods:list_goods){
			list.add(createMenuGroupByGoods(goods));
		}
		return list;
	}
	
	protected void initReport(){
		// Uses the intent's "data" report when present, otherwise a default report from the
		// creator, so mReport is non-null afterwards.
		Serializable data = getIntent().getSerializableExtra("data");
		if(data != null){
			mReport = (Report)data;
		}
		if(mReport == null){
			mReport = createDefaultItem();
		}
	}
	
	protected void initParams(){
		// May be null; it is passed along with the modify event.
		mPatrolParams = (PatrolParams)getIntent().getSerializableExtra("patrol");
	}
	
	@Override
	public void onSetDataContext(String infoItemId,DataContext data) {
		super.onSetDataContext(infoItemId, data);
		// Copies the chosen client into mReport; data is dereferenced without a null check for
		// cli_id.
		if("cli_id".equals(infoItemId)){
			mReport.cli_id = data.id;
			mReport.name = data.showString;
		}
	}
	
	/**
	 * Subclasses call this to set the codes that pushAddEvent, pushModifyEvent and onEventRunEnd
	 * use.
	 */
	protected void initEventRunner(String addCode, String modifyCode, EventManager.OnEventRunner addRunner, EventManager.OnEventRunner modifyRunner) {
		code_add = addCode;
		code_modify = modifyCode;
		mEventManager.registerEventRunner(code_add, addRunner);
		mEventManager.registerEventRunner(code_modify, modifyRunner);
	}
	
	@Override
	protected void onSetDraftOrModifyData(Serializable s) {
		super.onSetDraftOrModifyData(s);
		final Report report = (Report)s;
		// Without a sub-data list creator, the whole report is shown as a single goods group;
		// goods_info from the intent is then applied to the fields.
		if(mInfoItemGroupFields.getValuesDataContextCreator() == null){
			requestAddGoods(new InfoItemGroupBuildListener() {
				
				@Override
				public void onAddInfoItemGroup(InfoItemGroupBuilder builder) {
					builder.addInfoItemGroup(createInfoItemGroup(report)).build();
				}
				
				@Override
				public InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol sdp) {
					return null;
				}
			});
		}
		updateGoodsInfo((HashMap<String, Propertys>) getIntent().getSerializableExtra("goods_info"));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Marks the result OK for add and modify events before the base handling runs.
		if(event.isEventCode(code_add) || event.isEventCode(code_modify)){
			setResult(RESULT_OK);
		}
		super.onEventRunEnd(event);
	}
	
	@Override
	protected void pushAddEvent() {
		// Add sends only the fill values; modify also passes the report and patrol parameters.
		pushEventSuccessFinish(code_add, mTextFillSuccessId, buildHttpValuesByFillProvider());
	}
	
	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish(code_modify, mTextModifySuccessId,
				buildHttpValuesByFillProvider(),
				mReport,
				mPatrolParams);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> datas) {
		super.onBuildHttpValues(datas);
		// Modify sends the report id; a new report gets data_type "1" unless a value is already
		// present.
		if(isModify()){
			datas.put("id", mReport.getId());
		}else if(!datas.containsKey("data_type")){
			datas.put("data_type", "1");
		}
	}
	
	protected Report genReport(InfoItemGroup ii){
		return (Report)ii.mTag;
	}

	protected String getMinCount(){
		// Default minimum count, passed to the goods and scan screens.
		return "0";
	}

	protected InfoItemGroup createMenuGroupByGoods(Goods goods){
		// A default report filled from the goods, then turned into a group.
		Report r = createDefaultItem();
		r.setAll(goods);
		return createInfoItemGroup(r);
	}
	
	public final InfoItemGroup createInfoItemGroup(Report r){
		return getInfoItemGroupCreator().buildInfoItemGroup(this, r, isBuildInfoItemGroupDetail());
	}

	public final Report createDefaultItem(){
		return getInfoItemGroupCreator().createDefaultItem();
	}

	public final ReportInfoItemGroupCreator getInfoItemGroupCreator(){
		// Looks up the creator by function id and caches it; a null result is looked up again on
		// the next call.
		if(mInfoItemGroupCreator == null){
			mInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
		}
		return mInfoItemGroupCreator;
	}
	
	public boolean isBuildInfoItemGroupDetail(){
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_AddGoods){
			if(resultCode == RESULT_OK){
				// The returned list becomes the goods set, and its counts and goods_info are then
				// applied to the matching fields.
				List<Goods> list = WUtils.getReturnDataContext(data).getItems(Goods.class);
				addGoods(list);
				updateGoodsCount((HashMap<String, String>) data.getSerializableExtra("counts"));
				updateGoodsInfo((HashMap<String, Propertys>) data.getSerializableExtra("goods_info"));
			}
		}else if(requestCode == RequestCode_GoodsCheck){
			if(resultCode == RESULT_OK){
				if(data != null){
					final Propertys propertys = (Propertys)data.getSerializableExtra("result");
					// The check result replaces all groups. Sub-field values are applied after
					// build because those fields exist only once the groups are built; reports
					// with the same id share one record, and the later one wins.
					mInfoItemGroupFields.clear();
					final ReportInfoItemGroupCreator creator = getInfoItemGroupCreator();
					@SuppressWarnings("unchecked")
					final List<Report> subDatas = propertys.getListValue(creator.getSubDataskey(), creator.createDefaultItem().getClass());
					requestAddGoods(new InfoItemGroupBuildListener() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void onAddInfoItemGroup(InfoItemGroupBuilder builder) {
							HashMap<String, InfoItemGroup> records = new HashMap<String, InfoItemGroup>();
							for(Report r : subDatas){
								InfoItemGroup ii = createInfoItemGroup(r);
								records.put(r.getId(), ii);
								builder.addInfoItemGroup(ii);
							}
							builder.build();
							
							for(Report r : subDatas){
								InfoItemGroup ii = records.get(r.getId());
								for(CustomFields f : getSubCustomFields()){
									FieldsItem fi = getFieldsItem(ii.buildSubId(f.name));
									if(fi != null){
										fi.updateFieldsItemValue(ReportFillActivity.this, r.mPropertys);
									}
								}
							}
						}

						@Override
						public InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol sdp) {
							return null;
						}
					});
					
					// With the sub-data removed, the remaining properties are saved as other info
					// and passed to each GoodsCheckResultPlugin.
					propertys.remove(creator.getSubDataskey());
					CommonUtils.updateSaveOtherInfo(this, propertys.toMap());
					
					Collection<GoodsCheckResultPlugin> plugins = getPlugins(GoodsCheckResultPlugin.class);
					for(GoodsCheckResultPlugin p : plugins){
						p.onGoodsCheckResult(propertys);
					}
				}
			}
		}else if(requestCode == RequestCode_Scan){
			if(resultCode == RESULT_OK){
				@SuppressWarnings("unchecked")
				ArrayList<Goods> list = (ArrayList<Goods>) data.getSerializableExtra("result");
				HashMap<String, String> numbers = (HashMap<String, String>) data.getSerializableExtra("counts");
				
				addGoods(list);
				updateGoodsCount(numbers);
			}
		}
	}
	
	/**
	 * For each mer_id key, updates the field whose id equals the key or starts with that group's
	 * sub-id prefix; the tag is cleared even if an update throws.
	 */
	public void updateGoodsInfo(HashMap<String, Propertys> hm){
		setIdTag(UpdateGoodsAllInfoIdTag, true);
		try{
			if(hm != null){
				for(Map.Entry<String, Propertys> entry : hm.entrySet()){
					String key = entry.getKey();
					Propertys propertys = entry.getValue();
					for(FieldsItem fi : getAllFieldsItem()){
						if(fi.getId().equals(key) || fi.getId().startsWith(InfoItemGroup.buildSubId(key, ""))){
							fi.updateFieldsItemValue(this, propertys);
						}
					}
				}
			}
		}finally{
			setIdTag(UpdateGoodsAllInfoIdTag, false);
		}
	}
	
	/**
	 * Orders groups with Goods.compare over each group's Report sort_key and mer_id.
	 */
	private static class GoodsInfoItemGroupComparator implements Comparator<InfoItemGroup>{
		
		@Override
		public int compare(InfoItemGroup lhs, InfoItemGroup rhs) {
			Report r1 = (Report)lhs.mTag;
			Report r2 = (Report)rhs.mTag;
			return Goods.compare(r1.sort_key, r1.mer_id, r2.sort_key, r2.mer_id);
		}
	}
	
	/**
	 * Makes the groups match the list: groups missing from the list are deleted, goods without a
	 * group are added, and the rest are not re-created. For example, groups A and B with list B
	 * and C delete A, keep B and add C. onGoodsAdded runs right after the request.
	 */
	public final void addGoods(final List<Goods> list){
		requestAddGoods(new InfoItemGroupBuildListener() {
			
			@Override
			public void onAddInfoItemGroup(InfoItemGroupBuilder builder) {
				builder.setComparator(new GoodsInfoItemGroupComparator());
				
				for(InfoItemGroup i : builder.getInfoItemGroups()){
					boolean remove = true;
					for(Goods g:list){
						if(g.getId().equals(i.getId())){
							remove = false;
						}
					}
					if(remove){
						builder.addDeleteInfoItemGroup(i);
					}
				}
				
				for(Goods g:list){
					boolean add = true;
					for(InfoItemGroup ii:builder.getInfoItemGroups()){
						if(ii.getId().equals(g.getId())){
							add = false;
						}
					}
					if(add){
						builder.addInfoItemGroup(createMenuGroupByGoods(g));
					}
				}
				
				builder.build();
			}
			
			@Override
			public InfoItemGroup onInitModifyInfoItemGroup(SubDataProtocol sdp) {
				return null;
			}
		});
		onGoodsAdded(list);
	}
	
	/**
	 * For each mer_id that has a group, writes the amount into that group's amount sub-field; an
	 * empty value becomes "0", and unchanged values skip the UI update. An existing data context
	 * is reused, otherwise a new one is created.
	 */
	protected void updateGoodsCount(HashMap<String,String> hm){
		if(hm != null){
			for(Map.Entry<String, String> entry : hm.entrySet()){
				InfoItemGroupAdapter adapter = mInfoItemGroupFields.getAdapter();
				if(adapter == null){
					continue;
				}
				if(adapter.getItemById(entry.getKey()) != null){
					String text = entry.getValue();
					if(TextUtils.isEmpty(text)){
						text = "0";
					}
					String countId = InfoItemGroup.buildSubId(entry.getKey(), getAmountHttpKeyName());
				
					if(!TextUtils.equals(text, getDataContextId(countId))){
						DataContext dataContext = getDataContext(countId);
						if(dataContext == null){
							dataContext = new DataContext(text, text);
						}else{
							dataContext.showString = text;
							dataContext.id = text;
						}
						setDataContextUpdateUI(countId, dataContext);
					}
				}
			}
		}
	}
	
	/**
	 * Subclass hook called after addGoods; it does nothing by default.
	 */
	protected void onGoodsAdded(List<Goods> list){
		
	}
	
	/**
	 * Returning null makes the goods tab button a scan button.
	 */
	public Class<?> getCheckGoodsActivityClass(){
		return null;
	}
}
