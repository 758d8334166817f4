package com.garbenor.waiqing.im;

import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.approval.ApplyItem;

/**
 * Snapshot of an approval item, stamped with the time it was built.
 */
public class MessageApplyItem extends IDObject{

	private static final long serialVersionUID = 1L;

	public boolean mMeApproved;
	public String mStatus;
	public String mApplyInfo;
	public String mTypeContent;
	public String mContent;
	
	/**
	 * Only the second constructor sets this; the ApplyItem one leaves it null.
	 */
	public String mVerify;
	public long mUpdateTime;
	
	public MessageApplyItem(ApplyItem applyItem){
		super(applyItem.getId());
		mMeApproved = applyItem.isMeApproved();
		mStatus = applyItem.status;
		mApplyInfo = applyItem.getApplyInfo();
		mTypeContent = applyItem.getTypeContent();
		mContent = applyItem.explain;
		
		mUpdateTime = XApplication.getFixSystemTime();
	}
	
	public MessageApplyItem(
			String id,
			String status,
			String verify,
			String applyInfo,
			String typeContent,
			String content){
		super(id);
		mStatus = status;
		mVerify = verify;
		mApplyInfo = applyInfo;
		mTypeContent = typeContent;
		mContent = content;
		
		mUpdateTime = XApplication.getFixSystemTime();
	}
	
	/**
	 * True only if the given item was built strictly later. Null or an equal time gives false.
	 */
	public boolean needUpdate(MessageApplyItem item){
		return item != null && mUpdateTime < item.mUpdateTime;
	}
}
