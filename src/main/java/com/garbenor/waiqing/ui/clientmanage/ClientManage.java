/*
 * Holds a client record parsed from JSON, with fields used by the client list, the visit-record
 * list and the client detail. JsonAnnotation tells the parser which classes to build for the
 * picture list, the auth object and the contact detail. getName joins name and position, getTime
 * formats remark_time, and isVerifyPass maps verify_status to a yes or no.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.core.PicProtocol;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientManage extends BaseItem{
	private static final long serialVersionUID = 1L;
	public ClientManage(String id) {
		super(id);
	}

    //客户管理列表
    String telephone;
    String fax;
    long create_time;
    String visit_num;
    public String company;
    public double lat;
    public double lng;
    String name;
    String position;
    String simple;
    
    //客户拜访记录列表
    public String location;
    long remark_time;
    
    //这个是客户详情里面的有关系的名字
    String follow_name;
    
    //这个是电话或者是手机或者是座机
    String cellphone;
    
    String is_enter;
    String web;
    String remark;
    String view_range;
    boolean edit;
    
    int verify_status;
    
	/**
	 * With name Chen and position Sales the result is Chen - Sales; with only the name it is Chen.
	 * An empty name returns null even when a position is set.
	 */
	public String getName(){
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(position)){
			return name+" - "+position;
		}else if(!TextUtils.isEmpty(name) && TextUtils.isEmpty(position)){
			return name;
		}
		return null;
	}
	public String getTime(){
		// Only remark_time is formatted here; create_time is not used by this getter.
		return DateFormatUtils.formatBarsYMdHm(remark_time);
	}
	
	/**
	 * pics starts as an empty list and auth as a new instance, while contact_json starts as null.
	 */
	@JsonAnnotation(listItem=PicInfo.class)
	List<PicInfo> pics = new ArrayList<ClientManage.PicInfo>();

	@JsonAnnotation(listItem=ClientManageActivity.Auth.class)
	ClientManageActivity.Auth auth = new ClientManageActivity.Auth();
	
	@JsonAnnotation(listItem=ClientManageContactsDetailActivity.ContactsDetail.class)
	ClientManageContactsDetailActivity.ContactsDetail contact_json;
	
    @Override
	public boolean useEditMode() {
		return false;
	}
	
	/**
	 * This satisfies PicProtocol by returning the pic field from getPic.
	 */
	static class PicInfo extends IDObject implements PicProtocol{
		private static final long serialVersionUID = 1L;
		String pic;
		String name;
		double lat;
		double lng;
		String location;
		long time;
		public PicInfo(String id) {
			super(id);
		}
		@Override
		public String getPic() {
			return pic;
		}
		
	}
	
	public boolean isVerifyPass(){
		// Status 0 or 2 passes, and any other value such as 1 fails.
		return verify_status == 0 || verify_status == 2;
	}
}
