package com.garbenor.waiqing.ui.approval;

/**
 * An item that goes through an approval chain.
 */
public interface ApprovalItemBase {

	public ApprovalProcessDetail getProcessDetail();

	public void setStatus(String status);
}
