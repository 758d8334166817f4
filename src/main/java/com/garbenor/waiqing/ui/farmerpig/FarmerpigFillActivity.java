/*
 * Drives a fill form for a weighing record with a "compete" variant, built from field items in
 * this order: basic info, initial weighing, compete initial, end weighing, compete end, other
 * info. Three Hideable groups show or hide the compete initial, end and compete end fields, and
 * the has_compete choice and the end group's visibility decide which of them are shown. Edits to
 * initial or end fields queue recalculation of the weight gain and the feed-per-gain ratio on the
 * main thread. Showing the end group locks the initial fields, and submitting with it shown can
 * ask for confirmation first.
 */
package com.garbenor.waiqing.ui.farmerpig;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.HideableListener;
import com.garbenor.waiqing.ui.UserInfoHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ChooseFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemsHideable;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.order.OrderUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class FarmerpigFillActivity extends FillActivity {
	
	/**
	 * Visibility of the compete initial fields; shown only while has_compete is "1".
	 */
	private Hideable mCompeteInitialShow;
	/**
	 * Visibility of the compete end fields; shown only while both has_compete is "1" and the end
	 * group is shown.
	 */
	private Hideable mCompeteEndShow;
	/**
	 * Visibility of the end group; its listener is the end_info divider item, which keeps the add
	 * button, the compete end group and the initial field locks in step with it.
	 */
	private Hideable mEndShow;
	/**
	 * Set from the has_compete choice in onSetDataContext; also decides whether the compete
	 * initial fields are locked along with the main initial fields.
	 */
	private boolean mHasCompete;
	
	/**
	 * Maps a notify key to the field ids it toggles; created lazily by registerIdChangedNotify and
	 * read by notifyIdChangedNotify.
	 */
	HashMap<String, ArrayList<String>> mIdChangedNotify;
	
	/**
	 * The only key registered, used for the seven initial fields whose fill state follows the end
	 * group.
	 */
	String editKey = "notify_editKey";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFillEventCode("/farmerpig/pig/add", Farmerpig.class, "id");
		registerPlugin(new UserInfoHttpParamActivityPlugin().setNameKey("uname"));
		// Runs before a submit: it intercepts only when the end group is shown and some field
		// whose id starts with "end_" gives false from checkEmpty.
		registerPlugin(new SubmitPreIntercepter() {
			
			@Override
			public boolean onPreInterceptSubmit() {
				if(!mEndShow.isShow()){
					return false;
				}
				
				for(FieldsItem fi:getAllFieldsItem()){
					if(fi.getId().startsWith("end_") && !checkEmpty(fi.getId())){
						final SubmitPreIntercepter pi = this;
						// Returning true stops this submit; confirming the dialog calls
						// requestSubmit with this same interceptor so the submit can be retried.
						showYesNoDialog(R.string.farmerpig_end_fill_tip, new PositveButtonDialogClickListener() {
							
							@Override
							public void onPositiveButtonClicked(DialogInterface dialog) {
								requestSubmit(pi);
							}
						});
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute aBaseAttribute) {
		super.onInitAttribute(aBaseAttribute);
		
		aBaseAttribute.mTitleText = FunUtils.getFillTitleAddModify(
				getString(R.string.farmerpig_short_name), 
				isModify());
	}
	
	/**
	 * True when the launching intent carries the "addend" extra, meaning the form opens with the
	 * end group already shown.
	 */
	private boolean isEndAdd(){
		return getIntent().getExtras().getBoolean("addend");
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		// Items are built in the order added below, which is also their order in the list; hide
		// providers refer to these ids, so renaming an id must update its addHideId entry too.
		setUseCustomFields();
		
		new DividerFieldsItem("basic_info")
				.setName(R.string.basic_info)
				.addToBuild(this);
		
		new ClientFieldsItem().addToBuild(this);
		
		new SimpleFieldsItem("pig_breeds", R.string.farmerpig_breeds)
				.setSimpleValuesDataContextCreator()
				.setUseEdit()
				.setCanEmpty(true)
				.addToBuild(this);
		
		new ChooseFieldsItem("has_compete", R.string.farmerpig_has_compete)
				.setChooseValue("1")
				.setSimpleHttpValueProvider()
				.setSimpleValuesDataContextCreator()
				.setCanEmpty(true)
				.addToBuild(this);
		
		new DividerFieldsItem("initial_info")
				.setName(R.string.farmerpig_initial_weight_info)
				.addToBuild(this);
		
		new SimpleFieldsItem("initial_num", R.string.farmerpig_num)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().editInputType(InputType.TYPE_CLASS_NUMBER))
				.addToBuild(this);
		
		new SimpleFieldsItem("initial_weight", R.string.farmerpig_initial_weight)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
				.addToBuild(this);
		
		new SimpleFieldsItem("initial_material", R.string.farmerpig_materials_type)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.addToBuild(this);
		
		new SimpleFieldsItem("package_weight", R.string.farmerpig_package_weight)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
			.addToBuild(this);
		
		// The date picker is capped at the fixed system time, so no initial date can lie in the
		// future.
		new SimpleFieldsItem("initial_time", R.string.farmerpig_initial_time)
			.setValuesDataContextCreator(createTimeValuesDataContextCreator("initial_time"))
			.setLaunchProvider(new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
						.setMaxTime(XApplication.getFixSystemTime()))
			.addToBuild(this);
		
		new PhotoFieldsItem("initial_pic")
				.setSimplePhotoValuesDataContextCreator()
				.setUIParam(false)
				.setCanEmpty(false)
				.setName(R.string.farmerpig_initial_photo)
				.addToBuild(this);
		
		
		new DividerFieldsItem("compete_initial_info")
				.setName(R.string.farmerpig_compete_initial_info)
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_name", R.string.farmerpig_compete_name)
				.setSimpleValuesDataContextCreator()
				.setUseEdit()
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_initial_num", R.string.farmerpig_num)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().editInputType(InputType.TYPE_CLASS_NUMBER))
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_initial_weight", R.string.farmerpig_initial_weight)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_initial_material", R.string.farmerpig_materials_type)
			.setSimpleValuesDataContextCreator()
			.setUseEdit()
			.addToBuild(this);
		
		new SimpleFieldsItem("compete_package_weight", R.string.farmerpig_compete_package_weight)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
			.addToBuild(this);
		
		new SimpleFieldsItem("compete_initial_time", R.string.farmerpig_initial_time)
			.setValuesDataContextCreator(createTimeValuesDataContextCreator("compete_initial_time"))
			.setLaunchProvider(new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
						.setMaxTime(XApplication.getFixSystemTime()))
			.addToBuild(this);
		
		// Collects the compete initial divider and its six fields into one group that starts
		// hidden until has_compete is chosen.
		FieldsItemsHideable.SimpleHideProvider shp = new FieldsItemsHideable.SimpleHideProvider();
		shp.addHideId("compete_initial_info")
				.addHideId("compete_name")
				.addHideId("compete_initial_num")
				.addHideId("compete_initial_weight")
				.addHideId("compete_initial_material")
				.addHideId("compete_package_weight")
				.addHideId("compete_initial_time");
		mCompeteInitialShow = new FieldsItemsHideable(this, shp);
		
		mCompeteInitialShow.setIsShow(false);
		
		// Kept in a local because it is also the listener of mEndShow.
		EndWeightDividerFieldsItem endInfoItem = new EndWeightDividerFieldsItem("end_info");
		endInfoItem.addToBuild(this);
		new SimpleFieldsItem("end_weight", R.string.farmerpig_end_weight)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
				.addToBuild(this);
		
		new SimpleFieldsItem("end_material_weight", R.string.farmerpig_end_materials)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
			.addToBuild(this);
		
		// The earliest allowed end date comes from the initial_time field, so the end date cannot
		// be picked before the start date.
		new SimpleFieldsItem("end_time", R.string.farmerpig_end_time)
			.setValuesDataContextCreator(createTimeValuesDataContextCreator("end_time"))
			.setLaunchProvider(new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
						.setMaxTime(XApplication.getFixSystemTime())
						.setMinTimeProvider(new ChooseTimeInfoItemLaunchProvider.AnotherFieldsMaxTimeProvider( "initial_time", this)))
			.addToBuild(this);
		
		new PhotoFieldsItem("end_pic")
				.setSimplePhotoValuesDataContextCreator()
				.setUIParam(false)
				.setCanEmpty(false)
				.setName(R.string.farmerpig_end_photo)
				.addToBuild(this);
		
		// Filled only by CalculateTotalWeightIncRunable, never by the user.
		new SimpleFieldsItem("total_weight_inc", R.string.farmerpig_total_weight_inc)
				.setSimpleValuesDataContextCreator()
				.setCanFill(false)
				.setCanEmpty(true)
				.addToBuild(this);
		
		// Computed values are kept out of drafts; they are recalculated when the source fields are
		// set again.
		addIgoneDraftId("total_weight_inc");
		addIgoneDraftId("meat_ratio");
		
		// Hides the end divider, end fields, computed results and the other-info section together.
		CustomFieldsHideProvider endhide = new CustomFieldsHideProvider(this,"end_info");
		endhide.addHideId("end_info")
				.addHideId("end_weight")
				.addHideId("end_material_weight")
				.addHideId("end_time")
				.addHideId("end_pic")
				.addHideId("total_weight_inc")
				.addHideId("meat_ratio")
				.addHideId("talk")
				.addHideId("other_info");
		
		// The listener is attached before setIsShow so the add button and the initial field locks
		// follow the starting state.
		mEndShow = new FieldsItemsHideable(this, endhide)
							.setHideableListener(endInfoItem);
		mEndShow.setIsShow(isEndAdd());
		
		// The provider gets the Hideable only after it has been built, since it is created from
		// this provider.
		endhide.setHideable(mEndShow);
		
		new DividerFieldsItem("compete_end_info")
				.setName(R.string.farmerpig_compete_end_info)
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_end_weight", R.string.farmerpig_end_weight)
				.setSimpleValuesDataContextCreator()
				.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
				.addToBuild(this);
		
		new SimpleFieldsItem("compete_end_material_weight", R.string.farmerpig_end_materials)
			.setSimpleValuesDataContextCreator()
			.setInfoItemBuilder(FieldsItem.buildNumberDecimalBuilder())
			.addToBuild(this);
		
		// Same start-date rule as end_time, using compete_initial_time as the lower bound.
		new SimpleFieldsItem("compete_end_time", R.string.farmerpig_end_time)
			.setValuesDataContextCreator(createTimeValuesDataContextCreator("compete_end_time"))
			.setLaunchProvider(new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false)
						.setMaxTime(XApplication.getFixSystemTime())
						.setMinTimeProvider(new ChooseTimeInfoItemLaunchProvider.AnotherFieldsMaxTimeProvider( "compete_initial_time", this)))
			.addToBuild(this);
		
		new SimpleFieldsItem("compete_total_weight_inc", R.string.farmerpig_compete_total_weight_inc)
				.setSimpleValuesDataContextCreator()
				.setCanFill(false)
				.setCanEmpty(true)
				.addToBuild(this);
		
		addIgoneDraftId("compete_total_weight_inc");
		addIgoneDraftId("compete_meat_ratio");
		
		// Compete end group starts hidden; onSetDataContext and onHideableChanged show it only
		// when both the compete and end groups are visible.
		FieldsItemsHideable.SimpleHideProvider competeEndHide = new FieldsItemsHideable.SimpleHideProvider();
		competeEndHide.addHideId("compete_end_info")
					.addHideId("compete_end_weight")
					.addHideId("compete_end_material_weight")
					.addHideId("compete_end_time")
					.addHideId("compete_total_weight_inc")
					.addHideId("compete_meat_ratio");
		
		mCompeteEndShow = new FieldsItemsHideable(this, competeEndHide);
		mCompeteEndShow.setIsShow(false);
		
		new DividerFieldsItem("other_info")
				.setName(R.string.other_info)
				.addToBuild(this);
		
		new SimpleFieldsItem("talk", R.string.farmerpig_talk)
				.setSimpleValuesDataContextCreator()
				.setUseEdit()
				.setCanEmpty(true)
				.addToBuild(this);
		
		// These initial fields become read-only whenever the end group is shown; see
		// notifyIdChangedNotify.
		registerIdChangedNotify(editKey, "pig_breeds");
		registerIdChangedNotify(editKey, "initial_num");
		registerIdChangedNotify(editKey, "initial_weight");
		registerIdChangedNotify(editKey, "initial_material");
		registerIdChangedNotify(editKey, "package_weight");
		registerIdChangedNotify(editKey, "initial_time");
		registerIdChangedNotify(editKey, "initial_pic");
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		
		// When opened to add end data, scrolls to the end_info row after 200 ms; the delay gives
		// the list time to lay out, and a negative position means the row is not in the list and
		// is skipped.
		if(getIntent().getExtras().getBoolean("addend")){
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					int pos = getPositionInListView("end_info");
					if(pos>=0){
						getPullToRefreshPlugin().smoothSetSelection(pos);
					}
				}
			}, 200);
		}
	}

	/**
	 * Appends notifyId to the list for key, creating the map and list on first use; duplicates are
	 * kept.
	 */
	public void registerIdChangedNotify(String key,String notifyId){
		if(mIdChangedNotify == null){
			mIdChangedNotify = new HashMap<String, ArrayList<String>>();
		}
		ArrayList<String> list = mIdChangedNotify.get(key);
		if(list == null){
			list = new ArrayList<String>();
			mIdChangedNotify.put(key, list);
		}
		list.add(notifyId);
	}
	
	/**
	 * Only editKey is handled, and it must have been registered first, or the lookup returns null.
	 * Every registered field gets canFill set to the inverse of the end group's visibility, and
	 * the compete initial fields get the same value while has_compete is set.
	 */
	protected void notifyIdChangedNotify(String key){
		if(editKey.equals(key)){
			for(String str:mIdChangedNotify.get(editKey)){
				setFieldsItemCanFill(str, !mEndShow.isShow());
			}
			if(mHasCompete){
				notifyCompeteEdited(!mEndShow.isShow());
			}
		}
	}
	
	/**
	 * Unknown ids are ignored, so calls for fields that were never built do nothing.
	 */
	public void setFieldsItemCanFill(String id,boolean canFill){
		FieldsItem fi = getFieldsItem(id);
		if(fi != null){
			fi.setCanFill(canFill);
		}
	}
	
	protected void notifyCompeteEdited(boolean canFill){
		setFieldsItemCanFill("compete_name", canFill);
		setFieldsItemCanFill("compete_initial_num", canFill);
		setFieldsItemCanFill("compete_initial_weight", canFill);
		setFieldsItemCanFill("compete_initial_material", canFill);
		setFieldsItemCanFill("compete_package_weight", canFill);
		setFieldsItemCanFill("compete_initial_time", canFill);
	}
	
	/**
	 * Shows the end group when a loaded record already has any end data: a positive end_time, a
	 * non-empty end weight or material weight, or at least one end photo. Saved records, unlike
	 * drafts, also get their end fields locked.
	 */
	@Override
	protected void onSetDraftOrModifyData(Serializable serializable) {
		super.onSetDraftOrModifyData(serializable);
		
		BaseItem bi = (BaseItem) serializable;
		boolean show = (bi.mPropertys.getLongValue("end_time")>0)||
				(!TextUtils.isEmpty(bi.mPropertys.getStringValue("end_weight")))||
				(!TextUtils.isEmpty(bi.mPropertys.getStringValue("end_material_weight")))||
				(bi.mPropertys.getListValue("end_pic", String.class).size()>0);
		
		if(show){
			if(!bi.isDraft()){
				setFieldsItemCanFill("end_time", false);
				setFieldsItemCanFill("end_weight", false);
				setFieldsItemCanFill("end_material_weight", false);
				setFieldsItemCanFill("end_pic", false);
			}
			mEndShow.setIsShow(true);
		}
	}

	@Override
	public void onSetDataContext(String anId, DataContext anDataContext) {
		super.onSetDataContext(anId, anDataContext);
		
		if(anId.equals("has_compete")){
			mHasCompete = "1".equals(anDataContext.getId());
			if(mHasCompete){
				mCompeteInitialShow.setIsShow(true);
				if(mEndShow.isShow()){
					mCompeteEndShow.setIsShow(true);
				}
			}else{
				mCompeteInitialShow.setIsShow(false);
				mCompeteEndShow.setIsShow(false);
			}
			return;
		}
		
		if(anId.startsWith("initial") || anId.startsWith("end")){
			calculateTotalWeightInc(false);
			calculateMeatRatio(false);
		}else{
			if(anId.startsWith("compete") && (anId.contains("initial") || anId.contains("end"))){
				calculateTotalWeightInc(true);
				calculateMeatRatio(true);
			}
		}
	}
	
	/**
	 * Removing before posting leaves at most one pending run, so a burst of field updates, such as
	 * loading a draft, gives one calculation with the final values.
	 */
	private void calculateTotalWeightInc(boolean isCompete){
		if(isCompete){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCompleteTotalWeight);
			XApplication.getApplication().getMainThreadHandler().post(mCompleteTotalWeight);
		}else{
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mTotalWeight);
			XApplication.getApplication().getMainThreadHandler().post(mTotalWeight);
		}
	}
	
	/**
	 * Same coalescing as calculateTotalWeightInc, for the ratio runnables.
	 */
	private void calculateMeatRatio(boolean isCompete){
		if(isCompete){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mCompleteMeatRatio);
			XApplication.getApplication().getMainThreadHandler().post(mCompleteMeatRatio);
		}else{
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(mMeatRatio);
			XApplication.getApplication().getMainThreadHandler().post(mMeatRatio);
		}
	}
	
	/**
	 * One runnable per variant so removeCallbacks can find the pending instance by identity.
	 */
	private CalculateTotalWeightIncRunable mCompleteTotalWeight = new CalculateTotalWeightIncRunable(true);
	private CalculateTotalWeightIncRunable mTotalWeight = new CalculateTotalWeightIncRunable(false);
	private CalculateMeatRatioRunnable mCompleteMeatRatio = new CalculateMeatRatioRunnable(true);
	private CalculateMeatRatioRunnable mMeatRatio = new CalculateMeatRatioRunnable(false);
	
	private class CalculateTotalWeightIncRunable implements Runnable{
		
		boolean mIsCompete;
		
		public CalculateTotalWeightIncRunable(boolean isCompete){
			mIsCompete = isCompete;
		}

		@Override
		public void run() {
			String end = mIsCompete?"compete_end_weight":"end_weight";
			String initial = mIsCompete?"compete_initial_weight":"initial_weight";
			String result_id = mIsCompete?"compete_total_weight_inc":"total_weight_inc";
			
			String end_str = getDataContextId(end);
			String initial_str = getDataContextId(initial);
			
			final BigDecimal result_bd = OrderUtils.createBigDecimal(end_str).subtract(OrderUtils.createBigDecimal(initial_str));
			if (result_bd.compareTo(new BigDecimal(0)) < 0) {
				setDataContextUpdateUI(result_id, new DataContext("",""));
				return;
			}
			
			final String result = result_bd.toEngineeringString();

			setDataContextUpdateUI(result_id, new DataContext(result, result));
		}
	}
	
	private class CalculateMeatRatioRunnable implements Runnable{
		
		boolean mIsCompete;
		
		public CalculateMeatRatioRunnable(boolean isCompete){
			mIsCompete = isCompete;
		}

		@Override
		public void run() {
			String initial_num,initial_weight,end_weight,initial_time,end_time,end_m_weight,result_id;
			if(mIsCompete){
				initial_num = "compete_initial_num";
				initial_weight = "compete_initial_weight";
				end_weight = "compete_end_weight";
				initial_time = "compete_initial_time";
				end_time = "compete_end_time";
				end_m_weight = "compete_end_material_weight";
				result_id  = "compete_meat_ratio";
			}else{
				initial_num = "initial_num";
				initial_weight = "initial_weight";
				end_weight = "end_weight";
				initial_time = "initial_time";
				end_time = "end_time";
				end_m_weight = "end_material_weight";
				result_id  = "meat_ratio";
			}
					
			
			double initial_num_double;
			boolean r = true;
			if(WUtils.safeParseDouble(getDataContextId(initial_num))>0){
				// Times are stored in seconds, so they are scaled to milliseconds and truncated to
				// the start of their day before the whole days between them are counted.
				long initial = WUtils.getDayZeroClockMillis(SystemUtils.safeParseLong(getDataContextId(initial_time))*1000);
				long end = WUtils.getDayZeroClockMillis(SystemUtils.safeParseLong(getDataContextId(end_time))*1000);
				
				long day = (end-initial)/(1000*60*60*24);
				
				// A same-day or reversed range counts as one day, which keeps the divisions below
				// from using zero or a negative day count.
				if(day<=0){
					day = 1;
				}
				
				String ws1 = getDataContextId(initial_weight);
				String ws2 = getDataContextId(end_weight);
				if(!TextUtils.isEmpty(ws1) && !TextUtils.isEmpty(ws2)){
					double w1 = WUtils.safeParseDouble(ws1);
					double w2 = WUtils.safeParseDouble(ws2);
					double m1 = WUtils.safeParseDouble(getDataContextId(end_m_weight));
					
					initial_num_double = WUtils.safeParseDouble(getDataContextId(initial_num));
					
					// daily weight gain per head and daily material per head
					w1 = w2/initial_num_double-w1/initial_num_double;
					// Example: 10 head, weights 100 then 300, material 500, 20 days gives gain per
					// head 30 - 10 = 20, so a = 1 per day; material per head per day is 500/10/20
					// = 2.5, so the ratio is 2.5.
					double a = w1/day;
					m1 = m1/initial_num_double/day;
					
					// Zero gain yields "0" instead of dividing by zero.
					if(a==0){
						setDataContextUpdateUI(result_id, new DataContext("0","0"));
					}else{
						String s = WUtils.formatPrice(m1/a);
						setDataContextUpdateUI(result_id, new DataContext(s,s));
					}
					
					r = false;
				}
			}
			
			if(r){
				setDataContextUpdateUI(result_id, new DataContext(""));
			}
		}
	}
	

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}

	private ValuesDataContextCreator createTimeValuesDataContextCreator(String anId){
		return new TimeValuesDataContextCreator(anId).setDateFormat(DateFormatUtils.getBarsYMd());
	}
	
	/**
	 * Divider for the end group that also inserts an add button section and listens to the end
	 * group's visibility.
	 */
	private class EndWeightDividerFieldsItem extends DividerFieldsItem implements HideableListener{

		private HideableAdapter mAddAdapter;
		
		public EndWeightDividerFieldsItem(String id) {
			super(id);
			setName(R.string.farmerpig_end_info);
		}

		@Override
		public void onBuildFillItem(FillActivity anFillActivity, InfoItemAdapter anInfoItemAdapter) {
			
			// The add button section is added before the divider's own row, so it sits above the
			// end_info divider in the list.
			anFillActivity.addAdapterToSection(mAddAdapter = new AddAdapter(anFillActivity));
			
			super.onBuildFillItem(anFillActivity, anInfoItemAdapter);
		}

		private class AddAdapter extends HideableAdapter implements Version2ViewWrapperProvider.Version2SperatorProvider{
			
			private FillActivity mActivity;
			
			public AddAdapter(FillActivity anFillActivity){
				mActivity = anFillActivity;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					LinearLayout container = new LinearLayout(parent.getContext());
					container.setOrientation(LinearLayout.VERTICAL);
					container.setBackgroundColor(Color.WHITE);
					convertView = container;
					
					TextView add = new TextView(parent.getContext());
					add.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gen_table_add, 0, 0);
					add.setCompoundDrawablePadding(WUtils.dipToPixel(6));
					SystemUtils.setTextColorResId(add, R.color.gray);
					add.setText(R.string.farmerpig_add_end);
					container.setPadding(0, 0, 0, WUtils.dipToPixel(10));
					
					View v = SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray);
					container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.topMargin = WUtils.dipToPixel(10);
					container.addView(add, params);
					
					add.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							for(String id:mActivity.getFillItemIds()){
								// Any required field whose id starts with "initial" and is empty
								// blocks opening the end group and shows a tip instead.
								if(id.startsWith("initial") && !mActivity.isInfoItemCanEmpty(id) && mActivity.checkEmpty(id)){
									mToastManager.show(R.string.farmerpig_add_end_tip);
									return;
								}
							}
							mEndShow.setIsShow(true);
						}
					});
				}
				return convertView;
			}

			@Override
			public boolean isTopGraySeperator() {
				return false;
			}

			@Override
			public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
				// The bottom gray separator is drawn only while this button section is visible.
				return isShow()?Version2ViewWrapperProvider.BottomGraySeperatorType.Need:Version2ViewWrapperProvider.BottomGraySeperatorType.NoNeed;
			}

			@Override
			public boolean isBottomLine() {
				return false;
			}

			@Override
			public boolean isAllSeperator() {
				return false;
			}
		}

		@Override
		public void onHideableChanged(Hideable anHideable, boolean anIsShow) {
			mAddAdapter.setIsShow(!anIsShow);
			if(mCompeteInitialShow.isShow()){
				mCompeteEndShow.setIsShow(anIsShow);
			}
			
			notifyIdChangedNotify(editKey);
		}
		
	}
}
