package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The parts of the /index/login reply that the app keeps: the user's rights and the workbench's
 * function folders.
 */
public class LoginResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String name;
	public String com_id;
	public String com_name;
	public String home_name;
	public String private_url;
	public int subordinate;
	public boolean is_manage;
	public boolean is_have_business;
	public int loc_auth;
	public long inspection_max_id;
	public boolean open_wd;
	public String fun_intro_name;
	public boolean senior_client_manage;
	@JsonAnnotation(listItem=String.class)
	public List<String> favorites;
	public String favorites_time;
	
	@JsonAnnotation(listItem=FunFolder.class)
	public List<FunFolder> fun_folder = new ArrayList<FunFolder>();
	@JsonAnnotation(listItem=FunItem.class)
	public List<FunItem> fun = new ArrayList<FunItem>();
	
	public LoginResult(JSONObject json){
		JsonParseUtils.parse(json, this);
	}
	
	/**
	 * The ids of every function the login grants: those of "fun" and of the folders.
	 */
	public List<String> getFunIds(){
		List<String> ids = new ArrayList<String>();
		for(FunItem item : fun){
			addFunId(ids, item);
		}
		for(FunFolder folder : fun_folder){
			addFunId(ids, folder);
			if(folder.childs != null){
				for(FunItem item : folder.childs){
					addFunId(ids, item);
				}
			}
		}
		return ids;
	}
	
	private static void addFunId(List<String> ids,FunItem item){
		if(!item.isFolder() && item.fun_id != null && item.fun_id.length() > 0 && !ids.contains(item.fun_id)){
			ids.add(item.fun_id);
		}
	}
	
	/**
	 * A workbench entry: a function, or a folder of functions.
	 */
	public static class FunItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String id;
		public String fun_id;
		public String name;
		public boolean is_folder;
		@JsonAnnotation(listItem=FunItem.class)
		public List<FunItem> childs = new ArrayList<FunItem>();
		
		public boolean isFolder(){
			return is_folder;
		}
		
		/**
		 * The children that this app offers: those WQApplication.filterFunction lets through.
		 */
		public List<FunItem> getFilterChilds(){
			List<FunItem> ret = new ArrayList<FunItem>();
			if(childs != null){
				for(FunItem item : childs){
					if(!WQApplication.filterFunction(item.fun_id)){
						ret.add(item);
					}
				}
			}
			return ret;
		}
	}
	
	public static class FunFolder extends FunItem{
		
		private static final long serialVersionUID = 1L;
	}
}
