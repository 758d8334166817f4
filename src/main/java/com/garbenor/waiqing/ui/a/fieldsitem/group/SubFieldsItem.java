package com.garbenor.waiqing.ui.a.fieldsitem.group;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuilderWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of sub fields under a divider title; a sub field id is "thisId-subId"; on submit the sub values go into a JSON object under this field id,
 * and display reads them from that object
 */
public class SubFieldsItem extends DividerFieldsItem{
	
	private SubFieldsItemProvider mProvider;
	private SubFieldsBuilderWrapper mBuilder;
	private List<FieldsItem> mSubFieldsItems = new ArrayList<FieldsItem>();
	/** Copied from the field's is_must; while false (also with no field list) every sub field may stay empty, as in SubScanFieldsItem. */
	private boolean mMustFit;

	public SubFieldsItem(String id,SubFieldsItemProvider provider) {
		super(id);
		mProvider = provider;
	}
	
	@Override
	protected void onSetFields(CustomFields field) {
		super.onSetFields(field);
		mMustFit = field.is_must;
	}
	
	public String buildSubId(String id){
		return getId() + "-" + id;
	}
	
	private SubFieldsBuilderWrapper createBuilder(FieldsBaseActivity activity){
		final InfoItemAdapter infoAdapter = activity.createInfoItemAdapter();
		SubFieldsBuilderWrapper builder = new SubFieldsBuilderWrapper(new CustomFieldsBuilder(activity, new SectionAdapter())
			.setInfoItemAdapterCreator(new InfoItemAdapterCreator() {
				@Override
				public InfoItemAdapter onCreateInfoItemAdapter() {
					return infoAdapter;
				}
			}));
		activity.addAdapterToSection(infoAdapter);
		return builder;
	}

	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		super.onBuildFillItem(fillActivity, adapter);
		mBuilder = createBuilder(fillActivity);
		mProvider.onBuildFillItems(mBuilder);
		mSubFieldsItems.addAll(mBuilder.getAllFieldsItem());
		fillActivity.registerPlugin(new FillActivityPlugin());
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItemAdapter.InfoItem> outList) {
		super.onBuildDetailItems(activity, outList);
		mBuilder = createBuilder(activity);
		mProvider.onBuildDetailItems(mBuilder);
		mSubFieldsItems.addAll(mBuilder.getAllFieldsItem());
		activity.registerPlugin(new DetailActivityPlugin());
	}
	
	private void setValues(FieldsBaseActivity activity,BaseItem item){
		JSONObject json = item.mPropertys.getJSONObject(getId());
		Propertys p = json == null ? item.mPropertys : new Propertys(json);
		for(FieldsItem fi : mSubFieldsItems){
			fi.updateFieldsItemValue(activity, p);
		}
	}
	
	private class DetailActivityPlugin extends ActivityPlugin<DetailActivity> implements DetailActivity.UpdateUIActivityPlugin<BaseItem>{
		@Override
		public void onUpdateUI(BaseItem item) {
			mActivity.getCustomFieldsHandler().loadCustomFields(null, mBuilder);
			setValues(mActivity, item);
		}
	}
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.InitValuePlugin,
			FillActivity.SetModifyOrDraftDataPlugin,FillActivity.FillFindResultToHttpValueProviderIntercepterPlugin{

		@Override
		public void onInitValue() {
			mActivity.getCustomFieldsHandler().loadCustomFields(null, mBuilder);
		}

		@Override
		public void onSetModifyOrDraftData(BaseItem item) {
			setValues(mActivity, item);
		}

		@Override
		public boolean onInterceptBuildHttpValue(String id, FillActivity.FillDataContextHttpValueProvider provider,
				DataContext dc, Propertys p) {
			if(id.startsWith(getId() + "-")){
				JSONObject json = p.getJSONObject(getId());
				if(json == null){
					json = new JSONObject();
				}
				provider.onBuildFillHttpValue(id, dc, new Propertys(json));
				p.put(getId(), json);
				return true;
			}
			return false;
		}
	}
	
	private class SubFieldsBuilderWrapper extends FieldsBuilderWrapper{

		public SubFieldsBuilderWrapper(FieldsBuildHandler.FieldsBuilder builder) {
			super(builder);
		}

		@Override
		public void addWaitBuildFieldsItem(FieldsItem item) {
			if(!mMustFit){
				item.setCanEmpty(true);
			}
			item.setId(onModifyId(item.getId()));
			super.addWaitBuildFieldsItem(item);
		}

		@Override
		public void addWaitBuildFieldsItemBottom(FieldsItem item) {
			if(!mMustFit){
				item.setCanEmpty(true);
			}
			item.setId(onModifyId(item.getId()));
			super.addWaitBuildFieldsItemBottom(item);
		}

		@Override
		public String onModifyId(String id) {
			return buildSubId(id);
		}
	}
}
