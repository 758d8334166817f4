/*
 * Imports downloaded client data into local storage and serves it back while offline.
 * onHandleDownloadFile reads the file's "client_list" array and hands each entry to deleteOrInsert
 * as a CompanyOfflineData, onHandleEvent returns every stored row as JSON under "list", and
 * readById turns one stored row back into a Company.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.offline.OfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDownloadFileHandler extends OfflineManager.DownloadFileHanlder implements OfflineHttpProvider{

	@Override
	public boolean onHandleDownloadFile(String path, Class<?> clazz) throws Exception {
		String jsonString = FileHelper.readFileToString(path);
		JSONObject jsonObj = new JSONObject(jsonString);
		JSONArray jarr = jsonObj.getJSONArray("client_list");
		int count = jarr.length();
		for(int index = 0;index<count;index++){
			JSONObject joChild = jarr.getJSONObject(index);
			// Each entry goes in with its raw JSON so deleteOrInsert can choose between deleting
			// and storing it.
			deleteOrInsert(new CompanyOfflineData(joChild), joChild,CompanyOfflineData.class);
		}
		return true;
	}

	@Override
	public JSONObject onHandleEvent(String url, Event event, String method,RequestParams params) throws Exception {
		JSONObject joResult = new JSONObject();
		JSONArray ja = new JSONArray();
		List<CompanyOfflineData> list = XDB.getInstance().readAll(CompanyOfflineData.class, true);
		// Rows are rebuilt from their stored raw JSON text, so each response entry keeps all keys
		// the server sent.
		for(CompanyOfflineData casd:list){
			ja.put(new JSONObject(casd.mJsonData));
		}
		joResult.put("list", ja);
		return joResult;
	}

	/**
	 * Returns null when the id is not stored or parsing into Company fails; the failure is only
	 * printed.
	 */
	static Company readById(String cId){
		Company c = null;
		CompanyOfflineData offData = XDB.getInstance().readById(cId, CompanyOfflineData.class, true);
		if(offData!=null){
			try {
				c = JsonParseUtils.buildObject(Company.class, WUtils.safeToJsonObject(offData.mJsonData));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return c;
	}
}
