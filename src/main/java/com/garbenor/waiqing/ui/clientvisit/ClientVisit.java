/*
 * Holds one client visit record: client, contact, visiting user, location and photos, plus its
 * comment count. It answers the comment list and client work list protocols straight from these
 * fields.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientVisit extends BaseItem implements ListCommentPlugin.ListCommentItemBase,ClientWorkListItemHeadUpdater.ClientBusinessItemProtocol{

	private static final long serialVersionUID = 1L;
	
	/**
	 * This is the visit time in milliseconds. getTimeShow formats it and getBusinessTime returns
	 * it.
	 */
	long 	time;
	String	time_num;
	
	String 	cli_num;
	String 	cli_id;
	double 	cli_lat;
	double 	cli_lng;
	String 	cli_location;
	
	String	visit_num;
	
	String 	contact_name;
	String 	contact_cellphone;
	
	String 	person_num;
	
	String 	uid;
	String 	uname;
	String 	avatar;
	String 	summary;
	
	double 	visit_lat;
	double 	visit_lng;
	String 	visit_location;
	String 	deviation;
	
	/**
	 * The annotation marks the list items as String for the JSON mapping.
	 */
	@JsonAnnotation(listItem=String.class)
	List<String> photo = new ArrayList<String>();
	boolean is_star;
	int comm_num;
	String name;
	
	public ClientVisit(String id) {
		super(id);
	}
	
	public String getTimeShow(){
		return DateFormatUtils.formatMdHm(time);
	}
	
	public String getVisitNum(){
		// A null or empty visit_num is shown as "1".
		return TextUtils.isEmpty(visit_num) ? "1" : visit_num;
	}

	@Override
	public int getTotalCommCount() {
		return comm_num;
	}

	@Override
	public void addTotalCommCount(int count) {
		// The count is added with no bounds, so a negative count lowers the total.
		comm_num += count;
	}

	@Override
	public String getUserId() {
		return uid;
	}
	
	@Override
	public String getUserAvatar() {
		return avatar;
	}

	@Override
	public CharSequence getUserName() {
		return uname;
	}

	@Override
	public String getBusinessNum() {
		return time_num;
	}

	@Override
	public long getBusinessTime() {
		return time;
	}
}
