/*
 * A form field that binds a list of goods, each with a count, to the record being filled or shown.
 * In fill mode it builds a header row, a text row whose optional add icon opens GoodsActivity, and
 * a separate adapter with one row per bound goods. Rows come either from the "bind_goods" JSON
 * array in Propertys (buildGoods) or from the picker's result intent (BindTextFillActivityPlugin).
 * Both paths end in setBindGoods, which sorts the goods and replaces every row. On submit, the
 * rows are written back under the same key. mBindGoodsAdapter is created inside the build methods,
 * so it must exist before any goods are loaded.
 */
package com.garbenor.waiqing.ui.report.order;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Creator;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityResultHandler;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextIdPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SimpleFillDataContextHttpValueProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemChildViewClickListener;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.view.RightIconViewProviderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2SimpleEditViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.NumberViewProvider;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.goods.Goods2;
import com.garbenor.waiqing.ui.report.goods.GoodsActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindGoodsFieldsItem extends FieldsItem{

	/**
	 * One row per bound goods: mExtra holds the Goods, mInfo its count, and mDataContext an
	 * optional error. A new adapter is created by each build method.
	 */
	private InfoItemAdapter mBindGoodsAdapter;
	
	/**
	 * Key under which the goods array is both read from and written to Propertys.
	 */
	private String mBindGoodsHttpKey = "bind_goods";
	
	/**
	 * True while the rows show their delete icon. The header's collapse label toggles it, and it
	 * is reset to false whenever the adapter becomes empty.
	 */
	private boolean mIsEditing;
	
	/**
	 * When false, the text row gets no add icon and a "no result" placeholder section is added
	 * instead.
	 */
	private boolean mCanAdd = true;
	
	/**
	 * Cleared on every setBindGoods call; it stays empty after a picker result, because that path
	 * passes a null map.
	 */
	HashMap<String, Goods2> mMapGoods2 = new HashMap<String, Goods2>();
	
	/**
	 * minCount and reportNumTextId are only forwarded to GoodsActivity's launch bundle.
	 */
	public BindGoodsFieldsItem(String id, int nameId,String minCount,int reportNumTextId) {
		super(id, WUtils.getString(nameId));
		mMinCount = minCount;
		mReportNumTextId = reportNumTextId;
		// The created DataContext uses the field's string value as both id and name. As a side
		// effect, it also rebuilds the goods rows from the same Propertys.
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys propertys) {
				String id = propertys.getStringValue(getId());
				DataContext dataContext = new DataContext(id, id);
				buildGoods(propertys);
				return dataContext;
			}
		});
	}

	public BindGoodsFieldsItem(String id, int nameId) {
		// No minimum count and a text id of 0 for the picker.
		this(id, nameId,null,0);
	}
	
	public InfoItemAdapter getBindGoodsAdapter() {
		return mBindGoodsAdapter;
	}
	
	/**
	 * Read in onBuildFillItem, so it must be set before the field is built. It returns this for
	 * chaining.
	 */
	public BindGoodsFieldsItem setCanAdd(boolean add){
		mCanAdd = add;
		return this;
	}
	
	public void setShowText(boolean show){
		// Does nothing until the fill rows have been built into an adapter.
		if (getInfoItemAdapter() != null) {
			if (show) {
				getInfoItemAdapter().showItem(getInfoItemAdapter().findInfoItem(getTextItemId()));
			}else {
				getInfoItemAdapter().hideItem(getInfoItemAdapter().findInfoItem(getTextItemId()));
			}
		}
	}
	
	@Override
	public void onBuildFillItem(final FillActivity activity, InfoItemAdapter infoItemAdapter) {
		// The listener is attached only while the header and text rows are added, and it is
		// removed right after the text row is built. Only the items added in that span reach it.
		ManageShowOrHideAddListener manageShowOrHideAddListener = new ManageShowOrHideAddListener(this);
		infoItemAdapter.addInfoItemAddListener(manageShowOrHideAddListener);
		infoItemAdapter.addItem(InfoItem.build(getId()+"_head1").viewProvider(new BindHeadTopViewProvider()));
		final String id = getId()+"_head";
		// The header is flagged must-fit when the field may not be left empty.
		final InfoItem infoItemHead = InfoItem.build(id, getName()).updateMustFit(!getFillInfoBuilder().getCanEmpty());
		infoItemHead.viewProvider(new BindHeadViewProvider());
		infoItemAdapter.addItem(infoItemHead);
		
		final String textId = getTextItemId();
		FillItemViewProvider viewProvider = new Version2SimpleEditViewProvider();
		if (mCanAdd) {
			viewProvider = new RightIconViewProviderWrapper(viewProvider).setIconClickListener(new InfoItemChildViewClickListener() {
	
				@Override
				public void onInfoItemChildViewClick(View view, InfoItem item) {
					// The launch only goes ahead when the activity's precondition check for
					// "cli_id" passes.
					if(activity.handleLaunchInfoItemPreCondition("cli_id",getId())){
						// Passes the current selection to the picker. For rows A (id 7, count 2)
						// and B (id 9, count 1), this gives ids "7,9", names "A,B" and counts
						// {7:"2", 9:"1"}.
						StringBuffer stringBuffer = new StringBuffer();
						StringBuffer sbName = new StringBuffer();
						HashMap<String, String> counts = new HashMap<String, String>();
						List<InfoItem> listInfoItems = mBindGoodsAdapter.getAllItem();
						for (InfoItem item2 : listInfoItems) {
							Goods goods = (Goods)item2.mExtra;
							stringBuffer.append(goods.getId());
							stringBuffer.append(",");
							sbName.append(goods.getName());
							sbName.append(",");
							counts.put(goods.getId(), String.valueOf(item2.mInfo));
						}
						
						String ids = stringBuffer.toString();
						// Drops the trailing comma. With no rows, the strings stay empty.
						if(ids.length() > 0){
							ids = ids.substring(0, ids.length()-1);
						}
						
						String names = sbName.toString();
						if(names.length() > 0){
							names = names.substring(0, names.length()-1);
						}
						
						Bundle bundle = GoodsActivity.buildLaunchBundle(ids,names,
								0,counts,activity.getDataContextId("cli_id"),
								mMinCount,mReportNumTextId);
						bundle.putString("title", WUtils.getString(R.string.report_order_bind_choose));
						bundle.putBoolean("has_common_goods", true);
						// The request code is keyed to the text item id, which is also the id
						// BindTextFillActivityPlugin is registered under.
						SystemUtils.launchActivityForResult(activity, GoodsActivity.class, bundle,
								activity.getInfoItemLaunchInfoRequestCode(textId));
					}
				}
			});
		}
		// The text row is a separate SimpleFieldsItem that shares this field's fill info builder
		// and data context. It uses an HTTP value provider built with this field's id and stores
		// its hint as the "hint" extra.
		new SimpleFieldsItem(textId, "").setFillInfoBuilder(getFillInfoBuilder())
				.setHttpProvider(new SimpleFillDataContextHttpValueProvider(getId()))
				.setInfoItemBuilder(new InfoItemBuilder().addEditTextWatcher(new EditFieldsItemTextWatcher(textId, activity)).arrowResId(R.drawable.tab2_btn_unplaned_b))
				.setInfoItemCallback(new InfoItemCallback() {
					@Override
					public void onBuildInfoItem(InfoItem infoItem,
							ItemUIType itemUIType) {
						infoItem.setExtra("hint", WUtils.getString(R.string.report_order_bind_hint));					}
				})
				.setInfoItemViewProvider(viewProvider)
				.setDataContext(getDataContext()).buildFillItem(activity, infoItemAdapter);
		infoItemAdapter.removeInfoItemAddListener(manageShowOrHideAddListener);
		
		activity.registerIdPlugin(getId(), new SetDataContextIdPlugin() {
			
			@Override
			public void onHandleFindResult(String id,DataContext dataContext) {
				// Copies any data context found for this field onto the text row, so both ids
				// carry the same value.
				activity.setDataContext(getTextItemId(), dataContext);
			}
		});
		
		activity.registerPlugin(new ReportFillActivity.GoodsCheckResultPlugin() {
			@Override
			public void onGoodsCheckResult(Propertys propertys) {
				// Rebuilding the data context also rebuilds the rows through the
				// ValuesDataContextCreator. This refreshes the Goods2 error data that the check
				// returned.
				DataContext dataContext = buildDataContext(propertys);
				activity.setDataContextUpdateUI(getId(), dataContext);
			}
		});
		activity.addInfoItemEmptyChecker(getId(), getFillInfoBuilder().getCanEmpty(), new DataContextEmptyChecker() {
			
			@Override
			public boolean onCheckEmpty(DataContext dataContext) {
				// The field counts as empty exactly when the text row does.
				return activity.checkEmpty(textId);
			}
		});
		
		activity.registerIdPlugin(textId, new BindTextFillActivityPlugin());
		
		// Created after the header and text rows, so the goods section follows them on screen.
		mBindGoodsAdapter = activity.createInfoItemAdapter();
		activity.registerPlugin(new BindGoodsSubmitPreIntercepter<InfoItem>(this, mBindGoodsAdapter, new Creator<Boolean, InfoItem>() {

			@Override
			public Boolean createObject(InfoItem data) {
				// Flags any row whose count parses to zero or less, such as "0" or "-2". The
				// intercepter receives this predicate for use before submit.
				return WUtils.safeParseDouble(String.valueOf(data.mInfo)) <= 0;
			}
		}));
		mBindGoodsAdapter.registerItemObserver(new ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> sa) {
				// With no rows left, editing mode is switched off so the header's label can clear.
				// The header is then redrawn and emptiness rechecked on every count change.
				if (sa.getCount() <= 0) {
					setIsEditing(false);
				}
				activity.notifyInfoItemChanged(id);
				activity.checkInfoItemEmpty();
			}
		});
		mBindGoodsAdapter.setViewWrapperProvider(new Version2ViewWrapperProvider());
		activity.addAdapterToSection(mBindGoodsAdapter);
		// The goods rows are hidden and shown together with the field.
		this.addHideable(mBindGoodsAdapter);
		
		// When adding is disabled, a centred placeholder is shown only while the field is empty.
		// It is re-evaluated both when a data context is found and when the row count changes.
		if(!mCanAdd){
			SimpleTextViewAdapter adapter = new SimpleTextViewAdapter(activity);
			adapter.getTextView().setGravity(Gravity.CENTER);
			adapter.getTextView().setText(WUtils.buildNoResult(getName()));
			adapter.getTextView().setMinimumHeight(WUtils.dipToPixel(50));
			adapter.getTextView().setTextColor(WUtils.getColor(R.color.normal_black));
			adapter.getTextView().setBackgroundColor(Color.WHITE);
			activity.addAdapterToSection(adapter);
			activity.registerIdPlugin(getId(), new SetDataContextIdPlugin() {
				
				@Override
				public void onHandleFindResult(String id, DataContext dataContext) {
					adapter.setIsShow(activity.checkEmpty(id));
				}
			});
			
			mBindGoodsAdapter.registerItemObserver(new ItemObserver() {
				
				@Override
				public void onItemCountChanged(SetBaseAdapter<?> sa) {
					adapter.setIsShow(activity.checkEmpty(getId()));
				}
			});
			addHideable(adapter);
		}
		
		this.addBottomGray(activity);
	}

	/**
	 * Id of the text row: the field id plus "_text". The picker request code and the text plugin
	 * both depend on it.
	 */
	private String getTextItemId() {
		return getId()+"_text";
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity,
			List<InfoItem> outItems) {
		// Detail mode repeats the spacer and header rows, but uses the read-only text provider.
		// The adapter created here gets no observer and no submit check.
		outItems.add(InfoItem.build(getId()+"_head1").viewProvider(new BindHeadTopViewProvider()));
		outItems.add(InfoItem.build(getId()+"_head", getName())
				.viewProvider(new BindHeadViewProvider()));
		// Kept so that isDetailEmpty can read the detail text.
		mDetailTextInfoItem = InfoItem.build(getTextItemId());
		outItems.add(mDetailTextInfoItem.viewProvider(new BindsVersion2SimpleEditViewProvider()));
		
		mBindGoodsAdapter = activity.createInfoItemAdapter();
		activity.addAdapterToSection(mBindGoodsAdapter);
		this.addBottomGray(activity);
	}
	
	/**
	 * Builds a BlankFieldsItem into its own adapter section. The show/hide listener is attached
	 * only for that build.
	 */
	private void addBottomGray(FieldsBaseActivity activity){
		InfoItemAdapter adapter = activity.createInfoItemAdapter();
		ManageShowOrHideAddListener manageShowOrHideAddListener = new ManageShowOrHideAddListener(this);
		adapter.addInfoItemAddListener(manageShowOrHideAddListener);
		activity.onBuildFieldsItem(new BlankFieldsItem(), adapter);
		adapter.removeInfoItemAddListener(manageShowOrHideAddListener);
		activity.addAdapterToSection(adapter);
	}
	
	@Override
	protected boolean onUpdateFieldsItemValue(FieldsBaseActivity activity,
			Propertys propertys) {
		// In detail mode, the raw string value goes to the text row and the rows are rebuilt from
		// the same Propertys. Returning true skips the base update. Fill mode defers to the base
		// class.
		if (activity.getItemUIType().isDetail()) {
			InfoItem infoItem = activity.findInfoItem(getTextItemId());
			if (infoItem != null) {
				infoItem.info(propertys.getStringValue(getId()));
			}
			buildGoods(propertys);
			return true;
		}else {
			return super.onUpdateFieldsItemValue(activity, propertys);
		}
	}

	/**
	 * A missing array leaves the rows unchanged. A missing "mer_id", "name" or "num" makes
	 * getString throw, so setBindGoods is never reached and the current rows stay as they are.
	 * "standard_name" and "sort_key" are optional. With a duplicate mer_id, the later entry wins
	 * in both maps, but the list still holds two Goods, which gives two rows.
	 */
	private void buildGoods(Propertys propertys) {
		JSONArray jsonArray = propertys.getJSONArray(mBindGoodsHttpKey);
		if (jsonArray != null) {
			int count = jsonArray.length();
			try {
				List<Goods> listGoods = new ArrayList<Goods>();
				HashMap<String, String> counts = new HashMap<String, String>();
				HashMap<String, Goods2> maps = new HashMap<String, Goods2>();
				for (int index = 0 ; index < count ; index ++) {
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					Goods goods = new Goods(jsonObject.getString("mer_id"));
					goods.setName(jsonObject.getString("name"));
					goods.standard = jsonObject.optString("standard_name");
					goods.sort_key = WUtils.safeGetInt(jsonObject, "sort_key");
					listGoods.add(goods);
					counts.put(goods.getId(), jsonObject.getString("num"));
					// Keeps the whole JSON element as a Goods2, so setBindGoods can read its error
					// fields.
					maps.put(goods.getId(), JsonParseUtils.buildObject(Goods2.class, jsonObject));
				}
				setBindGoods(listGoods , counts,maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A 5dp spacer above the header. Outside fill mode, it is hidden while the field has no rows
	 * and no text.
	 */
	private class BindHeadTopViewProvider implements FillItemViewProvider,Version2SperatorProvider {
		
		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			// Styling is done only when the view is first created; visibility is checked on every
			// bind.
			if (view == null) {
				view = new View(parent.getContext());
				view.setMinimumHeight(WUtils.dipToPixel(5));
				view.setBackgroundColor(view.getResources().getColor(R.color.statistic_bg));
			}
			if (!infoItemAdapter.isFill()) {
				if (isDetailEmpty()) {
					infoItemAdapter.hideItem(infoItem);
				}else {
					infoItemAdapter.showItem(infoItem);
				}
			}
			return view;
		}
		
		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}

		@Override
		public BottomGraySeperatorType getBottomGraySeperator() {
			return BottomGraySeperatorType.NoNeed;
		}

		@Override
		public boolean isAllSeperator() {
			return true;
		}

		@Override
		public boolean isBottomLine() {
			return false;
		}

		@Override
		public boolean isTopGraySeperator() {
			return true;
		}
		
	}
	
	/**
	 * Header row with the field name and a collapse label. In fill mode the label toggles
	 * deleting; in detail mode it is gone.
	 */
	private class BindHeadViewProvider implements FillItemViewProvider,OnClickListener {

		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			if (view == null) {
				view = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_divider);
				TextView tvCollapse = (TextView) view.findViewById(R.id.tvCollapse);
				if (infoItemAdapter.isFill()) {
					tvCollapse.setOnClickListener(this);
					SystemUtils.setTextColorResId(tvCollapse, R.color.blue);
				}else {
					tvCollapse.setVisibility(View.GONE);
				}
			}
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvCollapse = (TextView) view.findViewById(R.id.tvCollapse);
			tvName.setText(infoItem.mName);
			// Must-fit headers use a different name colour.
			SystemUtils.setTextColorResId(tvName, infoItem.isMustFit() ? 
					R.color.must_fit_light : R.color.fields_divider_name);
			
			if (infoItemAdapter.isFill()) {
				// The label reads "finish" while editing and "delete" otherwise. It is blank when
				// there are no rows to delete.
				if (mBindGoodsAdapter.getCount() > 0) {
					updateEditText(tvCollapse);
				}else {
					tvCollapse.setText(null);
				}
			}else if (isDetailEmpty()) {
				infoItemAdapter.hideItem(infoItem);
			}else {
				infoItemAdapter.showItem(infoItem);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			// Flips editing mode on every row first, then relabels the clicked view.
			setIsEditing(!mIsEditing);
			updateEditText((TextView) v);
		}

		private void updateEditText(final TextView textView) {
			if (mIsEditing) {
				textView.setText(R.string.finish);
			}else {
				textView.setText(R.string.delete);
			}
		}
		
	}
	
	/**
	 * Only assigned in onBuildDetailItems. isDetailEmpty is only called from non-fill branches,
	 * which reach it in detail mode.
	 */
	private InfoItem mDetailTextInfoItem;
	
	private boolean isDetailEmpty(){
		// Empty means no goods rows and no detail text.
		return mBindGoodsAdapter.getCount() <= 0 && TextUtils.isEmpty(mDetailTextInfoItem.mInfo);
	}
	
	/**
	 * Registered under the text row's id. It merges the picker result, writes rows for submit, and
	 * decides emptiness.
	 */
	private class BindTextFillActivityPlugin extends ActivityPlugin<FillActivity>
		implements LaunchActivityResultHandler,DataContextEmptyChecker,FillDataContextHttpValueProvider{

		@Override
		public boolean onLaunchActivityResult(Intent intent) {
			// The picker returns the chosen goods inside a DataContext under "result", and their
			// counts under "counts".
			DataContext gc = (DataContext) intent.getSerializableExtra("result");
			HashMap<String, String> counts = (HashMap<String, String>)intent.getSerializableExtra("counts");
			List<Goods> listGoods = gc.getItems(Goods.class);
			
			// keep already bound goods objects, add newly chosen ones
			List<Goods> newList = new ArrayList<Goods>();
			// The new list follows the picker's order. A goods already bound keeps its existing
			// Goods object, and goods missing from the result are dropped. Example: rows 7 and 9,
			// picker returns 9 and 12, so the list becomes the old object for 9 plus the new 12.
			for (Goods goods : listGoods) {
				boolean exist = false;
				List<InfoItem> itemList = mBindGoodsAdapter.getAllItem();
				for(InfoItem item:itemList){
					Goods g = (Goods) item.mExtra;
					if (goods.getId().equals(g.getId())) {
						newList.add(g);
						exist = true;
						break;
					}
				}
				if(!exist){
					newList.add(goods);
				}
			}
			// Passing a null map clears mMapGoods2, so no row carries an error afterwards.
			setBindGoods(newList,counts,null);
			return true;
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext dataContext,
				Propertys outPropertys) {
			JSONArray jsonArray = new JSONArray();
			try {
				// Rows are written in adapter order, which is the sorted order. "num" is
				// String.valueOf(mInfo), so a null count becomes the text "null".
				for (InfoItem infoItem : mBindGoodsAdapter.getAllItem()) {
					Goods goods = (Goods) infoItem.mExtra;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("mer_id", goods.getId());
					jsonObject.put("name", goods.getName());
					jsonObject.put("standard_name", goods.standard);
					jsonObject.put("num", String.valueOf(infoItem.mInfo));
					jsonObject.put("sort_key", goods.sort_key);
					DataContext dc = infoItem.mDataContext;
					// "error" and "error_num" are written only for rows that have a DataContext.
					// "error_num" defaults to -1 when absent.
					if (dc != null) {
						jsonObject.put("error", dc.getValue("error"));
						jsonObject.put("error_num", dc.getDoubleValue("error_num",-1));
					}
					jsonArray.put(jsonObject);
				}
				outPropertys.put(mBindGoodsHttpKey, jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onCheckEmpty(DataContext dataContext) {
			// With a data context id present, the field counts as filled even with no rows.
			// Otherwise it is empty exactly when there are no rows.
			if(dataContext == null || TextUtils.isEmpty(dataContext.getId())){
				return mBindGoodsAdapter.getAllItem().size() <= 0;
			}
			return false;
		}
		
	}
	
	private void setIsEditing(boolean edit){
		// Nothing happens when the mode is unchanged. Otherwise every row gets the delete icon and
		// delete flag, or loses them, and is redrawn.
		if (mIsEditing != edit) {
			mIsEditing = edit;
			int drawableId = mIsEditing ? R.drawable.tab2_btn_disagree : 0;
			List<InfoItem> listInfoItems = mBindGoodsAdapter.getAllItem();
			for (InfoItem infoItem : listInfoItems) {
				infoItem.mArrowResId = drawableId;
				infoItem.mIsShowDel = mIsEditing;
				mBindGoodsAdapter.notifyItemChanged(infoItem);
			}
		}
	}
	
	private String mMinCount;
	private int mReportNumTextId;
	/**
	 * Sorts listGoods in place, then replaces every row. Row ids are the field id, "_" and the
	 * goods id. A goods with no entry in counts gets a null count.
	 */
	private void setBindGoods(List<Goods> listGoods,HashMap<String, String> counts,HashMap<String, Goods2> maps){
		mMapGoods2.clear();
		if (maps != null) {
			mMapGoods2.putAll(maps);
		}
		List<InfoItem> listInfoItems = new ArrayList<InfoItem>();
		
		// Orders by sort_key with the id as second key, as decided by Goods.compare.
		Collections.sort(listGoods,new Comparator<Goods>() {
			@Override
			public int compare(Goods lhs, Goods rhs) {
				return Goods.compare(lhs.sort_key, lhs.getId(), rhs.sort_key, rhs.getId());
			}
		});
		
		InfoItemChildViewClickListener listener = new InfoItemChildViewClickListener() {
			
			@Override
			public void onInfoItemChildViewClick(View view, InfoItem item) {
				// Deleting a row removes it from the adapter. In fill mode, this fires the
				// item-count observer registered in onBuildFillItem.
				mBindGoodsAdapter.removeItem(item);
			}
		};
		
		ItemUIType itemUIType = getItemUIType();
		boolean isFill = itemUIType.isFill();
		
		for (Goods goods : listGoods) {
			InfoItem infoItem = InfoItem.build(getId()+"_"+goods.getId(), goods.getDeclaredName()).info(counts.get(goods.getId()))
			.extra(goods);
			listInfoItems.add(infoItem);
			
			// Fill rows get an editable number view with a delete icon. When built during editing,
			// they start in delete mode so they match the existing rows.
			if (isFill) {
				infoItem.viewProvider(new RightIconViewProviderWrapper(new NumberViewProvider(null))
						.setIconClickListener(listener));
				if (mIsEditing) {
					infoItem.mArrowResId = R.drawable.tab2_btn_disagree;
					infoItem.mIsShowDel = true;
				}
			}else {
				infoItem.viewProvider(new DetailBindGoodsViewProvider2());
			}
			
			if(maps != null){
				Goods2 goods2 = maps.get(goods.getId());
				// A row gets an error context only when its Goods2 has a non-empty error. The
				// context's id is the row's count as text, and "error_num" is parsed to a double.
				if(goods2 != null && !TextUtils.isEmpty(goods2.error)){// 如果有errorInfo
					DataContext dc = new DataContext(infoItem.mInfo.toString());
					dc.setValue("error", goods2.error);
					dc.setValue("error_num",WUtils.safeParseDouble(goods2.error_num));
					infoItem.mDataContext = dc;
				}
			}
		}
		mBindGoodsAdapter.replaceAll(listInfoItems);
	}
	
	/**
	 * The read-only or editable text row used in detail mode.
	 */
	private static class BindsVersion2SimpleEditViewProvider extends Version2SimpleEditViewProvider{
	
		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent, InfoItemAdapter infoItemAdapter) {
			if (view == null) {
				EditText editText = new EditText(parent.getContext());
				view = editText;
				editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				SystemUtils.setTextColorResId(editText, R.color.normal_black);
				editText.setMinimumHeight(WUtils.dipToPixel(45));
				editText.setGravity(Gravity.CENTER_VERTICAL);
				editText.setBackgroundColor(Color.WHITE);
				Resources res = parent.getResources();
				editText.setPadding(res.getDimensionPixelSize(R.dimen.info_item_fields_version2_padding_horizontal), 
						WUtils.dipToPixel(10) ,
						0,
						WUtils.dipToPixel(10));
				// Inside a FillActivity, the EditText is managed for list editing and for hiding
				// the keyboard on outside taps. Elsewhere it is disabled.
				if (parent.getContext() instanceof FillActivity) {
					FillActivity activity = (FillActivity) parent.getContext();
					activity.getEditTextInListViewHelper().manageEditText(editText);
					activity.registerEditTextForClickOutSideHideIMM(view);
				}else {
					editText.setEnabled(false);
				}
			}
			
			EditText editText = (EditText) view;
			if (infoItemAdapter.isFill()) {
				editText.setInputType(infoItem.mEditInputType);
				Object oHint = infoItem.getExtra("hint");
				editText.setHint(oHint == null ? WUtils.getString(R.string.info_item_hint) : oHint.toString());
				@SuppressWarnings("unchecked")
				List<TextWatcher> listLast = (List<TextWatcher>) editText.getTag();
				WUtils.removeTextWatchers(editText, listLast);
				editText.setText(infoItem.mInfo);
				if (infoItem.mEditTextWatchers != null) {
					WUtils.addTextWatchers(editText, infoItem.mEditTextWatchers);
					editText.setTag(infoItem.mEditTextWatchers);
				}
			}else {
				// Detail mode hides the row when there is no text. Otherwise it shows the text
				// with a giveaway icon.
				if (TextUtils.isEmpty(infoItem.mInfo)) {
					infoItemAdapter.hideItem(infoItem);
				}else {
					infoItemAdapter.showItem(infoItem);
					editText.setCompoundDrawablePadding(WUtils.dipToPixel(4));
					editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag2_giveaway, 0, 0, 0);
					editText.setText(infoItem.mInfo);
				}
			}
			return view;
		}
		
	}

	/**
	 * A two-line row: the name in bold, and below it the amount label plus the count in gray.
	 */
	private static class DetailBindGoodsViewProvider implements FillItemViewProvider,
		Version2SperatorProvider{

		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			if (view == null) {
				LinearLayout llItem = new LinearLayout(parent.getContext());
				view = llItem;
				llItem.setOrientation(LinearLayout.VERTICAL);
				llItem.setMinimumHeight(WUtils.dipToPixel(65));
				llItem.setBackgroundColor(Color.WHITE);
				Resources res = parent.getResources();
				int paddingHor = res.getDimensionPixelSize(
						R.dimen.info_item_fields_version2_padding_horizontal);
				int paddingVer = res.getDimensionPixelSize(
						R.dimen.info_item_fields_version2_padding_vertical);
				llItem.setPadding(paddingHor,paddingVer,paddingHor,paddingVer);
				
				TextView tvName = new TextView(parent.getContext());
				tvName.setId(R.id.tvName);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				SystemUtils.setTextColorResId(tvName, R.color.normal_black);
				llItem.addView(tvName);
				
				TextView tvInfo = new TextView(parent.getContext());
				tvInfo.setId(R.id.tvInfo);
				tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				SystemUtils.setTextColorResId(tvInfo, R.color.gray);
				tvInfo.setPadding(0, WUtils.dipToPixel(4), 0, 0);
				llItem.addView(tvInfo);
			}
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
			tvName.setText(infoItem.mName);
			tvInfo.setText(WUtils.getString(R.string.amount) + ": " + infoItem.mInfo);
			return view;
		}

		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}

		@Override
		public BottomGraySeperatorType getBottomGraySeperator() {
			// The separator settings here are shared with DetailBindGoodsViewProvider2, which only
			// overrides getView.
			return BottomGraySeperatorType.UnKnow;
		}

		@Override
		public boolean isAllSeperator() {
			return false;
		}

		@Override
		public boolean isBottomLine() {
			return true;
		}

		@Override
		public boolean isTopGraySeperator() {
			return false;
		}
		
	}
	
	/**
	 * A single-line row. For name "Tea" with count 3, the text is "Tea (amount: 3)" using the
	 * resource's amount label. Everything after the space is coloured gray.
	 */
	private static class DetailBindGoodsViewProvider2 extends DetailBindGoodsViewProvider{
		
		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent, InfoItemAdapter infoItemAdapter) {
			if (view == null) {
				LinearLayout llItem = new LinearLayout(parent.getContext());
				view = llItem;
				llItem.setOrientation(LinearLayout.HORIZONTAL);
				llItem.setMinimumHeight(WUtils.dipToPixel(45));
				llItem.setBackgroundColor(Color.WHITE);
				llItem.setGravity(Gravity.CENTER_VERTICAL);
				Resources res = parent.getResources();
				int paddingHor = res.getDimensionPixelSize(
						R.dimen.info_item_fields_version2_padding_horizontal);
				int paddingVer = res.getDimensionPixelSize(
						R.dimen.info_item_fields_version2_padding_vertical);
				llItem.setPadding(paddingHor,paddingVer,paddingHor,paddingVer);
				
				TextView tvName = new TextView(parent.getContext());
				tvName.setId(R.id.tvName);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvName.setCompoundDrawablePadding(WUtils.dipToPixel(4));
				SystemUtils.setTextColorResId(tvName, R.color.normal_black);
				llItem.addView(tvName,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			spannableStringBuilder.append(infoItem.mName).append(" ");
			// The span starts after the name and its trailing space, so only the bracketed amount
			// is gray.
			int startIndex = spannableStringBuilder.length();
			spannableStringBuilder.append("(").append(WUtils.getString(R.string.amount)).append(": ").append(infoItem.mInfo).append(")");
			spannableStringBuilder.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), startIndex, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvName.setText(spannableStringBuilder);
			tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag2_giveaway, 0, 0, 0);
			return view;
		}
	}
	
}
