/*
 * Serves goods requests from the local database while offline, and fills that database from a
 * downloaded XML file. onHandleDownloadFile walks the XML with a pull parser. xmlToJson and
 * parseAttributes turn each recognized element into a JSONObject, which is stored as one of the
 * offline record types. onHandleEvent later reads those records back by event code and rebuilds
 * JSON replies, most of them built around a "list" array. readPrice picks a client's price for a
 * goods item in a fixed order: a special price first, then a level price, then the goods' own
 * unified price.
 */
package com.garbenor.waiqing.ui.a.offline;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineHttpProvider;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.report.goods.Goods;
import com.garbenor.waiqing.ui.report.order.SelectSinglePriceActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.io.FileReader;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoodsXmlDownloadFileHandler extends OfflineManager.DownloadFileHanlder implements OfflineHttpProvider{

	@Override
	public JSONObject onHandleEvent(final String type, Event event,final String tempDownloadFile, RequestParams requestParams) throws Exception {
		// Browse branch: a missing or empty id means the root level "0". Type rows come first,
		// each flagged with istype "1", and goods rows follow them.
		if(event.isEventCode("/report/goods")){
			String pid = requestParams.getUrlParams("id");
			if(TextUtils.isEmpty(pid)){
				pid = "0";
			}
			// The pid sits inside single quotes, so escapeSqlValue doubles any single quote in it;
			// for example a'b becomes a''b.
			List<GoodsOfflineData> listGoods = XDB.getInstance().readAll(XDB.getTableName(GoodsOfflineData.class), "pid='"+escapeSqlValue(pid, "'")+"'", true);
			List<GoodsOfflineTypeData>listGoodsType = XDB.getInstance().readAll(XDB.getTableName(GoodsOfflineTypeData.class), "pid='"+escapeSqlValue(pid, "'")+"'",true);
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for(GoodsOfflineTypeData data : listGoodsType){
				jsonArray.put(new JSONObject(data.mJsonData).put("istype", "1"));
			}
			for(GoodsOfflineData data : listGoods){
				jsonArray.put(new JSONObject(data.mJsonData));
			}
			jsonObject.put("list", jsonArray);
			return jsonObject;
		}else if(event.isEventCode("/report/searchgoods")){
			String searchName = requestParams.getUrlParams("name");
			// This pattern is wrapped in double quotes, so the double quote is the character that
			// gets doubled.
			List<GoodsOfflineData> listGoods = XDB.getInstance().readAll(XDB.getTableName(GoodsOfflineData.class), "name like "+"\"%"+escapeSqlValue(searchName, "\"")+"%\"", true);
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for(GoodsOfflineData data : listGoods){
				jsonArray.put(new JSONObject(data.mJsonData));
			}
			jsonObject.put("list", jsonArray);
			return jsonObject;
		} 
		else if(event.isEventCode("/report/scan")){
			// An empty barcode skips this branch and falls through to the empty object at the end.
			// With a cli_id, each match gets cli_price from the first entry that readPrice
			// returns.
			String strBarcode = requestParams.getUrlParams("barcode");
			if(!TextUtils.isEmpty(strBarcode)){
				List<GoodsOfflineData> listGoods = XDB.getInstance().readAll(XDB.getTableName(GoodsOfflineData.class), "barcode='"+escapeSqlValue(strBarcode, "'")+"'",true);
				if(listGoods!=null){
					JSONObject jsonObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					for(GoodsOfflineData data : listGoods){
						String cliId = requestParams.getUrlParams("cli_id");
						JSONObject objOne = new JSONObject(data.mJsonData);
						if(!TextUtils.isEmpty(cliId)){
							JSONObject jsonPrice = readPrice(cliId, data.getId());
			    			List<SelectSinglePriceActivity.Price> listPrices = null;
			    			listPrices = JsonParseUtils.parseArrays(jsonPrice, "list", SelectSinglePriceActivity.Price.class);
			    			// The first entry is a special price if one exists, otherwise a level
			    			// price, otherwise the single unified-price entry.
			    			SelectSinglePriceActivity.Price price = WUtils.getFirstItem(listPrices);
			    			if(price!=null){
			    				objOne.put("cli_price", price.price);
			    			}
						}
						jsonArray.put(objOne);
					}
					jsonObject.put("list", jsonArray);
					return jsonObject;
				}
			}
		}
		else if(event.isEventCode("/report/goodscliprice")){
			// readPrice returns null when the goods id is not stored, and the request then falls
			// through to the empty object at the end.
			JSONObject json = readPrice(requestParams.getUrlParams("cli_id"), requestParams.getUrlParams("goods_id"));
			if(json!=null){
				return json;
			}
		}
		else if(event.isEventCode("/report/goodsinfo")){
			// Builds titled sections whose items are name/val pairs. The first section holds the
			// name, the type name (the type record whose id equals the goods' pid) and the barcode
			// when one is set. A second section is added only when price_list is non-empty.
			String good_id = requestParams.getUrlParams("id");
			JSONObject jsonObject = new JSONObject();
			Context context = XApplication.getApplication();
	   		 GoodsOfflineData infoDB = (GoodsOfflineData) XDB.getInstance().readById(XDB.getTableName(GoodsOfflineData.class),good_id,true);
	   		 if(infoDB!=null){
	   			 Goods bean = JsonParseUtils.buildObject(Goods.class, new JSONObject(infoDB.mJsonData));
	   			 if(bean!=null){
	   				 JSONArray jsonList = new JSONArray();
	   				//货品信息
	   				 JSONObject infoJsonObject = new JSONObject();
	   				 infoJsonObject.put("title", context.getString(R.string.goods_info));
	   				 JSONArray jsonItemInfoList = new JSONArray();
	   				 jsonItemInfoList.put(buildItem(R.string.goods_name, bean.getName()));
	   				 GoodsOfflineTypeData typeInfo = XDB.getInstance().readById(infoDB.pid, GoodsOfflineTypeData.class, true);
	   				 if(typeInfo!=null){
	   					 jsonItemInfoList.put(buildItem(R.string.goods_type, typeInfo.name));
	   				 }
	   				 if(!TextUtils.isEmpty(bean.barcode)){
	   					jsonItemInfoList.put(buildItem(R.string.barcode, bean.barcode)); 
	   				 }
	   				 infoJsonObject.put("items", jsonItemInfoList);
	   				 jsonList.put(infoJsonObject);
	   				 //其它价格
	   				 if(bean.price_list!=null && bean.price_list.size()>0){
	   					JSONObject otherJsonObject = new JSONObject();
	   					otherJsonObject.put("title", context.getString(R.string.goods_other_price));
	   					JSONArray jsonanotherList = new JSONArray();
	   					 for(Goods.CustomPrice info : bean.price_list){
	   						// Each price is prefixed with the fullwidth currency sign ￥.
	   						jsonanotherList.put(buildItem(info.name,"\uffe5"+String.valueOf(info.price)));
	   					 }
	   					 otherJsonObject.put("items", jsonanotherList);
		   				jsonList.put(otherJsonObject);
	   				 }
	   				jsonObject.put("list", jsonList);
	   			 }
	   		 }
			// When the goods record or the parsed bean is missing, the result has no "list" key.
			return jsonObject;
		}else if(event.isEventCode("/report/warehouse")){
			// Warehouse entries whose name is empty or the literal text "null" are dropped.
			// getString throws when name is absent; the catch handles it per entry, so only that
			// entry is skipped.
			List<WareHouseOffline> listWarehouse = XDB.getInstance().readAll(WareHouseOffline.class,true);
			JSONObject jsonObject = new JSONObject();
			if(listWarehouse!=null){
				JSONArray jsonArray = new JSONArray();
				for (WareHouseOffline wareHouseOffline : listWarehouse) {
					try {
						JSONObject obj = new JSONObject(wareHouseOffline.mJsonData);
						String name = obj.getString("name");
						if(!TextUtils.isEmpty(name) && !"null".equals(name)){
							jsonArray.put(obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				jsonObject.put("list", jsonArray);
			}
			return jsonObject;
		}
		// Unknown event codes get an empty object, and so do the scan and price branches when they
		// find nothing.
		return new JSONObject(); 
	}

	// doubles the quote character so the value stays inside its SQL literal
	private static String escapeSqlValue(String value, String quote){
		// A null value passes through as null. Any other value has each quote character doubled.
		return value == null ? null : value.replace(quote, quote + quote);
	}

	/**
	 * Resolves the string resource first, then builds the same name/val pair as the overload
	 * below.
	 */
	public JSONObject buildItem(int index,String value) throws JSONException{
		return buildItem(XApplication.getApplication().getString(index), value);
	}
	/**
	 * Builds the {"name":…, "val":…} item that goodsinfo puts into its sections.
	 */
	public JSONObject buildItem(String index,String value) throws JSONException{
		JSONObject item = new JSONObject();
		item.put("name", index);
		item.put("val", value);
		return item;
	}
	
	/**
	 * Returns null only when mer_id is not in the goods table. Every non-null result has is_edit
	 * true and a "list" array; which array is used depends on the first rule that finds data.
	 */
	public JSONObject readPrice(String c_id,String mer_id) throws Exception{
		GoodsOfflineData goods = XDB.getInstance().readById(mer_id,GoodsOfflineData.class,true);
		if(goods!=null){
			// 专属价格优先级
			List<GoodsSpecialPriceData> listSpecial = XDB.getInstance().readAll(XDB.getTableName(GoodsSpecialPriceData.class), "mer_id='"+escapeSqlValue(mer_id, "'")+"' and cli_id='"+escapeSqlValue(c_id, "'")+"'",true);
			// Every special-price row for this client and goods is returned, relabelled with the
			// special-price name and marked is_use true.
			if(listSpecial!=null && listSpecial.size()>0){
				JSONObject jsonObject = new JSONObject();
	   			jsonObject.put("is_edit", true);
	   			JSONArray jsonArray = new JSONArray();
				for(GoodsSpecialPriceData info : listSpecial){
					JSONObject obj = new JSONObject(info.mJsonData);
					obj.put("name", WUtils.getString(R.string.report_order_special_price));
					obj.put("is_use", true);
					jsonArray.put(obj);
				}
				jsonObject.put("list", jsonArray);
				return jsonObject;
			}else{
				// 客户级别价格
				Company company = CompanyDownloadFileHandler.readById(c_id);
				if(company!=null){
					JSONObject jsonMer = new JSONObject(goods.mJsonData);
					if(WUtils.safeGetInt(jsonMer, "price_type")==2){
						List<GoodsLevelPriceData> listLevelPriceDatas = XDB.getInstance().readAll(XDB.getTableName(GoodsLevelPriceData.class), "mer_id='"+escapeSqlValue(mer_id, "'")+"' and cli_level_id='"+company.cli_level_id+"'",true);
						if(listLevelPriceDatas!=null && listLevelPriceDatas.size()>0){
							JSONObject jsonObject = new JSONObject();
				   			jsonObject.put("is_edit", true);
				   			JSONArray jsonArray = new JSONArray();
							for(GoodsLevelPriceData info : listLevelPriceDatas){
								JSONObject obj = new JSONObject(info.mJsonData);
								obj.put("is_use", true);
								jsonArray.put(obj);
							}
							jsonObject.put("list", jsonArray);
							return jsonObject;
						}
					}
				}
				//统一价格
				JSONObject jsonObject = new JSONObject();
	   			jsonObject.put("is_edit", true);
	   			JSONArray jsonArray = new JSONArray();
	   			
	   			JSONObject itemjsonObject = new JSONObject();
	   			JSONObject objGoods = new JSONObject(goods.mJsonData);
	   			itemjsonObject.put("id", UUID.randomUUID().toString());
	   			// getString throws when the stored goods JSON has no price, and that exception
	   			// propagates to the caller.
	   			itemjsonObject.put("price", objGoods.getString("price"));
	   			itemjsonObject.put("name", XApplication.getApplication().getString(R.string.report_order_unify_price));
	   			itemjsonObject.put("is_use", "1");
	   			jsonArray.put(itemjsonObject);
	   			jsonObject.put("list", jsonArray);
				return jsonObject;
			}
		}
		return null;
	}

	
	@Override
	public boolean onHandleDownloadFile(String xmlPath,final Class<?> clazz) throws Exception{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		 XmlPullParser parser = factory.newPullParser();
		 FileReader reader = new FileReader(xmlPath);
		 try{
		 parser.setInput(reader);
		 
		 while(true){
			 int eventType = parser.next();
			 if(eventType==XmlPullParser.START_TAG){
				try{
					String startTag = parser.getName();
					if("goods_list".equals(startTag)){
						JSONObject json = xmlToJson(parser);
						// Each element is written through the parent's deleteOrInsert, together
						// with its record class.
						deleteOrInsert(new GoodsOfflineData(json), json,GoodsOfflineData.class);
					}
					else if("type_list".equals(startTag)){
						JSONObject json = xmlToJson(parser);
						deleteOrInsert(new GoodsOfflineTypeData(json), json,GoodsOfflineTypeData.class);
					}
					else if("level_price".equals(startTag)){
						JSONObject json = xmlToJson(parser);
						deleteOrInsert(new GoodsLevelPriceData(json), json,GoodsLevelPriceData.class);
					}
					else if("special_price".equals(startTag)){
						JSONObject json = xmlToJson(parser);
						deleteOrInsert(new GoodsSpecialPriceData(json), json,GoodsSpecialPriceData.class);
					}
					else if("warehouse".equals(startTag)){
						JSONObject json = xmlToJson(parser);
						deleteOrInsert(new WareHouseOffline(json), json,WareHouseOffline.class);
					}
					else if("auth".equals(startTag)){
						// The auth element is stored with updateOrInsert; isShowWareHouse reads it
						// back under the id "goods_auth".
						JSONObject obj = xmlToJson(parser);
						GoodsAuth data = new GoodsAuth(obj);
						XDB.getInstance().updateOrInsert(data, true);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			 }else if(eventType==XmlPullParser.END_DOCUMENT){
				 break;
			 }
		 }
		 }finally{
			 reader.close();
		 }
		return true;
	}


	
	/**
	 * Returns false when no auth record has been downloaded.
	 */
	public static boolean isShowWareHouse(){
		boolean bIsShow = false;
		GoodsAuth goodsAuth = XDB.getInstance().readById("goods_auth", GoodsAuth.class,true);
		if(goodsAuth!=null){
			bIsShow = goodsAuth.is_show_warehouse;
		}
		return bIsShow;
	}

	@Override
	public <T> void deleteAll(Class<T> clazz) {
		XDB.getInstance().deleteAll(GoodsOfflineData.class, true);
		XDB.getInstance().deleteAll(GoodsOfflineTypeData.class, true);
		XDB.getInstance().deleteAll(GoodsLevelPriceData.class, true);
		XDB.getInstance().deleteAll(GoodsSpecialPriceData.class, true);
		XDB.getInstance().deleteAll(WareHouseOffline.class, true);
	}
	/**
	 * Call this with the parser on a start tag. The element's attributes become top-level keys.
	 * Attributes of nested elements with a different tag go into one array stored under the first
	 * child's tag name, and later children share that array. Example: <goods_list id="1"><p
	 * a="x"/><p a="y"/></goods_list> gives {"id":"1","p":[{"a":"x"},{"a":"y"}]}. Reading stops at
	 * the matching end tag.
	 */
	private JSONObject xmlToJson(XmlPullParser parser) throws Exception{
		 String startTag = parser.getName();
		 JSONObject jsonObject = new JSONObject();
		 
		 parseAttributes(jsonObject, parser);
		 JSONArray toArray = null;
		 while(true){
			 int eventType = parser.next();
			 if(eventType==XmlPullParser.START_TAG){
				 String name = parser.getName();
				 if(!startTag.equals(name)){
					 if(toArray==null){
						 toArray = new JSONArray();
						 jsonObject.put(name, toArray);
					 }
					 toArray.put(parseAttributes(new JSONObject(), parser));
				 }
			 }else if(eventType==XmlPullParser.END_TAG){
				 String name = parser.getName();
				 if(startTag.equals(name)){
					 break;
				 }
			 }
		 }
		 return jsonObject;
	}
	/**
	 * Every attribute is copied as a string value; a repeated attribute name overwrites the
	 * earlier one.
	 */
	private JSONObject parseAttributes(JSONObject jsonObject,XmlPullParser parser) throws Exception{
		 int count = parser.getAttributeCount();
		 for(int i=0;i<count;i++){
			 jsonObject.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		 }
		 return jsonObject;
	}
	
	@Override
	public void interceptRequestParams(RequestParams rp) {
		super.interceptRequestParams(rp);
		// Adds is_xml=1 after the parent's parameters.
		rp.add("is_xml", "1");
	}
}
