/*
 * Answers a store-detail request while offline. A saved upload record for the pat_cli_id comes
 * first. Otherwise, when pat_type is "1" or empty, the stored plan for the day in day_time is
 * searched for a record with that id. Failing both, an object holding only the id is returned.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.offline.OfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.ui.shopinspection.Record;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONObject;

public class StoreGetDetailOfflineHttpProvider implements OfflineHttpProvider{

	@Override
	public JSONObject onHandleEvent(String groupId, Event event,
			String eventCode, RequestParams params) throws Exception {
		
		String pat_cli_id = params.getUrlParams("pat_cli_id");
		OfflineUploadData data = OfflineManager.getInstance().readOfflineUploadData(groupId, pat_cli_id);
		if(data != null){
			return new JSONObject(data.mHttpValues);
		}else{
			String type = params.getUrlParams("pat_type");
			// Other pat_type values skip the plan search and go straight to the id-only fallback.
			if("1".equals(type) || TextUtils.isEmpty(type)){
				RequestParams daysParams = new RequestParams();
				daysParams.put("id", params.getUrlParams("day_time"));
				List<Record> list = OfflineManager.getInstance().readDatas(Record.class, daysParams);
				if(list != null){
					for(Record record : list){
						if(record.getId().equals(pat_cli_id)){
							//找到
							JSONObject jobj = WUtils.itemToJsonObject(record);
							// Copies the record's mId value under "id", so callers read the same
							// key as in the fallback object below.
							jobj.put("id", jobj.getString("mId"));
							return jobj;
						}
					}
				}
			}
			JSONObject jobj = new JSONObject();
			jobj.put("id", pat_cli_id);
			return jobj;
		}
	}
}
