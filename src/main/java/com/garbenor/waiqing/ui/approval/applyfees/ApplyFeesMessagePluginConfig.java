/*
 * Describes fee-application link messages. Its detail, approval, delete and modify codes match
 * ApplyFeesDetailActivity, and it reuses that activity's detail runner, so opening a link loads
 * the same record as the detail screen. Its body type is "applyfeeslink".
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;

public class ApplyFeesMessagePluginConfig extends ApplyMessagePluginConfig{
	public ApplyFeesMessagePluginConfig(String appId){
		super(24,appId);
	}
	@Override
	public XHttpRunner getDetailRunner() {
		return ApplyFeesDetailActivity.createGetDetailRunner();
	}

	@Override
	public String getApprovalCode() {
		return "/cost/approve";
	}

	@Override
	public String getBodyType() {
		return "applyfeeslink";
	}

	@Override
	public String getDeleteCode() {
		return "/cost/del";
	}

	@Override
	public String getDetailCode() {
		return "/approve/cost/details";
	}

	@Override
	public String getModifyCode() {
		return "/approve/cost/adds";
	}

}
