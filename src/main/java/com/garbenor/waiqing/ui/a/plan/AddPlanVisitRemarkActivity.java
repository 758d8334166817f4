/*
 * Edits a visit-plan remark; it is launched with an id and the existing text in the bundle built
 * by buildBundle. On confirm, in choose mode it hands the trimmed text straight back to the
 * caller. Otherwise it posts the id and remark to the plan-remark URL and sets the returned text
 * only after that request succeeds. The result intent carries a DataContext of id and remark under
 * the result key.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.ui.clientvisit.ClientVisitUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AddPlanVisitRemarkActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These keys must match the ones onCreate reads, id and remark.
	 */
	public static Bundle buildBundle(String id,String content){
		Bundle bundle = new Bundle();
		bundle.putString("remark", content);
		bundle.putString("id", id);
		return bundle;
	}
	
	public static void launch(Activity act,String id,String remark){
		SystemUtils.launchActivity(act, AddPlanVisitRemarkActivity.class, buildBundle(id, remark));
	}
	
	
    @ViewInject(idString="etRemark")
    EditText mEditText;
    @ViewInject(idString="btnCancel")
    TextView mTextViewCancle;
    @ViewInject(idString="btnOk")
    TextView mTextViewOk;
    
    private String mId;
    private String mRemark;
    private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0x99000000);
		
		mId = getIntent().getStringExtra("id");
		mRemark = getIntent().getStringExtra("remark");
        
        // The injected views are null until this call, so the text and listeners are set after it.
        FinalActivity.initInjectedView(this);
        
        if(!TextUtils.isEmpty(mRemark)){
        	mEditText.setText(mRemark);
        }
        
        mTextViewOk.setOnClickListener(this);
        mTextViewCancle.setOnClickListener(this);
        mEditText.setHintTextColor(getResources().getColor(R.color.gray));
        // The URL depends on the parent function, so the screen posts to the endpoint of whichever
        // module launched it. onSuccessFinishEventEnd checks events against this same value.
        mUrl = ClientVisitUtils.getUrlProvider(WUtils.getParentFunId(this)).PlanVisitAddRemark;
        new SimpleRunner(mUrl).register();
        
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.plan_add_remark;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnOk) {
			String content = SystemUtils.getTrimText(mEditText);
			// In choose mode no request is sent, and the caller gets the text at once.
			if(WUtils.isChoose(this)){
				setReturnData(content);
				finish();
			}else{
				
				pushEventSuccessFinish(mUrl, R.string.toast_fill_success, 
						new HttpMapValueBuilder().put("id", mId).put("remark", content).build());
			}
		} else if (id == R.id.btnCancel) {
			finish();
		}
	}
	
	@Override
	protected void onSuccessFinishEventEnd(Event event) {
		// The result is set only for a successful post to mUrl; other events and failed posts
		// leave the result unset.
		if(event.isEventCode(mUrl) && event.isSuccess()){
			setReturnData(SystemUtils.getTrimText(mEditText));
		}
		super.onSuccessFinishEventEnd(event);
	}
	
	private void setReturnData(String remark){
		Intent intent = new Intent();
		intent.putExtra("result", new DataContext(mId, remark));
		setResult(Activity.RESULT_OK, intent);
	}
}
