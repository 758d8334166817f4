/*
 * Loads a downloaded JSON file of store plans into the local database and serves them back by id.
 * onHandleDownloadFile first wipes the old plans and the uploaded marks through deleteAll. It then
 * stores one OfflineStorePlan for each entry of the "list" array, keyed by that entry's "date".
 * readDatas later looks a plan up by the "id" URL parameter, which the detail provider fills with
 * a day value.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.shopinspection.Record;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineStorePlanDownloadFileHandler extends OfflineManager.DownloadFileHanlder{

	@Override
	public boolean onHandleDownloadFile(String filePath, Class<?> cls) throws Exception{
		// The wipe happens before parsing, so a file without "list" leaves no plans stored and
		// still returns true.
		deleteAll(cls);
		
		String content = FileHelper.readFileToString(filePath);
		JSONObject json = new JSONObject(content);
		if(json.has("list")){
			JSONArray array = json.getJSONArray("list");
			int length = array.length();
			for(int i = 0;i < length;++i){
				JSONObject jobj = array.getJSONObject(i);
				String id = jobj.getString("date");
				List<Record> list = JsonParseUtils.parseArrays(jobj, "data", Record.class);
				XDB.getInstance().updateOrInsert(new OfflineStorePlan(id,list), true);
			}
		}
		return true;
	}

	@Override
	public <T> void deleteAll(Class<T> cls) {
		XDB.getInstance().deleteAll(OfflineStorePlan.class, true);
		OfflineManager.getInstance().clearRecordUploaded();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> readDatas(Class<T> cls,RequestParams params) {
		String id = params.getUrlParams("id");
		OfflineStorePlan plan = XDB.getInstance().readById(id, OfflineStorePlan.class, true);
		if(plan != null){
			return (List<T>) plan.mRecords;
		}
		// No plan for that id gives null, so callers must check before iterating.
		return null;
	}
}
