/*
 * Holds one approval request's ordered list of steps and answers where the local user stands in
 * it. After JSON parsing, onJsonParseEnd may build a single step from flat fields through
 * onParseProcessList, then puts a submitter step at index 0, timed by getSubmitTime. The query
 * methods scan process_list treating status "2" as pending and "1" as passed, and take each step's
 * actor from the last entry of its user list, compared with the local IM user. Call onJsonParseEnd
 * once only, because each later call puts another submitter step in front.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalProcessDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@JsonAnnotation(listItem=ApprovalInfo.class)
	public List<ApprovalInfo> process_list = new ArrayList<ApprovalInfo>();

	@JsonAnnotation(listItem=ProcessDet.class)
	public List<ProcessDet> process_det = new ArrayList<ProcessDet>();
	public String id;
	public String status;
	public String uname;
	public String uid;
	
	public int editmode;
	
	public boolean is_show_next_approve = true;
	
	/**
	 * onParseProcessList runs first so that the submitter test sees a list that may have just
	 * gained a step. The submitter entry is inserted at index 0, so the list always reads
	 * submitter first, then approvers.
	 */
	public void onJsonParseEnd(JSONObject jobj) throws JSONException{
		onParseProcessList(jobj);
		if(!TextUtils.isEmpty(uname) || process_list.size() > 0){
			JSONObject jsonStart = new JSONObject();
			jsonStart.put("time", getSubmitTime(jobj));
			ApprovalInfo a = new ApprovalInfo(jsonStart);
			a.user.add(new IdAndName(uid,uname));
			process_list.add(0,a);
		}
	}
	
	/**
	 * Takes the first non-zero value of time_modified, then time_create, then time. For example,
	 * with time_modified 0 and time_create 500 the result is 500. If all three read as zero, it
	 * returns 0.
	 */
	public long getSubmitTime(JSONObject jobj) throws JSONException{
		long modifyTime = WUtils.safeGetLong(jobj, "time_modified");
		if(modifyTime == 0){
			modifyTime = WUtils.safeGetLong(jobj, "time_create");
		}
		if(modifyTime == 0){
			modifyTime = WUtils.safeGetLong(jobj, "time");
		}
		return modifyTime;
	}
	
	/**
	 * Runs only when no step list was parsed. It builds one step from the flat approval_id,
	 * time_approval, status, approve_remark and approval_name fields, and adds nothing when
	 * approval_id is empty.
	 */
	public void onParseProcessList(JSONObject jobj) throws JSONException{
		if(process_list.size() > 0){
			return;
		}
		String approvalId = WUtils.safeGetString(jobj, "approval_id");
		if(!TextUtils.isEmpty(approvalId)){
			JSONObject j = new JSONObject();
			j.put("time", WUtils.safeGetString(jobj, "time_approval"));
			j.put("status", WUtils.safeGetString(jobj, "status"));
			j.put("remark", WUtils.safeGetString(jobj, "approve_remark"));
			ApprovalInfo ai = new ApprovalInfo(j);
			ai.user.add(new IdAndName(approvalId,WUtils.safeGetString(jobj, "approval_name")));
			process_list.add(ai);
		}
	}
	
	/**
	 * 获取还未审核的
	 * */
	public ApprovalInfo getFirstWaitApproval(){
		if(process_list != null){
			for(ApprovalInfo ai : process_list){
				if("2".equals(ai.status)){
					return ai;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取指定人之前的审核人
	 * */
	public ApprovalInfo getPrevApprovalInfo(String uid){
		if(process_list != null){
			ApprovalInfo prev = null;
			for(ApprovalInfo ai : process_list){
				IdAndName ian = WUtils.getLastItem(ai.user);
				// Returns the step just before the first step whose last user matches uid. For
				// steps [submitter, A, B], B's uid yields A's step. The result is null when the
				// match is the first step or nothing matches.
				if(ian != null && TextUtils.equals(uid, ian.id)){
					return prev;
				}
				prev = ai;
			}
		}
		return null;
	}
	
	
	public ApprovalInfo getLastApprovalInfo(){
		return WUtils.getLastItem(process_list);
	}
	
	public void removeLastApprovalInfo(){
		WUtils.removeLastItem(process_list);
	}
	
	public boolean isSelfCurrentApproval(){
		// Both the request status and its first pending step must be "2", and that step's last
		// user must be the local user.
		if("2".equals(status)){
			ApprovalInfo ai = getFirstWaitApproval();
			if(ai != null && "2".equals(ai.status)){
				IdAndName ian = WUtils.getLastItem(ai.user);
				return IMKernel.isLocalUser(ian.id);
			}
		}
		return false;
	}
	
	public boolean isSelfNeedApproval(){
		// Unlike isSelfCurrentApproval, any pending step qualifies, not only the first one, and
		// the request status is not consulted.
		for(ApprovalInfo ai : process_list){
			if("2".equals(ai.status)){
				IdAndName ian = WUtils.getLastItem(ai.user);
				if(IMKernel.isLocalUser(ian.id)){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isSelfApproved(){
		if("2".equals(status)){
			if(process_list != null){
				// Scans from the end so that the local user's latest step decides the answer. It
				// is true only if that step is passed ("1") while the whole request is still
				// pending.
				for(int i=process_list.size()-1;i>=0;i--){
					ApprovalInfo ai = process_list.get(i);
					IdAndName ian = WUtils.getLastItem(ai.user);
					if(ian != null && IMKernel.isLocalUser(ian.id)){
						return "1".equals(ai.status);
					}
				}
			}
		}
		return false;
	}
	
	public boolean isSelfLastApproval(){
		ApprovalInfo ai = WUtils.getLastItem(process_list);
		if(ai != null && "2".equals(ai.status)){
			IdAndName ian = WUtils.getLastItem(ai.user);
			// The final step must be the local user's and must also be the first pending step, so
			// no earlier step can still be at "2".
			return ian != null && IMKernel.isLocalUser(ian.id) && getFirstWaitApproval() == ai;
		}
		return false;
	}
	
	/**
	 * 自由审批modify:0不可更改，1必须更改，2可更改可不改
	 * */
	public boolean canModify(){
		return editmode == 1;
	}
	/**
	 * 当前审核人的上一级是自己，并且当前审核级别为自由审批
	 * */
	public boolean canModifyNextApprover(){
		// Reads the second-to-last step. With 3 steps that is index 1. The local user must have
		// passed it and editmode must be 2. Lists of zero or one step give false.
		int size = process_list.size();
		if(size > 1){
			ApprovalInfo ai = process_list.get(size - 2);
			if("1".equals(ai.status)){
				IdAndName ian = WUtils.getLastItem(ai.user);
				return ian != null && IMKernel.isLocalUser(ian.id) && 
						editmode == 2;
			}
		}
		return false;
	}
}
