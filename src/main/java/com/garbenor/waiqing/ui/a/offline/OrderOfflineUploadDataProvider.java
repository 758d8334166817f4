/*
 * Reads and deletes offline order uploads. Each OfflineUploadData holds shared fields in
 * mHttpValues plus a "data" JSON array with one or more orders for the group. OrderCfy reads give
 * one summary per stored group; other classes read the orders of one group. Deleting from an
 * Activity that carries data_group removes a single order, or the whole group when it was the last
 * order. Any read that fails to parse deletes the upload it came from.
 */
package com.garbenor.waiqing.ui.a.offline;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.ui.offline.OfflineUploadDataProvider;
import com.garbenor.waiqing.ui.report.order.Order;
import com.garbenor.waiqing.ui.report.order.OrderCfy;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOfflineUploadDataProvider extends OfflineUploadDataProvider{

	@Override
	public <T> List<T> onReadAll(String type,Class<T> clazz, HashMap<String, String> seachParams,
			HashMap<String,OfflineUploadData> uploadDatas) {
		// Summary path: super.onReadAll fills uploadDatas keyed by id, and each order's id finds
		// its upload again. The map is created when null so that this lookup works.
		if(OrderCfy.class.isAssignableFrom(clazz)){
			if(uploadDatas==null)
				uploadDatas = new HashMap<String, OfflineUploadData>();
			List<Order> listOrders = super.onReadAll(type,Order.class, seachParams,uploadDatas);
			List<T> listOrderCfys = new ArrayList<T>();
			for(Order order : listOrders){
				OfflineUploadData data = uploadDatas.get(order.getId());
				try {
					listOrderCfys.add((T) buildOrderCfy(data.mHttpValues));
				} catch (Exception e) {
					e.printStackTrace();
					OfflineManager.getInstance().deleteUploadData(type,order.getId(), null);
				}
			}
			return listOrderCfys;
		}else{
			// Detail path: the group comes from data_group in seachParams. When no group is found
			// or parsing fails, the result is an empty list.
			OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(type,seachParams.get("data_group"));
			if(data!=null){
				try {
					if(uploadDatas!=null)
						uploadDatas.put(data.getId(), data);
					return buildOrders(data.mHttpValues,clazz);
				} catch (Exception e) {
					e.printStackTrace();
					OfflineManager.getInstance().deleteUploadData(type,data.getId(), null);
				}
			}
			return Collections.emptyList();
		}
	}
	@Override
	public <T> T onRead(String type,Class<T> clazz, String id,Object owner) {
		try {
			// In this path id is the group id; in the other path owner names the group and id is
			// one order inside it.
			if(clazz.isAssignableFrom(OrderCfy.class)){
				OfflineUploadData uploadData = OfflineManager.getInstance().readOfflineUploadData(type,id);
				return (T) buildOrderCfy(uploadData.mHttpValues);
			}else{
				OfflineUploadData uploadData = OfflineManager.getInstance().readOfflineUploadData(type,(String)owner);
				String strDatas = uploadData.mHttpValues.get("data");
				JSONArray jsonDatas = new JSONArray(strDatas);
				int length = jsonDatas.length();
				// A single-order group maps the whole values map. Otherwise a copy of the values
				// is overlaid with the matching order's fields, and null is returned when no order
				// has that id.
				if(length==1){
					return WUtils.valuesToItem(uploadData.mHttpValues, clazz);
				}else{
					for(int i=0;i<length;i++){
						JSONObject jsonOrder = jsonDatas.getJSONObject(i);
						if(id.equals(jsonOrder.getString("id"))){
							HashMap<String, String> datas = new HashMap<String, String>(uploadData.mHttpValues);
							WUtils.safePutJsonObjectToMap(datas, jsonOrder);
							return WUtils.valuesToItem(datas, clazz);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the upload for this id and owner is deleted.
			OfflineManager.getInstance().deleteUploadData(type,id, owner);
		}
		return null;
	}

	/**
	 * The shared values are merged into every order object through the filtering helper before the
	 * object is built.
	 */
	public static <T> List<T> buildOrders(HashMap<String, String> values,Class<T> clazz) throws Exception{
		String strDatas = values.get("data");
		JSONArray jsonDatas = new JSONArray(strDatas);
		int length = jsonDatas.length();
		List<T> listItems = new ArrayList<T>();
		for(int i=0;i<length;i++){
			JSONObject jsonOrder = jsonDatas.getJSONObject(i);
			WUtils.safePutMapToJsonObjectFilter(jsonOrder, values);
			T object = JsonParseUtils.buildObject(clazz, jsonOrder);
			listItems.add(object);
		}
		return listItems;
	}
	/**
	 * Keeps all shared values, sets data_group to the group id, cli_name to name, total_num to the
	 * order count and total_price to the formatted sum. Example: prices "10" and "2.5" sum to 12.5
	 * before formatting.
	 */
	public static OrderCfy buildOrderCfy(HashMap<String, String> values) throws JSONException{
		JSONObject jsonOrder = new JSONObject();
		WUtils.safePutMapToJsonObject(jsonOrder, values);
		jsonOrder.put("data_group", values.get("id"));
		jsonOrder.put("cli_name", values.get("name"));
		String strOrders = values.get("data");
		JSONArray jsonArray = new JSONArray(strOrders);
		jsonOrder.put("total_num", jsonArray.length());
		jsonOrder.put("total_price", WUtils.formatPrice(calculateTotalPrice(jsonArray)));
		return new OrderCfy(jsonOrder);
	}
	
	
	@Override
	public void onDelete(String clazzName,String type, String id,Object owner) {
		// Only an Activity whose intent has data_group deletes one order inside the group; every
		// other case uses the default delete.
		if(owner instanceof Activity){
			String dataGroupId = ((Activity) owner).getIntent().getStringExtra("data_group");
			if(TextUtils.isEmpty(dataGroupId)){
				super.onDelete(clazzName,type, id,owner);
			}else{
				try {
					OfflineUploadData uploadData = OfflineManager.getInstance().readOfflineUploadData(type,dataGroupId);
					if(uploadData!=null){
						String strNewDatas = buildDeleteNewDatas(id, uploadData.mHttpValues.get("data"));
						// An empty result means the removed order was the only one, so the whole
						// group is deleted instead.
						if(TextUtils.isEmpty(strNewDatas)){
							super.onDelete(clazzName,type, dataGroupId, null);
						}else{
							uploadData.mHttpValues.put("data", strNewDatas);
							XDB.getInstance().updateOrInsert(clazzName, uploadData);
							// After the rewrite, listeners are notified with the group id.
							AndroidEventManager.getInstance().runEvent(OfflineManager.Event_Notify_OfflineUploadDataUpdated,dataGroupId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while rewriting drops the whole group.
					super.onDelete(clazzName,type, dataGroupId, null);
				}
			}
		}else
			super.onDelete(clazzName,type, id,owner);
	}
	
	/**
	 * Returns null whenever the array has exactly one entry, whatever the id. Otherwise it drops
	 * every entry whose id matches; for ids a, b, c, deleting b leaves [a, c].
	 */
	public static String buildDeleteNewDatas(String id,String oldDatas) throws JSONException{
		JSONArray jsonDatas = new JSONArray(oldDatas);
		int length = jsonDatas.length();
		if(length==1){
			return null;
		}else{
			JSONArray newJsonArray = new JSONArray();
			for(int i=0;i<length;i++){
				JSONObject jsonOrder = jsonDatas.getJSONObject(i);
				if(!id.equals(jsonOrder.getString("id"))){
					newJsonArray.put(jsonOrder);
				}
			}
			return newJsonArray.toString();
		}
	}
	
	/**
	 * Sums each order's price text through safeParseDouble; getString throws when an order has no
	 * price.
	 */
	public static double calculateTotalPrice(JSONArray strOrders)throws JSONException {
		double fTotalPrice = 0;
		int length = strOrders.length();
		for(int i= 0;i<length;i++){
			JSONObject order = strOrders.getJSONObject(i);
			fTotalPrice += WUtils.safeParseDouble(order.getString("price"));
		}
		return fTotalPrice;
	}
}
