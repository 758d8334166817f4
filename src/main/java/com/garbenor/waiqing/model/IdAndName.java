package com.garbenor.waiqing.model;

import com.garbenor.core.IDProtocol;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.Propertys;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * An id with its display name; every other key of its JSON stays in mPropertys.
 */
public class IdAndName implements Serializable,IDProtocol,VCardProvider.NameProtocol{

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public Propertys mPropertys = new Propertys();
	
	public IdAndName(){
	}
	
	public IdAndName(String id){
		this.id = id;
	}
	
	public IdAndName(String id,String name){
		this.id = id;
		this.name = name;
	}
	
	@Override
	public String getId(){
		return id;
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Called by JsonParseUtils after the fields are filled.
	 */
	public void onJsonParseEnd(JSONObject json){
		mPropertys.setValues(json);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof IdAndName){
			String oid = ((IdAndName)o).id;
			return id == null ? oid == null : id.equals(oid);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * The ids joined with ",".
	 */
	public static String getIds(List<IdAndName> list){
		StringBuilder sb = new StringBuilder();
		if(list != null){
			for(IdAndName item : list){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(item.id);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The names joined with ",".
	 */
	public static String getNames(List<IdAndName> list){
		StringBuilder sb = new StringBuilder();
		if(list != null){
			for(IdAndName item : list){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(item.name);
			}
		}
		return sb.toString();
	}
}
