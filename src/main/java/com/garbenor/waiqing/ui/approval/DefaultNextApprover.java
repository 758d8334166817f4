package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;

/**
 * The next approver last chosen when approving, kept under ApprovalUtils.getDefaultNextApproverId
 * so the approval dialog offers it again.
 */
public class DefaultNextApprover extends IDObject{

	private static final long serialVersionUID = 1L;

	public DataContext mFindResult;

	public DefaultNextApprover(String id) {
		super(id);
	}
}
