/*
 * Fetches the custom field definitions for a function and template, and turns each definition into
 * a form item. Callers push an event under eventCode; GetRunner handles it by serving a copy
 * cached in XDB under the key "funId-templateId", posting to the server when that copy is missing
 * or outdated, or always posting when the extra map turns the cache off. Form items come from a
 * registry that maps field type to creator, with a default creator for unknown types. When a field
 * is filled, a plugin wrapper can also append the field's value to a JSON array "ext_field" in the
 * submitted properties, and toCompatiblePropertys flattens that array back into plain properties.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity.PluginWrapCallback;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.draft.DraftUploadManager.PhotoProvider;
import com.garbenor.waiqing.ui.a.draft.SimplePhotoProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FillDataEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFillDataEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillDataEmptyChecker;
import com.garbenor.waiqing.ui.offline.OfflineEventParam;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldsManager{
	
	/**
	 * Cached groups whose mVersion is lower than this are treated as absent, so raising it forces
	 * a full fetch with update_time "0".
	 */
	public static int Version = 3;
	
	// must be initialized before sInstance, whose constructor registers the runner with it
	private static int eventCode = WQEventCode.generateEventCode();
	private static CustomFieldsManager sInstance = new CustomFieldsManager();
	
	public static CustomFieldsManager getInstance(){
		return sInstance;
	}
	
	public static int getEventCode(){
		return eventCode;
	}
	
	/**
	 * Maps a field type string to the creator of its form item; getCustomFieldsItemCreator falls
	 * back to mDefaultCustomFieldsCreator for types not in the map.
	 */
	private HashMap<String, CustomFieldsItemCreator> mMapTypeToCustomFieldsItemCreator = new HashMap<String, CustomFieldsItemCreator>();
	private SimpleCustomFieldsItemCreator mDefaultCustomFieldsCreator = new SimpleCustomFieldsItemCreator();
	
	/**
	 * Registers GetRunner for eventCode, so the static eventCode must already hold its value. It
	 * also registers six built-in types; a later registerCustomFieldsItemCreator call with the
	 * same type replaces one of them.
	 */
	private CustomFieldsManager(){
		AndroidEventManager.getInstance().registerEventRunner(eventCode, new GetRunner());
		
		registerCustomFieldsItemCreator("pic_and_textarea", new PicTextCustomFieldsItemCreator());
		registerCustomFieldsItemCreator("line", new DividerCustomFieldsItemCreator());
		registerCustomFieldsItemCreator("pic", new PicCustomFieldsItemCreator());
		registerCustomFieldsItemCreator("time_range", new StartAndEndTimeCustomFieldsItemCreator());
		registerCustomFieldsItemCreator("location", new AutoGetLocationCustomFieldsItemCreator());
		registerCustomFieldsItemCreator("textarea", new MultiLineCustomFieldsItemCreator());
		
	}
	
	/**
	 * Takes the template from the activity's "templateId" intent extra and uses the activity as
	 * the listener as well.
	 */
	public Event requestCustomFields(String funId,BaseActivity activity){
		return requestCustomFields(funId, 
				activity.getIntent().getStringExtra("templateId"), 
				activity, 
				activity);
	}
	
	/**
	 * Keys in extra are read by GetRunner: "useCache" decides whether the cache is used, and every
	 * entry, "useCache" included, is added to the request parameters.
	 */
	public Event requestCustomFields(String funId,String templateId,BaseActivity activity,OnEventListener listener,HashMap<String, String> extra){
		return AndroidEventManager.getInstance().pushEventEx(eventCode, 
				listener, 
				funId,templateId,new OfflineEventParam(activity),extra);
	}
	
	public Event requestCustomFields(String funId,String templateId,BaseActivity activity,OnEventListener listener){
		return AndroidEventManager.getInstance().pushEventEx(eventCode, 
				listener, 
				funId,templateId,new OfflineEventParam(activity));
	}
	
	/**
	 * Pushes only funId and templateId, with no OfflineEventParam and no extra map, so GetRunner
	 * takes its cache path with useCache left true.
	 */
	public Event loadCustomFields(String funId,String templateId,OnEventListener listener){
		return AndroidEventManager.getInstance().pushEventEx(eventCode, 
				listener, 
				funId,templateId);
	}
	
	public void removeEventListener(Event event,OnEventListener listener){
		if(event != null){
			event.removeEventListener(listener);
		}
	}
	
	/**
	 * Looks up the group stored for funId with no template. Returns an empty list, never null, when nothing
	 * is stored.
	 */
	public List<CustomFields> getCacheCustomFields(String funId){
		CustomFieldsGroup customFieldsGroup = 
				XDB.getInstance().readById(funId+"-", CustomFieldsGroup.class,true);
		return customFieldsGroup == null ? Collections.<CustomFields>emptyList() : 
			customFieldsGroup.mCustomFields;
	}
	
	/**
	 * Returns the first entry whose name matches, or null when the list is null or nothing
	 * matches; TextUtils.equals also treats two null names as equal.
	 */
	public static CustomFields findCustomFieldsByName(List<CustomFields> list,String name){
		if(list != null){
			for(CustomFields fields : list){
				if(TextUtils.equals(fields.name, name)){
					return fields;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only entries with isCustomUse true contribute, and their items are appended in list order;
	 * list must not be null.
	 */
	public static void buildInfoItemsByCustomFields(BaseActivity activity,
			List<CustomFields> list,List<InfoItem> listItems,ItemUIType itemUIType){
		for(CustomFields item : list){
			if(item.isCustomUse()){
				listItems.addAll(CustomFieldsManager.getInstance().buildInfoItems(activity, item,itemUIType));
			}
		}
	}
	
	public static boolean hasCustomUse(List<CustomFields> list){
		if(list != null){
			for(CustomFields fields : list){
				if(fields.isCustomUse()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies each used, non-empty "ext_field" value to a top-level property named after the field,
	 * then drops "ext_field". When the list is empty, "ext_field" is left in place.
	 */
	public static void toCompatiblePropertys(Propertys propertys){
		List<CustomFields> listCustomFields = propertys.getListValue("ext_field", CustomFields.class);
		if(listCustomFields.size() > 0){
			for(CustomFields fields : listCustomFields){
				if(fields.isCustomUse() && !TextUtils.isEmpty(fields.val)){
					propertys.put(fields.name, fields.val);
				}
			}
			propertys.remove("ext_field");
		}
	}
	
	private class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Event parameters are positional: index 0 is the function id, index 1 the template
			// id.
			final String funId = (String) event.getParamAtIndex(0);
			String templateId = (String) event.getParamAtIndex(1);
			// A null or empty template becomes "", so the cache key for a request without a
			// template is "funId-", the key getCacheCustomFields reads.
			if(TextUtils.isEmpty(templateId)){
				templateId = "";
			}
			final String tmpId = templateId;
			boolean useCache = true;
			HashMap<String, String> extra = event.findParam(HashMap.class);
			final RequestParams rp;
			if(extra != null){
				// The cache stays on unless the map has a "useCache" key; once it does, only the
				// exact value "1" keeps it on (for example "0" or "true" turn it off).
				if(extra.containsKey("useCache")){
					String usecache = extra.get("useCache");
					useCache = "1".equals(usecache);
				}
			}
			if(useCache){
				final String dbId = funId+"-"+templateId;
				CustomFieldsGroup customFieldsGroup = 
						XDB.getInstance().readById(dbId, CustomFieldsGroup.class,true);
				// Offline requests never touch the network; without a cached group the event gets
				// no return value and is not marked successful.
				if(OfflineManager.getInstance().isOfflineRequest(event)){
					if(customFieldsGroup != null){
						event.addReturnParam(customFieldsGroup);
						event.setSuccess(true);
					}
				}else{
					if(customFieldsGroup != null && customFieldsGroup.mVersion < Version){
						customFieldsGroup = null;
					}
					JSONObject jsonObject = null;
					// Sends the cached group's servertime so the server can report through
					// "is_update" whether anything changed; "0" asks for everything.
					String updatetime = customFieldsGroup == null ? "0" : String.valueOf(customFieldsGroup.servertime);
					rp = new RequestParams();
					rp.add("fun_id", funId);
					rp.add("templet_id", templateId);
					rp.add("update_time", updatetime);
					if(extra != null && extra.size() > 0){
						for(Entry<String, String> entry : extra.entrySet()){
							rp.add(entry.getKey(), entry.getValue());
						}
					}
					// With no usable cache the post runs synchronously, and the result is stored
					// before it is returned.
					if(customFieldsGroup == null){
						jsonObject = doPost(event, URLUtils.GetCustomFields, rp);
						customFieldsGroup = new CustomFieldsGroup(dbId, funId, tmpId, jsonObject);
						XDB.getInstance().updateOrInsert(customFieldsGroup, true);
						event.addReturnParam(customFieldsGroup);
						event.setSuccess(true);
					}else{
						event.addReturnParam(customFieldsGroup);
						event.setSuccess(true);
						
						// return the cached copy right away and refresh it in the background
						XApplication.runOnBackground(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject jsonObject = doPost(event, URLUtils.GetCustomFields, rp);
									// The stored group is replaced only when the server sets
									// "is_update" to true. The caller already holds the older
									// group, so the new data appears on the next request, and
									// failures are only logged.
									if(jsonObject.has("is_update") && jsonObject.getBoolean("is_update")){
										CustomFieldsGroup newCustomFieldsGroup = 
												new CustomFieldsGroup(dbId, funId, tmpId, jsonObject);
										XDB.getInstance().updateOrInsert(newCustomFieldsGroup, true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
				
			}else{
				JSONObject jsonObject = null;
				// With the cache off, the current time in seconds goes out as update_time, and the
				// result gets an empty id and is never written to XDB.
				String updatetime = String.valueOf(System.currentTimeMillis()/1000);
				rp = new RequestParams();
				rp.add("fun_id", funId);
				rp.add("templet_id", templateId);
				rp.add("update_time", updatetime);
				if(extra != null && extra.size() > 0){
					for(Entry<String, String> entry : extra.entrySet()){
						rp.add(entry.getKey(), entry.getValue());
					}
				}
				jsonObject = doPost(event, URLUtils.GetCustomFields, rp);
				CustomFieldsGroup newCustomFieldsGroup = 
						new CustomFieldsGroup("", funId, tmpId, jsonObject);
				event.addReturnParam(newCustomFieldsGroup);
				event.setSuccess(true);
			}
		}
	}
	
	public void registerCustomFieldsItemCreator(String type,CustomFieldsItemCreator creator){
		mMapTypeToCustomFieldsItemCreator.put(type, creator);
	}
	
	/**
	 * Never returns null: an unregistered or null type gets the default creator.
	 */
	public CustomFieldsItemCreator getCustomFieldsItemCreator(String type){
		CustomFieldsItemCreator customFieldsItemCreator = mMapTypeToCustomFieldsItemCreator.get(type);
		return customFieldsItemCreator == null ? mDefaultCustomFieldsCreator : customFieldsItemCreator;
	}
	
	/**
	 * The wrap must be active while the item is built, so that the activity can pass plugin
	 * lookups for itemId through it; stopping it afterwards keeps later items unaffected.
	 */
	public void addCustomFields(FillActivity activity,InfoItemAdapter adapter,
			CustomFields item,String itemId){
		OfflineCustomFieldsFillDataContextProviderWrap wrap = 
				new OfflineCustomFieldsFillDataContextProviderWrap(itemId, item, activity);
        activity.startWrapPlugin(wrap);
        FieldsItem fieldsItem = CustomFieldsManager.getInstance().createCustomFieldsItem(item,itemId);
        activity.onBuildFieldsItem(fieldsItem, adapter);
        activity.stopWrapPlugin(wrap);
	}
	
	public List<InfoItem> buildInfoItems(BaseActivity activity,CustomFields customFields,ItemUIType itemUIType){
		FieldsItem item = createCustomFieldsItem(customFields, customFields.name);
		return item.buildInfoItems(activity, itemUIType);
	}
	
	/**
	 * "pic_and_textarea" and "pic" get their own checkers; every other type uses the simple one,
	 * keyed by the field name.
	 */
	public FillDataEmptyChecker createFillDataEmptyChecker(CustomFields customFields){
		if("pic_and_textarea".equals(customFields.type)){
			return new PicTextFillDataEmptyChecker(customFields.name);
		}else if("pic".equals(customFields.type)){
			return new PhotoFillDataEmptyChecker(customFields.name);
		}else{
			return new SimpleFillDataEmptyChecker(customFields.name);
		}
	}
	
	/**
	 * Returns null for any type other than the two photo-bearing ones.
	 */
	public PhotoProvider createPhotoProvider(CustomFields customFields){
		if("pic_and_textarea".equals(customFields.type)){
			return new PicTextPhotoProvider();
		}else if("pic".equals(customFields.type)){
			return new SimplePhotoProvider();
		}
		return null;
	}
	
	/**
	 * The item comes from the creator registered for cf.type. Its data-context creator reads the
	 * stored value under cf.name and returns null when that value is empty.
	 */
	public FieldsItem createCustomFieldsItem(final CustomFields cf,String new_id){
		FieldsItem fi = getCustomFieldsItemCreator(cf.type).onCreateCustomFieldsItem(cf,new_id);
		fi.setCustomFields(cf);
		fi.setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys propertys) {
				String value = propertys.getStringValue(cf.name);
				if(!TextUtils.isEmpty(value)){
					// temporarily swap in the stored value to build the context
					String oldVal = cf.val;
					cf.val = value;
					DataContext context = fi.createCustomFieldsDataContext(cf, fi.getItemUIType());
					// Restoring the previous value keeps the shared definition unchanged after the
					// context has been built.
					cf.val = oldVal;
					return context;
				}
				return null;
			}
		});
		return fi;
	}
	
	public static interface CustomFieldsItemCreator{
		public FieldsItem onCreateCustomFieldsItem(CustomFields item,String id);
	}
	
	/**
	 * Replaces a plugin only when the key equals this item's id and the requested class is
	 * FillDataContextHttpValueProvider; otherwise it returns null.
	 */
	static class OfflineCustomFieldsFillDataContextProviderWrap
			implements PluginWrapCallback{
		
		String mId;
		CustomFields mFields;
		FillActivity mActivity;
		
		public OfflineCustomFieldsFillDataContextProviderWrap(String mId,CustomFields item,
				FillActivity activity){
			super();
			this.mId = mId;
			this.mFields = item;
			this.mActivity = activity;
		}

		@Override
		public Object onWrapPlugin(String key, Class<?> pluginClass,
				Object plugin) {
			if(this.mId.equals(key)){
				if(pluginClass == FillActivity.FillDataContextHttpValueProvider.class){
					return new OfflineCustomFieldsDataContextProviderWrapper(mActivity,mFields,
							(FillDataContextHttpValueProvider) plugin);
				}
			}
			return null;
		}
	}
	
	/**
	 * Delegates to the original provider first, then, when the activity is building offline custom
	 * fields, also records this field in "ext_field".
	 */
	static class OfflineCustomFieldsDataContextProviderWrapper 
			implements FillDataContextHttpValueProvider{
		
		private FillDataContextHttpValueProvider mProvider;
		private CustomFields mFields;
		private FillActivity mActivity;
		
		public OfflineCustomFieldsDataContextProviderWrapper(FillActivity activity,
				CustomFields item,FillDataContextHttpValueProvider provider) {
			super();
			this.mFields = item;
			this.mProvider = provider;
			this.mActivity = activity;
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext context,
				Propertys propertys) {
			mProvider.onBuildFillHttpValue(id, context, propertys);
			if(!mActivity.isBuildOfflineCustomFields()){
				return;
			}
			String val;
			// For select fields, the context id and showString are both comma-separated and are
			// paired by index. For example, "3,5" and "A,B" give
			// [{"id":"3","name":"A"},{"id":"5","name":"B"}]. If there are fewer names than ids,
			// the exception is caught and the pairs built so far are kept.
			if(mFields.isSelect()){
				JSONArray jsonArray = new JSONArray();
				String cid = context.getId();
				String cshowString = context.showString;
				if(!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(cshowString)){
					String[] ids;
					String[] showStrings;
					try{
						ids = cid.split(",");
						showStrings = cshowString.split(",");
						if(ids != null && ids.length > 0){
							for(int i=0;i<ids.length;i++){
								JSONObject jo = new JSONObject();
								jo.put("id", ids[i]);
								jo.put("name", showStrings[i]);
								jsonArray.put(jo);
							}
						}
					}catch(Exception e){e.printStackTrace();}
				}
				// When either string is empty the value is "[]", which is not empty, so an entry
				// is still appended.
				val = jsonArray.toString();
			}else{
				// Non-select fields use the value already placed in propertys under the field
				// name.
				val = propertys.getStringValue(mFields.name);
			}
			if(!TextUtils.isEmpty(val)){
				buildCustomFieldsJsonArray(propertys, mFields, val);
			}
		}
		
		/**
		 * Appends the field definition as JSON, with "val" set and "content" removed, only when no
		 * entry with the same name exists; an existing entry is left unchanged. Entries whose name
		 * cannot be read are logged and skipped.
		 */
		private void buildCustomFieldsJsonArray(Propertys propertys, CustomFields customFields, String val) {
    		JSONArray jsonArray = propertys.getJSONArray("ext_field");
    		if(jsonArray == null){
    			jsonArray = new JSONArray();
    		}
    		
    		int size = jsonArray.length();
    		boolean hasSame = false;
    		for (int i=0;i<size;i++) {
    			try {
					if(jsonArray.getJSONObject(i).getString("name").equals(customFields.name)){
						hasSame = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		if(!hasSame){
    			JSONObject json = WUtils.itemToJsonObject(customFields);
    			WUtils.safePut(json, "val", val);
    			json.remove("content");
    			
    			jsonArray.put(json);
    			propertys.put("ext_field", jsonArray);
    		}
    	}
		
	}
}
