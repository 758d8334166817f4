package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The list of an approval detail. The approval status stamp (an image laid over the list) scrolls
 * with the top of the list and is hidden once the first row has left the screen.
 */
public class ApprovalRefreshListView extends ListView{

	private ImageView mIvApproval;

	public ApprovalRefreshListView(Context context) {
		super(context);
	}

	public ApprovalRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIvApproval(ImageView iv){
		mIvApproval = iv;
		updateApprovalPosition();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateApprovalPosition();
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
		updateApprovalPosition();
	}

	private void updateApprovalPosition(){
		if(mIvApproval == null){
			return;
		}
		if(getChildCount() == 0 || getFirstVisiblePosition() == 0){
			int top = getChildCount() == 0 ? 0 : getChildAt(0).getTop() - getPaddingTop();
			mIvApproval.setTranslationY(Math.min(0, top));
			if(mIvApproval.getVisibility() != View.VISIBLE && mIvApproval.getDrawable() != null){
				mIvApproval.setVisibility(View.VISIBLE);
			}
		}else if(mIvApproval.getVisibility() == View.VISIBLE){
			mIvApproval.setVisibility(View.INVISIBLE);
		}
	}
}
