/*
 * Keeps the offline copy of one store visit, keyed by pat_cli_id, as a single OfflineUploadData
 * record. Its mHttpValues map holds each report section under a key that getKeyByTag derives from
 * the activity or item class. Photo sections are JSON objects, while list reports and orders are
 * JSON arrays of rows. onSave merges form values into the right section, keeps summary counts
 * current through updateReportInfo and stores the record. onReadAll turns a section back into
 * items. onDelete removes one entry, or, when there is no activity, the whole visit along with its
 * photo cache folders.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.offline.OrderOfflineUploadDataProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.ui.offline.OfflineUploadDataProvider;
import com.garbenor.waiqing.ui.report.GoodsPurchaseRecordsActivity;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportFillActivity;
import com.garbenor.waiqing.ui.report.ReportFillPhotoActivity;
import com.garbenor.waiqing.ui.report.ReportPhoto;
import com.garbenor.waiqing.ui.report.order.Order;
import com.garbenor.waiqing.ui.report.order.OrderActivity;
import com.garbenor.waiqing.ui.report.order.OrderCfy;
import com.garbenor.waiqing.ui.report.order.OrderFillActivity;
import com.garbenor.waiqing.ui.shopinspection.StoreSignActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreOfflineUploadDataProvider extends OfflineUploadDataProvider{

	@Override
	public OfflineUploadData onSave(String groupId, String eventCode,
			HashMap<String, String> map, Object obj) {
		String pat_cli_id = map.get("pat_cli_id");
		// Without a visit id there is nothing to attach the values to, so nothing is saved and
		// null is returned.
		if(TextUtils.isEmpty(pat_cli_id)){
			return null;
		}
		// Reusing the stored record keeps sections saved earlier; only a first save starts a new
		// record from this map.
		OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(eventCode, pat_cli_id);
		if(data == null){
			data = new OfflineUploadData(map);
		}
		if(StoreSignActivity.class.isInstance(obj)){
			// Sign-out values are merged on their own: only keys starting with "leave" are copied,
			// so other fields already stored keep their values.
			if(map.containsKey("leave_shop_time")){
				for(Map.Entry<String, String> entry : map.entrySet()){
					if(entry.getKey().startsWith("leave")){
						data.mHttpValues.put(entry.getKey(), entry.getValue());
					}
				}
			}else{
				data.mHttpValues.putAll(map);
			}
		}else if(ReportFillPhotoActivity.class.isInstance(obj)){
			// A photo section is one JSON object under its key, so the new values are merged into
			// it. Flat keys that start with the key are also stored beside it.
			String key = getKeyByTag(obj);
			if(!TextUtils.isEmpty(key)){
				String json = data.mHttpValues.get(key);
				JSONObject jobj = WUtils.safeToJsonObject(json);
				WUtils.safePutMapToJsonObject(jobj, map);
				data.mHttpValues.put(key, jobj.toString());
				for(Map.Entry<String, String> entry : map.entrySet()){
					if(entry.getKey().startsWith(key) && !entry.getKey().equals(key)){
						data.mHttpValues.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}else if(OrderFillActivity.class.isInstance(obj) || GoodsPurchaseRecordsActivity.class.isInstance(obj)){//下单类，特殊处理
			// Orders are rows of a JSON array under "order". A row whose id matches is updated in
			// place; otherwise the form map is appended as a new row.
			String json = data.mHttpValues.get("order");
			try {
				JSONArray array = WUtils.safeToJsonArray(json);
				int size = array.length();
				JSONArray array_new = new JSONArray();
				String idKey = "id";
				// An empty data_group extra falls back to the form's "id" value.
				String id = ((Activity)obj).getIntent().getStringExtra("data_group");
				if(TextUtils.isEmpty(id)){
					id = map.get(idKey);
				}
				boolean find = false;
				for(int i = 0 ;i < size;++i){
					JSONObject jobj = array.getJSONObject(i);
					// Matching uses String.equals on the stored value, so only an id stored as a
					// string can match. A row without "id" throws, and the catch leaves the
					// section unchanged.
					if(id.equals(jobj.get(idKey))){
						find = true;
						WUtils.safePutMapToJsonObject(jobj, map);
						array_new.put(jobj);
					}else{
						array_new.put(jobj);
					}
				}
				if(!find){
					JSONObject jobj = new JSONObject(map);
					array_new.put(jobj);
				}
				data.mHttpValues.put("order", array_new.toString());
				// Refreshes order_num and order_price from the new array before the record is
				// written.
				updateReportInfo(data, "order", array_new);
				for(Map.Entry<String, String> entry : map.entrySet()){
					if(entry.getKey().startsWith("order") && !entry.getKey().equals("order")){
						data.mHttpValues.put(entry.getKey(), entry.getValue());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(ReportFillActivity.class.isInstance(obj)){
			// Other list reports use the same update-or-append merge, but take the id only from
			// the form's "id" value.
			String key = getKeyByTag(obj);
			if(!TextUtils.isEmpty(key)){
				String json = data.mHttpValues.get(key);
				try {
					JSONArray array = WUtils.safeToJsonArray(json);
					int size = array.length();
					JSONArray array_new = new JSONArray();
					String idKey = "id";
					String id = map.get(idKey);
					boolean find = false;
					for(int i = 0 ;i < size;++i){
						JSONObject jobj = array.getJSONObject(i);
						if(id.equals(jobj.get(idKey))){
							find = true;
							WUtils.safePutMapToJsonObject(jobj, map);
							array_new.put(jobj);
						}else{
							array_new.put(jobj);
						}
					}
					if(!find){
						JSONObject jobj = new JSONObject(map);
						array_new.put(jobj);
					}
					data.mHttpValues.put(key, array_new.toString());
					updateReportInfo(data, key, array_new);
					for(Map.Entry<String, String> entry : map.entrySet()){
						if(entry.getKey().startsWith(key) && !entry.getKey().equals(key)){
							data.mHttpValues.put(entry.getKey(), entry.getValue());
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The unread mark for function "32" is added only when the database write reports success;
		// the record is returned either way.
		if(XDB.getInstance().updateOrInsert(groupId, data)){
			WQApplication.addFunctionUnread("32");
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> onReadAll(String eventCode, Class<T> cls,
			HashMap<String, String> findParams,HashMap<String, OfflineUploadData> hashMap) {
		// Only Report types are read from the visit record; every other class goes to the base
		// provider.
		if(Report.class.isAssignableFrom(cls)){
			OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(eventCode, findParams.get("pat_cli_id"));
			if(data != null){
				String key = getKeyByTag(cls);
				String json = data.mHttpValues.get(key);
				try {
					// Order categories turn each array row into one item. When the visit has an
					// upload error, a row whose products appear in mUploadSubError gets its own
					// error record in hashMap, keyed by the row id.
					if(OrderCfy.class.isAssignableFrom(cls)){
						JSONArray array = WUtils.safeToJsonArray(json);
						int length = array.length();
						List<T> list = new ArrayList<T>();
						for(int i = 0;i  < length;++i){
							JSONObject jobj = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							WUtils.safePutJsonObjectToMap(map, jobj);
							list.add((T) OrderOfflineUploadDataProvider.buildOrderCfy(map));
							
							if(hashMap != null && !TextUtils.isEmpty(data.mUploadError)){
								JSONObject ecodeJson = WUtils.safeToJsonObject(data.mUploadSubError);
								if(ecodeJson.length() > 0){
									JSONArray dataArray = WUtils.safeToJsonArray(jobj.getString("data"));
									for(int j = 0;j  < dataArray.length();++j){
										if(ecodeJson.has(WUtils.safeGetString(dataArray.getJSONObject(j), "id"))){
											HashMap<String, String> findParams_tx = new HashMap<String, String>();
											findParams_tx.put("id", jobj.getString("id"));
											OfflineUploadData data_tx = new OfflineUploadData(findParams_tx);
											data_tx.mUploadError = data.mUploadError;
											data_tx.mUploadSubError = data.mUploadSubError;
											hashMap.put(findParams_tx.get("id"), data_tx);
											// One listed product is enough to flag the row, so the
											// scan stops there.
											break;
										}
									}
								}
							}
						}
						return list;
					}else if(Order.class.isAssignableFrom(cls)){
						// Orders return the items of the first row whose data_group, or its id
						// when that is empty, equals the requested data_group. The whole visit
						// record is mapped to that key in hashMap.
						String id = findParams.get("data_group");
						JSONArray array = new JSONArray(json);
						int size = array.length();
						for(int i = 0;i < size;++i){
							JSONObject jobj = array.getJSONObject(i);
							String key_temp = WUtils.safeGetString(jobj, "data_group");
							if(TextUtils.isEmpty(key_temp)){
								key_temp = WUtils.safeGetString(jobj, "id");
							}
							if(id.equals(key_temp)){
								//找到
								HashMap<String, String> map = new HashMap<String, String>();
								WUtils.safePutJsonObjectToMap(map, jobj);
								
								if(hashMap != null){
									hashMap.put(key_temp, data);
								}
								return OrderOfflineUploadDataProvider.buildOrders(map,cls);
							}
						}
					}else{
						// Other reports parse the section array directly into items of the
						// requested class.
						JSONArray array = WUtils.safeToJsonArray(json);
						return JsonParseUtils.parseArrays(array, cls);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached when no visit record exists, no order row matches, or parsing failed.
			return null;
		}
		return super.onReadAll(eventCode, cls, findParams,hashMap);
	}
	
	@Override
	public void onDelete(String groupId, String eventCode,String uniqueId, Object obj) {
		
		// From an activity, only the section that activity edits changes; without one, the whole
		// visit is removed in the else branch.
		if(obj != null && obj instanceof Activity){
			PatrolParams patrolParams = (PatrolParams) ((Activity)obj).getIntent().getSerializableExtra("patrol");
			if(patrolParams == null){
				// With no patrol parameters in the intent, the call is repeated as a whole-visit
				// delete, using uniqueId as the visit id.
				onDelete(groupId, eventCode, uniqueId, null);
				return;
			}
			String patrol_cli_id = patrolParams.patrol_cli_id;
			OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(eventCode, patrol_cli_id);
			if(data != null){
				String key = getKeyByTag(obj);
				if(OrderFillActivity.class.isInstance(obj)){//下单类
					String json = data.mHttpValues.get(key);
					try {
						JSONArray array = new JSONArray(json);
						JSONArray array_new = new JSONArray();
						
						// The order row is found by the data_group extra, or by uniqueId when the
						// extra is empty. buildDeleteNewDatas gets uniqueId and the row's data,
						// and the row is kept only if it returns non-empty text.
						String id = ((Activity)obj).getIntent().getStringExtra("data_group");
						if(TextUtils.isEmpty(id)){
							id = uniqueId;
						}
						for(int i = 0,size = array.length() ; i < size ;++i){
							JSONObject jobj = array.getJSONObject(i);
							if(id.equals(jobj.getString("id"))){
								String datasNew = OrderOfflineUploadDataProvider.buildDeleteNewDatas(uniqueId,jobj.getString("data"));
								if(!TextUtils.isEmpty(datasNew)){
									jobj.put("data", datasNew);
									array_new.put(jobj);
								}
							}else{
								array_new.put(jobj);
							}
						}
						data.mHttpValues.put(key, array_new.toString());
						updateReportInfo(data, key, array_new);
					}catch (Exception e) {
					}
				}else if(OrderActivity.class.isInstance(obj)){
					String json = data.mHttpValues.get(key);
					try {
						JSONArray array = new JSONArray(json);
						JSONArray array_new = new JSONArray();
						for(int i = 0,size = array.length() ; i < size ;++i){
							JSONObject jobj = array.getJSONObject(i);
							// Whole rows are dropped when their id equals uniqueId.
							if(!uniqueId.equals(jobj.getString("id"))){
								array_new.put(jobj);
							}
						}
						data.mHttpValues.put(key, array_new.toString());
						updateReportInfo(data, key, array_new);
					}catch (Exception e) {
					}
				}else if(ReportFillActivity.class.isInstance(obj)){
					String json = data.mHttpValues.get(key);
					try {
						JSONArray array = new JSONArray(json);
						JSONArray array_new = new JSONArray();
						for(int i = 0,size = array.length() ; i < size ;++i){
							JSONObject jobj = array.getJSONObject(i);
							if(!uniqueId.equals(jobj.getString("id"))){
								array_new.put(jobj);
							}
						}
						data.mHttpValues.put(key, array_new.toString());
						updateReportInfo(data, key, array_new);
					}catch (Exception e) {
					}
				}else{
					// Entries under the key, and those starting with it, are collected first and
					// removed afterwards, so the key set is not changed while it is being
					// iterated.
					if(!TextUtils.isEmpty(key)){
						List<String> deleteList = new ArrayList<String>();
						for(String key_find : data.mHttpValues.keySet()){
							if(key_find.startsWith(key)){
								deleteList.add(key_find);
							}
						}
						for(String delete : deleteList){
							data.mHttpValues.remove(delete);
						}
					}
				}
				// The cache folder named by uniqueId is removed. The record is then saved, and
				// listeners get the record and uniqueId.
				FileHelper.deleteFolder(OfflineManager.getInstance().getOfflineUploadCacheFolder(uniqueId));
				XDB.getInstance().updateOrInsert(groupId, data);
				
				AndroidEventManager.getInstance().runEvent(OfflineManager.Event_Notify_OfflineUploadDataUpdated, data,uniqueId);
			}
		}else{
			OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(eventCode, uniqueId);
			if(data != null){
				// Each photo section's JSON id names a cache folder, so the folders are deleted
				// before the base provider removes the record.
				deleteReportPhotoFolder(data, "exhibit");//有效陈列照片文件夹
				deleteReportPhotoFolder(data, "compete");
				deleteReportPhotoFolder(data, "photo");
				deleteReportPhotoFolder(data, "summa");
			}
			super.onDelete(groupId, eventCode, uniqueId, obj);
		}
	}
	
	/**
	 * Recomputes the summary values kept beside a list section: the row count for each known key,
	 * plus a price total for order and daysale. Example: two order rows whose products total 10
	 * and 5.5 give order_num "2" and order_price from formatPrice(15.5). Unknown keys change
	 * nothing.
	 */
	protected void updateReportInfo(OfflineUploadData data,String key,JSONArray array)throws Exception{
		if("order".equals(key)){
			int length = array.length();
			data.mHttpValues.put("order_num", String.valueOf(length));
			
			double totalPrice = 0;
			for(int i = 0;i < length;++i){
				JSONObject jobj = array.getJSONObject(i);
				JSONArray array_product = WUtils.safeToJsonArray(jobj.getString("data"));
				totalPrice += OrderOfflineUploadDataProvider.calculateTotalPrice(array_product);
			}
			data.mHttpValues.put("order_price", WUtils.formatPrice(totalPrice));
		}else if("storage".equals(key)){
			data.mHttpValues.put("storage_num", String.valueOf(array.length()));
		}else if("daysale".equals(key)){
			int length = array.length();
			data.mHttpValues.put("daysale_num", String.valueOf(length));
			double total = 0d;
			for(int i = 0;i < length;++i){
				// product_price is stored as text in each row and parsed with safeParseDouble
				// before it is added.
				total += WUtils.safeParseDouble(array.getJSONObject(i).getString("product_price"));
			}
			data.mHttpValues.put("daysale_product_price", WUtils.formatPrice(total));
		}else if("arrival".equals(key)){
			data.mHttpValues.put("arrival_num", String.valueOf(array.length()));
		}else if("return".equals(key)){
			data.mHttpValues.put("return_num", String.valueOf(array.length()));
		}else if("date".equals(key)){
			data.mHttpValues.put("date_num", String.valueOf(array.length()));
		}
	}
	
	/**
	 * A missing or non-object section makes the parse throw. That error is ignored, so no folder
	 * is deleted.
	 */
	protected void deleteReportPhotoFolder(OfflineUploadData data,String key){
		String json = data.mHttpValues.get(key);
		try {
			JSONObject jobj = new JSONObject(json);
			FileHelper.deleteFolder(OfflineManager.getInstance().getOfflineUploadCacheFolder(jobj.getString("id")));
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onUploadSuccess(String groupId, String eventCode,
			OfflineUploadData data) {
		super.onUploadSuccess(groupId, eventCode, data);
		// Only group "25" marks the event code as uploaded in OfflineManager; the download
		// handler's deleteAll clears these marks.
		if("25".equals(groupId)){
			OfflineManager.getInstance().recordUploaded(eventCode);
		}
	}

	@Override
	public <T> T uploadDataToItem(OfflineUploadData data, Class<T> cls) {
		// Drops the KEY_PicHttpName entry from the passed record itself before the base
		// conversion.
		data.mHttpValues.remove(OfflineUploadData.KEY_PicHttpName);
		return super.uploadDataToItem(data, cls);
	}
	
	/**
	 * Reads a photo section straight from the stored visit and converts it to the requested
	 * ReportPhoto type. It returns null when there is no record or no key, or when the section
	 * cannot be parsed.
	 */
	public static <T extends ReportPhoto> T readReportPhotoItem(String groupId,String dataGroupId,Class<T> cls){
		OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(groupId, dataGroupId);
		if(data != null){
			try{
				String key = getKeyByTag(cls);
				if(!TextUtils.isEmpty(key)){
					String json = data.mHttpValues.get(key);
					return WUtils.jsonToItem(new JSONObject(json), cls);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static String getKeyByTag(Object obj){
		return getKeyByTag(obj.getClass());
	}
	
	
	private static String getKeyByTag(Class<?> cls){
		// The key is the lower-cased name FunUtils.getPackageLastName gives for the class, with
		// four names remapped to the stored keys. For example, "sale" becomes "daysale".
		String key = FunUtils.getPackageLastName(cls).toLowerCase(Locale.getDefault());
		if("sale".equals(key)){
			key = "daysale";
		}else if("returns".equals(key)){
			key = "return";
		}else if("display".equals(key)){
			key = "exhibit";
		}else if("summary".equals(key)){
			key = "summa";
		}
		return key;
	}
}
