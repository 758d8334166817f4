/*
 * Client company record, identified through IDObject and placed on a map through its lat and lng.
 * Its JSON-mapped fields hold the company's code, level, name, contact, address and distance.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.plan.client.BaseMapViewPlugin;

public class Company extends IDObject implements BaseMapViewPlugin.SimpleMapElement {

	private static final long serialVersionUID = 1L;
	public int status = 1;
	public String cli_code; // 客户编码
	public String cli_level_id; // 客户等级id
	/**
	 * Maps the name from JSON using the keys listed in this annotation.
	 */
	@JsonAnnotation(jsonKey = "company,name")
	public String company; // 客户名称
	public String contact_name; // 联系人
	public String contact_phone; // 联系电话
	public String contact_position; // 联系人职位
	public String location; // 地址
	public double lat;
	public double lng;
	public int distance;
	public boolean is_important;
	public String is_lead;//是否为线索
	@JsonAnnotation(buildItem = true, listItem = Propertys.class)
	private Propertys propertys;

	String is_enter; // 是否可进场签到
	String view_range; // 可见员工范围
	String follow_name; // 跟进人员

	public Company(String id) {
		super(id);
	}
	
	/**
	 * Lazily creates an empty Propertys on first access, so callers never get null.
	 */
	public Propertys getPropertys(){
		if (propertys == null) {
			propertys = new Propertys();
		}
		return propertys;
	}

	@Override
	public double getLat() {
		return lat;
	}

	@Override
	public double getlng() {
		return lng;
	}

	public String getName() {
		return company;
	}
}
