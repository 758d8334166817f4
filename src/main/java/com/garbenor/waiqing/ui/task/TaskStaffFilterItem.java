/*
 * A staff filter for task lists whose picker screen and label depend on the current look type.
 * All, my-assigned and assigned-to-me use OrgActivity; sub-leader uses SubordinateActivity. The
 * label is the executor or assigner name supplied through the fluent setters, so those must be set
 * before the look type changes. onInitLaunchBundle adds picker options that match the same look
 * type.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.utils.WUtils;

public class TaskStaffFilterItem extends StaffFilterItem{
	
	private String mAssignName;
	private String mExecutorName;
	
	public TaskStaffFilterItem() {
		// The filter key and the HTTP user key are both "uid".
		super("uid");
		setUserHttpKey("uid");
	}
	
	public TaskStaffFilterItem setAssignName(String assignName) {
		mAssignName = assignName;
		return this;
	}
	
	public TaskStaffFilterItem setExecutorName(String executorName) {
		mExecutorName = executorName;
		return this;
	}
	
	@Override
	protected void onLookTypeChanged(LookType simpleLookType) {
		// If setCurLookType did not notify, the adapter is refreshed explicitly so the new name
		// shows. Other look types leave the previous launch class and name.
		boolean notify = setCurLookType(simpleLookType);
		if(simpleLookType instanceof LookType.AllLookType){
			setLaunchClass(OrgActivity.class);
			setName(mExecutorName);
		}else
		if(simpleLookType instanceof TaskFunctionConfiguration.MyAssignLookType){
			setLaunchClass(OrgActivity.class);
			setName(mExecutorName);
		}else
		if(simpleLookType instanceof TaskFunctionConfiguration.AssignToMeLookType){
			setLaunchClass(OrgActivity.class);
			setName(mAssignName);
		}else
		if(simpleLookType instanceof TaskFunctionConfiguration.SubLeaderLookType){
			setLaunchClass(SubordinateActivity.class);
			setName(mAssignName);
		}
		if(!notify){
			getInfoItemAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void onInitLaunchBundle(Bundle b) {
		super.onInitLaunchBundle(b);
		LookType cur = getCurLookType();
		// Before any look type is set, only the base bundle is filled. Example: AssignToMe adds
		// need_all and hide_self as true, plus a title of the select text followed by the assigner
		// name.
		if(cur != null){
			if(cur instanceof TaskFunctionConfiguration.SubLeaderLookType){
				b.putBoolean("only_leader", true);
				b.putString("title", WUtils.getString(R.string.select)+mAssignName);
			}else if(cur instanceof LookType.AllLookType){
				b.putBoolean("isadd", true);
				b.putString("title", WUtils.getString(R.string.select)+mExecutorName);
			}else if(cur instanceof TaskFunctionConfiguration.AssignToMeLookType){
				b.putBoolean("need_all", true);
				b.putBoolean("hide_self", true);
				b.putString("title", WUtils.getString(R.string.select)+mAssignName);
			}else if(cur instanceof TaskFunctionConfiguration.MyAssignLookType){
				b.putBoolean("hide_self", true);
				b.putString("title", WUtils.getString(R.string.select)+mExecutorName);
			}
		}
	}
	
}
