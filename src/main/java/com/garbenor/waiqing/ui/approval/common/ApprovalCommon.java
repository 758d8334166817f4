/*
 * Model of one custom approval record, filled from JSON, whose template name becomes the apply
 * info shown for it.
 */
package com.garbenor.waiqing.ui.approval.common;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.approval.ApplyItem;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ApprovalCommon extends ApplyItem{
	
	private static final long serialVersionUID = 1L;
	public String templet_id;
	public String content;
	public String code;
	public String templet_name;
	@JsonAnnotation(jsonKey="diy_show_list",listItem=ApprovalCustom.class)
	public List<ApprovalCustom> diy_show_list = Collections.emptyList();

	public ApprovalCommon(String funId) {
		super(funId);
	}
	
	@Override
	public void onJsonParseEnd(JSONObject jo) {
		super.onJsonParseEnd(jo);
		// Set after the base hook runs, so the template name is what mApplyInfo holds afterwards.
		mApplyInfo = templet_name;
	}
}
