package com.garbenor.waiqing.model;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * The company's own server, looked up by company name through /special/getapi. Kept as one record
 * under the fixed id "server_info".
 */
public class ServerInfo extends IDObject{

	private static final long serialVersionUID = 1L;
	
	private static final String ID = "server_info";

	public String url;
	public String com_id;
	public String com_name;
	public String url_ip;
	public String imurl;
	public int im_port;
	
	public ServerInfo(JSONObject json){
		super(ID);
		JsonParseUtils.parse(json, this);
	}
	
	public static ServerInfo read(){
		return XDB.getInstance().readById(ID, ServerInfo.class, false);
	}
	
	public static void save(ServerInfo info){
		XDB.getInstance().updateOrInsert(info, false);
	}
	
	public static void delete(){
		XDB.getInstance().delete(ID, ServerInfo.class, false);
	}
}
