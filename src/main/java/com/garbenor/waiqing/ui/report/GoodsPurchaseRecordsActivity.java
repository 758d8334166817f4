/*
 * Shows one client's goods purchase history as a multi-level list, lets the user tick records and
 * set quantities, and turns the ticked records into a new order draft. The list loads through one
 * of two event codes: grouped by goods type or flat, and tapping the title switches between them.
 * A sort flag goes with flat requests, and search uses a third code. Ticking a record stores its
 * quantity text in mEditTextInListViewHelper2 and adds it to mChooseInfos; together they drive the
 * confirm tab's label, its enabled state and the back-press prompt. Confirm opens
 * OrderFillActivity directly, while add-goods first goes through GoodsActivity and merges that
 * result in onActivityResult. Order edit and delete events patch today's entries in the loaded
 * records.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.SimpleDirectCreateViewAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.SimpleAnimatorListener;
import com.garbenor.waiqing.ui.VisibleChangePlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonBlueOKBtnUIProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUtils;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.GoodsActivity;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.ui.report.goods.GoodsDetailActivity;
import com.garbenor.waiqing.ui.report.goods.GoodsProtocol;
import com.garbenor.waiqing.ui.report.order.Order;
import com.garbenor.waiqing.ui.report.order.OrderCfy;
import com.garbenor.waiqing.ui.report.order.OrderDetailActivity;
import com.garbenor.waiqing.ui.report.order.OrderFillActivity;
import com.garbenor.waiqing.ui.report.order.SelectStorehouseActivity;
import com.garbenor.waiqing.ui.widget.NumberEditorView;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPurchaseRecordsActivity extends BaseUserMultiLevelActivity{
	
	/**
	 * Both request codes come from generateRequestCode, so onActivityResult can tell the goods
	 * picker's result from the order form's result.
	 */
	private int 							RequestCodeGoods = generateRequestCode();
	private int 							REQUEST_CODE_SUBMIT = generateRequestCode();
	
	/**
	 * Sent as "sort" in onBuildHttpValues. "1" goes with the down icon and the "new" toast, "2"
	 * with the up icon and the "old" toast.
	 */
	private String							mSort = "1";
	private GoodsSettingMultiLevelActivityPlugin mGoodsSettingPlugin;
	
	/**
	 * Taken from the launch intent. The id goes into every list request, and both id and name are
	 * copied into each order draft built here.
	 */
	private String							mCli_id,mCli_name;
	private SimpleDirectCreateViewAdapter mClientInfoAdapter;
	/**
	 * Remembers whether the client header had data, so onLevelCountChanged can show it again when
	 * the list returns to one level.
	 */
	private boolean		mClientInfoShow;
	
	/**
	 * Keyed by record id, it holds the quantity text typed for each ticked record. mChooseInfos
	 * holds the same records in ticking order, and toggleEditText keeps the two in step.
	 */
	private EditTextInListViewHelper2	mEditTextInListViewHelper2 = new EditTextInListViewHelper2();
	private ArrayList<GoodsPurchaseRecords> mChooseInfos = new ArrayList<GoodsPurchaseRecords>();
	private TabButtonAdapter mTabButtonAdapter;
	/**
	 * Text id of the confirm tab. It is used to find the tab, enable it, relabel it and click it
	 * from the back-press dialog.
	 */
	private int							mCheckTabEnableTextId;
	
	/**
	 * Raw grouping toggle. Read it through isByType, which ignores it in offline mode.
	 */
	private boolean						mIsByType;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the fields are already set while the base
		// class's onCreate runs.
		mCli_id = getIntent().getStringExtra("cli_id");
		mCli_name = getIntent().getStringExtra("cli_name");
		super.onCreate(savedInstanceState);
		
		// Three runners: grouped-by-type loading, flat list loading and name search.
		// onGetExcuteEventCode picks between the first two.
		mEventManager.registerEventRunner("/report/typegoodsrecord", new GetByTypeRunner("/report/typegoodsrecord", GoodsPurchaseRecords.class));
		mEventManager.registerEventRunner("/report/goodsrecord", new SimpleGetListRunner("/report/goodsrecord", GoodsPurchaseRecords.class));
		mEventManager.registerEventRunner("/report/searchgoodsrecord", new SearchRunner());
		mEditText.setHint(R.string.goods_stock_search_hint);
		setNoResultTextId(R.string.goods_stock_record_no_result);
		
		// Offline, the search bar is hidden and order edit/delete events are not listened to, so
		// today's entries are not patched.
		if(WUtils.isOfflineMode(this)){
			WUtils.hideView(this, R.id.viewSearchBar);
		}else{
			addAndManageEventListener("/reportedit/ordercfyedit");
			addAndManageEventListener("/reportdel/orderdel");
		}
		
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		View viewSearch = findViewById(R.id.viewSearch);
		if(viewSearch != null){
			// Lifts the search view above the bottom tabs, less the tab shadow height, so it sits
			// just on top of the tab bar.
			WUtils.setViewMarginBottom(viewSearch, mTabButtonAdapter.getTabHeight() - mTabButtonAdapter.getTabBgShadowHeight());
			
			this.registerPlugin(new VisibleChangePlugin(){

				@Override
				public void onVisibleChanged(Object o,
						boolean visible) {
					// The sort tab is hidden while the search plugin is visible and comes back
					// when search closes.
					if(o == mSearchPlugin){
						if(visible){
							mTabButtonAdapter.hideItem(R.string.report_sort);
						}else{
							mTabButtonAdapter.showItem(R.string.report_sort);
						}
					}
				}
				
			});
		}
		
		
		mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.report_sort, R.drawable.tab_btn_sort_down)
				.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sorting applies only to the flat view; in type view this click does
						// nothing. Otherwise it flips mSort, updates the icon and reloads with the
						// new sort value.
						if(!isByType()){
							if("1".equals(mSort)){
								mSort = "2";
								mToastManager.show(R.string.goods_stock_record_sort_old);
							}else{
								mSort = "1";
								mToastManager.show(R.string.goods_stock_record_sort_new);
							}
							updateSortUI();
							pushExcuteCodeEvent(null);
						}
					}
				}));
		// The confirm tab starts disabled through checkTabEnable below and is enabled once at
		// least one record is ticked.
		mCheckTabEnableTextId = R.string.report_all_confirm;
		mTabButtonAdapter.setOKBtnUIProvider(new TabButtonBlueOKBtnUIProvider());
		mTabButtonAdapter.setAddId(getString(R.string.report_all_confirm));
		mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.report_all_confirm), R.drawable.tab_btn_done)
				.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toFillActivity(false);
					}
				}));
		mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(getString(R.string.report_add_goods), R.drawable.tab2_btn_unplaned)
		.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Add-goods sends the current picks to the goods picker; confirm at 167 skips the
				// picker and opens the order form directly.
				toFillActivity(true);
			}
		}));
		
		mTextViewTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchShowType();
			}
		});
		mTextViewTitle.setCompoundDrawablePadding(WUtils.dipToPixel(3));
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav2_btn_switch, 0);
		// Sets the title to match the starting mode, which is flat because mIsByType starts false.
		updateShowTypeUI();
		
		mEventManager.registerEventRunner("/reportups/orderadd", new ReportAddRunner("/reportups/orderadd"));
		
		checkTabEnable();
		
		setIsXProgressFocusable(true);
		
		// A count passed at launch fills the client header before the first load; an empty or "0"
		// count hides it.
		String cli_count = getIntent().getStringExtra("cli_count");
		setInfo(mCli_name, cli_count);
		
		// The plugin is kept in a field because getView asks it whether to show goods pictures.
		this.registerPlugin(mGoodsSettingPlugin = new GoodsSettingMultiLevelActivityPlugin());
	}
	
	@Override
	public Class<?> getItemClass() {
		return GoodsPurchaseRecords.class;
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return isByType()?"/report/typegoodsrecord":"/report/goodsrecord";
	}
	
	public boolean isByType(){
		// Offline data is always shown flat, whatever mIsByType holds.
		if(WUtils.isOfflineMode(this)){
			return false;
		}
		return mIsByType;
	}
	
	private void updateShowTypeUI(){
		if(isByType()){
			mTextViewTitle.setText(getString(R.string.goods_stock_record)+"（"+getString(R.string.goods_stock_by_type)+"）");
		}else{
			mTextViewTitle.setText(getString(R.string.goods_stock_record)+"（"+getString(R.string.goods_stock_by_goods)+"）");
		}
	}
	
	public void switchShowType(){
		// The flag flips first, so isByType below already reflects the new mode.
		mIsByType = !mIsByType;
		if(isByType()){
			// Entering type mode clears the first level's items and hides the load-more footer
			// before the reload fills the list again.
			LevelInfo levelInfo = WUtils.getFirstItem(mLevelInfos);
			if(levelInfo != null){
				levelInfo.mAdapter.clear();
			}
			mFirstLevelPullToRefreshPlugin.getEndlessAdapter().hideBottomView();
			
			mTabButtonAdapter.hideItem(R.string.report_sort);
		}else{
			// Leaving type mode drops all deeper levels and exits search, then brings the sort tab
			// back.
			removeAllLevelExludeFirst();
			searchBack();
			
			mTabButtonAdapter.showItem(R.string.report_sort);
		}
		updateShowTypeUI();
		// Reloads with the event code for the new mode.
		pushExcuteCodeEvent(null);
	}
	
	private void updateSortUI(){
		TabButtonAdapter.TabButtonInfo info = mTabButtonAdapter.findTabButtonInfo(getString(R.string.report_sort));
		if(info != null){
			info.mIcon = "1".equals(mSort)?
					R.drawable.tab_btn_sort_down:R.drawable.tab_btn_sort_up;
			mTabButtonAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected BaseAdapter onCreateListAdapter(String level,
			BaseAdapter baseAdapter) {
		// Only the root list gets a section adapter that puts the client info header above the
		// records; deeper levels use the base adapter.
		if(isRootLevel(level)){
			SectionAdapter sectionAdapter = new SectionAdapter();
			mClientInfoAdapter = new SimpleDirectCreateViewAdapter(this, 
					R.layout.goodsrecord_adapter_client_purchase_info);
			sectionAdapter.addSection(mClientInfoAdapter);
			sectionAdapter.addSection(baseAdapter);
			return sectionAdapter;
		}else{
			return super.onCreateListAdapter(level, baseAdapter);
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		// The search flag makes isTypeUI false for search results, so they always use flat sizing.
		return new GoodsPurchaseRecordsAdapter(isCreateSearchAdapter());
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("cli_id", mCli_id);
		values.put("fun_id", WUtils.getParentFunId(this));
		values.put("sort", mSort);
		// Without a "patrol" extra, data_type is sent as "1"; otherwise the patrol's data_type is
		// sent.
		PatrolParams patrolParams = (PatrolParams)getIntent().getSerializableExtra("patrol");
		if(patrolParams == null){
			values.put("data_type", "1");
		}else{
			values.put("data_type", String.valueOf(patrolParams.data_type));
		}
	}
	
	private void toFillActivity(boolean isGoodsActivity){
		// Any exception is printed and swallowed, so on failure no screen opens and the picks stay
		// as they were.
		try{
			if(isGoodsActivity){
				HashMap<String, String> defaultContexts = new HashMap<String, String>();
				String ids = "",names = "";
				for(GoodsPurchaseRecords info : this.mChooseInfos){
					// The quantity is the typed text parsed by safeParseDouble, keyed in
					// defaultContexts by goods id so the picker can prefill it.
					double nums = WUtils.safeParseDouble(mEditTextInListViewHelper2.getInfo(info.getId()));
					defaultContexts.put(info.goods_id, String.valueOf(nums));
					ids += info.goods_id+",";
					names += info.name+",";
				}
				// Drops the trailing comma left by the loop. For example, "12,15," becomes
				// "12,15"; with no picks both strings stay empty.
				if(ids.endsWith(",")){
					ids = ids.substring(0,ids.length()-1);
				}
				if(names.endsWith(",")){
					names = names.substring(0,names.length()-1);
				}
				
				Bundle bundle = GoodsActivity.buildLaunchBundle(ids, names, 0, defaultContexts, mCli_id, "0", R.string.select_goods_num);
				bundle.putBoolean("edit_goods", true);
				bundle.putBoolean("has_common_goods", true);
				bundle.putBoolean("has_history_pruchase", true);
				SystemUtils.launchActivityForResult(this, GoodsActivity.class,bundle,RequestCodeGoods);
			}else{
				// The confirm path builds order lines from the ticked records and passes them as
				// the form's default item.
				HashMap<String, String> values = buildOrderAddHttpValues();
				values.put("cli_id", mCli_id);
				values.put("cli_name", mCli_name);
				OrderCfy orderCfy = mapToDetail(values);
				
				Intent intent = new Intent(this, OrderFillActivity.class);
				intent.putExtra("default_item", orderCfy);
				startActivityForResult(intent, REQUEST_CODE_SUBMIT);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * In the values map, "data" holds the order lines as a JSON array string. It is parsed and put
	 * back as a real array, so OrderCfy gets nested JSON. A missing or malformed "data" throws
	 * JSONException to the caller.
	 */
	private OrderCfy mapToDetail(Map<String, String> values) throws JSONException{
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.putAll(values);
		temp.put("cli_name", mCli_name);
		String data = (String) temp.get("data");
		JSONArray json = new JSONArray(data);
		temp.remove("data");
		JSONObject jsonObject = new JSONObject(temp);
		jsonObject.put("data", json);
		return new OrderCfy(jsonObject);
	}
	
	private HashMap<String, String> buildOrderAddHttpValues(){
		// Each line's amount is the typed quantity for that record, found by record id.
		return buildOrderAddHttpValues(mChooseInfos, new CountProvider() {
			
			@Override
			public double getAmount(String goods_id,GoodsProtocol info) {
				return WUtils.safeParseDouble(mEditTextInListViewHelper2.getInfo(((GoodsPurchaseRecords)info).getId()));
			}
		});
	}
	
	/**
	 * Builds one JSON line per item. Both "id" and "mer_id" carry the goods id, the unit price
	 * fills "sin_price" and "mer_price", and "price" is unit price times amount: for example 2.5 ×
	 * 4 = 10.0. A line that throws is skipped and the rest are still added.
	 */
	private HashMap<String, String> buildOrderAddHttpValues(List<? extends GoodsProtocol> datas,CountProvider countProvider){
		HashMap<String, String> values = new HashMap<String, String>();
		JSONArray jobjs = new JSONArray();
		for(GoodsProtocol info : datas){
			try{
				JSONObject object = new JSONObject();
				object.put("id", info.getGoodsId());
				object.put("mer_id", info.getGoodsId());
				object.put("merchandise", info.getGoodsName());
				object.put("mer_standard", info.getGoodsStandard());
				object.put("mer_pic", info.getGoodsPic());
				double amount = countProvider.getAmount(info.getGoodsId(), info);
				object.put("amount", amount);
				double price = info.getGoodsPrice();
				object.put("sin_price", price);
				object.put("mer_price", price);
				object.put("price", price*amount);
				jobjs.put(object);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The draft id is the fixed system time in seconds.
		values.put("id", String.valueOf((XApplication.getFixSystemTime()/1000)));
		values.put("data", jobjs.toString());
		return values;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A submitted order also closes this screen.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_SUBMIT){
				finish();
			}else if(requestCode == RequestCodeGoods){
				DataContext orderContext = WUtils.getReturnDataContext(data);
				final HashMap<String, String> counts = (HashMap<String, String>)data.getSerializableExtra("counts");
				// For goods the picker returned that match a ticked record, the record's standard
				// and unit price are copied in, so the order uses the historical price. Unmatched
				// goods keep their own values.
				List<Goods> chooseGoods = orderContext.getItems(Goods.class);
				for(Goods info : chooseGoods){
					for(GoodsPurchaseRecords record : mChooseInfos){
						if(info.getGoodsId().equals(record.getGoodsId())){
							info.standard = record.getGoodsStandard();
							info.cli_price = String.valueOf(record.getGoodsPrice());
							break;
						}
					}
				}
				
				try{
					HashMap<String, String> values = buildOrderAddHttpValues(chooseGoods, new CountProvider() {
						
						@Override
						public double getAmount(String goods_id,GoodsProtocol info) {
							// Quantities come from the picker's "counts" map, keyed by goods id.
							return WUtils.safeParseDouble(counts.get(goods_id));
						}
					});
					values.put("cli_id", mCli_id);
					values.put("cli_name", mCli_name);
					@SuppressWarnings("unchecked")
					HashMap<String, Propertys> newDatas = (HashMap<String, Propertys>) data.getSerializableExtra("goods_info");
					
					Propertys p = new Propertys(values);
					
					JSONArray array = p.getJSONArray("data");
					JSONArray newArray = new JSONArray();
					String id;
					for(int w = 0; w < array.length(); w++){
						JSONObject object = array.optJSONObject(w);
						id = object.optString("mer_id");
						Propertys np = newDatas.get(id);
						if(np != null){
							np.putValues(WUtils.safePutJsonObjectToMap(null, object));
							newArray.put(np.getJSONObject());
						}else{
							newArray.put(object);
						}
					}
					
					p.put("data", newArray);
					
					OrderCfy orderCfy = mapToDetail(p.toMap());
					
					Intent intent = new Intent(this, OrderFillActivity.class);
					intent.putExtra("default_item", orderCfy);
					startActivityForResult(intent, REQUEST_CODE_SUBMIT);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Row adapter for records. Group rows and goods rows use separate layouts, and it also handles
	 * the tick and "again" clicks.
	 */
	private class GoodsPurchaseRecordsAdapter extends BaseUserAdapter implements View.OnClickListener{
		
		private boolean			mIsSearch;
		
		public GoodsPurchaseRecordsAdapter(boolean isSearch){
			mIsSearch = isSearch;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Group rows are view type 0 and goods rows type 1, matching the two branches of
			// getView, so recycled views always fit their row.
			return ((BaseUser)getItem(position)).isDept()?0:1;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The "again" button and the check icon both toggle selection; each carries its record
			// in its tag, set by updateEditStatus.
			if(id == R.id.tvAgain || id == R.id.ivCheck){
				toggleEditText((GoodsPurchaseRecords)v.getTag());
			}
		}
		
		/**
		 * Ticking adds the record with its last purchased amount as the default quantity;
		 * unticking drops the typed text and the record together. The confirm tab label then shows
		 * the pick count, for example three picks add "(3)".
		 */
		public void toggleEditText(GoodsPurchaseRecords info){
			if(mEditTextInListViewHelper2.contains(info.getId())){
				mEditTextInListViewHelper2.remove(info.getId());
				mChooseInfos.remove(info);
			}else{
				String numberString = GoodsCountHelper.floatToString(info.amount);
				mEditTextInListViewHelper2.put(info.getId(), numberString);
				mChooseInfos.add(info);
			}
			
			notifyDataSetChanged();
			
			TabButtonAdapter.TabButtonInfo tbi = mTabButtonAdapter.findTabButtonInfo(mCheckTabEnableTextId);
			if(tbi != null){
				tbi.mName = getString(R.string.report_all_confirm)+"("+mChooseInfos.size()+")";
				mTabButtonAdapter.notifyDataSetChanged();
			}
			checkTabEnable();
			
			// When this is the search adapter, the other lists are redrawn too, so a pick made in
			// search also shows in the main list.
			if(getSearchAdapter() == this){
				invalidateListViews();
			}
		}
		
		public boolean isTypeUI(){
			return !mIsSearch && isByType();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			final Context context = parent.getContext();
			final GoodsPurchaseRecords info = (GoodsPurchaseRecords) getItem(position);
			// Group rows reuse the single-choose layout and show a grey arrow in the check slot,
			// visible only when isShowUser is true.
			if(info.isDept()){
				view = buildConvertView(BaseUserAdapter.ViewHolder.class, convertView, context, R.layout.multilevel_single_choose_item);
				BaseUserAdapter.ViewHolder holder = (BaseUserAdapter.ViewHolder) view.getTag();
				holder.mViewArrow.setVisibility(View.GONE);
				holder.mTextViewName.setText(info.name);
				holder.mImageViewAvatar.setVisibility(View.GONE);
				holder.mImageViewCheck.setImageResource(R.drawable.gen_arrow_gray);
				holder.mTextViewInfo.setVisibility(View.GONE);
				if(isShowUser()){
					holder.mImageViewCheck.setVisibility(View.VISIBLE);
				}else{
					holder.mImageViewCheck.setVisibility(View.GONE);
				}
				
				updateSelectStatus(info, holder.mTextViewName, view);
				int padding = SystemUtils.dipToPixel(context, 4);
				SystemUtils.setPaddingLeft(view, padding);
			}else{
				// The sizing below runs only on newly inflated views; recycled views keep the
				// sizing set when they were created.
				boolean isNewView = convertView == null;
				view = buildConvertView(GoodsViewHolder.class, convertView, context, R.layout.goodsrecord_adapter_goods_stock);
				GoodsViewHolder holder = (GoodsViewHolder) view.getTag();
				
				if(isNewView){
					holder.mViewNum.getEditText().setMinWidth(WUtils.dipToPixel(65));
					holder.mViewNum.getEditText().setMinimumWidth(WUtils.dipToPixel(65));
					
					if(isTypeUI()){
						holder.mViewGoodsInfo.setMinimumHeight(WUtils.dipToPixel(70));
						ViewGroup.LayoutParams params = holder.mImageViewGoods.getLayoutParams();
						params.width = params.height = WUtils.dipToPixel(40); 
						holder.mImageViewGoods.setLayoutParams(params);
						holder.mTextViewGoods.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}
				// Whether pictures show is read from the settings plugin on each bind, so changing
				// the setting and redrawing takes effect.
				if(mGoodsSettingPlugin.isShowPic()){
					holder.mImageViewGoods.setVisibility(View.VISIBLE);
					WQApplication.setThumbBitmap(holder.mImageViewGoods, info.pic, R.drawable.default2_avatar_product_120);
				}else{
					holder.mImageViewGoods.setVisibility(View.GONE);
				}
				
				updateEditStatus(info, holder);
				holder.mTextViewGoods.setText(info.getGoodsShow());
				holder.mViewGoodsInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", info.goods_id);
						SystemUtils.launchActivity(GoodsPurchaseRecordsActivity.this, GoodsDetailActivity.class, bundle);
					}
				});
				
				// The stock area is rebuilt on each bind: first the record's latest purchase row,
				// then one row per today entry.
				holder.mLinearLayoutStock.removeAllViews();
				holder.mLinearLayoutStock.addView(getStockView(context, info.stock_date, info.sin_price, 
						info.amount, info.getId(), Info.TYPE_LATEST_IN, null, 0,info.data_group));
				
				initStockList(holder.mLinearLayoutStock, info.today_list, info.getId());
				
			}
			
			return view;
		}
		
		/**
		 * Today rows pass date 0 because getStockView shows the current date for TYPE_TODAY_IN.
		 * Each row's planId is the entry's data_group.
		 */
		public void initStockList(LinearLayout parent,List<Info> list,String goodsRecordId){
			Context context = parent.getContext();
			for(int i = 0;i < list.size();++i){
				Info info = list.get(i);
				parent.addView(getStockView(context, 0, info.sin_price, info.amount, info.getId(),
						info.info_type,goodsRecordId,info.error_code,info.data_group));
			}	
		}
		
		public void updateEditStatus(GoodsPurchaseRecords info,GoodsViewHolder holder){
			EditText editText = (EditText) holder.mViewNum.findViewById(R.id.tvInfo);
			// A ticked record shows the number editor bound to its typed quantity, and the "again"
			// button is hidden; an unticked record shows the reverse.
			if(mEditTextInListViewHelper2.contains(info.getId())){
				String numberString = GoodsCountHelper.floatToString(info.amount);
				mEditTextInListViewHelper2.bindTextView(editText,info, numberString,
						info.getGoodsShow(),
						WUtils.getString(R.string.select_goods_price, WUtils.formatPrice(info.sin_price)));
				holder.mBtnOk.setVisibility(View.GONE);
				if(isTypeUI()){
					holder.mTextViewToday.setVisibility(View.INVISIBLE);
				}else{
					holder.mTextViewToday.setVisibility(View.VISIBLE);
				}
				holder.mViewNum.setVisibility(View.VISIBLE);
				holder.mViewCheck.setSelected(true);
			}else{
				holder.mBtnOk.setVisibility(View.VISIBLE);
				if(isTypeUI()){
					holder.mTextViewToday.setVisibility(View.INVISIBLE);
				}else{
					holder.mTextViewToday.setVisibility(View.INVISIBLE);
				}
				holder.mViewNum.setVisibility(View.GONE);
				holder.mViewCheck.setSelected(false);
			}
			// A null tag means the view was never bound, so listeners are attached only once. Tags
			// are reset on every bind, so clicks always reach the record now shown.
			if(holder.mBtnOk.getTag() == null){
				holder.mBtnOk.setOnClickListener(this);
				holder.mViewCheck.setOnClickListener(this);
			}
			holder.mViewCheck.setTag(info);
			holder.mBtnOk.setTag(info);
		}
		
		/**
		 * Builds one stock row: today entries show today's date in blue, others show the given
		 * date in grey. The price line reads unit price then amount, and tapping the row opens the
		 * order detail for planId.
		 */
		LinearLayout getStockView(final Context context,long date,double price,float amount,String addTag,int infoType,
				final String goodsRecordId,final int errorCode,final String planId){
			LinearLayout view = (LinearLayout) SystemUtils.inflate(context, R.layout.goodsrecords_item_stock);
			if(isTypeUI()){
				view.setMinimumHeight(WUtils.dipToPixel(60));
			}
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			if(infoType == Info.TYPE_TODAY_IN){
				// getFixSystemTime is divided by 1000, so the formatter takes seconds, the same
				// unit as stock_date on the other branch.
				tvTime.setText(context.getString(R.string.goods_stock_today_in)+" "+ DateFormatUtils.format(XApplication.getFixSystemTime()/1000, DateFormatUtils.getBarsYMd()));
				tvTime.setTextColor(WUtils.getColor(R.color.blue));
			}else{
				tvTime.setText(context.getString(R.string.goods_stock_last_in,DateFormatUtils.format(date, DateFormatUtils.getBarsYMd())));
				tvTime.setTextColor(0xff8d96a7);
			}
			StringBuffer priceBuilder = new StringBuffer();
			priceBuilder.append(context.getString(R.string.report_order_single_price)+
					"￥ "+WUtils.formatPrice(price));
			priceBuilder.append(",");
			priceBuilder.append(WUtils.getString(R.string.amount)+" "+amount);
			tvPrice.setText(priceBuilder.toString());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("id", planId);
					context.startActivity(intent);
				}
			});
			return view;
		}
	}
	
	/**
	 * Fields are filled by ViewInject from the layout ids named in each annotation.
	 */
	private static class GoodsViewHolder{
		@ViewInject(idString="viewGoods")
		View 		mViewGoodsInfo;
		@ViewInject(idString="ivCheck")
		View		mViewCheck;
		@ViewInject(idString="ivGoods")
		ImageView 	mImageViewGoods;
		@ViewInject(idString="tvAgain")
		TextView	mBtnOk;
		@ViewInject(idString="tvGoods")
		TextView	mTextViewGoods;
		@ViewInject(idString="layoutAdd")
		View		mViewAdd;
		@ViewInject(idString="tvTodayIn")
		View		mTextViewToday;
		@ViewInject(idString="layoutNum")
		NumberEditorView mViewNum;
		@ViewInject(idString="llStock")
		LinearLayout mLinearLayoutStock;
	}
	
	/**
	 * A record parsed from JSON with "id" as its key. istype marks a group row. The GoodsProtocol
	 * getters feed order lines; getGoodsPrice returns sin_price, not price or sale_price.
	 */
	@JsonImplementation(idJsonKey="id")
	public static class GoodsPurchaseRecords extends BaseUser implements GoodsProtocol{
		
		private static final long serialVersionUID = 1L;
		
		public String name;
		public String standard;
		@JsonAnnotation(listItem=Info.class)
		List<Info> today_list = new ArrayList<Info>();
		public String cli_id;
		public String goods_id;
		public double price,sale_price;
		public String price_name;
		public long stock_date;
		double sin_price;
		float amount;
		String pic;
		@JsonAnnotation(jsonKey="warehouse_list",listItem=SelectStorehouseActivity.Warehouse.class)
		List<SelectStorehouseActivity.Warehouse> warehouse_list = new ArrayList<SelectStorehouseActivity.Warehouse>();
		public int		storage_num;
		public boolean show_storage;
		
		public boolean	istype;
		String			data_group;
		
		public GoodsPurchaseRecords(String id) {
			super(id);
		}
		
		/**
		 * Name and standard joined by a space, for example "Tea 500g".
		 */
		public String getGoodsShow(){
			return name+" "+standard;
		}
		
		@Override
		public boolean isDept() {
			return istype;
		}
		
		@Override
		public String toString() {
			return name;
		}

		@Override
		public String getGoodsId() {
			return goods_id;
		}

		@Override
		public String getGoodsName() {
			return name;
		}

		@Override
		public String getGoodsStandard() {
			return standard;
		}

		@Override
		public double getGoodsPrice() {
			return sin_price;
		}

		@Override
		public String getGoodsPic() {
			return pic;
		}
	}
	
	/**
	 * One entry in a record's today_list. info_type selects the today or latest row style, and
	 * data_group is the id opened when its row is tapped.
	 */
	static class Info extends IDObject{
		
		/**今日录入**/
		public static final int TYPE_TODAY_IN = 0;
		/**最近录入**/
		public final static int TYPE_LATEST_IN = -1;
		
		private static final long serialVersionUID = 1L;

		public Info(String id) {
			super(id);
		}
		
		public double		sin_price;
		public float		amount;
		public int			info_type;
		public int			error_code;
		public String 		data_group;
	}
	
	/**
	 * Search requests send the query under the "name" key.
	 */
	private static class SearchRunner extends SimpleSearchHttpRunner{

		public SearchRunner() {
			super("/report/searchgoodsrecord", GoodsPurchaseRecords.class);
			setSearchHttpKey("name");
		}
		
	}
	
	/**
	 * Loads a group's children, sending the parent id under the "id" key.
	 */
	private static class GetByTypeRunner extends SimpleMultiLevelHttpRunner{

		public GetByTypeRunner(String event,Class<? extends IDObject> clsCurrent) {
			super(event, clsCurrent);
			setDepartIdHttpKey("id");
		}
		
	}
	
	/**
	 * Lets one line builder take quantities from either the typed text or the picker's counts map.
	 */
	private static interface CountProvider{
		public double getAmount(String goods_id,GoodsProtocol info);
	}
	
	@Override
	public String getSearchEventCode() {
		return "/report/searchgoodsrecord";
	}
	
	@Override
	protected void onExecuteEventRunEnd(Event evt) {
		super.onExecuteEventRunEnd(evt);
		// The tip is considered only when setIdTag returns null for "direct_add_tip". TipItem,
		// checked on a background thread, limits it to one showing per saved tag; the view itself
		// is built on the UI thread.
		if(evt.isSuccess()){
			Boolean bOK = (Boolean)setIdTag("direct_add_tip", true);
			if(bOK == null){
				WQApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						String tag = "GoodsPurchase_DirectAdd";
						if(TipItem.read(tag) == null){
							TipItem.save(tag);
							WQApplication.runOnUIThread(new Runnable() {
								
								@Override
								public void run() {
									final GoodsPurchaseRecordsActivity activity = GoodsPurchaseRecordsActivity.this;
									final LinearLayout layout = new LinearLayout(activity);
									layout.setBackgroundResource(R.drawable.tip2_bg_blue);
									layout.setOrientation(LinearLayout.VERTICAL);
									layout.setPadding(WUtils.dipToPixel(20), WUtils.dipToPixel(27), 
											WUtils.dipToPixel(20), WUtils.dipToPixel(17));
									
									LinearLayout layoutInfo = new LinearLayout(activity);
									layoutInfo.setOrientation(LinearLayout.HORIZONTAL);
									
									ImageView iv = new ImageView(activity);
									iv.setPadding(0, WUtils.dipToPixel(5), 0, 0);
									iv.setImageResource(R.drawable.tip2_icon_info);
									layoutInfo.addView(iv);
									
									TextView tvInfo = new TextView(activity);
									tvInfo.setPadding(WUtils.dipToPixel(9), 0, 0, 0);
									tvInfo.setText(R.string.report_direct_add_goods_tip);
									tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
									tvInfo.setTextColor(Color.WHITE);
									layoutInfo.addView(tvInfo);
									
									layout.addView(layoutInfo);
									
									TextView tvKnow = new TextView(activity);
									tvKnow.setTextColor(Color.WHITE);
									tvKnow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
									tvKnow.setText("["+getString(R.string.tip_ok)+"]");
									tvKnow.setGravity(Gravity.RIGHT);
									// Tapping anywhere on the tip slides it down by its own height
									// over 200 ms and removes it when the animation ends.
									layout.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											final LinearLayout llTip = 
													layout;
											ObjectAnimator animator = ObjectAnimator.ofFloat(llTip,
													"translationY",new float[]{0,llTip.getHeight()});
											animator.setDuration(200).addListener(new SimpleAnimatorListener(){

												@Override
												public void onAnimationEnd(
														Animator animation) {
													WUtils.removeViewFromParent(layout);
												}
												
											});
											animator.start();
										}
									});
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.topMargin = WUtils.dipToPixel(15);
									layout.addView(tvKnow, lp);
									
									FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									flp.gravity = Gravity.BOTTOM;
									// The bottom margin places the tip just above the tab bar,
									// overlapping it by 3dp.
									flp.bottomMargin = mTabButtonAdapter.getTabHeight()-WUtils.dipToPixel(3);
									
									addContentView(layout, flp);
									// The tip slides up into place from 110dp below over 200 ms.
									ObjectAnimator animator = ObjectAnimator.ofFloat(layout, 
											"translationY", new float[]{WUtils.dipToPixel(110),0});
									animator.setDuration(200).start();
								}
							});
						}
					}
				});
			}
			
			@SuppressWarnings("unchecked")
			List<GoodsPurchaseRecords> records = (List<GoodsPurchaseRecords>) evt.findReturnParam(List.class);
			// In type mode a load is root if its level parameter is the root level. In flat mode
			// it is root if it has no page parameter, meaning the first page rather than a
			// load-more. Only root loads update the header and the offline check.
			boolean rootLevel = isByType()?isRootLevel((String) evt.getParamAtIndex(0)):evt.findParam(HttpPageParam.class) == null;
			if(rootLevel){
				// An empty offline result shows a no-download dialog, but only if client order
				// data was never downloaded.
				if(WUtils.isOfflineMode(this) && records.size() == 0){
					if(!OfflineManager.getInstance().isOfflineDataDownloaded("/offline/downclientorder")){
						OfflineUtils.showNoDownloadDialog(this, getString(R.string.report_purchase_records));
					}
				}
				// When the header is hidden, the server's stock_num is used to fill it; an empty
				// or "0" value keeps it hidden.
				if(!mClientInfoAdapter.isShow()){
					JSONObject json = evt.findReturnParam(JSONObject.class);
					String stock_num = WUtils.safeGetString(json, "stock_num");
					setInfo(mCli_name,stock_num);
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.isEventCode("/reportedit/ordercfyedit")){
			if(evt.isSuccess() && evt.findReturnParam(Order.class) != null){ // an order's form edit returns the whole order (OrderCfy), not a goods line
				Order order = evt.findReturnParam(Order.class);
				// The order's goods id finds the first matching loaded record across all levels.
				GoodsPurchaseRecords info = (GoodsPurchaseRecords) findUserByGoodsId(order.mer_id);
				if(info != null){
					Info item = new Info(order.getId());
					item.sin_price = WUtils.safeParseDouble(order.sin_price);
					item.amount = order.getAmount();
					// The entry is found through an Info carrying the order's id; an order that
					// is not in today_list changes nothing here. Only price and amount are set on the
					// replacement; its type, error code and data group fall back to defaults.
					int index = info.today_list.indexOf(item);
					if(index >= 0){
						info.today_list.set(index,item);
						invalidateListViews();
					}
				}
			}
		}else if(evt.isEventCode("/reportdel/orderdel")){
			// Removes the first today entry with the deleted order's id, searching all levels.
			// Returning right after the removal stops the loop before it walks the changed list
			// further.
			if(evt.isSuccess()){
				String id = (String) evt.getParamAtIndex(0);
				for(LevelInfo levelInfo : mLevelInfos){
					for(BaseUser baseUser : levelInfo.mAdapter.getAllItem()){
						if(!baseUser.isDept()){
							GoodsPurchaseRecords info = (GoodsPurchaseRecords)baseUser;
							for(Info orderInfo : info.today_list){
								if(orderInfo.getId().equals(id)){
									info.today_list.remove(orderInfo);
									invalidateListViews();
									return;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first goods record at any level whose goods_id equals id, skipping group rows,
	 * or null when none matches.
	 */
	public BaseUser findUserByGoodsId(String id){
		for(LevelInfo levelInfo : mLevelInfos){
			for(BaseUser user : levelInfo.mAdapter.getAllItem()){
				if(!user.isDept() && id.equals(((GoodsPurchaseRecords)user).goods_id)){
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * True when no record is ticked, since the helper holds an entry only for ticked records.
	 */
	public boolean isDataEmpty(){
		return mEditTextInListViewHelper2.mMapIdToInfo.isEmpty();
	}
	
	private void checkTabEnable(){
		if(mTabButtonAdapter != null){
			mTabButtonAdapter.setEnableItem(mCheckTabEnableTextId, !isDataEmpty());
		}
	}
	
	@Override
	public boolean handleBackPressed() {
		// The base class handles back first, for example leaving a sub-level or search.
		if(super.handleBackPressed()){
			return true;
		}
		// With picks pending, a dialog asks first. BUTTON_POSITIVE finishes without ordering; any
		// other choice clicks the confirm tab, which opens the order form.
		if(!isDataEmpty()){
			final String msg = getString(R.string.report_order_dialog_purchase_title, 
					getString(mCheckTabEnableTextId));
			Dialog d = showYesNoDialog(R.string.no, R.string.yes, msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						finish();
					}else{
						mTabButtonAdapter.performItemClick(mCheckTabEnableTextId);
					}
				}
			});
			TextView tvOK = (TextView) d.findViewById(R.id.btnOK);
			TextView tvCancel = (TextView) d.findViewById(R.id.btnCancel);
			if(tvOK != null){
				tvOK.setTextColor(getResources().getColorStateList(R.color.selector_btn_black_white));
			}
			if(tvCancel != null){
				tvCancel.setTextColor(getResources().getColorStateList(R.color.selector_btn_red_white));
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onLevelCountChanged() {
		super.onLevelCountChanged();
		// The header shows only at the root level, and only if the last setInfo found a count.
		if(mLevelInfos.size() == 1){
			if(mClientInfoShow){
				mClientInfoAdapter.setIsShow(true);
			}
		}else{
			mClientInfoAdapter.setIsShow(false);
		}
	}
	
	/**
	 * An empty or "0" count hides the header. When the adapter does not exist yet, nothing happens
	 * and mClientInfoShow is left unchanged.
	 */
	private void setInfo(String name,String num){
		if(TextUtils.isEmpty(num) || "0".equals(num)){
			if(mClientInfoAdapter != null){
				mClientInfoAdapter.setIsShow(false);
				mClientInfoShow = false;
			}
		}else{
			if(mClientInfoAdapter != null){
				mClientInfoShow = true;
				mClientInfoAdapter.setIsShow(true);
				TextView tvName = (TextView) mClientInfoAdapter.findViewById(R.id.tvName);
				TextView tvNum = (TextView) mClientInfoAdapter.findViewById(R.id.tvInfo);
				if(tvName != null){
					tvName.setText(name);
				}
				if(tvNum != null){
					tvNum.setText(getString(R.string.report_history_total_goods, num));
				}
			}
		}
	}

	/**
	 * Without a count the header stays hidden until a root load supplies stock_num.
	 */
	public static Bundle buildLaunchBundle(Bundle bundle,String cli_id,String name){
		return buildLaunchBundle(bundle, cli_id, name, null);
	}
	
	public static Bundle buildLaunchBundle(Bundle bundle,String cli_id,String name,String count){
		// Writes into the given bundle, or into a new one when it is null.
		bundle = bundle == null?new Bundle():bundle;
		bundle.putString("cli_id", cli_id);
		bundle.putString("cli_name", name);
		bundle.putString("cli_count", count);
		return bundle;
	}
}
