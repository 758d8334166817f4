/*
 * List item model for farmerpig records. It adds author, comment count, time and client fields to
 * BaseItem and exposes them through the comment and client-work item interfaces.
 */
package com.garbenor.waiqing.ui.farmerpig;

import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;

public class Farmerpig extends BaseItem implements ListCommentPlugin.ListCommentItemBase, ClientWorkListItemHeadUpdater.ClientBusinessItemProtocol{

	private static final long serialVersionUID = 1L;
	String uid;
	String uname;
	String avatar;
	long time;
	int comm_num;
	String time_num;
	//时间
	long initial_time;
	long end_time;
	String rizhenzhong;
	//是否优秀猪场
	boolean is_excellent;
	//有无竞争猪场
	boolean has_compete;
	//瘦肉率
	String meat_ratio;
	String cli_name;
	String cli_id;
	String cli_location;
	boolean is_add_end;
	String cli_major_name;
	String cli_major_cellphone;
	
	public Farmerpig(String id) {
		super(id);
	}
	
	@Override
	public int getTotalCommCount() {
		return comm_num;
	}

	@Override
	public void addTotalCommCount(int count) {
		// Adds count to the stored total, so later getTotalCommCount calls return the sum; no
		// bound is applied.
		comm_num += count;
	}

	@Override
	public String getUserAvatar() {
		return avatar;
	}

	@Override
	public String getUserId() {
		return uid;
	}

	@Override
	public CharSequence getUserName() {
		return uname;
	}

	@Override
	public String getBusinessNum() {
		// The business number comes from time_num, while getBusinessTime below returns the
		// separate time field.
		return time_num;
	}

	@Override
	public long getBusinessTime() {
		return time;
	}
	
	public boolean hasEnd(){
		// An end_time of zero or below counts as not ended; any positive value counts as ended.
		return end_time > 0;
	}
}
