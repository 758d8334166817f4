package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.DataContext;

import java.util.List;

/**
 * The approvers last chosen on a fill screen, kept under ApprovalUtils.getDefaultNextApproverId so a
 * new application starts with them.
 */
public class DefaultApproverList extends IDObject{

	private static final long serialVersionUID = 1L;

	public List<DataContext> mApprovers;

	public DefaultApproverList(String id) {
		super(id);
	}
}
