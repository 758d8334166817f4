/*
 * Stores purchase-record downloads in three tables and answers two report requests from them while
 * offline. The file's "list1", "list2" and "list3" arrays each go to a table named
 * GoodsPurchaseOfflineData plus that key, and getTableName maps data types "1" to "3" to the same
 * names. interceptRequestParams adds the client ids saved by ChooseOfflinePurchaseClientActivity
 * to the download request, and "/report/clistock" lists those saved clients with row counts from
 * these tables.
 */
package com.garbenor.waiqing.ui.a.offline;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.offline.OfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPurchaseDownloadFileHandler extends OfflineManager.DownloadFileHanlder implements OfflineHttpProvider{

	@Override
	public boolean onHandleDownloadFile(String path, Class<?> clazz)
			throws Exception {
		String jsonString = FileHelper.readFileToString(path);
		JSONObject jsonObj = new JSONObject(jsonString);
		// The three arrays are handled one after another; a missing key is skipped inside
		// handleJsonArray, so the method still returns true.
		handleJsonArray(jsonObj, "list1", clazz);
		handleJsonArray(jsonObj, "list2", clazz);
		handleJsonArray(jsonObj, "list3", clazz);
		return true;
	}
	
	/**
	 * A bad entry is printed and skipped without stopping the others, and a missing or non-array
	 * key ends the call quietly.
	 */
	protected void handleJsonArray(JSONObject jsonObj,String key,Class<?> clazz){
		try {
			JSONArray jarr = jsonObj.getJSONArray(key);
			int count = jarr.length();
			for(int index = 0;index<count;index++){
				JSONObject joChild = jarr.getJSONObject(index);
				try {
					deleteOrInsert(new GoodsPurchaseOfflineData(joChild), joChild,key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Deletes or upserts by the entry's id in the table for key, so "list2" goes to
	 * "GoodsPurchaseOfflineDatalist2".
	 */
	protected void deleteOrInsert(IDObject obj,JSONObject jsonData,String key) throws JSONException{
		String tableName = getTableNamePrefix()+key;
		if(is_delete(jsonData)){
			XDB.getInstance().delete(tableName, obj.getId());
		}else{
			XDB.getInstance().updateOrInsert(tableName, obj);
		}
	}

	@Override
	public <T> void deleteAll(Class<T> clazz) {
		XDB.getInstance().deleteAll(getTableNamePrefix()+"list1", true);
		XDB.getInstance().deleteAll(getTableNamePrefix()+"list2", true);
		XDB.getInstance().deleteAll(getTableNamePrefix()+"list3", true);
	}

	@Override
	public <T> List<T> readDatas(Class<T> clazz, RequestParams requestParams) {
		return Collections.emptyList();
	}
	
	/**
	 * Counts one client's rows in the table for one data type.
	 */
	public static int readCount(String dataType,String cliId){
		return XDB.getInstance().readCount(getTableName(dataType), "cli_id='"+escapeSql(cliId)+"'", true);
	}
	
	public static String getTableName(String dataType){
		if("1".equals(dataType)){
			return getTableNamePrefix()+"list1";
		}else if("2".equals(dataType)){
			return getTableNamePrefix()+"list2";
		}else if("3".equals(dataType)){
			return getTableNamePrefix()+"list3";
		}
		// Any other data type gives "" as the table name.
		return "";
	}
	
	@Override
	public void interceptRequestParams(RequestParams rp) {
		super.interceptRequestParams(rp);
		rp.add("cli_ids", ChooseOfflinePurchaseClientActivity.readChoosePurchaseClient());
	}

	@Override
	public JSONObject onHandleEvent(String url, Event event, String method,RequestParams params) throws Exception {
		JSONObject joResult = null;
		if(event.isEventCode("/report/goodsrecord")){
			String cliId = params.getUrlParams("cli_id");
			String dataType = params.getUrlParams("data_type");
			String sort = params.getUrlParams("sort");
			// A sort of "1" passes true to readAllOrderById and any other value false; stock_num
			// is the number of rows returned.
			List<GoodsPurchaseOfflineData> list = XDB.getInstance().readAllOrderById(
					getTableName(dataType), "cli_id='"+escapeSql(cliId)+"'", "1".equals(sort) , true);
			joResult = new JSONObject();
			joResult.put("stock_num", list.size());
			JSONArray ja = new JSONArray();
			for(GoodsPurchaseOfflineData rpod:list){
				ja.put(new JSONObject(rpod.mJsonData));
			}
			joResult.put("list", ja);
		}else if(event.isEventCode("/report/clistock")){
			HashMap<String, String> urlParams = event.findParam(HashMap.class);
			// With is_all "1" the counts of all three tables are summed, so 2, 0 and 5 give 7;
			// otherwise only the type "1" table counts.
			boolean isAll = "1".equals(urlParams.get("is_all"));
			String name = urlParams.get("name");
			joResult = new JSONObject();
			DataContext fr = ChooseOfflinePurchaseClientActivity.readChoosePurchaseClientResult();
			// With no saved selection the result has no "list" key.
			if(fr!=null){
				List<Company> list = fr.getItems(Company.class);
				JSONArray ja = new JSONArray();
				for(Company c:list){
					// A non-empty name filter skips clients whose company name fails
					// SystemUtils.nameFilter.
					if(!TextUtils.isEmpty(name)&&!SystemUtils.nameFilter(c.company, name)){
						continue;
					}
					JSONObject joChild = new JSONObject();
					joChild.put("id", c.getId());
					joChild.put("name", c.company);
					if(isAll){
						joChild.put("stock_num", readCount("1", c.getId())+
								readCount("2", c.getId())+
								readCount("3", c.getId()));
					}else{
						joChild.put("stock_num", readCount("1", c.getId()));
					}
					ja.put(joChild);
				}
				joResult.put("list", ja);
			}
		}else{
			// Any other event gets an empty object.
			joResult = new JSONObject();
		}
		return joResult;
	}

	private static String getTableNamePrefix(){
		return GoodsPurchaseOfflineData.class.getSimpleName();
	}

	// doubles single quotes so a value cannot break out of a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
