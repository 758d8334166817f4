/*
 * Shows and fills one store patrol record, split into a client block, a sign block, a summary list
 * of child modules and a grid of module entries. onCreate registers each known module under a
 * server module id and a fun id, then asks "/patrol/modules" for the list this user may use.
 * onGetModulesSuccess builds one child-module item per known id; when a record id exists it then
 * starts a refresh that loads the record through "/patrol/det" and fills the fields from it. The
 * record id mPatCliId can come from the intent, from saved state, or from onPatCliIdCreated once
 * signing creates it. Child modules report their rows to ChildModuleInfoFieldsItem, which orders
 * them by mModuleFunIds.
 */
package com.garbenor.waiqing.ui.shopinspection;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.WrapItemClickGridItemClickListener;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.plan.PlanClientProtocol;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.PlanFillActivityProtocol;
import com.garbenor.waiqing.ui.offline.PlanPatCliIdGeneratePlugin;
import com.garbenor.waiqing.ui.report.GoodsPurchaseRecordsActivity;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.report.payment.PaymentListActivity;
import com.garbenor.waiqing.ui.report.summary.SummaryFillActivity;
import com.garbenor.waiqing.ui.shopinspection.ChildModuleFieldsItem.ChildModuleFieldsItemBuilder;
import com.garbenor.waiqing.ui.shopinspection.ChildModuleFieldsItem.NumberValueShower;
import com.garbenor.waiqing.ui.shopinspection.ChildModuleFieldsItem.PhotoNumberValueShower;
import com.garbenor.waiqing.ui.shopinspection.ChildModuleFieldsItem.PriceValueShower;
import com.garbenor.waiqing.ui.shopinspection.ChildModuleFieldsItem.SimpleLaunchProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Gives plan helpers the plan type, record id and uid, and hands out a patrol-params object built
 * from the current client. It also receives the id that SignFieldsItem creates for a new record.
 */
@SuppressLint("InflateParams")
public class ShopInspectionFillActivity extends FillActivity implements
		PlanFillActivityProtocol,PatrolParamsProvider,SignFieldsItem.OnPatCliIdListener{
	
	/**
	 * Start of the chosen day in seconds, taken from the "day_time" extra or from the current
	 * time.
	 */
	protected long mDayTime;
	/**
	 * Record id; empty means no record exists yet, and then refreshes load nothing.
	 */
	protected String mPatCliId;
	protected String mUid;
	/**
	 * Resolved in onCreate; 0 from the intent means "not given".
	 */
	private int mPlanType;
	/**
	 * Last loaded or created record; null until a detail load or id creation, and the order
	 * module's launch provider opens nothing while it is null.
	 */
	private BaseItem mBaseItem;
	/**
	 * Server module id to fun id, so the list from "/patrol/modules" can be matched to registered
	 * modules.
	 */
	private HashMap<String, String> mMapIdToFunId = new HashMap<String, String>();
	
	/**
	 * Fun id to the builder that creates that module's item; a second registration with the same
	 * fun id replaces the first.
	 */
	private HashMap<String, ChildModuleFieldsItemBuilder> mMapFunIdToModuleInfo = new HashMap<String, ChildModuleFieldsItemBuilder>();
	/**
	 * Fun ids in the order the server listed them, known ones only; ChildModuleInfoFieldsItem uses
	 * this order to place summary rows.
	 */
	private List<String> mModuleFunIds = new ArrayList<String>();
	private InfoItemAdapter mChildModuleAdapter;
	private ChildModuleInfoShower mChildModuleInfoShower;
	/**
	 * Set once the module list loads; until then a pull-down asks for the module list again
	 * instead of loading the record.
	 */
	private boolean mHasGetModule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaulted before super.onCreate, so every later read of the "uid" extra, including mUid
		// and the check in onAddFieldsItem, gets the local user when none was passed.
		if(TextUtils.isEmpty(getIntent().getStringExtra("uid"))){
			getIntent().putExtra("uid", IMKernel.getLocalUser());
		}
		super.onCreate(savedInstanceState);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(-12219951);
		//2=订货、3=库存、4=出货、5=退货、6=到货、7=日期、22=陈列、23=竞争、18=照片、29=总结
		addModuleInfo("2", "12", new ChildModuleFieldsItemBuilder()
		.setFillMode("order_id")
		.setFillActivityLaunchProvider(new ChildModuleFieldsItem.LaunchProvider() {
			@Override
			public Class<?> getActivityClass(Bundle bundle) {
				// Opens the purchase-records screen with the client's id and name only when a
				// record is loaded and its is_have_order property is true; otherwise it returns
				// null and no activity class is supplied.
				if(mBaseItem == null){
					return null;
				}
				if(mBaseItem.mPropertys.getBooleanValue("is_have_order")){
					DataContext dataContext = getDataContext("cli_id");
					bundle.putString("cli_id", dataContext.getId());
					bundle.putString("cli_name", dataContext.showString);
					return GoodsPurchaseRecordsActivity.class;
				}
				return null;
			}
		}).addValueShower(new PriceValueShower("order_price"))
		.addWatchEventCode("/reportups/orderadd").addWatchEventCode("/reportedit/ordercfyedit").addWatchEventCode("/reportdel/orderdel")
		.setIcon(R.drawable.tour2_solid_12));
		
		// Each call pairs a server module id with a fun id. The builder gets the record field that
		// names the module entry, the field whose value is shown, the event codes to watch for
		// add, edit and delete, and an icon.
		addModuleInfo("3", "13", new ChildModuleFieldsItemBuilder()
		.setFillMode("storage_id")
		.addValueShower(new ChildModuleFieldsItem.NumberValueShower("storage_num"))
		.addWatchEventCode("/reportups/storageadd").addWatchEventCode("/reportedit/storageedit").addWatchEventCode("/reportdel/storagedel")
		.setIcon(R.drawable.tour2_solid_13));
		
		addModuleInfo("4", "14", new ChildModuleFieldsItemBuilder()
		.setFillMode("daysale_id")
		.addValueShower(new PriceValueShower("daysale_product_price"))
		.addWatchEventCode("/reportups/daysaleadd").addWatchEventCode("/reportedit/daysaleedit").addWatchEventCode("/reportdel/daysaledel")
		.setIcon(R.drawable.tour2_solid_14));
		
		addModuleInfo("5", "15", new ChildModuleFieldsItemBuilder()
		.setFillMode("return_id")
		.addValueShower(new NumberValueShower("return_num"))
		.addWatchEventCode("/reportups/returnadd").addWatchEventCode("/reportedit/returnedit").addWatchEventCode("/reportdel/returndel")
		.setIcon(R.drawable.tour2_solid_15));
		
		addModuleInfo("6", "16", new ChildModuleFieldsItemBuilder()
		.setFillMode("arrival_id")
		.addValueShower(new NumberValueShower("arrival_num"))
		.addWatchEventCode("/reportups/arrivaladd").addWatchEventCode("/reportedit/arrivaledit").addWatchEventCode("/reportdel/arrivaldel")
		.setIcon(R.drawable.tour2_solid_16));
		
		addModuleInfo("7", "17", new ChildModuleFieldsItemBuilder()
		.setFillMode("date_id")
		.addValueShower(new NumberValueShower("date_num"))
		.addWatchEventCode("/reportups/dateadd").addWatchEventCode("/reportedit/dateedit").addWatchEventCode("/reportdel/datedel")
		.setIcon(R.drawable.tour2_solid_17));
		
		addModuleInfo("8", "22", new ChildModuleFieldsItemBuilder()
		.addValueShower(new NumberValueShower("exhibit_num"))
		.setFillMode("exhibit_id")
		.addWatchEventCode("/reportups/exhibitadd").addWatchEventCode("/reportedit/exhibitedit").addWatchEventCode("/reportdel/exhibitdel")
		.setIcon(R.drawable.tour2_solid_22));
		
		addModuleInfo("9", "23", new ChildModuleFieldsItemBuilder()
		.addValueShower(new NumberValueShower("compete_num"))
		.setFillMode("compete_id")
		.addWatchEventCode("/reportups/competeadd").addWatchEventCode("/reportedit/competeedit").addWatchEventCode("/reportdel/competedel")
		.setIcon(R.drawable.tour2_solid_23));
		
		addModuleInfo("10", "18", new ChildModuleFieldsItemBuilder()
		.addValueShower(new PhotoNumberValueShower("photo_photo_num"))
		.setFillMode("photo_id")
		.addWatchEventCode("/photo/add").addWatchEventCode("/photo/edit").addWatchEventCode("/photo/del")
		.setIcon(R.drawable.tour2_solid_18));
		
		// Unlike the others, this module sets its own name, its fill activity and a draft flag,
		// which the summary row shows as a draft marker.
		addModuleInfo("11", "29", new ChildModuleFieldsItemBuilder()
		.addValueShower(new NumberValueShower("summa_num"))
		.setFillMode("summa_id")
		.setName(WUtils.getString(R.string.report_summary))
		.setFillActivityClass(SummaryFillActivity.class)
		.setHasDraft(true)
		.addWatchEventCode("/reportups/summaadd").addWatchEventCode("/reportedit/summaedit").addWatchEventCode("/reportdel/summadel")
		.setIcon(R.drawable.tour2_solid_26));
		
		addModuleInfo("12", CommonModulesPlugin.FunId_ReportPayment, new ChildModuleFieldsItemBuilder()
		.addValueShower(new PriceValueShower("return_money"))
		.setFillMode("return_money_id")
		.setListActivityLaunchProvider(new SimpleLaunchProvider(PaymentListActivity.class){
			@Override
			public Class<?> getActivityClass(Bundle bundle) {
				// Adds the current client id to the bundle's http map before SimpleLaunchProvider
				// supplies the payment list class.
				ActivityValueTransfer.addHttpMapValue(bundle, "cli_id", getDataContextId("cli_id"));
				return super.getActivityClass(bundle);
			}
		})
		.addWatchEventCode("/payment/record/add")
		.setIcon(R.drawable.tour2_solid_53));
		
		// The page has no submit step, so the button is hidden and drafts are not read. Refresh is
		// not started at creation, because onGetModulesSuccess starts it once the modules are
		// known.
		getFillSubmitButtonInterface().setIsShow(false);
		mReadDraft = false;
		setIsCreateRefresh(false);
		enableRefresh();
		
		mPatCliId = getIntent().getStringExtra("id");
		mUid = getIntent().getStringExtra("uid");
		// The default is in seconds (fixed system time / 1000) and is used when no "day_time"
		// extra is passed; either value then goes through WUtils.getDayZeroClockSecond.
		long currentTime = XApplication.getFixSystemTime() / 1000;
		mDayTime = WUtils.getDayZeroClockSecond(getIntent().getLongExtra("day_time", currentTime));
		mPlanType = getIntent().getIntExtra("plan_type", 0);
		// With no plan type passed, the type follows from the id: no record id gives
		// PlanType_PlanOut, an existing id gives PlanType_Plan.
		if(mPlanType == 0){
			if(TextUtils.isEmpty(mPatCliId)){
				mPlanType = PlanClientProtocol.PlanType_PlanOut;
			}else{
				mPlanType = PlanClientProtocol.PlanType_Plan;
			}
		}
		
		// The saved id is used only when the intent has none, so a record created by signing
		// survives a recreate; onSaveInstanceState writes it.
		if(TextUtils.isEmpty(mPatCliId) && savedInstanceState != null){
			mPatCliId = savedInstanceState.getString("pat_cli_id");
		}
		
		// Another user's record is read-only viewing, so the title becomes the detail title.
		if(!IMKernel.isLocalUser(mUid)){
			mTextViewTitle.setText(getString(R.string.shopinspection)+getString(R.string.detail));
		}
		setIsHideViewFirstLoad(true);
		WUtils.hideView(this, R.id.hlv);
		
		// Both runners are registered before requestGetModules pushes the first event, so the
		// event has a runner.
		mEventManager.registerEventRunner("/patrol/modules", new GetModulesRunner());
		mEventManager.registerEventRunner("/patrol/det", new StoreDetailRunner());
		
		requestGetModules();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = getString(R.string.shopinspection);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}

	@Override
	public PatrolParams getPatrolParams() {
		// A missing client context gives null client id and name to the params rather than
		// failing.
		DataContext dataContext = getDataContext("cli_id");
		return PatrolParams.createStorePlanParams(mPatCliId,
				mDayTime,
				dataContext == null ? null : dataContext.getId(), 
				dataContext == null ? null : dataContext.showString);
	}
	
	public void addModuleInfo(String moduleId,String funId,ChildModuleFieldsItemBuilder builder){
		mMapIdToFunId.put(moduleId, funId);
		mMapFunIdToModuleInfo.put(funId, builder);
	}
	
	/**
	 * Sections are added in order: client, sign and summary rows in one fields adapter, then the
	 * three-column module grid and a tip text only on the user's own tour. mChildModuleAdapter is
	 * created even when the grid is not shown, so onGetModulesSuccess can always build into it.
	 * mChildModuleInfoShower must be set here before any child module is built.
	 */
	@Override
	public void onAddFieldsItem() {
		InfoItemAdapter fieldsAdapter = new InfoItemAdapter();
		fieldsAdapter.setForFill();
		mSectionAdapter.addSection(fieldsAdapter);
		
		new ShopInspectionClientFieldsItem(this).buildFillItem(this, fieldsAdapter);
		// Passing this as listener routes a record id created at signing to onPatCliIdCreated.
		new SignFieldsItem("sign", "cli_id", this, this).buildFillItem(this, fieldsAdapter);
		ChildModuleInfoFieldsItem childModuleInfoFieldsItem = new ChildModuleInfoFieldsItem("child_module_info");
		mChildModuleInfoShower = childModuleInfoFieldsItem;
		childModuleInfoFieldsItem.buildFillItem(this, fieldsAdapter);
		
		boolean isMyTour = IMKernel.isLocalUser(getIntent().getStringExtra("uid"));
		mChildModuleAdapter = new InfoItemAdapter();
		GridAdapterWrapper gridAdapterWrapper = new GridAdapterWrapper(mChildModuleAdapter, 3)
		.setGridLayoutId(R.layout.shopinspection_fields_child_module_grid_layout)
		.setOnGridItemClickListener(new WrapItemClickGridItemClickListener(this));
		if(isMyTour){
			mSectionAdapter.addSection(gridAdapterWrapper);

			SimpleTextViewAdapter textViewAdapter = new SimpleTextViewAdapter(this);
			TextView tv = textViewAdapter.getTextView();
			tv.setPadding(SystemUtils.dipToPixel(this, 14), SystemUtils.dipToPixel(this, 13), 
					SystemUtils.dipToPixel(this, 12), 0);
			tv.setTextColor(-8156256);
			tv.setText(getString(R.string.store_plan_module_tip));
			tv.setCompoundDrawablePadding(WUtils.dipToPixel(3));
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stats_icon_info, 0, 0, 0);
			mSectionAdapter.addSection(textViewAdapter);
		}
	}

	@Override
	public int getPlanType() {
		return mPlanType;
	}

	@Override
	public String getPatCliId() {
		return mPatCliId;
	}

	@Override
	public String getUid() {
		return mUid;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pat_cli_id", mPatCliId);
	}

	@Override
	protected boolean onCheckFillChange() {
		// Always reports no unsaved changes.
		return false;
	}

	@Override
	public void onPullDownToRefresh() {
		// Before the modules are known, a pull-down retries the module request. With no record id
		// there is nothing to load, so the pull only ends. Otherwise the record is fetched.
		if(mHasGetModule){
			if(TextUtils.isEmpty(mPatCliId)){
				postCompleteRefresh();
			}else{
				// The client id comes from the intent extra first and from the "cli_id" data
				// context second; it may still be null.
				String cliId = getIntent().getStringExtra("cli_id");
				if(TextUtils.isEmpty(cliId)){
					DataContext dataContext = getDataContext("cli_id");
					if(dataContext != null){
						cliId = dataContext.getId();
					}
				}
				// Argument order must match the indexes StoreDetailRunner reads: id, uid, day
				// time, client id.
				pushEventRefresh("/patrol/det", new Object[]{mPatCliId,mUid,mDayTime,cliId});
			}
		}else{
			requestGetModules();
			// The pull animation ends at once; the module result arrives separately in
			// onEventRunEnd.
			postCompleteRefresh();
		}
	}
	
	protected void postCompleteRefresh(){
		// completeRefresh runs on a later message, not inside the current refresh callback.
		post(new Runnable() {
			
			@Override
			public void run() {
				completeRefresh();
			}
		});
	}
	
	protected void requestGetModules(){
		// The patrol type from getPatType is the only request argument; overriding getPatType
		// changes which module list is fetched.
		pushEvent("/patrol/modules", getPatType());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed module request goes to the pull-to-refresh plugin's failure handling, and
		// mHasGetModule stays false so the next pull retries.
		if(event.isEventCode("/patrol/modules")){
			if(event.isSuccess()){
				mHasGetModule = true;
				hideFailView();
				onGetModulesSuccess(event.findReturnParam(List.class));
			}else{
				mPullToRefreshPlugin.onRefreshFail(event);
			}
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		// On success the record replaces mBaseItem and fills all fields. A "fill_launch_fields_id"
		// extra opens that field once and is then cleared, so later refreshes do not open it
		// again.
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			BaseItem baseItem = event.findReturnParam(BaseItem.class);
			mBaseItem = baseItem;
			setFieldsItemValues(baseItem);
			
			String fields_id = getIntent().getStringExtra("fill_launch_fields_id");
			if(!TextUtils.isEmpty(fields_id)){
				getIntent().putExtra("fill_launch_fields_id", "");
				requestLaunchInfoItem(fields_id, null);
			}
			
			// Once the local user's record has a sign value, the page is shown with the detail
			// title.
			if(IMKernel.isLocalUser(mUid) && !checkEmpty("sign")){
				mTextViewTitle.setText(getString(R.string.shopinspection)+getString(R.string.detail));
			}
		}
	}

	@Override
	public void onPatCliIdCreated(String patCliId,HashMap<String, String> mapValues) {
		mPatCliId = patCliId;
		mapValues.put("id", mPatCliId);
		JSONObject jo = WUtils.safePutMapToJsonObject(null, mapValues);
		if(mBaseItem == null){
			try {
				mBaseItem = JsonParseUtils.buildObject(BaseItem.class, jo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			JsonParseUtils.parseAll(jo, mBaseItem);
		}
		for(PlanPatCliIdGeneratePlugin plugin : getPlugins(PlanPatCliIdGeneratePlugin.class)){
			plugin.onPlanPatCliIdGenerated(mPatCliId);
		}
	}
	
	protected void onGetModulesSuccess(List<String> list){
		// Unknown module ids are skipped. For example, ["3", "99", "11"] gives fun ids "13" and
		// "29": "99" has no mapping, and mModuleFunIds becomes ["13", "29"]. The list is appended
		// to, not reset.
		for(String module : list){
			String funId = mMapIdToFunId.get(module);
			if(funId != null){
				ChildModuleFieldsItemBuilder fieldsItemBuilder = mMapFunIdToModuleInfo.get(funId);
				mModuleFunIds.add(funId);
				if(fieldsItemBuilder != null){
					new ChildModuleFieldsItem(funId, "sign", this,fieldsItemBuilder,mChildModuleInfoShower).
					buildFillItem(this, mChildModuleAdapter);
				}
			}
		}
		// Without a record id the first load is done; with one, a refresh starts so the existing
		// record is loaded.
		if(TextUtils.isEmpty(mPatCliId)){
			mPullToRefreshPlugin.onFirstLoadSuccess();
		}else{
			startRefresh();
		}
	}
	
	/**
	 * Patrol type sent with the module request; subclasses can return another type.
	 */
	public String getPatType(){
		return "1";
	}

	@Override
	public boolean isModify() {
		return false;
	}
	
	/**
	 * Data for one summary row. The id is used to update or remove the row, and funId places it by
	 * mModuleFunIds. The two-argument constructor uses the id as the fun id too.
	 */
	static class ChildModuleInfo extends IDObject{

		private static final long serialVersionUID = 1L;
		
		String funId;
		CharSequence moduleName;
		CharSequence info;
		boolean hasData;
		InfoItemAdapter.InfoItemDisplayer displayer;
		ChildModuleInfoLaunchProvider launchProvider;
		boolean hasDraft;
		
		public ChildModuleInfo(String id,CharSequence moduleName) {
			this(id, id, moduleName);
		}
		
		public ChildModuleInfo(String id,String funId,CharSequence moduleName) {
			super(id);
			this.funId = funId;
			this.moduleName = moduleName;
		}
		
		public ChildModuleInfo setInfo(CharSequence info){
			this.info = info;
			return this;
		}
		
		public ChildModuleInfo setInfoItemDisplayer(InfoItemAdapter.InfoItemDisplayer displayer){
			this.displayer = displayer;
			return this;
		}
		
		public ChildModuleInfo setHasDraft(boolean hasDraft){
			this.hasDraft = hasDraft;
			return this;
		}
		
		public ChildModuleInfo setHasData(boolean hasData){
			this.hasData = hasData;
			return this;
		}
		
		public ChildModuleInfo setLaunchProvider(ChildModuleInfoLaunchProvider provider){
			this.launchProvider = provider;
			return this;
		}
	}
	
	/**
	 * Called when a summary row with this provider is tapped.
	 */
	interface ChildModuleInfoLaunchProvider{
		void onLaunchChildModuleInfo(ChildModuleInfo info);
	}
	
	/**
	 * Lets child module items add, replace or remove their summary rows.
	 */
	interface ChildModuleInfoShower{
		void addChildModuleInfo(ChildModuleInfo childModuleInfo);
		void removeChildModuleInfo(String id);
	}
	
	private class ChildModuleInfoFieldsItem extends FieldsItem implements ChildModuleInfoShower{

		/**
		 * Created in onBuildFillItem, so the row methods below rely on the item being built first.
		 */
		private InfoAdapter mAdapter;
		
		public ChildModuleInfoFieldsItem(String id) {
			super(id);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity, InfoItemAdapter infoItemAdapter) {
			// The list is wrapped with a gray top separator and a gray bottom spacer, then added
			// as its own section instead of into the passed fields adapter.
			mAdapter = new InfoAdapter();
			BaseAdapter adapter = mAdapter;
			adapter = new GraySeperatorAutoTopAdapterWrapper(adapter);
			adapter = new AutoBottomGrayAdapterWrapper(adapter);
			activity.addAdapterToSection(adapter);
		}
		
		@Override
		public void addChildModuleInfo(ChildModuleInfo childModuleInfo) {
			// When updateItem finds no row to update, the row is inserted before the first
			// existing row whose fun id comes later in mModuleFunIds. Example: order ["12", "13",
			// "29"] with rows for 12 and 29; adding 13 (index 1) passes row 12 (index 0) and stops
			// at row 29 (index 2), so it goes in at position 1. A fun id not in the order has
			// index -1 and goes first.
			if(mAdapter.updateItem(childModuleInfo) == false){
				int index = mModuleFunIds.indexOf(childModuleInfo.funId);
				int position = 0;
				for(ChildModuleInfo item : mAdapter.getAllItem()){
					if(index < mModuleFunIds.indexOf(item.funId)){
						break;
					}
					position++;
				}
				// Reaching the end means no later row exists, so the row is appended.
				if(position == mAdapter.getAllItem().size()){
					mAdapter.addItem(childModuleInfo);
				}else{
					mAdapter.addItem(position, childModuleInfo);
				}
			}
		}
		
		@Override
		public void removeChildModuleInfo(String id) {
			mAdapter.removeItemById(id);
		}
		
		private class InfoAdapter extends SetBaseAdapter<ChildModuleInfo> implements View.OnClickListener{

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row is built once per recycled view. Views are found by tvName and tvInfo,
				// and the adapter itself handles clicks.
				if(convertView == null){
					LinearLayout ll = new LinearLayout(parent.getContext());
					convertView = ll;
					ll.setBackgroundResource(R.drawable.selector_list_item_bg);
					ll.setMinimumHeight(WUtils.dipToPixel(60));
					ll.setPadding(WUtils.dipToPixel(14), 0, WUtils.dipToPixel(14), 0);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setGravity(Gravity.CENTER_VERTICAL);
					
					TextView tvName = new TextView(parent.getContext());
					tvName.setCompoundDrawablePadding(WUtils.dipToPixel(5));
					tvName.setId(R.id.tvName);
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					SystemUtils.setTextColorResId(tvName, R.color.normal_black);
					ll.addView(tvName, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
					
					TextView tvInfo = new TextView(parent.getContext());
					tvInfo.setId(R.id.tvInfo);
					tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					SystemUtils.setTextColorResId(tvInfo, R.color.gray);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = WUtils.dipToPixel(5);
					ll.addView(tvInfo, layoutParams);
					
					ImageView imageView = new ImageView(parent.getContext());
					imageView.setImageResource(R.drawable.gen2_arrow_gray);
					layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = WUtils.dipToPixel(7);
					ll.addView(imageView, layoutParams);
					
					ll.setOnClickListener(this);
				}
				
				ChildModuleInfo moduleInfo = (ChildModuleInfo) getItem(position);
				TextView tv = (TextView) convertView.findViewById(R.id.tvName);
				// Draft rows get the draft marker appended after the module name.
				if(moduleInfo.hasDraft){
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(moduleInfo.moduleName);
					ssb.append(WUtils.buildDraftShowString());
					tv.setText(ssb);
				}else{
					tv.setText(moduleInfo.moduleName);
				}
				// The left icon shows whether the module already has data: blue if it does, gray
				// if not.
				if(moduleInfo.hasData){
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree_blue, 0, 0, 0);
				}else{
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_agree_gray, 0, 0, 0);
				}
				// The tag is reset on every bind, so a recycled row's click acts on its current
				// item.
				convertView.setTag(moduleInfo);
				
				tv = (TextView) convertView.findViewById(R.id.tvInfo);
				// A displayer may render the info itself; when there is none, or it returns false,
				// the raw info text is shown.
				if(moduleInfo.displayer == null || !moduleInfo.displayer.displayInfo(tv, moduleInfo.info, InfoItemAdapter.InfoItem.build(""))){
					tv.setText(moduleInfo.info);
				}
				return convertView;
			}

			@Override
			public void onClick(View v) {
				// Only a tagged ChildModuleInfo with a launch provider reacts; other clicks do
				// nothing.
				Object obj = v.getTag();
				if(obj != null && obj instanceof ChildModuleInfo){
					ChildModuleInfo moduleInfo = (ChildModuleInfo) obj;
					if(moduleInfo.launchProvider != null){
						moduleInfo.launchProvider.onLaunchChildModuleInfo(moduleInfo);
					}
				}
			}
			
		}
		
		// Appends a gray spacer row after the wrapped items
		private class AutoBottomGrayAdapterWrapper extends AdapterWrapper{

			public AutoBottomGrayAdapterWrapper(ListAdapter mAdapter) {
				super(mAdapter);
			}
			
			@Override
			public int getCount() {
				// The spacer row is added only when the wrapped list has items, so an empty list
				// shows nothing. For example, 3 rows give a count of 4.
				int count = super.getCount();
				if(count > 0){
					count += 1;
				}
				return count;
			}
			
			@Override
			public int getViewTypeCount() {
				// One extra view type is added so spacer views are never recycled into module
				// rows.
				return super.getViewTypeCount() + 1;
			}
			
			@Override
			public int getItemViewType(int position) {
				// The position right after the last wrapped row is the spacer and uses the extra
				// type number, which equals the wrapped type count.
				if(position == super.getCount()){
					return super.getViewTypeCount();
				}else{
					return super.getItemViewType(position);
				}
			}

			@Override
			public Object getItem(int position) {
				if(position == super.getCount()){
					// The spacer has no data item.
					return null;
				}
				return super.getItem(position);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(position == super.getCount()){
					// The spacer is a plain 10dp view in the statistic background color, created
					// only when no recycled spacer is passed in.
					if(convertView == null){
						convertView = new View(parent.getContext());
						convertView.setMinimumHeight(WUtils.dipToPixel(10));
						convertView.setBackgroundColor(ShopInspectionFillActivity.this.getResources().getColor(R.color.statistic_bg));
					}
					return convertView;
				}
				return super.getView(position, convertView, parent);
			}
		}
	}
	
	/**
	 * Loads one record by posting the four event parameters to "/patrol/det" and returns it as a
	 * BaseItem for onRefreshEventEnd. It is static, so it holds no reference to the activity.
	 */
	private static class StoreDetailRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String pat_cli_id = (String) event.getParamAtIndex(0);
			String uid = (String) event.getParamAtIndex(1);
			// The day time is passed in as a long, so it is turned into text with toString rather
			// than cast to String.
			String dayTime = event.getParamAtIndex(2).toString();
			String cliId = (String) event.getParamAtIndex(3);
			
			RequestParams params = new RequestParams();
			params.add("pat_cli_id", pat_cli_id);
			params.add("uid", uid);
			params.add("day_time", dayTime);
			params.add("cli_id", cliId);
			JSONObject jo = doPost(event, "/patrol/det", params);
			// The requested id is written into the response, so the built BaseItem carries the
			// record id.
			jo.put("id", pat_cli_id);
			BaseItem baseItem = JsonParseUtils.buildObject(BaseItem.class, jo);
			event.addReturnParam(baseItem);
			event.setSuccess(true);
		}
		
	}
}
