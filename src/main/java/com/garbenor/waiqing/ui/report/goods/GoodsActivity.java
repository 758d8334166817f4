/*
 * Drives a multi-level goods browser that loads categories and goods over HTTP ("/report/goods"),
 * searches them ("/report/searchgoods") and, depending on the launch select mode, only shows
 * details, picks one item or lets the user pick many with per-item amounts. Launch extras carry
 * the preselected ids and names, the amount map, the client id, the minimum count and stored
 * per-goods properties. The adapter, the plus/minus buttons, the amount watchers and the edit
 * screen all write into two shared maps, mMapGoodsNum (amounts) and mMapGoodsIdToPropertys (extra
 * fields). finishWithResult merges both into the result intent. A lock button toggles a persisted
 * client mode that restyles the title, hides prices and recolours selected rows.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.ViewExpandAnimator;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineEventParam;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUtils;
import com.garbenor.waiqing.ui.report.EditTextInListViewHelper2;
import com.garbenor.waiqing.ui.report.GoodsSettingMultiLevelActivityPlugin;
import com.garbenor.waiqing.ui.report.ReportGoodsFillActivity;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.order.OrderFillActivity;
import com.garbenor.waiqing.ui.report.order.OrderUtils;
import com.garbenor.waiqing.ui.report.order.SelectSinglePriceActivity;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 货品选择界面
 * 
 *
 */
public class GoodsActivity extends BaseUserMultiLevelActivity{
	
	/**跳转货品选择界面传入参数*/
	public static final String Extra_OpenRecentSelect = "open_recent_select";
	/**
	 * Boolean extra: when true, tapping goods in multi mode opens ReportGoodsFillActivity to edit
	 * its fields instead of the detail page, and the edit icon on each row is shown.
	 */
	public static final String Extra_EditGoods = "edit_goods";
	/**
	 * Boolean extra that adds GoodsHistoricalPurchasePlugin for the launch client id.
	 */
	public static final String Extra_HasHistoryPurchase = "has_history_pruchase";
	/**
	 * Boolean extra that adds GoodsCommonPlugin and may auto-open its level after the first root
	 * load.
	 */
	public static final String Extra_HasCommonGoods = "has_common_goods";
	
	/**单选列表*/
	public static final int SELECT_MODE_SINGLE = 1;
	/**多选列表*/
	public static final int SELECT_MODE_MULTI = 0;
	/**不可选择货品*/
	public static final int SELECT_MODE_DISABLE = 2;
	
	/**
	 * Request codes that tell scan results apart from edit results in onActivityResult.
	 */
	private final int RequestCode_Scan = 2000;
	private final int RequestCode_EditGoods = 2001;
	/**
	 * Starts as SELECT_MODE_DISABLE (2). onCreate overwrites it from the "mSelectMode" extra, with
	 * the same default.
	 */
	private int mSelectMode = 2;
	
	
	/**
	 * Goods id to amount string, seeded from the "counts" extra. Rows that are not chosen have
	 * their entry removed when bound, so their amount falls back to the min count.
	 */
	private HashMap<String, String> mMapGoodsNum;
	/**
	 * Goods id to extra report fields. Insertion order is kept and the map is returned as
	 * "goods_info". Filled lazily by getGoodsPropertys and by edit results.
	 */
	private HashMap<String,Propertys> mMapGoodsIdToPropertys = new LinkedHashMap<String, Propertys>();
	
	/**
	 * Id of the one row whose amount panel should animate on its next bind. Set by
	 * AnimateChooseItemChangePlugin and cleared once the animation starts.
	 */
	private String mNeedAnimateId;
	
	/**
	 * Title-bar lock button. It is also the signal onApplyThemeResource uses to know the views
	 * exist before it restyles them.
	 */
	private ImageView mImageViewLock;
	private boolean mIsClientMode;
	
	/**
	 * Kept in a field so the adapter can ask it whether goods pictures are shown.
	 */
	private GoodsSettingMultiLevelActivityPlugin mGoodsSettingPlugin;
	
	/**
	 * Background for selected rows, returned by GoodsAdapter.getSelectStatusBg and swapped when
	 * the theme changes.
	 */
	private int mSelectStatusBg = R.drawable.gen2_organization_s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These extras are read before super.onCreate so that overrides reading mSelectMode or
		// mMapGoodsNum see the launch values if the base class calls them during its setup.
		String chooseIds = getIntent().getStringExtra("id");
		String chooseNames = getIntent().getStringExtra("name");
		HashMap<String, String> chooseCounts = (HashMap<String, String>) getIntent().getSerializableExtra("counts");
		if (null != chooseCounts) {
			mMapGoodsNum = chooseCounts;
		} else {
			mMapGoodsNum = new HashMap<String, String>();
		}
		// A missing extra yields SELECT_MODE_DISABLE.
		mSelectMode = getIntent().getIntExtra("mSelectMode", SELECT_MODE_DISABLE);
		
		super.onCreate(savedInstanceState);
		// Rebuilds the preselected goods from parallel comma lists.
		if (chooseIds != null && chooseNames != null) {
			String[] ids = chooseIds.split(",");
			// The names are split with the id count as a limit, so extra commas stay inside the
			// last name. For example, ids "a,b" and names "x,y,z" give names ["x", "y,z"]. Missing
			// names become "".
			String[] names = chooseNames.split(",", ids.length);
			if (ids != null && ids.length > 0) {
				List<Goods> list = new ArrayList<Goods>();
				for (int i = 0; i < ids.length; i++) {
					list.add(new Goods(ids[i], i < names.length ? names[i] : ""));
				}
				addAllChoose(list);
			}
		}
		// "/report/goods/edit" results are handled in onEventRunEnd.
		addAndManageEventListener("/report/goods/edit");
		
		setNoResultTextId(R.string.no_result_goods);
		mEventManager.registerEventRunner("/report/goods", new GetRunner());
		mEventManager.registerEventRunner("/report/searchgoods", new SearchRunner());
		// Price lookup used by PriceAdapterViewValueLoader in offline mode.
		mEventManager.registerEventRunner("/report/goodscliprice", new OrderFillActivity.GetPriceRunner());
		
		// Only multi mode gets row-animation tracking and a cancel-choose button.
		if(mSelectMode != SELECT_MODE_DISABLE){
			if(mSelectMode == SELECT_MODE_MULTI){
				registerPlugin(new AnimateChooseItemChangePlugin());
				addCancelChooseButton();
			}
		}
		// Builds the search field, plus a scan button when items can be picked, and centres it in
		// the title with 47dp margins on each side.
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundResource(R.drawable.gen2_search_bg);
		
		mEditText = (EditText) SystemUtils.inflate(this, R.layout.search_edittext);
		mEditText.setBackgroundResource(0);
		mEditText.setHint(R.string.goods_search_hint);
		mEditText.setPadding(WUtils.dipToPixel(7), 0, 0, 0);
		titleBar.addView(mEditText,new LinearLayout.LayoutParams(0, 
				WUtils.dipToPixel(35), 1));
		
		mSearchPlugin = new SearchPlugin<BaseUser>(this);
		mSearchPlugin.setOnItemClickListener(this);
		mSearchPlugin.setIsOldSearchStyle(true);
		mSearchPlugin.setEditText(mEditText);
		registerPlugin(mSearchPlugin);
		mSearchPlugin.setFastSearch();
		
		// No scan button when nothing can be picked or when launched from find.
		if (mSelectMode != SELECT_MODE_DISABLE && !WUtils.isFromFind(this)) {
			ImageView btnScan = new ImageView(this);
			btnScan.setImageResource(R.drawable.tab2_btn_scanl);
			btnScan.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			WUtils.setViewBackground(btnScan, new LeftLineDrawableWrapper(
					new EmptyDrawable()).setPadding(WUtils.dipToPixel(6)));
			titleBar.addView(btnScan, new LinearLayout.LayoutParams(
					WUtils.dipToPixel(37), WUtils.dipToPixel(35)));
			btnScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The scanner gets the current selection, the min count and the client id. Its
					// result comes back under RequestCode_Scan. getResult also saves the current
					// goods to the recent list here.
					Bundle b = new Bundle();
					b.putSerializable("data", getResult());
					b.putString("min_count", getIntent().getStringExtra("min_count"));
					b.putString("cli_id", getClientId());
					SystemUtils.launchActivityForResult(GoodsActivity.this,
							ScanActivity.class, b, RequestCode_Scan);
				}
			});
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(47);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeLayoutTitle.addView(titleBar, lp);
		
		mImageViewLock = (ImageView) addImageButtonInTitleRight(R.drawable.nav2_btn_unlock);
		mImageViewLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving client mode asks for confirmation, while entering it does not. Each
				// branch stores the flag in user preferences and calls setTheme, which leads to
				// onApplyThemeResource restyling the screen.
				if(mIsClientMode){
					showYesNoDialog(R.string.goods_close, R.string.cancel, R.string.goods_client_mode_close_dialog_msg, R.string.goods_client_mode_close_dialog_title, new PositveButtonDialogClickListener() {
						
						@Override
						public void onPositiveButtonClicked(DialogInterface dialog) {
							mIsClientMode = false;
							UserSharedPreferenceDefine.setBoolValue("goods_client_mode", mIsClientMode);
							setTheme(R.style.AppTheme);
						}
					});
				}else{
					mIsClientMode = true;
					UserSharedPreferenceDefine.setBoolValue("goods_client_mode", mIsClientMode);
					mToastManager.show(R.string.goods_client_mode_open);
					setTheme(R.style.goods_client_mode);
				}
				
			}
		});
		
		// The persisted mode is applied at startup. At this point mImageViewLock already exists,
		// so the restyle in onApplyThemeResource can run.
		mIsClientMode = isClientMode();
		if(mIsClientMode){
			setTheme(R.style.goods_client_mode);
		}
		registerPlugin(mGoodsSettingPlugin = new GoodsSettingMultiLevelActivityPlugin());
		registerPlugin(new GoodsRecentChoosePlugin());
		
		// Clears the flag in this intent so that later reads of it see false.
		if(getIntent().getBooleanExtra(Extra_OpenRecentSelect, false)){
			getIntent().putExtra(Extra_OpenRecentSelect, false);
		}
		if(getIntent().getBooleanExtra(Extra_HasHistoryPurchase, false)){
			registerPlugin(new GoodsHistoricalPurchasePlugin(getClientId()));
		}
		
		if(getIntent().getBooleanExtra(Extra_HasCommonGoods, false)){
			final GoodsCommonPlugin gcp = new GoodsCommonPlugin(getClientId());
			registerPlugin(gcp);
			// One-shot handler: after the first successful root-level load it unregisters itself.
			// If the server reports is_have_order, it opens the common-goods level on a later UI
			// pass via post.
			registerActivityEventHandler(getExcuteEventCode(), new BaseActivity.ActivityEventHandler() {
				
				@Override
				public void onHandleEventEnd(Event event, BaseActivity activity) {
					if(event.isSuccess()){
						@SuppressWarnings("unchecked")
						HashMap<String, String> param = (HashMap<String, String>) event.getMapReturnParam("http_return_map_param");
						if(isRootLevel(param.get("id"))){
							unregisterActivityEventHandler(event.getStringCode(), this);
							JSONObject jo = (JSONObject) event.getMapReturnParam("http_return_json");
							boolean isHaveOrder = WUtils.safeGetBoolean(jo, "is_have_order");
							if(isHaveOrder){
								post(new Runnable() {
									
									@Override
									public void run() {
										requestOpenNextLevel(GetRootLevelItemPluginId(gcp));
									}
								});
							}
						}
					}
					
				}
			});
		}
		
		// Passes an empty child list for the "" id through the handleDeptChilds override below, so
		// its offline-data check runs at startup.
		handleDeptChilds(false, "", new ArrayList<BaseUser>());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.goods_activity;
	}
	
	/**
	 * Shortcut with no amount map, an empty client id, a min count of "1" and the default amount
	 * label.
	 */
	public static void launchWithResult(Activity from,String ids,
			String names,int requestCode,int selectMode){
		launchWithResult(from, ids, names, requestCode, selectMode, null,"","1",R.string.select_goods_num);
	}
	
	/**
	 * Empty ids or names are left out, so onCreate skips preselection. The other values are always
	 * written, even when null.
	 */
	public static Bundle buildLaunchBundle(String ids, String names,
			int selectMode, HashMap<String, String> mapGoodsNum,String cli_id,String minCount,int reportNumTextId){
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(ids)){
			bundle.putString("id", ids);
		}
		if(!TextUtils.isEmpty(names)){
			bundle.putString("name", names);
		}
		bundle.putInt("mSelectMode", selectMode);
		bundle.putSerializable("counts", mapGoodsNum);
		bundle.putString("cli_id", cli_id);
		bundle.putString("min_count", minCount);
		bundle.putInt("report_num_text_id", reportNumTextId);
		return bundle;
	}
	
	public static void launchWithResult(Activity from,String ids,
			String names,int requestCode,int selectMode,HashMap<String,String> mapGoodsNum,String cli_id,String minCount,int reportNumTextId){
		SystemUtils.launchActivityForResult(from, GoodsActivity.class, buildLaunchBundle(ids, names, selectMode, mapGoodsNum, cli_id, minCount, reportNumTextId),
				requestCode);
	}
	
	/**
	 * Client mode lives in per-user preferences, so it lasts across launches.
	 */
	public static boolean isClientMode(){
		return UserSharedPreferenceDefine.getBoolValue("goods_client_mode", false);
	}
	
	/**
	 * Only restyles on a later theme change (first is false) once the lock button exists. Client
	 * mode reads its title and back images from the Title styleable, with fallbacks; any other
	 * theme goes back to the fixed defaults. invalidateListViews redraws rows so the new selected
	 * background shows.
	 */
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		if(!first && mImageViewLock != null){
			if(resid == R.style.goods_client_mode){
				TypedArray array = theme.obtainStyledAttributes(null, com.garbenor.waiqing.ui.common_module.R.styleable.Title, 0, 0);
			    int titleBg = array.getResourceId(com.garbenor.waiqing.ui.common_module.R.styleable.Title_titleBg, com.garbenor.waiqing.ui.common_module.R.drawable.nav_bg_red);
			    int backBg = array.getResourceId(com.garbenor.waiqing.ui.common_module.R.styleable.Title_backBtnBg, com.garbenor.waiqing.ui.common_module.R.drawable.nav2_btn_back);
			    // The TypedArray must be recycled after its values are read.
			    array.recycle();
			    
			    ((ImageView)getBaseScreen().getButtonBack()).setImageResource(backBg);
			    getViewTitle().setBackgroundResource(titleBg);
			    
				mImageViewLock.setImageResource(R.drawable.nav2_btn_lock);
				mSelectStatusBg = R.drawable.gen2_organization_dark_s;
				TranslucentStatusBarManager.getInstance(this)
				.setStatusBarColor(0xff828ca0);
			}else{
				((ImageView)getBaseScreen().getButtonBack()).setImageResource(R.drawable.nav2_btn_back);
				getViewTitle().setBackgroundResource(R.drawable.nav_bg_red);
				
				mImageViewLock.setImageResource(R.drawable.nav2_btn_unlock);
				mSelectStatusBg = R.drawable.gen2_organization_s;
				TranslucentStatusBarManager.getInstance(this)
                .setStatusBarColor(TranslucentStatusBarManager.getDefaultColor());
			}
			invalidateListViews();
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter ba = new GoodsAdapter();
		ba.setShowAvatar(false);
		return ba;
	}
	
	/**
	 * Stores the chosen goods in the recent-use table, skipping any goods whose standard is empty.
	 */
	static void updateGoodsDB(List<Goods> listGoods){
		RecentUseHelper.save(listGoods, Goods.class,new RecentUseHelper.SaveCallback<Goods>(){

			@Override
			public boolean isSave(Goods t) {
				return !TextUtils.isEmpty(t.standard);
			}
			
		});
	}
	
	/**
	 * Loads the children of a level, sending the level id under the "id" key.
	 */
	private static class GetRunner extends SimpleMultiLevelHttpRunner{

		public GetRunner() {
			super("/report/goods", Goods.class);
			setDepartIdHttpKey("id");
		}
	}

	/**
	 * Sends the search text under the "name" key.
	 */
	private static class SearchRunner extends SimpleSearchHttpRunner{

		public SearchRunner() {
			super("/report/searchgoods", Goods.class);
			setSearchHttpKey("name");
		}
	}
	
	@Override
	public String getSearchEventCode() {
		return "/report/searchgoods";
	}
	
	@Override
	public boolean isChooseBarImageMode() {
		return false;
	}
	
	@Override
	public Class<?> getItemClass() {
		return Goods.class;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/report/goods/edit") && event.isSuccess()){
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapParam = (HashMap<String, String>) event.findParam(HashMap.class);
			String coverPath = mapParam.get("cover_pic");
			if(!TextUtils.isEmpty(coverPath)){
				String goods_id = mapParam.get("id");
				BaseUserAdapter ba = getLastLevel().mAdapter;
				BaseUser baseUser = ba.findUser(goods_id);
				if(baseUser != null){
					((Goods) baseUser).pic = coverPath;
					ba.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			if(mSelectMode == SELECT_MODE_SINGLE){
				launchGoodsDetailActivity(user);
			}else if(mSelectMode == SELECT_MODE_DISABLE){
				launchGoodsDetailActivity(user);
			}else if(mSelectMode == SELECT_MODE_MULTI){
				if(getIntent().getBooleanExtra(Extra_EditGoods, false)){
					Goods goods = (Goods) user;
					if(checkGoodsStatus(goods)){
						Propertys propertys = getGoodsPropertys(goods.getId());
						ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
								.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
						propertys.put(reportInfoItemGroupCreator.getAmountHttpKeyName(),getGoodsNum(goods.getId()));
						reportInfoItemGroupCreator.onBuildGoodsPropertys(propertys, goods);
						Bundle b = ReportGoodsFillActivity.buildLaunchBundle(goods, getClientId());
						if(propertys != null){
							b.putSerializable("values", propertys);
						}
						setIdTag(Extra_EditGoods, goods);
						SystemUtils.launchActivityForResult(this, ReportGoodsFillActivity.class, b, RequestCode_EditGoods);
					}
				}else{
					launchGoodsDetailActivity(user);
				}
			}else{
				// Only reached for a mode value other than the three constants.
				super.onItemClicked(adapter, user);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		BaseUser user = (BaseUser) v.getTag();
		if(v.getId() == R.id.ivCheck){
			if(user.isDept()){
				requestOpenNextLevel(user.getId());
			}else{
				if(mSelectMode == SELECT_MODE_SINGLE){
					selectFinish(user);
				}else if(mSelectMode == SELECT_MODE_MULTI){
					if(isMultiChoose()){
						if(checkGoodsStatus((Goods) user)){
							toggleChooseItem(user,true);
						}
					}else{
						onHandleSingleSelect();
					}
				}
			}
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Status "0" and "2" block selection with an explanatory dialog. Any other status, null
	 * included, passes.
	 */
	private boolean checkGoodsStatus(Goods goods){
		if("0".equals(goods.status)){
			showYesNoDialog(R.string.ok, 0, R.string.goods_select_del_tip, null);
			return false;
		}else if("2".equals(goods.status)){
			showYesNoDialog(R.string.ok, 0, R.string.goods_select_stop_tip, null);
			return false;
		}
		return true;
	}
	
	/**
	 * Adds the item, redraws so the check shows, then returns the result.
	 */
	private void selectFinish(BaseUser user) {
		addChooseItem(user);
		invalidateListViews();
		finishWithResult();
	}

	protected void launchGoodsDetailActivity(BaseUser baseUser) {
		Bundle b = new Bundle();
		b.putString("id", baseUser.getId());
		SystemUtils.launchActivity(GoodsActivity.this, GoodsDetailActivity.class, b);
	}
	
	@Override
	public boolean handleBackPressed() {
		if(super.handleBackPressed()){
			return true;
		}else if(mSelectMode == SELECT_MODE_MULTI){
			showSureCancelFillDialog();
			return true;
		}
		return false;
	}
	
	/**
	 * The extra must be a string resource id. It defaults to R.string.select_goods_num.
	 */
	protected int getReportNumTextId(){
		return getIntent().getIntExtra("report_num_text_id", R.string.select_goods_num);
	}
	
	@Override
	protected int initLeftWidth() {
		// The left pane takes 30% of the screen width. For example, 1080px gives 324px.
		return XApplication.getScreenWidth() * 30 / 100;
	}
	
	@Override
	public boolean isMultiChoose() {
		return mSelectMode == SELECT_MODE_MULTI;
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> mapParam) {
		super.onBuildHttpValues(mapParam);
		mapParam.put("is_lib", mSelectMode == SELECT_MODE_DISABLE ? "1" : "0");
		mapParam.put("cli_id", getClientId());
	}
	
	public String getClientId(){
		return getIntent().getStringExtra("cli_id");
	}
	
	@Override
	protected <T extends BaseUser> void handleDeptChilds(boolean hasnext,
			String deptId, Collection<T> children) {
		// An empty root level in offline mode, when no goods data has been downloaded, prompts the
		// user to download it before the normal handling runs.
		if(isRootLevel(deptId) && children.size() == 0){
			if(WUtils.isOfflineMode(this) &&
					!OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downgoods")){
				OfflineUtils.showNoDownloadDialog(this, getString(R.string.offline_goods_data));
			}
		}
		super.handleDeptChilds(hasnext, deptId, children);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan results join the current choice and their amounts overwrite existing ones, then the
		// OK path runs as if the button were pressed.
		if (requestCode == RequestCode_Scan) {
			if (resultCode == RESULT_OK) {
				addAllChoose((ArrayList<BaseUser>) data
						.getSerializableExtra("result"));
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapCount = (HashMap<String, String>) data
						.getSerializableExtra("counts");
				if (mapCount != null) {
					mMapGoodsNum.putAll(mapCount);
				}
				onOKBtnClick(mBtnOK);
			}
		} else if(requestCode == RequestCode_EditGoods){
			// The edited fields are kept under their mer_id, the amount field is copied into
			// mMapGoodsNum and the goods stored at launch is added to the choice. Nothing is
			// stored when mer_id is empty or no creator is configured.
			if (resultCode == RESULT_OK) {
				if(data != null){
					Propertys propertys = (Propertys) data.getSerializableExtra("result");
					String mer_id = propertys.getStringValue("mer_id");
					if(!TextUtils.isEmpty(mer_id)){
						Goods goods = (Goods) getIdTag(Extra_EditGoods);
						if(goods != null){
							mMapGoodsIdToPropertys.put(mer_id, propertys);
							ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
									.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
							if(reportInfoItemGroupCreator != null){
								String count = propertys.getStringValue(reportInfoItemGroupCreator.getAmountHttpKeyName());
								mMapGoodsNum.put(mer_id, count);

								addChooseItem(goods);
								invalidateListViews();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onOKBtnClick(View view) {
		if (getChooseItemCount() > 0) {			
			if (getIntent().getBooleanExtra("isForResult", true)) {
				finishWithResult();
			} else {
				launchFillActivity(getResult());
			}
		}
	}
	
	/**
	 * Forwards all launch extras plus "result" to the named class and closes this screen. An
	 * unknown class name is only logged, and the screen stays open.
	 */
	protected void launchFillActivity(DataContext result){
		try {
			final String c = getIntent().getStringExtra("class");
			Intent intent = new Intent(this, Class.forName(c));
			Bundle b = getIntent().getExtras();
			if (b != null) {
				intent.putExtras(b);
			}
			intent.putExtra("result", result);
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns all launch extras plus "result". When a ReportInfoItemGroupCreator is configured, it
	 * also returns "counts" (chosen id to amount) and adds the amount to each goods's properties
	 * if missing. Properties whose onBuildGoodsPropertys returns false are dropped from
	 * "goods_info".
	 */
	private void finishWithResult(){
		Intent data = new Intent();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			data.putExtras(b);
		}
		
		ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
				.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
		data.putExtra("result", getResult());
		if(reportInfoItemGroupCreator != null){
			HashMap<String, String> countMap = new HashMap<String, String>();
			for (BaseUser user : getChooseItems()) {
				countMap.put(user.getId(), mMapGoodsNum.get(user.getId()));
				Propertys propertys = mMapGoodsIdToPropertys.get(user.getId());
				if(propertys == null){
					propertys = getGoodsPropertys(user.getId());
				}
				if(!propertys.hasValue(reportInfoItemGroupCreator.getAmountHttpKeyName())){
					propertys.put(reportInfoItemGroupCreator.getAmountHttpKeyName(), countMap.get(user.getId()));
				}
				if(!reportInfoItemGroupCreator.onBuildGoodsPropertys(propertys,(Goods) user)){
					mMapGoodsIdToPropertys.remove(user.getId());
				}
			}
			
			data.putExtra("counts", countMap);
		}
		data.putExtra("goods_info", mMapGoodsIdToPropertys);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Joins ids and names with commas and strips the trailing comma. For example, goods 5 and 9
	 * give "5,9". An empty list gives "" for both.
	 */
	public static DataContext buildGoodsDataContext(ArrayList<Goods> listGoods){
		String ids = "";
		String names = "";
		for (Goods goods : listGoods) {
			ids += goods.getId() + ",";
			names += goods.getName() + ",";
		}
		String lastIds = (ids.endsWith(",") ? ids.substring(0, ids.length() - 1)
				: ids);
		String lastNames = (names.endsWith(",") ? names.substring(0,
				names.length() - 1) : names);

		DataContext result = new DataContext(lastIds, lastNames);
		result.setItem(listGoods);
		return result;
	}

	/**
	 * Keeps only Goods among the chosen items and records them as recently used unless the screen
	 * was opened from find.
	 */
	private DataContext getResult() {
		ArrayList<Goods> listGoods = new ArrayList<Goods>();
		List<BaseUser> choose = getChooseItems();
		for (BaseUser i : choose) {
			if (i instanceof Goods) {
				listGoods.add((Goods) i);
			}
		}
		if(WUtils.isFromFind(this) == false){
			updateGoodsDB(listGoods);
		}
		return buildGoodsDataContext(listGoods);
	}
	
	/**
	 * Fetches a goods price for a client off the UI thread by running "/report/goodscliprice"
	 * synchronously and taking the first price. The result is then written into the bound
	 * TextView.
	 */
	private class PriceAdapterViewValueLoader extends AdapterViewValueLoader<TextView, PriceQuery, SelectSinglePriceActivity.Price>{

		@Override
		protected SelectSinglePriceActivity.Price doInBackground(PriceQuery value) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cli_id", value.cli_id);
			map.put("goods_id", value.goods_id);
			map.put("data_type", "1");
			Event e = mEventManager.runEvent("/report/goodscliprice", map,new OfflineEventParam(GoodsActivity.this));
			List<SelectSinglePriceActivity.Price> listPrice = (List<SelectSinglePriceActivity.Price>) e.findReturnParam(List.class);
			return WUtils.getFirstItem(listPrice);
		}

		@Override
		public void onUpdateView(TextView v, PriceQuery value, SelectSinglePriceActivity.Price data) {
			// An empty price shows "¥0.00". A price that is digits once dots are removed gets a
			// "¥" prefix, for example "12.50" becomes "¥12.50". Anything else, such as "-3", is
			// shown as it is.
			if(TextUtils.isEmpty(data.price)){
				v.setText("¥0.00");
			}else{
				if(TextUtils.isDigitsOnly(data.price.replace(".", ""))){
					v.setText("¥" + data.price);
				}else{
					v.setText(data.price);
				}
			}
		}
		

		@Override
		public void onUpdateEmpty(TextView v, PriceQuery value) {
			super.onUpdateEmpty(v, value);
			v.setText(null);
		}
	}

	/**
	 * Lookup key for the price loader. Nulls become "" so hashCode and equals never meet a null.
	 */
	private static class PriceQuery{
		String goods_id;
		String cli_id;
		
		public PriceQuery(String goods_id,String cli_id){
			this.goods_id = goods_id;
			this.cli_id = cli_id;
			
			if(this.goods_id == null){
				this.goods_id = "";
			}
			if(this.cli_id == null){
				this.cli_id = "";
			}
		}
		
		@Override
		public int hashCode() {
			return goods_id.hashCode() * 29 + cli_id.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			if(o == null){
				return false;
			}
			if(o instanceof PriceQuery){
				PriceQuery q = (PriceQuery) o;
				return goods_id.equals(q.goods_id) && cli_id.equals(q.cli_id);
			}
			return false;
		}
	}
	
	/**
	 * Views of the multi-choose row layout, found once and cached on the row under the R.id.view
	 * tag.
	 */
	private static class ViewHolderMultiChoose {

		public View layoutBar;
		public TextView tvBarCode;
		public View tvDetail;
		public TextView tvPrice;
		public TextView tvNum;
		public View mBtnAdd;
		public View mBtnMinus;
		public View mFillNumView;
		
		public View mViewGoodsEdit;
		public View mViewInfo;

	}
	
	/**
	 * Records the id of a single added or removed item so its row animates on the next bind.
	 * Clears and bulk changes do not set it.
	 */
	private class AnimateChooseItemChangePlugin implements ChooseActivityPlugin.ChooseItemChangePlugin<BaseUser>{

		@Override
		public void onClear(ChooseActivityPlugin<BaseUser> plugin) {
			
			
		}

		@Override
		public void onItemsAdd(ChooseActivityPlugin<BaseUser> plugin,
				Collection<BaseUser> collection) {
			
			
		}

		@Override
		public void onItemAdd(ChooseActivityPlugin<BaseUser> plugin,
				BaseUser item) {
			mNeedAnimateId = item.getId();
			
		}

		@Override
		public void onItemRemove(ChooseActivityPlugin<BaseUser> plugin,
				BaseUser item) {
			mNeedAnimateId = item.getId();
			
		}

		@Override
		public void onItemsRemove(ChooseActivityPlugin<BaseUser> plugin,
				Collection<BaseUser> collection) {
			
		}
		
	}
	
	/**
	 * Row adapter for categories and goods. In multi mode each goods row also has a barcode line,
	 * a price, plus/minus buttons and an amount field that expands when the goods is chosen.
	 */
	class GoodsAdapter extends MultiChooseUserAdapter{
		PriceAdapterViewValueLoader mPriceLoader = new PriceAdapterViewValueLoader();

		public GoodsAdapter() {
			super(GoodsActivity.this);
		}
		
		@Override
		public int getSelectStatusBg() {
			return mSelectStatusBg;
		}

		@Override
		protected void onSetViewHolder(ViewHolder vh, View v) {
			// The check icon has no click listener when nothing can be picked.
			if(mSelectMode != SELECT_MODE_DISABLE){//不能选择的，不用设置选择框的点击事件
				vh.mImageViewCheck.setOnClickListener(GoodsActivity.this);
			}
			
			// The row picture gets 3dp rounded corners.
			vh.mImageViewAvatar.setRoundAngle(WUtils.dipToPixel(3));
		}
		
		@Override
		protected int getLayoutResId() {
			return mSelectMode == SELECT_MODE_MULTI ? R.layout.goods_multilevel_choose_item 
					: R.layout.goods_multilevel_item;
		}
		
		@Override
		protected void onUpdateView(View v, ViewHolder vh, BaseUser user) {
			vh.mTextViewName.setText(user.getName());
			if (user.isDept()) {
				if (mPos == Pos.Left) {
					vh.mImageViewCheck.setVisibility(View.GONE);
				} else {
					vh.mImageViewCheck.setVisibility(View.VISIBLE);
					if (isDepartSelectable()) {
						setImageCheckByChoose(vh.mImageViewCheck, user);
					} else {
						vh.mImageViewCheck.setImageResource(R.drawable.gen2_arrow_gray);
					}
				}
			}else{
				setImageCheckByChoose(vh.mImageViewCheck, user);
			}
			vh.mImageViewCheck.setTag(user);
			updateSelectStatus(user, vh.mTextViewName, v);
			
			Goods goods = (Goods) user;
			boolean hasNameSet = false;
			RootLevelItemPlugin irlg;
			if(isRootLevel() && (irlg = GetRootLevelPlugin(goods)) != null){
				hasNameSet = true;
				vh.mTextViewName.setText(irlg.getRootLevelItemName());
				if(!isSelected(user)){
					SystemUtils.setTextColorResId(vh.mTextViewName, R.color.blue);
				}
			}
			
			if(!hasNameSet){
				vh.mTextViewName.setText(user.getName() + " " + goods.standard);
			}
			
			//处理 部门/货品
			if (user.isDept()) {
				if(vh.mTextViewInfo != null){
					vh.mTextViewInfo.setVisibility(View.GONE);
				}
				
				vh.mImageViewAvatar.setVisibility(View.GONE);
			} else {				
				if(vh.mTextViewInfo != null){
					vh.mTextViewInfo.setVisibility(View.VISIBLE);
				}
				
				if (mGoodsSettingPlugin.isShowPic()) {
					vh.mImageViewAvatar.setVisibility(View.VISIBLE);
					WQApplication.setThumbBitmap(vh.mImageViewAvatar,
							goods.pic, R.drawable.default2_avatar_product_120);
				} else {
					vh.mImageViewAvatar.setVisibility(View.GONE);
				}
			}

			// Outside multi mode the info line reads the detail label followed by an arrow. The
			// arrow image replaces the trailing "#", nudged down by 1dp.
			if (mSelectMode != SELECT_MODE_MULTI) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(WUtils.getString(R.string.goods_detail));  
		        ssb.append(" #");  
		        Object arrow = new OffsetImageSpan(v.getContext(), R.drawable.gen_arrow_gray,  
		                ImageSpan.ALIGN_BASELINE).setYOffset(WUtils.dipToPixel(1));  
		        ssb.setSpan(arrow, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				vh.mTextViewInfo.setText(ssb);
			} else {
				updateMultiChooseUI(v, vh, goods);
			}

			
		}
		
		@Override
		public void setImageCheckByChoose(ImageView ivCheck,BaseUser user) {
			if(mSelectMode == SELECT_MODE_SINGLE){
				if(user.isDept()){
					super.setImageCheckByChoose(ivCheck, user);
				}else{
					if(isChooseItem(user)){
						ivCheck.setImageResource(R.drawable.gen2_icon_check);
					}else{
						ivCheck.setImageResource(R.drawable.gen2_icon_uncheck);
					}
				}
			}else{
				super.setImageCheckByChoose(ivCheck, user);
			}
		}

		/**
		 * Fills the multi-choose part of a row. Listeners are created once per row view, and the
		 * bound goods is re-tagged on every bind because rows are reused.
		 */
		private void updateMultiChooseUI(View v, final ViewHolder vh,
				final Goods goods) {

			ViewHolderMultiChoose vhmc = (ViewHolderMultiChoose) v
					.getTag(R.id.view);
			if (vhmc == null) {
				vhmc = new ViewHolderMultiChoose();
				vhmc.mViewInfo = v.findViewById(R.id.viewInfo);

				vhmc.tvBarCode = (TextView) v.findViewById(R.id.tvBarcode);
				vhmc.tvPrice = (TextView) v.findViewById(R.id.tvPrice);
				vhmc.tvDetail = v.findViewById(R.id.tvDetail);
				vhmc.layoutBar = v.findViewById(R.id.layoutBar);

				vhmc.tvNum = (TextView) v.findViewById(R.id.tvNum);
				vhmc.mFillNumView = v.findViewById(R.id.mLayoutFillNum);

				vhmc.mBtnMinus = v.findViewById(R.id.btnMinus);
				final TextView tvNum = vhmc.tvNum;
				vhmc.mViewGoodsEdit = v.findViewById(R.id.ivEdit);
				
				if(!getIntent().getBooleanExtra(Extra_EditGoods, false)){
					vhmc.mViewGoodsEdit.setVisibility(View.GONE);
				}

				vhmc.mBtnMinus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Lowers the amount, passing the min count as the bound. Setting tvNum
						// also fires the row's watcher, which stores the amount. The amount is
						// then written into the properties, the row is marked changed and the list
						// redraws.
						Goods goods = (Goods) v.getTag();
						String countString = getGoodsNum(goods.getId());
						int mintotal = SystemUtils.safeParseInt(getMinCount());
						countString = GoodsCountHelper.reduce(countString,mintotal);
						tvNum.setText(countString);
						
						Propertys propertys = getGoodsPropertys(goods.getId());
						
						ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(GoodsActivity.this))
								.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
						propertys.put(reportInfoItemGroupCreator.getAmountHttpKeyName(), countString);
						propertys.put("amount_change", true);
						notifyDataSetChanged();
					}
				});

				vhmc.mBtnAdd = v.findViewById(R.id.btnPlus);
				vhmc.mBtnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Goods goods = (Goods) v.getTag();
						String countString = getGoodsNum(goods.getId());
						// Same as minus, but raises the amount with 99999 passed as the bound.
						countString = GoodsCountHelper.add(countString,99999);
						tvNum.setText(countString);
						
						Propertys propertys = getGoodsPropertys(goods.getId());
						
						ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(GoodsActivity.this))
								.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
						propertys.put(reportInfoItemGroupCreator.getAmountHttpKeyName(), countString);
						propertys.put("amount_change", true);
						notifyDataSetChanged();
					}
				});
				v.setTag(R.id.view, vhmc);
			}
			vhmc.mBtnAdd.setTag(goods);
			vhmc.mBtnMinus.setTag(goods);
			vhmc.mViewGoodsEdit.setTag(goods);
			// 处理条码
			View layoutBar = vhmc.layoutBar;
			View tvDetail = vhmc.tvDetail;
			// A goods without a barcode shows the detail link instead of the barcode line.
			if (TextUtils.isEmpty(goods.barcode)) {
				tvDetail.setVisibility(View.VISIBLE);
				layoutBar.setVisibility(View.GONE);

			} else {
				tvDetail.setVisibility(View.GONE);
				layoutBar.setVisibility(View.VISIBLE);

				TextView tvBarCode = vhmc.tvBarCode;
				tvBarCode.setText(WUtils.getString(R.string.barcode) + ": "
						+ goods.barcode);
				tvBarCode.requestLayout();
			}

			if (goods.isDept()) {
				vhmc.mViewInfo.setVisibility(View.GONE);
				tvDetail.setVisibility(View.GONE);
			} else {
				vhmc.mViewInfo.setVisibility(View.VISIBLE);
			}

			final String mer_id = goods.getId();

			String countString = getGoodsNum(mer_id);

			TextView tvPrice = vhmc.tvPrice;
			// Client mode hides prices. Offline, prices load asynchronously per goods and client.
			// Online, the row's cli_price is used. In the online and category cases the view is
			// unbound so a pending load for a previous row cannot overwrite it.
			if(mIsClientMode){
				tvPrice.setVisibility(View.GONE);
			}else{
				tvPrice.setVisibility(View.VISIBLE);
				if(WUtils.isOfflineMode(GoodsActivity.this)){
					if(goods.isDept()){
						mPriceLoader.removeBindView(tvPrice);
					}else{
						mPriceLoader.bindView(tvPrice,new PriceQuery(goods.getId(), getClientId()));
					}
				}else{
					mPriceLoader.removeBindView(tvPrice);
					tvPrice.setText("¥" + OrderUtils.formatPrice(goods.cli_price));
				}
			}
			
			TextView tvAmount = vhmc.tvNum;
			if(goods.isDept()){
				vhmc.mFillNumView.setVisibility(View.GONE);
			}else{
				vhmc.mFillNumView.setVisibility(View.VISIBLE);
				
				// The previous watcher is kept under the R.id.tvInfo tag and removed. Otherwise a
				// reused row would keep writing amounts under the old goods id.
				TextWatcher oldWatcher = (TextWatcher) tvAmount.getTag(R.id.tvInfo);
				EditTextInListViewHelper2.managerTextView(tvAmount, goods.getDeclaredName(),WUtils.getString(R.string.select_goods_price,WUtils.formatPrice(goods.cli_price)));
				if(oldWatcher != null){
					tvAmount.removeTextChangedListener(oldWatcher);
				}
				TextWatcher watcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String amount = s.toString();
						mMapGoodsNum.put(mer_id, amount);
						Propertys propertys = getGoodsPropertys(mer_id);
						ReportInfoItemGroupCreator reportInfoItemGroupCreator = FunctionManager.getFunctionConfiguration(WUtils.getFunId(GoodsActivity.this))
								.getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
						String amountName = reportInfoItemGroupCreator.getAmountHttpKeyName();
						String oldAmount = propertys.getStringValue(amountName);
						propertys.put(amountName, amount);
						if(!TextUtils.equals(oldAmount, amount)){
							propertys.put("amount_change", true);
							reportInfoItemGroupCreator.onGoodsAmountChanged(amount,propertys);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				tvAmount.setTag(R.id.tvInfo, watcher);
				tvAmount.addTextChangedListener(watcher);
				// Set after the new watcher is attached, so the shown amount, or the min count,
				// also lands in mMapGoodsNum.
				tvAmount.setText(countString);
				
				// The amount shows in red when it equals the stored error_num. The default of -1
				// only matches an amount of -1.
				double errorNum = getGoodsPropertys(mer_id).getDoubleValue("error_num", -1);
				if(errorNum == WUtils.safeParseDouble(countString)){
					tvAmount.setTextColor(WUtils.getColor(R.color.red_light));
				}else{
					tvAmount.setTextColor(WUtils.getColor(R.color.normal_black));
				}
				
				// Chosen goods expand the amount panel to 60dp, and unchosen ones collapse it to
				// 0. Only the row matching mNeedAnimateId animates over 200ms, and the id is
				// cleared so the animation runs once. Unchosen goods also lose their stored
				// amount.
				if(isChooseItem(goods)){
					int afterHeight = WUtils.dipToPixel(60);
					if(goods.getId().equals(mNeedAnimateId)){
						mNeedAnimateId = null;
						new ViewExpandAnimator(vhmc.mFillNumView).setToHeightFromLayoutParams(afterHeight)
								.setDuration(200L).start();
					}else{
						WUtils.setViewLayoutParamsHeight(vhmc.mFillNumView,
								afterHeight);
					}
				}else{
					mMapGoodsNum.remove(mer_id);
					if(goods.getId().equals(mNeedAnimateId)){
						mNeedAnimateId = null;

						new ViewExpandAnimator(vhmc.mFillNumView).setToHeightFromLayoutParams(0)
								.setDuration(200L).start();
					}else{
						WUtils.setViewLayoutParamsHeight(vhmc.mFillNumView, 0);
					}
				}
			}
		}
	}

	@Override
	protected String onGetExcuteEventCode() {
		return "/report/goods";
	}
	
	/**
	 * Falls back to the "min_count" extra, which may itself be null.
	 */
	private String getGoodsNum(String goods_id){
		String num = mMapGoodsNum != null ?
				mMapGoodsNum.get(goods_id) : null;
		if(num == null){
			num = getMinCount();
		}
		return num;
	}
	
	private String getMinCount(){
		return getIntent().getStringExtra("min_count");
	}
	
	/**
	 * Looks in the local map first, then in the launch "goods_info" map, caching any hit.
	 * Otherwise it stores and returns a new empty Propertys, so the result is never null and later
	 * writes persist in mMapGoodsIdToPropertys.
	 */
	private Propertys getGoodsPropertys(String goods_id){
		Propertys propertys =  mMapGoodsIdToPropertys.get(goods_id);
		if(propertys == null){
			@SuppressWarnings("unchecked")
			HashMap<String, Propertys> map = (HashMap<String, Propertys>) getIntent().getSerializableExtra("goods_info");
			if(map != null){
				propertys = map.get(goods_id);
				if(propertys != null){
					mMapGoodsIdToPropertys.put(goods_id, propertys);
				}
			}
		}
		if(propertys == null){
			propertys = new Propertys();
			mMapGoodsIdToPropertys.put(goods_id, propertys);
		}
		return propertys;
	}
}
