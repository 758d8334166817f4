/*
 * Shows one pig-raising record loaded through the "/farmerpig/pig/detail" event and lays its
 * fields out as a table that puts the own value beside a competitor value. onCreate registers the
 * detail, set-excellent and cancel-excellent runners, and pull-down refresh pushes the detail
 * event with mId. onAddFieldsItem builds the rows: each TableValuesDataContextCreator collects its
 * creators' non-empty strings into a list, and TableViewProvider renders that list as a name
 * column plus two value columns. SectionDividerViewProvider reuses that layout for section headers
 * and shows their column titles only when "has_compete" is set. When a loaded item arrives,
 * onUpdateBaseItem shows or hides the end and data-analysis sections and updates the excellent
 * button.
 */
package com.garbenor.waiqing.ui.farmerpig;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.common.ToastActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemsHideable;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemsHideable.SimpleHideProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FarmerpigDetailActivity extends com.garbenor.waiqing.activity.fun.DetailActivity{

	/**
	 * Detail id read from the launching activity; it is the argument of the detail,
	 * set/cancel-excellent and unread-delete calls.
	 */
	private String mId;
	
	/**
	 * Both hideables are created in onAddFieldsItem, and onUpdateBaseItem calls setIsShow on them
	 * without a null check, so they must exist before any item update arrives.
	 */
	private Hideable mEndHideable;
	private Hideable mDataAnalysisHideable;
	
	/**
	 * Row ids whose visibility updateItem recomputes on every value update; filled at the end of
	 * onAddFieldsItem.
	 */
	ArrayList<String> mCheckEmptyHideIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = FunUtils.getDetailId(this);
		
		// The detail response is read as Farmerpig, which is why getItem() is cast to Farmerpig
		// throughout this class.
		mEventManager.registerEventRunner("/farmerpig/pig/detail", new SimpleGetDetailRunner("/farmerpig/pig/detail",Farmerpig.class));
		
		// Both excellent toggles send only mId; which one is pushed depends on the item's current
		// is_excellent flag.
		mEventManager.registerEventRunner("/farmerpig/pig/setExcellent", new SimpleIdRunner("/farmerpig/pig/setExcellent"));
		mEventManager.registerEventRunner("/farmerpig/pig/cancelExcellent", new SimpleIdRunner("/farmerpig/pig/cancelExcellent"));
		
		initDefaultTabButton();
		// Both toggles show the same success toast; the label change itself happens in
		// onEventRunEnd.
		registerActivityEventHandler("/farmerpig/pig/setExcellent", new ToastActivityEventHandler(R.string.set_success));
		registerActivityEventHandler("/farmerpig/pig/cancelExcellent", new ToastActivityEventHandler(R.string.set_success));
		
		bindUpdateEventCode("/farmerpig/pig/add");
		
		// A click before the item has loaded does nothing, because getItem() is still null at that
		// point.
		mTabButtonAdapter.addItem("set_good", R.string.farmerpig_set_excellent, R.drawable.tab2_btn_star, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getItem()!=null){
					if(((Farmerpig)getItem()).is_excellent){
						pushEvent("/farmerpig/pig/cancelExcellent", mId);
					}else{
						pushEvent("/farmerpig/pig/setExcellent", mId);
					}
				}
			}
		});
		// Starts hidden; updateExcellentTabBtn shows it only once a loaded item has
		// can_set_excellent true.
		mTabButtonAdapter.hideItem("set_good");
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.farmerpig_detail;
	}
	
	/**
	 * The result comes back through onRefreshEventEnd, which also clears the unread marker.
	 */
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/farmerpig/pig/detail", mId);
	}
	
	/**
	 * Runs for each loaded item: it refreshes the excellent button, then shows the end section and
	 * the data-analysis section together only when hasEnd() is true, and hides both otherwise.
	 */
	@Override
	protected void onUpdateBaseItem(BaseItem item) {
		super.onUpdateBaseItem(item);
		
		Farmerpig farmerpig = (Farmerpig) item;
        updateExcellentTabBtn();
		if(farmerpig.hasEnd()){
			mEndHideable.setIsShow(true);
			mDataAnalysisHideable.setIsShow(true);
		}else{
			mEndHideable.setIsShow(false);
			mDataAnalysisHideable.setIsShow(false);
		}
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	/**
	 * Sets the label to match the current state: an excellent item offers "cancel", any other item
	 * offers "set". It is called after each item load and after each successful toggle.
	 */
	private void updateExcellentTabBtn(){
		Farmerpig farmerpig = (Farmerpig) getItem();
		if(farmerpig.mPropertys.getBooleanValue("can_set_excellent")){
			mTabButtonAdapter.showItem("set_good");
			if(farmerpig.is_excellent){
				mTabButtonAdapter.setTabButtonText("set_good", R.string.farmerpig_cancel_excellent);
			}else{
				mTabButtonAdapter.setTabButtonText("set_good", R.string.farmerpig_set_excellent);
			}
		}else{
			mTabButtonAdapter.hideItem("set_good");
		}
	}
	
	/**
	 * Row ids used here must match the ids in the hide providers and in mCheckEmptyHideIds,
	 * because those lists look rows up by id.
	 */
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		setUseCustomFields();
		
		new DividerFieldsItem("basic_info").setName(R.string.basic_info).addToBuild(this);
		
		// A row's id and its value key can differ: this row is "cli_id" but displays "cli_name".
		// With a single creator, only the first column is filled.
		new SimpleFieldsItem("cli_id", R.string.farmer).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("cli_name"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("cli_major_name", R.string.name).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("cli_major_name"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("cli_major_cellphone", R.string.farmer_contact).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("cli_major_cellphone"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("cli_location", R.string.client_location).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("cli_location"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("cli_superior_id", R.string.clientmanage_superior).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("cli_superior_name"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("pig_breeds", R.string.farmerpig_breeds).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("pig_breeds"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("compete_name", R.string.farmerpig_compete_name).setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("compete_name"))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		// One title per value column of the sections that follow: own first, competitor second.
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.farmerpig_my_initial));
		titles.add(getString(R.string.farmerpig_compete_initial));
		
		new SectionDividerFieldsItem("initial_info",titles).setName(R.string.farmerpig_initial_project).addToBuild(this);
		
		// Own value first, gated competitor value second. Empty strings are dropped, so if the own
		// value is empty while has_compete is set and the competitor value is "30", the list is
		// ["30"] and "30" appears in the first column.
		new SimpleFieldsItem("initial_material", R.string.farmerpig_materials_type)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("initial_material")
				.addValueCreator(createCompeteTableValueCreator("compete_initial_material")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("initial_weight", R.string.farmerpig_initial_weight)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("initial_weight")
				.addValueCreator(createCompeteTableValueCreator("compete_initial_weight")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("package_weight", R.string.farmerpig_package_weight)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("package_weight")
				.addValueCreator(createCompeteTableValueCreator("compete_package_weight")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		// Both time values are formatted with the getBarsYMd date format, and the competitor time
		// is still gated by has_compete.
		new SimpleFieldsItem("initial_time", R.string.farmerpig_initial_time)
		.setValuesDataContextCreator(new TableValuesDataContextCreator()
				.addValueCreator(createTimeValuesDataContextCreator("initial_time"))
				.addValueCreator(createCompeteTableValueCreator(
						createTimeValuesDataContextCreator("compete_initial_time"))))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("initial_num", R.string.farmerpig_num)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("initial_num")
				.addValueCreator(createCompeteTableValueCreator("compete_initial_num")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		// A new list rather than clear(), because the previous SectionDividerFieldsItem keeps a
		// reference to the old one.
		titles = new ArrayList<String>();
		titles.add(getString(R.string.farmerpig_my_end));
		titles.add(getString(R.string.farmerpig_compete_end));
		new SectionDividerFieldsItem("end_info",titles).setName(R.string.farmerpig_end_project).addToBuild(this);
		
		
		new SimpleFieldsItem("end_weight", R.string.farmerpig_end_weight)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("end_weight")
				.addValueCreator(createCompeteTableValueCreator("compete_end_weight")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("baozengzhong", R.string.farmerpig_baozengzhong)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("baozengzhong")
				.addValueCreator(createCompeteTableValueCreator("compete_baozengzhong")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("junhaoliao", R.string.farmerpig_junhaoliao)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("junhaoliao")
				.addValueCreator(createCompeteTableValueCreator("compete_junhaoliao")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("end_material_weight", R.string.farmerpig_end_materials)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("end_material_weight")
				.addValueCreator(createCompeteTableValueCreator("compete_end_material_weight")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		new SimpleFieldsItem("end_time", R.string.farmerpig_end_time)
		.setValuesDataContextCreator(new TableValuesDataContextCreator()
				.addValueCreator(createTimeValuesDataContextCreator("end_time"))
				.addValueCreator(createCompeteTableValueCreator(
						createTimeValuesDataContextCreator("compete_end_time"))))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		titles = new ArrayList<String>();
		titles.add(getString(R.string.farmerpig_my_data));
		titles.add(getString(R.string.farmerpig_compete_data));
		new SectionDividerFieldsItem("data_analysis",titles).setName(R.string.farmerpig_data_analysis).addToBuild(this);
		
		// Each call builds a row whose id equals the own key and whose competitor key is
		// "compete_" plus that key, e.g. "day" and "compete_day".
		buildTableFieldsItem("day", R.string.farmerpig_day);
		buildTableFieldsItem("jinzhenzhong", R.string.farmerpig_jinzhenzhong);
		buildTableFieldsItem("rizhenzhong", R.string.farmerpig_rizhenzhong);
		buildTableFieldsItem("chujunzhong", R.string.farmerpig_chujunzhong);
		buildTableFieldsItem("mojunzhong", R.string.farmerpig_mojunzhong);
		buildTableFieldsItem("riyongliao", R.string.farmerpig_riyongliao);
		
		// The competitor meat ratio goes through the same has_compete wrapper as the other rows.
		new SimpleFieldsItem("data_meat_ratio", R.string.farmerpig_meat_ratio)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator("meat_ratio")
				.addValueCreator(createCompeteTableValueCreator("compete_meat_ratio")))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		// initial_pic always stays visible; end_pic is listed in mEndHideable and is hidden with
		// the end section.
		new PhotoFieldsItem("initial_pic").setSimplePhotoValuesDataContextCreator()
			.setName(R.string.farmerpig_initial_photo).addToBuild(this);
		new PhotoFieldsItem("end_pic").setSimplePhotoValuesDataContextCreator()
			.setName(R.string.farmerpig_end_photo).addToBuild(this);
		
		// Weight gain is computed here, not read: end_weight minus initial_weight in BigDecimal,
		// e.g. "85.5" - "20.2" gives "65.3" with no floating-point rounding.
		new SimpleFieldsItem("total_weight_inc", R.string.farmerpig_total_weight_inc)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys propertys) {
				// Only end_weight is checked. If either string fails to parse as a number, the
				// exception is caught and the cell falls back to empty.
				if(propertys.hasValue("end_weight")){
					try {
						BigDecimal end_weight = new BigDecimal(propertys.getStringValue("end_weight"));
						BigDecimal initial_weight = new BigDecimal(propertys.getStringValue("initial_weight"));
						BigDecimal result = end_weight.subtract(initial_weight);
						return new DataContext(result.toString(), result.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return new DataContext("");
			}
		}).addValueCreator(createCompeteTableValueCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys propertys) {
				if(propertys.hasValue("compete_end_weight")){
					try {
						BigDecimal end_weight = new BigDecimal(propertys.getStringValue("compete_end_weight"));
						BigDecimal initial_weight = new BigDecimal(propertys.getStringValue("compete_initial_weight"));
						BigDecimal result = end_weight.subtract(initial_weight);
						return new DataContext(result.toString(), result.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return new DataContext("");
			}
		})))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
		
		// These rows hide and show together in onUpdateBaseItem, keyed on hasEnd(); the list
		// includes the end divider, end rows, end photo and the other_info divider.
		mEndHideable = new FieldsItemsHideable(this, new CustomFieldsHideProvider(this, "end_info")
		.addHideId("end_info")
		.addHideId("end_weight")
		.addHideId("end_material_weight")
		.addHideId("end_time")
		.addHideId("end_pic")
		.addHideId("other_info"));
		
		// Holds the data-analysis divider, the six buildTableFieldsItem rows and data_meat_ratio,
		// toggled together with mEndHideable.
		mDataAnalysisHideable = new FieldsItemsHideable(this,new  SimpleHideProvider()
		.addHideId("data_analysis")
		.addHideId("day")
		.addHideId("jinzhenzhong")
		.addHideId("rizhenzhong")
		.addHideId("chujunzhong")
		.addHideId("mojunzhong")
		.addHideId("riyongliao")
		.addHideId("data_meat_ratio"));
		
		new DividerFieldsItem("other_info").setName(R.string.other_info).addToBuild(this);
		// A plain single-value row that does not use the table layout.
		new SimpleFieldsItem("talk", R.string.farmerpig_talk).setSimpleValuesDataContextCreator().addToBuild(this);
		

		if(mCheckEmptyHideIds == null){
			mCheckEmptyHideIds = new ArrayList<String>();
		}
		// these items are hidden whenever their value is empty
		mCheckEmptyHideIds.add("total_weight_inc");
		// Rows listed here are checked in updateItem and hidden when their DataContext is empty,
		// e.g. total_weight_inc when neither difference could be computed.
		mCheckEmptyHideIds.add("junhaoliao");
		mCheckEmptyHideIds.add("baozengzhong");
		mCheckEmptyHideIds.add("compete_name");
	}
	
	/**
	 * On a successful refresh, the background task first deletes the "farmerpig_unread" entry for
	 * mId from XDB and then runs "farmerpig_unread_delete" with the same id, both off the UI
	 * thread.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					XDB.getInstance().delete("farmerpig_unread", mId);
					mEventManager.runEvent("farmerpig_unread_delete", mId);
				}
			});
		}
	}
	
	/**
	 * A successful toggle patches the cached item's is_excellent locally instead of refetching,
	 * then relabels the button. A failed event leaves both unchanged.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/farmerpig/pig/setExcellent")){
			if(event.isSuccess()){
				JSONObject json = new JSONObject();
				try {
					json.put("is_excellent", true);
					getItem().update(json);
					updateExcellentTabBtn();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(event.isEventCode("/farmerpig/pig/cancelExcellent")){
			if(event.isSuccess()){
				JSONObject json = new JSONObject();
				try {
					json.put("is_excellent", false);
					getItem().update(json);
					updateExcellentTabBtn();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shared formatter for the own and competitor time cells, so both columns use the same date
	 * format.
	 */
	private ValuesDataContextCreator createTimeValuesDataContextCreator(String timekey){
		return new TimeValuesDataContextCreator(timekey).setDateFormat(DateFormatUtils.getBarsYMd());
	}
	
	/**
	 * The base update runs first. Visibility is then recomputed only for ids in mCheckEmptyHideIds
	 * that resolve to an existing row.
	 */
	@Override
	public void updateItem(String itemId, DataContext dataContext) {
		super.updateItem(itemId, dataContext);
		if(mCheckEmptyHideIds.contains(itemId)){
			FieldsItem fieldsItem = getFieldsItem(itemId);
			if(fieldsItem != null){
				if(WUtils.isEmptyDataContext(dataContext)){
					fieldsItem.setIsShow(false);
				}else{
					fieldsItem.setIsShow(true);
				}
			}
		}
	}
	
	/**
	 * Builds a two-column row for keys whose competitor field follows the "compete_" prefix
	 * convention.
	 */
	private void buildTableFieldsItem(String key,int nameResId){
		String competeKey = "compete_" + key;
		new SimpleFieldsItem(key, nameResId)
		.setValuesDataContextCreator(new TableValuesDataContextCreator().addValueCreator(key)
				.addValueCreator(createCompeteTableValueCreator(competeKey)))
		.setInfoItemViewProvider(new TableViewProvider()).addToBuild(this);
	}
	
	/**
	 * Convenience overload that wraps a plain key lookup in the has_compete gate.
	 */
	private ValuesDataContextCreator createCompeteTableValueCreator(String key){
		return createCompeteTableValueCreator(new SimpleValuesDataContextCreator(key));
	}
	
	// a non-empty competitor value is only shown when "has_compete" is set
	private ValuesDataContextCreator createCompeteTableValueCreator(ValuesDataContextCreator creator){
		// An empty value passes through unchanged. Either way, TableValuesDataContextCreator drops
		// empty strings, so a gated competitor value simply disappears from the list.
		return new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys propertys) {
				// The wrapped creator must return a non-null DataContext, because showString is
				// read directly.
				DataContext dc = creator.createDataContext(propertys);
				if(TextUtils.isEmpty(dc.showString)){
					return dc;
				}
				if(propertys.getBooleanValue("has_compete")){
					return dc;
				}
				return new DataContext("");
			}
		};
	}
	
	/**
	 * Builds a row once per new convertView: a white vertical container holding a horizontal
	 * R.id.viewContent row (a 70dp name cell followed by mColumnCount equal-width value cells) and
	 * a divider line below it. Each bind then fills the cells from the item's string list.
	 */
	private static class TableViewProvider implements FillItemViewProvider{

		/**
		 * Fixed at 2, so the row has three children: index 0 for the name and 1–2 for values.
		 */
		private int mColumnCount;
		
		public TableViewProvider() {
			mColumnCount = 2;
		}
		
		@Override
		public View getView(int pos, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				LinearLayout layoutV = new LinearLayout(parent.getContext());
				convertView = layoutV;
				
				layoutV.setOrientation(LinearLayout.VERTICAL);
				layoutV.setBackgroundColor(Color.WHITE);
				layoutV.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), 0);
				
				LinearLayout layoutH = new LinearLayout(parent.getContext());
				layoutH.setGravity(Gravity.CENTER_VERTICAL);
				layoutH.setMinimumHeight(WUtils.dipToPixel(45));
				// Binding and SectionDividerViewProvider find the cell row through this id, so
				// recycled views must keep it.
				layoutH.setId(R.id.viewContent);
				layoutH.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView name = new TextView(parent.getContext());
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				SystemUtils.setTextColorResId(name, R.color.normal_black);
				
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(WUtils.dipToPixel(70), ViewGroup.LayoutParams.WRAP_CONTENT);
				nameParams.rightMargin = WUtils.dipToPixel(10);
				layoutH.addView(name,nameParams);
				
				for (int i = 0; i < mColumnCount; i++) {
					TextView value_0 = new TextView(parent.getContext());
					value_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					SystemUtils.setTextColorResId(value_0, R.color.gray);
					// Zero width with weight 1 makes the value cells split the width left after
					// the name cell equally; a GONE cell gives its share to the other.
					layoutH.addView(value_0,createLayoutParams());
				}
				layoutV.addView(layoutH, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The divider line is inflated into the outer container below the cell row.
				WUtils.inflate(parent.getContext(), R.layout.gen_horizontal_line, layoutV);
			}
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.viewContent);
			int childCount = layout.getChildCount();
			List<String> lValue = null;
			if(item.mDataContext != null){
				lValue = item.mDataContext.getItems(String.class);
			}
			for(int i = 0;i < childCount;i++){
				TextView childView = (TextView) layout.getChildAt(i);
				// Visibility is reset on every bind because a recycled view may still carry GONE
				// from a previous row.
				childView.setVisibility(View.VISIBLE);
				if(i == 0){
					SystemUtils.setTextColorResId(childView, item.mNameColorResId);
					childView.setText(item.mName);
					continue;
				}
				// Cell i shows list element i-1. For ["Duroc"], cell 1 shows "Duroc" and cell 2 is
				// empty and becomes GONE.
				String content = WUtils.getItem(i - 1, lValue);
				// An empty first value cell keeps its space with empty text; only later cells
				// collapse.
				if(TextUtils.isEmpty(content)){
					if(i > 1){
						childView.setVisibility(View.GONE);
					}else{
						childView.setText(content);
					}
				}else{
					if(i == 1){
						// a lone value is shown in full, otherwise values are truncated
						if(TextUtils.isEmpty(WUtils.getItem(i, lValue))){
							childView.setText(content);
						}else{
							setText(childView, content);
						}
					}else{
						setText(childView, content);
					}
				}
			}
			return convertView;
		}

		/**
		 * Caps display at 12 characters: a 15-character value shows its first 12 followed by
		 * "...", while a 12-character value is shown unchanged.
		 */
		private void setText(TextView tv,String content){
			if(content.length() > 12){
				tv.setText(content.substring(0, 12) + "...");
			}else{
				tv.setText(content);
			}
		}
		
		private LayoutParams createLayoutParams(){
			return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		}
		
		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}
		
	}
	
	/**
	 * Runs its creators in the order they were added, keeping each non-empty showString. If all
	 * are empty, it returns DataContext(""); otherwise the list is carried as the context's items,
	 * which TableViewProvider reads with getItems(String.class).
	 */
	private static class TableValuesDataContextCreator implements ValuesDataContextCreator{

		private List<ValuesDataContextCreator> mCreators = new ArrayList<ValuesDataContextCreator>();
		
		public TableValuesDataContextCreator addValueCreator(String valueKey) {
			return addValueCreator(new SimpleValuesDataContextCreator(valueKey));
		}
		
		public TableValuesDataContextCreator addValueCreator(ValuesDataContextCreator creator) {
			mCreators.add(creator);
			return this;
		}
		
		@Override
		public DataContext createDataContext(Propertys propertys) {
			ArrayList<String> strs = new ArrayList<String>();
			for(ValuesDataContextCreator creator : mCreators){
				// Empty results are skipped rather than stored as blanks, so later values shift
				// toward the first column.
				String str = creator.createDataContext(propertys).showString;
				if(!TextUtils.isEmpty(str)){
					strs.add(str);
				}
			}
			if(strs.isEmpty()){
				return new DataContext("");
			}else{
				return new DataContext("", "",strs);
			}
		}
		
	}
	
	/**
	 * A section header row whose value cells carry column titles instead of field values.
	 */
	private static class SectionDividerFieldsItem extends DividerFieldsItem{
		
		private List<String> mTitles = new ArrayList<String>();

		public SectionDividerFieldsItem(String id,List<String> titles) {
			super(id);
			// Keeps the caller's list as is, so the caller must not reuse the list for another
			// divider.
			mTitles = titles;
		}
		
		@Override
		protected void onBuildDetailItems(DetailActivity activity,
				List<InfoItem> newItems) {
			// The creator is set during detail build and copies mTitles into each DataContext it
			// creates.
			super.onBuildDetailItems(activity, newItems);
			// the id carries "has_compete" so the view provider can show or hide the column titles
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				@Override
				public DataContext createDataContext(Propertys propertys) {
					return new DataContext(WUtils.booleanToHttpValue(propertys.getBooleanValue("has_compete")),
								"",new ArrayList<String>(mTitles));
				}
			});
		}

		@Override
		protected InfoItem onBuildInfoItem(ItemUIType itemType) {
			// Section headers get their own view provider and a gray name color instead of the
			// default row styling.
			return super.onBuildInfoItem(itemType).viewProvider(new SectionDividerViewProvider()).nameColorResId(R.color.gray);
		}
		
		/**
		 * Reuses the parent's cell layout and binding, then overrides the background and the title
		 * cells' visibility.
		 */
		private static class SectionDividerViewProvider extends TableViewProvider implements InfoItemSticky{

			@Override
			public View getView(int pos, InfoItem item, View convertView,
					ViewGroup parent, InfoItemAdapter adapter) {
				convertView = super.getView(pos, item, convertView, parent, adapter);
				// A fixed background color sets headers apart from the white table rows.
				convertView.setBackgroundColor(0xfff0f0f0);
				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.viewContent);
				int childCount = layout.getChildCount();
				// When has_compete is "1", both title cells are shown; otherwise every value cell
				// is GONE and only the section name remains. This overrides the visibility the
				// parent bind just set.
				if(item.mDataContext != null && "1".equals(item.mDataContext.getId())){
					for(int i = 1;i < childCount;i++){
						View v = layout.getChildAt(i);
						v.setVisibility(View.VISIBLE);
					}
				}else{
					for(int i = 1;i < childCount;i++){
						View v = layout.getChildAt(i);
						v.setVisibility(View.GONE);
					}
				}
				return convertView;
			}

			@Override
			public boolean isSticky() {
				return true;
			}
			
		}
	}
}
