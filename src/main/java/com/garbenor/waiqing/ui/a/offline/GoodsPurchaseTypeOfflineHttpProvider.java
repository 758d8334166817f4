/*
 * Answers the goods-type request offline from goods data that OfflineManager already holds. It
 * reads Goods through readDatas with the request params, keeps only entries where isDept() is
 * true, and returns them under "list" as objects with istype "1", id and name. Non-dept goods are
 * left out, and an empty read gives an empty list.
 */
package com.garbenor.waiqing.ui.a.offline;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.offline.OfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.goods.Goods;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsPurchaseTypeOfflineHttpProvider implements OfflineHttpProvider{
	
	@Override
	public JSONObject onHandleEvent(String url, Event event, String method,RequestParams params) throws Exception {
		List<Goods> list = OfflineManager.getInstance().readDatas(Goods.class, params);
		JSONObject joResult = new JSONObject();
		JSONArray ja = new JSONArray();
		for(Goods c:list){
			if(c.isDept()){
				JSONObject joChild = new JSONObject();
				joChild.put("istype", "1");
				joChild.put("id", c.getId());
				joChild.put("name", c.name);
				ja.put(joChild);
			}
		}
		joResult.put("list", ja);
		return joResult;
	}
}
