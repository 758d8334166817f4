/*
 * Keeps offline form submissions in the local XDB store, keyed by url and record id, reads them
 * back as typed items, and deletes them together with their cache folder. Before a stored record
 * is sent, onInterceptUpload runs requestUploadPic on a JSON copy of its values. That call uploads
 * every local picture path named in the record and writes the returned names back into the map.
 * The unread counter of function "32" goes up when a save is written and down on delete.
 * onUploadSuccess, onUploadFail and getUploadUrl are plain defaults that subclasses can override.
 */
package com.garbenor.waiqing.ui.offline;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineUploadDataProvider {
	
	/**
	 * values must hold "id". An existing record with that id is merged, so new keys overwrite old
	 * ones and untouched keys stay. Otherwise a new record is built from values.
	 */
	public OfflineUploadData onSave(String url,String type,HashMap<String, String> values,Object addon){
		String oid = values.get("id");
		OfflineUploadData data = (OfflineUploadData) XDB.getInstance().readById(url, oid, true);
		if(data == null){
			data = new OfflineUploadData(values);
		}else{
			data.mHttpValues.putAll(values);
		}
		// The unread counter rises only when XDB reports that the write went through.
		if(XDB.getInstance().updateOrInsert(url, data)){
			WQApplication.addFunctionUnread("32");
		}
		return data;
	}
	@SuppressWarnings("unchecked")
	public <T> List<T> onReadAll(String url,Class<T> clazz,HashMap<String, String> values,HashMap<String, OfflineUploadData> dataSave){
		 HashMap<String, OfflineUploadData> datas = OfflineManager.getInstance().readOfflineUploadDatas(url);
		 List<T> result = null;
		 List<OfflineUploadData> list = new ArrayList<OfflineUploadData>(datas.values());
		 // Newest-first listing relies on reverse getId() ordering.
		 Collections.sort(list, new Comparator<OfflineUploadData>() {
			
			public int compare(OfflineUploadData lhs, OfflineUploadData rhs) {
				return rhs.getId().compareTo(lhs.getId());
			}
		});
		 // dataSave gets every record keyed as OfflineManager returned them, so a caller can map
		 // items back to their records.
		 if(dataSave != null){
			 dataSave.putAll(datas);
		 }
		 result = new ArrayList<T>(list.size());
		 for(OfflineUploadData data : list){
			 T item = uploadDataToItem(data, clazz);
			 // Records that valuesToItem turns into null are skipped, so the result can be shorter
			 // than the record count.
			 if(item != null)
				 result.add(item);
		 }
		 
		 return result;
	}
	public <T> T onRead(String url, Class<T> clazz, String oid, Object obj) {
		return uploadDataToItem(OfflineManager.getInstance().readOfflineUploadData(url, oid), clazz);
	}
	public <T> T uploadDataToItem(OfflineUploadData data,Class<T> clazz){
		return WUtils.valuesToItem(data.mHttpValues, clazz);
	}
	public void onDelete(String url, String type,String oid, Object obj) {
		XDB.getInstance().delete(url, oid);
		FileHelper.deleteFolder(OfflineManager.getInstance().getOfflineUploadCacheFolder(oid));
		WQApplication.reduceFunctionUnread("32");
		AndroidEventManager.getInstance().runEvent(OfflineManager.Event_Notify_OfflineUploadDataRemoved, oid);
		
	}

	public boolean onInterceptUpload(String funId,Event event,OfflineUploadData upload_data) throws Exception{
		HashMap<String, String> values = upload_data.mHttpValues;
		// Uploads work on this JSON copy, and the copy is written back into the record's map
		// afterwards.
		JSONObject json_values = new JSONObject(values);
		try{
			if(requestUploadPic(event, json_values)){
				WUtils.safePutJsonObjectToMap(values, json_values);
				return true;
			}
			return false;
		}catch(Exception e){
			// The copy is merged back before rethrowing, so pictures already replaced by uploaded
			// names are not uploaded again on retry.
			WUtils.safePutJsonObjectToMap(values, json_values);
			throw e;
		}
	}
	
	public void onUploadSuccess(String funId,String type,OfflineUploadData data){
	}
	
	public boolean onUploadFail(String funId,String type,OfflineUploadData data,XHttpException e){
		return false;
	}
	
	public String getUploadUrl(String funId,OfflineUploadData data){
		return OfflineManager.getInstance().getUploadUrl(funId);
	}
	
	/**
	 * Returns true when any picture value changed, at this level or in nested objects, and updates
	 * values in place.
	 */
	public boolean requestUploadPic(Event event,JSONObject values) throws Exception{
		boolean upload_any = false;
		String picname = WUtils.safeGetString(values, OfflineUploadData.KEY_PicHttpName);
		if(!TextUtils.isEmpty(picname)){
			// The KEY_PicHttpName entry is a JSON array of field names, and each of those fields
			// holds a JSON array of picture paths.
			JSONArray json = WUtils.safeToJsonArray(picname);
			int count = json.length();
			for(int i = 0;i < count;i++){
				String name = json.getString(i);
				String pictures = WUtils.safeGetString(values, name);
				if(!TextUtils.isEmpty(pictures)){
					String upload_result = uploadPic(event, pictures);
					values.put(name, upload_result);
					// Only a rebuilt string that differs from the stored one counts as an upload.
					if(!pictures.equals(upload_result)){
						upload_any = true;
					}
				}
			}
		}
		// This second pass looks for nested records whose text mentions KEY_PicHttpName.
		Iterator<String> it  = values.keys();
		while(it.hasNext()){
			String key = it.next();
			if("ext_field".equals(key))
				continue;
			//值中含有pic_http_name的字段是嵌套的数据,递归上传其中的图片
			String _v = WUtils.safeGetString(values, key);
			if(!TextUtils.isEmpty(_v) && _v.contains(OfflineUploadData.KEY_PicHttpName)){
			
				JSONObject _temp = WUtils.safeToJsonObject(_v);
				//如果能让object为空, 那前端提交的就不是jsonobject, 肯定是jsonarray
				if(_temp.length() == 0){
					JSONArray _json_array = WUtils.safeToJsonArray(_v);
					int count = _json_array.length();
					boolean _json_upload_any = false;
					try{
						for(int i = 0;i < count;i++){
				
							JSONObject _json_object = _json_array.getJSONObject(i);
							// The non-short-circuit | makes every element recurse, even after an
							// earlier one has already reported uploads.
							_json_upload_any = _json_upload_any | requestUploadPic(event,_json_object);
						}
					}catch(Exception e){
						// The partly uploaded nested array is stored before rethrowing, so
						// finished uploads survive.
						values.put(key, _json_array.toString());
						throw e;
					}
					upload_any = upload_any | _json_upload_any;
					
					values.put(key, _json_array.toString());
				}else{
					try{
						// The key is rewritten only when something changed, except on failure,
						// where partial results are kept.
						if(requestUploadPic(event,_temp)){
							values.put(key, _temp.toString());
							upload_any = true;
						}
					}catch(Exception e){
						values.put(key, _temp.toString());
						throw e;
					}
				}
			}
		}
		return upload_any;
	}
	
	/**
	 * Entries that start with "http" are kept. Every other entry is posted as a file, with cancel
	 * and progress tied to the outer event. The first failure throws and drops this array's
	 * results. Example: a local path followed by an http entry gives the returned name followed by
	 * the same http entry.
	 */
	protected String uploadPic(Event event,String pictures) throws Exception{
		JSONArray json = new JSONArray(pictures);
		List<String> pic_names = JsonParseUtils.parseStringArray(json);
		List<String> final_pics = new ArrayList<String>(pic_names);
		int count = pic_names.size();
		for(int i = 0;i < count;i++){
			String path = pic_names.get(i);
			if(!path.startsWith("http")){
				Event http_event = AndroidEventManager.getInstance().runEventEx(
						EventCode.HTTP_PostFile, new EventDelegateCanceller(event),
						new EventProgressDelegate(event),
						"3",path);
				if(http_event.isSuccess()){
					final_pics.set(i, (String) http_event.getReturnParamAtIndex(0));
				}else{
					throw new Exception("upload fail");
				}
			}
		}
		// The array is rebuilt in the original order, so each uploaded name keeps the position of
		// its local path.
		json = new JSONArray();
		for(String p : final_pics){
			json.put(p);
		}
		return json.toString();
	}
}
