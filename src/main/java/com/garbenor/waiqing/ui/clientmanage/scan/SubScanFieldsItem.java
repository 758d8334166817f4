/*
 * Builds a group of contact sub-fields nested under one parent field and keeps their values in a
 * JSON object stored under the parent's id. A SubFieldsItemProvider builds the children through
 * SubFieldsBuilderWrapper, which drops line-type and non-whitelisted fields, renames each child to
 * parentId-childId, and makes every child optional when the parent is not required. On fill
 * screens FillActivityPlugin loads custom fields and modify or draft values, and writes any field
 * whose id starts with the parent id into the nested object. On detail screens
 * DetailActivityPlugin loads the values, and WrapDividerViewProvider hides rows when no
 * non-divider row is visible.
 */
package com.garbenor.waiqing.ui.clientmanage.scan;

import android.view.View;
import android.view.ViewGroup;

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
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuilderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.group.SubFieldsItemProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.ViewProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
* @Description 扫描标准字段Item
* 
*/
public class SubScanFieldsItem extends FieldsItem{
	
	/**
	 * Whitelisted children gathered after each build; setValues pushes new values into each of
	 * them.
	 */
	private List<FieldsItem> mSubFieldsItems= new ArrayList<FieldsItem>();
	
	/**
	 * 扫描名片回填字段提供类
	 */
	private SubFieldsItemProvider mSubFieldsItemProvider;
	
	/**
	 * Assigned in onBuildFillItem or onBuildDetailItems. The plugins pass it to loadCustomFields,
	 * so a build must run before their callbacks do.
	 */
	private SubFieldsBuilderWrapper mListener;
	
	/**
	 * Snapshot of the items already in the detail adapter before any sub-field is added;
	 * WrapDividerViewProvider treats these as dividers.
	 */
	private List<InfoItemAdapter.InfoItem> mDividers;
	
	/**
	 * Copied from the parent's is_must; when false, every child is forced to be optional.
	 */
	private boolean mMustFit;

	public SubScanFieldsItem(String id,SubFieldsItemProvider fieldsItemProvider){
		super(id);
		mSubFieldsItemProvider = fieldsItemProvider;
	}
	
	@Override
	protected void onSetFields(CustomFields field) {
		super.onSetFields(field);
		mMustFit = field.is_must;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter){
		// The creator always returns this one adapter, so every sub-field the builder creates
		// lands in the same section.
		final InfoItemAdapter infoAdapter = activity.createInfoItemAdapter();
		mListener = new SubFieldsBuilderWrapper(new CustomFieldsBuilder(activity,new SectionAdapter())
		.setInfoItemAdapterCreator(new InfoItemAdapterCreator() {
			
			@Override
			public InfoItemAdapter onCreateInfoItemAdapter() {
				return infoAdapter;
			}
		}));
		
		activity.registerPlugin(new FillActivityPlugin());
		mSubFieldsItemProvider.onBuildFillItems(mListener);
		List<FieldsItem> items = mListener.getAllFieldsItem();
        for(FieldsItem item:items){
        	// The whitelist holds full names such as contact_json-cellphone, which buildSubId
        	// produces only when this item's id is contact_json.
        	if(isUsefullSubFields(item.getId())){
        		mSubFieldsItems.add(item);
        	}
        }
		
		activity.addAdapterToSection(infoAdapter);
	}
	
	/**
	 * 是否是添加的子字段
	 * @param id
	 */
	private boolean isUsefullSubFields(String id){
		// equals is case-sensitive, which is why both contact_json-qq and contact_json-QQ are
		// listed.
		return id.equals("contact_json-name") || 
				id.equals("contact_json-cellphone") ||
				id.equals("contact_json-telephone") ||
				id.equals("contact_json-position") ||
				id.equals("contact_json-mail") ||
				id.equals("contact_json-qq") ||
				id.equals("contact_json-QQ") ||
				id.equals("contact_json-weixin");
	}

	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItemAdapter.InfoItem> infoItems) {
		
		final InfoItemAdapter infoAdapter = activity.createInfoItemAdapter();
		
		// Every row provider is wrapped, so the hide check runs on each row the adapter draws.
		infoAdapter.setViewProviderWrapCreator(new InfoItemAdapter.ViewProviderWrapCreator() {
			@Override
			public InfoItemAdapter.FillItemViewProvider onWrapViewProvider(
					InfoItemAdapter.FillItemViewProvider provider) {
				return new WrapDividerViewProvider(provider,infoAdapter);
			}
		});
		// Taken before the builder adds any sub-field, so it holds only the items the new adapter
		// started with.
		mDividers = new ArrayList<InfoItemAdapter.InfoItem>(infoAdapter.getAllItem());
		
		mListener = new SubFieldsBuilderWrapper(new CustomFieldsBuilder(activity,new SectionAdapter())
		.setInfoItemAdapterCreator(new InfoItemAdapterCreator() {
					@Override
					public InfoItemAdapter onCreateInfoItemAdapter() {
						return infoAdapter;
					}
				}));

		mSubFieldsItemProvider.onBuildDetailItems(mListener);
		List<FieldsItem> items = mListener.getAllFieldsItem();
        for(FieldsItem item:items){
        	if(isUsefullSubFields(item.getId())){
        		mSubFieldsItems.add(item);
        	}
        }
		
		activity.registerPlugin(new DetailActivityPlugin());
		
		activity.addAdapterToSection(infoAdapter);
	}
	
	
	
	/**
	 * With id contact_json and child mail, the result is contact_json-mail.
	 */
	public String buildSubId(String id){
		return getId() + "-" + id;
	}
	
	/**
	 * Whitelisted children read their values from propertys first. Then each ext_field custom
	 * field is handed to the activity together with the sub-id built from its name.
	 */
	private void setValues(FieldsBaseActivity activity,Propertys propertys,List<CustomFields> fields){
		if(mSubFieldsItems != null){
			for(FieldsItem item:mSubFieldsItems){
				item.updateFieldsItemValue(activity, propertys);
			}
		}
		
		for(CustomFields field:fields){
			activity.setCustomFieldsValue(field, buildSubId(field.name));
		}
	}
	

    
    private class WrapDividerViewProvider extends ViewProviderWrapper{

    	private InfoItemAdapter mAdapter;
    	public WrapDividerViewProvider(InfoItemAdapter.FillItemViewProvider wrapper,InfoItemAdapter infoItemAdapter) {
			super(wrapper);
			mAdapter = infoItemAdapter;
		}
    	
    	@Override
    	public View getView(int position, InfoItemAdapter.InfoItem item, View v,
    			ViewGroup parent, InfoItemAdapter adapter) {
    		
    		// hidden while every other item is a divider or already hidden
    		boolean isHide = true;
    		// Example: with divider D and fields A and B both hidden, every row, including D, is
    		// hidden; once A is shown, all rows are shown again. The scan runs on every getView
    		// call.
    		for(InfoItemAdapter.InfoItem infoItem:mAdapter.getAllItem()){
    			if(!mDividers.contains(infoItem) && !mAdapter.isHide(infoItem)){
    				isHide = false;
    				break;
    			}
    		}
    		
    		if(isHide){
    			adapter.hideItem(item);
    		}else{
    			adapter.showItem(item);
    		}
    		return super.getView(position, item, v, parent, adapter);
    	}
    }
    
    
    private class DetailActivityPlugin extends ActivityPlugin<DetailActivity> implements DetailActivity.UpdateUIActivityPlugin<BaseItem>{

		@Override
		public void onUpdateUI(BaseItem data) {
			// The sub-field values live in a JSON object stored under this item's id in the
			// record.
			JSONObject contact_jsons = data.mPropertys.getJSONObject(getId());
			if(contact_jsons != null){
				Propertys propertys = new Propertys(contact_jsons);
				
				ArrayList<CustomFields> fields = propertys.getListValue(
						"ext_field", CustomFields.class);
				// The ext_field fields are loaded through mListener, so they are filtered and
				// renamed like the others, and this happens before setValues writes their values.
				mActivity.getCustomFieldsHandler().loadCustomFields(fields, mListener);
				
				SubScanFieldsItem.this.setValues(mActivity, propertys,fields);
			}else{
				// Without that object, loadCustomFields still runs, with null.
				mActivity.getCustomFieldsHandler().loadCustomFields(null, mListener);
			}
		}
    	
    }
    
    private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.InitValuePlugin,FillActivity.SetModifyOrDraftDataPlugin,FillActivity.FillFindResultToHttpValueProviderIntercepterPlugin{

		@Override
		public void onInitValue() {
			// Custom fields for a new record come from getSubCustomFields and pass through the
			// same filtering wrapper.
			mActivity.getCustomFieldsHandler().loadCustomFields(mActivity.getSubCustomFields(), mListener);
		}

		@Override
		public void onSetModifyOrDraftData(BaseItem data) {
			// Without the nested object, nothing is set here.
			JSONObject sub_jsons = data.mPropertys.getJSONObject(getId());
			if(sub_jsons != null){
				Propertys propertys = new Propertys(sub_jsons);
				ArrayList<CustomFields> fields = propertys.getListValue(
						"ext_field", CustomFields.class);
				SubScanFieldsItem.this.setValues(mActivity, propertys, fields);
			}
		}

		@Override
		public boolean onInterceptBuildHttpValue(String fullFieldsId,FillActivity.FillDataContextHttpValueProvider provider, DataContext dataContext,Propertys propertys) {
			// Claims every field id that starts with this item's id, builds its value into the
			// nested object rather than the top level, and returns true to mark it handled. An
			// existing object is reused, so contact_json-cellphone and then contact_json-mail both
			// end up in the object under contact_json.
			if(fullFieldsId.startsWith(getId())){
				JSONObject json = propertys.getJSONObject(getId());
				if(json == null){
					json = new JSONObject();
				}
				Propertys prop = new Propertys(json);
		        provider.onBuildFillHttpValue(fullFieldsId, dataContext, prop);
		        propertys.put(getId(), json);
				return true;
			}
			return false;
		}
    	
    }
    
    
    private class SubFieldsBuilderWrapper extends FieldsBuilderWrapper{

		public SubFieldsBuilderWrapper(FieldsBuildHandler.FieldsBuilder listener) {
			super(listener);
		}

		@Override
		public void onAddCustomFields(FieldsBuildHandler handler,CustomFields cstms, String wrap_key) {
			// Separator fields of type line and keys outside the whitelist are never added.
			if(!"line".equals(cstms.type)){
				if(isUsefullSubFields(wrap_key)){
					if(!mMustFit){
						cstms.is_must = false;
					}
					super.onAddCustomFields(handler, cstms, wrap_key);
				}
			}
		}

		@Override
		public void addWaitBuildFieldsItem(FieldsItem item) {
			// Items whose id ends with cli_id are left out entirely.
			if(!item.getId().endsWith("cli_id")){
				if(!mMustFit){
					item.setCanEmpty(true).setEmptyChangeByCustomFields(false);
				}
				item.setId(onModifyId(item.getId()));
				super.addWaitBuildFieldsItem(item);
			}
		}

		@Override
		public void addWaitBuildFieldsItemBottom(FieldsItem item) {
			// Bottom items are renamed and made optional as above, but bypass the cli_id rule.
			if(!mMustFit){
				item.setCanEmpty(true).setEmptyChangeByCustomFields(false);
			}
			item.setId(onModifyId(item.getId()));
			super.addWaitBuildFieldsItemBottom(item);
		}
    	
		/**
		 * All renaming in this wrapper goes through here, which puts this item's id and a hyphen
		 * in front of the child id.
		 */
		@Override
		public String onModifyId(String fieldsId) {
			return buildSubId(fieldsId);
		}
    	
    }

}
