/*
 * Maps a custom field's type string to what is needed to show and fill it: inline input builders,
 * launch providers, row updaters, child-view click handlers and value-to-DataContext creators, all
 * kept in per-instance maps filled by the constructor and the register methods.
 * onCreateCustomFieldsItem wraps the field name and its type's input builder, which may be null,
 * in an inner item that reads these maps again when its rows are built. A type with an input
 * builder is edited in place and sent under the field name; a type without one gets a launch
 * provider plus an http provider that sends the chosen DataContext id. Stored values become
 * DataContexts through the type's registered creator or a default that resolves select ids to
 * names.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.PhoneInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.ui.updater.PhoneInfoItemUpdater;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SimpleCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{
	
	/**
	 * Activity classes launched for a type; buildInfoItemLaunchProvider consults this only after
	 * mMapTypeToPublicProvider has no entry for the type.
	 */
	private HashMap<String, Class<? extends Activity>> mMapTypeToProvider = new HashMap<String,Class<? extends Activity>>();
	/**
	 * Shared provider instances, reused by every field of the same type and checked before the
	 * activity classes.
	 */
	private HashMap<String, FillActivity.InfoItemLaunchProvider> mMapTypeToPublicProvider = new HashMap<String,FillActivity.InfoItemLaunchProvider>();
	private HashMap<String, InfoItemAdapter.InfoItemUpdater> mMapTypeToInfoItemUpdater = new HashMap<String, InfoItemAdapter.InfoItemUpdater>();
	private HashMap<String, FieldsBaseActivity.InfoItemChildViewClickHandler> mMapTypeToInfoItemChildViewClickHandler = new HashMap<String, FieldsBaseActivity.InfoItemChildViewClickHandler>();
	private HashMap<String, CustomFieldsDataContextCreator> mMapDataContextCreator = new HashMap<String, CustomFieldsDataContextCreator>();
	/**
	 * Types edited in place; a type present here skips the launch-provider path in
	 * onBuildFillItem.
	 */
	private HashMap<String, FieldsItem.InfoItemBuilder> mMapInputTypes = new HashMap<String, FieldsItem.InfoItemBuilder>();
	
	/**
	 * Registration happens once per creator, so each key below has at most one entry per map;
	 * registering the same key again replaces it.
	 */
	public SimpleCustomFieldsItemCreator() {
		registerInfoItemLaunchClass("select", 
				 CustomFieldsSelectActivity.class);
		registerInfoItemLaunchClass("multiselect", 
				 CustomFieldsSelectActivity.class);
		
		// Both time types use the same provider class, differing in date format and the boolean
		// flag.
		registerPublicInfoItemLaunchProvider("date", 
				 new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMd(),false));
		registerPublicInfoItemLaunchProvider("datetime", 
				 new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMdHm(),true));
		
		// Free text may span several lines and is capped through the length filter built with 100.
		mMapInputTypes.put("input", 
						   new FieldsItem.InfoItemBuilder().editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
						   .editInputFilters(WUtils.buildLengthInputFilter(100)));
		mMapInputTypes.put("number", FieldsItem.buildNumberDecimalBuilder());
		mMapInputTypes.put("tel", 
		        new FieldsItem.InfoItemBuilder().editInputType(InputType.TYPE_CLASS_PHONE).editInputFilters(
		                WUtils.buildLengthInputFilter(20)));
		mMapInputTypes.put("price", FieldsItem.buildEditPriceBuilder());
		
		// "tel" is the only type given an updater and a child-view click handler here; both are
		// attached only to rows not in fill mode.
		registerInfoItemUpdater("tel", new PhoneInfoItemUpdater());
		
		// Time values go through TimeCustomFieldsDataContextCreator with the same format as the
		// matching launch provider.
		mMapDataContextCreator.put("date", new TimeCustomFieldsDataContextCreator(DateFormatUtils.getBarsYMd()));
		mMapDataContextCreator.put("datetime", new TimeCustomFieldsDataContextCreator(DateFormatUtils.getBarsYMdHm()));
		
		registerInfoItemChildViewClickHandler("tel", new PhoneInfoItemChildViewClickHandler());
	}

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields cfs, String name) {
		// Null for types with no inline builder, such as "select" or "date", which sends the item
		// down the launch-provider path.
		final FieldsItem.InfoItemBuilder builder = mMapInputTypes.get(cfs.type);
		return new SimpleCustomFieldsItem(name, builder);
	}
	
	public void registerInfoItemLaunchClass(String key,Class<? extends Activity> cls){
		mMapTypeToProvider.put(key, cls);
	}
	
	public void registerPublicInfoItemLaunchProvider(String key,FillActivity.InfoItemLaunchProvider provider){
		mMapTypeToPublicProvider.put(key, provider);
	}
	
	FillActivity.InfoItemLaunchProvider getPublicInfoItemLaunchProvider(String key){
		return mMapTypeToPublicProvider.get(key);
	}
	
	Class<? extends Activity> getInfoItemLaunchClass(String key){
		return mMapTypeToProvider.get(key);
	}
	
	public void registerInfoItemUpdater(String type,InfoItemAdapter.InfoItemUpdater updater){
		mMapTypeToInfoItemUpdater.put(type, updater);
	}
	
	public InfoItemAdapter.InfoItemUpdater getInfoItemUpdater(String type){
		return mMapTypeToInfoItemUpdater.get(type);
	}
	
	public void registerInfoItemChildViewClickHandler(String type,
	        FieldsBaseActivity.InfoItemChildViewClickHandler handler){
	    mMapTypeToInfoItemChildViewClickHandler.put(type, handler);
	}
	
	public FieldsBaseActivity.InfoItemChildViewClickHandler getInfoItemChildViewClickHandler(String type){
	    return mMapTypeToInfoItemChildViewClickHandler.get(type);
	}
	
	/**
	 * Lookup order: "date" returns the shared ChooseTimeInfoItemLaunchProvider, "select" gets a
	 * new activity provider carrying cfs, and "input" finds neither and returns null.
	 */
	FillActivity.InfoItemLaunchProvider buildInfoItemLaunchProvider(CustomFields cfs){
		FillActivity.InfoItemLaunchProvider provider = null;
		// 先判断public provider
		provider = getPublicInfoItemLaunchProvider(cfs.type);
		if(provider == null){
			//判断为选择
			Class<? extends Activity> cls = getInfoItemLaunchClass(cfs.type);
			if(cls != null){
				// Built per call because it carries this field's CustomFields into the launch
				// intent.
				provider = new CustomFieldsLaunchActivityInfoItemLaunchProvider(cls, cfs);
			}
		}
		return provider;
	}
	
	FillActivity.FillDataContextHttpValueProvider buildHttpValueProvider(CustomFields cfs){
		return new CustomFieldsHttpValueProvider(cfs);
	}

	/**
	 * Non-static so it can read the outer creator's maps.
	 */
	private class SimpleCustomFieldsItem extends SimpleFieldsItem{
		
		FieldsItem.InfoItemBuilder mBuilder;

		public SimpleCustomFieldsItem(String key, FieldsItem.InfoItemBuilder builder) {
			super(key, key);
			mBuilder = builder;
		}
		
		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields cfs, String input,ItemUIType itemUIType){
			// Converts cfs.val with the creator registered for the type, or a default built around
			// this field when none is registered.
			CustomFieldsDataContextCreator creator = mMapDataContextCreator.get(cfs.type);
			if(creator == null){
				creator = new DefaultCustomFieldsDataContextCreator(cfs);
			}
			return creator.createDataContext(cfs.val);
		}

		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter adapter) {
			// No inline builder: the fill row gets the launch and http providers built from the
			// field's type.
			if(mBuilder == null){
				new FillActivity.FillItemBuilder(this.buildFillInfoItem(activity.getItemUIType()), getFillInfoBuilder())
		        .launchProvider(buildInfoItemLaunchProvider(getCustomFields()))
		        .httpProvider(buildHttpValueProvider(getCustomFields()))
		        .build(adapter, activity);
			}else{
				// Providers and builder are set before super.onBuildFillItem so the parent builds
				// the row with them.
				setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getCustomFields().name))
				    .setInfoItemBuilder(mBuilder);
				super.onBuildFillItem(activity, adapter);
			}
			
		}

		@Override
		protected void onBuildInfoItem(BaseActivity activity, ItemUIType itemUIType,
				List<InfoItemAdapter.InfoItem> listItem) {
			// Only "input" rows are multi-line; every row is tagged with its type under
			// "customfields_type".
			InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(getId(), getName()).singleLine("input".equals(getCustomFields().type))
							 .setExtra("customfields_type", getCustomFields().type);
			// Updater and click handler are for display rows only, never for fill rows.
			if(!itemUIType.isFill()){
				infoItem.infoItemUpdater(SimpleCustomFieldsItemCreator.this.getInfoItemUpdater(getCustomFields().type))
				        .childViewClickHandler(SimpleCustomFieldsItemCreator.this.getInfoItemChildViewClickHandler(getCustomFields().type));
			}
			listItem.add(infoItem);
		}
	}
	
	private static class CustomFieldsLaunchActivityInfoItemLaunchProvider extends FillActivity.LaunchActivityInfoItemLaunchProvider{
		
		CustomFields mFields;
		
		public CustomFieldsLaunchActivityInfoItemLaunchProvider(Class<? extends Activity> cls,CustomFields fields){
			super(cls);
			mFields = fields;
		}
		
		@Override
		public void onInterceptLaunchIntent(FillActivity activity, Intent intent) {
			super.onInterceptLaunchIntent(activity, intent);
			// Hands the field definition to the launched activity under "custom_fields".
			intent.putExtra("custom_fields", mFields);
		}
	}
	
	static class CustomFieldsHttpValueProvider implements FillActivity.FillDataContextHttpValueProvider{
		
		CustomFields mFields;
		
		public CustomFieldsHttpValueProvider(CustomFields fields){
			mFields = fields;
		}

		@Override
		public void onBuildFillHttpValue(String key, DataContext dc,
				Propertys p) {
			// The key argument is ignored; the value is sent under the field's own name, e.g. the
			// id string of a selection.
			p.put(mFields.name, dc.getId());
        }
	}
	
	static class DefaultCustomFieldsDataContextCreator extends SimpleDataContextCreator{
		
		CustomFields mFields;
		
		public DefaultCustomFieldsDataContextCreator(CustomFields fields) {
			super();
			mFields = fields;
		}

		@Override
		public DataContext createDataContext(String val) {
			// Select values are first read as a JSON array of IdAndName, giving joined ids and
			// names.
			if(mFields.isSelect()){
				try {
					List<IdAndName> listIdName = JsonParseUtils.parseArrays(new JSONArray(val), IdAndName.class);
					return new DataContext(IdAndName.getIds(listIdName), IdAndName.getNames(listIdName));
				} catch (Exception e) {
				} 
				
				// not a JSON array: treat the value as comma-separated ids and look up their names
				if(!TextUtils.isEmpty(val)){
					// Fallback for comma-separated ids: val "2,5" against content [{id "2", name
					// "A"}, {id "5", name "B"}] gives id "2,5" and name "A,B"; ids with no match
					// add nothing, and names follow the order of val.
					String[] id_ = val.split(",");
					if(id_ != null){
						List<IdAndName> listIdName = JsonParseUtils.parseArrays(WUtils.safeToJsonArray(mFields.content), IdAndName.class);
						StringBuilder sb = new StringBuilder();
						for(String s : id_){
							for(IdAndName idname : listIdName){
								if(TextUtils.equals(idname.getId(), s)){
									sb.append(idname.name).append(",");
								}
							}
						}
						// Drops the trailing comma; the name is empty when no id matched.
						return new DataContext(val, sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
					}
				}
			}
			
			// Non-select fields and empty select values use the value as both id and name.
			return super.createDataContext(val);
		}
		
	}
}
